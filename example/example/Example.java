/*
 * Seeds two open-ended sales tax rates for store STORE, runs calcTaxAdjustmentsByTaxRate over
 * three products whose amounts already include tax, and prints the order-level and item-level
 * adjustments it returns. It then starts the card processor server, builds a payment and sends it
 * through Service.m001, printing either the authorisation id or the exception that comes back. The
 * rates must exist before the tax call reads them. The server must be running before the payment
 * call, and it is stopped whether or not that call succeeds.
 */
package example;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.ofbiz.accounting.tax.TaxServices;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.service.DispatchContext;
import org.ofbiz.service.LocalDispatcher;

import cardprocessor.CardProcessorServer;
import pt.link.unicre3ds.PaymentDataBean;
import pt.link.unicre3ds.Service;
import pt.link.unicre3ds.beans.response.AuthResponse;

/**
 * Does OFBiz's part with the stand-ins: works out an order's included tax, then asks the card
 * processor's stand-in to authorise the payment.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        GenericDelegator delegator = new GenericDelegator();
        // Rates dated from a day ago, with no thruDate, are already in effect when the tax call
        // runs.
        Timestamp yesterday = new Timestamp(System.currentTimeMillis() - 24L * 3600 * 1000);
        delegator.create("SimpleSalesTaxLookup", UtilMisc.toMap("productStoreId", "STORE", "countryGeoId", "_NA_",
                "taxCategory", "NORMAL", "salesTaxPercentage", new BigDecimal("0.19"), "fromDate", yesterday));
        delegator.create("SimpleSalesTaxLookup", UtilMisc.toMap("productStoreId", "STORE", "countryGeoId", "_NA_",
                "taxCategory", "REDUCED", "salesTaxPercentage", new BigDecimal("0.05"), "fromDate", yesterday));
        List products = UtilMisc.toList(
                delegator.makeValue("Product", UtilMisc.toMap("productId", "TOUR", "taxable", "Y", "taxCategory", "NORMAL")),
                delegator.makeValue("Product", UtilMisc.toMap("productId", "BOOK", "taxable", "Y", "taxCategory", "REDUCED")),
                delegator.makeValue("Product", UtilMisc.toMap("productId", "GIFT", "taxable", "N")));
        // The same list is passed below as both amounts and prices. The tests expect tax to be
        // included in a gross amount, so TOUR's 119.00 at 0.19 holds 19.00 and BOOK's 21.00 at
        // 0.05 holds 1.00.
        List amounts = UtilMisc.toList(new BigDecimal("119.00"), new BigDecimal("21.00"), new BigDecimal("10.00"));

        Map result = TaxServices.calcTaxAdjustmentsByTaxRate(new DispatchContext(new LocalDispatcher(delegator)),
                UtilMisc.toMap("productStoreId", "STORE", "itemProductList", products, "itemAmountList", amounts,
                        "itemPriceList", amounts));
        System.out.println("Order adjustments:");
        for (Iterator it = ((List) result.get("orderAdjustments")).iterator(); it.hasNext();) {
            System.out.println("  " + it.next());
        }
        System.out.println("Item adjustments:");
        // GIFT is not taxable, so its slot in this list is null and prints as null.
        for (Iterator it = ((List) result.get("itemAdjustments")).iterator(); it.hasNext();) {
            System.out.println("  " + it.next());
        }

        CardProcessorServer processor = CardProcessorServer.start();
        try {
            PaymentDataBean payment = new PaymentDataBean();
            payment.setPaymentReference("WS10000");
            payment.setAmount(new BigDecimal("150.00"));
            payment.setCurrencyCode("9782");
            AuthResponse auth = Service.m001(payment);
            System.out.println("Authorised: " + auth.getAuthId());
        } catch (Exception e) {
            System.out.println("Authorisation answered: " + e);
        } finally {
            processor.stop();
        }
    }
}
