/*
 * Exposes one keyspace aggregate function as a read-only navigator object built on the driver's
 * AggregateMetadata. Name, description and signature all come from the metadata's signature. The
 * data source is taken from the parent keyspace, so the aggregate always belongs to the keyspace
 * it was built with.
 */
package com.renritor.db.cassandra.model;

import com.datastax.oss.driver.api.core.metadata.schema.AggregateMetadata;
import com.datastax.oss.driver.api.core.type.DataType;

import java.util.List;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * Cassandra keyspace aggregate function
 */
public class CasAggregate implements DBSObject {

    /**
     * Owning keyspace, returned as the parent and used to reach the data source.
     */
    private final CasKeyspace keyspace;
    /**
     * Driver metadata that every property getter reads on each call; nothing is cached here.
     */
    private final AggregateMetadata metadata;

    public CasAggregate(CasKeyspace keyspace, AggregateMetadata metadata)
    {
        this.keyspace = keyspace;
        this.metadata = metadata;
    }

    /**
     * Gives the full signature text, the same value that getSignature shows.
     */
    @Override
    public String getDescription()
    {
        return metadata.getSignature().toString();
    }

    @Override
    public CasKeyspace getParentObject()
    {
        return keyspace;
    }

    @Override
    public DBPDataSource getDataSource()
    {
        return keyspace.getDataSource();
    }

    /**
     * Gives only the function name part of the signature, without argument types, so two overloads
     * of an aggregate show the same name.
     */
    @Property(viewable = true)
    public String getName()
    {
        return metadata.getSignature().getName().toString();
    }

    @Override
    public boolean isPersisted()
    {
        return true;
    }

    /**
     * Full signature text from the driver, with argument types, which tells overloads apart.
     */
    @Property(viewable = true)
    public String getSignature()
    {
        return metadata.getSignature().toString();
    }

    @Property
    public List<DataType> getArgumentTypes()
    {
        return metadata.getSignature().getParameterTypes();
    }
    @Property
    public DataType getReturnType()
    {
        return metadata.getReturnType();
    }
    /**
     * CQL type of the aggregate's accumulated state, shown as a property.
     */
    @Property
    public DataType getStateType()
    {
        return metadata.getStateType();
    }

}
