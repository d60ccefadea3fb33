/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model;

import java.math.BigDecimal;
import java.math.BigInteger;
import org.jkiss.dbeaver.model.data.DBDDataFormatter;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.exec.DBCException;

public class DBValueFormatting {
    public static String getDefaultValueDisplayString(Object value, DBDDisplayFormat format) {
        if (value == null) {
            return format == DBDDisplayFormat.UI ? "[NULL]" : "NULL";
        }
        return value.toString();
    }

    public static String convertNumberToNativeString(Number value, boolean scientific) {
        if (!scientific && (value instanceof BigDecimal || value instanceof Double || value instanceof Float)) {
            return new BigDecimal(value.toString()).toPlainString();
        }
        return value.toString();
    }

    /** Parses the text as the given number class; text that is no number gives an error when validating, else null. */
    public static Number convertStringToNumber(String text, Class<? extends Number> type, DBDDataFormatter formatter, boolean validateValue) throws DBCException {
        String value = text.trim();
        try {
            if (type == Short.class) return Short.valueOf(value);
            if (type == Byte.class) return Byte.valueOf(value);
            if (type == Integer.class) return Integer.valueOf(value);
            if (type == Long.class) return Long.valueOf(value);
            if (type == Float.class) return Float.valueOf(value);
            if (type == Double.class) return Double.valueOf(value);
            if (type == BigInteger.class) return new BigInteger(value);
            return new BigDecimal(value);
        } catch (NumberFormatException e) {
            if (validateValue) {
                throw new DBCException("Bad numeric value '" + text + "'", e);
            }
            return null;
        }
    }
}
