package pt.link.utils.format;

/**
 * Raised when a value can't be padded to, or parsed from, its element's format.
 */
public class PaddingException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * This carries a message only; there is no cause.
	 */
	public PaddingException(String message) {
		super(message);
	}
}
