/*
 * Helpers that sit between the Cassandra driver's types and values and the generic data model.
 * Driver types are mapped to data kinds and to model types. Driver values are wrapped for display,
 * and the connector's own value wrappers are turned back into plain values. The class also appends
 * filter clauses to CQL, reads privilege rows through a session of the default context, and
 * converts Date and LocalDateTime values using the JVM's default time zone.
 */
package com.renritor.db.cassandra;

import com.datastax.oss.driver.api.core.cql.ResultSet;
import com.datastax.oss.driver.api.core.cql.Row;
import com.datastax.oss.driver.api.core.cql.SimpleStatement;
import com.datastax.oss.driver.api.core.data.TupleValue;
import com.datastax.oss.driver.api.core.data.UdtValue;
import com.datastax.oss.driver.api.core.type.DataType;
import com.datastax.oss.driver.api.core.type.DataTypes;
import com.datastax.oss.driver.api.core.type.TupleType;
import com.datastax.oss.driver.api.core.type.UserDefinedType;
import com.datastax.oss.driver.api.core.type.VectorType;
import com.datastax.oss.driver.api.core.type.codec.TypeCodec;
import com.datastax.oss.driver.api.core.type.codec.registry.CodecRegistry;
import com.datastax.oss.driver.api.core.type.reflect.GenericType;
import com.datastax.oss.protocol.internal.ProtocolConstants;
import com.renritor.db.cassandra.data.CasListValue;
import com.renritor.db.cassandra.data.CasMapValue;
import com.renritor.db.cassandra.data.CasSetValue;
import com.renritor.db.cassandra.data.CasTupleValue;
import com.renritor.db.cassandra.data.CasUDTValue;
import com.renritor.db.cassandra.data.CasVectorValue;
import com.renritor.db.cassandra.exec.CasSession;
import com.renritor.db.cassandra.model.CasAbstractDataType;
import com.renritor.db.cassandra.model.CasDataSource;
import com.renritor.db.cassandra.model.CasExecutionContext;
import com.renritor.db.cassandra.model.CasPrivilegeGrant;
import com.renritor.model.data.DBContentByteBuffer;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLUtils;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class CasUtils {
    private static final Log log = Log.getLog(CasUtils.class);

    private static Field typeProtocolField;

    /**
     * Maps a driver type to a data kind by its native protocol code; any code not listed, such as
     * 3 or 10, falls through to BINARY.
     */
    public static DBPDataKind getDataKind(DataType dataType) {
        DBPDataKind kind;
        // Cases are native protocol type codes
        switch (dataType.getProtocolCode()) {
            case ProtocolConstants.DataType.CUSTOM:
            case ProtocolConstants.DataType.UUID:
            case ProtocolConstants.DataType.TIMEUUID:
            case ProtocolConstants.DataType.INET:
            case ProtocolConstants.DataType.TUPLE:
                // Vector types report the custom code 0, so only the instanceof check tells them
                // apart: a vector becomes ARRAY, while a plain uuid stays OBJECT.
                kind = dataType instanceof VectorType ? DBPDataKind.ARRAY : DBPDataKind.OBJECT;
                break;
            case ProtocolConstants.DataType.ASCII:
            case ProtocolConstants.DataType.VARCHAR:
                kind = DBPDataKind.STRING;
                break;
            case ProtocolConstants.DataType.BIGINT:
            case ProtocolConstants.DataType.COUNTER:
            case ProtocolConstants.DataType.DECIMAL:
            case ProtocolConstants.DataType.DOUBLE:
            case ProtocolConstants.DataType.FLOAT:
            case ProtocolConstants.DataType.INT:
            case ProtocolConstants.DataType.VARINT:
            case ProtocolConstants.DataType.SMALLINT:
            case ProtocolConstants.DataType.TINYINT:
                kind = DBPDataKind.NUMERIC;
                break;
            case ProtocolConstants.DataType.BOOLEAN:
                kind = DBPDataKind.BOOLEAN;
                break;
            case ProtocolConstants.DataType.TIMESTAMP:
            case ProtocolConstants.DataType.DATE:
            case ProtocolConstants.DataType.TIME:
                kind = DBPDataKind.DATETIME;
                break;
            case ProtocolConstants.DataType.LIST:
            case ProtocolConstants.DataType.SET:
                kind = DBPDataKind.ARRAY;
                break;
            case ProtocolConstants.DataType.MAP:
                kind = DBPDataKind.ARRAY;
                break;
            case ProtocolConstants.DataType.UDT:
                kind = DBPDataKind.STRUCT;
                break;
            default:
                kind = DBPDataKind.BINARY;
                break;
        }
        return kind;
    }

    /**
     * Appends the filter's conditions and ordering to an unfiltered CQL statement; a null filter,
     * or one with neither, returns the text unchanged. WHERE goes before ORDER BY because CQL
     * requires that order, so "SELECT * FROM ks.t" becomes "SELECT * FROM ks.t WHERE <cond> ORDER
     * BY <col>". The original must not already hold a WHERE clause.
     */
    public static String transformCQL(CasDataSource dataSource, String original, DBDDataFilter filter) throws DBException {
        StringBuilder cql = new StringBuilder(original);
        if (filter != null && filter.hasConditions()) {
            cql.append(" WHERE ");
            SQLUtils.appendConditionString(filter, dataSource, null, cql, true);
        }
        if (filter != null && filter.hasOrdering()) {
            cql.append(" ORDER BY ");
            SQLUtils.appendOrderString(filter, dataSource, null, false, cql);
        }
        return cql.toString();
    }

    /**
     * Raw bytes become a content object bound to the execution context, and UDT and tuple values
     * become CasUDTValue and CasTupleValue, which unwrapValue turns back; anything else, null
     * included, is returned as is.
     */
    public static Object wrapValue(DBCExecutionContext executionContext, String keyspace, Object value) throws DBCException {
        if (value instanceof ByteBuffer) {
            return new DBContentByteBuffer(executionContext, (ByteBuffer) value);
        } else if (value instanceof UdtValue) {
            return new CasUDTValue((CasExecutionContext) executionContext, keyspace, (UdtValue) value);
        } else if (value instanceof TupleValue) {
            return new CasTupleValue((CasExecutionContext) executionContext, keyspace, (TupleValue) value);
        }
        return value;
    }

    /**
     * Turns the connector's wrappers back into plain values: byte content yields its data, lists,
     * sets and maps are rebuilt, and UDT, tuple and vector wrappers give their raw values. Other
     * objects and null pass through unchanged.
     */
    public static Object unwrapValue(Object value) {
        if (value instanceof DBContentByteBuffer) {
            return ((DBContentByteBuffer) value).getData();
        } else if (value instanceof CasListValue) {
            return ((CasListValue) value).makeList();
        } else if (value instanceof CasSetValue) {
            return ((CasSetValue) value).makeSet();
        } else if (value instanceof CasMapValue) {
            return ((CasMapValue) value).makeMap();
        } else if (value instanceof CasUDTValue) {
            return ((CasUDTValue) value).getRawValue();
        } else if (value instanceof CasTupleValue) {
            return ((CasTupleValue) value).getRawValue();
        } else if (value instanceof CasVectorValue) {
            return ((CasVectorValue) value).getRawValue();
        }
        return value;
    }

    /**
     * The calendar day depends on the JVM default zone: an instant at 00:30 UTC yields the
     * previous day when that zone is UTC-5.
     */
    public static LocalDate toLocalDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /**
     * Keeps only the wall-clock time in the JVM default zone; a null date throws.
     */
    public static LocalTime toCasTime(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalTime();
    }

    /**
     * Tuples come from the data source's tuple cache and UDTs from the named keyspace's user
     * types, so keyspace must name an existing keyspace for UDTs. All other types are looked up by
     * their text form among the local types.
     */
    public static CasAbstractDataType resolveDataType(
            DBRProgressMonitor monitor,
            CasDataSource dataSource, String keyspace, DataType dataType) throws DBException {
        if(dataType instanceof TupleType) {
            return dataSource.getCachedTupleType((TupleType) dataType);
        } else if(dataType instanceof UserDefinedType) {
            return dataSource.getKeyspace(keyspace).getUserType(monitor, dataType);
        } else {
            return dataSource.getLocalDataType(dataType.toString());
        }
    }

    public static List<CasPrivilegeGrant> readPermissions(
            DBRProgressMonitor monitor,
            CasDataSource dataSource,
            String query) throws DBCException {
        // The session is closed by try-with-resources once the rows are read, whether or not
        // reading fails.
        try (CasSession session = dataSource.getDefaultContext(monitor, false).openSession(monitor, DBCExecutionPurpose.UTIL, "Read privileges")) {
            SimpleStatement privStat = SimpleStatement.newInstance(query);
            // Only failures after this call are wrapped in DBCException; an exception from execute
            // passes out as thrown, after the session closes.
            ResultSet resultSet = session.getImpl().execute(privStat);
            try {
                List<CasPrivilegeGrant> grants = new ArrayList<>();
                // all() pulls every remaining row into memory; the query must return text columns
                // named username, resource and permission, and each row becomes one grant.
                for (Row row : resultSet.all()) {
                    String username = row.get("username",String.class);
                    String resource = row.get("resource", String.class);
                    String permission = row.get("permission", String.class);

                    CasPrivilegeGrant grant = new CasPrivilegeGrant(dataSource, username, resource, permission);
                    grants.add(grant);
                }
                return grants;
            } catch (Throwable e) {
                throw new DBCException("Error reading privileges", e);
            }
        }
    }

    /**
     * Asks the driver's default codec registry for the Java type a CQL type maps to, for example
     * Integer for int; codecs registered only on a session are not seen here.
     */
    public static GenericType<Object> getClassFromType(DataType dataType) {
        TypeCodec<Object> codec = CodecRegistry.DEFAULT.codecFor(dataType);
        return codec.getJavaType();
    }

    /**
     * A time column gets a LocalTime, so 10:15 local stays 10:15; any other type gets a
     * java.util.Date for the same instant in the default zone.
     */
    public static Object convertLocalDateTime(LocalDateTime localDateTime, DBSTypedObject type) {
        if(type.getTypeID() == DataTypes.TIME.getProtocolCode()) {
            return toCasTime(Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant()));
        } else {
            return Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
        }
    }
}
