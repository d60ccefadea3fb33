/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.sql;

import java.util.EnumSet;

public class SQLDialectFeatures {
    public enum ProjectionAliasVisibilityScope {
        WHERE,
        GROUP_BY,
        HAVING,
        ORDER_BY
    }

    public EnumSet<ProjectionAliasVisibilityScope> getProjectionAliasVisibilityScope() {
        return EnumSet.allOf(ProjectionAliasVisibilityScope.class);
    }
}
