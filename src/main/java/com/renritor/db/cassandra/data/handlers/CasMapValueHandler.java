/*
 * Handles CQL map values: getValueFromObject builds or copies CasMapValue objects, bindParameter
 * binds them through the driver's setMap with their key and value classes, and
 * getValueDisplayString renders a map as brace-enclosed key:value pairs. Each key and value is
 * formatted by handing it to the value handler of its own attribute, through the
 * appendAttributeValue helper, which also adds quotes around string-kind items.
 */
package com.renritor.db.cassandra.data.handlers;

import com.datastax.oss.driver.api.core.type.DataType;
import com.datastax.oss.driver.api.core.type.DataTypes;
import com.datastax.oss.driver.api.core.type.MapType;
import com.renritor.db.cassandra.data.CasMapValue;
import com.renritor.db.cassandra.exec.CasPreparedStatement;
import com.renritor.db.cassandra.exec.CasSession;
import com.renritor.db.cassandra.model.CasDataSource;
import com.renritor.db.cassandra.model.CasExecutionContext;
import com.renritor.db.cassandra.model.CasTableColumn;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.data.DBDComposite;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class CasMapValueHandler extends CasComplexValueHandler {
    private static final Log log = Log.getLog(CasMapValueHandler.class);
    public static final CasMapValueHandler INSTANCE = new CasMapValueHandler();

    @Override
    public Class<CasMapValue> getValueObjectType(DBSTypedObject attribute) {
        return CasMapValue.class;
    }

    @Override
    public CasMapValue getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        CasDataSource dataSource = (CasDataSource) session.getDataSource();
        if (object == null) {
            // Without column metadata the empty map defaults to map<text,text>; a CasTableColumn
            // supplies its real type instead, and the MapType cast below requires that type to be
            // a map, or a ClassCastException follows.
            DataType dt = DataTypes.mapOf(DataTypes.TEXT, DataTypes.TEXT);
            if (type instanceof CasTableColumn) {
                dt = ((CasTableColumn) type).getMetadata().getType();
            }

            return new CasMapValue(
                (CasExecutionContext) session.getExecutionContext(),
                dataSource.getDefaultKeyspaceName(),
                null,
                (MapType) dt);
        }
        if (object instanceof CasMapValue) {
            // With copy set, a new CasMapValue is built from the given one; otherwise the same
            // instance is returned.
            return copy ? new CasMapValue((CasMapValue) object) : (CasMapValue) object;
        }
        throw new DBCException("Unsupported map type: " + object.getClass().getName());
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {
        CasMapValue mapValue = (CasMapValue) value;
        // The driver's setMap needs both Java classes to find a codec, and since bound statements
        // are immutable the returned one is stored back via updateBoundStatement.
        statement.updateBoundStatement(statement.getBoundStatement().setMap(paramIndex,mapValue.makeMap(),mapValue.getKeyClass(),mapValue.getValueClass()));
    }

    @Override
    public String getValueDisplayString(@NotNull DBSTypedObject column, Object value, @NotNull DBDDisplayFormat format) {
        if (value instanceof CasMapValue) {
            try {
                CasMapValue map = (CasMapValue) value;
                StringBuilder builder = new StringBuilder();
                builder.append('{');

                // Entries are written in item order with commas between them, so a text-to-int map
                // with two entries shows as {'a':1,'b':2}.
                for (int i = 0; i < map.getItemCount(); i++) {
                    if (i > 0) {
                        builder.append(',');
                    }
                    DBDComposite item = map.getItem(i);
                    // Each item is a composite whose first attribute is the key and whose second
                    // is the value.
                    DBSAttributeBase[] attrs = item.getAttributes();

                    appendAttributeValue(builder, map, item, attrs[0]);
                    builder.append(':');
                    appendAttributeValue(builder, map, item, attrs[1]);
                }

                builder.append('}');
                return builder.toString();

            } catch (DBCException e) {
                log.error(e);
                return e.getMessage();
            }
        }

        // Values that are not CasMapValue fall back to the base handler's formatting.
        return super.getValueDisplayString(column, value, format);
    }

    private void appendAttributeValue(StringBuilder builder, CasMapValue map, DBDComposite item, DBSAttributeBase attr) throws DBCException {
        // Only attributes of STRING data kind are wrapped in single quotes; numbers and other
        // kinds are written bare.
        if (attr.getDataKind() == DBPDataKind.STRING) {
            builder.append('\'');
        }
        // Each key and value is formatted in NATIVE format by the handler registered for its own
        // attribute, so nested types display as they would on their own.
        DBDValueHandler valueHandler = DBUtils.findValueHandler(map.getDataSource(), attr);
        String strValue = valueHandler.getValueDisplayString(attr, item.getAttributeValue(attr), DBDDisplayFormat.NATIVE);

        builder.append(strValue);

        if (attr.getDataKind() == DBPDataKind.STRING) {
            builder.append('\'');
        }
    }
}
