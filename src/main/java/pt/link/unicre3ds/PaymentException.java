package pt.link.unicre3ds;

/**
 * Raised when the processor refuses a payment: a negative authorization, capture or authentication.
 */
public class PaymentException extends Exception3DS {

	private static final long serialVersionUID = 1L;

	/**
	 * This carries only a message; it has no cause.
	 */
	public PaymentException(String message) {
		super(message);
	}
}
