/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.struct.cache;

import java.util.Collection;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

/** Children of one owner, loaded once and then looked up by name. */
public interface DBSObjectCache<OWNER extends DBSObject, OBJECT extends DBSObject> {
    Collection<OBJECT> getAllObjects(DBRProgressMonitor monitor, OWNER owner) throws DBException;
    OBJECT getObject(DBRProgressMonitor monitor, OWNER owner, String name) throws DBException;
    Collection<OBJECT> getCachedObjects();
    OBJECT getCachedObject(String name);
    void cacheObject(OBJECT object);
    void removeObject(OBJECT object);
    boolean isFullyCached();
    void clearCache();
}
