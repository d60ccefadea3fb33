/*
 * Base for the connector's single values; it holds the execution context and keyspace name the
 * value belongs to. The copy constructor shares both references with the source value.
 */
package com.renritor.db.cassandra.data;

import com.renritor.db.cassandra.model.CasExecutionContext;

import org.jkiss.dbeaver.model.data.DBDValue;

public abstract class CasAbstractValue implements DBDValue {

    protected final CasExecutionContext executionContext;
    protected final String keyspace;

    public CasAbstractValue(CasExecutionContext executionContext, String keyspace) {
        this.executionContext = executionContext;
        this.keyspace = keyspace;
    }

    public CasAbstractValue(CasAbstractValue value) {
        this.executionContext = value.executionContext;
        this.keyspace = value.keyspace;
    }
}
