/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;

public abstract class AbstractResultSet<SESSION extends DBCSession, STATEMENT extends DBCStatement> implements DBCResultSet {
    protected final SESSION session;
    protected final STATEMENT statement;

    protected AbstractResultSet(SESSION session, STATEMENT statement) {
        this.session = session;
        this.statement = statement;
    }

    public SESSION getSession() {
        return session;
    }

    public STATEMENT getSourceStatement() {
        return statement;
    }
}
