/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.model.DBPDataSource;

public abstract class AbstractDataSourceProvider<DATASOURCE extends DBPDataSource> {
}
