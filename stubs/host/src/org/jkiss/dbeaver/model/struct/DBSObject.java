/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.model.DBPDataSource;

public interface DBSObject {
    String getName();
    String getDescription();
    DBSObject getParentObject();
    DBPDataSource getDataSource();
    boolean isPersisted();
}
