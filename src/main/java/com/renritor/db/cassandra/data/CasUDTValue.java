/*
 * Wraps one Cassandra user-defined type value from the DataStax driver as a composite value with
 * named attributes. The constructor resolves the matching CasUserType through the data source's
 * keyspace metadata, and getAttributes lists that type's attributes. getAttributeValue then uses
 * each attribute's ordinal position and driver data type to read the field from the raw UdtValue,
 * wrapping collections and nested UDTs in their own value objects. A null raw value is accepted:
 * it yields no type, no attributes and null field values.
 */
package com.renritor.db.cassandra.data;

import com.datastax.oss.driver.api.core.CqlIdentifier;
import com.datastax.oss.driver.api.core.data.UdtValue;
import com.datastax.oss.driver.api.core.type.DataType;
import com.datastax.oss.driver.api.core.type.ListType;
import com.datastax.oss.driver.api.core.type.MapType;
import com.datastax.oss.driver.api.core.type.SetType;
import com.datastax.oss.protocol.internal.ProtocolConstants;
import com.renritor.db.cassandra.CasUtils;
import com.renritor.db.cassandra.model.CasExecutionContext;
import com.renritor.db.cassandra.model.CasKeyspace;
import com.renritor.db.cassandra.model.CasUserType;
import com.renritor.db.cassandra.model.CasUserTypeAttribute;
import com.renritor.model.data.DBContentByteBuffer;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.data.DBDComposite;
import org.jkiss.dbeaver.model.data.DBDValueCloneable;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;

public class CasUDTValue extends CasAbstractValue implements DBDComposite, DBDValueCloneable {

    private static final Log log = Log.getLog(CasUDTValue.class);

    /**
     * The driver value; null stands for a NULL cell, and release() also sets it to null.
     */
    private UdtValue rawValue;
    /**
     * Null only when the raw value was null at construction, because a non-null value that cannot
     * be resolved to a type makes the constructor throw.
     */
    private CasUserType userType;

    /**
     * Resolves the type in the keyspace named by the UDT's own type, which can differ from the
     * keyspace argument; that argument only goes to the superclass and is later passed on to
     * nested values. A missing keyspace, a metadata read error and an unknown type all surface as
     * DBCException.
     */
    public CasUDTValue(CasExecutionContext executionContext, String keyspace, UdtValue value) throws DBCException {
        super(executionContext, keyspace);
        this.rawValue = value;
        if (value == null) {
            this.userType = null;
        } else {
            String keyspaceName = value.getType().getKeyspace().toString();
            CasKeyspace ks = executionContext.getDataSource().getKeyspace(keyspaceName);
            if (ks == null) {
                throw new DBCException("UDT keyspace '" + keyspaceName + "' not found");
            }
            try {
                // Runs the metadata lookup with a VoidProgressMonitor, so it reports no progress.
                this.userType = ks.getUserType(new VoidProgressMonitor(), value.getType());
            } catch (DBException e) {
                throw new DBCException("Error reading user type for UDT", e);
            }
            if (this.userType == null) {
                throw new DBCException("Can't find user type for UDT value: " + value.getType());
            }
        }
    }

    /**
     * Shares the same UdtValue and CasUserType references with the source instead of copying the
     * fields; cloneValue relies on this constructor.
     */
    public CasUDTValue(CasUDTValue value) {
        super(value);
        this.rawValue = value.rawValue;
        this.userType = value.userType;
    }

    @Override
    public DBDValueCloneable cloneValue(DBRProgressMonitor monitor) {
        return new CasUDTValue(this);
    }

    @Override
    public UdtValue getRawValue() {
        return rawValue;
    }

    @Override
    public boolean isNull() {
        return rawValue == null;
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public void release() {
        // Only the raw value is dropped, so afterwards isNull() is true and getAttributeValue
        // returns null, while userType is kept and getAttributes still lists the fields.
        this.rawValue = null;
    }

    @Override
    public String toString() {
        if (isNull()) {
            return "[NULL]";
        } else {
            return rawValue.getFormattedContents();
        }
    }

    @Override
    public CasUserType getDataType() {
        return userType;
    }

    /**
     * Returns an empty array in three cases: no resolved type, a null attribute list, or a
     * metadata error, which is logged rather than thrown.
     */
    @Override
    public DBSAttributeBase[] getAttributes() {
        if (userType == null) {
            return new DBSAttributeBase[0];
        }
        try {
            List<CasUserTypeAttribute> attrs = userType.getAttributes(new VoidProgressMonitor());
            if (attrs == null) {
                return new DBSAttributeBase[0];
            }
            DBSAttributeBase[] result = new DBSAttributeBase[attrs.size()];
            attrs.toArray(result);
            return result;
        } catch (DBException e) {
            log.error(e);
            return new DBSAttributeBase[0];
        }
    }

    /**
     * Returns null for a NULL UDT; otherwise it picks the driver getter that matches the
     * attribute's protocol type code.
     */
    @Override
    public Object getAttributeValue(DBSAttributeBase attribute) throws DBCException {
        if (rawValue == null) {
            return null;
        }
        // Attribute ordinal positions start at 1, while UdtValue field indexes start at 0, so
        // ordinal 1 reads field 0.
        int index = attribute.getOrdinalPosition() - 1;
        // The cast requires an attribute taken from this type's own attribute list, as
        // getAttributes returns.
        DataType type = ((CasUserTypeAttribute)attribute).getCasDataType();
        switch (type.getProtocolCode()) {
            case ProtocolConstants.DataType.ASCII:
            case ProtocolConstants.DataType.VARCHAR:
                return rawValue.getString(index);
            case ProtocolConstants.DataType.BIGINT:
            case ProtocolConstants.DataType.COUNTER:
                return rawValue.getLong(index);
            case ProtocolConstants.DataType.BOOLEAN:
                return rawValue.getBoolean(index);
            case ProtocolConstants.DataType.TIMESTAMP:
                return rawValue.getInstant(index);
            case ProtocolConstants.DataType.DECIMAL:
                return rawValue.getBigDecimal(index);
            case ProtocolConstants.DataType.DOUBLE:
                return rawValue.getDouble(index);
            case ProtocolConstants.DataType.FLOAT:
                return rawValue.getFloat(index);
            case ProtocolConstants.DataType.INT:
                return rawValue.getInt(index);
            case ProtocolConstants.DataType.TIMEUUID:
            case ProtocolConstants.DataType.UUID:
                return rawValue.getUuid(index);
            case ProtocolConstants.DataType.INET:
                return rawValue.getInetAddress(index);
            case ProtocolConstants.DataType.TUPLE:
                return rawValue.getTupleValue(index);
            case ProtocolConstants.DataType.VARINT:
                return rawValue.getBigInteger(index);
            case ProtocolConstants.DataType.TINYINT:
                return rawValue.getByte(index);
            case ProtocolConstants.DataType.SMALLINT:
                return rawValue.getShort(index);
            // Collection fields are wrapped with the same execution context and keyspace, and the
            // attribute's ListType, SetType or MapType supplies their element types.
            case ProtocolConstants.DataType.LIST:
                return new CasListValue(new VoidProgressMonitor(), executionContext, keyspace, (List<?>) rawValue.getObject(index), (ListType) type);
            case ProtocolConstants.DataType.SET:
                return new CasSetValue(executionContext, keyspace, (Collection<?>) rawValue.getObject(index), (SetType) type);
            case ProtocolConstants.DataType.MAP:
                return new CasMapValue(executionContext, keyspace, (Map<?, ?>) rawValue.getObject(index), (MapType) type);
            // A nested UDT goes through the full constructor, so a failed type resolution throws
            // DBCException from this getter. A null nested field gives a wrapper whose isNull() is
            // true.
            case ProtocolConstants.DataType.UDT:
                return new CasUDTValue(executionContext, keyspace, rawValue.getUdtValue(index));
            case ProtocolConstants.DataType.DATE:
                return rawValue.getLocalDate(index);
            case ProtocolConstants.DataType.TIME:
                return rawValue.getLocalTime(index);
            // Any other type code, for example blob, is returned as its raw bytes inside a content
            // buffer.
            default:
                return new DBContentByteBuffer(executionContext, rawValue.getByteBuffer(index));
        }
    }

    /**
     * Sets the field by the attribute's name from a value in the class getAttributeValue hands out
     * for it: wrappers are unwrapped, and the driver's codec for the field's type stores the plain
     * value. A null value sets the field to CQL null.
     */
    @Override
    public void setAttributeValue(DBSAttributeBase attribute, Object value) throws DBCException {
        CqlIdentifier name = CqlIdentifier.fromInternal(attribute.getName());
        if (value == null) {
            rawValue = rawValue.setToNull(name);
            return;
        }
        DataType type = ((CasUserTypeAttribute) attribute).getCasDataType();
        rawValue = rawValue.set(name, CasUtils.unwrapValue(value), rawValue.codecRegistry().codecFor(type));
    }
}
