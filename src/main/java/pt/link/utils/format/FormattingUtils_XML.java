/*
 * Builds the FormElementUtils element map from a properties resource: each key ending in ".name"
 * starts an element named by the text before its first dot, and that element's ".format" and
 * ".type" keys supply the rest. getInstance keeps its own static cache, separate from the
 * parent's, and runs this class's init the first time a resource name is requested; getElement is
 * inherited.
 */
package pt.link.utils.format;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Loads the element definitions (name, format and type) from a
 * properties resource
 *
 */
public class FormattingUtils_XML extends FormElementUtils {

    /**
     * Instances for each resource (file)
     */
    private static Map instancesMap = new HashMap();

    /**
     * Only name, format and type are set; length and label keep their defaults. For example, keys
     * PID.name, PID.type=numeric and PID.format=000.00 give element "PID" with that type and
     * format. The value of the ".name" key is never read, and a missing ".format" or ".type"
     * leaves that field null.
     */
    public void init() throws FormattingException {
        InputStream aStream =
            this.getClass().getResourceAsStream(
                this.resourceName);

        // A missing resource fails at once here, while the parent's init only logs it.
        if (aStream == null) {
            throw new FormattingException("null");
        }

        Properties aProperties = new Properties();

        try {
            aProperties.load(aStream);

            Iterator keysItr = aProperties.keySet().iterator();
            while (keysItr.hasNext()) {
                String aProperty = (String) keysItr.next();
                if (!aProperty.endsWith(".name")) {
                    continue;
                }
                // The key is split at its first dot, so "a.b.name" gives element "a", which is
                // looked up as "a.format" and "a.type".
                int i = aProperty.indexOf(".");
                String elementName = aProperty.substring(0, i);
                FormElementMetaData element = new FormElementMetaData();
                //Para o padding e parsing nao precisa de mais nada
                element.name = elementName; //nome
                element.format = aProperties.getProperty(elementName + ".format");                
                element.type = aProperties.getProperty(elementName + ".type");                
                elements.put(elementName, element);
            }
        } catch (IOException ex) {
            log.error(ex);
            throw new FormattingException("Unable to initialize FormElementUtils");
        } finally {
            try {
                aStream.close();
            } catch (IOException ex) {
                log.error(ex);
            }
        }
    }

    private FormattingUtils_XML(String resourceName) {
        super(resourceName);
    }

    /**
     * This lookup uses this class's instancesMap, so a resource already cached through
     * FormElementUtils.getInstance is loaded again here, and the reverse also holds.
     */
    public static synchronized FormElementUtils getInstance(String xmlResourceName) throws FormattingException
    {
        FormElementUtils oldInstance = (FormElementUtils) instancesMap.get(xmlResourceName);
        if (oldInstance == null)
        {
            // Same lazy caching as the parent.
            FormattingUtils_XML newInstance = new FormattingUtils_XML(xmlResourceName);
            newInstance.init();
            instancesMap.put(xmlResourceName, newInstance);
            return newInstance;
        }
        else
        {
            return oldInstance;
        }
    }
    
    /**
     * Loads "/sales.csv.properties" from the classpath root and prints name, type and format for
     * PID and SV; if a key is absent, getElement returns null and the print throws
     * NullPointerException.
     */
    public static void main(String[] args) {
    	try {
			FormElementUtils utils = 
				FormattingUtils_XML.getInstance(
					"/sales.csv.properties");
			FormElementMetaData metaData = 
				utils.getElement("PID");
			
			System.out.println("name: " + metaData.name);
			System.out.println("type: " + metaData.type);
			System.out.println("format: " + metaData.format);
			
			metaData = 
				utils.getElement("SV");
			System.out.println("name: " + metaData.name);
			System.out.println("type: " + metaData.type);
			System.out.println("format: " + metaData.format);
			
		} catch (FormattingException e) {
			e.printStackTrace();
		}
    }
}
