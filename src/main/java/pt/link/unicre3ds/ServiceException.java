package pt.link.unicre3ds;

/**
 * Raised when a processor message can't be turned into its bean.
 */
public class ServiceException extends Exception3DS {

	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}

	/**
	 * The parsing failure is kept as the cause.
	 */
	public ServiceException(Throwable cause) {
		super(cause);
	}
}
