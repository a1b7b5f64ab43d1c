/*
 * Stand-in for Apache OFBiz, the host program that loads these services and events: only the
 * members that the project calls, written from its callers.
 */
package org.ofbiz.base.util;

import java.sql.Timestamp;
import java.util.Date;

public class UtilDateTime {

    public static Timestamp toTimestamp(Date date) {
        return date == null ? null : new Timestamp(date.getTime());
    }
}
