/*
 * A keyspace of the cluster. Its tables, user types, functions and aggregates are built from the
 * driver's KeyspaceMetadata on first use; a keyspace made for a new-object editor has no metadata
 * and no children.
 */
package com.renritor.db.cassandra.model;

import com.datastax.oss.driver.api.core.metadata.schema.AggregateMetadata;
import com.datastax.oss.driver.api.core.metadata.schema.FunctionMetadata;
import com.datastax.oss.driver.api.core.metadata.schema.KeyspaceMetadata;
import com.datastax.oss.driver.api.core.metadata.schema.TableMetadata;
import com.datastax.oss.driver.api.core.type.DataType;
import com.datastax.oss.driver.api.core.type.UserDefinedType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.cache.BasicObjectCache;
import org.jkiss.dbeaver.model.struct.rdb.DBSSchema;

/**
 * Cassandra keyspace
 */
public class CasKeyspace implements DBSSchema {

    private final CasDataSource dataSource;
    private final String name;
    /**
     * Option names mapped to values, rendered as a CQL map literal by getReplication.
     */
    private final Map<String, String> replication;
    /**
     * Null for keyspaces built by the second constructor, which makes isPersisted false and leaves
     * every child collection empty.
     */
    private final KeyspaceMetadata metadata;
    /**
     * Filled all at once by getTables; its fully-cached flag, not a null check, decides whether
     * the tables are rebuilt.
     */
    private final BasicObjectCache<CasKeyspace, CasTable> tableCache = new BasicObjectCache<>();
    /**
     * Null until first requested, like functions and aggregates below; once built, none of them is
     * reset anywhere in this class.
     */
    private List<CasUserType> userTypes;
    private List<CasFunction> functions;
    private List<CasAggregate> aggregates;

    /**
     * The name is kept in the driver's internal, unquoted form from asInternal.
     */
    public CasKeyspace(CasDataSource dataSource, KeyspaceMetadata metadata) {
        this.dataSource = dataSource;
        this.name = metadata.getName().asInternal();
        this.replication = metadata.getReplication();
        this.metadata = metadata;
    }

    /**
     * Builds a keyspace with no driver metadata, such as the one the tests create for a
     * nonexistent name with an empty replication map.
     */
    public CasKeyspace(CasDataSource dataSource, String name, Map<String, String> replication) {
        this.dataSource = dataSource;
        this.name = name;
        this.replication = replication;
        this.metadata = null;
    }

    @Property(viewable = true, order = 1)
    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public CasDataSource getParentObject() {
        return dataSource;
    }

    @Override
    public CasDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public boolean isPersisted() {
        // True only for keyspaces built from driver metadata.
        return metadata != null;
    }

    /**
     * The replication options as a CQL map literal, e.g. {'class' : 'SimpleStrategy', 'replication_factor' : '1'}.
     */
    @Property(viewable = true, order = 2)
    public String getReplication() {
        // Example: {class=SimpleStrategy, replication_factor=1} gives {'class' : 'SimpleStrategy',
        // 'replication_factor' : '1'}, and an empty map gives {}. A length above 1 means an entry
        // already follows the brace, so a separator is needed; entries appear in the map's own
        // iteration order.
        StringBuilder cql = new StringBuilder("{");
        for (Map.Entry<String, String> option : replication.entrySet()) {
            if (cql.length() > 1) {
                cql.append(", ");
            }
            cql.append(quote(option.getKey())).append(" : ").append(quote(option.getValue()));
        }
        return cql.append("}").toString();
    }

    private static String quote(String value) {
        // Doubles each single quote, as CQL string literals require, so it's becomes 'it''s'.
        return "'" + value.replace("'", "''") + "'";
    }

    public BasicObjectCache<CasKeyspace, CasTable> getTableCache() {
        return tableCache;
    }

    @Association
    public Collection<CasTable> getTables(DBRProgressMonitor monitor) throws DBException {
        // On the first call, tables are built from the metadata and sorted with
        // DBUtils.nameComparator. Without metadata an empty list is stored, and later calls skip
        // the rebuild once isFullyCached reports true.
        if (!tableCache.isFullyCached()) {
            List<CasTable> tables = new ArrayList<>();
            if (metadata != null) {
                for (TableMetadata table : metadata.getTables().values()) {
                    tables.add(new CasTable(this, table));
                }
                tables.sort(DBUtils.nameComparator());
            }
            tableCache.setCache(tables);
        }
        return tableCache.getCachedObjects();
    }

    public CasTableBase getChild(DBRProgressMonitor monitor, String childName) throws DBException {
        // Fills the table cache first, so a lookup by name also works on the very first call.
        getTables(monitor);
        return tableCache.getCachedObject(childName);
    }

    @Association
    public Collection<CasUserType> getUserTypes(DBRProgressMonitor monitor) throws DBException {
        // Entries keep the order of the driver's map and are not sorted, unlike tables.
        if (userTypes == null) {
            userTypes = new ArrayList<>();
            if (metadata != null) {
                for (UserDefinedType type : metadata.getUserDefinedTypes().values()) {
                    userTypes.add(new CasUserType(this, type));
                }
            }
        }
        return userTypes;
    }

    /**
     * The user type that a driver data type names, or null when the type is not a user type of
     * this keyspace.
     */
    public CasUserType getUserType(DBRProgressMonitor monitor, DataType type) throws DBException {
        // Only a UserDefinedType can match. Its getName().toString() is compared with equals
        // against each cached user type name, and every other driver type, including a collection
        // of user types, yields null.
        if (type instanceof UserDefinedType) {
            String typeName = ((UserDefinedType) type).getName().toString();
            for (CasUserType userType : getUserTypes(monitor)) {
                if (userType.getName().equals(typeName)) {
                    return userType;
                }
            }
        }
        return null;
    }

    @Association
    public Collection<CasFunction> getFunctions(DBRProgressMonitor monitor) throws DBException {
        // Built once from the driver's function map; stays empty without metadata.
        if (functions == null) {
            functions = new ArrayList<>();
            if (metadata != null) {
                for (FunctionMetadata function : metadata.getFunctions().values()) {
                    functions.add(new CasFunction(this, function));
                }
            }
        }
        return functions;
    }

    @Association
    public Collection<CasAggregate> getAggregates(DBRProgressMonitor monitor) throws DBException {
        // Built once from the driver's aggregate map; stays empty without metadata.
        if (aggregates == null) {
            aggregates = new ArrayList<>();
            if (metadata != null) {
                for (AggregateMetadata aggregate : metadata.getAggregates().values()) {
                    aggregates.add(new CasAggregate(this, aggregate));
                }
            }
        }
        return aggregates;
    }
}
