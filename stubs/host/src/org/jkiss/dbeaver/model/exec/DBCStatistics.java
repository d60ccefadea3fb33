/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.exec;

import java.util.ArrayList;
import java.util.List;

/** Counts of one execution: statements, rows and time since it started. */
public class DBCStatistics {
    private final long startTime = System.currentTimeMillis();
    private long executeTime;
    private long fetchTime;
    private long statementsCount;
    private long rowsFetched;
    private long rowsUpdated;
    private final List<String> queries = new ArrayList<>();

    public void setQueryText(String query) {
        queries.clear();
        queries.add(query);
    }

    public List<String> getQueries() {
        return queries;
    }

    public void addStatementsCount() {
        statementsCount++;
    }

    public long getStatementsCount() {
        return statementsCount;
    }

    public void addExecuteTime() {
        executeTime += System.currentTimeMillis() - startTime;
    }

    public void addFetchTime(long time) {
        fetchTime += time;
    }

    public void addRowsFetched(long rows) {
        rowsFetched += rows;
    }

    public long getRowsFetched() {
        return rowsFetched;
    }

    public void addRowsUpdated(long rows) {
        rowsUpdated += rows;
    }

    public long getRowsUpdated() {
        return rowsUpdated;
    }
}
