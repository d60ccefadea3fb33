/*
 * Holds a Cassandra vector value, a fixed number of numeric elements, as an editable fixed-size
 * collection. The dimension count, the element type and the matching local CasDataType come from
 * the driver's VectorType at construction, while the CqlVector itself may be null. Edits go
 * through setItem and setContents, which write into the vector in place and set the modified flag.
 * The copy constructor, cloneValue and populateCollection produce independent instances, and
 * populateCollection pre-fills its instance with zeros of the element's Java type.
 */
package com.renritor.db.cassandra.data;

import com.datastax.oss.driver.api.core.data.CqlVector;
import com.datastax.oss.driver.api.core.type.DataType;
import com.datastax.oss.driver.api.core.type.VectorType;
import com.datastax.oss.driver.api.core.type.codec.registry.CodecRegistry;
import com.renritor.db.cassandra.model.CasDataType;
import com.renritor.db.cassandra.model.CasExecutionContext;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDFixedSizeCollection;
import org.jkiss.dbeaver.model.data.DBDValueCloneable;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLUtils;
import org.jkiss.dbeaver.model.struct.DBSDataType;

public class CasVectorValue extends CasCollectionValue implements DBDValueCloneable, DBDFixedSizeCollection {

    /**
     * Holds a zero for each boxed numeric class the codec registry may report for an element.
     * Lookup is by exact class, so any other class makes createEmptyVectorArray throw.
     */
    private static final Map<Class<? extends Number>, Number> DEFAULT_VALUES = Map.of(
        Byte.class, (byte) 0,
        Short.class, (short) 0,
        Integer.class, 0,
        Long.class, 0L,
        Float.class, 0.0f,
        Double.class, 0.0,
        BigDecimal.class, BigDecimal.ZERO,
        BigInteger.class, BigInteger.ZERO
    );

    /**
     * Fixed by the vector type. getItemCount reports this count instead of measuring the vector.
     */
    private final int dimensions;
    private CqlVector<? extends Number> vector;
    private final VectorType vectorType;
    private final CasDataType componentType;
    /**
     * Set by every edit and by populateCollection; copies inherit it from their source.
     */
    private boolean modified;

    public CasVectorValue(CasExecutionContext executionContext, String keyspace, CqlVector<? extends Number> vector, VectorType vectorType) throws DBCException {
        super(executionContext, keyspace);
        this.vectorType = vectorType;
        this.dimensions = vectorType.getDimensions();
        // Resolved from the element's protocol code and used for display and for finding the
        // element value handler.
        this.componentType = (CasDataType) executionContext.getDataSource().getLocalDataType(vectorType.getElementType().getProtocolCode());
        this.vector = vector;
    }

    /**
     * A null source vector becomes a zero-filled vector of the full dimension count, so a copy is
     * never null. Otherwise the elements are collected into a fresh list, so setItem on the copy
     * leaves the source's vector unchanged.
     */
    public CasVectorValue(CasVectorValue copy) throws DBCException {
        super(copy);
        this.dimensions = copy.dimensions;
        this.vectorType = copy.vectorType;
        this.componentType = copy.componentType;
        this.modified = copy.modified;
        if (copy.vector == null) {
            this.vector = CqlVector.newInstance(createEmptyVectorArray());
        } else {
            this.vector = CqlVector.newInstance(copy.vector.stream().collect(Collectors.toList()));
        }
    }

    @Override
    public boolean canSetElementsToNull() {
        return false;
    }

    /**
     * Leaves this value untouched and returns a copy whose vector is all zeros and which is
     * already marked modified.
     */
    @Override
    public Object populateCollection() throws DBCException {
        CasVectorValue casVectorValue = new CasVectorValue(this);
        casVectorValue.vector = CqlVector.newInstance(createEmptyVectorArray());
        casVectorValue.modified = true;
        return casVectorValue;
    }

    @SuppressWarnings("unchecked")
    private <T extends Number> List<T> createEmptyVectorArray() throws DBCException {
        Class<? extends Number> elementClass = getElementClass(this.getElementType());
        T value = (T) DEFAULT_VALUES.get(elementClass);
        if (value == null) {
            throw new DBCException("Unsupported number type: " + elementClass);
        }
        List<T> values = new ArrayList<>(this.dimensions);
        for (int i = 0; i < this.dimensions; i++) {
            values.add(value);
        }
        return values;
    }

    /**
     * Asks the driver's default codec registry for the Java type of the data type and narrows it
     * to Number; asSubclass throws ClassCastException for a non-numeric type.
     */
    public static Class<? extends Number> getElementClass(DataType type) {
        return CodecRegistry.DEFAULT.codecFor(type).getJavaType().getRawType().asSubclass(Number.class);
    }

    public DataType getElementType() {
        return vectorType.getElementType();
    }

    @Override
    public DBSDataType getComponentType() {
        return componentType;
    }

    @Override
    public DBDValueHandler getComponentValueHandler() {
        return DBUtils.findValueHandler(executionContext.getDataSource(), componentType);
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a NULL vector and the declared dimension count otherwise.
        return vector == null ? 0 : dimensions;
    }

    @Override
    public Object getItem(int index) {
        return vector.get(index);
    }

    @Override
    public void setItem(int index, Object value) {
        // Writes into the existing CqlVector in place rather than building a new one.
        vector.set(index, wrapToNumber(value));
        modified = true;
    }

    /**
     * With no vector yet, a new one is built whose size equals contents.length. Otherwise elements
     * 0 to contents.length - 1 are overwritten one by one through setItem.
     */
    @Override
    public void setContents(Object[] contents) {
        if (vector == null) {
            vector = CqlVector.newInstance(wrapToNumberList(contents));
        } else {
            for (int i = 0; i < contents.length; i++) {
                setItem(i, contents[i]);
            }
        }
        modified = true;
    }

    // Unchecked cast: the item is only known to be a Number at runtime
    @SuppressWarnings("unchecked")
    private <ELEMENT_CLASS extends Number> ELEMENT_CLASS wrapToNumber(Object item) {
        return (ELEMENT_CLASS) item;
    }

    // Unchecked cast: the elements are only known to be Numbers at runtime
    @SuppressWarnings("unchecked")
    private <ELEMENT_CLASS extends Number> List<ELEMENT_CLASS> wrapToNumberList(Object[] contents) {
        ArrayList<ELEMENT_CLASS> wrappedArray = new ArrayList<>();
        for (Object content : contents) {
            wrappedArray.add((ELEMENT_CLASS) content);
        }
        return wrappedArray;
    }

    @Override
    public Object getRawValue() {
        return vector;
    }

    @Override
    public boolean isNull() {
        return vector == null;
    }

    @Override
    public boolean isModified() {
        return modified;
    }

    @Override
    public void release() {
        vector = null;
    }

    @Override
    public DBDValueCloneable cloneValue(DBRProgressMonitor monitor) throws DBCException {
        return new CasVectorValue(this);
    }

    @SuppressWarnings("unchecked")
    public <ELEMENT_CLASS extends Number> CqlVector<ELEMENT_CLASS> makeVector() {
        return (CqlVector<ELEMENT_CLASS>) vector;
    }

    /**
     * Formats each element with the component value handler in NATIVE format and lets
     * SQLUtils.appendValue add it according to the component type, with commas between elements
     * inside brackets. The 32 characters per element only pre-size the builder.
     */
    @Override
    public String toString() {
        if (isNull()) {
            return "NULL";
        }
        DBDValueHandler cvh = getComponentValueHandler();
        StringBuilder str = new StringBuilder(vector.size() * 32);
        str.append("[");
        for (int i = 0; i < vector.size(); i++) {
            Object item = vector.get(i);
            if (i > 0) {
                str.append(',');
            }
            String itemString = cvh.getValueDisplayString(componentType, item, DBDDisplayFormat.NATIVE);
            SQLUtils.appendValue(str, componentType, itemString);
        }
        str.append("]");
        return str.toString();
    }
}
