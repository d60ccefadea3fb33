/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model;

public interface DBPTermProvider {
    String getObjectTypeTerm(String path, String objectType, boolean multiple);
}
