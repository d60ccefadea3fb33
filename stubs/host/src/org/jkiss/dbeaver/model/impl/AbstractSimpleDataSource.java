/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.model.exec.DBCExecutionContext;

public abstract class AbstractSimpleDataSource<EXEC_CONTEXT extends DBCExecutionContext> {
}
