/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.qm;

import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCStatement;

/** The host's query manager; the stand-in keeps no query history, so its handler records nothing. */
public class QMUtils {
    private static final QMExecutionHandler HANDLER = new QMExecutionHandler();

    public static QMExecutionHandler getDefaultHandler() {
        return HANDLER;
    }

    public static class QMExecutionHandler {
        public void handleStatementOpen(DBCStatement statement) {
        }

        public void handleStatementExecuteBegin(DBCStatement statement) {
        }

        public void handleStatementExecuteEnd(DBCStatement statement, long rows, Throwable error) {
        }

        public void handleResultSetOpen(DBCResultSet resultSet) {
        }

        public void handleResultSetClose(DBCResultSet resultSet, long rowCount) {
        }
    }
}
