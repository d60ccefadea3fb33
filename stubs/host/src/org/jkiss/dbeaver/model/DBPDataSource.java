/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLDialect;
import org.jkiss.dbeaver.model.struct.DBSObject;

public interface DBPDataSource extends DBSObject {
    DBPDataSourceContainer getContainer();
    DBPDataSourceInfo getInfo();
    Object getDataSourceFeature(String featureId);
    SQLDialect getSQLDialect();
    DBCExecutionContext getDefaultContext(DBRProgressMonitor monitor, boolean meta);
    DBCExecutionContext openIsolatedContext(DBRProgressMonitor monitor, String purpose, DBCExecutionContext initFrom) throws DBException;
    void initialize(DBRProgressMonitor monitor) throws DBException;
    void shutdown(DBRProgressMonitor monitor);
}
