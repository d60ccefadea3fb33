/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.impl.struct;

import org.jkiss.dbeaver.model.DBPDataSource;

public abstract class AbstractStructDataType<DATASOURCE extends DBPDataSource> extends AbstractDataType<DATASOURCE> {
    protected AbstractStructDataType(DATASOURCE dataSource) {
        super(dataSource);
    }
}
