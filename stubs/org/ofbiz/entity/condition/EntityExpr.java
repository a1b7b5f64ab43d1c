/*
 * Stand-in for Apache OFBiz, the host program that loads these services and events: only the
 * members that the project calls, written from its callers.
 */
package org.ofbiz.entity.condition;

import org.ofbiz.entity.GenericValue;

/**
 * Compares one field of a row with a value.
 */
public class EntityExpr extends EntityCondition {

    private String fieldName;
    private EntityOperator operator;
    private Object value;

    public EntityExpr(String fieldName, EntityOperator operator, Object value) {
        this.fieldName = fieldName;
        this.operator = operator;
        this.value = value;
    }

    public boolean entityMatches(GenericValue row) {
        return operator.compare(row.get(fieldName), value);
    }

    public String toString() {
        return fieldName + " " + operator + " " + value;
    }
}
