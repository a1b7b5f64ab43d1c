/*
 * Request form that adds authDate, kept as a plain string, to the base request's elements as
 * number 7.
 */
package pt.link.unicre3ds.beans.request;

import java.util.TreeSet;

import pt.link.unicre3ds.InternalException;
import pt.link.unicre3ds.beans.I3DSForm;
import pt.link.unicre3ds.messages.FormElement;
import pt.link.utils.format.FormattingException;

public class CaptureRequest extends AbstractRequest implements I3DSForm {

	public TreeSet getElements() throws InternalException {

		TreeSet ret = super.getElements();
		try {
			// Added after super.getElements has filled the set, so this entry joins the base five
			// in a new set on each call.
			ret.add(new FormElement("authDate", this.authDate, 7));
		} catch (FormattingException e) {
			throw new InternalException(e);
		}
		return ret;
	}

	private String authDate;

	public CaptureRequest() {
		super();
	}

	public String getAuthDate() {
		return authDate;
	}

	public void setAuthDate(String authDate) {
		this.authDate = authDate;
	}

}
