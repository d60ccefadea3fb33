/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.impl;

import java.util.Map;
import org.jkiss.dbeaver.model.DBPDataSourceInfo;

public abstract class AbstractDataSourceInfo implements DBPDataSourceInfo {
    public Map<String, Object> getDatabaseProductDetails() {
        return Map.of();
    }

    public String getSchemaTerm() {
        return "Schema";
    }

    public String getProcedureTerm() {
        return "Procedure";
    }

    public String getCatalogTerm() {
        return "Catalog";
    }

    public boolean supportsIndexes() {
        return true;
    }
}
