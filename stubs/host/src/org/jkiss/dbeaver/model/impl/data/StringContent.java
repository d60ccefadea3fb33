/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.impl.data;

import org.jkiss.dbeaver.model.data.DBDContent;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;

/** Text held in memory as content. */
public class StringContent implements DBDContent {
    private final DBCExecutionContext executionContext;
    private String data;

    public StringContent(DBCExecutionContext executionContext, String data) {
        this.executionContext = executionContext;
        this.data = data;
    }

    @Override
    public String getRawValue() {
        return data;
    }

    @Override
    public boolean isNull() {
        return data == null;
    }

    @Override
    public void release() {
        data = null;
    }

    @Override
    public String getDisplayString(DBDDisplayFormat format) {
        return data;
    }

    @Override
    public String toString() {
        return data;
    }
}
