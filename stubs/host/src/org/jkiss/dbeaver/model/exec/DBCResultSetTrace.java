/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.model.exec.trace.DBCTrace;

public interface DBCResultSetTrace {
    DBCTrace getExecutionTrace();
}
