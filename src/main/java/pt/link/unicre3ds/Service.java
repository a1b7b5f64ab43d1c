/*
 * Drives the payment steps against the processor: building the signed authentication data,
 * checking the callback that follows, then sending authorization and capture requests.
 * Authorization and capture share one path: a terminal number and security element from the
 * properties file are stamped on, the request is signed and posted, the reply is unmarshalled into
 * the given response class and its payment reference must equal the request's. Each public method
 * rethrows its declared exceptions unchanged and logs and wraps anything else as
 * InternalException.
 */
package pt.link.unicre3ds;

import java.math.BigDecimal;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import pt.link.unicre3ds.beans.Form3DataBean;
import pt.link.unicre3ds.beans.NetDataBean;
import pt.link.unicre3ds.beans.SignedDataBean;
import pt.link.unicre3ds.beans.callback.CallBackBean;
import pt.link.unicre3ds.beans.callback.CallBackBean_Positive;
import pt.link.unicre3ds.beans.request.AbstractRequest;
import pt.link.unicre3ds.beans.request.AuthRequest;
import pt.link.unicre3ds.beans.request.CaptureRequest;
import pt.link.unicre3ds.beans.response.AbstractResponse;
import pt.link.unicre3ds.beans.response.AuthResponse;
import pt.link.unicre3ds.beans.response.CaptureResponse;
import pt.link.unicre3ds.messages.UnicreAdapter;
import pt.link.utils.UtilProperties;

public class Service {

	static Log log = LogFactory.getLog(Helper.class);
	private final static String paymentConfig = "3DS.properties";

	/**
	 * Shared with Helper.doSecurityElement, which marshalls forms with it; processCallBack uses
	 * its own local instance instead.
	 */
	static UnicreAdapter unicreAdapter = new UnicreAdapter();

	/**
	 * clazz picks the response type to unmarshall into, and each caller casts the result back to
	 * that same type.
	 */
	private static AbstractResponse sendRequest(Class clazz, AbstractRequest request) throws PaymentProcessorException,
		InternalException {
		// The terminal number is set before the security element is computed, and both are on the
		// request before it is wrapped, so the signed and posted bean carries them.
		request.setTpaNumber(UtilProperties.getPropertyValue(paymentConfig, "tpaNumber", Service.class));
		String securityElement = Helper.doSecurityElement(request).toString();
		request.setSecurityElement(securityElement);
		String serverURL = UtilProperties.getPropertyValue(paymentConfig, "authorization.ServerURL", Service.class);

		SignedDataBean signedDataBean = new SignedDataBean(request);
		NetDataBean netDataBean = new NetDataBean(signedDataBean, serverURL);
		String response = Helper.sendPost(netDataBean);
		AbstractResponse abstractResponse = (AbstractResponse) unicreAdapter.unMarshall(clazz,response);
		// A null reference in the response fails equals and throws here; a null reference in the
		// request throws NullPointerException, which the public callers wrap as InternalException.
		if ( !request.getPaymentRef().equals(abstractResponse.getPaymentRef()) ) {
			String errorMsg = new StringBuffer().append("response contains a paymentReference, ")
			.append(abstractResponse.getPaymentRef()).append(" not expected, ")
			.append(request.getPaymentRef()).toString();
			log.info(errorMsg);
			throw new PaymentProcessorException(errorMsg);  
		}
		return abstractResponse;
	}
	/**
	 * Requests the authorization of a payment and checks the response against the request.
	 */
	public static AuthResponse m001(PaymentDataBean paymentDataBean) throws PaymentException, PaymentProcessorException,
		InternalException {
		// A refusal becomes PaymentException, while an amount or currency differing from what was
		// sent becomes PaymentProcessorException, because the reply then describes a different
		// operation.
		try {
			AuthRequest request = new AuthRequest();
			request.setMessageCode(UtilProperties.getPropertyValue(paymentConfig, "authorization.messageCode.request", Service.class));
			request.setPaymentRef(paymentDataBean.getPaymentReference());
			request.setOperationAmount(paymentDataBean.getAmount());
			request.setOperationCurrency(paymentDataBean.getCurrencyCode());

			AuthResponse authResponse = (AuthResponse) sendRequest(AuthResponse.class, request);
			if ( !authResponse.isAuthorizationAccepted() ) {
				String errorMsg = "Authorization response was negative";
				log.info(errorMsg);
				throw new PaymentException(errorMsg);  
			}
			// BigDecimal.equals also compares scale, so 10.0 sent and 10.00 returned count as a
			// mismatch and throw.
			if ( !request.getOperationAmount().equals(authResponse.getOperationAmount()) ) {
				String errorMsg = new StringBuffer().append("response contains an amount, ")
				.append(authResponse.getOperationAmount()).append(" not expected, ")
				.append(request.getOperationAmount()).toString();
				log.info(errorMsg);
				throw new PaymentProcessorException(errorMsg);  
			}
			if ( !request.getOperationCurrency().equals(authResponse.getOperationCurrency()) ) {
				String errorMsg = new StringBuffer().append("response refers a currency, ")
				.append(authResponse.getOperationCurrency()).append(" not expected, ")
				.append(request.getOperationCurrency()).toString();
				log.info(errorMsg);
				throw new PaymentProcessorException(errorMsg);  
			}
			return authResponse;
		} catch (PaymentException e) {
			throw e;
		} catch (PaymentProcessorException e) {
			throw e;
		} catch (InternalException e) {
			throw e;
		} catch (Throwable t) {
			log.error("Unexpected throwable caught ",t);
			throw new InternalException(t);
		}

	}

	/**
	 * Requests the capture of an authorized payment and checks the response against the request.
	 */
	public static CaptureResponse m002(CapturePaymentDataBean captureDataBean) throws PaymentException, PaymentProcessorException,
		InternalException {
		// Same flow as authorization plus the authorization date; the reply is checked for a
		// positive outcome and then for the currency, while the amount is not compared.
		try {
			CaptureRequest request = new CaptureRequest();
			request.setMessageCode(UtilProperties.getPropertyValue(paymentConfig, "capture.messageCode.request", Service.class));
			request.setPaymentRef(captureDataBean.getPaymentReference());
			request.setOperationAmount(captureDataBean.getAmount());
			request.setOperationCurrency(captureDataBean.getCurrencyCode());
			// The date string is passed on exactly as the caller gave it, with no parsing or
			// format check here.
			request.setAuthDate(captureDataBean.getAuthDate());

			CaptureResponse captureResponse = (CaptureResponse) sendRequest(CaptureResponse.class, request);
			if ( !captureResponse.isResponsePositive() ) {
				String errorMsg = "Capture response was negative";
				log.info(errorMsg);
				throw new PaymentException(errorMsg);  
			}
			if ( !request.getOperationCurrency().equals(captureResponse.getOperationCurrency()) ) {
				String errorMsg = new StringBuffer().append("response refers a currency, ")
				.append(captureResponse.getOperationCurrency()).append(" not expected, ")
				.append(request.getOperationCurrency()).toString();
				log.info(errorMsg);
				throw new PaymentProcessorException(errorMsg);  
			}
			return captureResponse;
		} catch (PaymentException e) {
			throw e;
		} catch (PaymentProcessorException e) {
			throw e;
		} catch (InternalException e) {
			throw e;
		} catch (Throwable t) {
			log.error("Unexpected throwable caught ",t);
			throw new InternalException(t);
		}

	}

	/**
	 * Builds and signs the authentication request but sends nothing; the caller gets the signed
	 * bean with the authentication URL. Any failure other than InternalException is logged and
	 * wrapped.
	 */
	public static NetDataBean getForm3Data(BigDecimal amount,String ccNumber,String cvv,String currency,String paymentReference,
			String ccExpDate,String urlPrefix) throws InternalException {
		try {
			Form3DataBean bean = new Form3DataBean();

			bean.setAmount(amount);

			bean.setCreditCardNumber(ccNumber);


			bean.setCurrencyCode(currency);

			bean.setMessageCode(UtilProperties.getPropertyValue(paymentConfig,"authentication.messageCode.request", Service.class));
			bean.setPaymentReference(paymentReference);
			String tpaNumber = UtilProperties.getPropertyValue(paymentConfig, "tpaNumber", Service.class);
			bean.setTpaNumber(tpaNumber);
			bean.setCvv(cvv);

			bean.setExpDate(ccExpDate);
			// Built from the same prefix and configured path that processCallBack rebuilds, so
			// both calls need the same urlPrefix for the callback URL check to agree.
			String callBackUrl = Helper.makeCallBackUrl(urlPrefix, 
					UtilProperties.getPropertyValue(paymentConfig, "callBackActionPath", Service.class));
			bean.setCallBackUrl(callBackUrl);

			bean.setOrderType("0");

			SignedDataBean signedDataBean = new SignedDataBean(bean);
			String serverURL = UtilProperties.getPropertyValue(paymentConfig, "authentication.url", Service.class);

			NetDataBean netDataBean = new NetDataBean(signedDataBean,serverURL);
			return netDataBean;
		}  catch (InternalException e) {
			throw e;
		} catch (Throwable t) {
			log.error("Unexpected throwable caught ",t);
			throw new InternalException(t);
		}
	}

	/**
	 * Returns normally only when the callback is positive and matches one acceptable payment
	 * reference plus the expected amount and currency; every other outcome throws.
	 */
	public static void processCallBack(HttpServletRequest request, 
			PaymentDataBean expectedBean, List acceptablePaymentRefs, 
			String urlPrefix) throws InternalException, PaymentProcessorException, PaymentException {
		try {
			String callBackUrl = Helper.makeCallBackUrl(urlPrefix, 
					UtilProperties.getPropertyValue(paymentConfig, "callBackActionPath", Service.class));
			// Put on the request, where HttpParametersUnMarshaller reads C012 as the expected
			// callback URL.
			request.setAttribute("C012", callBackUrl);
			// A fresh adapter here shadows the shared static one.
			UnicreAdapter unicreAdapter = new UnicreAdapter();
			CallBackBean bean = (CallBackBean) unicreAdapter.unMarshall(CallBackBean.class, request);
			// A refusal is reported as PaymentException, kept apart from the processor
			// inconsistencies checked below.
			if ( !bean.isResponsePositive() ) {
				String errorMessage = "authentication.Refused";
				log.error(errorMessage);
				throw new PaymentException(errorMessage);
			} else {
				String paymentPreference = bean.getPaymentRef();
				// A positive bean is cast to CallBackBean_Positive; if it is another subtype, the
				// ClassCastException is wrapped as InternalException by the Throwable catch.
				BigDecimal paymentAmount = ((CallBackBean_Positive)bean).getOperationAmount();
				String currencyCode = ((CallBackBean_Positive)bean).getOperationCurrency();
				if ( paymentPreference == null ) {
					String errorMessage = "referenceId was null";
					log.error(errorMessage);
					throw new PaymentProcessorException(errorMessage);
				} else if ( acceptablePaymentRefs == null || acceptablePaymentRefs.isEmpty() ) {
					String errorMessage = "there were no order payment preferences in session";
					log.error(errorMessage);
					throw new InternalException(errorMessage);
				} else if ( !(acceptablePaymentRefs.contains(paymentPreference)) ) {
					String errorMessage = new StringBuffer().append("the response payment reference was not expected ")
					.append(paymentPreference).toString();
					log.error(errorMessage);
					throw new PaymentProcessorException(errorMessage);
				} else if ( !(paymentAmount.equals(expectedBean.getAmount())) ) {
					String errorMessage = new StringBuffer().append("order amount, ")
					.append(paymentAmount).append(", does not match with expected amount, ")
					.append(expectedBean.getAmount()).toString();
					log.error(errorMessage);
					throw new PaymentProcessorException(errorMessage);
				} else if ( !(currencyCode.equals(expectedBean.getCurrencyCode())) ) {
					String errorMessage = new StringBuffer().append("order currency, ")
					.append(currencyCode).append(", does not match with expected currency, ")
					.append(expectedBean.getCurrencyCode()).toString();
					log.error(errorMessage);
					throw new PaymentProcessorException(errorMessage);
				} 
			}
		} catch (PaymentException e) {
			throw e;
		} catch (PaymentProcessorException e) {
			throw e;
		} catch (InternalException e) {
			throw e;
		} catch (Throwable t) {
			log.error("Unexpected throwable caught ",t);
			throw new InternalException(t);
		}
	}
}
