/*
 * Runs a prepared CQL statement through the driver's asynchronous API and waits for the result.
 * The constructor binds the statement with no values and applies the session's consistency level,
 * plus tracing if the connection enables it. Callers can swap in a bound statement with values
 * through updateBoundStatement before executeStatement submits it. During execution the future is
 * exposed in resultSetFuture so cancelBlock can abort it.
 */
package com.renritor.db.cassandra.exec;

import com.datastax.oss.driver.api.core.CqlSession;
import com.datastax.oss.driver.api.core.cql.AsyncResultSet;
import com.datastax.oss.driver.api.core.cql.BoundStatement;
import com.datastax.oss.driver.api.core.cql.PreparedStatement;
import com.datastax.oss.driver.api.core.cql.Statement;
import com.renritor.db.cassandra.CasConstants;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.qm.QMUtils;
import org.jkiss.utils.CommonUtils;

/**
 * Cassandra prepared statement
 */
public class CasPreparedStatement extends CasBaseStatement {

    private final PreparedStatement statement;
    private BoundStatement boundStatement;

    public CasPreparedStatement(CasSession session, PreparedStatement statement) {
        super(session, statement.getQuery());
        this.statement = statement;
        this.boundStatement = statement.bind();
        // Driver statements are immutable, so each setter returns a new instance that has to be
        // assigned back.
        this.boundStatement = boundStatement.setConsistencyLevel(getSession().getExecutionContext().getCurrentConsistencyLevel());
        if (CommonUtils.toBoolean(getSession().getDataSource().getContainer().getConnectionConfiguration().getProviderProperty(CasConstants.PROP_ENABLE_QUERY_TRACE))) {
            this.boundStatement = boundStatement.enableTracing();
        }
    }

    public PreparedStatement getStatement() {
        return statement;
    }

    public BoundStatement getBoundStatement() {
        return boundStatement;
    }

    /**
     * Replaces the statement that the next execution sends, for example after values have been
     * bound; the consistency level and tracing set in the constructor carry over only if the new
     * statement already has them.
     */
    public void updateBoundStatement(BoundStatement statement) {
        this.boundStatement = statement;
    }

    @Override
    public boolean executeStatement() throws DBCException {
        executeError = null;
        if (getSession().isLoggingEnabled()) {
            QMUtils.getDefaultHandler().handleStatementExecuteBegin(
                this);
        }

        startBlock("Execute Cassandra statement");
        try {
            getSession().getProgressMonitor().subTask(getQueryString());

            CqlSession sessionImpl = getSession().getImpl();
            // The timeout is held in seconds: 30 becomes 30000 ms, which is used both as the
            // driver request timeout and as the limit on waiting for the future; 0 or less waits
            // with no limit.
            long timeoutMs = statementTimeout * 1000;
            if (timeoutMs > 0) {
                // The timeout is stored on the bound statement, so it also applies to later
                // executions of this same object.
                boundStatement = boundStatement.setTimeout(Duration.ofMillis(timeoutMs));
            }
            resultSetFuture = sessionImpl.executeAsync(boundStatement);
            try {
                if (timeoutMs > 0) {
                    result = resultSetFuture.toCompletableFuture().get(timeoutMs, TimeUnit.MILLISECONDS);
                } else {
                    result = resultSetFuture.toCompletableFuture().get();
                }
            } finally {
                // Clearing the future in finally, even on timeout or failure, keeps a later
                // cancelBlock from cancelling a finished request.
                resultSetFuture = null;
            }

            // True means a result is available to openResultSet.
            return result != null;
        } catch (Throwable e) {
            throw handleExecuteError(e);
        } finally {
            endBlock();

            // executeError is cleared at the start, so it holds only this run's failure.
            if (getSession().isLoggingEnabled()) {
                QMUtils.getDefaultHandler().handleStatementExecuteEnd(
                    this, -1, executeError);
            }
        }
    }

    @Override
    public Statement getStatementImpl() {
        return boundStatement;
    }
}
