/*
 * Lets Cassandra tables be deleted but not created or edited through the editor framework. The
 * capability checks reject creation and editing, and createDatabaseObject throws as well if it is
 * reached. Columns, keys and indexes are declared as the table's child types, and tables are
 * cached per keyspace.
 */
package com.renritor.db.cassandra.edit;

import com.renritor.db.cassandra.model.CasKeyspace;
import com.renritor.db.cassandra.model.CasTable;
import com.renritor.db.cassandra.model.CasTableColumn;
import com.renritor.db.cassandra.model.CasTableIndex;
import com.renritor.db.cassandra.model.CasTableKey;

import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.exec.DBCFeatureNotSupportedException;
import org.jkiss.dbeaver.model.impl.sql.edit.struct.SQLTableManager;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;
import org.jkiss.utils.CommonUtils;

/**
 * Table manager
 */
public class CasTableManager extends SQLTableManager<CasTable, CasKeyspace> {

    /**
     * Child types are listed as columns, keys, then indexes, and getChildTypes returns this same
     * shared array.
     */
    private static final Class<? extends DBSObject>[] CHILD_TYPES = CommonUtils.array(CasTableColumn.class, CasTableKey.class, CasTableIndex.class);

    @Override
    public boolean canEditObject(CasTable object) {
        return false;
    }

    @Override
    public boolean canCreateObject(Object container) {
        return false;
    }

    @Override
    public boolean canDeleteObject(CasTable object) {
        return true;
    }

    @Override
    public Class<? extends DBSObject>[] getChildTypes()
    {
        return CHILD_TYPES;
    }

    @Override
    protected CasTable createDatabaseObject(DBRProgressMonitor monitor, DBECommandContext context, Object container, Object copyFrom, Map<String, Object> options) throws DBException
    {
        // Reached only if something bypasses canCreateObject, which already returns false.
        throw new DBCFeatureNotSupportedException();
    }

    @Override
    public DBSObjectCache<? extends DBSObject, CasTable> getObjectsCache(CasTable object)
    {
        // Tables are looked up in their keyspace's table cache.
        return object.getKeyspace().getTableCache();
    }

}
