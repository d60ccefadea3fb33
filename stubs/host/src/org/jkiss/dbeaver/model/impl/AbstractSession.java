/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public abstract class AbstractSession implements DBCSession {
    private final DBRProgressMonitor monitor;
    private final DBCExecutionPurpose purpose;
    private final String taskTitle;

    protected AbstractSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String taskTitle) {
        this.monitor = monitor;
        this.purpose = purpose;
        this.taskTitle = taskTitle;
    }

    public DBRProgressMonitor getProgressMonitor() {
        return monitor;
    }

    public DBCExecutionPurpose getPurpose() {
        return purpose;
    }

    public String getTaskTitle() {
        return taskTitle;
    }

    /** Only the user's own queries go to the query manager. */
    public boolean isLoggingEnabled() {
        return purpose == DBCExecutionPurpose.USER;
    }

    public void close() {
    }
}
