/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBCExecutionContextDefaults;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public abstract class AbstractExecutionContext<DATASOURCE extends DBPDataSource, CONTAINER> implements DBCExecutionContext {
    protected final DATASOURCE dataSource;
    protected final String purpose;
    private boolean closed;

    protected AbstractExecutionContext(DATASOURCE dataSource, String purpose) {
        this.dataSource = dataSource;
        this.purpose = purpose;
    }

    public DATASOURCE getDataSource() {
        return dataSource;
    }

    public String getContextName() {
        return purpose;
    }

    /** Applies the connection's start settings: the default catalog of the context is refreshed. */
    protected boolean initContextBootstrap(DBRProgressMonitor monitor, boolean autoCommit) throws DBException {
        // The autoCommit argument is ignored in this stub, unlike the host, which also sets the
        // connection's auto-commit mode here.
        DBCExecutionContextDefaults<?, ?> defaults = getContextDefaults();
        return defaults == null || defaults.refreshDefaults(monitor, true);
    }

    protected void closeContext() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }
}
