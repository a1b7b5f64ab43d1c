/*
 * Resolves the tax rate for a product in a store from SimpleSalesTaxLookup, backs the tax share
 * out of tax-inclusive amounts, and builds OrderIncludedAdjustment values. Order-level values get
 * the INCLUDED_TAX type and item-level values get INCLUDED_ITEM_TAX. Rates are fractions, and the
 * built values are returned unsaved, since nothing here stores them.
 */
package org.ofbiz.accounting.tax;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityCondition;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.entity.util.EntityUtil;

public class TaxServicesHelper{
        private static final String module = TaxServicesHelper.class.getName();
    GenericDelegator delegator;

    /**
     * This constructor leaves delegator null, so on such an instance only
     * calcAdjustmentForItemList, which does not touch it, can run.
     */
    public TaxServicesHelper() {}

    public TaxServicesHelper(GenericDelegator delegator) {
        this.delegator = delegator;
    }

    /**
     * Treats the summed item amounts as a gross that includes tax at taxRate and returns the tax
     * share: net = total / (1 + rate), rounded half up to two places, and tax = total - net. For a
     * total of 120.00 at rate 0.2, net is 100.00 and tax is 20.00. A rate of -1 makes the divide
     * throw ArithmeticException.
     */
    public BigDecimal calcAdjustmentForItemList(List items, String productStoreId, BigDecimal taxRate) throws TaxServicesException {
        BigDecimal totalAmount = new BigDecimal ("0");
        Iterator itemIter = items.iterator();
         while (itemIter.hasNext()) {
           Item item = (Item) itemIter.next();
           BigDecimal itemLineTotal = item.getAmount();
           totalAmount = totalAmount.add(itemLineTotal);
        }

        BigDecimal ratePlus1 = taxRate.add(new BigDecimal ("1"));

        // Rounding the net before subtracting makes net plus tax add back exactly to the gross at
        // two decimals.
        BigDecimal parcel= totalAmount.divide(ratePlus1,2,BigDecimal.ROUND_HALF_UP);

        BigDecimal adjustment = totalAmount.subtract(parcel);
        adjustment = adjustment.setScale(2,BigDecimal.ROUND_HALF_UP);
                
        return adjustment;
    }

    /**
     * Matches on store, the fixed "_NA_" country id and the product's tax category, then keeps
     * only rows valid now by their date range. Exactly one row must remain; zero or several raise
     * TaxServicesException naming the product id. Entity errors are logged and rethrown wrapped.
     */
    public BigDecimal getTaxForItem(GenericValue product, String productStoreId) throws TaxServicesException {

        String taxCategoryId = product.getString("taxCategory");
        String productId = product.getString("productId");

        EntityCondition storeCond = new EntityExpr("productStoreId", EntityOperator.EQUALS,productStoreId);
        EntityCondition countryCond = new EntityExpr("countryGeoId", EntityOperator.EQUALS,"_NA_");

        EntityCondition categoryCond = new EntityExpr("taxCategory", EntityOperator.EQUALS,taxCategoryId);
        List mainExprs = new ArrayList();
        mainExprs.add(storeCond);
        mainExprs.add(countryCond);
        mainExprs.add(categoryCond);

        EntityCondition mainCondition = new EntityConditionList(mainExprs,EntityOperator.AND);

        try {
            List lookupList =  delegator.findByCondition("SimpleSalesTaxLookup",mainCondition,null, null);
            List filteredList = EntityUtil.filterByDate(lookupList);
            if (filteredList.isEmpty()) {
                String errorMsg = "TaxCalc: No tax found for product " + productId + " Don't know what to do";
                Debug.logWarning(errorMsg, module);
                Debug.logVerbose("cond:" + mainExprs + ".",module);
                throw new TaxServicesException(errorMsg);
            }

            else if (filteredList.size() > 1) {
                String errorMsg = "TaxCalc: More than 1 tax found for product " + productId + " Don't know what to do";
                Debug.logWarning(errorMsg, module);
                throw new TaxServicesException(errorMsg);

            }

            GenericValue taxLookup = (GenericValue) filteredList.get(0);

            // The stored salesTaxPercentage is returned unscaled, and calcAdjustmentForItemList
            // uses it as a fraction added to 1.
            BigDecimal taxRate = new BigDecimal(taxLookup.getString("salesTaxPercentage"));

            return taxRate;
        }  catch (GenericEntityException e) {
                    Debug.logError(e, module);
                    throw new TaxServicesException(e);
        }
   }
   /**
    * taxAmount is a rate group's total. No order or item ids are set here.
    */
   public GenericValue getOrderAdjustment(BigDecimal taxAmount,BigDecimal taxRate) {
        GenericValue adjValue = delegator.makeValue("OrderIncludedAdjustment", null);
        adjValue.set("amount", taxAmount);
        adjValue.set("sourcePercentage",taxRate);
        adjValue.set("orderAdjustmentTypeId", "INCLUDED_TAX" );

        return adjValue;
    }

    /**
     * Only the rate and the type are set; there is no amount or item sequence id.
     */
    public GenericValue createItemAdjustment(BigDecimal taxRate) {
        GenericValue adjValue =  delegator.makeValue("OrderIncludedAdjustment", null);
        adjValue.set("sourcePercentage", taxRate);
        adjValue.set("orderAdjustmentTypeId", "INCLUDED_ITEM_TAX" );
        
        return adjValue;
    }
   }
