/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.data;

public interface DBDValue {
    Object getRawValue();
    boolean isNull();
    void release();

    default boolean isModified() {
        return false;
    }
}
