/*
 * Singleton that loads the Castor mapping from the classpath resource /castor-mapping.xml when it
 * is built, then turns XML into objects. The InputSource path parses into a namespace-aware DOM
 * with external entities and external DTD loading turned off, then unmarshals with the mapping.
 * The Node path hands the node to Castor's static unmarshal, which does not use the loaded
 * mapping. Every failure is logged and wrapped in XMLMarshallException.
 */
package pt.link.utils.xml;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Unmarshaller;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class CastorUnmarshaller implements IXMLUnmarshaller
{
	static Log log = LogFactory.getLog(CastorUnmarshaller.class);

    /**
     * the mapping file
     */
    static Mapping mapping = null;
    
    // the single instance of this class
    private static CastorUnmarshaller _instance = null;
	
    
    private static void init() throws XMLMarshallException
    {
    	// The class loader lets the mapping resolve the classes it names.
    	mapping = new Mapping(CastorUnmarshaller.class.getClassLoader());
    	InputStream mappingIS = CastorUnmarshaller.class.getResourceAsStream("/castor-mapping.xml");
    	
    	// getResourceAsStream gives null when the resource is absent.
    	if (mappingIS == null)
        {
            String messageError = "castor mapping file not found";
            
            log.error(messageError);
            
            throw new XMLMarshallException(messageError);
        }
    	
    	try
    	{
    		mapping.loadMapping(new InputSource(mappingIS));
    	}
    	catch (Exception e)
    	{
    		String messageError = "Exception caught while initializing " + CastorUnmarshaller.class.getName();
    		log.error(messageError, e);

    		throw new XMLMarshallException(messageError, e);
    	}
    }
	
	
	protected CastorUnmarshaller() throws XMLMarshallException
	{
		init();
	}
	
	
	/**
	 * Builds the instance on first call and returns it afterwards; if the constructor throws,
	 * _instance stays null and the next call tries again.
	 */
	public static CastorUnmarshaller getInstance() throws XMLMarshallException
	{
		if ( _instance == null)
			_instance = new CastorUnmarshaller();
		
		return _instance;
	}
	
	
	public Object unmarshall(Class type, InputSource xmlInputSource) throws XMLMarshallException
	{
		Object unmarshalled = null;
		
		try
		{
			// A fresh Unmarshaller per call, rooted at the requested type.
			Unmarshaller unmarshaller = new Unmarshaller(type, getClass().getClassLoader());
            unmarshaller.setMapping(mapping);
            unmarshalled = unmarshaller.unmarshal(parseDocument(xmlInputSource));
		}
		catch (Exception e)
		{
			String messageError = "Exception caught while unmarshalling" + this.getClass().getName();
			
			log.error(messageError, e);
			
			throw new XMLMarshallException(messageError, e);
		}
		
		return unmarshalled;
	}
	
	
	public Object unmarshall(Class type, Node node) throws XMLMarshallException
	{
		Object unmarshalled = null;
		
		try
		{
			unmarshalled = Unmarshaller.unmarshal(type, node);
		}
		catch (Exception e)
		{
			String messageError = "Exception caught while unmarshalling" + this.getClass().getName();
			
			log.error(messageError, e);
			
			throw new XMLMarshallException(messageError, e);
		}
		
		return unmarshalled;
	}
	
	
	private static Document parseDocument(InputSource xmlInputSource) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newDocumentBuilder().parse(xmlInputSource);
	}
}
