// Stand-in helper for running the real Cassandra server for this project's runs and tests:
// exits 0 when a CQL login as cassandra/cassandra on 127.0.0.1:9042 works, 1 otherwise.
import com.datastax.driver.core.Cluster;

public class Probe {
    public static void main(String[] args) {
        try (Cluster c = Cluster.builder().addContactPoint("127.0.0.1").withPort(9042)
                .withCredentials("cassandra", "cassandra").withoutMetrics().withoutJMXReporting().build()) {
            c.connect().execute("SELECT release_version FROM system.local");
            System.exit(0);
        } catch (Exception e) {
            System.err.println(e);
            System.exit(1);
        }
    }
}
