package pt.link.crypto;

/**
 * Raised when ciphering, deciphering or producing a digest fails.
 */
public class CryptoException extends Exception {

	private static final long serialVersionUID = 1L;

	public CryptoException() {
		super();
	}

	/**
	 * The underlying failure is kept as the cause.
	 */
	public CryptoException(Throwable cause) {
		super(cause);
	}
}
