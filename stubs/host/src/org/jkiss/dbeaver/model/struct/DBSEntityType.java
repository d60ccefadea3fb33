/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.struct;

public class DBSEntityType {
    /**
     * The host also defines views and sequences; only these three exist here.
     */
    public static final DBSEntityType TABLE = new DBSEntityType("table", "Table");
    public static final DBSEntityType TYPE = new DBSEntityType("type", "Type");
    public static final DBSEntityType VIRTUAL_ENTITY = new DBSEntityType("virtual_entity", "Virtual Entity");

    private final String id;
    private final String name;

    public DBSEntityType(String id, String name) {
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
