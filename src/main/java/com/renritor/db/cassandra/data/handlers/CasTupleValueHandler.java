/*
 * Converts between the values the data editor works with and Cassandra tuple values, and binds
 * them into prepared statements. getValueFromObject either wraps a null into an empty
 * CasTupleValue or passes an existing one through. That wrapper is what bindParameter later
 * unwraps into the driver's BoundStatement.
 */
package com.renritor.db.cassandra.data.handlers;

import com.renritor.db.cassandra.data.CasTupleValue;
import com.renritor.db.cassandra.exec.CasPreparedStatement;
import com.renritor.db.cassandra.exec.CasSession;
import com.renritor.db.cassandra.model.CasDataSource;
import com.renritor.db.cassandra.model.CasExecutionContext;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * CasTupleValueHandler
 */
public class CasTupleValueHandler extends CasComplexValueHandler {

    private static final Log log = Log.getLog(CasTupleValueHandler.class);

    /**
     * One shared instance is handed out for every tuple column, so the handler keeps no per-column
     * state.
     */
    public static final CasTupleValueHandler INSTANCE = new CasTupleValueHandler();

    @Override
    public Class<CasTupleValue> getValueObjectType(DBSTypedObject attribute) {
        return CasTupleValue.class;
    }

    @Override
    public CasTupleValue getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        // Null input still yields a non-null wrapper whose raw value is null, tied to the
        // session's execution context and default keyspace; bindParameter turns that null raw
        // value into a CQL null.
        if (object == null) {
            CasDataSource dataSource = (CasDataSource) session.getDataSource();
            return new CasTupleValue(
                (CasExecutionContext) session.getExecutionContext(),
                dataSource.getDefaultKeyspaceName(),
                null);
        } else if (object instanceof CasTupleValue) {
            // With copy set, the copy constructor gives a separate object, so edits to the result
            // stay off the source value.
            return copy ? new CasTupleValue((CasTupleValue) object) : (CasTupleValue) object;
        }
        // Any other class, such as a String typed into a cell, is rejected rather than parsed.
        throw new DBCException("Unsupported tuple type: " + object.getClass().getName());
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {
        // The value is cast unchecked, so it must be a CasTupleValue. The driver's BoundStatement
        // setters return a new statement, which must be stored back through updateBoundStatement
        // or the binding is lost.
        if (((CasTupleValue) value).getRawValue() == null) {
            statement.updateBoundStatement(statement.getBoundStatement().setToNull(paramIndex));
        } else {
            statement.updateBoundStatement(statement.getBoundStatement().setTupleValue(paramIndex, ((CasTupleValue) value).getRawValue()));
        }
    }

    @NotNull
    @Override
    public String getValueDisplayString(@NotNull DBSTypedObject column, Object value, @NotNull DBDDisplayFormat format) {
        // Only the wrapper uses its own toString; anything else goes to the base handler's
        // formatting.
        if (value instanceof CasTupleValue) {
            return value.toString();
        }
        return super.getValueDisplayString(column, value, format);
    }
}
