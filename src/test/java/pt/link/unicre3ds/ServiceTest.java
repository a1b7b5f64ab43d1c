/*
 * Drives Service's 3-D Secure flow against the card processor started before each test. It covers
 * the signed form from getForm3Data, m001 authorisation, m002 capture, and processCallBack on the
 * redirect that Browser brings back. The static accepting switch on CardProcessorServer decides
 * whether a test expects acceptance or refusal, and stopProcessor resets it after each test.
 * serveReply replaces the processor with a one-reply HTTP server to check that Service rejects
 * replies for another payment. The last two tests read a reply with
 * CastorUnmarshallerWithValidation and run AuthResponse.main.
 */
package pt.link.unicre3ds;

import static org.junit.Assert.*;

import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpServer;

import cardprocessor.CardProcessorServer;
import pt.link.unicre3ds.beans.NetDataBean;
import pt.link.unicre3ds.beans.response.AuthResponse;
import pt.link.unicre3ds.beans.response.AuthResponse_RAW;
import pt.link.unicre3ds.beans.response.CaptureResponse;
import pt.link.unicre3ds.messages.FormElement;
import pt.link.utils.xml.CastorUnmarshallerWithValidation;

public class ServiceTest {

    /**
     * This is the shop's control prefix; the signed form's C012 is expected to be this prefix plus
     * /processCallBack.
     */
    static final String PREFIX = "http://localhost:8080/shop/control";

    CardProcessorServer processor;

    @Before
    public void startProcessor() throws Exception {
        processor = CardProcessorServer.start();
    }

    @After
    public void stopProcessor() {
        // accepting is static, so it is reset here; otherwise a later test would inherit this
        // test's value.
        CardProcessorServer.setAccepting(false);
        // serveReply stops the processor and sets it to null, which is why this check is needed.
        if (processor != null) {
            processor.stop();
        }
    }

    static PaymentDataBean payment(String reference, String amount) {
        PaymentDataBean payment = new PaymentDataBean();
        payment.setPaymentReference(reference);
        payment.setAmount(new BigDecimal(amount));
        payment.setCurrencyCode("9782");
        return payment;
    }

    /**
     * The arguments, in order, are amount, card number, security code, currency, reference, expiry
     * and shop prefix. The assertion below finds them as A061, C003, C005, A105, C007, C004 and
     * C012.
     */
    static NetDataBean form(String reference) throws Exception {
        return Service.getForm3Data(new BigDecimal("119.00"), "4111111111111111", "123", "9782", reference, "202712", PREFIX);
    }

    @Test
    public void getForm3DataSignsTheFieldsInPositionOrder() throws Exception {
        NetDataBean form = form("WS10000");

        assertEquals("http://localhost:18091/authentication", form.getUrl());
        StringBuffer fields = new StringBuffer();
        for (Iterator it = form.getElements().iterator(); it.hasNext();) {
            FormElement element = (FormElement) it.next();
            fields.append(element.label).append("=").append(element.value).append(" ");
        }
        // The elements must come in exactly this order, each followed by one space, and C013 must
        // be 40 uppercase hex characters. The dots in the literal match any character in the
        // regex, which still includes the dots themselves.
        assertTrue(fields.toString(), fields.toString().matches("A030=M100 A001=0000012345 C007=WS10000 A105=9782 A061=119.00 "
                + "C003=4111111111111111 C004=202712 C005=123 C012=" + PREFIX + "/processCallBack C042=0 C013=[0-9A-F]{40} "));
    }

    @Test
    public void m001AndM002AuthoriseAndCaptureThePayment() throws Exception {
        CardProcessorServer.setAccepting(true);
        AuthResponse auth = Service.m001(payment("WS10000", "119.00"));

        assertTrue(auth.isAuthorizationAccepted());
        assertEquals("WS10000", auth.getPaymentRef());
        assertEquals(new BigDecimal("119.00"), auth.getOperationAmount());
        assertEquals("9782", auth.getOperationCurrency());
        assertNotNull(auth.getAuthId());

        // The capture takes its date from the authorisation reply just received.
        CapturePaymentDataBean capture = new CapturePaymentDataBean();
        capture.setPaymentReference("WS10000");
        capture.setAmount(new BigDecimal("119.00"));
        capture.setCurrencyCode("9782");
        capture.setAuthDate(auth.getAuthDate());
        CaptureResponse captured = Service.m002(capture);
        assertTrue(captured.isResponsePositive());
        assertEquals("WS10000", captured.getPaymentRef());
    }

    @Test
    public void refusedPaymentsThrowPaymentException() throws Exception {
        try {
            Service.m001(payment("WS10000", "119.00"));
            fail("refused authorisation");
        } catch (PaymentException e) {
            assertEquals("Authorization response was negative", e.getMessage());
        }
        CapturePaymentDataBean capture = new CapturePaymentDataBean();
        capture.setPaymentReference("WS10000");
        capture.setAmount(new BigDecimal("119.00"));
        capture.setCurrencyCode("9782");
        // No authorisation precedes this capture, so its date is a fixed value.
        capture.setAuthDate("261212150000");
        try {
            Service.m002(capture);
            fail("refused capture");
        } catch (PaymentException e) {
            assertEquals("Capture response was negative", e.getMessage());
        }
    }

    /** Serves one signed reply that differs from the request in one field. */
    void serveReply(String reference, String amount, String currency) throws Exception {
        // The processor is stopped and set to null before the reply server starts. On the second
        // and third calls, the null check finds it already gone.
        if (processor != null) {
            processor.stop();
            processor = null;
        }
        AuthResponse reply = new AuthResponse();
        reply.setMessageCode("M001");
        reply.setTpaNumber("0000012345");
        reply.setPaymentRef(reference);
        reply.setAuthDate("261212150000");
        reply.setResponseCode(new Integer(0));
        reply.setOperationSituation("00");
        reply.setOperationAmount(new BigDecimal(amount));
        reply.setOperationCurrency(currency);
        reply.setRepresentativeCode("0000012345");
        reply.setAuthId("123456");
        // The same bytes answer every request to any path under /, with a fixed Content-Length.
        final byte[] xml = CardProcessorServer.toXml("AuthResponse", reply).getBytes("UTF-8");
        final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 18091), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, xml.length);
            OutputStream out = exchange.getResponseBody();
            out.write(xml);
            out.close();
        });
        server.start();
        try {
            // m001 always asks for WS10000, 119.00 and 9782, so the reply's one changed field must
            // make Service throw a PaymentProcessorException saying it was not expected.
            Service.m001(payment("WS10000", "119.00"));
            fail("reply accepted: " + reference + " " + amount + " " + currency);
        } catch (PaymentProcessorException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("not expected"));
        } finally {
            // Stopping in finally lets the next call bind port 18091 again, even after a failed
            // assertion.
            server.stop(0);
        }
    }

    @Test
    public void repliesForAnotherPaymentAreRejected() throws Exception {
        // Each call changes one field from the request: first the reference, then the amount (1.19
        // instead of 119.00), then the currency.
        serveReply("WS99999", "119.00", "9782");
        serveReply("WS10000", "1.19", "9782");
        serveReply("WS10000", "119.00", "9840");
    }

    /**
     * Builds a signed form for the reference and posts it through Browser. It returns the redirect
     * as the request that the shop's callback receives.
     */
    MockHttpServletRequest callBack(String reference) throws Exception {
        NetDataBean form = form(reference);
        return Browser.postForm(form.getUrl(), form.getElements());
    }

    /**
     * processCallBack takes the list of references the shop expects; these tests pass a single
     * one.
     */
    static List references(String reference) {
        List references = new ArrayList();
        references.add(reference);
        return references;
    }

    @Test
    public void processCallBackAcceptsTheProcessorsPositiveCallback() throws Exception {
        CardProcessorServer.setAccepting(true);
        // The test passes if processCallBack returns without throwing.
        Service.processCallBack(callBack("WS10000"), payment("WS10000", "119.00"), references("WS10000"), PREFIX);
    }

    @Test
    public void processCallBackRejectsTamperedUnexpectedAndNegativeCallbacks() throws Exception {
        CardProcessorServer.setAccepting(true);
        MockHttpServletRequest tampered = callBack("WS10000");
        // A061 is changed after signing, and the expected payment is set to the same 1.00, so only
        // the signature check can reject the callback.
        tampered.setParameter("A061", "1.00");
        try {
            Service.processCallBack(tampered, payment("WS10000", "1.00"), references("WS10000"), PREFIX);
            fail("tampered");
        } catch (PaymentProcessorException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("security authenticaton has failed"));
        }
        try {
            // The callback is for WS66666, while only WS10000 is expected.
            Service.processCallBack(callBack("WS66666"), payment("WS66666", "119.00"), references("WS10000"), PREFIX);
            fail("unexpected reference");
        } catch (PaymentProcessorException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("payment reference was not expected WS66666"));
        }
        // With accepting off, the callback is expected to be a refusal. It is reported as a
        // PaymentException with message authentication.Refused, not as a
        // PaymentProcessorException.
        CardProcessorServer.setAccepting(false);
        try {
            Service.processCallBack(callBack("WS10000"), payment("WS10000", "119.00"), references("WS10000"), PREFIX);
            fail("negative");
        } catch (PaymentException e) {
            assertEquals("authentication.Refused", e.getMessage());
        }
    }

    @Test
    public void castorUnmarshallerWithValidationReadsAReply() throws Exception {
        AuthResponse reply = new AuthResponse();
        reply.setMessageCode("M001");
        reply.setTpaNumber("0000012345");
        reply.setPaymentRef("WS10000");
        reply.setAuthDate("261212150000");
        reply.setResponseCode(new Integer(5));
        reply.setErrorDescription1("Payment refused");
        reply.setErrorDescription2("Not authorized");
        reply.setA085("05");
        String xml = CardProcessorServer.toXml("AuthResponse", reply);

        // The raw bean's getters use the field codes. A038 holds response code 5 as text, XA086
        // groups the error fields, and C013 must equal the security element that reply holds after
        // toXml.
        AuthResponse_RAW raw = (AuthResponse_RAW) CastorUnmarshallerWithValidation.getInstance()
                .unmarshall(AuthResponse_RAW.class, new InputSource(new StringReader(xml)));
        assertEquals("WS10000", raw.getC007());
        assertEquals("5", raw.getA038());
        assertEquals("Payment refused", raw.getXA086().getA077());
        assertEquals(reply.getSecurityElement(), raw.getC013());
    }

    @Test
    public void authResponseMainSignsItsSample() throws Exception {
        // The test passes when main throws nothing; its output is not checked.
        AuthResponse.main(new String[0]);
    }
}
