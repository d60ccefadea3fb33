/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

/** A data source with one main execution context and any number of isolated ones. */
public abstract class AbstractSimpleDataSource<EXEC_CONTEXT extends DBCExecutionContext> implements DBPDataSource {
    private final DBPDataSourceContainer container;
    protected EXEC_CONTEXT executionContext;
    private final List<EXEC_CONTEXT> allContexts = new ArrayList<>();

    protected AbstractSimpleDataSource(DBPDataSourceContainer container) {
        this.container = container;
    }

    public DBPDataSourceContainer getContainer() {
        return container;
    }

    public DBPDataSource getDataSource() {
        return this;
    }

    public String getName() {
        return container.getName();
    }

    public String getDescription() {
        return null;
    }

    public DBSObject getParentObject() {
        return container;
    }

    public boolean isPersisted() {
        return true;
    }

    public EXEC_CONTEXT getDefaultContext(DBRProgressMonitor monitor, boolean meta) {
        return executionContext;
    }

    public List<EXEC_CONTEXT> getAllContexts() {
        synchronized (allContexts) {
            return new ArrayList<>(allContexts);
        }
    }

    public void addExecutionContext(EXEC_CONTEXT context) {
        synchronized (allContexts) {
            allContexts.add(context);
        }
    }

    public void removeExecutionContext(EXEC_CONTEXT context) {
        synchronized (allContexts) {
            allContexts.remove(context);
        }
    }

    /** Closes every open context. */
    public void shutdown(DBRProgressMonitor monitor) {
        for (EXEC_CONTEXT context : getAllContexts()) {
            context.close();
        }
    }

    public abstract Collection<? extends DBSObject> getChildren(DBRProgressMonitor monitor) throws DBException;

    public abstract DBSObject getChild(DBRProgressMonitor monitor, String childName) throws DBException;

    public abstract Class<? extends DBSObject> getPrimaryChildType(DBRProgressMonitor monitor) throws DBException;

    public abstract void cacheStructure(DBRProgressMonitor monitor, int scope) throws DBException;
}
