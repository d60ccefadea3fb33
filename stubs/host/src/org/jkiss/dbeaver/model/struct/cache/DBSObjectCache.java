/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.struct.cache;

import org.jkiss.dbeaver.model.struct.DBSObject;

public interface DBSObjectCache<OWNER extends DBSObject, OBJECT extends DBSObject> {
}
