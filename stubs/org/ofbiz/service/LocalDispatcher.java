/*
 * Stand-in for Apache OFBiz, the host program that loads these services and events: only the
 * members that the project calls, written from its callers.
 */
package org.ofbiz.service;

import org.ofbiz.entity.GenericDelegator;

public class LocalDispatcher {

    private GenericDelegator delegator;

    public LocalDispatcher(GenericDelegator delegator) {
        this.delegator = delegator;
    }

    public GenericDelegator getDelegator() {
        return delegator;
    }
}
