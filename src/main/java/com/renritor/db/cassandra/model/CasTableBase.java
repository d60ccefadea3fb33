/*
 * Base for Cassandra tables that exposes columns, privilege grants and row data to the DBeaver
 * model. It turns reads, counts, inserts, updates, deletes and truncation into CQL text run
 * through a CasSession; every data method casts the session it is given to CasSession. Columns
 * come from the subclass's getMetaColumns and are held in the inner ColumnCache, grants are read
 * once into a field, and refreshObject clears both so the next access reads them again. The
 * insert, update and delete methods return ExecuteBatchImpl objects: prepareStatement builds CQL
 * with one ? per attribute, and bindStatement binds values in that same order.
 */
package com.renritor.db.cassandra.model;

import com.datastax.oss.driver.api.core.cql.PreparedStatement;
import com.datastax.oss.driver.api.core.metadata.schema.ColumnMetadata;
import com.renritor.db.cassandra.CasUtils;
import com.renritor.db.cassandra.exec.CasPreparedStatement;
import com.renritor.db.cassandra.exec.CasResultSet;
import com.renritor.db.cassandra.exec.CasSession;
import com.renritor.db.cassandra.exec.CasSimpleStatement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBPRefreshableObject;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionSource;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.exec.DBCStatistics;
import org.jkiss.dbeaver.model.impl.data.ExecuteBatchImpl;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.model.struct.DBSDataManipulator;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.AbstractObjectCache;
import org.jkiss.dbeaver.model.struct.rdb.DBSTable;
import org.jkiss.dbeaver.model.struct.rdb.DBSTableForeignKey;
import org.jkiss.dbeaver.model.struct.rdb.DBSTrigger;
import org.jkiss.utils.ArrayUtils;

/**
 * CasTable base
 */
public abstract class CasTableBase implements DBSTable, DBSDataContainer, DBSDataManipulator, CasCQLObject, DBPRefreshableObject {

    private static final Log log = Log.getLog(CasTableBase.class);
    /**
     * Parent keyspace; it supplies the data source and qualifies the table name.
     */
    private final CasKeyspace keyspace;
    /**
     * Per-table column cache, filled from getMetaColumns on first full read and emptied by
     * refreshObject.
     */
    private final ColumnCache columnCache = new ColumnCache();
    /**
     * Null until getPrivilegeGrants first reads it, and set back to null by refreshObject.
     */
    private List<CasPrivilegeGrant> privilegeGrants;

    protected CasTableBase(CasKeyspace keyspace) {
        this.keyspace = keyspace;
    }

    @Property(viewable = true, order = 2)
    public CasKeyspace getKeyspace() {
        return keyspace;
    }

    @Override
    public CasKeyspace getParentObject() {
        return keyspace;
    }

    @Override
    public CasDataSource getDataSource() {
        return keyspace.getDataSource();
    }

    @Override
    public List<CasTableColumn> getAttributes(@NotNull DBRProgressMonitor monitor) throws DBException {
        // With forced cache use, only columns already cached are returned, which may be an empty
        // list if none were built yet; otherwise the cache builds them on first use.
        return (monitor.isForceCacheUsage()) ?
                columnCache.getCachedObjects() :
                columnCache.getAllObjects(monitor, this);
    }

    @Override
    public CasTableColumn getAttribute(@NotNull DBRProgressMonitor monitor, @NotNull String attributeName) throws DBException {
        // A single-column lookup goes through getAllObjects, so it builds and caches the whole
        // column list first.
        return columnCache.getObject(monitor, this, attributeName);
    }

    public Collection<? extends DBSTableForeignKey> getAssociations(@NotNull DBRProgressMonitor monitor) {
        // No fk in Cassandra
        return null;
    }

    @Override
    public Collection<? extends DBSTableForeignKey> getReferences(@NotNull DBRProgressMonitor monitor) {
        return null;
    }

    @Association
    public List<CasPrivilegeGrant> getPrivilegeGrants(DBRProgressMonitor monitor) throws DBCException {
        // Grants are read once and then served from the field until refreshObject resets it.
        if (privilegeGrants == null) {
            // The query text is "LIST ALL ON TABLE " plus the keyspace-qualified table name, for
            // example LIST ALL ON TABLE ks.users.
            privilegeGrants = CasUtils.readPermissions(
                    monitor,
                    getDataSource(),
                    "LIST ALL ON TABLE " + getFullyQualifiedName(DBPEvaluationContext.DDL));
        }
        return privilegeGrants;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    @Override
    public String getFullyQualifiedName(DBPEvaluationContext context) {
        // The context argument is not used, so every context gets the same keyspace-qualified
        // name.
        return DBUtils.getFullQualifiedName(getDataSource(), keyspace, this);
    }

    @Override
    public String[] getSupportedFeatures() {
        // A new array is built on each call, so callers cannot change the shared feature list.
        return new String[]{
                DBSDataContainer.FEATURE_DATA_COUNT,
                DBSDataContainer.FEATURE_DATA_FILTER,

                DBSDataManipulator.FEATURE_DATA_INSERT,
                DBSDataManipulator.FEATURE_DATA_UPDATE,
                DBSDataManipulator.FEATURE_DATA_DELETE
        };
    }

    @Override
    public DBCStatistics readData(
            @NotNull DBCExecutionSource source,
            @NotNull DBCSession session,
            @NotNull DBDDataReceiver dataReceiver,
            @Nullable DBDDataFilter dataFilter,
            long firstRow,
            long maxRows,
            long flags,
            int fetchSize) throws DBCException {
        try {
            // Only Cassandra sessions are accepted; any other session type fails this cast and is
            // rethrown as a DBCException below.
            CasSession casSession = (CasSession) session;
            DBCStatistics statistics = new DBCStatistics();
            String cql = "SELECT * FROM " + getFullyQualifiedName(DBPEvaluationContext.DML);
            // The filter is applied to the base SELECT before LIMIT and ALLOW FILTERING are
            // appended, so those two clauses always come last.
            cql = CasUtils.transformCQL(getDataSource(), cql, dataFilter);
            // The LIMIT counts from the start of the table, so it covers the skipped rows plus the
            // page. For example, firstRow 100 and maxRows 50 give LIMIT 150, and a negative
            // firstRow is treated as 0, so firstRow -1 and maxRows 50 give LIMIT 50. A maxRows of
            // 0 or less adds no LIMIT.
            if (maxRows > 0) {
                // Add row limits
                cql += " LIMIT " + (maxRows + (firstRow < 0 ? 0 : firstRow));
            }
            // Cassandra rejects filters on non-key columns unless the query carries ALLOW
            // FILTERING.
            if (dataFilter != null && dataFilter.hasFilters()) {
                cql += " ALLOW FILTERING";
            }
            // The statement and, below, the result set are opened in try-with-resources so both
            // are closed even when fetching throws.
            try (CasSimpleStatement statement = new CasSimpleStatement(casSession, cql)) {
                statement.setStatementSource(source);
                // The requested window is passed to the statement as well as written into the
                // LIMIT text.
                statement.setLimit(firstRow, maxRows);
                statistics.setQueryText(statement.getQueryString());
                statistics.addStatementsCount();
                // When execution yields no result set, the statistics come back with the query
                // text and statement count but no fetched rows.
                if (statement.executeStatement()) {
                    try (CasResultSet resultSet = statement.openResultSet()) {
                        // The receiver's fetch workflow is started with the same window before
                        // rows are pulled and counted into the statistics.
                        DBDDataReceiver.startFetchWorkflow(dataReceiver, casSession, resultSet, firstRow, maxRows);
                        DBDDataReceiver.fetchRowsWithStatistics(dataReceiver, casSession, resultSet, statistics);
                    }
                }
            }
            return statistics;
        } catch (Exception e) {
            // Any failure, including the session cast, is wrapped with the session's execution
            // context.
            throw new DBCException(e, session.getExecutionContext());
        }
    }

    @Override
    public long countData(
            @NotNull DBCExecutionSource source,
            @NotNull DBCSession session,
            @Nullable DBDDataFilter dataFilter,
            long flags) throws DBCException {
        try {
            CasSession casSession = (CasSession) session;
            // Only the data filter is applied here. Row limits do not apply to a count. A filter
            // takes ALLOW FILTERING, as in readData.
            String cql = "SELECT count(*) FROM " + getFullyQualifiedName(DBPEvaluationContext.DML);
            cql = CasUtils.transformCQL(getDataSource(), cql, dataFilter);
            if (dataFilter != null && dataFilter.hasFilters()) {
                cql += " ALLOW FILTERING";
            }
            try (CasSimpleStatement statement = new CasSimpleStatement(casSession, cql)) {
                statement.setStatementSource(source);
                if (statement.executeStatement()) {
                    try (CasResultSet resultSet = statement.openResultSet()) {
                        // count(*) returns a single row with one numeric column, read here as a
                        // Number and widened to long.
                        if (resultSet.nextRow()) {
                            Object count = resultSet.getAttributeValue(0);
                            return ((Number) count).longValue();
                        }
                    }
                }
                // Minus one is returned when execution gives no result set or the result set has
                // no row.
                return -1;
            }
        } catch (Exception e) {
            throw new DBCException(e, session.getExecutionContext());
        }
    }

    @NotNull
    @Override
    public ExecuteBatch insertData(
            @NotNull DBCSession session,
            @NotNull DBSAttributeBase[] attributes,
            @Nullable DBDDataReceiver keysReceiver,
            @NotNull DBCExecutionSource source,
            Map<String, Object> options)
            throws DBCException {
        try {
            // The batch builds its statement from the attribute list given here, so every row in
            // the batch must supply values in that column order.
            return new ExecuteBatchImpl(attributes, keysReceiver, true) {
                @Override
                protected DBCStatement prepareStatement(
                        @NotNull DBCSession session,
                        @NotNull DBDValueHandler[] handlers,
                        @NotNull Object[] attributeValues,
                        Map<String, Object> options)
                        throws DBCException {
                    CasSession casSession = (CasSession) session;
                    StringBuilder cql = new StringBuilder();
                    // For attributes id and name this builds INSERT INTO ks.t (id,name) VALUES
                    // (?,?).
                    cql.append("INSERT INTO ").append(getFullyQualifiedName(DBPEvaluationContext.DML));
                    cql.append(" (");
                    for (int i = 0; i < attributes.length; i++) {
                        if (i > 0) cql.append(",");
                        cql.append(getAttributeName(attributes[i]));
                    }
                    cql.append(") VALUES (");
                    for (int i = 0; i < attributes.length; i++) {
                        if (i > 0) {
                            cql.append(',');
                        }
                        cql.append('?');
                    }
                    cql.append(")");

                    // The insert is prepared through the data source's CQL session, not the
                    // session passed in, while the wrapper still uses the passed session.
                    PreparedStatement preparedStatement = getDataSource().getCQLSession().prepare(cql.toString());
                    CasPreparedStatement statement = new CasPreparedStatement(casSession, preparedStatement);
                    statement.setStatementSource(source);
                    return statement;
                }

                @Override
                protected void bindStatement(@NotNull DBDValueHandler[] handlers, @NotNull DBCStatement statement, @NotNull Object[] attributeValues) throws DBCException {
                    for (int k = 0; k < handlers.length; k++) {
                        // The k-th value is bound with the k-th handler at parameter index k,
                        // matching the k-th ? built above.
                        handlers[k].bindValueObject(statement.getSession(), statement, attributes[k], k, attributeValues[k]);
                    }
                }
            };
        } catch (Exception e) {
            throw new DBCException(e, session.getExecutionContext());
        }
    }

    @NotNull
    @Override
    public ExecuteBatch updateData(
            @NotNull DBCSession session,
            @NotNull DBSAttributeBase[] updateAttributes,
            @NotNull DBSAttributeBase[] keyAttributes,
            @Nullable DBDDataReceiver keysReceiver,
            @NotNull DBCExecutionSource source)
            throws DBCException {
        try {
            // Update attributes come first and key attributes after them, so bind positions match
            // the SET placeholders followed by the WHERE placeholders.
            DBSAttributeBase[] attributes = ArrayUtils.concatArrays(updateAttributes, keyAttributes);
            return new ExecuteBatchImpl(attributes, keysReceiver, true) {
                @Override
                protected DBCStatement prepareStatement(
                        @NotNull DBCSession session,
                        @NotNull DBDValueHandler[] handlers,
                        @NotNull Object[] attributeValues,
                        Map<String, Object> options)
                        throws DBCException {
                    CasSession casSession = (CasSession) session;
                    StringBuilder cql = new StringBuilder();
                    cql.append("UPDATE ").append(getFullyQualifiedName(DBPEvaluationContext.DML));
                    cql.append(" SET ");
                    // For update attributes name and age with key id this builds UPDATE ks.t SET
                    // name=?,age=? WHERE id=?, bound as name at 0, age at 1 and id at 2.
                    for (int i = 0; i < updateAttributes.length; i++) {
                        if (i > 0) cql.append(",");
                        cql.append(getAttributeName(updateAttributes[i])).append("=?");
                    }
                    // With no key attributes the statement has no WHERE clause at all.
                    if (keyAttributes.length > 0) {
                        cql.append(" WHERE ");
                        for (int i = 0; i < keyAttributes.length; i++) {
                            if (i > 0) cql.append(" AND ");
                            cql.append(getAttributeName(keyAttributes[i])).append("=?");
                        }
                    }
                    PreparedStatement preparedStatement = casSession.getImpl().prepare(cql.toString());
                    CasPreparedStatement statement = new CasPreparedStatement(casSession, preparedStatement);
                    statement.setStatementSource(source);
                    return statement;
                }

                @Override
                protected void bindStatement(@NotNull DBDValueHandler[] handlers, @NotNull DBCStatement statement, @NotNull Object[] attributeValues) throws DBCException {
                    for (int k = 0; k < handlers.length; k++) {
                        // Binding walks the handlers in order, so index k matches the k-th ? of
                        // the SET-then-WHERE text.
                        handlers[k].bindValueObject(statement.getSession(), statement, attributes[k], k, attributeValues[k]);
                    }
                }
            };
        } catch (Exception e) {
            throw new DBCException(e, session.getExecutionContext());
        }
    }

    @NotNull
    @Override
    public ExecuteBatch deleteData(
            @NotNull DBCSession session,
            @NotNull DBSAttributeBase[] keyAttributes,
            @NotNull DBCExecutionSource source)
            throws DBCException {
        try {
            // No keys receiver is passed, since a delete produces no generated keys.
            return new ExecuteBatchImpl(keyAttributes, null, true) {
                @Override
                protected DBCStatement prepareStatement(
                        @NotNull DBCSession session,
                        @NotNull DBDValueHandler[] handlers,
                        @NotNull Object[] attributeValues,
                        Map<String, Object> options)
                        throws DBCException {
                    CasSession casSession = (CasSession) session;
                    StringBuilder cql = new StringBuilder();
                    cql.append("DELETE FROM ").append(getFullyQualifiedName(DBPEvaluationContext.DML));
                    cql.append(" WHERE ");
                    // For keys pk and ck this builds DELETE FROM ks.t WHERE pk=? AND ck=?.
                    for (int i = 0; i < keyAttributes.length; i++) {
                        if (i > 0) cql.append(" AND ");
                        cql.append(getAttributeName(keyAttributes[i])).append("=?");
                    }
                    PreparedStatement preparedStatement = casSession.getImpl().prepare(cql.toString());
                    CasPreparedStatement statement = new CasPreparedStatement(casSession, preparedStatement);
                    statement.setStatementSource(source);
                    return statement;
                }

                @Override
                protected void bindStatement(@NotNull DBDValueHandler[] handlers, @NotNull DBCStatement statement, @NotNull Object[] attributeValues) throws DBCException {
                    for (int k = 0; k < handlers.length; k++) {
                        // Each key value is bound at the index of its ? in the WHERE clause.
                        handlers[k].bindValueObject(statement.getSession(), statement, attributes[k], k, attributeValues[k]);
                    }
                }
            };
        } catch (Exception e) {
            throw new DBCException(e, session.getExecutionContext());
        }
    }

    @Override
    public DBCStatistics truncateData(@NotNull DBCSession session, @NotNull DBCExecutionSource source) throws DBCException {
        DBCStatistics statistics = new DBCStatistics();
        // The TRUNCATE is run straight on the driver session rather than through a statement
        // wrapper, and it is counted as a single statement.
        String cql = "TRUNCATE " + getFullyQualifiedName(DBPEvaluationContext.DML);
        ((CasSession) session).getImpl().execute(cql);
        statistics.addStatementsCount();
        statistics.addExecuteTime();
        return statistics;
    }

    private String getAttributeName(DBSAttributeBase attribute) {
        // The name comes in DML form so it can be placed directly into the CQL text built above.
        return DBUtils.getObjectFullName(attribute, DBPEvaluationContext.DML);
    }

    /**
     * Columns are built from this collection, and its iteration order sets their ordinal
     * positions.
     */
    protected abstract Collection<ColumnMetadata> getMetaColumns();

    @Nullable
    @Override
    public List<? extends DBSTrigger> getTriggers(@NotNull DBRProgressMonitor monitor) throws DBException {
        return null;
    }

    @NotNull
    @Override
    public DBSObject refreshObject(@NotNull DBRProgressMonitor monitor) {
        // Both caches are cleared and the same object is returned, so callers keep their reference
        // and later reads load fresh metadata.
        columnCache.clearCache();
        if (privilegeGrants != null) {
            // Reset so that grants are re-read on next access
            privilegeGrants = null;
        }
        return this;
    }

    /**
     * This is an inner class, so it reads metadata from its enclosing table through
     * CasTableBase.this and builds columns for the table it is given.
     */
    class ColumnCache extends AbstractObjectCache<CasTableBase, CasTableColumn> {
        @Override
        public List<CasTableColumn> getAllObjects(@NotNull DBRProgressMonitor monitor, @NotNull CasTableBase table) throws DBException {
            // Columns are built only when the cache is not yet full and forced cache use is off;
            // otherwise whatever is already cached is returned.
            if (!isFullyCached() && !monitor.isForceCacheUsage()) {
                List<CasTableColumn> columns = new ArrayList<>();
                Collection<ColumnMetadata> metaColumns = CasTableBase.this.getMetaColumns();
                // The collection is copied to a list so each column's position can serve as its
                // ordinal, for example id at 0 and name at 1 for metadata in that order.
                List<ColumnMetadata> list = metaColumns.stream().toList();
                for (int i = 0; i < list.size(); i++) {
                    ColumnMetadata columnMetadata = list.get(i);
                    columns.add(new CasTableColumn(table, columnMetadata, i));
                    // On cancel, the columns built so far are returned but not cached, so the next
                    // call builds them again.
                    if (monitor.isCanceled()) {
                        return columns;
                    }
                }
                // The full list is stored only after every column is built, so a partly built list
                // never reaches the cache.
                setCache(columns);
            }
            return getCachedObjects();
        }

        @Override
        public CasTableColumn getObject(@NotNull DBRProgressMonitor monitor, @NotNull CasTableBase table, @NotNull String name) throws DBException {
            // The name is matched against the full column list, which is built first if not
            // cached, and the result is null when no column matches.
            return DBUtils.findObject(getAllObjects(monitor, table), name);
        }
    }
}
