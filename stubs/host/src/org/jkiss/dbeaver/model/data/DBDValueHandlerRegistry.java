/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.data;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The value handler providers that plug-ins have registered with the host. */
public class DBDValueHandlerRegistry {
    private static final List<DBDValueHandlerProvider> PROVIDERS = new CopyOnWriteArrayList<>();

    public static void register(DBDValueHandlerProvider provider) {
        if (!PROVIDERS.contains(provider)) {
            PROVIDERS.add(provider);
        }
    }

    public static List<DBDValueHandlerProvider> getProviders() {
        return PROVIDERS;
    }
}
