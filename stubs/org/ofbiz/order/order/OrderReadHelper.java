/*
 * Stand-in for Apache OFBiz, the host program that loads these services and events: only the
 * members that the project calls, written from its callers.
 */
package org.ofbiz.order.order;

import java.math.BigDecimal;

import org.ofbiz.entity.GenericValue;

/**
 * Reads an order's figures from its OrderHeader.
 */
public class OrderReadHelper {

    private GenericValue orderHeader;

    public OrderReadHelper(GenericValue orderHeader) {
        this.orderHeader = orderHeader;
    }

    public BigDecimal getOrderGrandTotal() {
        // Stored grandTotal; OFBiz recomputes it from items and adjustments.
        return new BigDecimal(orderHeader.getString("grandTotal"));
    }

    public String getCurrency() {
        return orderHeader.getString("currencyUom");
    }
}
