/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.impl.data;

import org.jkiss.dbeaver.model.data.DBDCollection;

public abstract class AbstractDatabaseList implements DBDCollection {
}
