/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.struct.DBSObject;

public interface DBPDataSourceContainer extends DBSObject {
    DBPDriver getDriver();
    DBPConnectionConfiguration getConnectionConfiguration();
    DBPConnectionConfiguration getActualConnectionConfiguration();
}
