/*
 * Converts between the values the data editor works with and CQL vector values, and binds them
 * into prepared statements. Null input becomes an empty CasVectorValue carrying the column's
 * VectorType, and wrappers pass through or are copied. Strings in bracket form are checked against
 * the declared dimension and then parsed with the driver codec for the element type. bindParameter
 * turns the wrapper into a driver vector together with its Java element class.
 */
package com.renritor.db.cassandra.data.handlers;

import com.datastax.oss.driver.api.core.data.CqlVector;
import com.datastax.oss.driver.api.core.type.VectorType;
import com.datastax.oss.driver.api.core.type.codec.TypeCodec;
import com.datastax.oss.driver.api.core.type.codec.registry.CodecRegistry;
import com.renritor.db.cassandra.data.CasVectorValue;
import com.renritor.db.cassandra.exec.CasPreparedStatement;
import com.renritor.db.cassandra.exec.CasSession;
import com.renritor.db.cassandra.model.CasDataSource;
import com.renritor.db.cassandra.model.CasExecutionContext;
import com.renritor.db.cassandra.model.CasTypedObject;

import java.util.Arrays;
import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * CasVectorValueHandler
 */
public class CasVectorValueHandler extends CasComplexValueHandler {

    public static final CasVectorValueHandler INSTANCE = new CasVectorValueHandler();

    @Override
    public Class<CasVectorValue> getValueObjectType(DBSTypedObject attribute) {
        return CasVectorValue.class;
    }

    @Override
    public CasVectorValue getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        // For the null and string branches, the type must be a CasTypedObject whose Cassandra type
        // is a VectorType; otherwise the casts throw ClassCastException.
        CasDataSource dataSource = (CasDataSource) session.getDataSource();
        if (object == null) {
            return new CasVectorValue(
                (CasExecutionContext) session.getExecutionContext(),
                dataSource.getDefaultKeyspaceName(),
                null,
                    (VectorType) ((CasTypedObject)type).getCasDataType());
        } else if (object instanceof CasVectorValue) {
            return copy ? new CasVectorValue((CasVectorValue) object) : (CasVectorValue) object;
        } else if (object instanceof String vectorString) {
            // The text must start with "[" and end with "]", so "[1.5, 2, 3]" passes while "1.5,
            // 2, 3" is rejected.
            if (!vectorString.startsWith("[") || !vectorString.endsWith("]")) {
                throw new DBCException("Invalid vector format for: " + object);
            }
            // The inner text is split on commas only to count elements. For example, "[1.5, 2, 3]"
            // gives three elements. "[]" splits into one empty element, so it counts as size 1.
            List<String> elements = Arrays.stream(
                vectorString.substring(1, vectorString.length() - 1).split(",")
            ).map(String::trim).toList();
            VectorType casDataType = (VectorType) ((CasTypedObject)type).getCasDataType();
            // The element count must equal the declared dimension: a 3-dimension column accepts
            // "[1.5, 2, 3]", and a 4-dimension column rejects it.
            if (casDataType.getDimensions() != elements.size()) {
                throw new DBCException("Invalid vector size for %s, expected size %d actual %d  : ".formatted(vectorString, casDataType.getDimensions(), elements.size()));
            }
            // The actual parsing is done by CqlVector.from on the whole string, using the default
            // registry's codec for the element type. Element text the codec cannot parse raises a
            // driver exception rather than a DBCException.
            TypeCodec<Number> objectTypeCodec = CodecRegistry.DEFAULT.codecFor(casDataType.getElementType());
            CqlVector<? extends Number> vector = CqlVector.from(vectorString, objectTypeCodec);
            return new CasVectorValue(
                (CasExecutionContext) session.getExecutionContext(),
                dataSource.getDefaultKeyspaceName(),
                vector,
                casDataType);

        } else {
            throw new DBCException("Unsupported vector type: " + object.getClass().getName());
        }
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {
        // The value is cast unchecked, so it must be a CasVectorValue. makeVector builds the
        // driver vector, and the element class tells setVector the Java type of its elements. The
        // returned BoundStatement must be stored back for the binding to take effect.
        CasVectorValue casVector = (CasVectorValue) value;
        statement.updateBoundStatement(statement.getBoundStatement()
            .setVector(
                paramIndex,
                casVector.makeVector(),
                CasVectorValue.getElementClass(casVector.getElementType())));
    }

}
