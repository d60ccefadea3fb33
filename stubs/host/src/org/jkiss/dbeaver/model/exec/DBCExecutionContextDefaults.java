/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.rdb.DBSSchema;

public interface DBCExecutionContextDefaults<CATALOG extends DBSObject, SCHEMA extends DBSSchema> {
    CATALOG getDefaultCatalog();
    SCHEMA getDefaultSchema();
    boolean supportsCatalogChange();
    boolean supportsSchemaChange();
    void setDefaultCatalog(DBRProgressMonitor monitor, CATALOG catalog, SCHEMA schema) throws DBCException;
    void setDefaultSchema(DBRProgressMonitor monitor, SCHEMA schema) throws DBCException;
    boolean refreshDefaults(DBRProgressMonitor monitor, boolean useBootstrapSettings) throws DBException;
    DBCCachedContextDefaults getCachedDefault();
}
