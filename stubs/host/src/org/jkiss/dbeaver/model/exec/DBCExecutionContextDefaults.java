/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.model.struct.DBSObject;

public interface DBCExecutionContextDefaults<CATALOG extends DBSObject, SCHEMA extends DBSObject> {
}
