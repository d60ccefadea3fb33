/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;

public abstract class AbstractStatement<SESSION extends DBCSession> implements DBCStatement {
    private final SESSION session;

    protected AbstractStatement(SESSION session) {
        this.session = session;
    }

    public SESSION getSession() {
        return session;
    }

    public void close() {
    }
}
