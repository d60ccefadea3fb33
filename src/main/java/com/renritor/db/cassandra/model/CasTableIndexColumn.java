/*
 * Presents one column of a table index as an index column, pairing the owning index with the table
 * column it covers. The name comes from the column and the data source from the index, and the
 * index serves as both parent object and owning index.
 */
package com.renritor.db.cassandra.model;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.rdb.DBSTableColumn;
import org.jkiss.dbeaver.model.struct.rdb.DBSTableIndex;
import org.jkiss.dbeaver.model.struct.rdb.DBSTableIndexColumn;

public class CasTableIndexColumn implements DBSTableIndexColumn
{
    private final CasTableIndex index;
    private final CasTableColumn column;

    public CasTableIndexColumn(CasTableIndex index, CasTableColumn column)
    {
        this.index = index;
        this.column = column;
    }

    @Override
    public DBSEntityAttribute getAttribute()
    {
        // The same column object is returned both here as the attribute and by getTableColumn as
        // the table column.
        return column;
    }

    @Override
    public DBSObject getParentObject()
    {
        return index;
    }

    @Override
    public DBPDataSource getDataSource()
    {
        return index.getDataSource();
    }

    @NotNull
    @Property(viewable = true, editable = true, order = 1)
    @Override
    public String getName()
    {
        return column.getName();
    }

    @Override
    public boolean isPersisted()
    {
        return true;
    }

    @Nullable
    @Override
    public String getDescription()
    {
        return null;
    }

    @Override
    public DBSTableIndex getIndex()
    {
        return index;
    }

    @Override
    public int getOrdinalPosition()
    {
        // Every column reports position 0, so position never orders the columns within one index;
        // isAscending likewise answers false for all of them.
        return 0;
    }

    @Override
    public boolean isAscending()
    {
        return false;
    }

    @Override
    public DBSTableColumn getTableColumn()
    {
        return column;
    }
}
