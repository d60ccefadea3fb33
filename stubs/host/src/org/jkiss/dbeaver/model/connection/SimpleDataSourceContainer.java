/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.connection;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

/** The host's connection entry: one configuration, with the driver on the host's own class path. */
public class SimpleDataSourceContainer implements DBPDataSourceContainer {
    private final DBPConnectionConfiguration configuration;
    private final DBPDriver driver = () -> new DBPDriver.DriverLoader() {
        public void loadDriver(DBRProgressMonitor monitor) {
        }

        public ClassLoader getClassLoader() {
            return SimpleDataSourceContainer.class.getClassLoader();
        }
    };

    public SimpleDataSourceContainer(DBPConnectionConfiguration configuration) {
        this.configuration = configuration;
    }

    public DBPDriver getDriver() {
        return driver;
    }

    public DBPConnectionConfiguration getConnectionConfiguration() {
        return configuration;
    }

    public DBPConnectionConfiguration getActualConnectionConfiguration() {
        return configuration;
    }

    public String getName() {
        return configuration.getHostName() + ":" + configuration.getHostPort();
    }

    public String getDescription() {
        return null;
    }

    public DBSObject getParentObject() {
        return null;
    }

    /**
     * Always null, even while connected, unlike the host's container, which returns its connected
     * data source; lookups through this container find nothing.
     */
    public DBPDataSource getDataSource() {
        return null;
    }

    public boolean isPersisted() {
        return true;
    }
}
