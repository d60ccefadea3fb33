/*
 * Opens a data source through CasTestSupport and checks how its SQL dialect quotes identifiers and
 * renders values into script text. It also checks that no type modifiers are declared, which
 * comment markers are recognised, and that multi-row inserts are unsupported. The data source is
 * shut down in a finally block even when an assertion fails.
 */
package com.renritor.db.cassandra;

import static com.renritor.db.cassandra.CasTestSupport.MONITOR;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.renritor.db.cassandra.model.CasDataSource;

import java.util.Date;
import java.util.UUID;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.sql.SQLDialect;
import org.junit.jupiter.api.Test;

/** What the data source's CQL dialect tells the generic SQL layer. */
class CasCQLDialectTest {

    @Test
    void quotesNamesFormatsValuesAndTypesTheCqlWay() throws DBException {
        CasDataSource dataSource = CasTestSupport.open();
        try {
            SQLDialect dialect = dataSource.getSQLDialect();
            // Lower-case letters, digits and underscores stay bare; upper case, a leading digit or
            // a hyphen forces double quotes.
            assertEquals("my_table1", DBUtils.getQuotedIdentifier(dataSource, "my_table1"));
            assertEquals("\"MyTable\"", DBUtils.getQuotedIdentifier(dataSource, "MyTable"));
            assertEquals("\"1col\"", DBUtils.getQuotedIdentifier(dataSource, "1col"));
            assertEquals("\"a-b\"", DBUtils.getQuotedIdentifier(dataSource, "a-b"));

            UUID id = UUID.fromString("123e4567-e89b-12d3-a456-426614174000");
            // A UUID goes into script text bare, a Date as a quoted string and a string with its
            // single quote doubled.
            assertEquals(id.toString(), dialect.escapeScriptValue(null, id, id.toString()));
            assertEquals("'2024-03-05'", dialect.escapeScriptValue(null, new Date(0), "2024-03-05"));
            assertEquals("'it''s'", dialect.escapeScriptValue(null, "it's", "it's"));

            // Neither text nor decimal gets modifiers, so no length or precision follows the type
            // name.
            assertNull(dialect.getColumnTypeModifiers(dataSource, null, "text", DBPDataKind.STRING));
            assertNull(dialect.getColumnTypeModifiers(dataSource, null, "decimal", DBPDataKind.NUMERIC));
            assertArrayEquals(new String[] {"--", "//"}, dialect.getSingleLineComments());
            assertEquals(SQLDialect.MultiValueInsertMode.NOT_SUPPORTED, dialect.getDefaultMultiValueInsertMode());
        } finally {
            dataSource.shutdown(MONITOR);
        }
    }
}
