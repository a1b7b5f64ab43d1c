package pt.link.unicre3ds;

import java.math.BigDecimal;

/**
 * The payment being made: its amount, the processor's currency code and the payment reference.
 */
public class PaymentDataBean {

	/**
	 * The fields are protected so that subclasses such as Form3DataBean can read them directly
	 * when building their elements.
	 */
	protected BigDecimal amount;

	/**
	 * The code is passed through as text, unchecked.
	 */
	protected String currencyCode;

	protected String paymentReference;

	/**
	 * Every field stays null until it is set.
	 */
	public PaymentDataBean() {
	}

	/**
	 * @return Returns the amount.
	 */
	public BigDecimal getAmount() {
		return amount;
	}
	/**
	 * @param amount The amount to set.
	 */
	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}
	/**
	 * @return Returns the currencyCode.
	 */
	public String getCurrencyCode() {
		return currencyCode;
	}
	/**
	 * @param currencyCode The currencyCode to set.
	 */
	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}
	/**
	 * @return Returns the paymentReference.
	 */
	public String getPaymentReference() {
		return paymentReference;
	}
	/**
	 * @param paymentReference The paymentReference to set.
	 */
	public void setPaymentReference(String paymentReference) {
		this.paymentReference = paymentReference;
	}
}
