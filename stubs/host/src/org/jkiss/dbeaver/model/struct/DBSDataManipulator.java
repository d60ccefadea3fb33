/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.struct;

import java.util.Map;
import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionSource;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatistics;

public interface DBSDataManipulator extends DBSDataContainer {
    String FEATURE_DATA_INSERT = "data.insert";
    String FEATURE_DATA_UPDATE = "data.update";
    String FEATURE_DATA_DELETE = "data.delete";

    ExecuteBatch insertData(DBCSession session, DBSAttributeBase[] attributes, DBDDataReceiver keysReceiver, DBCExecutionSource source, Map<String, Object> options) throws DBCException;
    ExecuteBatch updateData(DBCSession session, DBSAttributeBase[] updateAttributes, DBSAttributeBase[] keyAttributes, DBDDataReceiver keysReceiver, DBCExecutionSource source) throws DBCException;
    ExecuteBatch deleteData(DBCSession session, DBSAttributeBase[] keyAttributes, DBCExecutionSource source) throws DBCException;
    DBCStatistics truncateData(DBCSession session, DBCExecutionSource source) throws DBCException;

    /** Rows of values added one by one, then run together against a session. */
    interface ExecuteBatch extends AutoCloseable {
        void add(Object[] attributeValues) throws DBCException;
        DBCStatistics execute(DBCSession session, Map<String, Object> options) throws DBCException;
        void close();
    }
}
