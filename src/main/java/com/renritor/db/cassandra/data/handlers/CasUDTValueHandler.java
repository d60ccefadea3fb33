/*
 * Converts between the values the data editor works with and Cassandra user-defined type (UDT)
 * values, and binds them into prepared statements. Null input becomes an empty CasUDTValue bound
 * to the session's context and default keyspace, and existing wrappers pass through or are copied.
 * bindParameter unwraps the raw driver value into the statement, and display accepts either the
 * wrapper or a bare driver UdtValue.
 */
package com.renritor.db.cassandra.data.handlers;

import com.datastax.oss.driver.api.core.data.UdtValue;
import com.renritor.db.cassandra.data.CasUDTValue;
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
 * CasUDTValueHandler
 */
public class CasUDTValueHandler extends CasComplexValueHandler {

    private static final Log log = Log.getLog(CasUDTValueHandler.class);

    /**
     * One shared instance is returned by the provider for every UDT column, so no per-column state
     * may live here.
     */
    public static final CasUDTValueHandler INSTANCE = new CasUDTValueHandler();

    @Override
    public Class<CasUDTValue> getValueObjectType(DBSTypedObject attribute) {
        return CasUDTValue.class;
    }

    @Override
    public CasUDTValue getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        if (object == null) {
            // The result is a non-null wrapper with a null raw value, built from the execution
            // context and default keyspace only; bindParameter turns that null raw value into a
            // CQL null.
            CasDataSource dataSource = (CasDataSource) session.getDataSource();
            return new CasUDTValue(
                (CasExecutionContext) session.getExecutionContext(),
                dataSource.getDefaultKeyspaceName(),
                null);
        } else if (object instanceof CasUDTValue) {
            // With copy set, a new wrapper is made through the copy constructor, so edits do not
            // reach the source object.
            return copy ? new CasUDTValue((CasUDTValue) object) : (CasUDTValue) object;
        }
        // Other classes, including plain strings, are rejected with a DBCException.
        throw new DBCException("Unsupported UDT type: " + object.getClass().getName());
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {
        // The value is cast unchecked, so it must be a CasUDTValue. The driver's setters return a
        // new BoundStatement, which has to be written back with updateBoundStatement to take
        // effect.
        if (((CasUDTValue)value).getRawValue() == null) {
            statement.updateBoundStatement(statement.getBoundStatement().setToNull(paramIndex));
        } else {
            statement.updateBoundStatement(statement.getBoundStatement().setUdtValue(paramIndex, ((CasUDTValue) value).getRawValue()));
        }
    }

    @NotNull
    @Override
    public String getValueDisplayString(@NotNull DBSTypedObject column, Object value, @NotNull DBDDisplayFormat format) {
        // A bare driver UdtValue, not yet wrapped, is shown through the driver's formatted field
        // contents. The wrapper check follows, and any other value goes to the base handler.
        if (value instanceof UdtValue) {
            return ((UdtValue) value).getFormattedContents();
        }
        if (value instanceof CasUDTValue) {
            return value.toString();
        }
        return super.getValueDisplayString(column, value, format);
    }
}
