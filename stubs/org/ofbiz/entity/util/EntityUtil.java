/*
 * Stand-in for Apache OFBiz, the host program that loads these services and events: only the
 * members that the project calls, written from its callers.
 */
package org.ofbiz.entity.util;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericValue;

public class EntityUtil {

    /** The values whose fields equal every entry of fields. */
    public static List filterByAnd(List values, Map fields) {
        List result = new ArrayList();
        // A null list throws here; OFBiz returns null for it.
        Iterator it = values.iterator();
        while (it.hasNext()) {
            GenericValue value = (GenericValue) it.next();
            boolean matches = true;
            Iterator names = fields.keySet().iterator();
            while (matches && names.hasNext()) {
                Object name = names.next();
                Object wanted = fields.get(name);
                Object actual = value.get((String) name);
                matches = wanted == null ? actual == null : wanted.equals(actual);
            }
            if (matches) {
                result.add(value);
            }
        }
        return result;
    }

    /** The values in effect now: fromDate not after now, thruDate empty or after now. */
    public static List filterByDate(List values) {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        List result = new ArrayList();
        Iterator it = values.iterator();
        while (it.hasNext()) {
            GenericValue value = (GenericValue) it.next();
            Timestamp fromDate = value.getTimestamp("fromDate");
            Timestamp thruDate = value.getTimestamp("thruDate");
            if ((fromDate == null || !fromDate.after(now)) && (thruDate == null || thruDate.after(now))) {
                result.add(value);
            }
        }
        return result;
    }
}
