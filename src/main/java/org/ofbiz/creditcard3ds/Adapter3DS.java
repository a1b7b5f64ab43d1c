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
import pt.link.unicre3ds.InternalException;
import pt.link.unicre3ds.PaymentDataBean;

/**
 * UnicreCredit Card Transaction Services
 * WORK IN PROGRESS
 * 
 */
public class Adapter3DS 
{
    
    public static final String module = Adapter3DS.class.getName();
    static String resource_error="opentravelsystemErrorUiLabels";
    
    /**
	 * Checks that the cart's order is still in the created state and returns the
	 * authentication form data (currently an empty map).
	 * @param context
	 * @return
	 */
	public static Map getAuthenticationFormData(DispatchContext ctx, Map context)
	{
        GenericDelegator delegator = ctx.getDelegator();
        ShoppingCart cart = (ShoppingCart) context.get("shoppingCart");
        String orderId = cart.getOrderId();
        GenericValue orderHeader = null;
        //make sure only one order is placed by duplicate clicking
        //TODO: solving possible time window for double submit
        try 
        {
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
        OrderReadHelper orh = new OrderReadHelper(orderHeader);     
        
        String cardNumber = (String) context.get("cardNumber");
        String expMonth     = (String) context.get("expMonth");
        String expYear      = (String) context.get("expYear");
        String cvv = (String) context.get("cardSecurityCode");
        String urlPrefix = (String) context.get("urlPrefix");
        String cardDate = new StringBuffer().append(expYear).append(expMonth).toString();
      
        Map map = new HashMap();
           
        return map;
	}
	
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
            if (null == orderHeader)
            	throw new GenericEntityNotFoundException(new StringBuffer().append("Unknown Order Id:").append(orderId).toString());
            
            OrderReadHelper orh = new OrderReadHelper(orderHeader);
            
            pdb = new PaymentDataBean();
            BigDecimal amount = new BigDecimal(new StringBuffer().append("").append(orh.getOrderGrandTotal()).toString());
            pdb.setAmount( 
            		amount.setScale(2, BigDecimal.ROUND_HALF_UP)
            	);
           
            String ofbizCurrency = orh.getCurrency();
            
            //transform ofbiz currency code to ISO
            String currency = ofbizCurrency;
            
            GenericValue userLogin = (GenericValue) session.getAttribute("userLogin");
            try
            {
	            if (ofbizCurrency.equalsIgnoreCase("EUR"))
	            	currency = "9782";
	            else
	            	throw new InternalException("currency not supported");
	            
	            pdb.setCurrencyCode(currency);
	            
	            List acceptablePaymentReferences = new ArrayList();
	            //the order id is used as the payment reference
	            acceptablePaymentReferences.add(orderId);
            }catch(InternalException e)
            {
            	OrderChangeHelper.cancelOrder(dispatcher, userLogin, orderId) ;
            	
                String errorMsg = UtilProperties.getMessage(Adapter3DS.resource_error, "authentication.internalError", request.getLocale());
                request.setAttribute("_ERROR_MESSAGE_", errorMsg);
                return "error";
            }
        } catch (GenericEntityException e) 
        {
            Debug.logError(e, module);
                return "error";
        } 
    	request.setAttribute("order_id", orderId);
        request.setAttribute("orderId", orderId);
        request.setAttribute("orderAdditionalEmails", cart.getOrderAdditionalEmails());		    	
	    return "success";
	}
	public static Map ccAuth(DispatchContext dctx, Map context) 
	    {
	        Double processAmount = (Double) context.get("processAmount"); 
	        if (processAmount == null) 
	        {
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
	            orderHeader = orderPaymentPreference.getRelatedOne("OrderHeader");
	            String orderId = orderHeader.getString("orderId");
    	        
	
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
	        BigDecimal ccAmountToBill=new BigDecimal(contextAmount.doubleValue());
	
	        String ofbizCurrency = (String) context.get("currency");
	
	        //transform ofbiz currency code to ISO
	        String currency = ofbizCurrency;
	        if (ofbizCurrency.equalsIgnoreCase("EUR"))
	        	currency = "9782";
	        else
	        	return ServiceUtil.returnError("currency not supported");
	        
            /**
            * The current date
            */
            result.put("authDate", new Date().toString());
            
            /**
            * The authorization result; always successful
            */
            result.put("authResult", new Boolean(true));
            
            /**
            * The amount which was authorized or declined
            */
            result.put("processAmount", contextAmount);            
            
            /**
            * A numeric reference of the authorization number, taken from the current time.
            */
            result.put("authRefNum", new StringBuffer().append("").append(new Date().getTime()).toString());
            
            /**
            * The payment gateway's alternate authorization reference number
            */
            result.put("authAltRefNum", null);
            
            /**
            * The payment gateway's authorization flag
            */
            result.put("authFlag", "X");
            
            /**
            * The message returned with the auth
            */
            result.put("authMessage", new Date().toString());
            
            /**
            * Internal response message(s)
            */
            result.put("internalRespMsgs", UtilMisc.toList("2"));
            
            /**
            * Customer response message(s)
            */
            result.put("customerRespMsgs", UtilMisc.toList("3."));
	    
	        return result;
	    }
	
	    public static Map ccCapture(DispatchContext dctx, Map context) 
	    {
	        Double processAmount = (Double) context.get("captureAmount");
	        Debug.logInfo( new StringBuffer().append("amount to capture: ").append(processAmount).toString(), module);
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
	        
	       
            //TODO: implement the capture here
            boolean CAPTURE_SUCCESSFUL = true;
            
           
            // get the authentication string so that we can attach it to the result
            
            GenericValue paymentAuthTrans = PaymentGatewayServices.getAuthTransaction(orderPaymentPreference);
            String authString = paymentAuthTrans.getString("gatewayMessage");
            
            //TODO: insert here code to handle the capture result
            
            result.put("captureResult", new Boolean(CAPTURE_SUCCESSFUL));
	        result.put("captureAmount", contextAmount);
	        result.put("captureRefNum", new StringBuffer().append("").append(new Date().getTime()).toString());
	        result.put("captureMessage", "This is a test processor; no payments were captured or authorized.");
	        result.put("internalRespMsgs", UtilMisc.toList("This is a test processor; no payments were captured or authorized."));
	        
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
	      String paymentMethodId = request.getParameter("paymentMethodId");
	      request.setAttribute("paymentMethodId", paymentMethodId);
	      return "success";
	  }
}
