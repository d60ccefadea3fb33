/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.model.exec.DBCExecutionContext;

public interface DBSStructureAssistant<CONTEXT extends DBCExecutionContext> {
}
