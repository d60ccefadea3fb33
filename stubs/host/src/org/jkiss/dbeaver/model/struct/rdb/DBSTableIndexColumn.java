/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.struct.rdb;

import org.jkiss.dbeaver.model.struct.DBSEntityAttributeRef;
import org.jkiss.dbeaver.model.struct.DBSObject;

public interface DBSTableIndexColumn extends DBSObject, DBSEntityAttributeRef {
    DBSTableIndex getIndex();
    int getOrdinalPosition();
    boolean isAscending();
    DBSTableColumn getTableColumn();
}
