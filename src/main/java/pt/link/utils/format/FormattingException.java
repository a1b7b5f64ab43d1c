package pt.link.utils.format;

/**
 * Raised when element definitions can't be loaded.
 */
public class FormattingException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * This carries a message only; there is no cause.
	 */
	public FormattingException(String message) {
		super(message);
	}
}
