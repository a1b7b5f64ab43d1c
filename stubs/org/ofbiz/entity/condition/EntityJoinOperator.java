/*
 * Stand-in for Apache OFBiz, the host program that loads these services and events: only the
 * members that the project calls, written from its callers.
 */
package org.ofbiz.entity.condition;

public class EntityJoinOperator extends EntityOperator {

    protected EntityJoinOperator(String code) {
        super(code);
    }
}
