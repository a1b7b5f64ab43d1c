package pt.link.crypto;

import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility class. Cipher/Decipher and is used to produce keys
 */
public class CryptoUtils {


	
	static Log log = LogFactory.getLog(CryptoUtils.class);
	
	/**
	 * 64 bit key.
	 * 
	 */
	public static byte[] keyBytes = { 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, };

    /**
     * Ciphers the text with DES and returns it Base64 encoded.
     * 
     * @param text
     * @param keyBytes
     * @return
     * @throws CryptoException
     */	
    public static String cipher(String text, byte[] keyBytes) throws CryptoException {
		try {
			// "DES" without mode or padding takes the provider defaults. cipher and deCipher must
			// use the same transformation string for the output to round-trip.
			Cipher ecipher = Cipher.getInstance("DES");
			// Create a secret key spec
			SecretKey key = new SecretKeySpec(keyBytes, "DES");
			ecipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] enc = ecipher.doFinal(text.getBytes("UTF8"));
			// Encode bytes to base64 to get a string
			return Base64.getEncoder().encodeToString(enc);

		} catch (Exception e) {
			String errorMessage = "Exception cauhth while deCiphering";
			log.error(errorMessage, e);
			// The cause is only logged. The thrown CryptoException carries none.
			throw new CryptoException();

		}
	}

    /**
     * Deciphers a Base64 encoded DES ciphered text.
     * 
     * @param text
     * @param keyBytes
     * @return
     * @throws CryptoException
     */	
    public static String deCipher(String text, byte[] keyBytes)
			throws CryptoException {
		try {
			// The MIME decoder skips line breaks and other non-Base64 characters, so a value
			// wrapped across lines still decodes.
			byte[] enc = Base64.getMimeDecoder().decode(text);
			Cipher ecipher = Cipher.getInstance("DES");
			// Create a secret key spec
			SecretKey key = new SecretKeySpec(keyBytes, "DES");
			ecipher.init(Cipher.DECRYPT_MODE, key);
			byte[] unEnc = ecipher.doFinal(enc);
			// UTF-8 matches the encoding used in cipher.
			return new String(unEnc, "UTF8");

		} catch (Exception e) {
			String errorMessage = "Exception cauhth while deCiphering";
			log.error(errorMessage, e);
			throw new CryptoException();
		}
	}

	/**
	 * Generates a new DES key and prints it as a hex string.
	 * 
	 * @throws CryptoException
	 */
	public static void generateSecretKey() throws CryptoException {
		try {
			KeyGenerator keyGen = KeyGenerator.getInstance("DES");
			// 56 is the effective DES key size. The encoded key is eight bytes including parity
			// bits, so sixteen hex digits are printed.
			keyGen.init(56);
			SecretKey key = keyGen.generateKey();
			byte[] encoded = key.getEncoded();
			System.out.println(stringArrayToString(toHexStringArray(encoded)));

		} catch (NoSuchAlgorithmException e) {
			String errorMessage = "Exception cauhth while producing digest";
			log.error(errorMessage, e);
			throw new CryptoException();
		}
	}

	/**
	 * Return hex string representation of the input byte
	 * 
	 * @param b -
	 *            input byte
	 * @param radix -
	 *            unused, the conversion is always hexadecimal
	 * @return hex string representation
	 */
	private static String byteToString(int b, int radix) {
		char[] mapping = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };

		byte mask = 0x0f;
		StringBuffer buf = new StringBuffer();

		// extract two 4-bit blocks from the byte
		byte firstBlock = (byte) ((b >>> 4) & mask);
		buf.append(mapping[firstBlock]);

		byte secondBlock = (byte) (b & mask);
		buf.append(mapping[secondBlock]);
		if (buf.length() > 2) {
			// length should be always '2'.. just to check.
			System.out.println("Alert");
		}
		return buf.toString();
	}

	/**
	 * Convert byte array to an array of hex strings
	 * 
	 * @param hex -
	 *            input byte array
	 * @return hex string representation of each byte
	 */
	public static String[] toHexStringArray(byte[] hex) {
		String[] strArray = new String[hex.length];

		for (int i = 0; i < hex.length; i++) {
			strArray[i] = byteToString(hex[i], 16);
		}
		return strArray;
	}

	/**
	 * Expects an even number of hex digits, e.g. "0A1f" gives {0x0A, 0x1F}. An odd length throws
	 * StringIndexOutOfBoundsException on the last pair, and a non-hex character yields digit -1.
	 */
	public static byte[] hexStringToByteArray(String hexString) {
		int len = hexString.length();
		byte[] b = new byte[len / 2];
		for (int i = 0; i < hexString.length(); i += 2) {
			byte high = (byte) Character.digit(hexString.charAt(i), 16);
			byte low = (byte) Character.digit(hexString.charAt(i + 1), 16);
			b[i / 2] = (byte) ((high << 4) + low);
		}
		return b;
	}

	/**
	 * Formats the hex strings as a Java byte array declaration.
	 * 
	 * @param hex
	 * @return
	 */
	public static String dumpHexString(String[] hex) {
		StringBuffer buf = new StringBuffer();
		buf.append("byte generatedKey[] = {");
		for (int i = 0; i < hex.length; i++) {
			// Output of toHexStringArray never contains '-', so its entries always get the "0x"
			// prefix.
			if (hex[i].indexOf("-") == -1)
				buf.append("0x");
			else
				buf.append("-0");

			buf.append(hex[i].replace('-', 'x'));
			// Commas go between elements and the closing brace after the last one. An empty array
			// yields only the opening text.
			if ((i + 1) != hex.length)
				buf.append(",");
			else
				buf.append("}");
		}

		return buf.toString();
	}

	/**
	 * @param array
	 * @return the concatenation of all elements
	 */
	public static String stringArrayToString(String[] array) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < array.length; i++) {
			buf.append(array[i]);
		}
		return buf.toString();
	}

	/**
	 * @param args
	 * @throws CryptoException
	 */
	public static void main(String[] args) throws CryptoException {

		if (args.length < 1) {
			System.out.println("usage: java CryptoUtils genKey");
			System.out.println("       java CryptoUtils cipher <text>");
			return;
		}
		String text = args[0];
		// These are separate ifs, and the key dump at the end runs after every command.
		if (text.equalsIgnoreCase("genKey")) {
			System.out.println(text);
			generateSecretKey();
		}
		if (text.equalsIgnoreCase("cipher")) {
			if (args.length >= 2) {
				StringBuffer buf = new StringBuffer();
				for (int i = 1; i < args.length; i++) {
					// The remaining arguments are joined with no separator, so spaces between
					// words are lost.
					buf.append(args[i]);
				}
				String textToCipher = buf.toString();
				System.out.println("textToCipher: " + textToCipher);

				// getBytes() uses the platform charset, so this dump may differ from the UTF-8
				// bytes that are ciphered.
				String[] inHex = toHexStringArray(textToCipher.getBytes());
				System.out.println(stringArrayToString(inHex));

				String enc = cipher(textToCipher, keyBytes);
				System.out.println("enc: " + enc);
			}

		}
		if (text.equalsIgnoreCase("decipher")) {
			if (args.length >= 2) {
				String deciphered = deCipher(args[1], keyBytes);
				System.out.println("deciphered = " + deciphered);
			}
		}

		byte generatedKey[] = { 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

		System.out.println("--");
		System.out.println(stringArrayToString(toHexStringArray(generatedKey)));
		System.out.println(dumpHexString(toHexStringArray(generatedKey)));

	}

}
