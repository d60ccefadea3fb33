/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.struct.cache;

import java.util.ArrayList;
import java.util.List;
import org.jkiss.dbeaver.model.struct.DBSObject;

public abstract class AbstractObjectCache<OWNER extends DBSObject, OBJECT extends DBSObject> implements DBSObjectCache<OWNER, OBJECT> {
    private List<OBJECT> objects;

    /** Exact name first, then ignoring case; null when not cached. */
    public OBJECT getCachedObject(String name) {
        List<OBJECT> list = objects;
        if (list == null || name == null) {
            return null;
        }
        for (OBJECT object : list) {
            if (name.equals(object.getName())) {
                return object;
            }
        }
        for (OBJECT object : list) {
            if (name.equalsIgnoreCase(object.getName())) {
                return object;
            }
        }
        return null;
    }

    public List<OBJECT> getCachedObjects() {
        return objects == null ? new ArrayList<>() : new ArrayList<>(objects);
    }

    public synchronized void setCache(List<OBJECT> objects) {
        this.objects = new ArrayList<>(objects);
    }

    public synchronized void cacheObject(OBJECT object) {
        if (objects == null) {
            objects = new ArrayList<>();
        }
        objects.add(object);
    }

    public synchronized void removeObject(OBJECT object) {
        if (objects != null) {
            objects.remove(object);
        }
    }

    public boolean isFullyCached() {
        return objects != null;
    }

    public synchronized void clearCache() {
        objects = null;
    }
}
