/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.struct;

public interface DBSTypedObjectEx extends DBSTypedObject {
    DBSDataType getDataType();
}
