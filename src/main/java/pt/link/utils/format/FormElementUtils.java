/*
 * Keeps one map of FormElementMetaData per resource name, built on first request. getInstance
 * looks the name up in a static map; if it is missing, it creates an instance and runs init, which
 * parses the XML resource, takes the first "elements" tag and unmarshalls each of its child
 * element nodes into a FormElementMetaData keyed by the tag name. getElement then reads from that
 * map. Subclasses reuse the elements map and resourceName and supply their own init and
 * getInstance.
 */
package pt.link.utils.format;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import pt.link.utils.xml.CastorUnmarshaller;
import pt.link.utils.xml.IXMLUnmarshaller;

/**
 * Loads all the definitions of the properties of the 
 * unicre-elements-description.xml
 * 
 */

public class FormElementUtils {
	private static final long serialVersionUID = 8152954421623158234L;
	protected HashMap elements;
	/**
	 * Log for this class
	 */
	static Log log = LogFactory.getLog(FormElementUtils.class);

	protected String resourceName;

	/**
	 * Instances for each resource (file)
	 */
	private static Map instancesMap = new HashMap();

	/**
	 * The resource is resolved relative to this class, so a name without a leading '/' is looked
	 * up in this package. Any exception while parsing or unmarshalling, including a document with
	 * no "elements" tag, is logged and replaced by FormattingException.
	 */
	private void init() throws FormattingException {
		InputStream iStream =
			FormElementUtils.class.getResourceAsStream(
				this.resourceName);
		if (iStream == null) {
			log.error(this.resourceName + "unicre-elements-description.xml not found");
		}
		InputSource is = new InputSource(iStream);

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document aDocument = builder.parse(is);

			//get a list of all the elements of the elements
			NodeList elementsList =
				aDocument.getElementsByTagName("elements").item(0).getChildNodes();
			for (int i = 0; i < elementsList.getLength(); i++) {
				Node node = elementsList.item(i);
				if (node == null) {
					log.error("Problem parsing " + this.resourceName);
				} else {
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						
						IXMLUnmarshaller anUnMarshaller =																			
							CastorUnmarshaller.getInstance();	
						FormElementMetaData element = (FormElementMetaData) anUnMarshaller.unmarshall(FormElementMetaData.class, node);
						// The key is the XML tag name, which replaces any name the unmarshaller
						// set, so getElement must be called with the tag name.
						element.name = node.getNodeName();
						elements.put(element.name, element);
					}
				}
			}
		} catch (Exception e) {
			log.error(e);
			throw new FormattingException("Unable to initialize FormElementUtils");
		}
	}

	protected FormElementUtils(String resourceName) {
		this.resourceName = resourceName;
		elements = new HashMap();
	}

	public static synchronized FormElementUtils getInstance(String xmlResourceName)
		throws FormattingException {
		FormElementUtils oldInstance =
			(FormElementUtils) instancesMap.get(xmlResourceName);

		// Lookup, creation and caching all happen inside this synchronized method, so each
		// resource is loaded once; if init throws, nothing is cached and the next call tries
		// again.
		if (oldInstance == null) {
			FormElementUtils newInstance = new FormElementUtils(xmlResourceName);
			newInstance.init();
			instancesMap.put(xmlResourceName, newInstance);
			return newInstance;
		} else {
			return oldInstance;
		}
	}

	/**
	 * Returns null for a name that was not loaded.
	 */
	public FormElementMetaData getElement(String propertyName)
		throws FormattingException {
		return (FormElementMetaData) elements.get(propertyName);
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("["); 
		buf.append("]");
		return buf.toString();
	}
}
