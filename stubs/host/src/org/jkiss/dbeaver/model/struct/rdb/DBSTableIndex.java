/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.struct.rdb;

import java.util.List;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntityReferrer;

public interface DBSTableIndex extends DBSEntityReferrer {
    DBSTable getTable();
    boolean isUnique();
    boolean isPrimary();
    DBSIndexType getIndexType();
    List<? extends DBSTableIndexColumn> getAttributeReferences(DBRProgressMonitor monitor) throws DBException;

    default DBSTable getContainer() {
        return getTable();
    }
}
