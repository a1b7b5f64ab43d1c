/*
 * Runs the two CSV export events with a mock request that carries the delegator and a window
 * parameter, then reads back the csvData list of row beans the event leaves on the request. The
 * voucher test seeds completed vouchers at different entry times and links two of them to work
 * efforts for their start and finish dates. The price test seeds four activation dates around now.
 * Rows come back in no fixed order, so both tests match them by content.
 */
package org.ofbiz.extended.primavera;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class EventsTest {

    static final long HOUR = 3600L * 1000, DAY = 24 * HOUR;

    GenericDelegator delegator = new GenericDelegator();

    static Timestamp fromNow(long millis) {
        return new Timestamp(System.currentTimeMillis() + millis);
    }

    /** The row's columns as name=value. */
    static String row(List rows, int i) {
        // Builds name=value; for each column in the row's own order, so expected strings must list
        // the columns in that same order.
        StringBuffer buf = new StringBuffer();
        List elements = ((Bean) rows.get(i)).getElements();
        for (int j = 0; j < elements.size(); j++) {
            Element element = (Element) elements.get(j);
            buf.append(element.getName()).append("=").append(element.getValue()).append(";");
        }
        return buf.toString();
    }

    List csvData(String event, String parameter, String value) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setAttribute("delegator", delegator);
        request.setParameter(parameter, value);
        String result = event.equals("listVouchers") ? Events.listVouchers(request, new MockHttpServletResponse())
                : Events.listPriceChanges(request, new MockHttpServletResponse());
        assertEquals("success", result);
        return (List) request.getAttribute("csvData");
    }

    void voucher(String orderId, String orderItemSeqId, Timestamp entryDate, String locale) throws Exception {
        delegator.create("vouchers", UtilMisc.toMap("orderId", orderId, "orderItemSeqId", orderItemSeqId, "productId", "TOUR",
                "statusId", "ITEM_COMPLETED", "entryDate", entryDate, "quantity", new BigDecimal("2"),
                "unitPrice", new BigDecimal("12.5"), "initialLocale", locale));
    }

    @Test
    public void listVouchersExportsTheCompletedVouchersOfTheLastHours() throws Exception {
        Timestamp entry = fromNow(-HOUR);
        Timestamp[] dates = { fromNow(DAY), fromNow(DAY + 8 * HOUR), fromNow(2 * DAY), fromNow(2 * DAY + 11 * HOUR) };
        voucher("O1", "00001", entry, "pt_PT");
        voucher("O1", "00002", entry, "pt_PT");
        // O2's entry is three hours back, outside the two-hour window, so it must not be exported.
        voucher("O2", "00001", fromNow(-3 * HOUR), "en");
        Timestamp o3Entry = fromNow(-HOUR / 2);
        // O3 has no locale and no work effort, and after the store below no product, to check that
        // each missing value exports as an empty column.
        voucher("O3", "00001", o3Entry, null);
        GenericValue o3 = delegator.findByPrimaryKey("vouchers", UtilMisc.toMap("orderId", "O3", "orderItemSeqId", "00001"));
        o3.set("productId", null);
        o3.store();
        for (int i = 0; i < 2; i++) {
            delegator.create("WorkOrderItemFulfillment", UtilMisc.toMap("workEffortId", "W" + i, "orderId", "O1",
                    "orderItemSeqId", "0000" + (i + 1)));
            delegator.create("WorkEffort", UtilMisc.toMap("workEffortId", "W" + i, "estimatedStartDate", dates[2 * i],
                    "estimatedCompletionDate", dates[2 * i + 1]));
        }

        List rows = csvData("listVouchers", "sinceHours", "2");

        assertEquals(3, rows.size());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        java.util.Set found = new java.util.HashSet();
        for (int i = 0; i < rows.size(); i++) {
            found.add(row(rows, i));
        }
        for (int i = 0; i < 2; i++) {
            // The unit price 12.5 comes out as SPU=1250 and the locale pt_PT as SLC=pt. SR joins
            // the product id with the item sequence, and SRSD and SRFD are the work effort's dates
            // in the same minute format as SV.
            assertTrue(found.toString(), found.contains("PID=TOUR;SV=" + format.format(entry) + ";SQ=2;SPU=1250;SR=TOUR0000"
                    + (i + 1) + ";SPR=O1;SRSD=" + format.format(dates[2 * i]) + ";SRFD=" + format.format(dates[2 * i + 1]) + ";SLC=pt;"));
        }
        assertTrue(found.toString(), found.toString().contains(";SPR=O3;SRSD=;SRFD=;SLC=;"));
        // Nothing after SR= is pinned down for O3, whose product id is null.
        assertTrue(found.toString(), found.toString().contains("PID=;SV=" + format.format(o3Entry) + ";SQ=2;SPU=1250;SR="));
    }

    @Test
    public void listPriceChangesExportsTheChangesInItsWindow() throws Exception {
        Timestamp[] activations = { fromNow(-DAY), fromNow(-3 * DAY), fromNow(6 * DAY), fromNow(8 * DAY) };
        for (int i = 0; i < activations.length; i++) {
            delegator.create("priceChangeV2", UtilMisc.toMap("productId", "P" + i, "activationDate", activations[i],
                    "fromDate", i == 0 ? java.sql.Date.valueOf("2026-12-01") : null,
                    "thruDate", i == 0 ? java.sql.Date.valueOf("2026-12-31") : null, "price", i == 0 ? "99.9" : null));
        }

        List rows = csvData("listPriceChanges", "sinceDays", "2");

        // sinceDays=2 keeps P0, activated a day ago, and P2, six days ahead. It drops P1 from
        // three days ago and P3 eight days ahead.
        assertEquals(2, rows.size());
        String p0 = row(rows, row(rows, 0).startsWith("PID=P0;") ? 0 : 1);
        String p2 = row(rows, row(rows, 0).startsWith("PID=P0;") ? 1 : 0);
        String vspd = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(activations[0]);
        // The price string 99.9 is exported as up=9990, and P0's from and thru dates are written
        // without a time.
        assertEquals("PID=P0;vspd=" + vspd + ";rpsd=2026-12-01;rpfd=2026-12-31;up=9990;", p0);
        assertTrue(p2, p2.matches("PID=P2;vspd=[0-9 :-]{16};rpsd=;rpfd=;up=;"));
    }

    @Test(expected = NumberFormatException.class)
    public void sinceHoursMustBeANumberBeforeAnyQuery() throws Exception {
        // With the delegator null, getting a NumberFormatException rather than another failure
        // shows that sinceHours is parsed before the delegator is used.
        delegator = null;
        csvData("listVouchers", "sinceHours", "two");
    }
}
