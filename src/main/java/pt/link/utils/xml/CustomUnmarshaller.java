/*
 * Parses input with external entities turned off and walks the top-level nodes, but never builds
 * an object. A parse failure becomes XMLMarshallException; a successful parse ends in
 * NotImplementedException, and the Node overload always throws it. main feeds it a small inline
 * document.
 */
package pt.link.utils.xml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import pt.link.NotImplementedException;

public class CustomUnmarshaller implements IXMLUnmarshaller
{
	static Log log = LogFactory.getLog(CustomUnmarshaller.class);

	public Object unmarshall(Class type, InputSource inputSource) throws XMLMarshallException
	{
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		try
		{
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			Document document = builder.parse(inputSource);
			NodeList nodes = document.getChildNodes();
			for (int i=0; i < nodes.getLength(); i++)
			{
				// A top-level comment or processing instruction fails this cast; the
				// ClassCastException is caught and wrapped below.
				Element element = (Element)nodes.item(i);
			}
		}
		catch (Exception e)
		{
			String messageError = "Exception caught while unmarshalling" + this.getClass().getName();
			
			log.error(messageError, e);
			
			throw new XMLMarshallException(messageError, e);
		}
				
		// Reached only after a successful parse.
		throw new NotImplementedException();
	}

	public Object unmarshall(Class type, Node node) throws XMLMarshallException
	{
		throw new NotImplementedException();
	}
	
	public static void main(String[] args)
	{
		// The declared encoding is not applied to decoding, since a StringReader supplies
		// characters that are already decoded.
		String response = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>";
		response += "<M101V01>";
		response += "<C007>";
		response += "ola";
		response += "</C007>";
		response += "</M101V01>";
		InputSource inputSource = new InputSource(new StringReader(response));
		try
		{
			new CustomUnmarshaller().unmarshall(CustomUnmarshaller.class, inputSource);
		}
		catch (XMLMarshallException e)
		{
			e.printStackTrace();
		}
	}
}
