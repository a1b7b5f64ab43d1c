/*
 * Gathers an order's included-tax adjustments, either from a live shopping cart or, when no cart
 * is given, from stored OrderIncludedAdjustment rows for the order. It keeps them as two lists,
 * order-level (INCLUDED_TAX) and item-level (INCLUDED_ITEM_TAX). The constructor fills both lists
 * once, and the getters, the rate and description formatters and the total then read from them.
 * Rates are held as fractions and shown as whole percentages.
 */
package org.ofbiz.accounting.tax;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.util.EntityUtil;
import org.ofbiz.order.shoppingcart.ShoppingCart;

public class IncludedAdjustmentsHelper {

	GenericDelegator delegator;
	String orderId;
	/**
	 * Order-level list, set only in the constructor.
	 */
	List orderTaxAdjustments;
	List itemTaxAdjustments;

	/**
	 * The cart takes precedence: when a cart is given, orderId is only stored and the database is
	 * not queried. With neither a cart nor an order id, construction fails.
	 */
	public IncludedAdjustmentsHelper(GenericDelegator delegator,
			String orderId, ShoppingCart cart) throws Exception {
		this.delegator = delegator;
		this.orderId = orderId;
		if (cart == null) {
			if (orderId==null) throw new Exception("Invalid order");
			orderTaxAdjustments = getOrderTaxAdjustmentsFromDB();
			itemTaxAdjustments = getItemTaxAdjustmentsFromDB();
		} else {
			orderTaxAdjustments = cart.getOrderTaxAdjustments();
			itemTaxAdjustments = cart.getItemTaxAdjustments();
		}
	}

	public List getOrderTaxAdjustments() {
		return orderTaxAdjustments;
	}

	public List getItemTaxAdjustments() {
		return itemTaxAdjustments;
	}

	private List getOrderTaxAdjustmentsFromDB() throws GenericEntityException {
		List taxAdjustments = delegator.findByAnd("OrderIncludedAdjustment",
				UtilMisc.toMap("orderId", orderId, "orderAdjustmentTypeId",
						"INCLUDED_TAX"));
		return taxAdjustments;
	}

	private List getItemTaxAdjustmentsFromDB() throws GenericEntityException {
		List taxAdjustments = delegator.findByAnd("OrderIncludedAdjustment",
				UtilMisc.toMap("orderId", orderId, "orderAdjustmentTypeId",
						"INCLUDED_ITEM_TAX"));
		return taxAdjustments;
	}

	/**
	 * Finds the first item-level entry in the given list whose orderItemSeqId matches the order
	 * item. Its fractional rate becomes a rounded whole percent, e.g. 0.175 gives 17.5 and then
	 * 18. With no match it returns 0.0, and a matching entry must carry a sourcePercentage.
	 */
	public double getTaxForItem(GenericValue orderItem, List taxAdjustments)
			throws TaxServicesException {
		List itemAdjustments = EntityUtil.filterByAnd(taxAdjustments, UtilMisc
				.toMap("orderAdjustmentTypeId", "INCLUDED_ITEM_TAX",
						"orderItemSeqId", orderItem.getString("orderItemSeqId")));
		if (itemAdjustments.size() > 0) {
			GenericValue itemValue = (GenericValue) itemAdjustments.get(0);
			String taxRateStr = itemValue.getString("sourcePercentage");
			BigDecimal taxRate = new BigDecimal(taxRateStr);
			taxRate = taxRate.multiply(new BigDecimal(100.0));
			taxRate = taxRate.setScale(0, BigDecimal.ROUND_HALF_UP);
			return taxRate.doubleValue();

		}
		return 0.0;
	}

	/**
	 * Sums the amounts of the order-level adjustments, skipping null entries; each non-null entry
	 * must carry an amount. The sum is rounded half up to two places, so 0.125 plus 0.1 gives
	 * 0.225 and then 0.23. An empty list gives 0.
	 */
	public double getAdjustmentTotal() {
		List taxAdjustments = getOrderTaxAdjustments();
		BigDecimal totalAmount = new BigDecimal("0.00");

		Iterator it = taxAdjustments.iterator();

		while (it.hasNext()) {
			GenericValue taxAdjustment = (GenericValue) it.next();
			if (taxAdjustment != null) {
				BigDecimal adjustmentValue = new BigDecimal(taxAdjustment
						.getString("amount"));
				totalAmount = totalAmount.add(adjustmentValue);
			}

		}
		// lets make sure we have 2 decimal places
		totalAmount = totalAmount.setScale(2, BigDecimal.ROUND_HALF_UP);

		return (totalAmount.doubleValue());
	}

	/**
	 * Uses the same rounding as getTaxForItem but returns text, e.g. 0.2 gives "20%". A null value
	 * gives an empty string.
	 */
	public String getDescriptionForTax(GenericValue adjValue)
			throws GenericEntityException {
		if (adjValue != null) {
			String taxRateStr = adjValue.getString("sourcePercentage");
			BigDecimal taxRate = new BigDecimal(taxRateStr);
			taxRate = taxRate.multiply(new BigDecimal(100.0));
			taxRate = taxRate.setScale(0, BigDecimal.ROUND_HALF_UP);
			return taxRate + "%";
		}

		return "";
	}

}
