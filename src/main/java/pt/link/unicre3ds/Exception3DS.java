/*
 * Checked base exception that PaymentProcessorException extends; its constructors pass message and
 * cause straight through to Exception.
 */
package pt.link.unicre3ds;

public class Exception3DS extends Exception {

	private static final long serialVersionUID = 4407862284834662908L;

	public Exception3DS() {
		super();
	}
	public Exception3DS(String message) {
		super(message);
	}
	public Exception3DS(Throwable cause) {
		super(cause);
	}
	public Exception3DS(String message, Throwable cause) {
		super(message, cause);
	}

}
