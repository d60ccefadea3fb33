/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.model.impl.data.formatters.DefaultDataFormatter;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/** Display settings of a connection; the formatter profile gives one formatter per formatter id. */
public class DBDFormatSettings {
    private boolean useNativeDateTimeFormat;
    private boolean useScientificNumericFormat;

    public interface DataFormatterProfile {
        DBDDataFormatter createFormatter(String typeId, DBSTypedObject type) throws Exception;
    }

    public boolean isUseNativeDateTimeFormat() {
        return useNativeDateTimeFormat;
    }

    public void setUseNativeDateTimeFormat(boolean useNativeDateTimeFormat) {
        this.useNativeDateTimeFormat = useNativeDateTimeFormat;
    }

    public boolean isUseScientificNumericFormat() {
        return useScientificNumericFormat;
    }

    public DataFormatterProfile getDataFormatterProfile() {
        return (typeId, type) -> new DefaultDataFormatter(typeId);
    }
}
