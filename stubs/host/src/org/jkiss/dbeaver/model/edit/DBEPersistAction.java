/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.edit;

/** One statement that saving a change runs. */
public interface DBEPersistAction {
    String getTitle();

    String getScript();
}
