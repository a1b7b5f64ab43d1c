package pt.link.crypto;

import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility methods to load properties.
 * 
 */
public class UtilProperties {

    
	static Log log = LogFactory.getLog(UtilProperties.class);
    

    /**
     * Loads a property from a classpath resource.
     * 
     * @param resourceName
     * @param propertyName
     * @param clazz the class used to locate the resource
     * @return the property value, or null if not set
     * @throws RuntimeException
     */
    public static String getPropertyValue(String resourceName, String propertyName, Class clazz) throws RuntimeException {
        Properties properties = new Properties();

        // The leading slash resolves the name from the classpath root, regardless of the package
        // of clazz.
        InputStream inputStream = clazz.getResourceAsStream("/" + resourceName);
        if (inputStream == null) {
        	log.error("resource not found");
        	// A missing resource throws, while a missing property only returns null.
        	throw new RuntimeException("Error loading properties- resource not found");
        }
        try {
            properties.load(inputStream);
        } catch (Exception e) {
        	log.error(e);
        	throw new RuntimeException("Error loading properties", e);
        } finally {
            try {
                // The stream is closed on every path. A close failure is only logged and does not
                // replace the loaded result or a load error.
                inputStream.close();
            } catch (Exception e) {
            	log.error(e);
            }
        }
        return properties.getProperty(propertyName);
    }
}
