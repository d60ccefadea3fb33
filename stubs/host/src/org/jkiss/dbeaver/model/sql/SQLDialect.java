/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.sql;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPIdentifierCase;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public interface SQLDialect {
    enum MultiValueInsertMode {
        NOT_SUPPORTED,
        GROUP_ROWS
    }

    String getDialectName();

    String getIdentifierQuoteString();

    DBPIdentifierCase storesUnquotedCase();

    boolean validIdentifierStart(char c);

    boolean validIdentifierPart(char c, boolean quoted);

    MultiValueInsertMode getDefaultMultiValueInsertMode();

    int getCatalogUsage();

    boolean supportsSubqueries();

    boolean supportsAliasInSelect();

    boolean supportsAliasInUpdate();

    boolean supportsNullability();

    boolean supportsQualifiedColumnNames();

    String getColumnTypeModifiers(DBPDataSource dataSource, DBSTypedObject column, String typeName, DBPDataKind dataKind);

    String escapeScriptValue(DBSTypedObject attribute, Object value, String strValue);

    String[] getSingleLineComments();

    SQLDialectFeatures getDialectFeatures();
}
