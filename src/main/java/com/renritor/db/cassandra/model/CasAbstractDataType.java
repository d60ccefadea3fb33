/*
 * Base for the Cassandra data type objects, which are bound to their owning CasDataSource at
 * construction.
 */
package com.renritor.db.cassandra.model;

import org.jkiss.dbeaver.model.impl.struct.AbstractDataType;

public abstract class CasAbstractDataType extends AbstractDataType<CasDataSource> {
    public CasAbstractDataType(CasDataSource dataSource)
    {
        super(dataSource);
    }

}
