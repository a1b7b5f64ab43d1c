package pt.link.crypto;

/**
 * The signature of a message: made from a digest, or from the text received on the wire, which
 * is the digest written in hex.
 */
public class SecurityElement {

	private String value;

	/**
	 * The digest is put into the same text form as a received signature, so equals can compare the
	 * two.
	 */
	public SecurityElement(byte[] digest) {
		this.value = CryptoUtils.stringArrayToString(CryptoUtils.toHexStringArray(digest));
	}

	public SecurityElement(String value) {
		this.value = value;
	}

	/**
	 * Only the text is compared. A null value never matches.
	 */
	public boolean equals(Object o) {
		return (o instanceof SecurityElement) && this.value != null
				&& this.value.equals(((SecurityElement) o).value);
	}

	public int hashCode() {
		return value == null ? 0 : value.hashCode();
	}

	public String toString() {
		return value;
	}
}
