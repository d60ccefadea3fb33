/*
 * Base for the connector's collection values: a cloneable database list that carries the execution
 * context and keyspace name. The copy constructor shares both references, so a copy stays in the
 * same context.
 */
package com.renritor.db.cassandra.data;

import com.renritor.db.cassandra.model.CasExecutionContext;

import org.jkiss.dbeaver.model.data.DBDValueCloneable;
import org.jkiss.dbeaver.model.impl.data.AbstractDatabaseList;

public abstract class CasCollectionValue extends AbstractDatabaseList implements DBDValueCloneable {

    protected final CasExecutionContext executionContext;
    protected final String keyspace;

    public CasCollectionValue(CasExecutionContext executionContext, String keyspace) {
        this.executionContext = executionContext;
        this.keyspace = keyspace;
    }

    public CasCollectionValue(CasCollectionValue value) {
        this.executionContext = value.executionContext;
        this.keyspace = value.keyspace;
    }
}
