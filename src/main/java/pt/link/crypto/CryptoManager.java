package pt.link.crypto;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility class. Loads Merchant Card Number and provides Digest
 * utilities.
 */
public class CryptoManager {

	static Log log = LogFactory.getLog(CryptoManager.class);
	public static byte[] keyBytes = { 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, };

	
	private String merchantCardNumber = null;
	private static CryptoManager _instance = null;

	private Class loaderClass = CryptoException.class;
	
	private String secretsResource = "3DS.properties";
	

	/**
	 * Reads the ciphered merchant number from the secrets resource and
	 * deciphers it.
	 * 
	 * @return the deciphered merchant card number
	 * @throws CryptoException
	 */
	public String getMerchantCardNumber() throws CryptoException {
		// The resource is read and deciphered on every call, so a new loader class or resource
		// name takes effect on the next call.
		String encrypted = UtilProperties.getPropertyValue(secretsResource,
				"merchant.number", loaderClass);

		try {
			merchantCardNumber = CryptoUtils.deCipher(encrypted, keyBytes);
		} catch (CryptoException e) {
			String errorMessage = "Exception caught while initializing CryptoManager";
			log.error(errorMessage, e);
			// The original exception is kept as the cause of the rethrown CryptoException.
			throw new CryptoException(e);
		}

		return merchantCardNumber;
	}

	/**
	 * @param merchantCardNumber
	 */
	public void setMerchantCardNumber(String merchantCardNumber) {
		this.merchantCardNumber = merchantCardNumber;
	}

	/**
	 * @return the shared CryptoManager instance
	 * @throws CryptoException
	 */
	public static CryptoManager getInstance() throws CryptoException {
		// Created on the first call and reused afterwards.
		if (_instance == null) {
			_instance = new CryptoManager();
		}
		return _instance;
	}

	/**
	 * @param clazz the class used to load the secrets resource
	 */
	public void setLoaderClass(Class clazz) {
		this.loaderClass = clazz;
	}

	/**
	 * @param resource name of the secrets resource
	 */
	public void setSecretResources(String resource) {
		this.secretsResource = resource;
	}

	/**
	 * Produces an HMAC-SHA1 digest of the input keyed with the merchant
	 * card number.
	 * 
	 * @param inputText
	 * @return SecurityElement
	 * @throws CryptoException
	 */
	public SecurityElement doHmacSha1Cryptogram(byte[] inputText)
			throws CryptoException {
		try {
			// The HMAC key is the UTF-8 bytes of the deciphered merchant number, fetched again for
			// each digest.
			SecretKeySpec key = new SecretKeySpec(getMerchantCardNumber()
					.getBytes("UTF8"), "HmacSHA1");

			Mac mac = Mac.getInstance(key.getAlgorithm());
			mac.init(key);

			byte[] digest = mac.doFinal(inputText);
			return new SecurityElement(digest);

		} catch (CryptoException ce) {
			// Rethrown unchanged so a failure from getMerchantCardNumber is not wrapped a second
			// time by the handler below.
			throw ce;
		} catch (Exception e) {
			String errorMessage = "Exception cauhth while producing digest";
			log.error(errorMessage, e);
			throw new CryptoException(e);

		}
	}
}
