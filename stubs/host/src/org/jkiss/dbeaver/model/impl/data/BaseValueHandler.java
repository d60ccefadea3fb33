/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.impl.data;

import org.jkiss.dbeaver.model.DBValueFormatting;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.exec.DBCLogicalOperator;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public abstract class BaseValueHandler implements DBDValueHandler {
    @Override
    public String getValueDisplayString(DBSTypedObject column, Object value, DBDDisplayFormat format) {
        return DBValueFormatting.getDefaultValueDisplayString(value, format);
    }

    /** Comparison operators, as any ordered value takes them. */
    @Override
    public DBCLogicalOperator[] getSupportedOperators(DBSTypedObject attribute) {
        return new DBCLogicalOperator[] {DBCLogicalOperator.EQUALS, DBCLogicalOperator.GREATER, DBCLogicalOperator.LESS, DBCLogicalOperator.IN};
    }
}
