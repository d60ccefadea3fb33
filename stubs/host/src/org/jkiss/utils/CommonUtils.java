/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.utils;

import java.util.Collection;
import java.util.Collections;

public class CommonUtils {
    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static boolean isEmpty(Collection<?> value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static <T> Collection<T> safeCollection(Collection<T> value) {
        return value == null ? Collections.emptyList() : value;
    }

    @SafeVarargs
    public static <T> T[] array(T... items) {
        return items;
    }

    public static String toString(Object value) {
        return value == null ? "" : value.toString();
    }

    public static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("true".equalsIgnoreCase(value.toString().trim()) || "1".equals(value.toString().trim()));
    }

    public static boolean getBoolean(String value, boolean defaultValue) {
        return isEmpty(value) ? defaultValue : toBoolean(value);
    }

    public static int toInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? 0 : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static double toDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return value == null ? 0 : Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The enum constant with the name, ignoring case, or the default. */
    public static <T extends Enum<T>> T valueOf(Class<T> type, String name, T defaultValue) {
        if (isEmpty(name)) {
            return defaultValue;
        }
        for (T constant : type.getEnumConstants()) {
            if (constant.name().equalsIgnoreCase(name.trim())) {
                return constant;
            }
        }
        return defaultValue;
    }
}
