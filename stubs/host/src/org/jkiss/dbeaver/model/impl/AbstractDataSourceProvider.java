/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/** What the host loads a plug-in through: it opens the plug-in's data sources. */
public abstract class AbstractDataSourceProvider<DATASOURCE extends DBPDataSource> {
    private final Class<DATASOURCE> dataSourceType;

    protected AbstractDataSourceProvider(Class<DATASOURCE> dataSourceType) {
        this.dataSourceType = dataSourceType;
    }

    public Class<DATASOURCE> getDataSourceType() {
        return dataSourceType;
    }

    public abstract long getFeatures();

    public abstract String getConnectionURL(DBPDriver driver, DBPConnectionConfiguration connectionInfo);

    public abstract DATASOURCE openDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException;
}
