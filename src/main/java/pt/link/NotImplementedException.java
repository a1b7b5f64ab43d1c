package pt.link;

/**
 * Thrown by code paths that are not implemented.
 */
public class NotImplementedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * It is unchecked, so callers need not declare it, and it carries no message.
	 */
	public NotImplementedException() {
		super();
	}
}
