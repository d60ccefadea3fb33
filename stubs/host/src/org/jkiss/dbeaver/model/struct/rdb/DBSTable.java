/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.struct.rdb;

import java.util.Collection;
import java.util.List;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntity;

public interface DBSTable extends DBSEntity {
    boolean isView();
    Collection<? extends DBSTableIndex> getIndexes(DBRProgressMonitor monitor) throws DBException;
    List<? extends DBSTrigger> getTriggers(DBRProgressMonitor monitor) throws DBException;
    String getFullyQualifiedName(DBPEvaluationContext context);
}
