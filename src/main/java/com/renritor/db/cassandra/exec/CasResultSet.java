/*
 * Turns a Cassandra driver AsyncResultSet into a forward-only row cursor. The constructor skips
 * the statement's offset rows and reports the open. nextRow then advances through the current
 * page's iterator, and hasNextRow blocks to fetch further pages whenever a page runs out. Each
 * getAttributeValue call reads from the row that nextRow last set, choosing a getter by the
 * column's protocol type code. getMeta, getExecutionTrace and moveTo work from the first page held
 * in resultSet.
 */
package com.renritor.db.cassandra.exec;

import com.datastax.oss.driver.api.core.cql.AsyncResultSet;
import com.datastax.oss.driver.api.core.cql.ColumnDefinition;
import com.datastax.oss.driver.api.core.cql.ColumnDefinitions;
import com.datastax.oss.driver.api.core.cql.ExecutionInfo;
import com.datastax.oss.driver.api.core.cql.Row;
import com.datastax.oss.driver.api.core.data.CqlVector;
import com.datastax.oss.driver.api.core.type.DataType;
import com.datastax.oss.driver.api.core.type.ListType;
import com.datastax.oss.driver.api.core.type.MapType;
import com.datastax.oss.driver.api.core.type.SetType;
import com.datastax.oss.driver.api.core.type.VectorType;
import com.datastax.oss.driver.api.core.type.codec.TypeCodec;
import com.datastax.oss.driver.api.core.type.codec.registry.CodecRegistry;
import com.datastax.oss.driver.api.core.type.reflect.GenericType;
import com.datastax.oss.driver.internal.core.util.concurrent.CompletableFutures;
import com.datastax.oss.protocol.internal.ProtocolConstants;
import com.renritor.db.cassandra.data.CasListValue;
import com.renritor.db.cassandra.data.CasMapValue;
import com.renritor.db.cassandra.data.CasSetValue;
import com.renritor.db.cassandra.data.CasTupleValue;
import com.renritor.db.cassandra.data.CasUDTValue;
import com.renritor.db.cassandra.data.CasVectorValue;
import com.renritor.db.cassandra.model.CasExecutionContext;
import com.renritor.db.cassandra.model.CasResultSetMetaData;
import com.renritor.model.data.DBContentByteBuffer;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCResultSetTrace;
import org.jkiss.dbeaver.model.exec.trace.DBCTrace;
import org.jkiss.dbeaver.model.impl.AbstractResultSet;
import org.jkiss.dbeaver.model.qm.QMUtils;
import org.jkiss.utils.CommonUtils;

/**
 * Wraps a driver AsyncResultSet as a forward-only cursor; later pages are fetched as the cursor
 * reaches the end of the one before.
 */
public class CasResultSet extends AbstractResultSet<CasSession, CasBaseStatement> implements DBCResultSetTrace {

    /**
     * The first page as the driver returned it; it is never reassigned, so metadata, the execution
     * trace and moveTo all work from it even after page has moved on.
     */
    private final AsyncResultSet resultSet;
    /**
     * The page the row iterator walks: the first one, then each page fetched after it.
     */
    private AsyncResultSet page;

    /**
     * Iterator over page's rows; hasNextRow replaces it each time it fetches a page, and moveTo
     * replaces it too.
     */
    private Iterator<Row> rowIterator;
    /**
     * Built lazily by getMeta on its first call and kept afterwards.
     */
    private CasResultSetMetaData metaData;
    /**
     * Row most recently returned by nextRow, or null before the first call and after the cursor is
     * exhausted; both getAttributeValue methods throw while it is null.
     */
    private Row curRow;

    /**
     * Taken from curRow on each nextRow, so index and name lookups follow the current row's
     * columns; null whenever curRow is null.
     */
    private ColumnDefinitions columnDefinitions;
    /**
     * Counts only rows handed out by nextRow, not those skipped for the offset; it is reported to
     * the query manager on close.
     */
    private long rowCount = 0;

    public CasResultSet(@NotNull CasBaseStatement statement, @NotNull AsyncResultSet resultSet) {
        super(statement.getSession(), statement);
        this.resultSet = resultSet;
        this.page = resultSet;
        // The iterator starts on the first page only; hasNextRow pulls further pages as they are
        // needed.
        this.rowIterator = resultSet.currentPage().iterator();

        // Offset skipping stops quietly at the end of the last page, so an offset larger than the
        // result gives an empty cursor rather than an error.
        long offset = statement.getOffset();
        if (offset > 0) {
            for (int i = 0; i < offset; i++) {
                // hasNextRow may fetch further pages, so an offset of 7 over pages of 5 rows skips
                // all of page one and then two rows of page two.
                if (!hasNextRow()) {
                    break;
                }
                rowIterator.next();
            }
        }

        ExecutionInfo executionInfo = resultSet.getExecutionInfo();
        if (!CommonUtils.isEmpty(executionInfo.getWarnings())) {
            for (String warning : executionInfo.getWarnings()) {
                // Warnings are currently not reported
            }
        }

        // The open is reported only when session logging is on, matching the close report in
        // close.
        if (statement.getSession().isLoggingEnabled()) {
            QMUtils.getDefaultHandler().handleResultSetOpen(this);
        }
    }

    /**
     * Returns the current row's value at index, converted by the column's protocol code. Scalars
     * come back as the driver's Java values, while lists, maps, sets, UDTs, tuples and vectors are
     * wrapped in Cas*Value objects bound to the session's execution context and the column's
     * keyspace. Throws DBCException if nextRow has not produced a row.
     */
    @Override
    public Object getAttributeValue(int index) throws DBCException {
        if (curRow == null) {
            throw new DBCException("You have to fetch a row");
        }

        // Null is checked before the typed getters because the driver's primitive getters return a
        // default such as 0 or false for a null column instead of null.
        if (curRow.isNull(index)) {
            return null;
        }

        ColumnDefinition def = columnDefinitions.get(index);

        CasExecutionContext executionContext = getSession().getExecutionContext();
        Object value = null;
        // The switch keys on the protocol type code, so ASCII and VARCHAR, BIGINT and COUNTER, and
        // UUID and TIMEUUID each share one getter.
        switch (def.getType().getProtocolCode()) {
            case ProtocolConstants.DataType.ASCII, ProtocolConstants.DataType.VARCHAR:
                value = curRow.getString(index);
                break;
            case ProtocolConstants.DataType.BIGINT, ProtocolConstants.DataType.COUNTER:
                value = curRow.getLong(index);
                break;
            case ProtocolConstants.DataType.BOOLEAN:
                value = curRow.getBoolean(index);
                break;
            case ProtocolConstants.DataType.DECIMAL:
                value = curRow.getBigDecimal(index);
                break;
            case ProtocolConstants.DataType.DOUBLE:
                value = curRow.getDouble(index);
                break;
            case ProtocolConstants.DataType.FLOAT:
                value = curRow.getFloat(index);
                break;
            case ProtocolConstants.DataType.INT:
                value = curRow.getInt(index);
                break;
            case ProtocolConstants.DataType.TIMESTAMP:
                value = curRow.getInstant(index);
                break;
            case ProtocolConstants.DataType.UUID, ProtocolConstants.DataType.TIMEUUID:
                value = curRow.getUuid(index);
                break;
            case ProtocolConstants.DataType.VARINT:
                value = curRow.getBigInteger(index);
                break;
            case ProtocolConstants.DataType.INET:
                value = curRow.getInetAddress(index);
                break;
            case ProtocolConstants.DataType.DATE:
                value = curRow.getLocalDate(index);
                break;
            case ProtocolConstants.DataType.TIME:
                value = curRow.getLocalTime(index);
                break;
            case ProtocolConstants.DataType.SMALLINT:
                value = curRow.getShort(index);
                break;
            case ProtocolConstants.DataType.TINYINT:
                value = curRow.getByte(index);
                break;
            case ProtocolConstants.DataType.LIST:
                // The list's element type goes to CasListValue along with the progress monitor,
                // which the map and set wrappers do not receive.
                ListType listType = (ListType) def.getType();
                value = new CasListValue(
                    getSession().getProgressMonitor(),
                    executionContext,
                    columnDefinitions.get(index).getKeyspace().toString(),
                    (List) curRow.getObject(index),
                    listType);
                break;
            case ProtocolConstants.DataType.MAP:
                value = new CasMapValue(
                    executionContext,
                    columnDefinitions.get(index).getKeyspace().toString(),
                    (Map) curRow.getObject(index),
                    (MapType) def.getType());
                break;
            case ProtocolConstants.DataType.SET:
                SetType setType = (SetType) def.getType();
                value = new CasSetValue(
                    executionContext,
                    columnDefinitions.get(index).getKeyspace().toString(),
                    (Collection) curRow.getObject(index),
                    setType);
                break;
            case ProtocolConstants.DataType.UDT:
                value = new CasUDTValue(executionContext, columnDefinitions.get(index).getKeyspace().toString(), curRow.getUdtValue(index));
                break;
            case ProtocolConstants.DataType.TUPLE:
                value = new CasTupleValue(executionContext, columnDefinitions.get(index).getKeyspace().toString(), curRow.getTupleValue(index));
                break;
            // VectorType is tested by class here because, unlike the other types, it is not
            // matched by a protocol code in this switch. Any other unmatched type, such as
            // duration, falls back to its raw bytes wrapped in DBContentByteBuffer.
            default:
                var dataType = def.getType();
                if (dataType instanceof VectorType vectorType) {
                    value = new CasVectorValue(
                        executionContext,
                        columnDefinitions.get(index).getKeyspace().toString(),
                        (CqlVector) curRow.getObject(index),
                        vectorType);
                } else {
                    value = new DBContentByteBuffer(executionContext, curRow.getBytesUnsafe(index));
                }
                break;
        }
        return value;
    }

    /**
     * Asks the driver's default codec registry for the codec of dataType and returns the Java type
     * that codec decodes to; for example an int column maps to Integer.
     */
    public static GenericType<Object> getClassFromType(DataType dataType) {
        TypeCodec<Object> codec = CodecRegistry.DEFAULT.codecFor(dataType);
        return codec.getJavaType();
    }

    /**
     * Name-based variant of getAttributeValue. Scalars match the index version, but lists, maps,
     * sets, UDTs and tuples come back as the driver's own objects rather than Cas*Value wrappers,
     * and any other type, vectors included, comes back as a ByteBuffer.
     */
    @Override
    public Object getAttributeValue(String name) throws DBCException {
        if (curRow == null) {
            throw new DBCException("You have to fetch a row");
        }

        if (curRow.isNull(name)) {
            return null;
        }
        ColumnDefinition def = columnDefinitions.get(name);
        Object value = null;
        switch (def.getType().getProtocolCode()) {
            case ProtocolConstants.DataType.ASCII, ProtocolConstants.DataType.VARCHAR:
                value = curRow.getString(name);
                break;
            case ProtocolConstants.DataType.BIGINT, ProtocolConstants.DataType.COUNTER:
                value = curRow.getLong(name);
                break;
            case ProtocolConstants.DataType.BOOLEAN:
                value = curRow.getBoolean(name);
                break;
            case ProtocolConstants.DataType.DECIMAL:
                value = curRow.getBigDecimal(name);
                break;
            case ProtocolConstants.DataType.DOUBLE:
                value = curRow.getDouble(name);
                break;
            case ProtocolConstants.DataType.FLOAT:
                value = curRow.getFloat(name);
                break;
            case ProtocolConstants.DataType.INT:
                value = curRow.getInt(name);
                break;
            case ProtocolConstants.DataType.TIMESTAMP:
                value = curRow.getInstant(name);
                break;
            case ProtocolConstants.DataType.UUID, ProtocolConstants.DataType.TIMEUUID:
                value = curRow.getUuid(name);
                break;
            case ProtocolConstants.DataType.VARINT:
                value = curRow.getBigInteger(name);
                break;
            case ProtocolConstants.DataType.INET:
                value = curRow.getInetAddress(name);
                break;
            case ProtocolConstants.DataType.DATE:
                value = curRow.getLocalDate(name);
                break;
            case ProtocolConstants.DataType.TIME:
                value = curRow.getLocalTime(name);
                break;
            case ProtocolConstants.DataType.SMALLINT:
                value = curRow.getShort(name);
                break;
            case ProtocolConstants.DataType.TINYINT:
                value = curRow.getByte(name);
                break;

            case ProtocolConstants.DataType.LIST:
                // The element class comes from getClassFromType, so the driver decodes the list
                // with its default codec for that element type.
                value = curRow.getList(name, getClassFromType(((ListType) def.getType()).getElementType()).getRawType());
                break;
            case ProtocolConstants.DataType.MAP:
                // The key and value classes are looked up separately from the map type, each
                // through the default codec registry.
                value = curRow.getMap(
                    name,
                    getClassFromType(((MapType) def.getType()).getKeyType()).getRawType(),
                    getClassFromType(((MapType) def.getType()).getValueType()).getRawType());
                break;
            case ProtocolConstants.DataType.SET:
                value = curRow.getSet(name, getClassFromType(((SetType) def.getType()).getElementType()).getRawType());
                break;
            case ProtocolConstants.DataType.UDT:
                value = curRow.getUdtValue(name);
                break;
            case ProtocolConstants.DataType.TUPLE:
                value = curRow.getTupleValue(name);
                break;
            default:
                value = curRow.getByteBuffer(name);
                break;
        }
        return value;
    }

    private Class<?> toJavaClass(DataType dataType) {
        switch (dataType.getProtocolCode()) {
            case ProtocolConstants.DataType.BIGINT:
                return Long.class;
            case ProtocolConstants.DataType.INT:
                return Integer.class;
            case ProtocolConstants.DataType.VARCHAR:
                return String.class;
            default:
                throw new IllegalArgumentException("Unsupported data type: " + dataType);
        }
    }

    /**
     * Fetches the next pages, waiting for each, until a row is at hand or the driver has no more.
     */
    private boolean hasNextRow() {
        // The loop keeps fetching while the iterator is empty, so a page with no rows does not end
        // the cursor while the driver still reports more pages; getUninterruptibly blocks the
        // calling thread until each page arrives.
        while (!rowIterator.hasNext() && page.hasMorePages()) {
            page = CompletableFutures.getUninterruptibly(page.fetchNextPage());
            rowIterator = page.currentPage().iterator();
        }
        return rowIterator.hasNext();
    }

    /**
     * Advances to the next row across page boundaries, refreshing columnDefinitions and counting
     * the row. At the end it clears curRow and columnDefinitions, so later value reads throw
     * instead of returning the last row.
     */
    @Override
    public boolean nextRow() {
        if (hasNextRow()) {
            curRow = rowIterator.next();
            columnDefinitions = curRow.getColumnDefinitions();
            rowCount++;
            return true;
        } else {
            curRow = null;
            columnDefinitions = null;
            return false;
        }
    }

    /**
     * Restarts from the first page held in resultSet and skips up to position rows within it. It
     * fetches no further pages, leaves curRow as it was, and returns true even when the page has
     * fewer rows than position.
     */
    @Override
    public boolean moveTo(int position) {
        rowIterator = resultSet.currentPage().iterator();

        if (position > 0) {
            for (int i = 0; i < position; i++) {
                if (!rowIterator.hasNext()) {
                    break;
                }
                rowIterator.next();
            }
        }
        return true;
    }

    /**
     * Metadata is built from the first page on first use and cached, so later calls return the
     * same object.
     */
    @Override
    public CasResultSetMetaData getMeta() {
        if (metaData == null) {
            metaData = new CasResultSetMetaData(statement, resultSet);
        }
        return metaData;
    }

    /**
     * Only reports the close and rowCount to the query manager, and only when logging is on.
     */
    @Override
    public void close() {
        if (statement.getSession().isLoggingEnabled()) {
            QMUtils.getDefaultHandler().handleResultSetClose(this, rowCount);
        }
    }

    /**
     * Builds a new trace wrapper on each call from the first page's execution info.
     */
    @Nullable
    @Override
    public DBCTrace getExecutionTrace() {
        return new CasQueryTrace(resultSet.getExecutionInfo());
    }
}
