package pt.link.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class UtilProperties {
	/**
	 * Returns the value of a given property stored in a properties file
	 * located at the classpath root, loaded through the given class
	 * 
	 * @param resourceFile
	 * @param key
	 * @param aClass
	 * @return the property value, or null if the key is absent
	 * @throws RuntimeException
	 */
	public static String getPropertyValue(
		String resourceFile, String key, Class aClass)
		throws RuntimeException {
		Properties aProperties = new Properties();
		StringBuffer aBuffer = new StringBuffer();
		aBuffer.append("/");
		aBuffer.append(resourceFile);
		// The leading slash makes the lookup absolute from the classpath root, not relative to
		// aClass's package.
		InputStream aStream =	aClass.getResourceAsStream(aBuffer.toString());
		
		try { 
			// A missing resource gives a null stream, which load rejects; that and any read error
			// surface as a RuntimeException.
			aProperties.load(aStream);
			return aProperties.getProperty(key);
		} catch (Exception e) {
			throw new RuntimeException("Error loading properties", e);
		} finally {
			close(aStream);
		}		 
	}
	
	/**
	 * Sets the value of a given property on a freshly loaded copy of a
	 * properties file located at the classpath root.
	 * 
	 * The change is made only on a local copy and is not kept or saved.
	 * 
	 * @param resourceFile
	 * @param key
	 * @param value
	 * @param aClass
	 * @throws RuntimeException
	 */
	public static void setPropertyValue(String resourceFile, String key, String value, Class aClass)
		throws RuntimeException {
		Properties aProperties = new Properties();
		StringBuffer aBuffer = new StringBuffer();
		aBuffer.append("/");
		aBuffer.append(resourceFile);
		// The stream is opened for every call and closed once read.
		InputStream aStream = aClass.getResourceAsStream(aBuffer.toString());

		try {
			aProperties.load(aStream);
			// Only the local Properties object changes; nothing is written back, so later reads
			// still see the file's value.
			aProperties.setProperty(key, value);
		} catch (Exception e) {
			throw new RuntimeException("Error loading properties", e);
		} finally {
			close(aStream);
		}
	}

	private static void close(InputStream aStream) {
		try {
			if (aStream != null)
				aStream.close();
		} catch (IOException e) {
			// the properties are already read
		}
	}
}
