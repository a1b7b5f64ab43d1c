package pt.link.unicre3ds.beans.response;

import java.math.BigDecimal;

import pt.link.crypto.SecurityElement;
import pt.link.unicre3ds.Helper;
import pt.link.unicre3ds.InternalException;
import pt.link.unicre3ds.beans.I3DSResponseForm;
import pt.link.utils.UtilProperties;

/**
 * This bean is the response to an <code>AuthRequest</code> message.
 * 
 * <br>
 * * see class members for complete documentation.
 * 
 */
public class AuthResponse extends AbstractResponse implements I3DSResponseForm {

    public AuthResponse () {
    }
    
    /**
     * Return "true" if the authorization request was accepted, "false" otherwise.
     */
    public boolean isAuthorizationAccepted () {
        // Accepted means responseCode is 0. A null code throws.
        return super.isResponsePositive ();
    }
    
    public Class getRawClass () {
        return AuthResponse_RAW.class;
    }

    
    /**
     * Just for testing: calculates the security element of a sample response.
     */
    public static void main (String args[]) throws InternalException {
        AuthResponse authResponse = new AuthResponse ();
        authResponse.setAuthDate ("230823420815");
        authResponse.setAuthId ("id");
        authResponse.setMessageCode ("messageCode");
        // new BigDecimal(5.0) is exactly 5, so setScale(2) succeeds. A double such as 0.1 would
        // throw ArithmeticException there.
        authResponse.setOperationAmount (new BigDecimal (5.0));
        authResponse.setOperationCurrency ("EUR");
        authResponse.setOperationSituation ("0");
        authResponse.setPaymentRef ("4815162342");
        authResponse.setRepresentativeCode ("345");
        authResponse.setResponseCode (new Integer (0));
        authResponse.setTpaNumber ("815");
        
        SecurityElement se = Helper.doSecurityElement (authResponse);
        // The computed value is stored on the object but never printed or checked.
        authResponse.setSecurityElement (se.toString ());
    }

    /**
     * @see pt.link.unicre3ds.beans.I3DSResponseForm#isMessagesAuthenticationEnabled()
     */
    public boolean isMessagesAuthenticationEnabled () {
        String authenticationEnabled = UtilProperties.getPropertyValue ("3DS.properties", "messages.authorization.authenticationEnabled", getClass ());
        // Boolean parsing treats anything other than "true", ignoring case, including a missing
        // property, as false, so authentication is off by default.
        return new Boolean (authenticationEnabled).booleanValue ();
    }

}
