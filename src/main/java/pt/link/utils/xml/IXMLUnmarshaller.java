/*
 * Contract for building an object of a given type from an XML stream source or from an existing
 * DOM node.
 */
package pt.link.utils.xml;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public interface IXMLUnmarshaller
{
	public Object unmarshall(Class type, InputSource xmlInputSource) throws XMLMarshallException;
	public Object unmarshall(Class type, Node node) throws XMLMarshallException;
}
