/*
 * Generates the CQL that creates and drops Cassandra secondary indexes for the editor framework,
 * which calls createDatabaseObject for a new index and later asks for create or delete actions
 * when changes are saved. The create statement has the form CREATE [CUSTOM] INDEX name ON
 * keyspace.table (columns) [USING 'class'], built from the index object's flags, columns and class
 * name. Created and dropped indexes are tracked in the owning table's index cache.
 */
package com.renritor.db.cassandra.edit;

import com.renritor.db.cassandra.model.CasTable;
import com.renritor.db.cassandra.model.CasTableIndex;

import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.impl.edit.SQLDatabasePersistAction;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLUtils;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;
import org.jkiss.dbeaver.model.struct.rdb.DBSTableIndexColumn;
import org.jkiss.utils.CommonUtils;

/**
 * Creation and deletion are allowed for any container or index; the container is assumed to be a
 * CasTable, since createDatabaseObject casts it without checking.
 */
public class CasIndexManager extends SQLObjectEditor<CasTableIndex, CasTable> {

    @Override
    public boolean canCreateObject(Object container) {
        return true;
    }

    @Override
    public boolean canDeleteObject(CasTableIndex object) {
        return true;
    }

    @Override
    protected CasTableIndex createDatabaseObject(DBRProgressMonitor monitor, DBECommandContext context, Object container, Object copyFrom, Map<String, Object> options) {
        // Every new index starts with the placeholder name "new_index" on the given table, which
        // the user is expected to rename before saving.
        return new CasTableIndex(
            (CasTable)container,
            "new_index",
            false);
    }

    @Override
    protected void addObjectCreateActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectCreateCommand command, Map<String, Object> options) {
        CasTableIndex index = command.getObject();
        boolean custom = index.isCustom();
        StringBuilder sql = new StringBuilder("CREATE ");
        if (custom) {
            sql.append("CUSTOM ");
        }
        sql.append("INDEX ");
        sql.append(DBUtils.getQuotedIdentifier(index));
        sql.append(" ON ")
            .append(DBUtils.getObjectFullName(index.getTable(), DBPEvaluationContext.DDL))
            .append(" (");
        // Despite its name, lastColumn is true only before the first column, so a comma is written
        // before every later name: columns a and b give "(a,b)", and no columns give "()".
        boolean lastColumn = true;
        // safeCollection turns a null column list into an empty one, so the loop never fails on an
        // index without resolved columns.
        for (DBSTableIndexColumn indexColumn : CommonUtils.safeCollection(index.getAttributeReferences(monitor))) {
            if (!lastColumn) sql.append(",");
            sql.append(DBUtils.getQuotedIdentifier(indexColumn));
            lastColumn = false;
        }
        sql.append(")");

        String indexClassName = index.getIndexClassName();
        // USING is added only for custom indexes with a non-empty class name, and the name is
        // written as a quoted string literal rather than an identifier.
        if (custom && CommonUtils.isNotEmpty(indexClassName)) {
            sql.append(" USING ").append(SQLUtils.quoteString(index.getDataSource(), indexClassName));

        }
        actions.add( new SQLDatabasePersistAction("Create index", sql.toString()));
    }

    @Override
    protected void addObjectDeleteActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectDeleteCommand command, Map<String, Object> options) {
        actions.add(
            new SQLDatabasePersistAction(
                "Drop index",
                "DROP INDEX " + command.getObject().getFullyQualifiedName(DBPEvaluationContext.DDL)));
    }

    @Override
    public long getMakerOptions(DBPDataSource dataSource) {
        return 4L;
    }

    @Override
    public DBSObjectCache<? extends DBSObject, CasTableIndex> getObjectsCache(CasTableIndex object)
    {
        // Uses the index cache of the table that owns this index, so cache updates after create or
        // drop show up under that table.
        return object.getTable().getIndexCache();
    }

}
