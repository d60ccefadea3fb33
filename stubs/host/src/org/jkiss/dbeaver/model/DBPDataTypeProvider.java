/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model;

import java.util.Collection;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDataType;

public interface DBPDataTypeProvider {
    DBPDataKind resolveDataKind(String typeName, int typeID);
    DBSDataType resolveDataType(DBRProgressMonitor monitor, String typeFullName) throws DBException;
    Collection<? extends DBSDataType> getLocalDataTypes();
    DBSDataType getLocalDataType(String typeName);
    DBSDataType getLocalDataType(int typeID);
    String getDefaultDataTypeName(DBPDataKind dataKind);
}
