/*
 * Represents one Cassandra table on top of a driver TableMetadata snapshot. The name, comment,
 * option values, CQL definition and columns are read from that metadata on each call. Indexes and
 * keys are built lazily: IndexCache creates CasTableIndex objects from the metadata's indexes, and
 * getConstraints creates the primary and partition key objects on first use. refreshObject drops
 * both kinds of derived objects, so the next access rebuilds them from the same metadata object.
 * The option getters fetch raw values from the options map by internal CQL identifier and convert
 * them with CommonUtils.
 */
package com.renritor.db.cassandra.model;

import com.datastax.oss.driver.api.core.CqlIdentifier;
import com.datastax.oss.driver.api.core.metadata.schema.ColumnMetadata;
import com.datastax.oss.driver.api.core.metadata.schema.IndexMetadata;
import com.datastax.oss.driver.api.core.metadata.schema.TableMetadata;
import com.renritor.db.cassandra.CasConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.impl.DBObjectNameCaseTransformer;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraintType;
import org.jkiss.dbeaver.model.struct.DBSEntityType;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.AbstractObjectCache;
import org.jkiss.dbeaver.model.struct.rdb.DBSTableIndex;
import org.jkiss.utils.CommonUtils;

/**
 * Cassandra table
 */
public class CasTable extends CasTableBase {

    private static final Log log = Log.getLog(CasTable.class);

    /**
     * This is final, so a refresh through this class rebuilds the derived objects from the same
     * snapshot.
     */
    private final TableMetadata metadata;
    private final IndexCache indexCache = new IndexCache();
    /**
     * A null primaryKey is the only signal that both key objects still need building. partitionKey
     * is always set in the same step.
     */
    private CasTableKey primaryKey;
    private CasTableKey partitionKey;

    public CasTable(CasKeyspace keyspace, TableMetadata metadata) {
        super(keyspace);
        this.metadata = metadata;
    }

    @Property(viewable = true, editable = true, valueTransformer = DBObjectNameCaseTransformer.class, order = 1)
    @Override
    public String getName() {
        return metadata.getName().toString();
    }

    @Property(viewable = true, editable = true, order = 100)
    @Override
    public String getDescription() {
        Map<CqlIdentifier, Object> options = metadata.getOptions();
        // A null options map yields no description instead of a lookup failure.
        if (options == null) {
            return null;
        }
        return CommonUtils.toString(options.get(CqlIdentifier.fromInternal("comment")));
    }

    @Override
    public DBSEntityType getEntityType() {
        return DBSEntityType.TABLE;
    }

    @Override
    public boolean isView() {
        return false;
    }

    @Override
    public Collection<? extends DBSTableIndex> getIndexes(DBRProgressMonitor monitor) throws DBException {
        // A null monitor returns only what is already cached, possibly nothing, and never triggers
        // loading.
        return (monitor == null) ? indexCache.getCachedObjects() : indexCache.getAllObjects(monitor, this);
    }

    public IndexCache getIndexCache() {
        return indexCache;
    }

    @Override
    public DBSObject refreshObject(DBRProgressMonitor monitor) {
        // The index cache and the key objects are cleared before the parent refresh runs.
        indexCache.clearCache();
        // Clearing primaryKey alone is enough, because getConstraints tests only that field and
        // then rebuilds both keys.
        primaryKey = null;
        return super.refreshObject(monitor);
    }

    public Collection<CasTableKey> getConstraints(DBRProgressMonitor monitor) throws DBException {
        if (primaryKey == null) {
            // Both keys are built from this table's metadata, the primary key from the full
            // primary key and the partition key from the partition key columns only.
            primaryKey = new CasTableKey(monitor, this, metadata.getPrimaryKey(), DBSEntityConstraintType.PRIMARY_KEY);
            partitionKey = new CasTableKey(monitor, this, metadata.getPartitionKey(), CasTableKey.PARTITION_KEY);
        }
        // Always a two-element list, with the primary key first and the partition key second.
        return Arrays.asList(primaryKey, partitionKey);
    }

    @Override
    public String getObjectDefinitionText(DBRProgressMonitor monitor, Map<String, Object> options) {
        // The driver's describe with pretty formatting produces the CQL CREATE statement for the
        // table.
        return metadata.describe(true);
    }


    // Options
    @Property(order = 10, category = CasConstants.CAT_OPTIONS)
    public double getBloomFilterFalsePositiveChance() {
        return CommonUtils.toDouble(metadata.getOptions().get(CqlIdentifier.fromInternal("bloom_filter_fp_chance")));
    }

    @Property(order = 11, category = CasConstants.CAT_OPTIONS)
    public Map<String, String> getCaching() {
        Object value = metadata.getOptions().get(CqlIdentifier.fromInternal("caching"));
        // The raw option value is cast without a check and returned as the driver's own object.
        return value == null ? null : (Map<String, String>) value;
    }

    @Property(order = 12, category = CasConstants.CAT_OPTIONS)
    public Map<String, String> getCompaction() {
        Object value = metadata.getOptions().get(CqlIdentifier.fromInternal("compaction"));
        return value == null ? null : (Map<String, String>) value;
    }

    @Property(order = 13, category = CasConstants.CAT_OPTIONS)
    public Map<String, String> getCompression() {
        Object value = metadata.getOptions().get(CqlIdentifier.fromInternal("compression"));
        return value == null ? null : (Map<String, String>) value;
    }

    @Property(order = 14, category = CasConstants.CAT_OPTIONS)
    public int getDefaultTimeToLive() {
        return CommonUtils.toInt(metadata.getOptions().get(CqlIdentifier.fromInternal("default_time_to_live")));
    }

    @Property(order = 15, category = CasConstants.CAT_OPTIONS)
    public int getGcGraceInSeconds() {
        return CommonUtils.toInt(metadata.getOptions().get(CqlIdentifier.fromInternal("gc_grace_seconds")));
    }

    @Property(order = 16, category = CasConstants.CAT_OPTIONS)
    public Integer getIndexInterval() {
        // The int result is boxed, so this getter never returns null.
        return CommonUtils.toInt(metadata.getOptions().get(CqlIdentifier.fromInternal("max_index_interval")));
    }

    @Property(order = 17, category = CasConstants.CAT_OPTIONS)
    public double getLocalReadRepairChance() {
        return CommonUtils.toDouble(metadata.getOptions().get(CqlIdentifier.fromInternal("dclocal_read_repair_chance")));
    }

    @Property(order = 18, category = CasConstants.CAT_OPTIONS)
    public int getMemtableFlushPeriodInMs() {
        return CommonUtils.toInt(metadata.getOptions().get(CqlIdentifier.fromInternal("memtable_flush_period_in_ms")));
    }

    @Property(order = 19, category = CasConstants.CAT_OPTIONS)
    public boolean getPopulateIOCacheOnFlush() {
        return CommonUtils.toBoolean(metadata.getOptions().get(CqlIdentifier.fromInternal("populate_io_cache_on_flush")));
    }

    @Property(order = 21, category = CasConstants.CAT_OPTIONS)
    public boolean getReplicateOnWrite() {
        return CommonUtils.toBoolean(metadata.getOptions().get(CqlIdentifier.fromInternal("replicate-on-write")));
    }

    @Property(order = 22, category = CasConstants.CAT_OPTIONS)
    public String getSpeculativeRetry() {
        return CommonUtils.toString(metadata.getOptions().get(CqlIdentifier.fromInternal("speculative_retry")));
    }

    @Property(order = 23, category = CasConstants.CAT_OPTIONS)
    public boolean isCompactStorage() {
        return metadata.isCompactStorage();
    }

    public boolean isKeyColumn(String name) {
        // A void monitor cannot be cancelled or show progress, so key building here runs
        // unobserved.
        DBRProgressMonitor monitor = new VoidProgressMonitor();
        try {
            // Called only to make sure primaryKey is built. Its returned list is not needed.
            getConstraints(monitor);
            if (primaryKey != null) {
                // Only primary key columns are checked. In Cassandra these include the partition
                // key columns.
                for (CasTableKey.KeyColumn col : primaryKey.getAttributeReferences(monitor)) {
                    // The comparison is exact and case-sensitive against the column name.
                    if (col.getName().equals(name)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while building or reading the key is logged, and the column is reported
            // as not a key.
            log.warn(e);
        }
        return false;
    }

    @Override
    protected List<ColumnMetadata> getMetaColumns() {
        // Columns keep the order of the metadata's column map. toList returns an unmodifiable
        // list.
        return metadata.getColumns().values().stream().toList();
    }

    public class IndexCache extends AbstractObjectCache<CasTable, CasTableIndex>
    {
        @Override
        public Collection<CasTableIndex> getAllObjects(DBRProgressMonitor monitor, CasTable table)
        {
            // The index list is built only while the cache is not fully loaded, so later calls
            // reuse it until refreshObject clears it.
            if (!isFullyCached()) {
                List<CasTableIndex> indexes = new ArrayList<>();
                for (IndexMetadata imd : metadata.getIndexes().values()) {
                    indexes.add(new CasTableIndex(table, imd));
                    // Cancellation is checked after each index is added, so a cancelled load still
                    // stores at least the first index. The partial list is still passed to
                    // setCache.
                    if (monitor.isCanceled()) {
                        break;
                    }
                }
                setCache(indexes);
            }

            return getCachedObjects();
        }

        @Override
        public CasTableIndex getObject(DBRProgressMonitor monitor, CasTable table, String name) throws DBException {
            // The name lookup goes through getAllObjects, so the first lookup also fills the
            // cache.
            return DBUtils.findObject(getAllObjects(monitor, table), name);
        }

    }
}
