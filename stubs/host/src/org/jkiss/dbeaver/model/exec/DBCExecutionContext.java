/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBCExecutionContext {
    DBPDataSource getDataSource();
    String getContextName();
    void connect(DBRProgressMonitor monitor) throws DBCException;
    DBCSession openSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String taskTitle);
    void checkContextAlive(DBRProgressMonitor monitor) throws DBException;
    boolean isConnected();
    void invalidateContext(DBRProgressMonitor monitor, DBCInvalidatePhase invalidatePhase) throws DBException;
    void close();
    DBCExecutionContextDefaults getContextDefaults();
}
