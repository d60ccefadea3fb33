/*
 * Bridges CQL text cells and the editor's content model: strings are wrapped in StringContent on
 * the way in, and binding takes the raw string back out of that StringContent.
 */
package com.renritor.db.cassandra.data.handlers;

import com.renritor.db.cassandra.exec.CasPreparedStatement;
import com.renritor.db.cassandra.exec.CasSession;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.data.DBDContent;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.impl.data.StringContent;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class CasTextValueHandler extends CasBaseValueHandler {

    public static final CasTextValueHandler INSTANCE = new CasTextValueHandler();


    @Override
    public Class<DBDContent> getValueObjectType(DBSTypedObject attribute) {
        return DBDContent.class;
    }

    @Override
    public Object getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        if (object == null) {
            return null;
        }
        if (object instanceof String) {
            // Each string becomes a StringContent tied to the session's execution context; any
            // other non-null type is rejected, with its value included in the message.
            return new StringContent(session.getExecutionContext(), (String) object);
        } else {
            throw new DBCException("Unsupported text type: " + object);
        }
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {
        // Null binds as CQL null; any other value must be a StringContent, since it is cast before
        // its raw value is read.
        if (value == null) {
            statement.updateBoundStatement(statement.getBoundStatement().setToNull(paramIndex));
            return;
        }
        statement.updateBoundStatement(statement.getBoundStatement().setString(paramIndex,((StringContent)value).getRawValue()));
    }
}
