/*
 * Stand-in for the 3-D Secure card processor's server, which can't be had here: a plain HTTP
 * server on this machine at the URLs of 3DS.properties, signing and checking messages with the
 * project's own beans. Like any billing service stand-in it answers unpaid: every authentication,
 * authorisation and capture is refused unless a test's own call to setAccepting(true) says
 * otherwise.
 */
package cardprocessor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import pt.link.unicre3ds.Helper;
import pt.link.unicre3ds.InternalException;
import pt.link.unicre3ds.beans.callback.CallBackBean;
import pt.link.unicre3ds.beans.callback.CallBackBean_Negative;
import pt.link.unicre3ds.beans.callback.CallBackBean_Positive;
import pt.link.unicre3ds.beans.request.AbstractRequest;
import pt.link.unicre3ds.beans.request.AuthRequest;
import pt.link.unicre3ds.beans.request.CaptureRequest;
import pt.link.unicre3ds.beans.response.AbstractResponse;
import pt.link.unicre3ds.beans.response.AuthResponse;
import pt.link.unicre3ds.beans.response.CaptureResponse;
import pt.link.utils.UtilProperties;

public class CardProcessorServer {

    private static final String CONFIG = "3DS.properties";

    private static boolean accepting = false;

    private static int lastAuthId = 0;

    private HttpServer server;

    /** Whether payments are accepted; only a test sets it. */
    public static void setAccepting(boolean accept) {
        accepting = accept;
    }

    static String property(String key) {
        return UtilProperties.getPropertyValue(CONFIG, key, CardProcessorServer.class);
    }

    /** Starts serving at authentication.url and authorization.ServerURL, both on one port. */
    public static CardProcessorServer start() throws IOException {
        URL authenticationUrl = new URL(property("authentication.url"));
        URL authorizationUrl = new URL(property("authorization.ServerURL"));
        CardProcessorServer processor = new CardProcessorServer();
        processor.server = HttpServer.create(new InetSocketAddress("localhost", authorizationUrl.getPort()), 0);
        processor.server.createContext(authorizationUrl.getPath(), new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    send(exchange, 200, reply(readForm(exchange)));
                } catch (Exception e) {
                    send(exchange, 400, String.valueOf(e));
                }
            }
        });
        processor.server.createContext(authenticationUrl.getPath(), new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    exchange.getResponseHeaders().set("Location", callBackLocation(readForm(exchange)));
                    send(exchange, 302, "");
                } catch (Exception e) {
                    send(exchange, 400, String.valueOf(e));
                }
            }
        });
        processor.server.start();
        return processor;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Answers an authorisation or capture request, chosen by its message code, with the reply's
     * XML. A request whose security element is not the one its fields give is refused.
     */
    static String reply(Map form) throws InternalException {
        String messageCode = (String) form.get("A030");
        AbstractRequest request;
        AbstractResponse response;
        if (messageCode.equals(property("authorization.messageCode.request"))) {
            request = new AuthRequest();
            response = new AuthResponse();
        } else if (messageCode.equals(property("capture.messageCode.request"))) {
            request = new CaptureRequest();
            ((CaptureRequest) request).setAuthDate((String) form.get("A037"));
            response = new CaptureResponse();
        } else {
            throw new IllegalArgumentException("Unknown message code " + messageCode);
        }
        request.setMessageCode(messageCode);
        request.setTpaNumber((String) form.get("A001"));
        request.setPaymentRef((String) form.get("C007"));
        request.setOperationAmount(new BigDecimal((String) form.get("A061")));
        request.setOperationCurrency((String) form.get("A105"));
        boolean signed = Helper.doSecurityElement(request).toString().equals(form.get("C013"));

        response.setMessageCode(messageCode);
        response.setTpaNumber(request.getTpaNumber());
        response.setPaymentRef(request.getPaymentRef());
        response.setAuthDate(new SimpleDateFormat("yyMMddHHmmss").format(new Date()));
        if (accepting && signed) {
            response.setResponseCode(new Integer(0));
            response.setOperationSituation("00");
            response.setOperationAmount(request.getOperationAmount());
            response.setOperationCurrency(request.getOperationCurrency());
            response.setRepresentativeCode(request.getTpaNumber());
            response.setAuthId(String.valueOf(100000 + ++lastAuthId));
        } else {
            response.setResponseCode(new Integer(5));
            response.setErrorDescription1(signed ? "Payment refused" : "Invalid security element");
            response.setErrorDescription2(signed ? "Not authorized" : "Request refused");
            response.setA085(signed ? "05" : "30");
        }
        return toXml(request instanceof AuthRequest ? "AuthResponse" : "CaptureResponse", response);
    }

    /** The reply's XML, signed over the fields that the response's getElements lists. */
    public static String toXml(String root, AbstractResponse response) throws InternalException {
        response.setSecurityElement(Helper.doSecurityElement(response).toString());
        Map fields = new LinkedHashMap();
        fields.put("A030", response.getMessageCode());
        fields.put("A001", response.getTpaNumber());
        fields.put("C007", response.getPaymentRef());
        fields.put("A037", response.getAuthDate());
        fields.put("A038", String.valueOf(response.getResponseCode()));
        fields.put("C016", response.getOperationSituation());
        fields.put("A061", response.getOperationAmount());
        fields.put("A105", response.getOperationCurrency());
        fields.put("C025", response.getRepresentativeCode());
        fields.put("C026", response.getAuthId());
        fields.put("C013", response.getSecurityElement());
        StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + root + ">");
        appendElements(xml, fields);
        if (response.getErrorDescription1() != null) {
            Map error = new LinkedHashMap();
            error.put("A077", response.getErrorDescription1());
            error.put("A078", response.getErrorDescription2());
            error.put("A085", response.getA085());
            xml.append("<XA086>");
            appendElements(xml, error);
            xml.append("</XA086>");
        }
        return xml.append("</" + root + ">").toString();
    }

    private static void appendElements(StringBuffer xml, Map fields) {
        for (Iterator it = fields.keySet().iterator(); it.hasNext();) {
            Object name = it.next();
            Object value = fields.get(name);
            if (value != null) {
                xml.append("<" + name + ">").append(value.toString().replace("&", "&amp;").replace("<", "&lt;"))
                        .append("</" + name + ">");
            }
        }
    }

    /** Where the browser is sent back: the form's callBackUrl with the signed callback's fields. */
    static String callBackLocation(Map form) throws Exception {
        CallBackBean callBack;
        Map fields = new LinkedHashMap();
        if (accepting) {
            CallBackBean_Positive positive = new CallBackBean_Positive();
            positive.setOperationAmount(new BigDecimal((String) form.get("A061")));
            positive.setOperationCurrency((String) form.get("A105"));
            positive.setOperationSituation("01");
            fields.put("A061", form.get("A061"));
            fields.put("A105", form.get("A105"));
            callBack = positive;
        } else {
            CallBackBean_Negative negative = new CallBackBean_Negative();
            negative.setOperationSituation("99");
            negative.setErrorDescription1("Authentication refused");
            negative.setErrorDescription2("Cardholder not authenticated");
            fields.put("A077", negative.getErrorDescription1());
            fields.put("A078", negative.getErrorDescription2());
            callBack = negative;
        }
        callBack.setTpaNumber((String) form.get("A001"));
        callBack.setPaymentRef((String) form.get("C007"));
        callBack.setCallBackUrl((String) form.get("C012"));
        fields.put("A001", callBack.getTpaNumber());
        fields.put("C007", callBack.getPaymentRef());
        fields.put("C016", callBack.getOperationSituation());
        fields.put("C013", Helper.doSecurityElement(callBack).toString());
        StringBuffer location = new StringBuffer(callBack.getCallBackUrl());
        for (Iterator it = fields.keySet().iterator(); it.hasNext();) {
            Object name = it.next();
            location.append(location.indexOf("?") == -1 ? "?" : "&").append(name).append("=")
                    .append(URLEncoder.encode((String) fields.get(name), "UTF-8"));
        }
        return location.toString();
    }

    private static Map readForm(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        String body = new String(in.readAllBytes(), "UTF-8");
        Map form = new HashMap();
        String[] pairs = body.split("&");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pairs[i].substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Card processor stand-in serving " + property("authentication.url") + " and "
                + property("authorization.ServerURL") + "; it refuses every payment.");
    }
}
