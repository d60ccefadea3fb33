/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.exec;

public record DBCCachedContextDefaults(String defaultCatalog, String defaultSchema) {
}
