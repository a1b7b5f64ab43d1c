/*
 * Stand-in for Apache OFBiz, the host program that loads these services and events: only the
 * members that the project calls, written from its callers.
 */
package org.ofbiz.entity;

import java.util.Collection;
import java.util.List;

import org.ofbiz.entity.condition.EntityCondition;
import org.ofbiz.entity.util.EntityListIterator;

public interface DelegatorInterface {

    List findByCondition(String entityName, EntityCondition condition, Collection fieldsToSelect, List orderBy)
            throws GenericEntityException;

    EntityListIterator findListIteratorByCondition(String entityName, EntityCondition condition,
            Collection fieldsToSelect, List orderBy) throws GenericEntityException;
}
