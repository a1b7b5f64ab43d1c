/*
 * Callback response for the negative outcome: isResponsePositive is fixed to false, and the bean
 * adds two error descriptions that must both be present. Its element set holds tpaNumber,
 * paymentRef, operationSituation and both descriptions, with neither messageCode nor
 * securityElement among them.
 */
package pt.link.unicre3ds.beans.callback;

import java.util.TreeSet;

import pt.link.unicre3ds.InternalException;
import pt.link.unicre3ds.PaymentProcessorException;
import pt.link.unicre3ds.messages.FormElement;
import pt.link.utils.format.FormattingException;

public class CallBackBean_Negative extends CallBackBean {
	public TreeSet getElements() throws InternalException {
		// A fresh set on each call, so a SignedDataBean adding its securityElement entry does not
		// change what later calls return.
		TreeSet ret = new TreeSet();
		try {
			ret.add(new FormElement("tpaNumber", this.tpaNumber, 1));
			ret.add(new FormElement("paymentRef", this.paymentRef, 2));
			ret.add(new FormElement("operationSituation",
					this.operationSituation, 3));

			ret.add(new FormElement("errorDescription1", this.errorDescription1,
					4));
			ret.add(new FormElement("errorDescription2", this.errorDescription2,
					5));

		} catch (FormattingException e) {
			throw new InternalException(e);
		}
		return ret;
	}

	protected String errorDescription1;

	protected String errorDescription2;

	public boolean isResponsePositive() {
		return false;
	}

	public void validate() throws PaymentProcessorException {
		// Base checks run first, so missing shared fields are reported before missing error
		// descriptions; both cases throw the same InvalidResponse message.
		super.validate();
		boolean valid = errorDescription1 != null && errorDescription2 != null;
		if (!valid) {
			log.error("response is invalid");
			throw new PaymentProcessorException("InvalidResponse");
		}

	}

	public String getErrorDescription1() {
		return errorDescription1;
	}

	public void setErrorDescription1(String errorDescription1) {
		this.errorDescription1 = errorDescription1;
	}

	public String getErrorDescription2() {
		return errorDescription2;
	}

	public void setErrorDescription2(String errorDescription2) {
		this.errorDescription2 = errorDescription2;
	}
}
