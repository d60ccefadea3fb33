/*
 * Wraps a driver TupleValue so DBeaver can show and edit it as a composite. Attributes come from
 * the CasTupleType the data source caches for the tuple's driver type. getAttributeValue and
 * setAttributeValue turn an attribute's 1-based ordinal into the driver's 0-based index, then
 * dispatch on the attribute's CQL protocol code to the matching typed getter or setter. Nested
 * lists, maps, sets, UDTs, tuples and vectors that are read out are wrapped in the matching Cas
 * value classes, and other unmatched types fall back to raw bytes. isModified always returns
 * false.
 */
package com.renritor.db.cassandra.data;

import com.datastax.oss.driver.api.core.data.CqlVector;
import com.datastax.oss.driver.api.core.data.TupleValue;
import com.datastax.oss.driver.api.core.type.DataType;
import com.datastax.oss.driver.api.core.type.ListType;
import com.datastax.oss.driver.api.core.type.MapType;
import com.datastax.oss.driver.api.core.type.SetType;
import com.datastax.oss.driver.api.core.type.VectorType;
import com.datastax.oss.protocol.internal.ProtocolConstants;
import com.renritor.db.cassandra.CasUtils;
import com.renritor.db.cassandra.model.CasExecutionContext;
import com.renritor.db.cassandra.model.CasTupleType;
import com.renritor.db.cassandra.model.CasTupleTypeAttribute;
import com.renritor.model.data.DBContentByteBuffer;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;
import java.util.UUID;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.data.DBDComposite;
import org.jkiss.dbeaver.model.data.DBDValueCloneable;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;

public class CasTupleValue extends CasAbstractValue implements DBDComposite, DBDValueCloneable
{

    private static final Log log = Log.getLog(CasTupleValue.class);

    private TupleValue rawValue;
    /**
     * Null when the tuple given to the constructor was null, since the type is then never looked
     * up.
     */
    private CasTupleType tupleType;

    public CasTupleValue(
            CasExecutionContext executionContext,
            String keyspace,
            TupleValue value)
            throws DBCException {
        super(executionContext, keyspace);
        this.rawValue = value;
        // The tuple type is resolved from the value's own driver type through the data source's
        // cache.
        this.tupleType = value == null ? null : executionContext.getDataSource().getCachedTupleType(value.getType());
    }

    /**
     * The copy gets its own driver TupleValue holding the source's field bytes, so fields set on
     * it leave the source unchanged; the tuple type is shared.
     */
    public CasTupleValue(CasTupleValue value)
    {
        super(value);
        this.rawValue = value.rawValue == null ? null : value.rawValue.getType().newValue();
        for (int i = 0; rawValue != null && i < rawValue.size(); i++) {
            rawValue.setBytesUnsafe(i, value.rawValue.getBytesUnsafe(i));
        }
        this.tupleType = value.tupleType;
    }

    @Override
    public DBDValueCloneable cloneValue(DBRProgressMonitor monitor)
    {
        return new CasTupleValue(this);
    }

    @Override
    public TupleValue getRawValue()
    {
        return this.rawValue;
    }

    @Override
    public boolean isNull()
    {
        return rawValue == null;
    }

    @Override
    public boolean isModified()
    {
        // Edits made through setAttributeValue are not tracked by this flag.
        return false;
    }

    @Override
    public void release()
    {
        this.rawValue = null;
    }

    @Override
    public String toString()
    {
        if (isNull()) {
            return "[NULL]";
        }
        // The text is the driver's formatted contents of the tuple.
        return this.rawValue.getFormattedContents();
    }


    @Override
    public CasTupleType getDataType()
    {
        return tupleType;
    }

    /**
     * Returns an empty array when the tuple type is unknown, when it reports no attributes, or
     * when loading them fails, in which case the error is logged.
     */
    @Override
    public DBSAttributeBase[] getAttributes()
    {
        if (tupleType == null) {
            return new DBSAttributeBase[0];
        }
        try {
            List<CasTupleTypeAttribute> attrs = tupleType.getAttributes(new VoidProgressMonitor());
            if (attrs == null) {
                return new DBSAttributeBase[0];
            }
            // The array is sized to the list so toArray fills it in place in attribute order.
            DBSAttributeBase[] result = new DBSAttributeBase[attrs.size()];
            attrs.toArray(result);
            return result;
        } catch (DBException e) {
            log.error(e);
            return new DBSAttributeBase[0];
        }
    }

    @Override
    public Object getAttributeValue(DBSAttributeBase attribute) throws DBCException
    {
        // A null tuple yields null for every attribute.
        if (rawValue == null) {
            return null;
        }
        // Ordinals are 1-based and driver indexes are 0-based, so the attribute at ordinal 1 reads
        // index 0.
        int index = attribute.getOrdinalPosition() - 1;
        // The attribute must be a CasTupleTypeAttribute, or the cast throws ClassCastException;
        // its CQL type picks the getter.
        DataType type = ((CasTupleTypeAttribute)attribute).getCasDataType();
        switch (type.getProtocolCode()) {
            case ProtocolConstants.DataType.ASCII:
            case ProtocolConstants.DataType.VARCHAR:
                return rawValue.getString(index);
            case ProtocolConstants.DataType.BIGINT:
                return rawValue.getLong(index);
            case ProtocolConstants.DataType.COUNTER:
                return rawValue.getLong(index);
            case ProtocolConstants.DataType.BOOLEAN:
                return rawValue.getBool(index);
            case ProtocolConstants.DataType.DECIMAL:
                return rawValue.getBigDecimal(index);
            case ProtocolConstants.DataType.DOUBLE:
                return rawValue.getDouble(index);
            case ProtocolConstants.DataType.FLOAT:
                return rawValue.getFloat(index);
            case ProtocolConstants.DataType.INT:
                return rawValue.getInt(index);
            case ProtocolConstants.DataType.TIMESTAMP:
                // Timestamps come back as Instant.
                return rawValue.getInstant(index);
            case ProtocolConstants.DataType.UUID:
            case ProtocolConstants.DataType.TIMEUUID:
                return rawValue.getUuid(index);
            case ProtocolConstants.DataType.VARINT:
                return rawValue.getBigInteger(index);
            case ProtocolConstants.DataType.INET:
                return rawValue.getInetAddress(index);
            case ProtocolConstants.DataType.DATE:
                return rawValue.getLocalDate(index);
            case ProtocolConstants.DataType.TIME:
                return rawValue.getLocalTime(index);
            case ProtocolConstants.DataType.SMALLINT:
                return rawValue.getShort(index);
            case ProtocolConstants.DataType.TINYINT:
                return rawValue.getByte(index);
            case ProtocolConstants.DataType.LIST:
                // For a nested list the element class comes from CasUtils.getClassFromType on the
                // declared element type, and the driver list is wrapped in a CasListValue; the map
                // and set cases below follow the same pattern.
                return new CasListValue(
                        new VoidProgressMonitor(),
                        executionContext,
                        keyspace,
                        rawValue.getList(index, CasUtils.getClassFromType(((ListType)type).getElementType()).getRawType()),
                        (ListType) type);
            case ProtocolConstants.DataType.MAP:
                return new CasMapValue(
                        executionContext,
                        keyspace,
                        rawValue.getMap(
                                index,
                                CasUtils.getClassFromType(((MapType)type).getKeyType()).getRawType(),
                                CasUtils.getClassFromType(((MapType)type).getValueType()).getRawType()),
                        (MapType) type);
            case ProtocolConstants.DataType.SET:
                return new CasSetValue(
                        executionContext,
                        keyspace,
                        rawValue.getSet(index, CasUtils.getClassFromType(((SetType)type).getElementType()).getRawType()),
                        (SetType) type);
            case ProtocolConstants.DataType.UDT:
                return new CasUDTValue(executionContext, keyspace, rawValue.getUdtValue(index));
            case ProtocolConstants.DataType.TUPLE:
                return new CasTupleValue(executionContext, keyspace,rawValue.getTupleValue(index));
            default:
                // Vectors have no fixed case, so they are detected by type; any other type is
                // returned as a DBContentByteBuffer over the field's raw bytes.
                if (type instanceof VectorType vectorType) {
                    return new CasVectorValue(executionContext, keyspace, (CqlVector<? extends Number>) rawValue.getObject(index), vectorType);
                }
                return new DBContentByteBuffer(executionContext, rawValue.getByteBuffer(index));
        }
    }


    @Override
    public void setAttributeValue(DBSAttributeBase attribute, Object value) throws DBCException {

        if (rawValue == null) {
            // If no tuple exists yet, an empty one is built from the attribute's tuple type, which
            // a tuple read as null lacks, before the field is set.
            tupleType = ((CasTupleTypeAttribute) attribute).getParentObject();
            rawValue = tupleType.getMetadata().newValue();
        }
        int index = attribute.getOrdinalPosition() - 1;
        // A null value sets the field to CQL null and skips the type dispatch.
        if (value == null) {
            rawValue.setToNull(index);
            return;
        }
        DataType type = ((CasTupleTypeAttribute)attribute).getCasDataType();
        // Each case takes value in the class getAttributeValue hands out for the field and stores
        // the setter's returned tuple back in rawValue; a value of another type throws
        // ClassCastException.
        switch (type.getProtocolCode()) {
            case ProtocolConstants.DataType.ASCII:
            case ProtocolConstants.DataType.VARCHAR:
                rawValue = rawValue.setString(index, (String) value);
                break;
            case ProtocolConstants.DataType.BIGINT:
                rawValue = rawValue.setLong(index, (Long) value);
                break;
            case ProtocolConstants.DataType.COUNTER:
                rawValue.setLong(index, (Long) value);
                break;
            case ProtocolConstants.DataType.BOOLEAN:
                rawValue = rawValue.setBoolean(index, (Boolean) value);
                break;
            case ProtocolConstants.DataType.DECIMAL:
                rawValue = rawValue.setBigDecimal(index, (BigDecimal) value);
                break;
            case ProtocolConstants.DataType.DOUBLE:
                rawValue = rawValue.setDouble(index, (Double) value);
                break;
            case ProtocolConstants.DataType.FLOAT:
                rawValue = rawValue.setFloat(index, (Float) value);
                break;
            case ProtocolConstants.DataType.INT:
                rawValue = rawValue.setInt(index, (Integer) value);
                break;
            case ProtocolConstants.DataType.TIMESTAMP:
                rawValue = rawValue.setInstant(index, (Instant) value);
                break;
            case ProtocolConstants.DataType.UUID:
            case ProtocolConstants.DataType.TIMEUUID:
                rawValue = rawValue.setUuid(index, (UUID) value);
                break;
            case ProtocolConstants.DataType.VARINT:
                rawValue = rawValue.setBigInteger(index, (BigInteger) value);
                break;
            case ProtocolConstants.DataType.INET:
                rawValue = rawValue.setInetAddress(index, (InetAddress) value);
                break;
            case ProtocolConstants.DataType.DATE:
                rawValue = rawValue.setLocalDate(index, (LocalDate) value);
                break;
            case ProtocolConstants.DataType.TIME:
                rawValue = rawValue.setLocalTime(index, (LocalTime) value);
                break;
            case ProtocolConstants.DataType.SMALLINT:
                rawValue = rawValue.setShort(index, (Short) value);
                break;
            case ProtocolConstants.DataType.TINYINT:
                rawValue = rawValue.setByte(index, (Byte) value);
                break;
            case ProtocolConstants.DataType.LIST:
                // Nested collections are unwrapped and passed with their own element, key and value
                // classes.
                rawValue = rawValue.setList(index, ((CasListValue) value).makeList(), ((CasListValue) value).getElementClass());
                break;
            case ProtocolConstants.DataType.MAP:
                rawValue = rawValue.setMap(index, ((CasMapValue) value).makeMap(), ((CasMapValue) value).getKeyClass(), ((CasMapValue) value).getValueClass());
                break;
            case ProtocolConstants.DataType.SET:
                rawValue = rawValue.setSet(index, ((CasSetValue) value).makeSet(), ((CasSetValue) value).getElementClass());
                break;
            case ProtocolConstants.DataType.TUPLE:
                rawValue = rawValue.setTupleValue(index, ((CasTupleValue) value).getRawValue());
                break;
            case ProtocolConstants.DataType.UDT:
                rawValue = rawValue.setUdtValue(index, ((CasUDTValue) value).getRawValue());
                break;
            default:
                if (type instanceof VectorType) {
                    // Vectors are set with the Java class of their element type; other unmatched
                    // types are supplied as content bytes.
                    rawValue = rawValue.setVector(index, ((CasVectorValue) value).makeVector(), CasVectorValue.getElementClass(((CasVectorValue) value).getElementType()));
                    break;
                }
                rawValue = rawValue.setByteBuffer(index, ((DBContentByteBuffer) value).getData());
                break;
        }
    }
}
