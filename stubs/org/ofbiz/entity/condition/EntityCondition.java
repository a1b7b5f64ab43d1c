/*
 * Stand-in for Apache OFBiz, the host program that loads these services and events: only the
 * members that the project calls, written from its callers.
 */
package org.ofbiz.entity.condition;

import org.ofbiz.entity.GenericValue;

public abstract class EntityCondition {

    /** True when the row meets this condition. */
    public abstract boolean entityMatches(GenericValue value);
}
