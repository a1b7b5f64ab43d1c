/*
 * Checked exception thrown by the unmarshallers here; they wrap the underlying cause with a
 * message naming the step that failed.
 */
package pt.link.utils.xml;

public class XMLMarshallException extends Exception
{
	private static final long serialVersionUID = -4646915429655829025L;


	public XMLMarshallException()
	{
	}

	
	public XMLMarshallException(String message, Throwable cause)
	{
		super(message, cause);
	}

	
	public XMLMarshallException(String message)
	{
		super(message);
	}

	
	public XMLMarshallException(Throwable cause)
	{
		super(cause);
	}
}
