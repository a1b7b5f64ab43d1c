/*
 * Stand-in for Apache OFBiz, the host program that loads these services and events: only the
 * members that the project calls, written from its callers.
 */
package org.ofbiz.base.util;

import java.util.Locale;

public class ObjectType {

    /** Converts obj to the named type; only "Date" (yyyy-MM-dd to java.sql.Date) is served. Null or empty text gives null. */
    public static Object simpleTypeConvert(Object obj, String type, String format, Locale locale)
            throws GeneralException {
        if (obj == null || obj.toString().length() == 0) {
            return null;
        }
        // OFBiz itself also converts other types, Timestamp among them.
        if (!"Date".equals(type)) {
            throw new GeneralException("Conversion to " + type + " not supported");
        }
        try {
            return java.sql.Date.valueOf(obj.toString());
        } catch (IllegalArgumentException e) {
            throw new GeneralException("Could not convert " + obj + " to Date", e);
        }
    }
}
