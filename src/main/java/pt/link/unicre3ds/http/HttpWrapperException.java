package pt.link.unicre3ds.http;

/**
 * Raised when a post to the processor fails or is not answered with 200.
 */
public class HttpWrapperException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * This carries a message only, for example a status other than 200.
	 */
	public HttpWrapperException(String message) {
		super(message);
	}

	public HttpWrapperException(Throwable cause) {
		super(cause);
	}
}
