/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.struct;

public class DBSEntityConstraintType {
    /**
     * Only primary key and index exist here; the host also defines foreign keys, unique keys and
     * checks.
     */
    public static final DBSEntityConstraintType PRIMARY_KEY = new DBSEntityConstraintType("primary", "PRIMARY KEY", "Primary Key", false, true, true, false);
    public static final DBSEntityConstraintType INDEX = new DBSEntityConstraintType("index", "INDEX", "Index", false, false, false, false);

    private final String id;
    private final String name;
    private final String localizedName;
    private final boolean association;
    private final boolean unique;
    private final boolean custom;
    private final boolean logical;

    public DBSEntityConstraintType(String id, String name, String localizedName, boolean association, boolean unique, boolean custom, boolean logical) {
        this.id = id;
        this.name = name;
        this.localizedName = localizedName;
        this.association = association;
        this.unique = unique;
        this.custom = custom;
        this.logical = logical;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isUnique() {
        return unique;
    }
}
