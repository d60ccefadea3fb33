/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.connection;

import java.util.HashMap;
import java.util.Map;
import org.jkiss.dbeaver.model.access.DBAAuthCredentials;
import org.jkiss.dbeaver.model.access.DBAAuthModel;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;

/** Connection settings; the default auth model is the plain user name and password. */
public class DBPConnectionConfiguration {
    private String hostName;
    private String hostPort;
    private String databaseName;
    private String userName;
    private String userPassword;
    private int keepAliveInterval;
    private final Map<String, String> providerProperties = new HashMap<>();
    private final Map<String, DBWHandlerConfiguration> handlers = new HashMap<>();
    private DBAAuthModel authModel = new DBAAuthModel() {
        public DBAAuthCredentials loadCredentials(org.jkiss.dbeaver.model.DBPDataSourceContainer container, DBPConnectionConfiguration configuration) {
            return new DBAAuthCredentials() {
            };
        }

        public void initAuthentication(org.jkiss.dbeaver.model.runtime.DBRProgressMonitor monitor, org.jkiss.dbeaver.model.DBPDataSource dataSource,
                                       DBAAuthCredentials credentials, DBPConnectionConfiguration configuration, java.util.Properties connectProps) {
        }
    };

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getHostPort() {
        return hostPort;
    }

    public void setHostPort(String hostPort) {
        this.hostPort = hostPort;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public int getKeepAliveInterval() {
        return keepAliveInterval;
    }

    public void setKeepAliveInterval(int keepAliveInterval) {
        this.keepAliveInterval = keepAliveInterval;
    }

    public String getProviderProperty(String name) {
        return providerProperties.get(name);
    }

    public void setProviderProperty(String name, String value) {
        providerProperties.put(name, value);
    }

    public DBWHandlerConfiguration getHandler(String id) {
        return handlers.get(id);
    }

    /** Adds the handler under its id, or replaces the one that id already has. */
    public void updateHandler(DBWHandlerConfiguration handler) {
        handlers.put(handler.getId(), handler);
    }

    public DBAAuthModel getAuthModel() {
        return authModel;
    }
}
