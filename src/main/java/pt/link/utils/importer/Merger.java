/*
 * Merges locale-tagged elements from a source XML file into a target XML file and writes the
 * result to a stream. mergeFiles parses both files, keeps the target DOM in the document field,
 * then calls parseDocument. parseDocument takes each source element that has a locale attribute,
 * builds a path to it with getXPathHierarchy, and inserts a deep copy before the first matching
 * element in the target. The changed target is then written out unchanged in form by an identity
 * transformer. parseDocument reads document, so it only works after mergeFiles has set it.
 */
package pt.link.utils.importer;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Merger
{
	/**
	 * Target DOM: set by mergeFiles, searched and changed in place by parseDocument.
	 */
	protected Document document;


	public Merger()
	{
	}
	
	public String getXPathHierarchy(Node targetNode)
	{
		StringBuffer strBuf = new StringBuffer("//");
		LinkedList hierarchy = new LinkedList();
		hierarchy.add(targetNode.getParentNode());
		// Walks up until the document node, whose parent is null, is at the front.
		while (((Node)hierarchy.getFirst()).getParentNode() != null)
			hierarchy.addFirst(((Node)hierarchy.getFirst()).getParentNode());
		hierarchy.addLast(targetNode);
		// drop the document node itself
		hierarchy.removeFirst();
				
		for (Iterator it = hierarchy.iterator(); it.hasNext();)
		{
			Node node = (Node)it.next();
			String nodeName = node.getNodeName();
			if (nodeName.indexOf(":") != -1)
				nodeName = nodeName.substring(nodeName.indexOf(":") + 1);
			strBuf.append(nodeName);
			if (node.getAttributes().getNamedItem("id") != null) {
				String id = node.getAttributes().getNamedItem("id").getNodeValue();
				// an id with an apostrophe is quoted with double quotes
				String quote = (id.indexOf('\'') == -1) ? "'" : "\"";
				strBuf.append("[@id=" + quote + id + quote + "]");
			}
			if (it.hasNext())
				strBuf.append("/");
		}
		return strBuf.toString();
	}
	
	public void parseDocument(Document sourceDocument) throws Exception
	{
		NodeList sourceNodeList = XPathAPI.selectNodeList(sourceDocument, "//*[@locale]");
		for (int i=0; i < sourceNodeList.getLength(); i++)
		{
			Node sourceNode = sourceNodeList.item(i);
			String xPathHierarchy = getXPathHierarchy(sourceNodeList.item(i));
			NodeList targetNodeList = XPathAPI.selectNodeList(document, xPathHierarchy);
			// A source element with no match in the target is skipped.
			if (targetNodeList.getLength() > 0)
			{
				Node imported = document.importNode(sourceNode, true);
				// Only the first match gets the copy, placed as its preceding sibling.
				targetNodeList.item(0).getParentNode().insertBefore(imported, targetNodeList.item(0));
			}
		}
	}
	
	public void mergeFiles(File targetFile, File sourceFile, StreamResult target) throws Exception
	{
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      try 
      {
         factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         DocumentBuilder builder = factory.newDocumentBuilder();
         this.document = builder.parse(targetFile);
         Document sourceDocument = builder.parse(sourceFile);
		 
		 parseDocument(sourceDocument);
		 TransformerFactory tFactory = TransformerFactory.newInstance();
		 Transformer transformer = tFactory.newTransformer();
		 DOMSource source = new DOMSource(document);
		 transformer.transform(source, target);
	  } 
      catch (Exception e) 
      {
        // Logs here and rethrows so the caller still sees the failure.
        e.printStackTrace();
        throw e;
      }
	}

	public static void main(String[] args) 
	{
		
		// args are target, source and optional output file; with fewer than two the array access
		// throws before the try.
		File targetFile = new File(args[0]);
		File sourceFile = new File(args[1]);
		Merger merger = new Merger();
		StreamResult target;
		if (args.length > 2)
		{
			File outFile = new File(args[2]);
			target = new StreamResult(outFile);
		}
		else
			target = new StreamResult(System.out);
		
		try 
		{
			merger.mergeFiles(targetFile, sourceFile, target);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

}
