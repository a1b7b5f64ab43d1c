/*
 * Stand-in for Apache OFBiz, the host program that loads these services and events: only the
 * members that the project calls, written from its callers.
 */
package org.ofbiz.order.shoppingcart;

import java.util.List;

/**
 * The cart of an order being placed, with the included-tax adjustments worked out for it.
 */
public class ShoppingCart {

    private String orderId;
    private List orderTaxAdjustments;
    private List itemTaxAdjustments;
    private String orderAdditionalEmails;

    public ShoppingCart(String orderId, List orderTaxAdjustments, List itemTaxAdjustments) {
        this.orderId = orderId;
        this.orderTaxAdjustments = orderTaxAdjustments;
        this.itemTaxAdjustments = itemTaxAdjustments;
    }

    public String getOrderId() {
        return orderId;
    }

    public List getOrderTaxAdjustments() {
        return orderTaxAdjustments;
    }

    public List getItemTaxAdjustments() {
        return itemTaxAdjustments;
    }

    public String getOrderAdditionalEmails() {
        return orderAdditionalEmails;
    }

    public void setOrderAdditionalEmails(String orderAdditionalEmails) {
        this.orderAdditionalEmails = orderAdditionalEmails;
    }
}
