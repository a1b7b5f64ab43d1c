/*
 * Checks EntityQuery against an in-memory delegator: added conditions must all hold, the field
 * list limits what is read, and order-by entries can be cleared and replaced between runs.
 */
package org.ofbiz.entity.condition;

import static org.junit.Assert.*;

import java.util.Iterator;
import java.util.List;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

public class EntityQueryTest {

    @Test
    public void runsConditionsFieldsAndOrder() throws Exception {
        GenericDelegator delegator = new GenericDelegator();
        String[][] rows = { { "1", "ORDER_CREATED", "30" }, { "2", "ORDER_CANCELLED", "50" },
                { "3", "ORDER_CREATED", "10" }, { "4", "ORDER_CREATED", "70" } };
        for (int i = 0; i < rows.length; i++) {
            delegator.create("OrderHeader", UtilMisc.toMap("orderId", rows[i][0], "statusId", rows[i][1],
                    "grandTotal", new Integer(rows[i][2])));
        }
        EntityQuery query = new EntityQuery("OrderHeader");
        query.addCondition(new EntityExpr("statusId", EntityOperator.EQUALS, "ORDER_CREATED"));
        query.addCondition(new EntityExpr("grandTotal", EntityOperator.LESS_THAN_EQUAL_TO, new Integer(50)));
        // Orders 1 and 3 pass both conditions; order 2 fails on status and order 4 on its total of
        // 70. Passing false sorts descending, giving 30 then 10.
        query.addOrderBy("grandTotal", false);
        query.getFields().add("orderId");

        List found = query.findListIteratorByCondition(delegator).getCompleteList();
        assertEquals(2, found.size());
        assertEquals("1", ((GenericValue) found.get(0)).getString("orderId"));
        assertEquals("3", ((GenericValue) found.get(1)).getString("orderId"));
        // Only orderId was selected, so statusId is not filled in.
        assertNull(((GenericValue) found.get(0)).get("statusId"));

        query.setConditions(UtilMisc.toList(new EntityExpr("statusId", EntityOperator.EQUALS, "ORDER_CREATED")));
        // setConditions replaces both conditions and setOrderBy(null) drops the descending entry.
        // addOrderBy with no flag then sorts ascending: 10, 30, 70.
        query.setOrderBy(null);
        query.addOrderBy("grandTotal");
        Iterator it = query.findByCondition(delegator).iterator();
        assertEquals("3", ((GenericValue) it.next()).getString("orderId"));
        assertEquals("1", ((GenericValue) it.next()).getString("orderId"));
        assertEquals("4", ((GenericValue) it.next()).getString("orderId"));
    }
}
