/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.struct.rdb;

public class DBSIndexType {
    public static final DBSIndexType CLUSTERED = new DBSIndexType("CLUSTERED", "Clustered");

    private final String id;
    private final String name;

    public DBSIndexType(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
