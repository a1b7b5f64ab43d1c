/*
 * Callback response for the positive outcome: isResponsePositive is fixed to true, and the bean
 * adds amount and currency, both required by validate. Its element set starts with messageCode and
 * ends with callBackUrl, with the card number, expiry and cvv fields in between.
 */
package pt.link.unicre3ds.beans.callback;

import java.math.BigDecimal;
import java.util.TreeSet;

import pt.link.unicre3ds.InternalException;
import pt.link.unicre3ds.PaymentProcessorException;
import pt.link.unicre3ds.messages.FormElement;
import pt.link.utils.format.FormattingException;

public class CallBackBean_Positive extends CallBackBean {
	protected BigDecimal operationAmount;
	
	protected String operationCurrency;

	/**
	 * Zero-filled defaults of 16, 6 and 3 digits are what getElements sends when these protected
	 * fields are not assigned.
	 */
	protected String creditCardNumber = "0000000000000000";

	protected String expDate = "000000";

	protected String cvv = "000";

	public TreeSet getElements() throws InternalException {
		TreeSet ret = new TreeSet();
		try {
			ret.add(new FormElement("messageCode", this.messageCode, 1));
			ret.add(new FormElement("tpaNumber", this.tpaNumber, 2));
			ret.add(new FormElement("paymentRef", this.paymentRef, 3));
			// Currency gets number 4 and amount 5 here, whereas AbstractRequest gives amount 5 and
			// currency 6.
			ret.add(new FormElement("operationCurrency", this.operationCurrency, 4));
			ret.add(new FormElement("operationAmount", this.operationAmount, 5));

			ret.add(new FormElement("creditCardNumber", this.creditCardNumber,
					6));
			ret.add(new FormElement("expDate", this.expDate, 7));
			ret.add(new FormElement("cvv", this.cvv, 8));
			ret.add(new FormElement("callBackUrl", this.callBackUrl, 9));

		} catch (FormattingException e) {
			throw new InternalException(e);
		}
		return ret;
	}

	public boolean isResponsePositive() {
		return true;
	}

	public void validate() throws PaymentProcessorException {
		super.validate();
		boolean valid = operationAmount != null && operationCurrency != null;
		if (!valid) {
			log.error("response is invalid");
			throw new PaymentProcessorException("InvalidResponse");
		}

	}

	/**
	 * Lists tpaNumber, paymentRef, amount and currency only, leaving out the card number, expiry
	 * and cvv.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("tpaNumber " + tpaNumber);
		buf.append("paymentRef " + paymentRef);
		buf.append("amount " + operationAmount);
		buf.append("currencyCode " + operationCurrency);
		return buf.toString();
	}

	public BigDecimal getOperationAmount() {
		return operationAmount;
	}

	public void setOperationAmount(BigDecimal operationAmount) {
		// Fixes scale at two decimals without rounding: 12.5 becomes 12.50 and 12.3400 becomes
		// 12.34, but 12.345 throws ArithmeticException, and a null amount throws
		// NullPointerException.
		this.operationAmount = operationAmount.setScale(2,
				BigDecimal.ROUND_UNNECESSARY);
	}

	public String getOperationCurrency() {
		return operationCurrency;
	}

	public void setOperationCurrency(String operationCurrency) {
		this.operationCurrency = operationCurrency;
	}
}
