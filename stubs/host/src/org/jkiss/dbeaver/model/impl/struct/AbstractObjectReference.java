/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.impl.struct;

import org.jkiss.dbeaver.model.struct.DBSObject;

public abstract class AbstractObjectReference<CONTAINER extends DBSObject> {
}
