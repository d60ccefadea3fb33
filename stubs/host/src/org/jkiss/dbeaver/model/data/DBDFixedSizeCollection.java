/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.model.exec.DBCException;

public interface DBDFixedSizeCollection extends DBDCollection {
    boolean canSetElementsToNull();
    Object populateCollection() throws DBCException;
}
