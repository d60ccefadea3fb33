/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.impl.struct;

import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectType;
import org.jkiss.dbeaver.model.struct.rdb.DBSTable;

public class RelationalObjectType implements DBSObjectType {
    /**
     * Only tables are defined here; the host also defines views, columns, indexes and procedures.
     */
    public static final RelationalObjectType TYPE_TABLE = new RelationalObjectType("Table", DBSTable.class);

    private final String typeName;
    private final Class<? extends DBSObject> typeClass;

    private RelationalObjectType(String typeName, Class<? extends DBSObject> typeClass) {
        this.typeName = typeName;
        this.typeClass = typeClass;
    }

    @Override
    public String getTypeName() {
        return typeName;
    }

    @Override
    public Class<? extends DBSObject> getTypeClass() {
        return typeClass;
    }
}
