/*
 * Base for outgoing request forms: holds messageCode, tpaNumber, paymentRef, amount, currency and
 * a security element string, and turns the first five into a new TreeSet of FormElements on every
 * call. Subclasses extend the set by calling super.getElements and adding their own entries, as
 * CaptureRequest does with authDate.
 */
package pt.link.unicre3ds.beans.request;

import java.math.BigDecimal;
import java.util.TreeSet;

import pt.link.unicre3ds.InternalException;
import pt.link.unicre3ds.beans.I3DSForm;
import pt.link.unicre3ds.messages.FormElement;
import pt.link.utils.format.FormattingException;

public abstract class AbstractRequest implements I3DSForm {

	public TreeSet getElements() throws InternalException {

		// The TreeSet orders entries by FormElement's natural order, not insertion order, and
		// silently drops an entry that compares equal to one already present.
		TreeSet ret = new TreeSet();
		try {
			ret.add(new FormElement("messageCode", this.messageCode, 1));
			ret.add(new FormElement("tpaNumber", this.tpaNumber, 2));
			ret.add(new FormElement("paymentRef", this.paymentRef, 3));
			// Number 4 is not used here, and CaptureRequest continues at 7.
			ret.add(new FormElement("operationAmount", this.operationAmount, 5));
			ret.add(new FormElement("operationCurrency",
					this.operationCurrency, 6));

		} catch (FormattingException e) {
			throw new InternalException(e);
		}
		return ret;
	}

	private String messageCode;

	private String tpaNumber;

	private String paymentRef;

	private BigDecimal operationAmount;

	private String operationCurrency;

	/**
	 * Stored only through its setter and not included by getElements; a signed form gets its
	 * securityElement entry from SignedDataBean.
	 */
	private String securityElement;

	public String getMessageCode() {
		return messageCode;
	}

	public void setMessageCode(String messageCode) {
		this.messageCode = messageCode;
	}

	public BigDecimal getOperationAmount() {
		return operationAmount;
	}

	public void setOperationAmount(BigDecimal operationAmount) {
		this.operationAmount = operationAmount;
	}

	public String getOperationCurrency() {
		return operationCurrency;
	}

	public void setOperationCurrency(String operationCurrency) {
		this.operationCurrency = operationCurrency;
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

	public String getTpaNumber() {
		return tpaNumber;
	}

	public void setTpaNumber(String tpaNumber) {
		this.tpaNumber = tpaNumber;
	}
}
