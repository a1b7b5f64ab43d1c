/*
 * Stand-in for Apache OFBiz, the host program that loads these services and events: only the
 * members that the project calls, written from its callers.
 */
package org.ofbiz.entity;

import org.ofbiz.base.util.GeneralException;

public class GenericEntityException extends GeneralException {

    private static final long serialVersionUID = 1L;

    public GenericEntityException(String msg) {
        super(msg);
    }
}
