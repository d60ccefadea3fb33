/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.sql;

import java.util.Collection;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.exec.DBCLogicalOperator;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;
import org.jkiss.utils.StringUtils;

public class SQLUtils {
    public static boolean isLatinLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    /**
     * The data source argument is ignored here and quotes are only doubled, unlike the host's
     * SQLUtils, which escapes the value through that data source's SQL dialect.
     */
    public static String quoteString(DBPDataSource dataSource, String value) {
        return "'" + value.replace("'", "''") + "'";
    }

    /** Appends a value already shown in native form: text and dates are quoted, other kinds go as they are. */
    public static void appendValue(StringBuilder buffer, DBSTypedObject type, String value) {
        DBPDataKind kind = type.getDataKind();
        if (kind == DBPDataKind.STRING || kind == DBPDataKind.DATETIME) {
            buffer.append(StringUtils.quoteStringIfNotQuoted(value));
        } else {
            buffer.append(value);
        }
    }

    /** The filter's conditions joined with AND; values are written by the dialect. */
    public static void appendConditionString(DBDDataFilter filter, DBPDataSource dataSource, String alias, StringBuilder query, boolean inlineCriteria) {
        // The inlineCriteria flag is ignored in this stub, so values are always written into the
        // query text, unlike the host's SQLUtils, which writes ? placeholders for bound parameters
        // when the flag is false.
        SQLDialect dialect = dataSource.getSQLDialect();
        boolean first = true;
        for (DBDDataFilter.Condition condition : filter.getConditions()) {
            if (!first) {
                query.append(" AND ");
            }
            first = false;
            if (alias != null) {
                query.append(alias).append('.');
            }
            query.append(DBUtils.getQuotedIdentifier(dataSource, condition.attributeName()))
                .append(' ').append(condition.operator().getExpression()).append(' ');
            if (condition.operator() == DBCLogicalOperator.IN && condition.value() instanceof Collection<?> values) {
                query.append('(');
                boolean firstValue = true;
                for (Object value : values) {
                    if (!firstValue) {
                        query.append(',');
                    }
                    firstValue = false;
                    query.append(dialect.escapeScriptValue(null, value, String.valueOf(value)));
                }
                query.append(')');
            } else {
                query.append(dialect.escapeScriptValue(null, condition.value(), String.valueOf(condition.value())));
            }
        }
        if (filter.getWhere() != null) {
            query.append(first ? "" : " AND ").append(filter.getWhere());
        }
    }

    public static void appendOrderString(DBDDataFilter filter, DBPDataSource dataSource, String alias, boolean useFakeOrder, StringBuilder query) {
        boolean first = true;
        for (DBDDataFilter.Order order : filter.getOrders()) {
            if (!first) {
                query.append(',');
            }
            first = false;
            if (alias != null) {
                query.append(alias).append('.');
            }
            query.append(DBUtils.getQuotedIdentifier(dataSource, order.attributeName()));
            if (order.descending()) {
                query.append(" DESC");
            }
        }
    }
}
