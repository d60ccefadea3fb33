/*
 * The start: does the host's part for the Cassandra plug-in. It opens a data source through the
 * plug-in's provider with the connection given on the command line, lists what the data source
 * offers, and runs one CQL statement when one is given.
 *
 * Usage: CasExample host port user password [CQL statement]
 */
package example;

import com.renritor.db.cassandra.CasDataSourceProvider;
import com.renritor.db.cassandra.data.handlers.CasValueHandlerProvider;
import com.renritor.db.cassandra.exec.CasResultSet;
import com.renritor.db.cassandra.exec.CasSession;
import com.renritor.db.cassandra.exec.CasSimpleStatement;
import com.renritor.db.cassandra.model.CasDataSource;
import com.renritor.db.cassandra.model.CasExecutionContext;
import com.renritor.db.cassandra.model.CasKeyspace;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceInfo;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.SimpleDataSourceContainer;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.data.DBDValueHandlerRegistry;
import org.jkiss.dbeaver.model.exec.DBCAttributeMetaData;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;

public class CasExample {

    /**
     * Exits with status 2 when fewer than four arguments are given, and with status 1 when the
     * data source cannot be opened. Any other DBException leaves main only after the finally block
     * has shut the data source down.
     */
    public static void main(String[] args) throws DBException {
        if (args.length < 4) {
            System.err.println("Usage: CasExample host port user password [CQL statement]");
            System.exit(2);
        }
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        configuration.setHostName(args[0]);
        configuration.setHostPort(args[1]);
        configuration.setUserName(args[2]);
        configuration.setUserPassword(args[3]);
        // The plug-in's handler provider is registered before the data source is opened and before
        // execute looks up handlers through DBUtils.findValueHandler.
        DBDValueHandlerRegistry.register(new CasValueHandlerProvider());

        // One VoidProgressMonitor serves every call below, from opening through listing and
        // executing to shutdown.
        DBRProgressMonitor monitor = new VoidProgressMonitor();
        CasDataSource dataSource;
        try {
            // An open failure is reported and ends the process before the try/finally is entered,
            // so shutdown is only reached for a data source that was returned here.
            dataSource = new CasDataSourceProvider().openDataSource(monitor, new SimpleDataSourceContainer(configuration));
        } catch (DBException e) {
            System.err.println("Error: " + e.getMessage());
            System.exit(1);
            // Never reached after System.exit, but without it the compiler would treat dataSource
            // as possibly unassigned in the block below.
            return;
        }
        try {
            // Runs ahead of getInfo and getKeyspaces, which read what it set up.
            dataSource.initialize(monitor);
            DBPDataSourceInfo info = dataSource.getInfo();
            System.out.println(info.getDatabaseProductName() + " " + info.getDatabaseProductVersion());
            System.out.println("Driver: " + info.getDriverName() + " " + info.getDriverVersion());
            // Each keyspace is followed by its tables, user types, functions and aggregates, each
            // indented by two spaces; functions are printed by getSignature, the others by
            // getName.
            for (CasKeyspace keyspace : dataSource.getKeyspaces()) {
                System.out.println("Keyspace " + keyspace.getName());
                keyspace.getTables(monitor).forEach(t -> System.out.println("  table " + t.getName()));
                keyspace.getUserTypes(monitor).forEach(t -> System.out.println("  type " + t.getName()));
                keyspace.getFunctions(monitor).forEach(f -> System.out.println("  function " + f.getSignature()));
                keyspace.getAggregates(monitor).forEach(a -> System.out.println("  aggregate " + a.getName()));
            }
            // Only the fifth argument is run as CQL; any arguments after it are ignored.
            if (args.length > 4) {
                execute(monitor, dataSource, args[4]);
            }
        } finally {
            // Runs whether the listing and the statement succeed or throw.
            dataSource.shutdown(monitor);
        }
    }

    /**
     * Runs one CQL statement in the default execution context and prints a header of column names,
     * then one line per row, with cells joined by " | ". A failing statement prints its message
     * and returns without throwing, and a null result set prints nothing.
     */
    private static void execute(DBRProgressMonitor monitor, CasDataSource dataSource, String cql) throws DBException {
        CasExecutionContext context = dataSource.getDefaultContext(monitor, false);
        // Try-with-resources closes the statement and then the session, including when either
        // early return is taken.
        try (CasSession session = context.openSession(monitor, DBCExecutionPurpose.UTIL, "Example");
             CasSimpleStatement statement = new CasSimpleStatement(session, cql)) {
            try {
                statement.executeStatement();
            } catch (DBException e) {
                System.err.println("Error: " + e.getMessage());
                return;
            }
            try (CasResultSet resultSet = statement.openResultSet()) {
                if (resultSet == null) {
                    return;
                }
                // The column list is read once and reused for every row, and index i means the
                // same column both here and in fetchValueObject.
                List<? extends DBCAttributeMetaData> columns = resultSet.getMeta().getAttributes();
                List<String> names = new ArrayList<>();
                columns.forEach(c -> names.add(c.getName()));
                System.out.println(String.join(" | ", names));
                while (resultSet.nextRow()) {
                    List<String> values = new ArrayList<>();
                    for (int i = 0; i < columns.size(); i++) {
                        // The handler is looked up for each cell. fetchValueObject reads position
                        // i, and getValueDisplayString renders it in NATIVE form, for example a
                        // blob as 0x01ff.
                        DBDValueHandler handler = DBUtils.findValueHandler(session, columns.get(i));
                        Object value = handler.fetchValueObject(session, resultSet, columns.get(i), i);
                        values.add(handler.getValueDisplayString(columns.get(i), value, DBDDisplayFormat.NATIVE));
                    }
                    System.out.println(String.join(" | ", values));
                }
            }
        }
    }
}
