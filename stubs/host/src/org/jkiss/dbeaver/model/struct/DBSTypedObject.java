/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.model.DBPDataKind;

public interface DBSTypedObject {
    String getTypeName();
    int getTypeID();
    DBPDataKind getDataKind();

    default String getFullTypeName() {
        return getTypeName();
    }

    /**
     * Fixed null here; host implementations report real scale.
     */
    default Integer getScale() {
        return null;
    }

    default Integer getPrecision() {
        return null;
    }

    default long getMaxLength() {
        return 0;
    }

    default long getTypeModifiers() {
        return 0;
    }
}
