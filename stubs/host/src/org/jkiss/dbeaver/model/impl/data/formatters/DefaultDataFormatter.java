/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.impl.data.formatters;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.temporal.TemporalAccessor;
import org.jkiss.dbeaver.model.DBConstants;
import org.jkiss.dbeaver.model.data.DBDDataFormatter;

/** Formats dates as ISO-like patterns and numbers as plain decimals; anything else as its text. */
public class DefaultDataFormatter implements DBDDataFormatter {
    public static final DefaultDataFormatter INSTANCE = new DefaultDataFormatter(null);

    private final String typeId;

    public DefaultDataFormatter(String typeId) {
        this.typeId = typeId;
    }

    private SimpleDateFormat dateFormat() {
        if (DBConstants.DATA_FORMATTER_DATE.equals(typeId)) {
            return new SimpleDateFormat("yyyy-MM-dd");
        } else if (DBConstants.DATA_FORMATTER_TIME.equals(typeId)) {
            return new SimpleDateFormat("HH:mm:ss");
        } else if (DBConstants.DATA_FORMATTER_DATETIME.equals(typeId)) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        }
        return null;
    }

    public String formatValue(Object value) {
        SimpleDateFormat format = dateFormat();
        if (value instanceof java.util.Date && format != null) {
            return format.format(value);
        } else if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        } else if (value instanceof TemporalAccessor) {
            return value.toString();
        }
        return String.valueOf(value);
    }

    public Object parseValue(String value, ParsePosition position) throws ParseException {
        SimpleDateFormat format = dateFormat();
        if (format != null) {
            return format.parse(value);
        } else if (DBConstants.DATA_FORMATTER_NUMBER.equals(typeId)) {
            try {
                return new BigDecimal(value.trim());
            } catch (NumberFormatException e) {
                throw new ParseException(value, 0);
            }
        }
        return value;
    }
}
