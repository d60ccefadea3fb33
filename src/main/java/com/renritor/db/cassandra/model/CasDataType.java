/*
 * Wraps a driver DataType for the generic type layer. Name and numeric ID come straight from the
 * driver type, and the data kind is worked out by the data source from both.
 */
package com.renritor.db.cassandra.model;

import com.datastax.oss.driver.api.core.type.DataType;

import org.jkiss.dbeaver.model.DBPDataKind;

/**
 * Cassandra datatype implementation
 */
public class CasDataType extends CasAbstractDataType {

    /**
     * Driver type that every getter reads.
     */
    private final DataType dataType;

    public CasDataType(CasDataSource dataSource, DataType dataType)
    {
        super(dataSource);
        this.dataType = dataType;
    }

    /**
     * Uses the driver's text form of the type, which also becomes the key for the data kind
     * lookup.
     */
    @Override
    public String getTypeName() {
        return dataType.toString();
    }

    /**
     * Uses the native protocol code as the type ID.
     */
    @Override
    public int getTypeID() {
        return dataType.getProtocolCode();
    }

    /**
     * Asks the data source each time with name and code; nothing is cached here.
     */
    @Override
    public DBPDataKind getDataKind() {
        return getDataSource().resolveDataKind(dataType.toString(), getTypeID());
    }

}
