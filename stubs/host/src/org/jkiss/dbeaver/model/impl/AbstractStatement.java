/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.model.exec.DBCSession;

public abstract class AbstractStatement<SESSION extends DBCSession> {
}
