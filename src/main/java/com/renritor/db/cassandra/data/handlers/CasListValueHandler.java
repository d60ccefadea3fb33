/*
 * Converts values for CQL list columns between the editor and the driver: getValueFromObject turns
 * null into an empty list value and passes existing CasListValue objects through, copying them on
 * request, and bindParameter writes the list into the prepared statement's bound statement.
 */
package com.renritor.db.cassandra.data.handlers;

import com.datastax.oss.driver.api.core.type.DataTypes;
import com.renritor.db.cassandra.data.CasListValue;
import com.renritor.db.cassandra.exec.CasPreparedStatement;
import com.renritor.db.cassandra.exec.CasSession;
import com.renritor.db.cassandra.model.CasExecutionContext;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class CasListValueHandler extends CasComplexValueHandler {
    public static final CasListValueHandler INSTANCE = new CasListValueHandler();

    @Override
    public Class<CasListValue> getValueObjectType(DBSTypedObject attribute) {
        return CasListValue.class;
    }

    @Override
    public Object getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        // The execution context is needed both for new empty values and for copies, so it is cast
        // once up front, and the session's context must be a CasExecutionContext for that cast to
        // succeed.
        CasExecutionContext executionContext = (CasExecutionContext) session.getExecutionContext();
        if (object == null) {
            // A null input becomes an empty list in the data source's default keyspace, typed as
            // list<text>, because no column type is consulted here.
            return new CasListValue(
                session.getProgressMonitor(),
                executionContext,
                executionContext.getDataSource().getDefaultKeyspaceName(),
                null,
                DataTypes.listOf(DataTypes.TEXT));
        }
        if (object instanceof CasListValue) {
            // With copy set, a new CasListValue is built from the given one; otherwise the same
            // instance is returned.
            return copy ? new CasListValue(executionContext, (CasListValue) object) : object;
        }
        throw new DBCException("Unsupported list type: " + object.getClass().getName());
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {
        CasListValue listValue = (CasListValue) value;
        Class<?> elementClass = listValue.getElementClass();
        // The driver's setList needs the Java element class to pick a codec, and driver bound
        // statements are immutable, so the setter's returned statement is stored back through
        // updateBoundStatement.
        statement.updateBoundStatement(statement.getBoundStatement().setList(paramIndex,listValue.makeList(),elementClass));
    }
}
