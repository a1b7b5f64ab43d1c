/*
 * Stand-in for Apache OFBiz, the host program that loads these services and events: only the
 * members that the project calls, written from its callers.
 */
package org.ofbiz.order.order;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.service.LocalDispatcher;

public class OrderChangeHelper {

    /** Sets the order's status to ORDER_CANCELLED; false when the order can't be found or stored. */
    public static boolean cancelOrder(LocalDispatcher dispatcher, GenericValue userLogin, String orderId) {
        try {
            GenericValue orderHeader = dispatcher.getDelegator().findByPrimaryKey("OrderHeader",
                    UtilMisc.toMap("orderId", orderId));
            if (orderHeader == null) {
                return false;
            }
            // Only the header status is set; OFBiz also cancels the items through services.
            orderHeader.set("statusId", "ORDER_CANCELLED");
            orderHeader.store();
            return true;
        } catch (GenericEntityException e) {
            return false;
        }
    }
}
