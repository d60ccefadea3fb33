/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.access;

import org.jkiss.dbeaver.model.struct.DBSObject;

public interface DBAUser extends DBSObject {
}
