/*
 * Exercises the tax services against an in-memory GenericDelegator. calcTaxAdjustmentsByTaxRate
 * turns product and amount lists into included-tax adjustments, cancelTaxAdjustments zeroes an
 * order's stored adjustments, and IncludedAdjustmentsHelper reads adjustments back from either
 * stored rows or a cart. setUp builds a fresh delegator and rate table before each test.
 * storeAdjustments seeds rows for two orders, so the cancel test can check that only one order is
 * touched.
 */
package org.ofbiz.accounting.tax;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.order.shoppingcart.ShoppingCart;
import org.ofbiz.service.DispatchContext;
import org.ofbiz.service.LocalDispatcher;

public class TaxServicesTest {

    GenericDelegator delegator;
    DispatchContext dctx;

    @Before
    public void setUp() throws Exception {
        delegator = new GenericDelegator();
        dctx = new DispatchContext(new LocalDispatcher(delegator));
        // REDUCED gets two rows: 0.05 from yesterday with no end, and 0.12 that ended two days
        // ago. Exactly one REDUCED rate is therefore in effect, and the expired row must be
        // skipped, or REDUCED products would fail with more than one tax found.
        rate("NORMAL", "0.19", -1, null);
        rate("REDUCED", "0.05", -1, null);
        rate("REDUCED", "0.12", -30, new Integer(-2));
    }

    void rate(String category, String rate, int fromDays, Integer thruDays) throws Exception {
        // Offsets are whole days from now, so -1 means a day ago, and a null thruDays leaves the
        // rate open-ended. The int times long product is computed as a long.
        long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
        delegator.create("SimpleSalesTaxLookup", UtilMisc.toMap("productStoreId", "STORE", "countryGeoId", "_NA_",
                "taxCategory", category, "salesTaxPercentage", new BigDecimal(rate),
                "fromDate", new Timestamp(now + fromDays * day),
                "thruDate", thruDays == null ? null : new Timestamp(now + thruDays.intValue() * day)));
    }

    GenericValue product(String id, String taxable, String category) {
        return delegator.makeValue("Product", UtilMisc.toMap("productId", id, "taxable", taxable, "taxCategory", category));
    }

    Map calc(List products, List amounts) throws TaxServicesException {
        // Passes the amounts as both the amount list and the price list, so each item's price
        // equals its line amount.
        return TaxServices.calcTaxAdjustmentsByTaxRate(dctx, UtilMisc.toMap("productStoreId", "STORE",
                "itemProductList", products, "itemAmountList", amounts, "itemPriceList", amounts));
    }

    @Test
    public void calcTaxAdjustmentsByTaxRateMakesOneOrderAdjustmentPerRate() throws Exception {
        // A and D share NORMAL, so their 100.00 and 19.00 combine into one 0.19 adjustment. B is
        // not taxable and gets no rate.
        Map result = calc(UtilMisc.toList(product("A", "Y", "NORMAL"), product("B", "N", null),
                product("C", "Y", "REDUCED"), product("D", "Y", "NORMAL")),
                UtilMisc.toList(new BigDecimal("100.00"), new BigDecimal("50.00"), new BigDecimal("105.00"),
                        new BigDecimal("19.00")));

        assertEquals("success", result.get("responseMessage"));
        List orderAdjustments = (List) result.get("orderAdjustments");
        assertEquals(2, orderAdjustments.size());
        // The two order adjustments may come back in either order, so the expected amount is
        // picked by each one's sourcePercentage.
        for (int i = 0; i < 2; i++) {
            GenericValue adjustment = (GenericValue) orderAdjustments.get(i);
            assertEquals("INCLUDED_TAX", adjustment.getString("orderAdjustmentTypeId"));
            // 100.00 + 19.00 at 0.19 holds 19.00 of tax; 105.00 at 0.05 holds 5.00
            String expected = adjustment.getString("sourcePercentage").equals("0.19") ? "19.00" : "5.00";
            assertEquals(expected, adjustment.getString("amount"));
        }
        List itemAdjustments = (List) result.get("itemAdjustments");
        assertEquals(4, itemAdjustments.size());
        // itemAdjustments keeps one slot per input product, in input order, with null for the
        // untaxed B.
        assertNull(itemAdjustments.get(1));
        assertEquals("0.05", ((GenericValue) itemAdjustments.get(2)).getString("sourcePercentage"));
        assertEquals("INCLUDED_ITEM_TAX", ((GenericValue) itemAdjustments.get(0)).getString("orderAdjustmentTypeId"));
    }

    @Test
    public void aProductNeedsExactlyOneRateInEffect() throws Exception {
        try {
            calc(UtilMisc.toList(product("E", "Y", "LUXURY")), UtilMisc.toList(new BigDecimal("10.00")));
            fail("no rate");
        } catch (TaxServicesException e) {
            assertTrue(e.getMessage().contains("No tax found for product E"));
        }
        // This NORMAL rate runs from a day ago to five days ahead and overlaps the open-ended 0.19
        // rate, so A now matches two rates.
        rate("NORMAL", "0.23", -1, new Integer(5));
        try {
            calc(UtilMisc.toList(product("A", "Y", "NORMAL")), UtilMisc.toList(new BigDecimal("10.00")));
            fail("two rates");
        } catch (TaxServicesException e) {
            assertTrue(e.getMessage().contains("More than 1 tax found for product A"));
        }
    }

    void storeAdjustments() throws Exception {
        delegator.create("OrderIncludedAdjustment", UtilMisc.toMap("orderAdjustmentId", "1", "orderId", "O1",
                "orderAdjustmentTypeId", "INCLUDED_TAX", "amount", new BigDecimal("19.00"), "sourcePercentage", new BigDecimal("0.19")));
        delegator.create("OrderIncludedAdjustment", UtilMisc.toMap("orderAdjustmentId", "2", "orderId", "O1",
                "orderAdjustmentTypeId", "INCLUDED_TAX", "amount", new BigDecimal("0.355"), "sourcePercentage", new BigDecimal("0.075")));
        // An item-level row for item 00002 that has a percentage but no amount.
        delegator.create("OrderIncludedAdjustment", UtilMisc.toMap("orderAdjustmentId", "3", "orderId", "O1",
                "orderAdjustmentTypeId", "INCLUDED_ITEM_TAX", "orderItemSeqId", "00002", "sourcePercentage", new BigDecimal("0.075")));
        // Order O2's row, which cancelling O1 must leave at 7.00.
        delegator.create("OrderIncludedAdjustment", UtilMisc.toMap("orderAdjustmentId", "4", "orderId", "O2",
                "orderAdjustmentTypeId", "INCLUDED_TAX", "amount", new BigDecimal("7.00"), "sourcePercentage", new BigDecimal("0.19")));
    }

    @Test
    public void cancelTaxAdjustmentsZeroesTheOrdersStoredAdjustments() throws Exception {
        storeAdjustments();
        Map result = TaxServices.cancelTaxAdjustments(dctx, UtilMisc.toMap("orderId", "O1"));

        assertEquals("success", result.get("responseMessage"));
        for (int id = 1; id <= 3; id++) {
            GenericValue row = delegator.findByPrimaryKey("OrderIncludedAdjustment", UtilMisc.toMap("orderAdjustmentId", "" + id));
            // BigDecimal.equals compares scale as well as value, so each amount must be stored
            // exactly as 0.00, including row 3, which had none.
            assertEquals(new BigDecimal("0.00"), row.get("amount"));
        }
        assertEquals("7.00", delegator.findByPrimaryKey("OrderIncludedAdjustment",
                UtilMisc.toMap("orderAdjustmentId", "4")).getString("amount"));
        assertEquals("error", TaxServices.cancelTaxAdjustments(dctx, UtilMisc.toMap()).get("responseMessage"));
    }

    @Test
    public void includedAdjustmentsHelperReadsStoredRows() throws Exception {
        storeAdjustments();
        IncludedAdjustmentsHelper helper = new IncludedAdjustmentsHelper(delegator, "O1", null);

        // O1's amounts are 19.00 and 0.355, summing to 19.355. Expecting 19.36 within 0.0001 means
        // the total comes back rounded to cents.
        assertEquals(19.36, helper.getAdjustmentTotal(), 0.0001);
        GenericValue second = delegator.makeValue("OrderIncludedAdjustment", UtilMisc.toMap("orderItemSeqId", "00002"));
        GenericValue first = delegator.makeValue("OrderIncludedAdjustment", UtilMisc.toMap("orderItemSeqId", "00001"));
        // Item 00002 matches the stored 0.075 item row and is expected to give 8.0. Item 00001 has
        // no row and gets 0.0.
        assertEquals(8.0, helper.getTaxForItem(second, helper.getItemTaxAdjustments()), 0);
        assertEquals(0.0, helper.getTaxForItem(first, helper.getItemTaxAdjustments()), 0);
        assertEquals("19%", helper.getDescriptionForTax((GenericValue) helper.getOrderTaxAdjustments().get(0)));
        assertEquals("", helper.getDescriptionForTax(null));
    }

    @Test
    public void includedAdjustmentsHelperReadsACartAndNeedsAnOrderWithoutOne() throws Exception {
        Map result = calc(UtilMisc.toList(product("A", "Y", "NORMAL"), product("B", "N", null)),
                UtilMisc.toList(new BigDecimal("119.00"), new BigDecimal("5.00")));
        // The cart carries the freshly calculated adjustments and no orderId is given, so the
        // helper must read the cart: 119.00 at 0.19 holds 19.00 of tax.
        ShoppingCart cart = new ShoppingCart("O3", (List) result.get("orderAdjustments"), (List) result.get("itemAdjustments"));

        assertEquals(19.0, new IncludedAdjustmentsHelper(delegator, null, cart).getAdjustmentTotal(), 0);
        try {
            new IncludedAdjustmentsHelper(delegator, null, null);
            fail("no cart and no orderId");
        } catch (Exception e) {
            assertEquals("Invalid order", e.getMessage());
        }
    }
}
