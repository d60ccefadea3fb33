/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.connection;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBPDriver {
    DriverLoader getDefaultDriverLoader();

    /** Makes the driver's classes available and gives the loader they come from. */
    interface DriverLoader {
        void loadDriver(DBRProgressMonitor monitor) throws DBException;
        ClassLoader getClassLoader();
    }
}
