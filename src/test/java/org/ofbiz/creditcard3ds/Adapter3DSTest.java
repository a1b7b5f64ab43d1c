/*
 * Drives the 3DS payment adapter end to end, against a running card processor server and an
 * in-memory order WS10000 of 119.00 EUR. setUp starts the server and creates the order, and the
 * server's accepting flag decides whether it approves. The form tests post the form data through
 * Browser.postForm to get a callback request, feed it to processCallBack and check the order
 * status. The ccAuth and ccCapture tests call those services directly; capture is given the
 * authorisation's message through a stored gateway response.
 */
package org.ofbiz.creditcard3ds;

import static org.junit.Assert.*;

import java.sql.Timestamp;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.order.shoppingcart.ShoppingCart;
import org.ofbiz.service.DispatchContext;
import org.ofbiz.service.LocalDispatcher;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import cardprocessor.CardProcessorServer;
import pt.link.unicre3ds.Browser;

public class Adapter3DSTest {

    GenericDelegator delegator = new GenericDelegator();
    LocalDispatcher dispatcher = new LocalDispatcher(delegator);
    DispatchContext dctx = new DispatchContext(dispatcher);
    ShoppingCart cart = new ShoppingCart("WS10000", null, null);
    CardProcessorServer processor;

    @Before
    public void setUp() throws Exception {
        processor = CardProcessorServer.start();
        delegator.create("OrderHeader", UtilMisc.toMap("orderId", "WS10000", "statusId", "ORDER_CREATED",
                "grandTotal", "119.00", "currencyUom", "EUR"));
    }

    @After
    public void tearDown() {
        // setAccepting is called on the class, so the flag outlives the test. It is reset to false
        // here so that the refusal tests start from a processor that refuses.
        CardProcessorServer.setAccepting(false);
        processor.stop();
    }

    String status() throws Exception {
        return delegator.findByPrimaryKey("OrderHeader", UtilMisc.toMap("orderId", "WS10000")).getString("statusId");
    }

    void setOrder(String field, String value) throws Exception {
        GenericValue order = delegator.findByPrimaryKey("OrderHeader", UtilMisc.toMap("orderId", "WS10000"));
        order.set(field, value);
        order.store();
    }

    Map formData() {
        // The card details and urlPrefix are fixed, but the result depends on the order's current
        // row, so changes made by setOrder show up on the next call.
        return Adapter3DS.getAuthenticationFormData(dctx, UtilMisc.toMap("shoppingCart", cart,
                "cardNumber", "4111111111111111", "expMonth", "12", "expYear", "2027", "cardSecurityCode", "123",
                "urlPrefix", "http://localhost:8080/shop/control/"));
    }

    /** Posts the order's form to the processor and returns its callback. */
    MockHttpServletRequest callBack() throws Exception {
        Map form = formData();
        return Browser.postForm((String) form.get("url"), (Set) form.get("elements"));
    }

    String processCallBack(MockHttpServletRequest request) throws Exception {
        // processCallBack receives the dispatcher as a request attribute and the cart in the
        // session: the same objects the rest of the test uses.
        request.setAttribute("dispatcher", dispatcher);
        request.getSession().setAttribute("shoppingCart", cart);
        return Adapter3DS.processCallBack(request, new MockHttpServletResponse());
    }

    @Test
    public void authenticationFormAndCallBackCompleteThePayment() throws Exception {
        Map form = formData();
        assertEquals("http://localhost:18091/authentication", form.get("url"));
        assertEquals(11, ((Set) form.get("elements")).size());

        CardProcessorServer.setAccepting(true);
        assertEquals("success", processCallBack(callBack()));
        assertEquals("ORDER_CREATED", status());
    }

    @Test
    public void refusedOrUnpayableAuthenticationsCancelTheOrder() throws Exception {
        // The accepting flag is false here, so the callback is negative and the order is
        // cancelled. A cancelled order then gets no form data.
        assertEquals("error", processCallBack(callBack()));
        assertEquals("ORDER_CANCELLED", status());
        assertEquals("error", formData().get("responseMessage"));

        setOrder("statusId", "ORDER_CREATED");
        CardProcessorServer.setAccepting(true);
        MockHttpServletRequest positive = callBack();
        // Changing the currency after a positive callback was obtained makes the form data fail.
        // It also makes that callback be rejected, which cancels the order even though the
        // processor approved.
        setOrder("currencyUom", "USD");
        assertEquals("error", formData().get("responseMessage"));
        assertEquals("error", processCallBack(positive));
        assertEquals("ORDER_CANCELLED", status());
    }

    Map auth() throws Exception {
        // ccAuth receives the preference in its context, so here it is only made, not stored.
        // Capture stores one, together with a PRDS_PAY_AUTH gateway response carrying the
        // authorisation's message.
        GenericValue preference = delegator.makeValue("OrderPaymentPreference",
                UtilMisc.toMap("orderPaymentPreferenceId", "P1", "orderId", "WS10000"));
        return Adapter3DS.ccAuth(dctx, UtilMisc.toMap("processAmount", new Double(119.0), "currency", "EUR",
                "orderPaymentPreference", preference));
    }

    Map capture(String authMessage) throws Exception {
        GenericValue preference = delegator.create("OrderPaymentPreference",
                UtilMisc.toMap("orderPaymentPreferenceId", "P1", "orderId", "WS10000"));
        delegator.create("PaymentGatewayResponse", UtilMisc.toMap("paymentGatewayResponseId", "R1",
                "orderPaymentPreferenceId", "P1", "paymentServiceTypeEnumId", "PRDS_PAY_AUTH",
                "gatewayMessage", authMessage, "transactionDate", new Timestamp(System.currentTimeMillis())));
        return Adapter3DS.ccCapture(dctx, UtilMisc.toMap("captureAmount", new Double(119.0), "currency", "EUR",
                "orderPaymentPreference", preference));
    }

    @Test
    public void ccAuthAndCcCaptureGoThroughTheProcessor() throws Exception {
        CardProcessorServer.setAccepting(true);
        Map auth = auth();
        assertEquals(Boolean.TRUE, auth.get("authResult"));
        assertNotNull(auth.get("authRefNum"));
        String authDate = (String) auth.get("authMessage");
        // authMessage must be exactly twelve digits, and capture is then given that same string as
        // the stored gateway message.
        assertTrue(authDate, authDate.matches("\\d{12}"));

        Map capture = capture(authDate);
        assertEquals(Boolean.TRUE, capture.get("captureResult"));
        assertEquals(new Double(119.0), capture.get("captureAmount"));
    }

    @Test
    public void refusedAuthorisationAndCaptureReportFalse() throws Exception {
        Map auth = auth();
        assertEquals(Boolean.FALSE, auth.get("authResult"));
        assertEquals("Authorization response was negative", auth.get("authMessage"));

        // With the processor refusing, capture is refused even when given a well-formed
        // twelve-digit message.
        Map capture = capture("261212150000");
        assertEquals(Boolean.FALSE, capture.get("captureResult"));
        assertEquals("Capture response was negative", capture.get("captureMessage"));
    }

    @Test
    public void setup3DSPaymentCarriesThePaymentMethodOn() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setParameter("paymentMethodId", "PM1");
        // The paymentMethodId parameter must reappear as a request attribute, with success
        // returned.
        assertEquals("success", Adapter3DS.setup3DSPayment(request, new MockHttpServletResponse()));
        assertEquals("PM1", request.getAttribute("paymentMethodId"));
    }
}
