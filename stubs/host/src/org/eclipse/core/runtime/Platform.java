/* Stand-in for the host's API: only what the plug-in calls. */
package org.eclipse.core.runtime;

import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/** The host's bundle registry; only the bundle that carries the Cassandra driver is known. */
public final class Platform {
    private static final String DRIVER_BUNDLE = "org.jkiss.bundle.cassandra-driver";
    private static final String DRIVER_CLASS = "com.datastax.oss.driver.api.core.CqlSession";

    private Platform() {
    }

    /** Answers the driver bundle with the name and version from the driver jar's own manifest. */
    public static Bundle getBundle(String symbolicName) {
        if (!DRIVER_BUNDLE.equals(symbolicName)) {
            return null;
        }
        Hashtable<String, String> headers = new Hashtable<>();
        try (JarFile jar = new JarFile(Class.forName(DRIVER_CLASS).getProtectionDomain().getCodeSource().getLocation().getPath())) {
            for (Map.Entry<Object, Object> e : jar.getManifest().getMainAttributes().entrySet()) {
                headers.put(((Attributes.Name) e.getKey()).toString(), String.valueOf(e.getValue()));
            }
        } catch (Exception e) {
            return null;
        }
        Version version = Version.parseVersion(headers.getOrDefault("Bundle-Version", "0.0.0"));
        return (Bundle) Proxy.newProxyInstance(Platform.class.getClassLoader(), new Class<?>[]{Bundle.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getHeaders": return headers;
                case "getVersion": return version;
                case "getSymbolicName": return symbolicName;
                case "toString": return symbolicName + " " + version;
                case "hashCode": return System.identityHashCode(proxy);
                case "equals": return proxy == args[0];
                default: throw new UnsupportedOperationException(method.getName());
            }
        });
    }
}
