/*
 * Stand-in for Apache OFBiz, the host program that loads these services and events: only the
 * members that the project calls, written from its callers.
 */
package org.ofbiz.base.util;

public class GeneralException extends Exception {

    private static final long serialVersionUID = 1L;

    public GeneralException(String msg) {
        super(msg);
    }

    public GeneralException(String msg, Throwable nested) {
        super(msg, nested);
    }
}
