/*
 * Two servlet event handlers query entity rows and turn each row into a Bean of named Element
 * entries. They store the resulting list under the request attribute "csvData" and return
 * "success". listVouchers selects completed vouchers entered within the last sinceHours hours and
 * enriches each with fulfilment dates and a language code. listPriceChanges selects price changes
 * whose activation date falls between sinceDays ago and daysAhead from now. Both load padding
 * rules from "/csv-elements.properties" and pad values by element key. A failure in lookup or
 * formatting propagates out, so the request attribute is never set.
 */
package org.ofbiz.extended.primavera;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.ofbiz.base.util.Debug;
import org.ofbiz.base.util.UtilDateTime;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.base.util.UtilProperties;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityCondition;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityOperator;

import pt.link.utils.format.FormElementUtils;
import pt.link.utils.format.FormattingException;
import pt.link.utils.format.FormattingUtils_XML;

public class Events {
	
	public static final String module = Events.class.getName();
	
	/**
	 * Each Bean receives its elements in the fixed order PID, SV, SQ, SPU, SR, SPR, SRSD, SRFD,
	 * SLC, with absent dates written as empty strings, so every row has the same sequence of keys.
	 */
	public static String listVouchers(HttpServletRequest request, HttpServletResponse response)throws Exception{
		List vouchers = new ArrayList();
		
		/**
		 * Recover the number of hours to look back from the request
		 */
		String parameter = request.getParameter("sinceHours");
		// Defaults to one hour when the parameter is missing; a non-numeric value throws
		// NumberFormatException out of the event.
		int sinceHours = 1;
		if (parameter != null)
			sinceHours = Integer.parseInt(parameter);
		
		//Get OFBiz entity delegator
		GenericDelegator delegator = (GenericDelegator) request.getAttribute("delegator");
		List vouchersList;
		FormElementUtils formatUtils;
		
		try {
			formatUtils = FormattingUtils_XML.getInstance("/csv-elements.properties");
			
			//Get timestamp of sinceHours hours ago
			Calendar cal = Calendar.getInstance();
			// For example, sinceHours 3 at 14:00 gives 11:00, and the greater-or-equal test below
			// keeps a voucher entered exactly at 11:00.
			cal.add(Calendar.HOUR, - sinceHours);
			Timestamp someTimeAgo = UtilDateTime.toTimestamp(cal.getTime());
			
			//Build the condition
			List mainCondList = UtilMisc.toList(new EntityExpr("statusId", EntityOperator.EQUALS, "ITEM_COMPLETED"));
			mainCondList.add(new EntityExpr("entryDate", EntityOperator.GREATER_THAN_EQUAL_TO, someTimeAgo));
			EntityCondition mainCond = new EntityConditionList(mainCondList, EntityOperator.AND);
			// No field list or ordering is passed, so row order is whatever the query returns.
			vouchersList = delegator.findByCondition("vouchers", mainCond, null, null);
			
		}catch (Exception e) {
			// Logged and rethrown so the event fails instead of continuing with an unassigned
			// list.
			Debug.logError(e, module);
			throw e;
		}
		
		System.out.println("vouchers list size = " + vouchersList.size());
		Iterator it = vouchersList.iterator();
		while( it.hasNext()){
			GenericValue voucherValue = (GenericValue) it.next();
			Bean bean = new Bean();
			String pid;
			
			try {
				pid = voucherValue.getString("productId");
				// PID and SV are left blank when absent, so every row carries the same elements.
				bean.elements.add(new Element ("PID", (pid==null)?"":pid));
				
				Date entryDate = voucherValue.getTimestamp("entryDate");
				if (entryDate != null) {
					String padded = (entryDate==null)?"":formatUtils.getElement("SV").pad(entryDate);					
					bean.elements.add(new Element ("SV", padded));
				} else {
					bean.elements.add(new Element ("SV", ""));
				}
				
				String paddedSQ = formatUtils.getElement("SQ").pad(voucherValue.getString("quantity"));
				bean.elements.add(new Element ("SQ", paddedSQ));
				
				String paddedSPU = formatUtils.getElement("SPU").pad(voucherValue.getString("unitPrice"));
				bean.elements.add(new Element ("SPU", paddedSPU));
				
				String orderItemSeqId = voucherValue.getString("orderItemSeqId");
				// SR joins productId and orderItemSeqId with no separator, e.g. "P100" and "00001"
				// give "P10000001".
				String sr = voucherValue.getString("productId") + orderItemSeqId;
				bean.elements.add(new Element ("SR", sr));

				String orderId = voucherValue.getString("orderId");
				bean.elements.add(new Element ("SPR", orderId));

				// SRSD and SRFD come from the WorkEffort that fulfils this order line.
				List workOrderItems = delegator.findByAnd("WorkOrderItemFulfillment", UtilMisc.toMap("orderId", orderId, "orderItemSeqId", orderItemSeqId));
				// Only the first fulfilment record is used when an order line has several; with
				// none, both dates are left blank.
				if (workOrderItems.size() > 0) {
					GenericValue fulfillment = (GenericValue) workOrderItems.get(0);
					String workEffortId = fulfillment.getString("workEffortId");
					GenericValue workEffort = delegator.findByPrimaryKey("WorkEffort", UtilMisc.toMap("workEffortId", workEffortId));
					Date startDate = workEffort.getTimestamp("estimatedStartDate");
					Date endDate = workEffort.getTimestamp("estimatedCompletionDate");
				
					String paddedSRSD  = formatUtils.getElement("SRSD").pad(startDate);
					bean.elements.add(new Element ("SRSD", paddedSRSD));
					
					String paddedSRFD = formatUtils.getElement("SRFD").pad(endDate); 
					bean.elements.add(new Element ("SRFD", paddedSRFD));
				} else {	
					bean.elements.add(new Element ("SRSD", ""));
				
					bean.elements.add(new Element ("SRFD", ""));
				}
				String initialLocale = voucherValue.getString("initialLocale");
				String languageCode = "";
				// Keeps the part before the first underscore, e.g. "pt_PT" gives "pt"; a locale
				// without an underscore is used whole, and a null or empty one gives "".
				if (initialLocale != null && initialLocale.length() > 0) {
					languageCode = initialLocale.split("_")[0];
				} 
				bean.elements.add(new Element ("SLC", languageCode));
				vouchers.add(bean);
			} catch (Exception e) {
				Debug.logError(e, module);
				// Any failure on a single voucher aborts the whole listing rather than skipping
				// that row.
				throw e;
			}
		}
		request.setAttribute("csvData", vouchers);
		return "success";
	}
	
	
	/**
	 * Builds one Bean per price change with elements PID, vspd, rpsd, rpfd and up, in that order.
	 */
	public static String listPriceChanges(HttpServletRequest request, HttpServletResponse response)
		throws Exception {

		String parameterSinceDays = request.getParameter("sinceDays");
		// Zero by default, so the window starts at the current moment.
		int sinceDays = 0;
		if (parameterSinceDays != null) {
			sinceDays = Integer.parseInt(request.getParameter("sinceDays"));
		}
		
		Date rawVspd, rpsd, rpfd;
		String rawUp, paddedVspd, paddedRpsd, paddedRpfd, paddedUp;
		
		ArrayList priceChangesList = new ArrayList();
		
		GenericDelegator delegator = (GenericDelegator) request.getAttribute("delegator");
		List priceList;
		FormElementUtils formatUtils;
		
		try {
			formatUtils = FormattingUtils_XML.getInstance("/csv-elements.properties");
			
			List mainCondList = new ArrayList();
			
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, -sinceDays);
			Timestamp activationDateLowerBound = UtilDateTime.toTimestamp(cal.getTime());
			mainCondList.add(new EntityExpr("activationDate", EntityOperator.GREATER_THAN_EQUAL_TO, activationDateLowerBound));
			
			// daysAhead comes from the integration properties file and sets how far into the
			// future activations are included.
			int daysAhead = (int) UtilProperties.getPropertyNumber("integracao.primavera.properties", "daysAhead");
			// The calendar was already moved back by sinceDays, so adding sinceDays plus daysAhead
			// ends daysAhead days after now, e.g. sinceDays 2 and daysAhead 5 give a window from
			// two days ago to five days ahead.
			cal.add(Calendar.DATE, sinceDays+daysAhead);
			Timestamp activationDateUpperBound = UtilDateTime.toTimestamp(cal.getTime());
			mainCondList.add(new EntityExpr("activationDate", EntityOperator.LESS_THAN_EQUAL_TO, activationDateUpperBound));
			
			EntityCondition mainCond = new EntityConditionList(mainCondList, EntityOperator.AND);
			
			priceList = delegator.findByCondition("priceChangeV2", mainCond, null, null);
		} catch (FormattingException e1) {
			throw e1;
		} catch (GenericEntityException e) {
			throw e;
		}
		
		Iterator it = priceList.iterator();
		
		while( it.hasNext()){	
			Bean bean = new Bean();
			GenericValue priceValue = (GenericValue) it.next();
			
			// The product id is passed as fetched, without padding.
			bean.elements.add(new Element ("PID", priceValue.getString("productId")));
			
			rawVspd = priceValue.getTimestamp("activationDate");
			// A missing activation date becomes an empty string; otherwise it is padded by the
			// VSPD rule.
			paddedVspd = (rawVspd==null)? "" : formatUtils.getElement("VSPD").pad(rawVspd);
			bean.elements.add(new Element("vspd", paddedVspd));

			rpsd = priceValue.getDate("fromDate");
			if (rpsd != null){
				paddedRpsd = (rpsd==null)? "" : formatUtils.getElement("RPSD").pad(rpsd);	
				bean.elements.add(new Element("rpsd", paddedRpsd));
			} else {
				bean.elements.add(new Element("rpsd", ""));
			}			

			rpfd = priceValue.getDate("thruDate");
			if (rpfd != null) {
				paddedRpfd = (rpfd==null)? "" : formatUtils.getElement("RPFD").pad(rpfd);
				bean.elements.add(new Element("rpfd", paddedRpfd));
			} else {
				bean.elements.add(new Element("rpfd", ""));	
			}
				
			// The price is read as a string, and only non-null values go through the UP padding
			// rule.
			rawUp = priceValue.getString("price");
			paddedUp = (rawUp==null)? "" : formatUtils.getElement("UP").pad(rawUp);
			bean.elements.add(new Element ("up", paddedUp));
			
			priceChangesList.add(bean);
		}
		// Uses the same attribute name as listVouchers, so both events feed the same consumer of
		// csvData.
		request.setAttribute("csvData", priceChangesList);
		return "success";
	}
}
