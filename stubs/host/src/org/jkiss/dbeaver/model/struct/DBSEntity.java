/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.struct;

import java.util.Collection;
import java.util.List;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBSEntity extends DBSObject {
    DBSEntityType getEntityType();
    List<? extends DBSEntityAttribute> getAttributes(DBRProgressMonitor monitor) throws DBException;

    /**
     * These four lookups default to null in this stub, unlike the host's DBSEntity, where each is
     * abstract and the implementing class must supply it.
     */
    default DBSEntityAttribute getAttribute(DBRProgressMonitor monitor, String attributeName) throws DBException {
        return null;
    }

    default Collection<? extends DBSEntityConstraint> getConstraints(DBRProgressMonitor monitor) throws DBException {
        return null;
    }

    default Collection<? extends DBSEntityAssociation> getAssociations(DBRProgressMonitor monitor) throws DBException {
        return null;
    }

    default Collection<? extends DBSEntityAssociation> getReferences(DBRProgressMonitor monitor) throws DBException {
        return null;
    }
}
