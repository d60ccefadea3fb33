/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model;

import java.util.Map;
import org.osgi.framework.Version;

public interface DBPDataSourceInfo {
    String getDatabaseProductName();
    String getDatabaseProductVersion();
    Map<String, Object> getDatabaseProductDetails();
    Version getDatabaseVersion();
    String getDriverName();
    String getDriverVersion();
    String getSchemaTerm();
    String getProcedureTerm();
    String getCatalogTerm();
    boolean supportsIndexes();
}
