package com.renritor.db.cassandra.model;

import com.datastax.oss.driver.api.core.CqlIdentifier;
import com.datastax.oss.driver.api.core.metadata.schema.IndexKind;
import com.datastax.oss.driver.api.core.metadata.schema.IndexMetadata;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraintType;
import org.jkiss.dbeaver.model.struct.rdb.DBSIndexType;
import org.jkiss.dbeaver.model.struct.rdb.DBSTable;
import org.jkiss.dbeaver.model.struct.rdb.DBSTableIndex;
import org.jkiss.utils.CommonUtils;

/**
 * Table index/Index
 */
public class CasTableIndex implements DBSTableIndex {

    private static final Log log = Log.getLog(CasTableIndex.class);
    private final CasTable table;
    private String name;
    private String query;
    private String target;
    private String indexClassName;
    private boolean isCustom;
    private final boolean persisted;

    private final List<CasTableIndexColumn> indexColumns = new ArrayList<>();

    /**
     * Built from driver metadata. The target can hold several comma-separated column names.
     */
    public CasTableIndex(CasTable table, IndexMetadata metadata) {
        this.table = table;
        this.name=metadata.getName().toString();
        this.query=metadata.describe(true);
        this.target=metadata.getTarget();
        this.isCustom =metadata.getKind()== IndexKind.CUSTOM;
        this.indexClassName=metadata.getClassName().orElse(null);
        this.persisted=true;
    }

    /**
     * Constructor used to create new index
     *
     * @param table     table
     * @param name      index name
     * @param persisted is index persisted
     */
    public CasTableIndex(CasTable table, String name, boolean persisted) {
        this.table = table;
        this.name = name;
        this.persisted = persisted;
    }

    @NotNull
    @Override
    public DBSTable getContainer() {
        return table;
    }

    @Override
    public CasTable getTable() {
        return table;
    }

    public String getIndexClassName() {
        return indexClassName;
    }

    public void setIndexClassName(String indexClassName) {
        this.indexClassName = indexClassName;
    }

    @Property(viewable = true, order = 2)
    public boolean isCustom() {
        return isCustom;
    }

    public void setCustom(boolean custom) {
        isCustom = custom;
    }

    @Override
    public boolean isUnique() { return false;}

    @Override
    public boolean isPrimary() {
        return false;
    }

    @Override
    public DBSIndexType getIndexType() {
        // Always reported as clustered, and never as unique or primary.
        return DBSIndexType.CLUSTERED;
    }

    /**
     * Columns are resolved lazily, and only while the list is empty and a target is set. A target
     * of "a, b" gives columns a and b: parts are trimmed and blank parts are skipped. Each name is
     * CQL text, so "City" in double quotes names the column City.
     */
    @Override
    public List<CasTableIndexColumn> getAttributeReferences(DBRProgressMonitor monitor) {
        if (CommonUtils.isEmpty(indexColumns) && CommonUtils.isNotEmpty(target)) {
            try {
                if (target.contains(",")) {
                    String[] columnNames = target.split(",");
                    for (String part : columnNames) {
                        if (CommonUtils.isNotEmpty(part)) {
                            CasTableColumn attribute = table.getAttribute(monitor, targetColumn(part.trim()));
                            indexColumns.add(new CasTableIndexColumn(this, attribute));
                        }
                    }
                } else {
                    CasTableColumn attribute = table.getAttribute(monitor, targetColumn(target));
                    indexColumns.add(new CasTableIndexColumn(this, attribute));
                }
            } catch (DBException e) {
                // Columns resolved before the failure are kept. Once the list is non-empty, later
                // calls do not resolve again.
                log.warn("Can't find index '" + getName() + "' column", e);
            }
        }
        return indexColumns;
    }

    /**
     * The column a target names, by the driver's CQL identifier rules; a target that is no
     * identifier, such as keys(m), is kept as it is.
     */
    private static String targetColumn(String target) {
        try {
            return CqlIdentifier.fromCql(target).asInternal();
        } catch (IllegalArgumentException e) {
            return target;
        }
    }

    /**
     * Adds a column to this index.
     * @param column index column
     */
    public void addIndexColumn(CasTableIndexColumn column) {
        // Any column added here stops the lazy resolution from the target.
        indexColumns.add(column);
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSEntity getParentObject() {
        return table;
    }

    @Override
    public DBPDataSource getDataSource() {
        return table.getDataSource();
    }

    @Override
    public DBSEntityConstraintType getConstraintType() {
        return DBSEntityConstraintType.INDEX;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean isPersisted() {
        return persisted;
    }

    @Override
    public String getFullyQualifiedName(DBPEvaluationContext context) {
        // The index lives in its table's keyspace, so the name is qualified by that keyspace.
        return DBUtils.getFullQualifiedName(getDataSource(), table.getKeyspace(), this);
    }

    @Property(viewable = true)
    public String getQuery() {
        return query;
    }
}
