/*
 * Maps Cassandra boolean columns to Boolean, converting other objects through
 * CommonUtils.toBoolean and binding them with setBoolean.
 */
package com.renritor.db.cassandra.data.handlers;

import com.renritor.db.cassandra.exec.CasPreparedStatement;
import com.renritor.db.cassandra.exec.CasSession;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;
import org.jkiss.utils.CommonUtils;

public class CasBooleanValueHandler extends CasBaseValueHandler {

    /**
     * Stateless, so one shared instance serves every column.
     */
    public static final CasBooleanValueHandler INSTANCE = new CasBooleanValueHandler();

    public CasBooleanValueHandler() {
    }

    @Override
    public Class<Boolean> getValueObjectType(@NotNull DBSTypedObject attribute) {
        return Boolean.class;
    }

    @Override
    public Boolean getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        // Null stays null, so a NULL cell is kept distinct from false.
        return object == null ? null : CommonUtils.toBoolean(object);
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {
        Boolean valueFromObject = getValueFromObject(session, paramType, value, false, false);
        if (valueFromObject == null) {
            statement.updateBoundStatement(statement.getBoundStatement().setToNull(paramIndex));
        } else {
            statement.updateBoundStatement(statement.getBoundStatement().setBoolean(paramIndex, valueFromObject));
        }
    }
}
