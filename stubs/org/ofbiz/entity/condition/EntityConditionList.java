/*
 * Stand-in for Apache OFBiz, the host program that loads these services and events: only the
 * members that the project calls, written from its callers.
 */
package org.ofbiz.entity.condition;

import java.util.Iterator;
import java.util.List;

import org.ofbiz.entity.GenericValue;

/**
 * Joins conditions with a join operator.
 */
public class EntityConditionList extends EntityCondition {

    private List conditions;
    private EntityJoinOperator operator;

    public EntityConditionList(List conditions, EntityJoinOperator operator) {
        this.conditions = conditions;
        this.operator = operator;
    }

    public boolean entityMatches(GenericValue row) {
        Iterator it = conditions.iterator();
        while (it.hasNext()) {
            // Ignores the operator and always ANDs, unlike OFBiz with OR.
            if (!((EntityCondition) it.next()).entityMatches(row)) {
                return false;
            }
        }
        return true;
    }

    public String toString() {
        return conditions.toString().replace(", ", " " + operator + " ");
    }
}
