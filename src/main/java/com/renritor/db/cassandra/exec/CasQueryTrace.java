/*
 * Wraps the driver's execution info for one query so it can be returned as the framework's trace
 * object.
 */
package com.renritor.db.cassandra.exec;

import com.datastax.oss.driver.api.core.cql.ExecutionInfo;

import org.jkiss.dbeaver.model.exec.trace.DBCTrace;

public class CasQueryTrace implements DBCTrace {
    private final ExecutionInfo executionInfo;

    public CasQueryTrace(ExecutionInfo executionInfo) {
        this.executionInfo = executionInfo;
    }

    public ExecutionInfo getExecutionInfo() {
        return executionInfo;
    }
}
