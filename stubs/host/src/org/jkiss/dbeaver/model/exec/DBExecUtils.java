/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;

public class DBExecUtils {
    /** Work that opens a context; it may fail. */
    public interface ContextOpener {
        void open(DBCExecutionContext context) throws DBException;
    }

    /** Runs the opener and gives back the context; when it fails the context is closed and the error passes on. */
    public static <T extends DBCExecutionContext> T tryOpenContext(T context, ContextOpener opener) throws DBException {
        try {
            opener.open(context);
        } catch (DBException e) {
            context.close();
            throw e;
        }
        return context;
    }

    public static void startContextInitiation(DBPDataSourceContainer container) {
    }

    public static void finishContextInitiation(DBPDataSourceContainer container) {
    }
}
