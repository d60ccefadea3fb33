/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver;

/** The host's log: debug is dropped, warnings and errors go to standard error. */
public class Log {
    private final String name;

    private Log(String name) {
        this.name = name;
    }

    public static Log getLog(Class<?> type) {
        return new Log(type.getSimpleName());
    }

    public void debug(Object message) {
    }

    public void warn(Object message) {
        print("WARN", message, null);
    }

    public void warn(String message, Throwable error) {
        print("WARN", message, error);
    }

    public void error(Object message) {
        print("ERROR", message, null);
    }

    public void error(String message, Throwable error) {
        print("ERROR", message, error);
    }

    private void print(String level, Object message, Throwable error) {
        System.err.println(level + " " + name + ": " + message + (error == null ? "" : " (" + error + ")"));
    }
}
