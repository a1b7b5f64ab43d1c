/*
 * Wraps another form and adds a security element: the constructor computes it from the wrapped
 * form through Helper and appends it to that form's elements under the name securityElement. For a
 * response, validate first compares a security element built from the received string with the
 * computed one, when authentication is enabled, then hands field validation to the wrapped form.
 */
package pt.link.unicre3ds.beans;

import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import pt.link.crypto.SecurityElement;
import pt.link.unicre3ds.Helper;
import pt.link.unicre3ds.InternalException;
import pt.link.unicre3ds.PaymentProcessorException;
import pt.link.unicre3ds.messages.FormElement;
import pt.link.utils.format.FormattingException;

public class SignedDataBean implements I3DSForm {
	static Log log = LogFactory.getLog(SignedDataBean.class);

	private I3DSForm component;

	private TreeSet elements;

	public SecurityElement getSecurityElement() {
		return this.se;
	}

	SecurityElement se;

	public SignedDataBean(I3DSForm component) throws InternalException {
		this.component = component;
		// Computed before the securityElement entry exists in the set fetched below.
		SecurityElement se = Helper.doSecurityElement(this.component);
		this.se = se;
		// The request and callback beans build a new set on each getElements call, so adding to it
		// here leaves the wrapped form unchanged.
		elements = this.component.getElements();
		try {
			FormElement f = new FormElement("securityElement", se, FormElement.NOT_COMPARABLE);
			elements.add(f);
		} catch (FormattingException e) {
			throw new InternalException(e);
		}
	}

	public void validate() throws PaymentProcessorException {
		// The wrapped form must be an I3DSResponseForm; wrapping a request form and calling
		// validate fails this cast with ClassCastException.
		I3DSResponseForm comp = (I3DSResponseForm) this.component;
		// compare the received security element with the one computed locally
		if (comp.isMessagesAuthenticationEnabled()) {
			SecurityElement comingData = new SecurityElement(comp
					.getSecurityElement());
			if (!comingData.equals(se)) {
				log.error("InvalidResponse - security authenticaton has failed");
				throw new PaymentProcessorException(
						"InvalidResponse - security authenticaton has failed");
			}
		}
		comp.validate();
	}

	public TreeSet getElements() throws InternalException {
		return elements;
	}
}
