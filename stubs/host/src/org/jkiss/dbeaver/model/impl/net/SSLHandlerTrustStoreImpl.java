/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.impl.net;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.net.ssl.SSLContext;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/** The host's SSL trust store helpers; certificate-based trust stores are not built by this stand-in. */
public class SSLHandlerTrustStoreImpl {
    /** The bytes of the key store file that the property names, or null when none is set. */
    public static byte[] readTrustStoreData(DBWHandlerConfiguration configuration, String property) throws DBException {
        String path = configuration.getStringProperty(property);
        try {
            return path == null || path.isEmpty() ? null : Files.readAllBytes(Path.of(path));
        } catch (IOException e) {
            throw new DBException("Can't read key store " + path, e);
        }
    }

    public static void initializeTrustStore(DBRProgressMonitor monitor, DBPDataSource dataSource, DBWHandlerConfiguration configuration) throws DBException {
        throw new DBException("Certificate trust stores are not available in the host stand-in");
    }

    public static SSLContext createTrustStoreSslContext(DBPDataSource dataSource, DBWHandlerConfiguration configuration) throws DBException {
        throw new DBException("Certificate trust stores are not available in the host stand-in");
    }
}
