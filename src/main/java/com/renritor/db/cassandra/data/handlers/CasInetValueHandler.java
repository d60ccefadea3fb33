package com.renritor.db.cassandra.data.handlers;

import com.renritor.db.cassandra.exec.CasPreparedStatement;
import com.renritor.db.cassandra.exec.CasSession;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class CasInetValueHandler extends CasBaseValueHandler {

    public static final CasInetValueHandler INSTANCE = new CasInetValueHandler();

    public CasInetValueHandler() {
    }

    @Override
    public Class<InetAddress> getValueObjectType(@NotNull DBSTypedObject attribute) {
        return InetAddress.class;
    }

    @Override
    public Object getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        // Null and empty strings become null, and an InetAddress is passed through unchanged.
        if (object == null) {
            return null;
        } if (object instanceof InetAddress) {
            return object;
        }
        String str = object.toString();
        if (str.isEmpty()) {
            return null;
        }
        try {
            // Strips any number of leading slashes.
            while (str.startsWith("/")) {
                str = str.substring(1);
            }
            // InetAddress.getByName resolves host names, so non-literal text may trigger a name
            // lookup; an unknown host becomes DBCException.
            return InetAddress.getByName(str);
        } catch (UnknownHostException e) {
            throw new DBCException("Can't construct InetAddress", e);
        }
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {
        // A null value binds as null; any other value must already be an InetAddress.
        if (value == null) {
            statement.updateBoundStatement(statement.getBoundStatement().setToNull(paramIndex));
        } else {
            statement.updateBoundStatement(statement.getBoundStatement().setInetAddress(paramIndex, (InetAddress) value));
        }
    }

}
