package pt.link.utils.xml;

import org.exolab.castor.xml.UnmarshalListener;

/**
 * Castor listener that only prints each callback to standard output: a star after attributes, each
 * field name with its value, and the class name on start and finish.
 */
public class CustomUnmarshalListener implements UnmarshalListener
{

	public void attributesProcessed(Object object)
	{
		System.out.println("*");

	}

	public void fieldAdded(String fieldName, Object parent, Object child)
	{
		System.out.println(fieldName + " is " + child);

	}

	public void initialized(Object object)
	{
		System.out.println("*" + object.getClass().getName() + "*");

	}

	public void unmarshalled(Object object)
	{
		System.out.println("listener" + this.getClass().getName() + ":" + object.getClass().getName());

	}

}
