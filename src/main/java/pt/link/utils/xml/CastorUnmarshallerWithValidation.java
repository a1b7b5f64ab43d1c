/*
 * Variant of CastorUnmarshaller that attaches a CustomUnmarshalListener to each InputSource
 * unmarshal. It declares its own static log, mapping, instance, init and getInstance, which hide
 * the parent's rather than override them. Because its constructor implicitly runs the parent
 * constructor first, building it loads the mapping twice: once into the parent's field and once
 * into this one. Calling CastorUnmarshaller.getInstance still returns the parent singleton, and
 * the Node overload is inherited unchanged.
 */
package pt.link.utils.xml;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.UnmarshalListener;
import org.exolab.castor.xml.Unmarshaller;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class CastorUnmarshallerWithValidation extends CastorUnmarshaller
{
	/**
	 * Logs under the parent's class name.
	 */
	static Log log = LogFactory.getLog(CastorUnmarshaller.class);

    /**
     * the mapping file
     */
    static Mapping mapping = null;
    
    // the single instance of this class
    private static CastorUnmarshallerWithValidation _instance = null;
	
    
    private static void init() throws XMLMarshallException
    {
    	mapping = new Mapping(CastorUnmarshaller.class.getClassLoader());
    	InputStream mappingIS = CastorUnmarshaller.class.getResourceAsStream("/castor-mapping.xml");
    	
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
    		String messageError = "Exception caught while initializing " + CastorUnmarshallerWithValidation.class.getName();
    		log.error(messageError, e);

    		throw new XMLMarshallException(messageError, e);
    	}
    }
	
	
	protected CastorUnmarshallerWithValidation() throws XMLMarshallException
	{
		// Runs after the parent constructor's own init.
		init();
	}
	
	
	public static CastorUnmarshaller getInstance() throws XMLMarshallException
	{
		if ( _instance == null)
			_instance = new CastorUnmarshallerWithValidation();
		
		return _instance;
	}
	
	
	public Object unmarshall(Class type, InputSource xmlInputSource) throws XMLMarshallException
	{
		Object unmarshalled = null;
		
		try
		{
			Unmarshaller unmarshaller = new Unmarshaller(type, getClass().getClassLoader());
            unmarshaller.setMapping(mapping);
            // A new listener per call, so none of its state is shared between calls.
            UnmarshalListener validationListener = new CustomUnmarshalListener();
            unmarshaller.setUnmarshalListener(validationListener);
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
