package pt.link.unicre3ds.beans.response;

import pt.link.unicre3ds.beans.I3DSResponseForm;
import pt.link.utils.UtilProperties;

/**
 * This bean is the response to an <code>CaptureRequest</code> message.
 * 
 * <br>
 * * see class members for complete documentation.
 * 
 */
public class CaptureResponse extends AbstractResponse implements I3DSResponseForm {

    public CaptureResponse () {
    }
    
    public Class getRawClass () {
        return CaptureResponse_RAW.class;
    }

    
    /**
     * @see pt.link.unicre3ds.beans.I3DSResponseForm#isMessagesAuthenticationEnabled()
     */
    public boolean isMessagesAuthenticationEnabled () {
        String authenticationEnabled = UtilProperties.getPropertyValue ("3DS.properties", "messages.capture.authenticationEnabled", getClass ());
        // Only the exact text "true", ignoring case, enables authentication, and a missing key
        // gives false.
        return new Boolean (authenticationEnabled).booleanValue ();
    }

}
