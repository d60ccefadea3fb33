/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.utils;

public class StringUtils {
    /** Puts the text in single quotes unless it already is, doubling quotes inside. */
    public static String quoteStringIfNotQuoted(String value) {
        if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
            return value;
        }
        return "'" + value.replace("'", "''") + "'";
    }
}
