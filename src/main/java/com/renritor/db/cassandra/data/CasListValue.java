/*
 * Holds a CQL list for display and editing. Elements are wrapped through CasUtils when the value
 * is built, edited in place with setItem or setContents, and unwrapped again by makeList. The
 * element's model type is resolved once in the constructor and drives the value handler and
 * formatting used by toString.
 */
package com.renritor.db.cassandra.data;

import com.datastax.oss.driver.api.core.type.DataType;
import com.datastax.oss.driver.api.core.type.ListType;
import com.datastax.oss.driver.api.core.type.codec.registry.CodecRegistry;
import com.renritor.db.cassandra.CasUtils;
import com.renritor.db.cassandra.model.CasAbstractDataType;
import com.renritor.db.cassandra.model.CasExecutionContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValueCloneable;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLUtils;
import org.jkiss.dbeaver.model.struct.DBSDataType;

public class CasListValue extends CasCollectionValue implements DBDValueCloneable {
    private static final Log log = Log.getLog(CasListValue.class);

    /**
     * Null means the CQL value is null: null input, or a released value.
     */
    private List<Object> contents;
    private final ListType type;
    private final DataType elementType;
    private CasAbstractDataType componentType;
    /**
     * Set by setItem and setContents and never cleared, so a clone starts unmodified.
     */
    private boolean modified;

    public CasListValue(
            DBRProgressMonitor monitor,
            CasExecutionContext executionContext,
            String keyspace,
            List<?> contents,
            ListType type)
    {
        // Null input stays null, so isNull is true. An element that fails to wrap is logged and
        // kept as read, so the list keeps every element of the input.
        super(executionContext, keyspace);
        if (contents != null) {
            this.contents = new ArrayList<>(contents.size());
            for (Object object : contents) {
                try {
                    this.contents.add(CasUtils.wrapValue(executionContext, keyspace, object));
                } catch (DBCException e) {
                    log.error("Error wrapping list value", e);
                    this.contents.add(object);
                }
            }
        }
        this.type = type;
        this.elementType = type.getElementType();
        try {
            this.componentType = CasUtils.resolveDataType(monitor, executionContext.getDataSource(), keyspace, elementType);
        } catch (Exception e) {
            log.error("Error resolving list type", e);
        }
        // If resolution failed or found nothing, falls back to the local type of the element's
        // protocol code, as CasSetValue does.
        if (this.componentType == null) {
            this.componentType = (CasAbstractDataType) executionContext.getDataSource().getLocalDataType(elementType.getProtocolCode());
        }

    }

    public CasListValue(CasExecutionContext executionContext, CasListValue copy) {
        // Goes through the main constructor, so elements are wrapped again and the component type
        // is resolved again without progress reporting; the copy gets its own ArrayList.
        this(new VoidProgressMonitor(), executionContext, copy.keyspace, copy.contents, copy.type);
    }

    public Class<? super Object> getElementClass() {
        // The Java class the default codec registry uses for the element, for example Integer for
        // a list of int.
        return CodecRegistry.DEFAULT.codecFor(getElementType()).getJavaType().getRawType();
    }

    public DBSDataType getComponentType() {
        return componentType;
    }

    public DataType getElementType() {
        return elementType;
    }

    public DBDValueHandler getComponentValueHandler() {
        return DBUtils.findValueHandler(executionContext.getDataSource(), componentType);
    }


    @Override
    public DBDValueCloneable cloneValue(DBRProgressMonitor monitor) {
        return new CasListValue(monitor, executionContext, keyspace, contents, type);
    }

    @Override
    public Object getRawValue() {
        return contents;
    }

    @Override
    public boolean isNull() {
        return contents == null;
    }

    public boolean isModified() {
        return modified;
    }

    @Override
    public void release() {
        // After release, isNull is true, getItemCount returns 0 and makeList returns null; getItem
        // and setItem must not be called.
        contents = null;
    }

    public String toString()
    {
        if (isNull()) {
            return "NULL";
        }
        DBDValueHandler cvh = getComponentValueHandler();

        StringBuilder str = new StringBuilder(contents.size() * 32);
        str.append("[");
        for (int i = 0; i < contents.size(); i++) {
            Object item = contents.get(i);
            if (i > 0) {
                str.append(',');
            }
            // Each item is rendered in native format by the component handler, then appended
            // according to the component type. Items are separated by a comma with no space.
            String itemString = cvh.getValueDisplayString(componentType, item, DBDDisplayFormat.NATIVE);
            SQLUtils.appendValue(str, componentType, itemString);
        }
        str.append("]");
        return str.toString();
    }

    @Override
    public int getItemCount() {
        return contents == null ? 0 : contents.size();
    }

    @Override
    public Object getItem(int index) {
        return contents.get(index);
    }

    public void setItem(int index, Object value) {
        contents.set(index, value);
        this.modified = true;
    }

    /**
     * Refills the existing list in place, or a new one after release; the given elements are
     * stored as they are, without wrapping.
     */
    public void setContents(Object[] contents) {
        if (this.contents == null) {
            this.contents = new ArrayList<>();
        } else {
            this.contents.clear();
        }
        Collections.addAll(this.contents, contents);
        this.modified = true;
    }

    /**
     * Returns a new list of elements passed through CasUtils.unwrapValue, or null after release.
     * The cast to ELEMENT is unchecked, so a wrong element type only shows up where items are
     * read.
     */
    public <ELEMENT> List<ELEMENT> makeList() {
        if (contents == null) {
            return null;
        } else {
            List<ELEMENT> list = new ArrayList<>(contents.size());
            for (Object item : contents) {
                list.add((ELEMENT) CasUtils.unwrapValue(item));
            }
            return list;
        }
    }

}
