package pt.link.unicre3ds.beans.response;

/**
 * This bean reflects the raw data (<code>String</code>'s only) for the original <code>AuthResponse</code> message sent by UNICRE.
 * Then, this form represents the response to an <code>AuthRequest</code> message being url encoded.
 * 
 * <br>
 * * see class members for complete documentation.
 * 
 * @see pt.link.unicre3ds.beans.response.AuthResponse
 */
public class AuthResponse_RAW extends AbstractResponse_RAW {

    /**
     * Fully qualified class name, kept as a constant.
     */
    public static final String module = AuthResponse_RAW.class.getName ();

    public String toString () {
        // The output starts with the parent's "[]", then "[authDate: ..., authId: ...]". A null
        // field prints as "null".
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
     * Creates a new instance of AuthResponse_RAW
     */
    public AuthResponse_RAW () {
        super ();
    }

}
