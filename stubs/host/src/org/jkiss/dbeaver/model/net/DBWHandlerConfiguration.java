/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.net;

import java.util.HashMap;
import java.util.Map;

/** Settings of one network handler (SSL here), kept as plain and secure string properties. */
public class DBWHandlerConfiguration {
    private final String id;
    private boolean enabled;
    private String password;
    private final Map<String, String> properties = new HashMap<>();
    private final Map<String, String> secureProperties = new HashMap<>();

    public DBWHandlerConfiguration(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getPassword() {
        return password;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public String getStringProperty(String name) {
        return properties.get(name);
    }

    public String getSecureProperty(String name) {
        return secureProperties.get(name);
    }
}
