/*
 * Base for parsed callback responses: holds the fields both outcomes share, checks that four of
 * them were set, and reads from 3DS.properties whether the received security element must be
 * checked. Subclasses supply the outcome through isResponsePositive, their own element set and
 * extra checks, calling this validate first.
 */
package pt.link.unicre3ds.beans.callback;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import pt.link.unicre3ds.PaymentProcessorException;
import pt.link.unicre3ds.beans.I3DSResponseForm;
import pt.link.utils.UtilProperties;

public abstract class CallBackBean implements I3DSResponseForm {

	static Log log = LogFactory.getLog(CallBackBean.class);

	protected String tpaNumber;

	protected String paymentRef;

	protected String operationSituation;

	/**
	 * Loaded from 3DS.properties when each instance is created, and has no setter in this class;
	 * validate does not check it.
	 */
	protected String messageCode = UtilProperties.getPropertyValue(
			"3DS.properties", "authentication.messageCode.request",
			CallBackBean.class);

	protected String callBackUrl;

	protected String securityElement;

	public abstract boolean isResponsePositive();
	
	protected CallBackBeanRaw raw;

	public void validate() throws PaymentProcessorException {
		// Only these four must be non-null; callBackUrl and messageCode are not checked, and empty
		// strings pass.
		boolean valid = tpaNumber != null && paymentRef != null
				&& operationSituation != null && securityElement != null;
		if (!valid) {
			log.error("response is invalid");
			throw new PaymentProcessorException("InvalidResponse");
		}

	}

	public boolean isMessagesAuthenticationEnabled() {
		String enabled = UtilProperties
				.getPropertyValue("3DS.properties",
						"messages.authentication.authenticationEnabled",
						this.getClass());
		// new Boolean(String) gives true only for "true" in any letter case, so a missing key
		// (null) or any other text turns the check off.
		return new Boolean(enabled).booleanValue();
	}

	public String getResponseSecurityElement() {
		return this.securityElement;
	}

	public String getTpaNumber() {
		return tpaNumber;
	}

	public void setTpaNumber(String tpaNumber) {
		this.tpaNumber = tpaNumber;
	}

	public String getOperationSituation() {
		return operationSituation;
	}

	public void setOperationSituation(String operationSituation) {
		this.operationSituation = operationSituation;
	}

	public String getPaymentRef() {
		return paymentRef;
	}

	public void setPaymentRef(String paymentRef) {
		this.paymentRef = paymentRef;
	}

	public String getSecurityElement() {
		return securityElement;
	}

	public void setSecurityElement(String securityElement) {
		this.securityElement = securityElement;
	}

	public String getCallBackUrl() {
		return callBackUrl;
	}

	public void setCallBackUrl(String callBackUrl) {
		this.callBackUrl = callBackUrl;
	}
}
