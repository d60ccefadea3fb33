/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.exec;

/** A filter operator with the CQL text it stands for. */
public enum DBCLogicalOperator {
    EQUALS("=", 1), GREATER(">", 1), LESS("<", 1), IN("IN", -1), CONTAINS("CONTAINS", 1), CONTAINS_KEY("CONTAINS KEY", 1);

    private final String expression;
    private final int argumentCount;

    DBCLogicalOperator(String expression, int argumentCount) {
        this.expression = expression;
        this.argumentCount = argumentCount;
    }

    public String getExpression() {
        return expression;
    }

    public int getArgumentCount() {
        return argumentCount;
    }
}
