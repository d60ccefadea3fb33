/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.impl.struct;

import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectReference;
import org.jkiss.dbeaver.model.struct.DBSObjectType;

/** A found object named by its container, resolved on demand by the subclass. */
public abstract class AbstractObjectReference<CONTAINER extends DBSObject> implements DBSObjectReference {
    private final String name;
    private final CONTAINER container;
    private final String description;
    private final Class<?> objectClass;
    private final DBSObjectType type;

    protected AbstractObjectReference(String name, CONTAINER container, String description, Class<?> objectClass, DBSObjectType type) {
        this.name = name;
        this.container = container;
        this.description = description;
        this.objectClass = objectClass;
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public CONTAINER getContainer() {
        return container;
    }

    @Override
    public DBSObjectType getObjectType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public Class<?> getObjectClass() {
        return objectClass;
    }
}
