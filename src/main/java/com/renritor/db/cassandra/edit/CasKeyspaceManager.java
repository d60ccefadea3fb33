/*
 * Generates CQL for creating and dropping Cassandra keyspaces. A new keyspace gets a default name
 * and replication map from createDatabaseObject, and the create action appends that keyspace's
 * replication text after WITH REPLICATION. Keyspaces are cached on the data source, and the editor
 * framework updates that cache.
 */
package com.renritor.db.cassandra.edit;

import com.renritor.db.cassandra.model.CasDataSource;
import com.renritor.db.cassandra.model.CasKeyspace;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.impl.edit.SQLDatabasePersistAction;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;

/**
 * Keyspace manager
 */
public class CasKeyspaceManager extends SQLObjectEditor<CasKeyspace, CasDataSource> {

    @Override
    public long getMakerOptions(DBPDataSource dataSource) {
        return 4L;
    }

    @Override
    public DBSObjectCache<? extends DBSObject, CasKeyspace> getObjectsCache(CasKeyspace object)
    {
        // The keyspace cache lives on the data source, one level above keyspaces.
        return object.getDataSource().getKeyspaceCache();
    }

    @Override
    protected CasKeyspace createDatabaseObject(DBRProgressMonitor monitor, DBECommandContext context, Object container, Object copyFrom, Map<String, Object> options) {
        // LinkedHashMap keeps insertion order, so "class" stays ahead of "replication_factor"
        // wherever the map is iterated.
        Map<String, String> rs = new LinkedHashMap<>();
        rs.put("class", "SimpleStrategy");
        rs.put("replication_factor", "3");
        // New keyspaces default to the name "NewKeyspace" with SimpleStrategy and three replicas
        // until the user edits them.
        return new CasKeyspace((CasDataSource) container, "NewKeyspace", rs);
    }

    @Override
    protected void addObjectCreateActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectCreateCommand command, Map<String, Object> options) {
        CasKeyspace keyspace = command.getObject();

        // IF NOT EXISTS makes the statement succeed without change when a keyspace with that name
        // already exists; the replication clause is whatever text getReplication returns, placed
        // after a line break.
        String cql = "CREATE KEYSPACE IF NOT EXISTS " + DBUtils.getQuotedIdentifier(keyspace) + " WITH REPLICATION =\n" + keyspace.getReplication();

        actions.add(
            new SQLDatabasePersistAction(
                "Create keyspace",
                cql
            )
        );
    }

    @Override
    protected void addObjectDeleteActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectDeleteCommand command, Map<String, Object> options) {
        CasKeyspace keyspace = command.getObject();
        actions.add(
            new SQLDatabasePersistAction(
                "Drop keyspace",
                "DROP KEYSPACE " + DBUtils.getQuotedIdentifier(keyspace)));
    }
}
