package pt.link.unicre3ds.beans.response;

/**
 * This bean reflects the raw data (<code>String</code>'s only) for the original <code>CaptureResponse</code> message sent by UNICRE.
 * Then, this form represents the response to an <code>CaptureRequest</code> message being url encoded.
 * 
 * <br>
 * * see class members for complete documentation.
 * 
 * @see pt.link.unicre3ds.beans.response.CaptureResponse
 */
public class CaptureResponse_RAW extends AbstractResponse_RAW {

    /**
     * Fully qualified class name, kept as a constant.
     */
    public static final String module = CaptureResponse_RAW.class.getName ();


    public String toString () {
        // The same format as AuthResponse_RAW: the parent's "[]", then the auth date and auth id,
        // with null printed as "null".
        StringBuffer buf = new StringBuffer ();
        buf.append (super.toString ());
        buf.append ("[");
        buf.append ("authDate: ");
        buf.append (A037);
        buf.append (",");
        buf.append ("authId: ");
        buf.append (C026);
        buf.append ("]");
        return buf.toString ();
    }

    /**
     * Creates a new instance of CaptureResponse_RAW
     */
    public CaptureResponse_RAW () {
        super ();
    }

}
