/*
 * Builds a driver SimpleStatement from query text and runs it, blocking until the result arrives
 * or the timeout passes. Consistency level and tracing are fixed when the statement is
 * constructed. executeStatement adds the timeout, stores the result for the base class, and
 * reports start and end to the query manager when logging is on.
 */
package com.renritor.db.cassandra.exec;

import com.datastax.oss.driver.api.core.CqlSession;
import com.datastax.oss.driver.api.core.cql.ColumnDefinitions;
import com.datastax.oss.driver.api.core.cql.SimpleStatement;
import com.datastax.oss.driver.api.core.cql.Statement;
import com.renritor.db.cassandra.CasConstants;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.qm.QMUtils;
import org.jkiss.utils.CommonUtils;

public class CasSimpleStatement extends CasBaseStatement {

    /**
     * Driver statements are immutable, so each setter returns a new instance and this field is
     * reassigned after every change.
     */
    private Statement builtStatement;

    /**
     * Creates new Cas statement.
     *
     * @param session
     * @param query
     */
    public CasSimpleStatement(CasSession session, String query) {
        super(session, query);
        this.builtStatement = SimpleStatement.newInstance(query);

        // The consistency level is read once here, so a later change to the context's level does
        // not affect a statement already created.
        this.builtStatement = builtStatement.setConsistencyLevel(getSession().getExecutionContext()
            .getCurrentConsistencyLevel());
        // Tracing is enabled only when the connection's provider property for query tracing
        // converts to true.
        if (CommonUtils.toBoolean(getSession().getDataSource()
            .getContainer()
            .getConnectionConfiguration()
            .getProviderProperty(CasConstants.PROP_ENABLE_QUERY_TRACE))) {
            this.builtStatement = builtStatement.setTracing(true);
        }
    }

    public Statement getStatementImpl() {
        return this.builtStatement;
    }

    @Override
    public boolean executeStatement() throws DBCException {
        // Cleared first so the end report does not carry a value left by an earlier execution.
        executeError = null;
        if (getSession().isLoggingEnabled()) {
            QMUtils.getDefaultHandler().handleStatementExecuteBegin(this);
        }
        startBlock("Execute statement");
        try {
            CqlSession sessionImpl = getSession().getImpl();

            // The cast applies before the multiplication, so the product is computed in long: a
            // 30-second timeout gives 30000 ms, while zero or a negative value means no timeout is
            // set and the wait is unbounded.
            long timeoutMs = (long) this.statementTimeout * 1000;
            if (timeoutMs > 0) {
                builtStatement = builtStatement.setTimeout(Duration.ofMillis(timeoutMs));
            }

            resultSetFuture = sessionImpl.executeAsync(builtStatement);
            try {
                // The same limit bounds the wait here; when it expires, get throws
                // TimeoutException, which goes to handleExecuteError.
                if (timeoutMs > 0) {
                    result = resultSetFuture.toCompletableFuture().get(timeoutMs, TimeUnit.MILLISECONDS);
                } else {
                    result = resultSetFuture.toCompletableFuture().get();
                }
            } finally {
                // The pending future is cleared whether the wait succeeds or fails.
                resultSetFuture = null;
            }

            ColumnDefinitions resultColumns = result.getColumnDefinitions();

            // Statements that return no columns, such as an INSERT, leave result null, so the
            // method returns false.
            if (resultColumns == null || resultColumns.size() == 0) {
                // No results
                this.result = null;
            }
            return result != null;
        } catch (Throwable e) {
            throw handleExecuteError(e);
        } finally {
            // endBlock and the end report run on success and on failure alike, after any error has
            // been passed to handleExecuteError.
            endBlock();
            if (getSession().isLoggingEnabled()) {
                QMUtils.getDefaultHandler().handleStatementExecuteEnd(this, -1, executeError);
            }
        }
    }
}
