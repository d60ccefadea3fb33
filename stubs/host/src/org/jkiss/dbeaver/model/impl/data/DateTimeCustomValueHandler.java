/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.impl.data;

import java.util.Date;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.data.DBDDataFormatter;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDFormatSettings;
import org.jkiss.dbeaver.model.impl.data.formatters.DefaultDataFormatter;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;
import org.jkiss.utils.StringUtils;

/** Dates shown and parsed through the formatter that the subclass names for a column. */
public abstract class DateTimeCustomValueHandler extends BaseValueHandler {
    protected static final Log log = Log.getLog(DateTimeCustomValueHandler.class);

    protected final DBDFormatSettings formatSettings;

    protected DateTimeCustomValueHandler(DBDFormatSettings formatSettings) {
        this.formatSettings = formatSettings;
    }

    public abstract String getFormatterId(DBSTypedObject column);

    protected DBDDataFormatter getFormatter(DBSTypedObject column) {
        String formatterId = getFormatterId(column);
        try {
            return formatSettings.getDataFormatterProfile().createFormatter(formatterId, column);
        } catch (Exception e) {
            log.error("Can't create formatter for " + formatterId, e);
            return new DefaultDataFormatter(formatterId);
        }
    }

    @Override
    public Class<?> getValueObjectType(DBSTypedObject attribute) {
        return Date.class;
    }

    /** A date through the column's formatter, quoted in native form; other values as they are. */
    @Override
    public String getValueDisplayString(DBSTypedObject column, Object value, DBDDisplayFormat format) {
        if (value instanceof Date) {
            String text = getFormatter(column).formatValue(value);
            return format == DBDDisplayFormat.NATIVE ? StringUtils.quoteStringIfNotQuoted(text) : text;
        }
        return super.getValueDisplayString(column, value, format);
    }
}
