/*
 * Castor naming that keeps given names as they are and gives null for names taken from classes.
 */
package pt.link.utils.xml;

import org.exolab.castor.xml.XMLNaming;

public class MyNaming extends XMLNaming
{

	
	public String createXMLName(Class c)
	{
		return null;
	}

	public String toXMLName(String name)
	{
		return name;
	}

}
