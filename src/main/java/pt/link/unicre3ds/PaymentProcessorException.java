/*
 * Signals a processor-side problem, such as a connection failure or a reply that disagrees with
 * the request; constructors only delegate to Exception3DS.
 */
package pt.link.unicre3ds;

public class PaymentProcessorException extends Exception3DS {

	private static final long serialVersionUID = -5681758069328766668L;

	public PaymentProcessorException() {
		super();
	}

	public PaymentProcessorException(String message, Throwable cause) {
		super(message, cause);
	}

	public PaymentProcessorException(String message) {
		super(message);
	}

	public PaymentProcessorException(Throwable cause) {
		super(cause);
	}

}
