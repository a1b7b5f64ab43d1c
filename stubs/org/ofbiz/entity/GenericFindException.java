/*
 * Stand-in for Apache OFBiz, the host program that loads these services and events: only the
 * members that the project calls, written from its callers.
 */
package org.ofbiz.entity;

public class GenericFindException extends GenericEntityException {

    private static final long serialVersionUID = 1L;

    public GenericFindException(String msg) {
        super(msg);
    }
}
