/*
 * Wraps a CQL map read through the DataStax driver as a DBeaver collection whose items are
 * key/value entries. The constructor turns each map entry into an EntryComposite, which keeps the
 * key as read and wraps the value with CasUtils.wrapValue. All entries share one synthetic struct
 * type, EntryType, with two attributes: "key" at ordinal 0 and "value" at ordinal 1. setItem,
 * setContents and an entry's setAttributeValue all set one modified flag shared by the map and its
 * entries. makeMap turns the entries back into an insertion-ordered Java map with the values
 * unwrapped, and a null entry list stands for a CQL null.
 */
package com.renritor.db.cassandra.data;

import com.datastax.oss.driver.api.core.type.DataType;
import com.datastax.oss.driver.api.core.type.MapType;
import com.datastax.oss.driver.api.core.type.codec.registry.CodecRegistry;
import com.renritor.db.cassandra.CasUtils;
import com.renritor.db.cassandra.model.CasDataSource;
import com.renritor.db.cassandra.model.CasDataType;
import com.renritor.db.cassandra.model.CasExecutionContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.data.DBDCollection;
import org.jkiss.dbeaver.model.data.DBDComposite;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValueCloneable;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.impl.struct.AbstractAttribute;
import org.jkiss.dbeaver.model.impl.struct.AbstractStructDataType;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLUtils;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSDataType;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.model.struct.DBSEntityType;

/**
 * CQL map value
 */
public class CasMapValue extends CasCollectionValue implements DBDCollection, DBDValueCloneable
{
    private final DataType mapType;
    private final EntryType entryType;
    private final EntryAttribute[] attributes;
    private final DataType mapKeyType;
    private final DataType mapValueType;
    /**
     * Null means the CQL value is null, as isNull, getItemCount and makeMap check; otherwise the
     * entries follow the source map's iteration order.
     */
    private List<EntryComposite> contents;
    /**
     * Shared by the map and all its entries: EntryComposite.setAttributeValue sets it and
     * EntryComposite.isModified reports it.
     */
    private boolean modified;

    /**
     * If contents is null the entry list stays null, so the value reads as CQL null, but the type
     * fields and attributes are still built from mapType.
     */
    public CasMapValue(CasExecutionContext executionContext, String keyspace, Map<?, ?> contents, MapType mapType)
        throws DBCException
    {
        super(executionContext, keyspace);
        if (contents != null) {
            this.contents = new ArrayList<>();
            // Entries are created before the type fields below are assigned; EntryComposite only
            // reads executionContext and keyspace, which the super call has already set.
            for (Map.Entry<?, ?> entry : contents.entrySet()) {
                this.contents.add(new EntryComposite(entry));
            }
        }
        this.mapType = mapType;
        this.entryType = new EntryType();
        this.attributes = new EntryAttribute[2];
        this.mapKeyType = mapType.getKeyType();
        this.mapValueType = mapType.getValueType();
        // Ordinals 0 and 1 are what EntryComposite tests to tell the key from the value, so they
        // must stay in this order.
        this.attributes[0] = new EntryAttribute("key", mapType.getKeyType(), 0);
        this.attributes[1] = new EntryAttribute("value", mapType.getValueType(), 1);
    }

    /**
     * The copy has its own entries with the source's keys and values, so editing them leaves the
     * source unchanged, and a null map copies as null; the entry type and attribute array are
     * shared; the modified flag starts false.
     */
    public CasMapValue(CasMapValue copyFrom) {
        super(copyFrom);
        if (copyFrom.contents != null) {
            this.contents = new ArrayList<>();
            for (EntryComposite entry : copyFrom.contents) {
                this.contents.add(new EntryComposite(entry.key, entry.value));
            }
        }
        this.mapType = copyFrom.mapType;
        this.entryType = copyFrom.entryType;
        this.attributes = copyFrom.attributes;
        this.mapKeyType = copyFrom.mapKeyType;
        this.mapValueType = copyFrom.mapValueType;
    }

    public DataType getMapKeyType()
    {
        return this.mapKeyType;
    }

    /**
     * Asks the driver's default codec registry for the codec of the key type and returns that
     * codec's raw Java class; a text key, for example, maps to String.
     */
    public Class<? super Object> getKeyClass()
    {
        return CodecRegistry.DEFAULT.codecFor(getMapKeyType()).getJavaType().getRawType();
    }

    public DataType getMapValueType()
    {
        return this.mapValueType;
    }

    public Class<? super Object> getValueClass()
    {
        return CodecRegistry.DEFAULT.codecFor(getMapValueType()).getJavaType().getRawType();
    }


    public CasDataSource getDataSource() {
        return executionContext.getDataSource();
    }

    @Override
    public DBSDataType getComponentType() {
        return entryType;
    }

    @Override
    public DBDValueHandler getComponentValueHandler() {
        // The handler is looked up for the synthetic entry type, not for the key or value type.
        return DBUtils.findValueHandler(executionContext.getDataSource(), entryType);
    }

    @Override
    public boolean isNull()
    {
        return contents == null;
    }

    @Override
    public void release()
    {
        contents = null;
    }

    @Override
    public DBDValueCloneable cloneValue(DBRProgressMonitor monitor)
    {
        return new CasMapValue(this);
    }

    @Override
    public Object getRawValue()
    {
        return contents;
    }

    @Override
    public boolean isModified() {
        return modified;
    }

    /**
     * Key and value local types are found by the driver type's string form, then their value
     * handlers; if any of the four lookups fails, a diagnostic text naming the missing type or
     * handler is returned instead of the map.
     */
    @Override
    public String toString()
    {
        if (isNull()) {
            return "NULL";
        }
        CasDataSource dataSource = executionContext.getDataSource();
        CasDataType keyType = dataSource.getLocalDataType(attributes[0].type.toString());
        if (keyType == null) {
            return attributes[0].type.toString() + "  not found";
        }
        DBDValueHandler cvh = DBUtils.findValueHandler(dataSource, keyType);
        if (cvh == null) {
            return keyType.getName() + "  handler not found";
        }
        CasDataType valueType = dataSource.getLocalDataType(attributes[1].type.toString());
        if (valueType == null) {
            return attributes[1].type.toString() + "  not found";
        }
        DBDValueHandler vvh = DBUtils.findValueHandler(dataSource, valueType);
        if (vvh == null) {
            return valueType.getName() + "  handler not found";
        }
        // The buffer is presized at 32 characters per entry, just an initial capacity; it grows as
        // needed.
        StringBuilder str = new StringBuilder(contents.size() * 32);
        str.append("{");
        for (int i = 0; i < contents.size(); i++) {
            EntryComposite item = contents.get(i);
            if (i > 0) {
                str.append(',');
            }
            // Each entry is written as key, " : ", value in native display format, with entries
            // separated by commas inside braces; two entries give the shape {k1 : v1,k2 : v2},
            // with quoting left to SQLUtils.appendValue.
            SQLUtils.appendValue(
                str, keyType,
                cvh.getValueDisplayString(keyType, item.key, DBDDisplayFormat.NATIVE));
            str.append(" : ");
            SQLUtils.appendValue(
                str, valueType,
                vvh.getValueDisplayString(valueType, item.value, DBDDisplayFormat.NATIVE));
        }
        str.append("}");
        return str.toString();
    }

    @Override
    public int getItemCount() {
        return contents == null ? 0 : contents.size();
    }

    @Override
    public DBDComposite getItem(int index) {
        // The index must lie in 0 to getItemCount() - 1, and the value must not be null.
        return contents.get(index);
    }

    @Override
    public void setItem(int index, Object value) {
        // The new item must be an EntryComposite, or the cast throws ClassCastException.
        contents.set(index, (EntryComposite) value);
        modified = true;
    }

    @Override
    public void setContents(Object[] contents) {
        // Replaces all entries in place, so the value must not be null; each element must be an
        // EntryComposite.
        this.contents.clear();
        for (int i = 0; i < contents.length; i++) {
            this.contents.add((EntryComposite) contents[i]);
        }
        modified = true;
    }
    public DataType getMapType()
    {
        return mapType;
    }


    /**
     * Keys go in as stored and values are unwrapped with CasUtils.unwrapValue. LinkedHashMap keeps
     * entry order, and if two entries hold equal keys the later one's value wins. A null value
     * yields null, not an empty map.
     */
    public <KEY, VALUE> Map<KEY, VALUE> makeMap() {
        if (contents == null) {
            return null;
        }
        Map<KEY, VALUE> map = new LinkedHashMap<>(contents.size());
        for (EntryComposite item : contents) {
            map.put((KEY)item.key, (VALUE)CasUtils.unwrapValue(item.value));
        }
        return map;
    }

    /**
     * Synthetic virtual entity describing one map entry; its name and type ID come from the map
     * type, and its attributes are the shared two-element key/value array.
     */
    private class EntryType extends AbstractStructDataType<CasDataSource> implements DBSEntity {

        public EntryType() {
            super(executionContext.getDataSource());
        }

        @Override
        public String getTypeName() {
            return mapType.toString();
        }

        @Override
        public int getTypeID() {
            return mapType.getProtocolCode();
        }

        @Override
        public DBPDataKind getDataKind() {
            return DBPDataKind.STRUCT;
        }

        @Override
        public DBSEntityType getEntityType() {
            return DBSEntityType.VIRTUAL_ENTITY;
        }

        @Override
        public List<? extends DBSEntityAttribute> getAttributes(DBRProgressMonitor monitor) throws DBException {
            return Arrays.asList(attributes);
        }
    }

    /**
     * Describes the key or value column of an entry; the CQL type's string form and protocol code
     * go to AbstractAttribute, and the data kind comes from CasUtils.getDataKind.
     */
    private class EntryAttribute extends AbstractAttribute implements DBSEntityAttribute {
        private DataType type;
        private EntryAttribute(String name, DataType type, int ordinalPosition) {
            super(name, type.toString(), type.getProtocolCode(), ordinalPosition, 0, null, null, true, false);
            this.type = type;
        }

        @Override
        public String getDefaultValue() {
            return null;
        }

        @Override
        public DBSEntity getParentObject() {
            return entryType;
        }

        @Override
        public DBPDataSource getDataSource() {
            return executionContext.getDataSource();
        }

        @Override
        public DBPDataKind getDataKind() {
            return CasUtils.getDataKind(type);
        }
    }

    private class EntryComposite implements DBDComposite {

        private Object key;
        private Object value;

        private EntryComposite(Map.Entry<?, ?> entry) throws DBCException {
            this.key = entry.getKey();
            // Only the value is wrapped for DBeaver; makeMap unwraps it again, while the key keeps
            // the driver's object.
            this.value = CasUtils.wrapValue(executionContext, keyspace, entry.getValue());
        }

        private EntryComposite(Object key, Object value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public DBSDataType getDataType() {
            return entryType;
        }

        @Override
        public DBSAttributeBase[] getAttributes() {
            return attributes;
        }

        @Override
        public Object getAttributeValue(DBSAttributeBase attribute) throws DBCException {
            // Ordinal 0 selects the key; every other ordinal selects the value.
            if (attribute.getOrdinalPosition() == 0) {
                return key;
            } else {
                return value;
            }
        }

        @Override
        public void setAttributeValue(DBSAttributeBase attribute, Object attrValue) throws DBCException {
            if (attribute.getOrdinalPosition() == 0) {
                // Keys cannot be edited in place; changing a key means replacing the whole entry
                // through setItem or setContents.
                throw new IllegalArgumentException("Key is read-only");
            } else {
                value = attrValue;
                modified = true;
            }
        }

        @Override
        public Object getRawValue() {
            return value;
        }

        @Override
        public boolean isNull() {
            // An entry always exists once created, even if its value is null.
            return false;
        }

        @Override
        public boolean isModified() {
            // Reports the enclosing map's flag, so after any edit every entry reads as modified.
            return modified;
        }

        @Override
        public void release() {

        }


        @Override
        public String toString() {
            return key + "=" + value;
        }
    }
}
