/*
 * Converts numeric cell values for display, editing and binding, all driven by the single CQL
 * DataType given at construction. Display chooses between native text for NATIVE and EDIT formats,
 * honoring the scientific-notation setting read in the constructor, and the profile's number
 * formatter for other formats. getValueFromObject parses non-numeric input into the Java class
 * from getNumberType, and bindParameter picks the driver setter for the same type. The formatter
 * field is cleared by refreshValueHandlerConfiguration and read by getFormatterByTypeOrDefault.
 */
package com.renritor.db.cassandra.data.handlers;

import com.datastax.oss.driver.api.core.cql.BoundStatement;
import com.datastax.oss.driver.api.core.type.DataType;
import com.datastax.oss.driver.api.core.type.DataTypes;
import com.renritor.db.cassandra.exec.CasPreparedStatement;
import com.renritor.db.cassandra.exec.CasSession;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBConstants;
import org.jkiss.dbeaver.model.DBValueFormatting;
import org.jkiss.dbeaver.model.data.DBDDataFormatter;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDFormatSettings;
import org.jkiss.dbeaver.model.data.DBDValueHandlerConfigurable;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.impl.data.formatters.DefaultDataFormatter;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * Handler for CQL numeric types; dataType selects both the Java class used for values and the
 * setter used when binding.
 */
public class CasNumberValueHandler extends CasBaseValueHandler implements DBDValueHandlerConfigurable {

    private static final Log log = Log.getLog(CasNumberValueHandler.class);

    private final DBDFormatSettings formatSettings;
    private DataType dataType;// smallint, tinyint, int, bigint, counter, varint, decimal, float, double
    /**
     * When this is null, getFormatterByTypeOrDefault creates a formatter from the profile on each
     * call without storing it.
     */
    private DBDDataFormatter formatter;
    /**
     * Captured at construction; refreshValueHandlerConfiguration does not reread it.
     */
    private boolean useScientificNotation;

    public CasNumberValueHandler(@NotNull DBSTypedObject typedObject, DataType dataType, @NotNull DBDFormatSettings formatSettings) {
        this.formatSettings = formatSettings;
        this.dataType = dataType;
        this.useScientificNotation = formatSettings.isUseScientificNumericFormat();
    }

    @Override
    public void refreshValueHandlerConfiguration(@NotNull DBSTypedObject type) {
        // Clearing the formatter makes the next display or parse call build one from the current
        // formatter profile.
        this.formatter = null;
    }

    @Override
    public synchronized String getValueDisplayString(@NotNull DBSTypedObject column, Object value, @NotNull DBDDisplayFormat format) {
        // Nulls use the platform's standard null text for the requested format.
        if (value == null) {
            return DBValueFormatting.getDefaultValueDisplayString(null, format);
        }
        if (format == DBDDisplayFormat.NATIVE || format == DBDDisplayFormat.EDIT) {
            // Native and edit representations honor the scientific notation setting
            if (value instanceof Number) {
                return DBValueFormatting.convertNumberToNativeString((Number) value, useScientificNotation);
            } else {
                return value.toString();
            }
        } else {
            // Other formats go through the number formatter for this column, falling back to the
            // default formatter if creation fails.
            DBDDataFormatter dataFormatter = getFormatterByTypeOrDefault(column);
            return dataFormatter.formatValue(value);
        }
    }


    @Override
    public Class<? extends Number> getValueObjectType(@NotNull DBSTypedObject attribute) {
        return getNumberType(attribute);
    }

    @Override
    public Object getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        // Numbers pass through unchanged, without conversion to the column's Java class; only
        // other inputs, such as strings typed in the editor, are parsed.
        if (object == null) {
            return null;
        } else if (object instanceof Number) {
            return object;
        } else {
            DBDDataFormatter dataFormatter = getFormatterByTypeOrDefault(type);
            // Parsing targets the class from getNumberType, so "42" for a smallint column becomes
            // a Short, and validateValue is forwarded to the conversion.
            return DBValueFormatting.convertStringToNumber(object.toString(), getNumberType(type), dataFormatter, validateValue);
        }
    }

    /**
     * The type argument is not consulted; the result depends only on dataType, counter shares Long
     * with bigint, and any unlisted type also maps to Long.
     */
    public Class<? extends Number> getNumberType(DBSTypedObject type) {
        if (dataType.equals(DataTypes.SMALLINT)) return Short.class;
        if (dataType.equals(DataTypes.TINYINT)) return Byte.class;
        if (dataType.equals(DataTypes.INT)) return Integer.class;
        if (dataType.equals(DataTypes.BIGINT)) return Long.class;
        if (dataType.equals(DataTypes.COUNTER)) return Long.class;
        if (dataType.equals(DataTypes.VARINT)) return BigInteger.class;
        if (dataType.equals(DataTypes.DECIMAL)) return BigDecimal.class;
        if (dataType.equals(DataTypes.FLOAT)) return Float.class;
        if (dataType.equals(DataTypes.DOUBLE)) return Double.class;
        return Long.class;
    }

    @Override
    protected void bindParameter(
        CasSession session,
        CasPreparedStatement statement,
        DBSTypedObject paramType,
        int paramIndex,
        Object value)
        throws DBCException {

        BoundStatement boundStatement = statement.getBoundStatement();


        // Anything that is not a Number, null included, is bound as CQL null.
        if (!(value instanceof Number)) {
            statement.updateBoundStatement(boundStatement.setToNull(paramIndex));
        } else if (dataType.equals(DataTypes.SMALLINT)) {
            // Narrowing uses Java primitive conversion, so out-of-range values wrap instead of
            // failing: 70000 bound to a smallint becomes 4464.
            statement.updateBoundStatement(boundStatement.setShort(paramIndex, ((Number) value).shortValue()));
        } else if (dataType.equals(DataTypes.TINYINT)) {
            statement.updateBoundStatement(boundStatement.setByte(paramIndex, ((Number) value).byteValue()));
        } else if (dataType.equals(DataTypes.INT)) {
            statement.updateBoundStatement(boundStatement.setInt(paramIndex, ((Number) value).intValue()));
        } else if (dataType.equals(DataTypes.BIGINT)) {
            statement.updateBoundStatement(boundStatement.setLong(paramIndex, ((Number) value).longValue()));
        } else if (dataType.equals(DataTypes.COUNTER)) {
            statement.updateBoundStatement(boundStatement.setLong(paramIndex, ((Number) value).longValue()));
        } else if (dataType.equals(DataTypes.VARINT)) {
            // A non-BigInteger goes through longValue, so a Double 3.7 bound to varint is stored
            // as 3.
            statement.updateBoundStatement(boundStatement.setBigInteger(paramIndex, value instanceof BigInteger ? (BigInteger) value : new BigInteger(String.valueOf(((Number) value).longValue()))));
        } else if (dataType.equals(DataTypes.DECIMAL)) {
            // Non-BigDecimal values go through toString, so a Double 0.1 binds as decimal 0.1
            // rather than as its exact binary expansion.
            statement.updateBoundStatement(boundStatement.setBigDecimal(paramIndex, value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString())));
        } else if (dataType.equals(DataTypes.FLOAT)) {
            statement.updateBoundStatement(boundStatement.setFloat(paramIndex, ((Number) value).floatValue()));
        } else if (dataType.equals(DataTypes.DOUBLE)) {
            statement.updateBoundStatement(boundStatement.setDouble(paramIndex, ((Number) value).doubleValue()));
        } else statement.updateBoundStatement(boundStatement.setLong(paramIndex, ((Number) value).longValue()));
    }

    /**
     * Returns the cached formatter when present; otherwise it asks the format profile for a number
     * formatter for this column, and on any creation error it logs the error and uses
     * DefaultDataFormatter, so display and parsing still have a formatter.
     */
    private DBDDataFormatter getFormatterByTypeOrDefault(@NotNull DBSTypedObject type) {
        if (formatter == null) {
            try {
                return formatSettings.getDataFormatterProfile().createFormatter(
                    DBConstants.DATA_FORMATTER_NUMBER,
                    type);
            } catch (Exception e) {
                log.error("Can't create formatter for number value handler", e);
                return DefaultDataFormatter.INSTANCE;
            }
        } else {
            return formatter;
        }
    }
}
