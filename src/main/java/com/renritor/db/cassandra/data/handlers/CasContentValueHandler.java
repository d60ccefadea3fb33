/*
 * Handles binary content columns. Every fetched or edited value is normalized into a
 * DBContentByteBuffer tied to the session's execution context. Binding sends that buffer's bytes
 * as a ByteBuffer through the driver's default codec, or binds null when it holds no data.
 */
package com.renritor.db.cassandra.data.handlers;

import com.datastax.oss.driver.api.core.type.codec.registry.CodecRegistry;
import com.renritor.db.cassandra.exec.CasPreparedStatement;
import com.renritor.db.cassandra.exec.CasSession;
import com.renritor.model.data.DBContentByteBuffer;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.data.DBDContent;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValue;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class CasContentValueHandler extends CasBaseValueHandler {

    public static final CasContentValueHandler INSTANCE = new CasContentValueHandler();

    @Override
    public Class<DBDContent> getValueObjectType(@NotNull DBSTypedObject attribute) {
        return DBDContent.class;
    }

    /**
     * The superclass already runs this class's getValueFromObject. This second call with copy off
     * receives a DBContentByteBuffer and returns it unchanged.
     */
    @Override
    public Object fetchValueObject(@NotNull DBCSession session, @NotNull DBCResultSet resultSet, @NotNull DBSTypedObject type, int index) throws DBCException {
        Object value = super.fetchValueObject(session, resultSet, type, index);
        return getValueFromObject(session, type, value, false, false);
    }

    /**
     * Accepts content buffers, ByteBuffers, byte arrays, strings and any DBDValue, and always
     * returns a content buffer, never null.
     */
    @Override
    public DBContentByteBuffer getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        CasSession casSession = (CasSession) session;
        if (object == null) {
            // Null becomes an empty content object rather than null, so callers always get a
            // buffer.
            return new DBContentByteBuffer(casSession.getExecutionContext());
        }
        if (object instanceof DBContentByteBuffer) {
            DBContentByteBuffer src = (DBContentByteBuffer) object;
            // With copy set, a new wrapper is built over the source's getData() result; without
            // it, the source object itself is returned.
            return copy ? new DBContentByteBuffer(casSession.getExecutionContext(), src.getData()) : src;
        } else if (object instanceof ByteBuffer) {
            return new DBContentByteBuffer(casSession.getExecutionContext(), (ByteBuffer) object);
        } else if (object instanceof byte[]) {
            return new DBContentByteBuffer(casSession.getExecutionContext(), ByteBuffer.wrap((byte[]) object));
        } else if (object instanceof String) {
            // Strings are encoded as UTF-8, so "hé" becomes 3 bytes.
            return new DBContentByteBuffer(casSession.getExecutionContext(), ByteBuffer.wrap(((String) object).getBytes(StandardCharsets.UTF_8)));
        } else if (object instanceof DBDValue) {
            // Other value wrappers are unwrapped to their raw value and converted recursively by
            // the same rules.
            Object rawValue = ((DBDValue) object).getRawValue();
            return getValueFromObject(session, type, rawValue, copy, validateValue);
        }
        throw new DBCException("Unsupported struct type: " + object.getClass().getName());
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {
        // Expects a value already converted to DBContentByteBuffer; a buffer with null data binds
        // as null.
        if (((DBContentByteBuffer) value).getData() == null) {
            statement.updateBoundStatement(statement.getBoundStatement().setToNull(paramIndex));
        } else {
            statement.updateBoundStatement(statement.getBoundStatement().set(paramIndex, ((DBContentByteBuffer) value).getData(), CodecRegistry.DEFAULT.codecFor(ByteBuffer.class)));
        }
    }

    @Override
    public String getValueDisplayString(@NotNull DBSTypedObject column, Object value, @NotNull DBDDisplayFormat format) {
        // Content that yields no display string is rendered the way the base handler renders null.
        if (value instanceof DBDContent) {
            String result = ((DBDContent) value).getDisplayString(format);
            if (result == null) {
                return super.getValueDisplayString(column, null, format);
            }
            return result;
        }
        return super.getValueDisplayString(column, value, format);
    }

}
