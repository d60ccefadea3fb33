/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.access;

import java.util.Properties;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBAAuthModel {
    DBAAuthCredentials loadCredentials(DBPDataSourceContainer container, DBPConnectionConfiguration configuration);
    void initAuthentication(DBRProgressMonitor monitor, DBPDataSource dataSource, DBAAuthCredentials credentials, DBPConnectionConfiguration configuration, Properties connectProps) throws DBException;
}
