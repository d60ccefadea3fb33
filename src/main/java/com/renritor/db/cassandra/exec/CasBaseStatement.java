/*
 * Holds the state shared by Cassandra statement types: the query text, the last asynchronous
 * result, paging offset and limit, a timeout in seconds and the pending driver future. Subclasses
 * run the query, store the result in result and the in-flight future in resultSetFuture.
 * openResultSet and getStatementWarnings read that stored result, and cancelBlock uses the future
 * from another thread. Each execution yields a single result: nextResults clears it and reports
 * that nothing follows.
 */
package com.renritor.db.cassandra.exec;

import com.datastax.oss.driver.api.core.cql.AsyncResultSet;
import com.datastax.oss.driver.api.core.cql.ExecutionInfo;
import com.datastax.oss.driver.api.core.cql.Statement;

import java.util.List;
import java.util.concurrent.CompletionStage;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionSource;
import org.jkiss.dbeaver.model.impl.AbstractStatement;
import org.jkiss.dbeaver.model.qm.QMUtils;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;

/**
 * Base Cassandra statement
 */
public abstract class CasBaseStatement extends AbstractStatement<CasSession> {

    private static final Log log = Log.getLog(CasBaseStatement.class);

    protected final String query;

    protected DBCExecutionSource source;
    protected AsyncResultSet result;
    protected Throwable executeError;

    protected long offset;
    protected long limit;

    /**
     * -1 means no update count is known; nothing in this class ever sets another value.
     */
    protected long updateCount = -1;

    protected int statementTimeout;
    /**
     * volatile because cancelBlock reads this from a different thread than the one running the
     * query.
     */
    protected volatile CompletionStage<AsyncResultSet> resultSetFuture;

    protected CasBaseStatement(CasSession session, String query) {
        super(session);
        this.query = query;

        // The statement is registered with the query manager only when session logging is on,
        // which matches the execute begin and end calls in subclasses.
        if (session.isLoggingEnabled()) {
            QMUtils.getDefaultHandler().handleStatementOpen(this);
        }
    }

    /**
     * Returns statement query.
     *
     * @return query string
     */
    @Override
    public String getQueryString() {
        return query;
    }

    @Override
    public DBCExecutionSource getStatementSource() {
        return source;
    }

    @Override
    public void setStatementSource(DBCExecutionSource source) {
        this.source = source;
    }

    @Override
    public CasResultSet openResultSet()
    {
        // Returns null before any execution, or after nextResults has cleared the result.
        if (result == null) {
            return null;
        }
        return new CasResultSet(this, result);
    }

    @Override
    public long getUpdateRowCount() {
        return updateCount;
    }

    @Override
    public boolean nextResults() {
        updateCount = -1;
        result = null;
        return false;
    }

    @Override
    public void setLimit(long offset, long limit) {
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public Throwable[] getStatementWarnings() {
        if (this.result != null) {
            ExecutionInfo executionInfo = this.result.getExecutionInfo();
            if (executionInfo != null && !CommonUtils.isEmpty(executionInfo.getWarnings()) ) {
                List<String> warnings = executionInfo.getWarnings();

                // Each driver warning string is wrapped in a plain Exception, one per warning in
                // order; null is returned when there is no result, no execution info or no
                // warnings.
                Throwable[] result = new Throwable[warnings.size()];
                for (int i = 0; i< warnings.size(); i++) {
                    String warning = warnings.get(i);
                    result[i] = new Exception(warning);
                }
                return result;
            }


        }
        return null;
    }

    @Override
    public void cancelBlock(DBRProgressMonitor monitor, Thread blockThread) throws DBException {
        // The field is read once into a local because the executing thread sets it to null when it
        // finishes.
        CompletionStage<AsyncResultSet> rsFuture = resultSetFuture;
        if (rsFuture != null) {
            // cancel(true) fails if the future has already completed, and that is reported as an
            // error rather than ignored.
            if (!rsFuture.toCompletableFuture().cancel(true)) {
                throw new DBException("Can't cancel future result set");
            }
        } else {
            if (blockThread == null) {
                throw new DBException("Can't cancel - no future result set");
            } else {
                // With no pending future, interrupting the blocked thread is the only way to stop
                // it.
                blockThread.interrupt();
            }
        }
    }

    @Override
    public void setStatementTimeout(int timeout) {
        this.statementTimeout = timeout;
    }

    @Override
    public void setResultsFetchSize(int fetchSize) {
    }


    public long getOffset() {
        return offset;
    }

    public long getLimit() {
        return limit;
    }

    public abstract Statement getStatementImpl();


    protected DBCException handleExecuteError(Throwable ex)
    {
        // The raw cause is kept in executeError so the query manager's end-of-execution callback
        // can report it; non-DBC errors are wrapped with the session's execution context.
        executeError = ex;
        if (ex instanceof DBCException) {
            return (DBCException) ex;
        } else {
            return new DBCException(ex, getSession().getExecutionContext());
        }
    }

    /**
     * startBlock and endBlock must be called in pairs around blocking work so the progress monitor
     * can offer cancellation.
     */
    public void startBlock(String name) {
        getSession().getProgressMonitor().startBlock(this, name);
    }

    public void endBlock() {
        getSession().getProgressMonitor().endBlock();
    }

}
