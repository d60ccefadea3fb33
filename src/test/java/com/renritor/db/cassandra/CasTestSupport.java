package com.renritor.db.cassandra;

import com.renritor.db.cassandra.data.handlers.CasValueHandlerProvider;
import com.renritor.db.cassandra.exec.CasSession;
import com.renritor.db.cassandra.model.CasDataSource;
import com.renritor.db.cassandra.model.CasExecutionContext;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.SimpleDataSourceContainer;
import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.data.DBDValueHandlerRegistry;
import org.jkiss.dbeaver.model.exec.DBCAttributeMetaData;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCExecutionSource;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;

/** Joins the plug-in as the example start does, against the local server from stubs/cassandra. */
final class CasTestSupport {
    /**
     * A shared monitor that ignores progress and never cancels.
     */
    static final DBRProgressMonitor MONITOR = new VoidProgressMonitor();
    /**
     * An empty execution source, passed wherever a call asks for one.
     */
    static final DBCExecutionSource SOURCE = new DBCExecutionSource() { };

    private CasTestSupport() {
    }

    static DBPConnectionConfiguration configuration(String user, String password) {
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        // The host can be overridden with -Dcassandra.host, while the port stays fixed.
        configuration.setHostName(System.getProperty("cassandra.host", "127.0.0.1"));
        configuration.setHostPort("9042");
        configuration.setUserName(user);
        configuration.setUserPassword(password);
        return configuration;
    }

    static CasDataSource open(String user, String password) throws DBException {
        return open(configuration(user, password));
    }

    static CasDataSource open(DBPConnectionConfiguration configuration) throws DBException {
        // The value handlers are registered before the data source opens, and initialize runs only
        // after openDataSource returns.
        DBDValueHandlerRegistry.register(new CasValueHandlerProvider());
        CasDataSource dataSource = new CasDataSourceProvider().openDataSource(MONITOR, new SimpleDataSourceContainer(configuration));
        dataSource.initialize(MONITOR);
        return dataSource;
    }

    static CasDataSource open() throws DBException {
        // Uses the server's default superuser login.
        return open("cassandra", "cassandra");
    }

    static void cql(CasDataSource dataSource, String... statements) {
        // Runs the statements in order and discards their results. The first statement that throws
        // stops the loop, and its unchecked exception reaches the caller.
        for (String statement : statements) {
            dataSource.getCQLSession().execute(statement);
        }
    }

    static CasSession session(CasDataSource dataSource) {
        // The caller owns the returned session and must close it.
        return ((CasExecutionContext) dataSource.getDefaultContext(MONITOR, false)).openSession(MONITOR, DBCExecutionPurpose.USER, "test");
    }

    /** Rows as the value handlers found for each column fetch them. */
    static final class Rows implements DBDDataReceiver {
        /**
         * Column names are filled in fetchStart, in result-set order.
         */
        final List<String> columns = new ArrayList<>();
        /**
         * Each row holds its values in the same order as columns.
         */
        final List<List<Object>> rows = new ArrayList<>();

        @Override
        public void fetchStart(DBCSession session, DBCResultSet resultSet, long offset, long maxRows) throws DBCException {
            // Names are appended, not replaced, so reusing one Rows for a second fetch would
            // repeat them.
            resultSet.getMeta().getAttributes().forEach(a -> columns.add(a.getName()));
        }

        @Override
        public void fetchRow(DBCSession session, DBCResultSet resultSet) throws DBCException {
            List<Object> row = new ArrayList<>();
            List<? extends DBCAttributeMetaData> attributes = resultSet.getMeta().getAttributes();
            for (int i = 0; i < attributes.size(); i++) {
                // Each value is fetched by the handler that DBUtils finds for its attribute, with
                // i passed as that column's position.
                row.add(DBUtils.findValueHandler(session, attributes.get(i)).fetchValueObject(session, resultSet, attributes.get(i), i));
            }
            rows.add(row);
        }

        @Override
        public void fetchEnd(DBCSession session, DBCResultSet resultSet) {
        }

        Object value(int row, String column) {
            // An unknown column name gives index -1 and get throws. With duplicate names, the
            // first one wins.
            return rows.get(row).get(columns.indexOf(column));
        }
    }
}
