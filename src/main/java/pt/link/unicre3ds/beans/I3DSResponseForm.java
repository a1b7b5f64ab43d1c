/*
 * Form contract for received responses: validating fields, exposing the received security element,
 * and the authentication switch.
 */
package pt.link.unicre3ds.beans;

import pt.link.unicre3ds.PaymentProcessorException;

public interface I3DSResponseForm extends I3DSForm {
	
	public void validate () throws PaymentProcessorException;
	
	public String getSecurityElement ();
	
	public boolean isMessagesAuthenticationEnabled ();
}
