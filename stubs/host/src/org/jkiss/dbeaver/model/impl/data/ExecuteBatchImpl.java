/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.impl.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.exec.DBCStatistics;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSDataManipulator;

/**
 * Rows added one by one; on execute each row is bound to a statement that the subclass prepares
 * (once, when reused) and run. Generated keys are not read, so the keys receiver is kept unused.
 */
public abstract class ExecuteBatchImpl implements DBSDataManipulator.ExecuteBatch {
    protected final DBSAttributeBase[] attributes;
    protected final DBDDataReceiver keysReceiver;
    private final boolean reuseStatement;
    private final List<Object[]> values = new ArrayList<>();
    private DBCStatement statement;

    protected ExecuteBatchImpl(DBSAttributeBase[] attributes, DBDDataReceiver keysReceiver, boolean reuseStatement) {
        this.attributes = attributes;
        this.keysReceiver = keysReceiver;
        this.reuseStatement = reuseStatement;
    }

    @Override
    public void add(Object[] attributeValues) throws DBCException {
        values.add(attributeValues);
    }

    @Override
    public DBCStatistics execute(DBCSession session, Map<String, Object> options) throws DBCException {
        DBCStatistics statistics = new DBCStatistics();
        DBDValueHandler[] handlers = new DBDValueHandler[attributes.length];
        for (int i = 0; i < attributes.length; i++) {
            handlers[i] = DBUtils.findValueHandler(session, attributes[i]);
            if (handlers[i] == null) {
                throw new DBCException("No value handler for " + attributes[i].getName());
            }
        }
        for (Object[] rowValues : values) {
            if (statement == null || !reuseStatement) {
                close();
                statement = prepareStatement(session, handlers, rowValues, options);
            }
            bindStatement(handlers, statement, rowValues);
            // Each row runs as its own statement in this stub, unlike the host, which adds rows to
            // a driver batch and runs it once when the statement is reused and the data source
            // supports batch updates.
            statement.executeStatement();
            statistics.addStatementsCount();
            statistics.setQueryText(statement.getQueryString());
            long updated = statement.getUpdateRowCount();
            if (updated > 0) {
                statistics.addRowsUpdated(updated);
            }
        }
        statistics.addExecuteTime();
        values.clear();
        return statistics;
    }

    @Override
    public void close() {
        if (statement != null) {
            statement.close();
            statement = null;
        }
    }

    protected abstract DBCStatement prepareStatement(DBCSession session, DBDValueHandler[] handlers, Object[] attributeValues, Map<String, Object> options) throws DBCException;

    protected abstract void bindStatement(DBDValueHandler[] handlers, DBCStatement statement, Object[] attributeValues) throws DBCException;
}
