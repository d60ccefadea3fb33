/*
 * Runs JUnit tests against a live Cassandra server through the CasDataSource model. One shared
 * data source is opened once and a cas_meta keyspace is created by raw CQL, holding tables,
 * indexes, a user type, functions, an aggregate and roles with grants. The model is then refreshed
 * so its caches see them. Each test reads the model (tables, columns, keys, indexes, DDL, hosts,
 * roles, grants, search results) and checks it against literal values or the driver's own
 * metadata. The manager tests queue DDL in a DBECommandContext and send it with saveChanges. Tests
 * that add rows, keyspaces or indexes remove them again, while the scratch table is dropped for
 * good.
 */
package com.renritor.db.cassandra;

import static com.renritor.db.cassandra.CasTestSupport.MONITOR;
import static com.renritor.db.cassandra.CasTestSupport.cql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.datastax.oss.driver.api.core.session.Session;
import com.datastax.oss.driver.api.core.type.DataTypes;
import com.renritor.db.cassandra.edit.CasIndexManager;
import com.renritor.db.cassandra.edit.CasKeyspaceManager;
import com.renritor.db.cassandra.edit.CasTableManager;
import com.renritor.db.cassandra.exec.CasSession;
import com.renritor.db.cassandra.model.CasAggregate;
import com.renritor.db.cassandra.model.CasDataSource;
import com.renritor.db.cassandra.model.CasExecutionContext;
import com.renritor.db.cassandra.model.CasFunction;
import com.renritor.db.cassandra.model.CasKeyspace;
import com.renritor.db.cassandra.model.CasPrivilegeGrant;
import com.renritor.db.cassandra.model.CasRole;
import com.renritor.db.cassandra.model.CasTable;
import com.renritor.db.cassandra.model.CasTableColumn;
import com.renritor.db.cassandra.model.CasTableIndex;
import com.renritor.db.cassandra.model.CasTableIndexColumn;
import com.renritor.db.cassandra.model.CasTableKey;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.UnrecoverableKeyException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceInfo;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.exec.DBCInvalidatePhase;
import org.jkiss.dbeaver.model.impl.struct.RelationalObjectType;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSDataManipulator.ExecuteBatch;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectReference;
import org.jkiss.dbeaver.model.struct.DBSObjectType;
import org.jkiss.dbeaver.model.struct.DBSStructureAssistant;
import org.jkiss.dbeaver.model.struct.DBSStructureAssistant.ObjectsSearchParams;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Connecting, browsing, cluster info, roles, object search and the DDL managers. */
class CasSchemaTest {
    /**
     * Shared by every test: opened in createSchema and shut down in dropSchema, so no test may
     * close it.
     */
    private static CasDataSource dataSource;

    @BeforeAll
    static void createSchema() throws DBException {
        dataSource = CasTestSupport.open();
        // Drops come first so that roles or a keyspace left behind by an interrupted run don't
        // make the plain CREATE statements fail. users has partition key id and clustering column
        // ts, places has a quoted mixed-case column "City", and "Cas R3" holds a space and
        // capitals; later tests check how these names come back. The aggregate names plus as its
        // state function and half as its final function, so both must exist before it. Roles are
        // created before their GRANTs.
        cql(dataSource,
            "DROP KEYSPACE IF EXISTS cas_meta",
            "DROP ROLE IF EXISTS cas_r1",
            "DROP ROLE IF EXISTS cas_r2",
            "DROP ROLE IF EXISTS \"Cas R3\"",
            "CREATE KEYSPACE cas_meta WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1}",
            "CREATE TYPE cas_meta.address (street text, zip int)",
            "CREATE TABLE cas_meta.users (id int, ts int, name text, city text, home frozen<address>, PRIMARY KEY ((id), ts)) WITH comment = 'people list'",
            "CREATE INDEX users_name ON cas_meta.users (name)",
            "CREATE TABLE cas_meta.scratch (id int PRIMARY KEY)",
            "CREATE TABLE cas_meta.places (id int PRIMARY KEY, \"City\" text, v text)",
            "CREATE INDEX places_city ON cas_meta.places (\"City\")",
            "CREATE CUSTOM INDEX places_v ON cas_meta.places (v) USING 'sai'",
            "CREATE FUNCTION cas_meta.plus (a int, b int) RETURNS NULL ON NULL INPUT RETURNS int LANGUAGE java AS 'return a + b;'",
            "CREATE FUNCTION cas_meta.half (s int) RETURNS NULL ON NULL INPUT RETURNS double LANGUAGE java AS 'return s / 2.0;'",
            "CREATE AGGREGATE cas_meta.total (int) SFUNC plus STYPE int FINALFUNC half INITCOND 0",
            "CREATE ROLE cas_r1 WITH LOGIN = true AND PASSWORD = 'r1pass'",
            "CREATE ROLE cas_r2",
            "GRANT SELECT ON TABLE cas_meta.users TO cas_r1",
            "GRANT SELECT ON TABLE cas_meta.users TO cas_r2",
            "CREATE ROLE \"Cas R3\"",
            "GRANT MODIFY ON KEYSPACE cas_meta TO \"Cas R3\"");
        // The CQL above bypasses the model, so its caches are reloaded here before any test looks
        // up cas_meta through it.
        dataSource.refreshObject(MONITOR);
    }

    @AfterAll
    static void dropSchema() {
        // Repeats the setup's drops, then closes the shared connection.
        cql(dataSource, "DROP KEYSPACE IF EXISTS cas_meta", "DROP ROLE IF EXISTS cas_r1", "DROP ROLE IF EXISTS cas_r2", "DROP ROLE IF EXISTS \"Cas R3\"");
        dataSource.shutdown(MONITOR);
    }

    /**
     * Looks the table up through the model's keyspace on every call and casts getChild's general
     * result to CasTable.
     */
    private static CasTable users() throws DBException {
        return (CasTable) dataSource.getKeyspace("cas_meta").getChild(MONITOR, "users");
    }

    @Test
    void connectsWithTheContainerSettingsAndReportsAWrongPasswordOrKeyStorePassword() throws Exception {
        assertTrue(dataSource.getDefaultContext(MONITOR, false).isConnected());
        // A wrong password for the cassandra user must fail to open. Only the substring
        // "incorrect" is checked, so the rest of the server's wording may vary.
        DBException error = assertThrows(DBException.class, () -> CasTestSupport.open("cassandra", "wrong"));
        assertTrue(error.getMessage().contains("incorrect"), error.getMessage());

        // Builds an empty JKS store saved under "right-pass", so loading it with any other
        // password fails inside KeyStore.
        Path store = Files.createTempFile("cas", ".jks");
        KeyStore keyStore = KeyStore.getInstance("JKS");
        // load(null, null) initialises an empty store, which store() requires.
        keyStore.load(null, null);
        try (OutputStream out = Files.newOutputStream(store)) {
            keyStore.store(out, "right-pass".toCharArray());
        }
        DBWHandlerConfiguration ssl = new DBWHandlerConfiguration(CasConstants.HANDLER_SSL);
        ssl.setEnabled(true);
        // The handler's password differs from the store's, so the SSL setup fails while loading
        // the key store.
        ssl.setPassword("wrong-pass");
        ssl.setProperty("ssl.method", "KEYSTORE");
        ssl.setProperty("ssl.keystore", store.toString());
        DBPConnectionConfiguration configuration = CasTestSupport.configuration("cassandra", "cassandra");
        configuration.updateHandler(ssl);
        error = assertThrows(DBException.class, () -> CasTestSupport.open(configuration));
        // Walks to the innermost cause, since the failure arrives wrapped; JKS reports a wrong
        // store password with an UnrecoverableKeyException at the root.
        Throwable cause = error;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        assertInstanceOf(UnrecoverableKeyException.class, cause, error.toString());
    }

    @Test
    void isolatedContextRunsInItsOwnKeyspaceAndSessionAndLeavesTheMainOne() throws DBException {
        // onMeta is given cas_meta as its default keyspace and is passed as the base for the
        // second isolated context. The unqualified "users" in the queries below resolves only if
        // that context also uses cas_meta.
        CasExecutionContext onMeta = dataSource.openIsolatedContext(MONITOR, "meta", null);
        onMeta.setDefaultCatalog(MONITOR, dataSource.getKeyspace("cas_meta"), null);
        CasExecutionContext isolated = dataSource.openIsolatedContext(MONITOR, "isolated", onMeta);
        // users holds no rows at this point, so the query returns zero rows; an error here would
        // mean the keyspace was not carried over.
        assertEquals(0, isolated.getSession().execute("SELECT id FROM users").all().size());
        // Both invalidate phases run in order, as a reconnect does. The repeated query checks that
        // the keyspace survives it.
        isolated.invalidateContext(MONITOR, DBCInvalidatePhase.BEFORE_INVALIDATE);
        isolated.invalidateContext(MONITOR, DBCInvalidatePhase.INVALIDATE);
        assertEquals(0, isolated.getSession().execute("SELECT id FROM users").all().size());
        // Closes the derived context before its base.
        isolated.close();
        onMeta.close();

        // The main data source must still work after the isolated contexts are closed.
        assertFalse(dataSource.getKeyspaces().isEmpty());
        CasTable users = users();
        // Inserts through the model's ExecuteBatch on a session of the main context. The attribute
        // array picks id and ts, the full primary key, and each add supplies one row's values in
        // that order. The try block closes the batch, then the session.
        try (CasSession session = CasTestSupport.session(dataSource);
             ExecuteBatch insert = users.insertData(session, new DBSAttributeBase[] {users.getAttribute(MONITOR, "id"), users.getAttribute(MONITOR, "ts")},
                 null, CasTestSupport.SOURCE, Map.of())) {
            insert.add(new Object[] {7, 1});
            insert.execute(session, Map.of());
        }
        // Reads the row back through the raw driver session to prove the batch reached the server.
        // It is then deleted so the table is empty again for other tests.
        assertEquals(1, dataSource.getCQLSession().execute("SELECT id FROM cas_meta.users WHERE id = 7").all().size());
        cql(dataSource, "DELETE FROM cas_meta.users WHERE id = 7");
    }

    @Test
    void browsesTableColumnsKeysIndexAndDdl() throws DBException {
        CasKeyspace keyspace = dataSource.getKeyspace("cas_meta");
        // Sorted, because this test doesn't pin the order in which the model lists tables.
        assertEquals(List.of("places", "scratch", "users"), keyspace.getTables(MONITOR).stream().map(CasTable::getName).sorted().toList());
        CasTable users = users();
        // Columns come back as partition key, clustering key, then the rest by name (city, home,
        // name), not in declaration order (name, city, home). Only the two key columns count as
        // required.
        assertEquals(List.of("id", "ts", "city", "home", "name"), users.getAttributes(MONITOR).stream().map(DBSObject::getName).toList());
        assertEquals(List.of("id", "ts"), users.getAttributes(MONITOR).stream().filter(CasTableColumn::isRequired).map(DBSObject::getName).toList());
        // Type names come back in upper case.
        assertEquals("INT", users.getAttribute(MONITOR, "ts").getDataType().getName());
        assertEquals("TEXT", users.getAttribute(MONITOR, "name").getDataType().getName());
        // The first constraint spans the whole primary key (id, ts); the second holds only the
        // partition key id.
        List<CasTableKey> keys = List.copyOf(users.getConstraints(MONITOR));
        assertEquals(List.of("id", "ts"), keys.get(0).getAttributeReferences(MONITOR).stream().map(k -> k.getAttribute().getName()).toList());
        assertEquals(List.of("id"), keys.get(1).getAttributeReferences(MONITOR).stream().map(k -> k.getAttribute().getName()).toList());
        // users has one index. A plain, non-custom index has no class name.
        CasTableIndex index = (CasTableIndex) users.getIndexes(MONITOR).iterator().next();
        assertEquals("users_name", index.getName());
        assertEquals(List.of("name"), index.getAttributeReferences(MONITOR).stream().map(CasTableIndexColumn::getName).toList());
        assertNull(index.getIndexClassName());
        String ddl = users.getObjectDefinitionText(MONITOR, Map.of());
        // The generated key clause reads "PRIMARY KEY (id, ts)", without inner parentheses,
        // although the table was created with ((id), ts).
        assertTrue(ddl.contains("CREATE TABLE cas_meta.users") && ddl.contains("PRIMARY KEY (id, ts)"), ddl);

        CasTable places = (CasTable) keyspace.getChild(MONITOR, "places");
        CasTableIndex byCity = (CasTableIndex) places.getIndexes(MONITOR).stream().filter(i -> i.getName().equals("places_city")).findFirst().orElseThrow();
        // The quoted column's name keeps its case, "City", and has no quotes.
        assertEquals(List.of("City"), byCity.getAttributeReferences(MONITOR).stream().map(CasTableIndexColumn::getName).toList());
        CasTableIndex sai = (CasTableIndex) places.getIndexes(MONITOR).stream().filter(i -> i.getName().equals("places_v")).findFirst().orElseThrow();
        // A custom index reports the class name given in USING.
        assertEquals("sai", sai.getIndexClassName());
    }

    @Test
    void listsUserTypesFunctionsAndAggregates() throws DBException {
        CasKeyspace keyspace = dataSource.getKeyspace("cas_meta");
        // cas_meta has one user type, so the first one is address.
        var type = keyspace.getUserTypes(MONITOR).iterator().next();
        assertEquals("address", type.getName());
        assertEquals(List.of("street", "zip"), type.getAttributes(MONITOR).stream().map(DBSObject::getName).toList());
        String definition = type.getObjectDefinitionText(MONITOR, Map.of());
        assertTrue(definition.startsWith("CREATE TYPE cas_meta.address (") && definition.contains("street text") && definition.contains("zip int"), definition);
        // Signatures have the form name(argument types) and are sorted for a stable comparison.
        assertEquals(List.of("half(int)", "plus(int, int)"), keyspace.getFunctions(MONITOR).stream().map(CasFunction::getSignature).sorted().toList());
        CasAggregate total = keyspace.getAggregates(MONITOR).iterator().next();
        assertEquals("total", total.getName());
        // Only the aggregate's argument types are checked, against the driver's DataTypes.INT.
        assertEquals(List.of(DataTypes.INT), total.getArgumentTypes());
        // Resolving the home column's frozen<address> type must give back the very same cached
        // user type object.
        assertSame(type, keyspace.getUserType(MONITOR, users().getAttribute(MONITOR, "home").getCasDataType()));
    }

    @Test
    void reportsTheLocalHostServerVersionAndDriver() throws DBException {
        DBPDataSourceInfo info = dataSource.getInfo();
        // The server has a single node, so the first host is the only one.
        var host = dataSource.getHosts(MONITOR).iterator().next();
        // The host name must equal the string form of the key of the driver's first node entry.
        assertEquals(dataSource.getCQLSession().getMetadata().getNodes().keySet().iterator().next().toString(), host.getName());
        assertEquals(info.getDatabaseProductVersion(), host.getCassandraVersion());
        assertEquals("Cassandra", info.getDatabaseProductName());
        // The test expects a server from the 5.0 series.
        assertTrue(info.getDatabaseProductVersion().startsWith("5.0."), info.getDatabaseProductVersion());
        assertTrue(info.getDriverName().contains("Java Driver"), info.getDriverName());
        // The reported driver version must exactly match the driver's own coordinates.
        assertEquals(Session.OSS_DRIVER_COORDINATES.getVersion().toString(), info.getDriverVersion());
    }

    @Test
    void listsRolesWithTheirGrantsOnRoleAndTable() throws DBException {
        // cas_r1 was created with LOGIN = true.
        CasRole role = dataSource.getRoles(MONITOR).stream().filter(r -> r.getName().equals("cas_r1")).findFirst().orElseThrow();
        assertTrue(role.isCanLogin());
        // cas_r1 has a single grant. Its resource uses the server's "<table keyspace.name>" form.
        CasPrivilegeGrant grant = role.getPrivilegeGrants(MONITOR).get(0);
        assertEquals("<table cas_meta.users>", grant.getResource());
        assertEquals("SELECT", grant.getPrivilege().getName());
        // Filtering on the cas_ prefix leaves out other roles such as the default superuser. toMap
        // throws on a duplicate name, so each such role must hold exactly one grant on users.
        Map<String, CasPrivilegeGrant> onTable = users().getPrivilegeGrants(MONITOR).stream().filter(g -> g.getUsername().startsWith("cas_"))
            .collect(Collectors.toMap(CasPrivilegeGrant::getUsername, g -> g));
        assertEquals(Map.of("cas_r1", "SELECT", "cas_r2", "SELECT"), onTable.entrySet().stream()
            .collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().getPrivilege().getName())));
        // Both grants carry the identical privilege instance, so the model hands out one SELECT
        // object rather than one per grant.
        assertSame(onTable.get("cas_r1").getPrivilege(), onTable.get("cas_r2").getPrivilege());
        // The role whose name has a space and capitals is found by its plain, unquoted name.
        CasRole spaced = dataSource.getRoles(MONITOR).stream().filter(r -> r.getName().equals("Cas R3")).findFirst().orElseThrow();
        assertEquals("<keyspace cas_meta>", spaced.getPrivilegeGrants(MONITOR).get(0).getResource());
    }

    /**
     * Searches tables only, across all keyspaces when parent is null. The case and comment flags
     * pass straight into the params, and global search is always on. The query goes through the
     * data source's structure assistant on its default context.
     */
    private static List<DBSObjectReference> search(String mask, DBSObject parent, boolean caseSensitive, boolean inComments) throws DBException {
        ObjectsSearchParams params = new ObjectsSearchParams(new DBSObjectType[] {RelationalObjectType.TYPE_TABLE}, mask);
        params.setParentObject(parent);
        params.setCaseSensitive(caseSensitive);
        params.setSearchInComments(inComments);
        params.setGlobalSearch(true);
        DBSStructureAssistant<CasExecutionContext> assistant = dataSource.getAdapter(DBSStructureAssistant.class);
        return assistant.findObjectsByMask(MONITOR, (CasExecutionContext) dataSource.getDefaultContext(MONITOR, false), params);
    }

    private static List<String> names(String mask, DBSObject parent, boolean caseSensitive) throws DBException {
        // Qualifies each match as keyspace.table so results from different keyspaces can be told
        // apart.
        return search(mask, parent, caseSensitive, false).stream().map(r -> r.getContainer().getName() + "." + r.getName()).toList();
    }

    @Test
    void searchFindsTheTableByMaskAndNothingForAMaskThatMatchesNothing() throws DBException {
        // % stands for any run of characters, so "us%s" matches users.
        assertEquals(List.of("cas_meta.users"), names("us%s", null, false));
        assertEquals(List.of(), names("no_such_table%", null, false));
    }

    @Test
    void searchMatchesWholeNamesAndHonoursCaseScopeAndComments() throws DBException {
        // A mask without a wildcard must match the whole name, so "user" finds nothing.
        assertEquals(List.of(), names("user", null, false));
        // Case-insensitive matching finds users as "USERS", and case-sensitive matching does not.
        assertEquals(List.of("cas_meta.users"), names("USERS", null, false));
        assertEquals(List.of(), names("USERS", null, true));
        // Scoped to the system keyspace, the search doesn't reach cas_meta.
        assertEquals(List.of(), names("users", dataSource.getKeyspace("system"), false));
        // "people%" matches only the users comment 'people list'. So the table is found only with
        // search in comments on, and resolveObject returns the model's own cached table.
        assertEquals(List.of(), search("people%", null, false, false));
        assertSame(users(), search("people%", null, false, true).get(0).resolveObject(MONITOR));
    }

    @Test
    void keyspaceManagerCreatesAndDropsAKeyspaceWithItsReplication() throws DBException {
        CasKeyspaceManager manager = new CasKeyspaceManager();
        DBECommandContext context = new DBECommandContext(dataSource.getDefaultContext(MONITOR, false));
        // The manager creates a keyspace with its defaults: the name NewKeyspace and a replication
        // factor of 3.
        CasKeyspace keyspace = manager.createNewObject(MONITOR, context, dataSource, null, Map.of());
        // Nothing reaches the server until saveChanges runs the queued CREATE.
        context.saveChanges(MONITOR, Map.of());
        // The name is mixed case, so the driver's metadata lookup needs it double-quoted.
        var created = dataSource.getCQLSession().getMetadata().getKeyspace("\"NewKeyspace\"").orElseThrow();
        assertEquals("3", created.getReplication().get("replication_factor"));
        // The model's cache holds the very object the manager returned.
        assertSame(keyspace, dataSource.getKeyspace("NewKeyspace"));
        // deleteObject only queues the DROP, and the second saveChanges sends it. Afterwards both
        // the driver metadata and the model have forgotten the keyspace.
        manager.deleteObject(context, keyspace, Map.of());
        context.saveChanges(MONITOR, Map.of());
        assertTrue(dataSource.getCQLSession().getMetadata().getKeyspace("\"NewKeyspace\"").isEmpty());
        assertNull(dataSource.getKeyspace("NewKeyspace"));
    }

    @Test
    void indexAndTableManagersCreateAndDropThroughCql() throws DBException {
        // One command context serves every save in this test.
        DBECommandContext context = new DBECommandContext(dataSource.getDefaultContext(MONITOR, false));
        CasTable users = users();
        CasIndexManager indexManager = new CasIndexManager();
        // The new index starts with no name or columns, so both are set before the save builds its
        // CREATE INDEX.
        CasTableIndex index = indexManager.createNewObject(MONITOR, context, users, null, Map.of());
        index.setName("users_city");
        index.addIndexColumn(new CasTableIndexColumn(index, users.getAttribute(MONITOR, "city")));
        context.saveChanges(MONITOR, Map.of());
        var table = dataSource.getCQLSession().getMetadata().getKeyspace("cas_meta").orElseThrow().getTable("users").orElseThrow();
        // The driver reports the index target as the plain column name.
        assertEquals("city", table.getIndex("users_city").orElseThrow().getTarget());
        indexManager.deleteObject(context, index, Map.of());
        context.saveChanges(MONITOR, Map.of());
        assertFalse(dataSource.getCQLSession().getMetadata().getKeyspace("cas_meta").orElseThrow().getTable("users").orElseThrow()
            .getIndex("users_city").isPresent());

        CasTableManager tableManager = new CasTableManager();
        CasTable scratch = (CasTable) dataSource.getKeyspace("cas_meta").getChild(MONITOR, "scratch");
        // Drops scratch for good; no later step recreates it.
        tableManager.deleteObject(context, scratch, Map.of());
        context.saveChanges(MONITOR, Map.of());
        assertTrue(dataSource.getCQLSession().getMetadata().getKeyspace("cas_meta").orElseThrow().getTable("scratch").isEmpty());
        // The drop also removes the table from the keyspace's table cache.
        assertNull(dataSource.getKeyspace("cas_meta").getTableCache().getCachedObject("scratch"));
        // Creating a new table through the manager must throw DBException.
        assertThrows(DBException.class, () -> tableManager.createNewObject(MONITOR, context, dataSource.getKeyspace("cas_meta"), null, Map.of()));
    }
}
