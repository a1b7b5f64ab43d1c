package pt.link.unicre3ds;

/**
 * Raised when this side of the payment flow fails: configuration, signing or an unexpected error.
 */
public class InternalException extends Exception3DS {

	private static final long serialVersionUID = 1L;

	public InternalException(String message) {
		super(message);
	}

	/**
	 * The original failure is kept as the cause.
	 */
	public InternalException(Throwable cause) {
		super(cause);
	}
}
