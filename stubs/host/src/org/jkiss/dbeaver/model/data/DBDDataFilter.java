/* Stand-in for the host's API: only what the plug-in calls. */
package org.jkiss.dbeaver.model.data;

import java.util.ArrayList;
import java.util.List;
import org.jkiss.dbeaver.model.exec.DBCLogicalOperator;

/** Conditions and ordering that a user puts on a table's data. */
public class DBDDataFilter {
    public record Condition(String attributeName, DBCLogicalOperator operator, Object value) {
    }

    public record Order(String attributeName, boolean descending) {
    }

    private final List<Condition> conditions = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private String where;

    public DBDDataFilter addCondition(String attributeName, DBCLogicalOperator operator, Object value) {
        conditions.add(new Condition(attributeName, operator, value));
        return this;
    }

    public DBDDataFilter addOrder(String attributeName, boolean descending) {
        orders.add(new Order(attributeName, descending));
        return this;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public String getWhere() {
        return where;
    }

    public List<Condition> getConditions() {
        return conditions;
    }

    public List<Order> getOrders() {
        return orders;
    }

    public boolean hasConditions() {
        return !conditions.isEmpty() || (where != null && !where.isBlank());
    }

    public boolean hasOrdering() {
        return !orders.isEmpty();
    }

    public boolean hasFilters() {
        return hasConditions() || hasOrdering();
    }
}
