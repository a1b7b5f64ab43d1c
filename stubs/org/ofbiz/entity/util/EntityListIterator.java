/*
 * Stand-in for Apache OFBiz, the host program that loads these services and events: only the
 * members that the project calls, written from its callers.
 */
package org.ofbiz.entity.util;

import java.util.List;

/**
 * The results of a find, read by the caller.
 */
public class EntityListIterator {

    private List values;

    public EntityListIterator(List values) {
        this.values = values;
    }

    public List getCompleteList() {
        return values;
    }
}
