/*
 * Collects the authentication form's fields as FormElement objects, each tagged with a position
 * from 1 to 10. These are the reference, currency and amount inherited from PaymentDataBean, plus
 * the card and callback data set here. The setters fill the fields and must run before
 * getElements, since unset fields go into their elements as null.
 */
package pt.link.unicre3ds.beans;

import java.util.TreeSet;

import pt.link.unicre3ds.InternalException;
import pt.link.unicre3ds.PaymentDataBean;
import pt.link.unicre3ds.messages.FormElement;
import pt.link.utils.format.FormattingException;

/**
 * The authentication form posted to the processor: the payment and the card's data, in the
 * positions that the positive callback signs them, with the order type after them.
 */
public class Form3DataBean extends PaymentDataBean implements I3DSForm {

	private String messageCode;

	private String tpaNumber;

	private String creditCardNumber;

	private String expDate;

	private String cvv;

	private String callBackUrl;

	private String orderType;

	/**
	 * Builds a new TreeSet on each call, so the order is whatever FormElement's comparison gives.
	 * A FormattingException from any element is rethrown as InternalException, and no partial set
	 * is returned.
	 */
	public TreeSet getElements() throws InternalException {
		TreeSet ret = new TreeSet();
		try {
			ret.add(new FormElement("messageCode", this.messageCode, 1));
			ret.add(new FormElement("tpaNumber", this.tpaNumber, 2));
			ret.add(new FormElement("paymentRef", this.paymentReference, 3));
			ret.add(new FormElement("operationCurrency", this.currencyCode, 4));
			// The amount goes in as the BigDecimal itself, leaving its formatting to FormElement.
			ret.add(new FormElement("operationAmount", this.amount, 5));
			ret.add(new FormElement("creditCardNumber", this.creditCardNumber, 6));
			ret.add(new FormElement("expDate", this.expDate, 7));
			ret.add(new FormElement("cvv", this.cvv, 8));
			ret.add(new FormElement("callBackUrl", this.callBackUrl, 9));
			ret.add(new FormElement("orderType", this.orderType, 10));
		} catch (FormattingException e) {
			throw new InternalException(e);
		}
		return ret;
	}

	public void setMessageCode(String messageCode) {
		this.messageCode = messageCode;
	}

	public void setTpaNumber(String tpaNumber) {
		this.tpaNumber = tpaNumber;
	}

	public void setCreditCardNumber(String creditCardNumber) {
		this.creditCardNumber = creditCardNumber;
	}

	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}

	public void setCvv(String cvv) {
		this.cvv = cvv;
	}

	public void setCallBackUrl(String callBackUrl) {
		this.callBackUrl = callBackUrl;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
}
