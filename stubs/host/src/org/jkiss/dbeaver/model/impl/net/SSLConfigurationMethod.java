/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.impl.net;

public enum SSLConfigurationMethod {
    CERTIFICATES, KEYSTORE
}
