/*
 * Picks the value handler for a column or parameter from its Cassandra type. Model objects give
 * their driver DataType directly. Other objects have their numeric type ID wrapped as a driver
 * PrimitiveType, or are routed by data kind when the ID is zero. The protocol code then selects
 * the handler. Stateless kinds get shared singletons, while numbers and timestamps get fresh
 * instances built with the format preferences. Anything unmatched falls back to
 * CasContentValueHandler.
 */
package com.renritor.db.cassandra.data.handlers;

import com.datastax.oss.driver.api.core.type.DataType;
import com.datastax.oss.driver.api.core.type.VectorType;
import com.datastax.oss.driver.internal.core.type.PrimitiveType;
import com.datastax.oss.protocol.internal.ProtocolConstants;
import com.renritor.db.cassandra.model.CasTypedObject;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDFormatSettings;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.data.DBDValueHandlerProvider;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * Cassandra value handler provider
 */
public class CasValueHandlerProvider implements DBDValueHandlerProvider {

    private static final Log log = Log.getLog(CasValueHandlerProvider.class);

    @Override
    public DBDValueHandler getValueHandler(DBPDataSource dataSource, DBDFormatSettings preferences, DBSTypedObject typedObject) {
        DataType casType;
        if (typedObject instanceof CasTypedObject) {
            // Known cass type
            casType = ((CasTypedObject) typedObject).getCasDataType();
        } else {
            int typeID;
            try {
                typeID = typedObject.getTypeID();
                // With a zero type ID, BOOLEAN breaks out of the switch and, like any kind not
                // listed, gets the content handler. NUMERIC is treated as a CQL INT, so a decimal
                // value of this kind is handled by an int-typed number handler.
                if (typeID == 0) {
                    // No type id: pick the handler by data kind
                    DBPDataKind dataKind = typedObject.getDataKind();
                    switch (dataKind) {
                        case BOOLEAN: break;
                        case NUMERIC: return new CasNumberValueHandler(typedObject, new PrimitiveType(ProtocolConstants.DataType.INT), preferences);
                        case STRING: return CasTextValueHandler.INSTANCE;
                        case DATETIME: return new CasTimestampValueHandler(preferences);
                    }
                    return CasContentValueHandler.INSTANCE;
                }
                // The type ID is taken to be a CQL protocol code; for example, the VARCHAR code
                // leads to the string handler below.
                casType = new PrimitiveType(typeID);
            } catch (Exception e) {
                // Any exception in the block above, from getTypeID, getDataKind or the
                // PrimitiveType construction, is logged at debug level only and falls back to the
                // content handler.
                log.debug("Unknown Cassandra data type: " + typedObject.getTypeName());
                return CasContentValueHandler.INSTANCE;
            }

        }
        switch (casType.getProtocolCode()) {
            case ProtocolConstants.DataType.ASCII:
            case ProtocolConstants.DataType.VARCHAR:
                return CasTextValueHandler.INSTANCE;

            case ProtocolConstants.DataType.BOOLEAN:
                return CasBooleanValueHandler.INSTANCE;
            case ProtocolConstants.DataType.BIGINT:
            case ProtocolConstants.DataType.COUNTER:
            case ProtocolConstants.DataType.FLOAT:
            case ProtocolConstants.DataType.DOUBLE:
            case ProtocolConstants.DataType.INT:
            case ProtocolConstants.DataType.SMALLINT:
            case ProtocolConstants.DataType.TINYINT:
            case ProtocolConstants.DataType.DECIMAL:
            case ProtocolConstants.DataType.VARINT:
                // A new number handler is built on each call because it keeps the typed object,
                // the driver type and the preferences. All nine numeric codes share this one
                // class.
                return new CasNumberValueHandler(typedObject, casType, preferences);
            case ProtocolConstants.DataType.DATE:
            case ProtocolConstants.DataType.TIMESTAMP:
            case ProtocolConstants.DataType.TIME:
                // DATE, TIMESTAMP and TIME all get the same timestamp handler, built from
                // preferences alone, without the driver type.
                return new CasTimestampValueHandler(preferences);
            case ProtocolConstants.DataType.UUID:
            case ProtocolConstants.DataType.TIMEUUID:
                return CasUUIDValueHandler.INSTANCE;
            case ProtocolConstants.DataType.INET:
                return CasInetValueHandler.INSTANCE;
            case ProtocolConstants.DataType.LIST:
                return CasListValueHandler.INSTANCE;
            case ProtocolConstants.DataType.MAP:
                return CasMapValueHandler.INSTANCE;
            case ProtocolConstants.DataType.SET:
                return CasSetValueHandler.INSTANCE;
            case ProtocolConstants.DataType.UDT:
                return CasUDTValueHandler.INSTANCE;
            case ProtocolConstants.DataType.TUPLE:
                return CasTupleValueHandler.INSTANCE;
        }
        // Vectors are checked only after the switch. Only a VectorType reporting protocol code 0
        // reaches the vector handler; any other type with an unmatched code, including code 0,
        // gets the content handler.
        if (casType instanceof VectorType
            && casType.getProtocolCode() == ProtocolConstants.DataType.CUSTOM) {
            return CasVectorValueHandler.INSTANCE;
        }

        // This type is not supported
        return CasContentValueHandler.INSTANCE;
    }
}
