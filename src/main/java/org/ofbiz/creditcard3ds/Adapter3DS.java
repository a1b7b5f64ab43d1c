/*
 * Runs a card payment that goes through a 3-D Secure style authentication step against the Service
 * classes. getAuthenticationFormData builds the signed form for the cart's order while that order
 * is still ORDER_CREATED. processCallBack handles the return request and cancels the order when
 * Service.processCallBack throws Exception3DS. ccAuth and ccCapture are payment service methods
 * that return the gateway result maps. ccAuth keeps the authorization date as authMessage, and
 * ccCapture reads it back from the stored auth transaction's gatewayMessage, so a capture needs an
 * earlier successful auth; all four methods accept EUR only.
 */
package org.ofbiz.creditcard3ds;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.ofbiz.accounting.payment.PaymentGatewayServices;
import org.ofbiz.base.util.Debug;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.base.util.UtilProperties;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericEntityNotFoundException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.order.order.OrderChangeHelper;
import org.ofbiz.order.order.OrderReadHelper;
import org.ofbiz.order.shoppingcart.ShoppingCart;
import org.ofbiz.service.DispatchContext;
import org.ofbiz.service.LocalDispatcher;
import org.ofbiz.service.ServiceUtil;

import pt.link.unicre3ds.CapturePaymentDataBean;
import pt.link.unicre3ds.Exception3DS;
import pt.link.unicre3ds.InternalException;
import pt.link.unicre3ds.PaymentDataBean;
import pt.link.unicre3ds.PaymentException;
import pt.link.unicre3ds.Service;
import pt.link.unicre3ds.beans.NetDataBean;
import pt.link.unicre3ds.beans.response.AuthResponse;
import pt.link.unicre3ds.beans.response.CaptureResponse;

/**
 * UnicreCredit Card Transaction Services
 * WORK IN PROGRESS
 * 
 */
public class Adapter3DS 
{
    
    /**
     * Log category passed to every Debug call in this class.
     */
    public static final String module = Adapter3DS.class.getName();
    /**
     * Name of the label resource whose localized error messages are looked up with
     * UtilProperties.getMessage; it is package-private and not final.
     */
    static String resource_error="opentravelsystemErrorUiLabels";
    
    /**
	 * Checks that the cart's order is still in the created state and returns the
	 * signed authentication form: its URL under "url" and its elements under "elements".
	 * @param context
	 * @return
	 */
	public static Map getAuthenticationFormData(DispatchContext ctx, Map context)
	{
        // The context must hold a shoppingCart that already carries an order id, because the order
        // header is looked up by that id.
        GenericDelegator delegator = ctx.getDelegator();
        ShoppingCart cart = (ShoppingCart) context.get("shoppingCart");
        String orderId = cart.getOrderId();
        GenericValue orderHeader = null;
        //make sure only one order is placed by duplicate clicking
        //TODO: solving possible time window for double submit
        try 
        {
            // Only an order still in ORDER_CREATED may start authentication. A missing order or
            // any other status returns the localized OrderAlreadySubmited error, so a second
            // submit after the status has moved on gets no new form.
            orderHeader = delegator.findByPrimaryKey("OrderHeader", UtilMisc.toMap("orderId", orderId));
            if ((orderHeader == null) || (!orderHeader.getString("statusId").equals("ORDER_CREATED"))) 
            {
                String message = UtilProperties.getMessage(Adapter3DS.resource_error,
                    "OrderAlreadySubmited", (Locale) context.get("locale"));
                Debug.logError(message, module);
                return ServiceUtil.returnError(message);
            }
        } catch (GenericEntityException gee) 
        {
            Debug.logError(gee, "Problems getting the order information", module);
            return ServiceUtil.returnError("Problems getting the order information");
        }
        // The helper supplies the grand total and currency used below.
        OrderReadHelper orh = new OrderReadHelper(orderHeader);     
        
        String cardNumber = (String) context.get("cardNumber");
        String expMonth     = (String) context.get("expMonth");
        String expYear      = (String) context.get("expYear");
        String cvv = (String) context.get("cardSecurityCode");
        String urlPrefix = (String) context.get("urlPrefix");
        // The expiry is year followed by month, so expYear "27" and expMonth "03" give "2703".
        String cardDate = new StringBuffer().append(expYear).append(expMonth).toString();
      
        Map map = new HashMap();
        try
        {
            // The grand total goes through its string form into a BigDecimal and is rounded
            // half-up to two places, so 12.345 becomes 12.35. Any currency other than EUR throws
            // InternalException, which the catch below turns into a service error.
            BigDecimal amount = new BigDecimal("" + orh.getOrderGrandTotal());
            //transform ofbiz currency code to ISO
            if (!orh.getCurrency().equalsIgnoreCase("EUR"))
                throw new InternalException("currency not supported");
            // The form is built from the rounded amount, card data, the fixed currency code, the
            // order id as payment reference, the card date and the URL prefix.
            NetDataBean form = Service.getForm3Data(amount.setScale(2, BigDecimal.ROUND_HALF_UP), cardNumber, cvv,
                    "9782", orderId, cardDate, urlPrefix);
            // On success the map holds only url and elements, which the page uses to post the
            // form.
            map.put("url", form.getUrl());
            map.put("elements", form.getElements());
        } catch (InternalException e)
        {
            Debug.logError(e, "Problems building the authentication form", module);
            return ServiceUtil.returnError(e.getMessage());
        }
        return map;
	}
	
	/**
	 * Web event handler; it takes the dispatcher from a request attribute and the cart from the
	 * session, and returns "success" or "error" as the event result.
	 */
	public static String processCallBack(HttpServletRequest request, HttpServletResponse response)
	{
		LocalDispatcher dispatcher = (LocalDispatcher) request.getAttribute("dispatcher");
        GenericDelegator delegator = dispatcher.getDelegator();
        HttpSession session = request.getSession();

        ShoppingCart cart = (ShoppingCart) session.getAttribute("shoppingCart");
        String orderId = cart.getOrderId();
        
        GenericValue orderHeader = null;
    	PaymentDataBean pdb = null;
    	
        try 
        {
            orderHeader = delegator.findByPrimaryKey("OrderHeader", UtilMisc.toMap("orderId", orderId));            
            // A missing order throws GenericEntityNotFoundException, which is caught by the outer
            // GenericEntityException handler, so the method returns "error" without cancelling
            // anything.
            if (null == orderHeader)
            	throw new GenericEntityNotFoundException(new StringBuffer().append("Unknown Order Id:").append(orderId).toString());
            
            OrderReadHelper orh = new OrderReadHelper(orderHeader);
            
            pdb = new PaymentDataBean();
            // The amount is rounded the same way as in getAuthenticationFormData, so the data bean
            // carries the same two-place amount the form was built with.
            BigDecimal amount = new BigDecimal("" + orh.getOrderGrandTotal());
            pdb.setAmount( 
            		amount.setScale(2, BigDecimal.ROUND_HALF_UP)
            	);
           
            String ofbizCurrency = orh.getCurrency();
            
            //transform ofbiz currency code to ISO
            String currency = ofbizCurrency;
            
            // userLogin is read before the inner try because cancelOrder needs it in the
            // Exception3DS branch.
            GenericValue userLogin = (GenericValue) session.getAttribute("userLogin");
            try
            {
	            // EUR is replaced by the same fixed code the form used; any other currency throws
	            // InternalException.
	            if (ofbizCurrency.equalsIgnoreCase("EUR"))
	            	currency = "9782";
	            else
	            	throw new InternalException("currency not supported");
	            
	            pdb.setCurrencyCode(currency);
	            
	            // The order id is the only reference accepted for this callback.
	            List acceptablePaymentReferences = new ArrayList();
	            //the order id is used as the payment reference
	            acceptablePaymentReferences.add(orderId);

	            //the callback comes to the prefix that getForm3Data appended callBackActionPath to
	            String callBackUrl = request.getRequestURL().toString();
	            // The base URL is the request URL cut at its last slash, so a request ending in
	            // "a/b/callback" passes "a/b".
	            Service.processCallBack(request, pdb, acceptablePaymentReferences,
	            		callBackUrl.substring(0, callBackUrl.lastIndexOf("/")));
            }catch(Exception3DS e)
            {
            	// An authentication failure cancels the order, sets the localized message as
            	// _ERROR_MESSAGE_ for the error view and returns "error".
            	OrderChangeHelper.cancelOrder(dispatcher, userLogin, orderId) ;
            	
                String errorMsg = UtilProperties.getMessage(Adapter3DS.resource_error, "authentication.internalError", request.getLocale());
                request.setAttribute("_ERROR_MESSAGE_", errorMsg);
                return "error";
            }
        } catch (GenericEntityException e) 
        {
            // Entity errors are only logged; the order is left as it is.
            Debug.logError(e, module);
                return "error";
        } 
    	// The order id goes out under both attribute names, together with the cart's extra emails,
    	// for the views that follow "success".
    	request.setAttribute("order_id", orderId);
        request.setAttribute("orderId", orderId);
        request.setAttribute("orderAdditionalEmails", cart.getOrderAdditionalEmails());		    	
	    return "success";
	}
	/**
	 * Payment auth service: it checks processAmount, finds the order through the payment
	 * preference, and sends the order id, rounded amount and currency code to Service.m001.
	 */
	public static Map ccAuth(DispatchContext dctx, Map context) 
	    {
	        Double processAmount = (Double) context.get("processAmount"); 
	        if (processAmount == null) 
	        {
	            // A missing amount returns a failure result rather than an error, with authResult
	            // null and a customer message.
	            Map result = ServiceUtil.returnFailure("Error processing payment. processAmount = null");
	            result.put("customerRespMsgs", UtilMisc.toList("Error processing payment. processAmount = null"));
	            result.put("authResult", null);
	            return result;
	        }
	
	        Map result = new HashMap();
	        GenericValue orderPaymentPreference = (GenericValue) context.get("orderPaymentPreference");
	        GenericValue orderHeader = null;
	        try 
	        {
	            // The related OrderHeader supplies the order id used as payment reference, which
	            // ccCapture uses again.
	            orderHeader = orderPaymentPreference.getRelatedOne("OrderHeader");
	
	        } 
	        catch (GenericEntityException e) 
	        {
	            Map errorResult = ServiceUtil.returnError(e.getMessage());
	            errorResult.put("authResultMsgs", "D");
	
	            Debug.logError(e, module);
	            return ServiceUtil.returnError(e.getMessage());
	        }
	
	        //convert ofbiz processAmount into unicre amount
	        Double contextAmount = (Double)context.get("processAmount");
	        // new BigDecimal(double) takes the exact binary value, so 10.1 becomes 10.0999…, which
	        // setScale(2, HALF_UP) below turns back into 10.10.
	        BigDecimal ccAmountToBill=new BigDecimal(contextAmount.doubleValue());
	
	        String ofbizCurrency = (String) context.get("currency");
	
	        //transform ofbiz currency code to ISO
	        String currency = ofbizCurrency;
	        // EUR is the only currency accepted; anything else returns an error before any call to
	        // Service.
	        if (ofbizCurrency.equalsIgnoreCase("EUR"))
	        	currency = "9782";
	        else
	        	return ServiceUtil.returnError("currency not supported");

	        PaymentDataBean pdb = new PaymentDataBean();
	        pdb.setPaymentReference(orderHeader.getString("orderId"));
	        pdb.setAmount(ccAmountToBill.setScale(2, BigDecimal.ROUND_HALF_UP));
	        pdb.setCurrencyCode(currency);
	        AuthResponse authResponse = null;
	        String authMessage;
	        try
	        {
	            // A PaymentException counts as a decline: authResponse stays null, so authResult
	            // is false and the exception text becomes authMessage. An Exception3DS instead
	            // returns a service error.
	            authResponse = Service.m001(pdb);
	            // The authorization date is kept as authMessage because ccCapture sends it back
	            // with the capture.
	            authMessage = authResponse.getAuthDate();
	        }
	        catch (PaymentException e)
	        {
	            authMessage = e.getMessage();
	        }
	        catch (Exception3DS e)
	        {
	            Debug.logError(e, module);
	            return ServiceUtil.returnError(e.getMessage());
	        }
	        
            /**
            * The current date
            */
            result.put("authDate", new Date().toString());
            
            /**
            * The authorization result: whether the processor accepted it
            */
            result.put("authResult", new Boolean(authResponse != null));
            
            /**
            * The amount which was authorized or declined
            */
            result.put("processAmount", contextAmount);            
            
            /**
            * The processor's authorization id
            */
            result.put("authRefNum", authResponse == null ? null : authResponse.getAuthId());
            
            /**
            * The payment gateway's alternate authorization reference number
            */
            result.put("authAltRefNum", null);
            
            /**
            * The payment gateway's authorization flag
            */
            result.put("authFlag", "X");
            
            /**
            * The message returned with the auth: the authorization date, which the capture sends back,
            * or why it was refused
            */
            result.put("authMessage", authMessage);
            
            /**
            * Internal response message(s)
            */
            result.put("internalRespMsgs", UtilMisc.toList("2"));
            
            /**
            * Customer response message(s)
            */
            result.put("customerRespMsgs", UtilMisc.toList("3."));
	    
	        // authResult reflects only whether a response came back; authRefNum is null on a
	        // decline.
	        return result;
	    }
	
	    /**
	     * Payment capture service: it reads captureAmount, takes the authorization date from the
	     * order preference's auth transaction and sends both to Service.m002.
	     */
	    public static Map ccCapture(DispatchContext dctx, Map context) 
	    {
	        Double processAmount = (Double) context.get("captureAmount");
	        Debug.logInfo( new StringBuffer().append("amount to capture: ").append(processAmount).toString(), module);
	        // A missing amount returns a plain map with authResult null and no captureResult, not
	        // a ServiceUtil error or failure.
	        if (processAmount == null) 
	        {
	            Debug.logError("I don't know whta's the capture amount",module);
	            Map result = new HashMap();
	            result.put("authMessage", "Error processing payment. processAmount = null");
	            result.put("internalRespMsgs", UtilMisc.toList("Error processing payment. processAmount = null"));
	            result.put("authResult", null);
	            return result;
	        }
		
	        Map result = new HashMap();
	        GenericValue orderPaymentPreference = (GenericValue) context.get("orderPaymentPreference");
	        CapturePaymentDataBean  capData = new  CapturePaymentDataBean();
	
	        //convert ofbiz processAmount into unicre amount
	        Double contextAmount = (Double)context.get("captureAmount");
	        BigDecimal ccAmountToBill=new BigDecimal(contextAmount.doubleValue());
	
	        String ofbizCurrency = (String) context.get("currency");
	
	        //transform ofbiz currency code to ISO
	        String currency = ofbizCurrency;
	        if (ofbizCurrency.equalsIgnoreCase("EUR"))
	        	currency = "9782";
        	else
        		return ServiceUtil.returnError("currency not supported");
	        
            // get the authorization date so that the capture can send it back
            
            GenericValue paymentAuthTrans = PaymentGatewayServices.getAuthTransaction(orderPaymentPreference);
            // gatewayMessage holds the authMessage that ccAuth returned, which is the
            // authorization date after a successful auth, so an auth transaction must already
            // exist.
            String authString = paymentAuthTrans.getString("gatewayMessage");
            
            // The reference is the preference's order id, matching the reference ccAuth sent.
            capData.setPaymentReference(orderPaymentPreference.getString("orderId"));
            capData.setAmount(ccAmountToBill.setScale(2, BigDecimal.ROUND_HALF_UP));
            capData.setCurrencyCode(currency);
            capData.setAuthDate(authString);
            CaptureResponse captureResponse = null;
            String captureMessage;
            try
            {
                // Declines are handled as in ccAuth: a PaymentException leaves captureResponse
                // null and its text becomes captureMessage.
                captureResponse = Service.m002(capData);
                captureMessage = captureResponse.getAuthDate();
            }
            catch (PaymentException e)
            {
                captureMessage = e.getMessage();
            }
            catch (Exception3DS e)
            {
                Debug.logError(e, module);
                return ServiceUtil.returnError(e.getMessage());
            }
            
            // captureResult is false on a decline; captureRefNum is the current time in
            // milliseconds as a string, and captureMessage is also the only internal response
            // message.
            result.put("captureResult", new Boolean(captureResponse != null));
	        result.put("captureAmount", contextAmount);
	        result.put("captureRefNum", "" + new Date().getTime());
	        result.put("captureMessage", captureMessage);
	        result.put("internalRespMsgs", UtilMisc.toList(captureMessage));
	        
	        return result;
    	
	    }
	  
	  /**
	   * Copies the paymentMethodId request parameter into a request attribute
	   * @param request
	   * @param response
	   * @return
	   */
	  public static String setup3DSPayment(HttpServletRequest request, HttpServletResponse response)
	  {
	      // If the parameter is absent, the attribute is set to null and the event still returns
	      // "success".
	      String paymentMethodId = request.getParameter("paymentMethodId");
	      request.setAttribute("paymentMethodId", paymentMethodId);
	      return "success";
	  }
}
