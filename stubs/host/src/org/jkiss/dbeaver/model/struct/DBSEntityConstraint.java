/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.model.DBPEvaluationContext;

public interface DBSEntityConstraint extends DBSObject {
    DBSEntityConstraintType getConstraintType();

    default String getFullyQualifiedName(DBPEvaluationContext context) {
        return getName();
    }
}
