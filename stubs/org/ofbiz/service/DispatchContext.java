/*
 * Stand-in for Apache OFBiz, the host program that loads these services and events: only the
 * members that the project calls, written from its callers.
 */
package org.ofbiz.service;

import org.ofbiz.entity.GenericDelegator;

/**
 * What a service is handed besides its parameters.
 */
public class DispatchContext {

    private LocalDispatcher dispatcher;

    public DispatchContext(LocalDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public GenericDelegator getDelegator() {
        return dispatcher.getDelegator();
    }
}
