/*
 * Wraps a CQL set as a DBeaver collection backed by a list of elements in the source collection's
 * iteration order. Each element is wrapped with CasUtils.wrapValue on construction and unwrapped
 * again in makeSet, which rebuilds an insertion-ordered set. The component type is the local data
 * type found by the element type's protocol code, and it drives both the value handler and
 * display. A null list stands for a CQL null; setItem and setContents set the modified flag.
 */
package com.renritor.db.cassandra.data;

import com.datastax.oss.driver.api.core.type.DataType;
import com.datastax.oss.driver.api.core.type.SetType;
import com.datastax.oss.driver.api.core.type.codec.registry.CodecRegistry;
import com.renritor.db.cassandra.CasUtils;
import com.renritor.db.cassandra.model.CasDataType;
import com.renritor.db.cassandra.model.CasExecutionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValueCloneable;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLUtils;
import org.jkiss.dbeaver.model.struct.DBSDataType;

public class CasSetValue extends CasCollectionValue implements DBDValueCloneable {

    private final DataType elementType;
    /**
     * Null means the CQL value is null; otherwise the list may hold duplicates until makeSet
     * collapses them.
     */
    private List<Object> contents;
    private SetType type;
    private CasDataType componentType;
    private boolean modified;

    public Class<? super Object> getElementClass()
    {
        return CodecRegistry.DEFAULT.codecFor(getElementType()).getJavaType().getRawType();
    }

    public CasSetValue(CasExecutionContext executionContext, String keyspace, Collection<?> contents, SetType type)
        throws DBCException
    {
        super(executionContext, keyspace);
        if (contents != null) {
            this.contents = new ArrayList<>(contents.size());
            for (Object object : contents) {
                this.contents.add(CasUtils.wrapValue(executionContext, keyspace, object));
            }
        }
        this.type = type;
        this.elementType = type.getElementType();
        // The element type is resolved by protocol code on the data source, and the result is used
        // for the value handler and toString.
        this.componentType = (CasDataType) executionContext.getDataSource().getLocalDataType(type.getElementType().getProtocolCode());
    }

    public CasSetValue(CasSetValue copy) throws DBCException {
        // Runs the main constructor on the source's elements, so each element is passed through
        // CasUtils.wrapValue again and modified starts false.
        this(copy.executionContext, copy.keyspace, copy.contents, copy.type);
    }


    @Override
    public DBSDataType getComponentType() {
        return componentType;
    }

    public SetType getType(){ return type;}

    public DataType getElementType(){
        return elementType;
    }

    @Override
    public DBDValueHandler getComponentValueHandler() {
        return DBUtils.findValueHandler(executionContext.getDataSource(), componentType);
    }

    @Override
    public DBDValueCloneable cloneValue(DBRProgressMonitor monitor) throws DBCException {
        // Cloning also rebuilds from the current elements and type, giving a new list with
        // modified reset.
        return new CasSetValue(executionContext, keyspace, contents, type);
    }

    @Override
    public Object getRawValue() {
        return contents;
    }

    @Override
    public boolean isNull() {
        return contents == null;
    }

    @Override
    public boolean isModified() {
        return modified;
    }

    @Override
    public void release() {
        contents = null;
    }

    @Override
    public String toString()
    {
        if (isNull()) {
            return "NULL";
        }
        // Each element is rendered by the component handler in native format and separated by
        // commas inside braces; three elements give the shape {a,b,c}, with quoting decided by
        // SQLUtils.appendValue.
        DBDValueHandler cvh = getComponentValueHandler();
        StringBuilder str = new StringBuilder(contents.size() * 32);
        str.append("{");
        for (int i = 0; i < contents.size(); i++) {
            Object item = contents.get(i);
            if (i > 0) {
                str.append(',');
            }
            String itemString = cvh.getValueDisplayString(componentType, item, DBDDisplayFormat.NATIVE);

            SQLUtils.appendValue(
                str, componentType,
                itemString);
        }
        str.append("}");
        return str.toString();
    }

    public int getItemCount() {
        return contents == null ? 0 : contents.size();
    }

    @Override
    public Object getItem(int index) {
        return contents.get(index);
    }

    /**
     * Stores the value without checking uniqueness; makeSet later keeps only the first of any
     * equal elements.
     */
    public void setItem(int index, Object value) {
        contents.set(index, value);
        modified = true;
    }

    @Override
    public void setContents(Object[] contents)
    {
        // A null value gets a new list here, so setting contents turns a CQL null into a real set.
        if (this.contents == null) {
            this.contents = new ArrayList<>();
        } else {
            this.contents.clear();

        }

        Collections.addAll(this.contents, contents);
        modified = true;
    }

    /**
     * Returns null for a null value; elements are unwrapped in list order into a LinkedHashSet, so
     * order is kept and later duplicates are dropped.
     */
    public <VALUE_CLASS> Set<VALUE_CLASS> makeSet() {
        if (contents == null) {
            return null;
        }
        Set<VALUE_CLASS> set = new LinkedHashSet<>(contents.size());
        for (Object item : contents) {
            set.add((VALUE_CLASS)CasUtils.unwrapValue(item));
        }
        return set;
    }

}
