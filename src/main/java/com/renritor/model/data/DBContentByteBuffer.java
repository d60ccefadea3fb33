/*
 * Binary content held in a ByteBuffer, as blob columns are read and written. The bytes are shown
 * as hex, the way CQL writes blob literals (0x01ff).
 */
package com.renritor.model.data;

import java.nio.ByteBuffer;

import org.jkiss.dbeaver.model.data.DBDContent;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;

public class DBContentByteBuffer implements DBDContent {

    private final DBCExecutionContext executionContext;
    private final ByteBuffer data;

    public DBContentByteBuffer(DBCExecutionContext executionContext) {
        this(executionContext, null);
    }

    public DBContentByteBuffer(DBCExecutionContext executionContext, ByteBuffer data) {
        this.executionContext = executionContext;
        this.data = data;
    }

    /**
     * The bytes, or null when this content holds none.
     */
    public ByteBuffer getData() {
        return data;
    }

    @Override
    public Object getRawValue() {
        return data;
    }

    @Override
    public boolean isNull() {
        return data == null;
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public void release() {
    }

    /**
     * Null when there are no bytes; otherwise 0x and two hex digits a byte.
     */
    @Override
    public String getDisplayString(DBDDisplayFormat format) {
        if (data == null) {
            return null;
        }
        StringBuilder hex = new StringBuilder("0x");
        for (int i = data.position(); i < data.limit(); i++) {
            hex.append(String.format("%02x", data.get(i)));
        }
        return hex.toString();
    }
}
