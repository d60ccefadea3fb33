/*
 * Handles columns the provider maps to UUID or TIMEUUID, representing values as java.util.UUID.
 * Conversion accepts UUID objects as they are and parses the text form of anything else. Binding
 * also parses strings before setting the UUID.
 */
package com.renritor.db.cassandra.data.handlers;

import com.renritor.db.cassandra.exec.CasPreparedStatement;
import com.renritor.db.cassandra.exec.CasSession;

import java.util.UUID;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * CasUUIDValueHandler
 */
public class CasUUIDValueHandler extends CasBaseValueHandler {

    public static final CasUUIDValueHandler INSTANCE = new CasUUIDValueHandler();

    @Override
    public Class<UUID> getValueObjectType(DBSTypedObject attribute) {
        return UUID.class;
    }

    @Override
    public Object getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        // Both null and empty text become null, so a cleared cell binds as a CQL null. Non-empty
        // text that is not in UUID form makes UUID.fromString throw IllegalArgumentException, not
        // a DBCException.
        if (object == null) {
            return null;
        }
        if (object instanceof UUID) {
            return object;
        }
        String str = object.toString();
        if (str.isEmpty()) {
            return null;
        } else {
            return UUID.fromString(str);
        }
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {
        // Strings are parsed here too, so text that skipped getValueFromObject still binds as a
        // UUID; an empty string is not mapped to null at this point. Any other non-UUID type fails
        // the cast below.
        if (value instanceof String) {
            value = UUID.fromString((String) value);
        }
        if (value == null) {
            statement.updateBoundStatement( statement.getBoundStatement().setToNull(paramIndex));
        } else {
            statement.updateBoundStatement(statement.getBoundStatement().setUuid(paramIndex, (UUID) value));
        }
    }

}
