/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.impl.sql;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPIdentifierCase;
import org.jkiss.dbeaver.model.sql.SQLDialect;
import org.jkiss.dbeaver.model.sql.SQLDialectFeatures;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/** Plain SQL rules that a dialect narrows. */
public abstract class BasicSQLDialect implements SQLDialect {
    private static final SQLDialectFeatures FEATURES = new SQLDialectFeatures();

    @Override
    public String getIdentifierQuoteString() {
        return "\"";
    }

    @Override
    public DBPIdentifierCase storesUnquotedCase() {
        return DBPIdentifierCase.UPPER;
    }

    @Override
    public boolean validIdentifierStart(char c) {
        return Character.isLetter(c);
    }

    @Override
    public boolean validIdentifierPart(char c, boolean quoted) {
        return Character.isLetterOrDigit(c) || c == '_' || (quoted && c == ' ');
    }

    @Override
    public MultiValueInsertMode getDefaultMultiValueInsertMode() {
        // Gives GROUP_ROWS here, while the host's basic dialect gives NOT_SUPPORTED and leaves
        // grouped multi-row inserts to the dialects that declare them.
        return MultiValueInsertMode.GROUP_ROWS;
    }

    @Override
    public int getCatalogUsage() {
        return 0;
    }

    @Override
    public boolean supportsSubqueries() {
        return true;
    }

    @Override
    public boolean supportsAliasInSelect() {
        return true;
    }

    @Override
    public boolean supportsAliasInUpdate() {
        return true;
    }

    @Override
    public boolean supportsNullability() {
        return true;
    }

    @Override
    public boolean supportsQualifiedColumnNames() {
        return true;
    }

    /** A length for strings, precision and scale for numbers, nothing for other kinds. */
    @Override
    public String getColumnTypeModifiers(DBPDataSource dataSource, DBSTypedObject column, String typeName, DBPDataKind dataKind) {
        if (dataKind == DBPDataKind.STRING && column.getMaxLength() > 0) {
            return "(" + column.getMaxLength() + ")";
        }
        if (dataKind == DBPDataKind.NUMERIC && column.getPrecision() != null && column.getPrecision() > 0) {
            Integer scale = column.getScale();
            return "(" + column.getPrecision() + (scale != null && scale > 0 ? "," + scale : "") + ")";
        }
        return null;
    }

    /** Numbers and booleans go as they are, anything else as a quoted string. */
    @Override
    public String escapeScriptValue(DBSTypedObject attribute, Object value, String strValue) {
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Number || value instanceof Boolean) {
            return strValue;
        }
        return '\'' + strValue.replace("'", "''") + '\'';
    }

    @Override
    public String[] getSingleLineComments() {
        return new String[] {"--"};
    }

    @Override
    public SQLDialectFeatures getDialectFeatures() {
        return FEATURES;
    }
}
