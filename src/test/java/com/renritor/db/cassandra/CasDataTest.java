/*
 * Integration tests against a live cluster reached through CasTestSupport. createSchema builds the
 * cas_data keyspace: a wide table holding one value of each family, a clustered events table, a
 * table of composite values and a 5200-row partition. It then refreshes the data source so the
 * model sees them. Each test opens its own session, reads through CasTable.readData or statements,
 * writes through insertData, updateData and deleteData batches, and checks results by querying the
 * driver session directly. Writing tests use distinct keys (vals ids 2 to 6, parts id 2) or their
 * own table, so their order does not matter.
 */
package com.renritor.db.cassandra;

import static com.renritor.db.cassandra.CasTestSupport.MONITOR;
import static com.renritor.db.cassandra.CasTestSupport.SOURCE;
import static com.renritor.db.cassandra.CasTestSupport.cql;
import static com.renritor.db.cassandra.CasTestSupport.session;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.datastax.oss.driver.api.core.cql.BatchStatement;
import com.datastax.oss.driver.api.core.cql.BatchStatementBuilder;
import com.datastax.oss.driver.api.core.cql.DefaultBatchType;
import com.datastax.oss.driver.api.core.cql.PreparedStatement;
import com.datastax.oss.driver.api.core.cql.Row;
import com.renritor.db.cassandra.data.CasListValue;
import com.renritor.db.cassandra.data.CasMapValue;
import com.renritor.db.cassandra.data.CasSetValue;
import com.renritor.db.cassandra.data.CasTupleValue;
import com.renritor.db.cassandra.data.CasUDTValue;
import com.renritor.db.cassandra.data.CasVectorValue;
import com.renritor.db.cassandra.data.handlers.CasBooleanValueHandler;
import com.renritor.db.cassandra.data.handlers.CasContentValueHandler;
import com.renritor.db.cassandra.data.handlers.CasListValueHandler;
import com.renritor.db.cassandra.data.handlers.CasMapValueHandler;
import com.renritor.db.cassandra.data.handlers.CasNumberValueHandler;
import com.renritor.db.cassandra.data.handlers.CasTextValueHandler;
import com.renritor.db.cassandra.data.handlers.CasTupleValueHandler;
import com.renritor.db.cassandra.data.handlers.CasVectorValueHandler;
import com.renritor.db.cassandra.exec.CasPreparedStatement;
import com.renritor.db.cassandra.exec.CasResultSet;
import com.renritor.db.cassandra.exec.CasSession;
import com.renritor.db.cassandra.exec.CasSimpleStatement;
import com.renritor.db.cassandra.model.CasDataSource;
import com.renritor.db.cassandra.model.CasExecutionContext;
import com.renritor.db.cassandra.model.CasKeyspace;
import com.renritor.db.cassandra.model.CasTable;
import com.renritor.db.cassandra.model.CasTableColumn;
import com.renritor.model.data.DBContentByteBuffer;

import java.math.BigDecimal;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.data.DBDComposite;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCLogicalOperator;
import org.jkiss.dbeaver.model.exec.DBCStatistics;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSDataManipulator.ExecuteBatch;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** CQL execution, reading and editing table rows, and the value handlers. */
class CasDataTest {
    /**
     * Column order shared by the INSERT of row 1, the copy test's value array and the SELECTs that
     * compare rows, so names[i] matches position i of those rows.
     */
    private static final String VALUES = "t, a, n, b, d, f, v, ok, ts, dt, tm, u, ip, bl, l, s, m, tu, ad, vec, du, nl, ll, la, st";
    /**
     * Opened once in createSchema, shared by every test and shut down in dropSchema.
     */
    private static CasDataSource dataSource;

    @BeforeAll
    static void createSchema() throws DBException {
        dataSource = CasTestSupport.open();
        // The keyspace is dropped first so CREATE cannot fail on leftovers. Row 1 of vals holds
        // one sample per type with nl null. Row 3 of parts repeats row 1's tu and ud with field 3
        // set to 'changed', the expected result of the composite test.
        cql(dataSource,
            "DROP KEYSPACE IF EXISTS cas_data",
            "CREATE KEYSPACE cas_data WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1}",
            "CREATE TYPE cas_data.addr (street text, zip int)",
            "CREATE TABLE cas_data.vals (id int PRIMARY KEY, t text, a ascii, n int, b bigint, d decimal, f double, v varint,"
                + " ok boolean, ts timestamp, dt date, tm time, u uuid, ip inet, bl blob, l list<int>, s set<text>, m map<text, int>,"
                + " tu frozen<tuple<int, text>>, ad frozen<addr>, vec vector<float, 3>, du duration, nl list<int>, ll list<frozen<list<int>>>,"
                + " la list<frozen<addr>>, st set<frozen<tuple<int, text>>>)",
            "INSERT INTO cas_data.vals (id, " + VALUES + ") VALUES (1, 'héllo', 'abc', 42, 9000000000, 12.50, 2.5, 12345678901234567890,"
                + " true, '2024-03-05 10:20:30.123+0000', '2024-03-05', '10:20:30.000000123', 123e4567-e89b-12d3-a456-426614174000,"
                + " '10.0.0.1', 0x01ff, [3, 1, 2], {'x', 'y'}, {'k': 7}, (5, 'five'), {street: 'Main', zip: 12345}, [1.0, 2.0, 3.5],"
                + " 1h2m3s, null, [[1, 2], [3]], [{street: 'A', zip: 1}], {(1, 'a')})",
            "CREATE TABLE cas_data.events (day int, seq int, label text, PRIMARY KEY ((day), seq))",
            "CREATE TYPE cas_data.stamp (at time, ts timestamp, nums frozen<list<int>>, note text, big varint)",
            "CREATE TABLE cas_data.parts (id int PRIMARY KEY, m map<text, int>, tu frozen<tuple<time, timestamp, frozen<list<int>>, text, vector<float, 2>>>, ud frozen<stamp>)",
            "INSERT INTO cas_data.parts (id, m, tu, ud) VALUES (1, {'j': 5}, ('10:20:30', '2024-03-05 10:20:30+0000', [1, 2], 'x', [1.5, 2.5]),"
                + " {at: '10:20:30', ts: '2024-03-05 10:20:30+0000', nums: [1, 2], note: 'x', big: 12345678901234567890})",
            "INSERT INTO cas_data.parts (id, tu, ud) VALUES (3, ('10:20:30', '2024-03-05 10:20:30+0000', [1, 2], 'changed', [1.5, 2.5]),"
                + " {at: '10:20:30', ts: '2024-03-05 10:20:30+0000', nums: [1, 2], note: 'changed', big: 12345678901234567890})",
            "CREATE TABLE cas_data.many (p int, c int, PRIMARY KEY ((p), c))");
        // Writes 26 unlogged batches, for c = 0, 200, ..., 5000, of 200 bound inserts each, giving
        // c = 0..5199 in partition p = 0. That is more rows than the driver's default page of
        // 5000, so reads must cross a page boundary.
        PreparedStatement insertMany = dataSource.getCQLSession().prepare("INSERT INTO cas_data.many (p, c) VALUES (0, ?)");
        for (int c = 0; c < 5200; c += 200) {
            BatchStatementBuilder batch = BatchStatement.builder(DefaultBatchType.UNLOGGED);
            for (int i = c; i < c + 200; i++) {
                batch.addStatement(insertMany.bind(i));
            }
            dataSource.getCQLSession().execute(batch.build());
        }
        // Five rows in partition day 1, with seq 1 to 5 labelled e1 to e5.
        for (int seq = 1; seq <= 5; seq++) {
            cql(dataSource, "INSERT INTO cas_data.events (day, seq, label) VALUES (1, " + seq + ", 'e" + seq + "')");
        }
        // Without this refresh, the model's keyspace would not list the tables just created, and
        // table() lookups would not find them.
        dataSource.refreshObject(MONITOR);
    }

    @AfterAll
    static void dropSchema() {
        // Runs before shutdown because cql needs the data source's open session.
        cql(dataSource, "DROP KEYSPACE IF EXISTS cas_data");
        dataSource.shutdown(MONITOR);
    }

    private static CasTable table(String name) throws DBException {
        return (CasTable) dataSource.getKeyspace("cas_data").getChild(MONITOR, name);
    }

    /**
     * Passes firstRow and maxRows through as paging; the tests pass 0 for maxRows when they expect
     * every matching row.
     */
    private static CasTestSupport.Rows read(CasTable table, DBDDataFilter filter, long firstRow, long maxRows) throws DBException {
        CasTestSupport.Rows rows = new CasTestSupport.Rows();
        try (CasSession session = session(dataSource)) {
            table.readData(SOURCE, session, rows, filter, firstRow, maxRows, 0, 0);
        }
        return rows;
    }

    /**
     * The order of the names fixes the order of values in each row added to a batch.
     */
    private static DBSAttributeBase[] columns(CasTable table, String... names) throws DBException {
        List<DBSAttributeBase> columns = new ArrayList<>();
        for (String name : names) {
            columns.add(table.getAttribute(MONITOR, name));
        }
        return columns.toArray(new DBSAttributeBase[0]);
    }

    @Test
    void runsCqlInTheExecutionContextWithRowsAndColumnMetadata() throws DBException {
        try (CasSession session = session(dataSource);
             CasSimpleStatement statement = new CasSimpleStatement(session, "SELECT id, n FROM cas_data.vals WHERE id = 1")) {
            // True here because the SELECT returns a result set.
            assertTrue(statement.executeStatement());
            try (CasResultSet resultSet = statement.openResultSet()) {
                assertEquals(List.of("id", "n"), resultSet.getMeta().getAttributes().stream().map(a -> a.getName()).toList());
                // The type name comes back upper case, INT rather than int.
                assertEquals("INT", resultSet.getMeta().getAttributes().get(1).getTypeName());
                assertTrue(resultSet.nextRow());
                assertEquals(42, resultSet.getAttributeValue("n"));
                assertFalse(resultSet.nextRow());
            }
        }
    }

    @Test
    void bindsPreparedStatementValuesThroughTheHandlers() throws DBException {
        CasTableColumn id = table("vals").getAttribute(MONITOR, "id");
        try (CasSession session = session(dataSource);
             CasPreparedStatement statement = new CasPreparedStatement(session, session.getImpl().prepare("SELECT a FROM cas_data.vals WHERE id = ?"))) {
            // Binds id value 1 to the first ? marker, index 0, through the handler chosen for the
            // id column.
            DBUtils.findValueHandler(session, id).bindValueObject(session, statement, id, 0, 1);
            statement.executeStatement();
            try (CasResultSet resultSet = statement.openResultSet()) {
                assertTrue(resultSet.nextRow());
                assertEquals("abc", resultSet.getAttributeValue(0));
            }
        }
    }

    @Test
    void changesTheDefaultKeyspaceAndRejectsAnUnknownOne() throws DBException {
        CasExecutionContext context = (CasExecutionContext) dataSource.getDefaultContext(MONITOR, false);
        // After this, the unqualified table name events resolves in cas_data.
        context.setDefaultCatalog(MONITOR, dataSource.getKeyspace("cas_data"), null);
        assertEquals("cas_data", context.getDefaultCatalog().getName());
        try (CasSession session = session(dataSource);
             CasSimpleStatement statement = new CasSimpleStatement(session, "SELECT label FROM events WHERE day = 1 AND seq = 2")) {
            statement.executeStatement();
            try (CasResultSet resultSet = statement.openResultSet()) {
                assertTrue(resultSet.nextRow());
                assertEquals("e2", resultSet.getAttributeValue(0));
            }
        }
        // A keyspace with no metadata whose name is not on the cluster. Switching to it throws a
        // DBCException mentioning not found, and the previous default keyspace stays in place.
        CasKeyspace missing = new CasKeyspace(dataSource, "no_such_ks", Map.of());
        DBCException error = assertThrows(DBCException.class, () -> context.setDefaultCatalog(MONITOR, missing, null));
        assertTrue(error.getMessage().contains("not found"), error.getMessage());
        assertEquals("cas_data", context.getDefaultCatalog().getName());
    }

    @Test
    void reportsACqlSyntaxErrorAsAnError() {
        try (CasSession session = session(dataSource);
             CasSimpleStatement statement = new CasSimpleStatement(session, "SELEKT * FROM cas_data.vals")) {
            DBCException error = assertThrows(DBCException.class, statement::executeStatement);
            assertTrue(error.getMessage().contains("SELEKT") && error.getMessage().contains("line 1:0"), error.getMessage());
            var position = dataSource.getErrorPosition(MONITOR, session.getExecutionContext(), "SELEKT * FROM cas_data.vals", error)[0];
            assertEquals(0, position.line);
            assertEquals(0, position.position);
        }
    }

    @Test
    void readsRowsWithFilterAndPagingAndCountsThem() throws DBException {
        CasTable events = table("events");
        // day = 1 and seq > 1 match seq 2..5. Skipping 1 row and taking 2 gives seq 3 and 4, while
        // countData ignores paging and counts 4, or 5 with no filter.
        DBDDataFilter filter = new DBDDataFilter().addCondition("day", DBCLogicalOperator.EQUALS, 1).addCondition("seq", DBCLogicalOperator.GREATER, 1);
        CasTestSupport.Rows page = read(events, filter, 1, 2);
        assertEquals(List.of(3, 4), page.rows.stream().map(r -> r.get(page.columns.indexOf("seq"))).toList());
        try (CasSession session = session(dataSource)) {
            assertEquals(4, events.countData(SOURCE, session, filter, 0));
            assertEquals(5, events.countData(SOURCE, session, null, 0));
        }
        // IN on the non-key label column matches e1 and e5, both when reading and when counting.
        DBDDataFilter byLabel = new DBDDataFilter().addCondition("label", DBCLogicalOperator.IN, List.of("e1", "e5"));
        assertEquals(2, read(events, byLabel, 0, 0).rows.size());
        try (CasSession session = session(dataSource)) {
            assertEquals(2, events.countData(SOURCE, session, byLabel, 0));
        }
        // With addOrder's flag true, the first row is seq 5, so the order is descending.
        CasTestSupport.Rows ordered = read(events, new DBDDataFilter().addCondition("day", DBCLogicalOperator.EQUALS, 1).addOrder("seq", true), 0, 1);
        assertEquals(5, ordered.value(0, "seq"));
    }

    @Test
    void readsAndSkipsRowsPastTheFirstDriverPage() throws DBException {
        CasTable many = table("many");
        // Skipping 5190 of 5200 rows and asking for 20 yields only the last ten, c = 5190..5199,
        // read beyond the first driver page.
        CasTestSupport.Rows last = read(many, null, 5190, 20);
        assertEquals(List.of(5190, 5191, 5192, 5193, 5194, 5195, 5196, 5197, 5198, 5199), last.rows.stream().map(r -> r.get(last.columns.indexOf("c"))).toList());
        try (CasSession session = session(dataSource)) {
            // The count covers all 5200 rows across pages.
            assertEquals(5200, many.countData(SOURCE, session, null, 0));
        }
    }

    @Test
    void insertsUpdatesDeletesAndTruncatesRows() throws DBException {
        // Its own table, created if absent and then refreshed into the model, so the truncate
        // below touches no other test's data.
        cql(dataSource, "CREATE TABLE IF NOT EXISTS cas_data.edits (id int PRIMARY KEY, name text, score int)");
        dataSource.refreshObject(MONITOR);
        CasTable edits = table("edits");
        try (CasSession session = session(dataSource)) {
            try (ExecuteBatch insert = edits.insertData(session, columns(edits, "id", "name", "score"), null, SOURCE, Map.of())) {
                // Text cells go through CasTextValueHandler.getValueFromObject first, while ints
                // are added as plain Integer.
                insert.add(new Object[] {1, CasTextValueHandler.INSTANCE.getValueFromObject(session, null, "one", false, true), 10});
                insert.add(new Object[] {2, CasTextValueHandler.INSTANCE.getValueFromObject(session, null, "two", false, true), 20});
                DBCStatistics statistics = insert.execute(session, Map.of());
                assertEquals(2, statistics.getStatementsCount());
            }
            try (ExecuteBatch update = edits.updateData(session, columns(edits, "score", "name"), columns(edits, "id"), null, SOURCE)) {
                // Columns are score, name, then the key id, so {11, null, 1} sets score to 11 and
                // name to null on id 1, as the check below confirms.
                update.add(new Object[] {11, null, 1});
                update.execute(session, Map.of());
            }
            Row row = dataSource.getCQLSession().execute("SELECT name, score FROM cas_data.edits WHERE id = 1").one();
            assertEquals(11, row.getInt("score"));
            assertNull(row.getString("name"));
            // Deleting id 2 leaves one row, and truncate leaves none.
            try (ExecuteBatch delete = edits.deleteData(session, columns(edits, "id"), SOURCE)) {
                delete.add(new Object[] {2});
                delete.execute(session, Map.of());
            }
            assertEquals(1, edits.countData(SOURCE, session, null, 0));
            edits.truncateData(session, SOURCE);
            assertEquals(0, edits.countData(SOURCE, session, null, 0));
        }
    }

    @Test
    void writesAndReadsBackOneValueOfEachFamily() throws DBException {
        CasTable vals = table("vals");
        // Row 1 as read: the blob comes back as DBContentByteBuffer and the list, set, map and
        // vector as the plug-in's own value wrappers.
        CasTestSupport.Rows first = read(vals, new DBDDataFilter().addCondition("id", DBCLogicalOperator.EQUALS, 1), 0, 0);
        assertInstanceOf(DBContentByteBuffer.class, first.value(0, "bl"));
        assertInstanceOf(CasListValue.class, first.value(0, "l"));
        assertInstanceOf(CasSetValue.class, first.value(0, "s"));
        assertInstanceOf(CasMapValue.class, first.value(0, "m"));
        assertInstanceOf(CasVectorValue.class, first.value(0, "vec"));
        String[] names = VALUES.split(", ");
        // values[0] is the new id 2, and each other cell is the object read from row 1, written
        // back unchanged. Every handler must therefore bind exactly what it read.
        Object[] values = new Object[names.length + 1];
        values[0] = 2;
        for (int i = 0; i < names.length; i++) {
            values[i + 1] = first.value(0, names[i]);
        }
        List<String> all = new ArrayList<>(List.of("id"));
        all.addAll(List.of(names));
        try (CasSession session = session(dataSource);
             ExecuteBatch insert = vals.insertData(session, columns(vals, all.toArray(new String[0])), null, SOURCE, Map.of())) {
            insert.add(values);
            insert.execute(session, Map.of());
        }
        Row original = dataSource.getCQLSession().execute("SELECT " + VALUES + " FROM cas_data.vals WHERE id = 1").one();
        Row copy = dataSource.getCQLSession().execute("SELECT " + VALUES + " FROM cas_data.vals WHERE id = 2").one();
        for (int i = 0; i < names.length; i++) {
            // Compares each column by position with the driver's getObject, using the column name
            // as the failure message.
            assertEquals(original.getObject(i), copy.getObject(i), names[i]);
        }
    }

    @Test
    void showsValuesInNativeForm() throws DBException {
        CasTable vals = table("vals");
        CasTestSupport.Rows rows = read(vals, new DBDDataFilter().addCondition("id", DBCLogicalOperator.EQUALS, 1), 0, 0);
        // Native forms: strings and dates quoted, uuid and numbers bare, collections without
        // spaces. In ll, only the inner lists keep ", ".
        Map<String, String> expected = Map.ofEntries(Map.entry("t", "héllo"), Map.entry("bl", "0x01ff"), Map.entry("l", "[3,1,2]"),
            Map.entry("s", "{'x','y'}"), Map.entry("m", "{'k':7}"), Map.entry("vec", "[1.0,2.0,3.5]"), Map.entry("dt", "'2024-03-05'"),
            Map.entry("u", "123e4567-e89b-12d3-a456-426614174000"), Map.entry("ok", "true"), Map.entry("d", "12.50"),
            Map.entry("tu", "(5,'five')"), Map.entry("ad", "{street:'Main',zip:12345}"), Map.entry("ll", "[[1, 2],[3]]"),
            Map.entry("la", "[{street:'A',zip:1}]"), Map.entry("st", "{(1,'a')}"));
        try (CasSession session = session(dataSource)) {
            for (Map.Entry<String, String> entry : expected.entrySet()) {
                CasTableColumn column = vals.getAttribute(MONITOR, entry.getKey());
                DBDValueHandler handler = DBUtils.findValueHandler(session, column);
                assertEquals(entry.getValue(), handler.getValueDisplayString(column, rows.value(0, entry.getKey()), DBDDisplayFormat.NATIVE), entry.getKey());
            }
        }
    }

    @Test
    void choosesHandlersByCassandraTypeOrDataKindWithTheirOperators() throws DBException {
        CasTable vals = table("vals");
        // For table columns, the handler is chosen by the Cassandra type of each column.
        Map<String, Class<?>> byColumn = Map.of("t", CasTextValueHandler.class, "a", CasTextValueHandler.class,
            "n", CasNumberValueHandler.class, "vec", CasVectorValueHandler.class, "bl", CasContentValueHandler.class);
        for (Map.Entry<String, Class<?>> entry : byColumn.entrySet()) {
            assertInstanceOf(entry.getValue(), DBUtils.findValueHandler(dataSource, vals.getAttribute(MONITOR, entry.getKey())), entry.getKey());
        }
        // With type ID 0 and a type name equal to the kind's name, the choice falls back to the
        // data kind: STRING gives text, NUMERIC gives number, and BOOLEAN gives the content
        // handler.
        assertInstanceOf(CasTextValueHandler.class, DBUtils.findValueHandler(dataSource, untyped(DBPDataKind.STRING)));
        assertInstanceOf(CasNumberValueHandler.class, DBUtils.findValueHandler(dataSource, untyped(DBPDataKind.NUMERIC)));
        assertInstanceOf(CasContentValueHandler.class, DBUtils.findValueHandler(dataSource, untyped(DBPDataKind.BOOLEAN)));

        CasTableColumn number = vals.getAttribute(MONITOR, "n");
        CasTableColumn list = vals.getAttribute(MONITOR, "l");
        CasTableColumn flag = vals.getAttribute(MONITOR, "ok");
        // The text handler offers EQUALS, GREATER, LESS and IN even for an int column; the list
        // handler offers CONTAINS and CONTAINS_KEY; the boolean handler offers none.
        assertArrayEquals(new DBCLogicalOperator[] {DBCLogicalOperator.EQUALS, DBCLogicalOperator.GREATER, DBCLogicalOperator.LESS, DBCLogicalOperator.IN},
            CasTextValueHandler.INSTANCE.getSupportedOperators(number));
        assertArrayEquals(new DBCLogicalOperator[] {DBCLogicalOperator.CONTAINS, DBCLogicalOperator.CONTAINS_KEY},
            CasListValueHandler.INSTANCE.getSupportedOperators(list));
        assertEquals(0, CasBooleanValueHandler.INSTANCE.getSupportedOperators(flag).length);
    }

    private static DBSTypedObject untyped(DBPDataKind kind) {
        // A bare typed object with type ID 0 whose type name is the data kind's name.
        return new DBSTypedObject() {
            public String getTypeName() {
                return kind.name();
            }

            public int getTypeID() {
                return 0;
            }

            public DBPDataKind getDataKind() {
                return kind;
            }
        };
    }

    @Test
    void parsesVectorTextAndBindsAnEmptyBlobAsNullAndADoubleDecimalWithItsFraction() throws DBException {
        CasTable vals = table("vals");
        CasTableColumn vec = vals.getAttribute(MONITOR, "vec");
        try (CasSession session = session(dataSource)) {
            // The text "[1.5, 2, 3]" parses to three floats shown as [1.5,2.0,3.0]. Text without
            // brackets, or with two elements for vector<float, 3>, is rejected with a
            // DBCException.
            CasVectorValue vector = CasVectorValueHandler.INSTANCE.getValueFromObject(session, vec, "[1.5, 2, 3]", false, true);
            assertEquals("[1.5,2.0,3.0]", CasVectorValueHandler.INSTANCE.getValueDisplayString(vec, vector, DBDDisplayFormat.NATIVE));
            assertThrows(DBCException.class, () -> CasVectorValueHandler.INSTANCE.getValueFromObject(session, vec, "1.5, 2, 3", false, true));
            assertThrows(DBCException.class, () -> CasVectorValueHandler.INSTANCE.getValueFromObject(session, vec, "[1, 2]", false, true));

            // Content built from null is bound as a null blob, so bl reads back as null.
            Object emptyBlob = CasContentValueHandler.INSTANCE.getValueFromObject(session, vals.getAttribute(MONITOR, "bl"), null, false, true);
            try (ExecuteBatch insert = vals.insertData(session, columns(vals, "id", "bl", "vec", "d"), null, SOURCE, Map.of())) {
                // The Double 2.75 is bound to the decimal column and reads back as BigDecimal
                // 2.75, keeping its fraction.
                insert.add(new Object[] {3, emptyBlob, vector, 2.75});
                insert.execute(session, Map.of());
            }
        }
        Row row = dataSource.getCQLSession().execute("SELECT bl, vec, d FROM cas_data.vals WHERE id = 3").one();
        assertNull(row.getObject("bl"));
        assertEquals("[1.5, 2.0, 3.0]", row.getObject("vec").toString());
        assertEquals(new BigDecimal("2.75"), row.getBigDecimal("d"));
    }

    @Test
    void bindsTimeTextAndNanosOfDayAndRefusesTimeTextThatDoesNotParse() throws DBException {
        CasTable vals = table("vals");
        try (CasSession session = session(dataSource)) {
            try (ExecuteBatch insert = vals.insertData(session, columns(vals, "id", "tm"), null, SOURCE, Map.of())) {
                insert.add(new Object[] {4, "10:20:30"});
                // Time may be given as text, or as nanoseconds of the day: 3_600_000_000_123 is
                // 3600 s plus 123 ns, which is 01:00:00.000000123.
                insert.add(new Object[] {5, 3_600_000_000_123L});
                insert.execute(session, Map.of());
            }
            try (ExecuteBatch insert = vals.insertData(session, columns(vals, "id", "tm"), null, SOURCE, Map.of())) {
                // Text that does not parse as a time makes the whole execute fail, so row 6 is
                // never written and one() returns null.
                insert.add(new Object[] {6, "not a time"});
                assertThrows(DBCException.class, () -> insert.execute(session, Map.of()));
            }
        }
        assertEquals(LocalTime.of(10, 20, 30), dataSource.getCQLSession().execute("SELECT tm FROM cas_data.vals WHERE id = 4").one().getLocalTime(0));
        assertEquals(LocalTime.of(1, 0, 0, 123), dataSource.getCQLSession().execute("SELECT tm FROM cas_data.vals WHERE id = 5").one().getLocalTime(0));
        assertNull(dataSource.getCQLSession().execute("SELECT tm FROM cas_data.vals WHERE id = 6").one());
    }

    @Test
    void copiesEditApartAndCompositeFieldsSetBackFromWhatTheyWereReadAsAreStored() throws DBException {
        CasTable parts = table("parts");
        CasTestSupport.Rows rows = read(parts, new DBDDataFilter().addCondition("id", DBCLogicalOperator.EQUALS, 1), 0, 0);
        CasTableColumn m = parts.getAttribute(MONITOR, "m");
        try (CasSession session = session(dataSource)) {
            CasMapValue map = (CasMapValue) rows.value(0, "m");
            // With the copy flag true, the map is a separate value: setting the entry's value to
            // 99 in the copy leaves the original at {j=5}. A null map copies to a null map.
            CasMapValue mapCopy = CasMapValueHandler.INSTANCE.getValueFromObject(session, m, map, true, true);
            DBDComposite entry = mapCopy.getItem(0);
            entry.setAttributeValue(entry.getAttributes()[1], 99);
            assertEquals(Map.of("j", 5), map.makeMap());
            assertEquals(Map.of("j", 99), mapCopy.makeMap());
            CasMapValue nullMap = CasMapValueHandler.INSTANCE.getValueFromObject(session, m, null, false, true);
            assertTrue(CasMapValueHandler.INSTANCE.getValueFromObject(session, m, nullMap, true, true).isNull());

            CasTupleValue tuple = (CasTupleValue) rows.value(0, "tu");
            // The tuple is copied while the UDT is edited in place. Each field is set back to the
            // object it was read as, then field 3 becomes changed, and the original tuple still
            // holds x.
            CasTupleValue tupleCopy = CasTupleValueHandler.INSTANCE.getValueFromObject(session, parts.getAttribute(MONITOR, "tu"), tuple, true, true);
            CasUDTValue udt = (CasUDTValue) rows.value(0, "ud");
            for (DBDComposite composite : List.of(tupleCopy, udt)) {
                DBSAttributeBase[] fields = composite.getAttributes();
                for (DBSAttributeBase field : fields) {
                    composite.setAttributeValue(field, composite.getAttributeValue(field));
                }
                composite.setAttributeValue(fields[3], "changed");
            }
            assertEquals("x", tuple.getRawValue().getString(3));
            try (ExecuteBatch insert = parts.insertData(session, columns(parts, "id", "tu", "ud"), null, SOURCE, Map.of())) {
                insert.add(new Object[] {2, tupleCopy, udt});
                insert.execute(session, Map.of());
            }
        }
        Row stored = dataSource.getCQLSession().execute("SELECT tu, ud FROM cas_data.parts WHERE id = 2").one();
        Row expected = dataSource.getCQLSession().execute("SELECT tu, ud FROM cas_data.parts WHERE id = 3").one();
        // Row 2, written from the edited values, must equal row 3, which createSchema inserted
        // with the same contents.
        assertEquals(expected.getTupleValue("tu"), stored.getTupleValue("tu"));
        assertEquals(expected.getUdtValue("ud"), stored.getUdtValue("ud"));
    }
}
