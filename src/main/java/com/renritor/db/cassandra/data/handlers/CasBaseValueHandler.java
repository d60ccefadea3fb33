/*
 * Common base for Cassandra value handlers. Reading a result column goes through the result set's
 * attribute value and then the subclass's getValueFromObject. Binding a parameter either binds
 * null or hands the value to the subclass's bindParameter. It also decides which filter operators
 * are offered for a column, based on its data kind.
 */
package com.renritor.db.cassandra.data.handlers;

import com.renritor.db.cassandra.exec.CasPreparedStatement;
import com.renritor.db.cassandra.exec.CasSession;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCLogicalOperator;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.impl.data.BaseValueHandler;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public abstract class CasBaseValueHandler extends BaseValueHandler {

    private static final Log log = Log.getLog(CasBaseValueHandler.class);

    /**
     * Conversion runs with copy and validation both off.
     */
    public Object fetchValueObject(@NotNull DBCSession session, @NotNull DBCResultSet resultSet, @NotNull DBSTypedObject type, int index) throws DBCException {
        Object value = resultSet.getAttributeValue(index);
        return getValueFromObject(session, type, value, false, false);
    }

    /**
     * Final, so every subclass shares this null handling, and bindParameter receives only values
     * that DBUtils.isNullValue does not treat as null. The driver's BoundStatement setters return
     * a new statement, so the result must be stored back through updateBoundStatement or the
     * binding is lost. Any exception, including a ClassCastException from these casts, is rethrown
     * as DBCException.
     */
    @Override
    public final void bindValueObject(@NotNull DBCSession session, @NotNull DBCStatement statement, @NotNull DBSTypedObject columnMetaData, int index, Object value) throws DBCException {
        try {
            if (DBUtils.isNullValue(value)) {
                ((CasPreparedStatement) statement).updateBoundStatement(
                    ((CasPreparedStatement) statement).getBoundStatement().setToNull(index));
            } else {
                bindParameter((CasSession) session, (CasPreparedStatement) statement, columnMetaData, index, value);
            }
        } catch (Exception e) {
            throw new DBCException("Error binding statement parameter", e);
        }
    }

    protected abstract void bindParameter(CasSession session, CasPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException;

    /**
     * Numeric, date/time, string and row-id columns get EQUALS, GREATER, LESS and IN; array
     * columns get CONTAINS and CONTAINS_KEY. Other kinds, such as boolean, get an empty array.
     */
    @Override
    public DBCLogicalOperator[] getSupportedOperators(DBSTypedObject attribute) {
        List<DBCLogicalOperator> operators = new ArrayList<>();
        var dataKind = attribute.getDataKind();
        if (dataKind == DBPDataKind.NUMERIC || dataKind == DBPDataKind.DATETIME
            || dataKind == DBPDataKind.STRING || dataKind == DBPDataKind.ROWID) {
            operators.addAll(List.of(DBCLogicalOperator.EQUALS,
                DBCLogicalOperator.GREATER,
                DBCLogicalOperator.LESS,
                DBCLogicalOperator.IN));
        }
        if (dataKind == DBPDataKind.ARRAY) {
            operators.addAll(List.of(
                DBCLogicalOperator.CONTAINS,
                DBCLogicalOperator.CONTAINS_KEY));
        }
        return operators.toArray(new DBCLogicalOperator[0]);
    }

}
