/*
 * Service entry points for tax that is already included in item prices.
 * calcTaxAdjustmentsByTaxRate looks up each taxable product's rate through TaxServicesHelper and
 * groups items by rate. It returns one order adjustment per rate and one item adjustment per input
 * position. cancelTaxAdjustments loads an order's stored included-tax adjustments through
 * IncludedAdjustmentsHelper and zeroes their amounts. Both return standard service result maps.
 */
package org.ofbiz.accounting.tax;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.service.DispatchContext;
import org.ofbiz.service.ServiceUtil;

public class TaxServices {
   
    private static String module = TaxServices.class.getName();

    /**
     * The three item lists are parallel: index i of the amount and price lists belongs to the
     * product at index i. Both must be at least as long as itemProductList.
     */
    public static Map calcTaxAdjustmentsByTaxRate(DispatchContext ctx, Map context) throws TaxServicesException {

        GenericDelegator delegator = ctx.getDelegator();

        String productStoreId = (String) context.get("productStoreId");
        List itemProductList = (List) context.get("itemProductList");
        List itemAmountList = (List) context.get("itemAmountList");
        List itemPriceList = (List) context.get("itemPriceList");

        // create the results;
        List orderAdjustments = new ArrayList();
        List itemAdjustments = new ArrayList(itemProductList.size());

        TaxServicesHelper taxServicesHelper = new TaxServicesHelper(delegator);
        // Keys are BigDecimal rates. Because BigDecimal equality includes scale, 0.2 and 0.20
        // would form separate groups.
        Map prices = new HashMap();

        for (int i=0; i< itemProductList.size(); i++) {
            GenericValue product = (GenericValue) itemProductList.get(i);

            // Every product must have taxable set, since unboxing a null flag fails.
            Boolean isTaxable =  product.getBoolean("taxable");

            if (isTaxable.booleanValue()) {
                BigDecimal itemAmount = (BigDecimal) itemAmountList.get(i);
                BigDecimal itemPrice = (BigDecimal) itemPriceList.get(i);
                BigDecimal taxRate = taxServicesHelper.getTaxForItem(product, productStoreId);
                List priceListForRate = (List) prices.get(taxRate);
                if (priceListForRate==null) {
                    priceListForRate = new ArrayList();
                    prices.put(taxRate, priceListForRate);
                }
                priceListForRate.add(new Item(product, itemPrice, itemAmount));
                // Inserting at i while i only rises appends, which keeps itemAdjustments aligned
                // with itemProductList. Non-taxable positions hold null, so callers can still
                // match by index. These item adjustments carry only a rate and a type, no amount.
                itemAdjustments.add(i,taxServicesHelper.createItemAdjustment(taxRate));
            } else {
               itemAdjustments.add(i,null);
            }

        }

        // Produces one order adjustment per distinct rate: two items with amounts of 60.00 at rate
        // 0.2 give a single adjustment of 20.00. The order of the results follows HashMap
        // iteration, which is unspecified.
        Iterator it = prices.keySet().iterator();
        while (it.hasNext()) {
            BigDecimal taxRate = (BigDecimal) it.next();
            List items = (List) prices.get(taxRate);
            BigDecimal adjustmentValue = taxServicesHelper.calcAdjustmentForItemList(items, productStoreId, taxRate);
            GenericValue orderAdjustment = taxServicesHelper.getOrderAdjustment(adjustmentValue,taxRate);
            orderAdjustments.add(orderAdjustment);
        }
        Map result = ServiceUtil.returnSuccess();
        result.put("orderAdjustments", orderAdjustments);
        result.put("itemAdjustments", itemAdjustments);

        return result;
    }

    public static Map cancelTaxAdjustments(DispatchContext dctx, Map context) {
        GenericDelegator delegator = dctx.getDelegator();
        String orderId = (String) context.get("orderId");

        // With a null cart the helper reads from the database, so a null orderId makes the
        // constructor throw and the service returns an error.
        try {
        	IncludedAdjustmentsHelper includedAdjustmentsHelper = new IncludedAdjustmentsHelper(
					dctx.getDelegator(), orderId, null);
			List toStore = new ArrayList();
			List orderTaxAdjustments = includedAdjustmentsHelper.getOrderTaxAdjustments();
			Iterator it = orderTaxAdjustments.iterator();
			while (it.hasNext()){
				GenericValue orderTaxAdjustment = (GenericValue)it.next();
				// Adjustments are kept and their amounts set to 0.00 rather than removed. Both
				// lists are written in a single storeAll.
				orderTaxAdjustment.set("amount", new BigDecimal("0.00"));
				toStore.add(orderTaxAdjustment);
			}
			List itemTaxAdjustments = includedAdjustmentsHelper.getItemTaxAdjustments();
			it = itemTaxAdjustments.iterator();
			while (it.hasNext()) {
				GenericValue itemTaxAdjustment = (GenericValue)it.next();
				itemTaxAdjustment.set("amount", new BigDecimal("0.00"));
				toStore.add(itemTaxAdjustment);
			}
			delegator.storeAll(toStore);
		} catch (Exception e) {
			Debug.logError(
					e,
					"Unable to clear reservations from Calendar - Order: "
							+ orderId,
					module);
			return ServiceUtil.returnError(e.getMessage());
		}

        return ServiceUtil.returnSuccess();
    }
}
