/*
 * Describes CQL to the generic SQL layer: how identifiers are formed and stored, and which SQL
 * features are turned off, such as subqueries, aliases, nullability clauses, multi-row inserts and
 * qualified column names. Editors and script generators ask a single shared instance these
 * questions and format values and type names from the answers.
 */
package com.renritor.db.cassandra.model;

import java.util.Date;
import java.util.EnumSet;
import java.util.UUID;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPIdentifierCase;
import org.jkiss.dbeaver.model.impl.sql.BasicSQLDialect;
import org.jkiss.dbeaver.model.sql.SQLDialectFeatures;
import org.jkiss.dbeaver.model.sql.SQLUtils;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * Cassandra CQL dialect
 */
public class CasCQLDialect extends BasicSQLDialect {

    /**
     * Shared stateless instance; the dialect keeps no per-connection data.
     */
    public static final CasCQLDialect INSTANCE = new CasCQLDialect();

    @Override
    public String getDialectName() {
        return "CQL";
    }

    /**
     * Unquoted names are taken as lower case, so an unquoted MyTable is matched as mytable.
     */
    @Override
    public DBPIdentifierCase storesUnquotedCase() {
        return DBPIdentifierCase.LOWER;
    }

    /**
     * A name may start only with a Latin letter or underscore; "1col" therefore fails this check.
     */
    @Override
    public boolean validIdentifierStart(char c) {
        return SQLUtils.isLatinLetter(c) || c == '_';
    }

    /**
     * After the first character digits are also allowed; the quoted flag does not widen this set.
     */
    @Override
    public boolean validIdentifierPart(char c, boolean quoted) {
        return SQLUtils.isLatinLetter(c) || Character.isDigit(c) || c == '_';
    }

    /**
     * No multi-row VALUES insert, so inserts are generated one row at a time.
     */
    @Override
    public MultiValueInsertMode getDefaultMultiValueInsertMode() {
        return MultiValueInsertMode.NOT_SUPPORTED;
    }

    /**
     * Every bit is set, so any catalog usage check passes.
     */
    @Override
    public int getCatalogUsage() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean supportsSubqueries() {
        return false;
    }

    @Override
    public boolean supportsAliasInSelect() {
        return false;
    }

    @Override
    public boolean supportsAliasInUpdate() {
        return false;
    }

    @Override
    public boolean supportsNullability() {
        return false;
    }

    /**
     * Strings and numbers get no length or precision suffix, so a text column stays "text" and
     * never becomes "text(255)"; all other kinds use the base rules.
     */
    @Override
    public String getColumnTypeModifiers(DBPDataSource dataSource, DBSTypedObject column, String typeName, DBPDataKind dataKind) {
        if (dataKind == DBPDataKind.STRING || dataKind == DBPDataKind.NUMERIC) {
            return null;
        }
        return super.getColumnTypeModifiers(dataSource, column, typeName, dataKind);
    }

    @Override
    public String escapeScriptValue(DBSTypedObject attribute, Object value, String strValue) {
        // A UUID goes out unquoted, as CQL reads uuid literals bare.
        if (value instanceof UUID) {
            return strValue;
        } else if (value instanceof Date) {
            // A date is wrapped in single quotes around the formatted text, with no escaping of
            // its content.
            return '\'' + strValue + '\'';
        } else {
            return super.escapeScriptValue(attribute, value, strValue);
        }
    }

    /**
     * Both double dash and double slash start a line comment in CQL scripts.
     */
    @Override
    public String[] getSingleLineComments() {
        return new String[] {"--", "//"};
    }

    @Override
    public SQLDialectFeatures getDialectFeatures() {
        return DialectFeatures.INSTANCE;
    }

    /**
     * Feature set shared by every dialect instance.
     */
    private static class DialectFeatures extends SQLDialectFeatures {
        private static final DialectFeatures INSTANCE = new DialectFeatures();

        /**
         * A select alias is visible only in GROUP BY and HAVING clauses.
         */
        @Override
        public EnumSet<ProjectionAliasVisibilityScope> getProjectionAliasVisibilityScope() {
            return EnumSet.of(ProjectionAliasVisibilityScope.GROUP_BY, ProjectionAliasVisibilityScope.HAVING);
        }

    }

    /**
     * Columns are written unqualified, never as table.column.
     */
    @Override
    public boolean supportsQualifiedColumnNames() {
        return false;
    }

}
