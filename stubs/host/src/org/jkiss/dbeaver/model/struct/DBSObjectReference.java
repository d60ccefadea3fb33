/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBSObjectReference {
    String getName();
    DBSObject getContainer();
    DBSObjectType getObjectType();
    DBSObject resolveObject(DBRProgressMonitor monitor) throws DBException;
}
