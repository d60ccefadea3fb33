/*
 * Binds a session to a CasExecutionContext, which supplies the driver CqlSession, the data source
 * and the consistency level read by statements. Every statement it prepares is a
 * CasSimpleStatement, whatever type or flags are requested.
 */
package com.renritor.db.cassandra.exec;

import com.datastax.oss.driver.api.core.CqlSession;
import com.renritor.db.cassandra.model.CasDataSource;
import com.renritor.db.cassandra.model.CasExecutionContext;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.exec.DBCStatementType;
import org.jkiss.dbeaver.model.impl.AbstractSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class CasSession extends AbstractSession {

    private final CasExecutionContext executionContext;

    public CasSession(@NotNull DBRProgressMonitor monitor, @NotNull DBCExecutionPurpose purpose, @Nullable String taskTitle,
        CasExecutionContext executionContext) {
        super(monitor, purpose, taskTitle);
        this.executionContext = executionContext;
    }

    /**
     * Reads the driver session from the execution context on each call rather than caching it.
     */
    public CqlSession getImpl() {
        return this.executionContext.getSession();
    }

    @Override
    public CasExecutionContext getExecutionContext() {
        return executionContext;
    }

    @Override
    public CasDataSource getDataSource() {
        return executionContext.getDataSource();
    }

    /**
     * The type, scrollable, updatable and returnGeneratedKeys arguments are not used; the query
     * text alone builds the statement.
     */
    @Override
    public DBCStatement prepareStatement(@NotNull DBCStatementType type, @NotNull String query, boolean scrollable, boolean updatable, boolean returnGeneratedKeys)
        throws DBCException {
        return new CasSimpleStatement(this, query);
    }

    /**
     * Interrupting the thread wakes a blocked wait such as the future get in
     * CasSimpleStatement.executeStatement, which then fails with InterruptedException.
     */
    @Override
    public void cancelBlock(@NotNull DBRProgressMonitor monitor, @Nullable Thread blockThread) throws DBException {
        if (blockThread != null) {
            blockThread.interrupt();
        } else {
            // Just forget this session
            executionContext.close();
        }
    }
}
