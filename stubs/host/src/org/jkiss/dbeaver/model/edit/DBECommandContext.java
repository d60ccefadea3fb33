/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.edit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.exec.DBCStatementType;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/** Changes queued by the object editors, saved against one execution context. */
public class DBECommandContext {
    /** A queued change: the statements it needs, then its effect on the cached model. */
    public interface Command {
        List<DBEPersistAction> getPersistActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, Map<String, Object> options) throws DBException;

        void updateModel();
    }

    private final DBCExecutionContext executionContext;
    private final List<Command> commands = new ArrayList<>();

    public DBECommandContext(DBCExecutionContext executionContext) {
        this.executionContext = executionContext;
    }

    public DBCExecutionContext getExecutionContext() {
        return executionContext;
    }

    public void addCommand(Command command) {
        commands.add(command);
    }

    /** Runs each command's statements in order and applies it to the model once they succeed. */
    public void saveChanges(DBRProgressMonitor monitor, Map<String, Object> options) throws DBException {
        try (DBCSession session = executionContext.openSession(monitor, DBCExecutionPurpose.UTIL, "Save changes")) {
            while (!commands.isEmpty()) {
                Command command = commands.get(0);
                for (DBEPersistAction action : command.getPersistActions(monitor, executionContext, options)) {
                    try (DBCStatement statement = session.prepareStatement(DBCStatementType.QUERY, action.getScript(), false, false, false)) {
                        statement.executeStatement();
                    }
                }
                commands.remove(0);
                command.updateModel();
            }
        }
    }
}
