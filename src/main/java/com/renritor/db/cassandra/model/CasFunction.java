/*
 * Exposes a keyspace user-defined function as a navigator object built on driver FunctionMetadata.
 * It shows signature, return type and language, and its script text is the function body as stored
 * in the metadata.
 */
package com.renritor.db.cassandra.model;

import com.datastax.oss.driver.api.core.metadata.schema.FunctionMetadata;
import com.datastax.oss.driver.api.core.type.DataType;

import java.util.Map;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPScriptObject;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * Cassandra keyspace function
 */
public class CasFunction implements DBSObject, DBPScriptObject {

    /**
     * Owning keyspace, used as parent and to reach the data source.
     */
    private final CasKeyspace keyspace;
    /**
     * Driver metadata read on every call.
     */
    private final FunctionMetadata metadata;

    public CasFunction(CasKeyspace keyspace, FunctionMetadata metadata)
    {
        this.keyspace = keyspace;
        this.metadata = metadata;
    }

    /**
     * Same text as the signature.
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
     * Name without argument types; overloads share it.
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
     * Full signature with argument types, which tells overloads apart.
     */
    @Property(viewable = true)
    public String getSignature()
    {
        return metadata.getSignature().toString();
    }

    @Property
    public DataType getReturnType()
    {
        return metadata.getReturnType();
    }

    /**
     * Language the body is written in, as given by the driver.
     */
    @Property
    public String getLanguage()
    {
        return metadata.getLanguage();
    }

    /**
     * Gives only the body; no CREATE FUNCTION header is added, and the options are not used.
     */
    @Override
    public String getObjectDefinitionText(DBRProgressMonitor monitor, Map<String, Object> options) {
        return metadata.getBody();
    }

}
