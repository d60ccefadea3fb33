/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model;

public class DBConstants {
    public static final String DATA_FORMATTER_DATE = "date";
    public static final String DATA_FORMATTER_TIME = "time";
    public static final String DATA_FORMATTER_DATETIME = "timestamp";
    public static final String DATA_FORMATTER_NUMBER = "number";
}
