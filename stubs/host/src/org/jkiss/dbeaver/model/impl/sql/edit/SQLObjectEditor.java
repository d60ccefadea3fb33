/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.impl.sql.edit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;

/** Turns object creation and deletion into queued commands whose CQL the subclass writes. */
public abstract class SQLObjectEditor<OBJECT_TYPE extends DBSObject, CONTAINER_TYPE extends DBSObject> {

    public boolean canEditObject(OBJECT_TYPE object) {
        return true;
    }

    public boolean canCreateObject(Object container) {
        return true;
    }

    public boolean canDeleteObject(OBJECT_TYPE object) {
        return true;
    }

    public long getMakerOptions(DBPDataSource dataSource) {
        return 0;
    }

    public Class<? extends DBSObject>[] getChildTypes() {
        return null;
    }

    public abstract DBSObjectCache<? extends DBSObject, OBJECT_TYPE> getObjectsCache(OBJECT_TYPE object);

    protected abstract OBJECT_TYPE createDatabaseObject(DBRProgressMonitor monitor, DBECommandContext context, Object container, Object copyFrom, Map<String, Object> options) throws DBException;

    protected abstract void addObjectCreateActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectCreateCommand command, Map<String, Object> options) throws DBException;

    protected abstract void addObjectDeleteActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectDeleteCommand command, Map<String, Object> options) throws DBException;

    public OBJECT_TYPE createNewObject(DBRProgressMonitor monitor, DBECommandContext context, Object container, Object copyFrom, Map<String, Object> options) throws DBException {
        if (!canCreateObject(container)) {
            throw new DBException("Objects can't be created here");
        }
        OBJECT_TYPE object = createDatabaseObject(monitor, context, container, copyFrom, options);
        context.addCommand(new ObjectCreateCommand(object));
        return object;
    }

    public void deleteObject(DBECommandContext context, OBJECT_TYPE object, Map<String, Object> options) throws DBException {
        if (!canDeleteObject(object)) {
            throw new DBException("Object " + object.getName() + " can't be deleted");
        }
        context.addCommand(new ObjectDeleteCommand(object));
    }

    private abstract class ObjectCommand implements DBECommandContext.Command {
        private final OBJECT_TYPE object;

        private ObjectCommand(OBJECT_TYPE object) {
            this.object = object;
        }

        public OBJECT_TYPE getObject() {
            return object;
        }
    }

    public class ObjectCreateCommand extends ObjectCommand {
        private ObjectCreateCommand(OBJECT_TYPE object) {
            super(object);
        }

        @Override
        public List<DBEPersistAction> getPersistActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, Map<String, Object> options) throws DBException {
            List<DBEPersistAction> actions = new ArrayList<>();
            addObjectCreateActions(monitor, executionContext, actions, this, options);
            return actions;
        }

        @Override
        public void updateModel() {
            getObjectsCache(getObject()).cacheObject(getObject());
        }
    }

    public class ObjectDeleteCommand extends ObjectCommand {
        private ObjectDeleteCommand(OBJECT_TYPE object) {
            super(object);
        }

        @Override
        public List<DBEPersistAction> getPersistActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, Map<String, Object> options) throws DBException {
            List<DBEPersistAction> actions = new ArrayList<>();
            addObjectDeleteActions(monitor, executionContext, actions, this, options);
            return actions;
        }

        @Override
        public void updateModel() {
            getObjectsCache(getObject()).removeObject(getObject());
        }
    }
}
