/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBPErrorAssistant {
    enum ErrorType {
        NORMAL, CONNECTION_LOST
    }

    /** Zero-based line and position of an error in a query. */
    class ErrorPosition {
        public int line = -1;
        public int position = -1;
    }

    ErrorType discoverErrorType(Throwable error);
    ErrorPosition[] getErrorPosition(DBRProgressMonitor monitor, DBCExecutionContext executionContext, String query, Throwable error);
}
