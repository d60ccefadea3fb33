/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatistics;

/** Takes the rows that a read produces. */
public interface DBDDataReceiver extends AutoCloseable {
    void fetchStart(DBCSession session, DBCResultSet resultSet, long offset, long maxRows) throws DBCException;
    void fetchRow(DBCSession session, DBCResultSet resultSet) throws DBCException;
    void fetchEnd(DBCSession session, DBCResultSet resultSet) throws DBCException;

    default void close() {
    }

    static void startFetchWorkflow(DBDDataReceiver receiver, DBCSession session, DBCResultSet resultSet, long offset, long maxRows) throws DBCException {
        receiver.fetchStart(session, resultSet, offset, maxRows);
    }

    /** Hands every row to the receiver, counting rows and fetch time, then ends the fetch. */
    static void fetchRowsWithStatistics(DBDDataReceiver receiver, DBCSession session, DBCResultSet resultSet, DBCStatistics statistics) throws DBCException {
        long start = System.currentTimeMillis();
        try {
            while (resultSet.nextRow()) {
                receiver.fetchRow(session, resultSet);
                statistics.addRowsFetched(1);
            }
        } finally {
            statistics.addFetchTime(System.currentTimeMillis() - start);
            receiver.fetchEnd(session, resultSet);
        }
    }
}
