/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.data;

import java.text.ParseException;
import java.text.ParsePosition;

public interface DBDDataFormatter {
    String formatValue(Object value);
    Object parseValue(String value, ParsePosition position) throws ParseException;
}
