/*
 * Stand-in for Apache OFBiz, the host program that loads these services and events: only the
 * members that the project calls, written from its callers.
 */
package org.ofbiz.entity.condition;

/**
 * The comparison operators that the project uses; AND, the one join operator, joins conditions.
 */
public class EntityOperator {

    public static final EntityOperator EQUALS = new EntityOperator("=");
    public static final EntityOperator GREATER_THAN_EQUAL_TO = new EntityOperator(">=");
    public static final EntityOperator LESS_THAN_EQUAL_TO = new EntityOperator("<=");
    public static final EntityJoinOperator AND = new EntityJoinOperator("AND");

    private String code;

    protected EntityOperator(String code) {
        this.code = code;
    }

    /** Compares a row's value with the condition's value; a null never compares as bigger or smaller. */
    public boolean compare(Object lhs, Object rhs) {
        if (this == EQUALS) {
            return lhs == null ? rhs == null : lhs.equals(rhs);
        }
        if (lhs == null || rhs == null) {
            return false;
        }
        int c = ((Comparable) lhs).compareTo(rhs);
        return this == GREATER_THAN_EQUAL_TO ? c >= 0 : c <= 0;
    }

    public String toString() {
        return code;
    }
}
