/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;

public abstract class AbstractResultSet<SESSION extends DBCSession, STATEMENT extends DBCStatement> {
}
