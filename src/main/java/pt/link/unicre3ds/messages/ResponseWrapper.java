/*
 * Turns raw objects produced by unmarshalling into typed response and callback beans. wrap picks
 * the builder from the requested class: authorisation and capture responses share fillResponse,
 * while callbacks are built by callBackBean. Most fields go through unParse of their
 * FormElementMetaData entry in /unicre-elements-description.xml. A PaddingException is rethrown as
 * ServiceException, while a FormattingException passes through unchanged.
 */
package pt.link.unicre3ds.messages;

import java.math.BigDecimal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import pt.link.unicre3ds.ServiceException;
import pt.link.unicre3ds.beans.callback.CallBackBean;
import pt.link.unicre3ds.beans.callback.CallBackBeanRaw;
import pt.link.unicre3ds.beans.callback.CallBackBean_Negative;
import pt.link.unicre3ds.beans.callback.CallBackBean_Positive;
import pt.link.unicre3ds.beans.response.AbstractResponse;
import pt.link.unicre3ds.beans.response.AbstractResponse_RAW;
import pt.link.unicre3ds.beans.response.AuthResponse;
import pt.link.unicre3ds.beans.response.AuthResponse_RAW;
import pt.link.unicre3ds.beans.response.CaptureResponse;
import pt.link.unicre3ds.beans.response.CaptureResponse_RAW;
import pt.link.utils.format.FormElementMetaData;
import pt.link.utils.format.FormElementUtils;
import pt.link.utils.format.FormattingException;
import pt.link.utils.format.PaddingException;

/**
 * unwraps the response read from unmarshalling operation
 */
public class ResponseWrapper {

    private static final String UNICRE_ELEMENTS_DESCRIPTION_XML = "/unicre-elements-description.xml";

    static Log log = LogFactory.getLog(ResponseWrapper.class);

    private static String parsePaymentReference(String value) throws FormattingException, PaddingException {
        FormElementUtils metaDataUtils = FormElementUtils.getInstance(UNICRE_ELEMENTS_DESCRIPTION_XML);
		FormElementMetaData formElementMetaData = metaDataUtils.getElement("paymentRef");
		return formElementMetaData.unParse(value).toString();
	}
	/**
	 * The cast assumes that the metadata for operationCurrency yields a String.
	 */
	private static String parseOperationCurrency(String value) throws FormattingException, PaddingException {
        FormElementUtils metaDataUtils = FormElementUtils.getInstance(UNICRE_ELEMENTS_DESCRIPTION_XML);
        FormElementMetaData formElementMetaData = metaDataUtils.getElement("operationCurrency");
		return (String) formElementMetaData.unParse(value);
	}
	private static String parseTpaNumber(String value) throws FormattingException, PaddingException {
        FormElementUtils metaDataUtils = FormElementUtils.getInstance(UNICRE_ELEMENTS_DESCRIPTION_XML);
        FormElementMetaData formElementMetaData = metaDataUtils.getElement("tpaNumber");
		return formElementMetaData.unParse(value).toString();
	}
	/**
	 * The Number from unParse becomes a BigDecimal through its double value and is rounded half-up
	 * to two decimals, so 1250 becomes 1250.00 and 7.5 becomes 7.50.
	 */
	private static BigDecimal parseOperationAmount(String value) throws FormattingException, PaddingException {
        FormElementUtils metaDataUtils = FormElementUtils.getInstance(UNICRE_ELEMENTS_DESCRIPTION_XML);
        FormElementMetaData formElementMetaData = metaDataUtils.getElement("operationAmount");
		Number number = (Number) formElementMetaData.unParse(value);
		BigDecimal toReturn = new BigDecimal(number.doubleValue());
		return toReturn.setScale(2,BigDecimal.ROUND_HALF_UP);
	}
	/**
	 * Copies the common header fields, then branches on the numeric response code. A positive code
	 * fills only the error fields from the XA086 group, while zero or less fills the amount,
	 * authorisation, currency and situation fields.
	 */
	private static void fillResponse(AbstractResponse abstractResponse,
			AbstractResponse_RAW raw) throws ServiceException, FormattingException {
		
		try {
			FormElementUtils metaDataUtils = FormElementUtils.getInstance(UNICRE_ELEMENTS_DESCRIPTION_XML);
			abstractResponse.setMessageCode((String) metaDataUtils.getElement("messageCode").unParse(raw.A030));
	        abstractResponse.setTpaNumber(parseTpaNumber(raw.A001));
	        abstractResponse.setPaymentRef(parsePaymentReference(raw.C007));
	        abstractResponse.setSecurityElement((String) metaDataUtils.getElement("securityElement").unParse(raw.C013));
			abstractResponse.setAuthDate(raw.A037);
	        // A038 goes through Integer, so "000" gives 0 and the success branch, while "05" gives
	        // 5 and the error branch. Null or non-numeric text throws NumberFormatException, which
	        // is not caught here.
	        abstractResponse.setResponseCode(new Integer(raw.A038));
			if (abstractResponse.getResponseCode().intValue()>0) {
				abstractResponse.setA085(raw.getXA086().getA085());
				abstractResponse.setErrorDescription1(raw.getXA086().getA077());
				abstractResponse.setErrorDescription2(raw.getXA086().getA078());
			}
	        else {
	        abstractResponse.setOperationAmount(parseOperationAmount(raw.A061));
				abstractResponse.setAuthId((String) metaDataUtils.getElement("authId").unParse(raw.C026));
				abstractResponse.setOperationCurrency(parseOperationCurrency(raw.A105));
				// The representative code is read with the tpaNumber format.
				abstractResponse.setRepresentativeCode(parseTpaNumber(raw.C025));
				abstractResponse.setOperationSituation(raw.C016);
	        }
		} catch (PaddingException e) {
			throw new ServiceException(e);
		}
		
	}
	
	private static AuthResponse getAuthResponse(
			AuthResponse_RAW raw) throws ServiceException, FormattingException {
		AuthResponse authResponse = new AuthResponse();
		fillResponse(authResponse, raw);
		return authResponse;
	}
	
	private static CaptureResponse getCaptureResponse(
			CaptureResponse_RAW raw) throws ServiceException, FormattingException{
		CaptureResponse captureResponse = new CaptureResponse();
		fillResponse(captureResponse, raw);
		return captureResponse;
	}

	/**
	 * A null situation code C016 is rejected up front. "99" builds a negative bean and a value
	 * equal to 1 builds a positive one. Any other number leaves bean null, which ends in
	 * ServiceException below.
	 */
	private static CallBackBean callBackBean( CallBackBeanRaw raw)
			throws ServiceException, FormattingException{
		
		CallBackBean bean = null;
		String messageError = "Response is not valid";
		try {
			if (raw.getC016()==null) {
				log.error(messageError);
				throw new ServiceException(messageError);
			}
			
			FormElementUtils metaDataUtils = FormElementUtils.getInstance(UNICRE_ELEMENTS_DESCRIPTION_XML);
			
			// This is an exact string match, so "099" skips this branch, then parses to 99 in the
			// next test and, matching neither, is rejected.
			if (raw.getC016().equals("99")) {
				bean = new CallBackBean_Negative();
				((CallBackBean_Negative)bean).setErrorDescription1((String) metaDataUtils.getElement("errorDescription1").unParse(raw.getA077()));
				((CallBackBean_Negative)bean).setErrorDescription2(raw.getA078());
			}
			// Comparing as integers also accepts "1" or "001" as positive; a non-numeric C016 ends
			// in a ServiceException.
			if (new Integer(raw.getC016()).equals(new Integer("01"))){
				bean = new CallBackBean_Positive();
				((CallBackBean_Positive)bean).setOperationAmount(parseOperationAmount(raw.getA061()));
				((CallBackBean_Positive)bean).setOperationCurrency(parseOperationCurrency(raw.getA105()));
			}

			// Shared fields are set only once a bean type was chosen; the security element and
			// callback URL are copied without unParse.
			if (bean!=null) {
				bean.setTpaNumber(parseTpaNumber(raw.getA001()));
				bean.setOperationSituation(raw.getC016());
				bean.setPaymentRef(parsePaymentReference(raw.getC007()));
				bean.setSecurityElement(raw.getC013());
				bean.setCallBackUrl(raw.getC012());
			}				
		} catch (PaddingException e) {
			throw new ServiceException(e);
		} catch (NumberFormatException e) {
			throw new ServiceException(e);
		}

		if (bean==null){
			log.error(messageError);
			throw new ServiceException(messageError);
		}				

		return bean;
	}
	
	/**
	 * Dispatch uses exact class equality, so subclasses of the three types are refused. raw must
	 * be of the matching raw class, or the cast throws ClassCastException.
	 */
	public static Object wrap(Object raw,Class type) throws ServiceException,FormattingException {
		
		if (type.equals(AuthResponse.class)) {
			return getAuthResponse((AuthResponse_RAW)raw);
		}
		if (type.equals(CaptureResponse.class))
			return getCaptureResponse((CaptureResponse_RAW)raw);
		if (type.equals(CallBackBean.class))
			return callBackBean((CallBackBeanRaw)raw);
		
		String errorMsg = "Invalid type to wrap";
		log.error(errorMsg);
		throw new ServiceException(errorMsg);
	}
}
