package pt.link.unicre3ds.beans.response;

/**
 * This bean reflects the raw data (<code>String</code>'s only) for the original message sent by UNICRE.
 * Then, this form represents the response to any of our requests being url encoded.
 * 
 * <br>
 * * see class members for complete documentation.
 * 
 */
public class AbstractResponse_RAW {

    /**
     * Public fields named by wire codes. The setters' parameter names show the mapping, for
     * example A030 to messageCode and A001 to tpaNumber.
     */
    public String A030;
    public String A001;
    public String C007;
    public String A105;
    public String A061;
    public String A038;
    public String C016;
    public String C025;

    /**
     * C013 carries the security element, A037 the auth date and C026 the auth id, going by the
     * setters.
     */
    public String C013;
    public String A037;
    public String C026;

    // error data of a refused reply
    public XA086 XA086;
    /**
     * A public no-argument constructor is needed so the class can be created by reflection through
     * getRawClass().
     */
    public AbstractResponse_RAW () {
        super ();
    }
    
    public String toString () {
        // Always yields "[]". Subclasses append their own bracketed fields after it.
        StringBuffer buf = new StringBuffer ();
        buf.append ("[");
        buf.append ("]");
        return buf.toString ();
    }
    
    /**
     * @return Returns the xA086.
     */
    public XA086 getXA086 () {
        return XA086;
    }
    /**
     * @param a086 The xA086 to set.
     */
    public void setXA086 (XA086 a086) {
        XA086 = a086;
    }
    
    /**
     * @return Returns the a037.
     */
    public String getA037 () {
        return A037;
    }
    /**
     * @param authDate The a037 to set.
     */
    public void setA037 (String authDate) {
        A037 = authDate;
    }
    /**
     * @return Returns the c026.
     */
    public String getC026 () {
        return C026;
    }
    /**
     * @param authId The c026 to set.
     */
    public void setC026 (String authId) {
        C026 = authId;
    }
    /**
     * @return Returns the a061.
     */
    public String getA061 () {
        return A061;
    }
    /**
     * @param amount The a061 to set.
     */
    public void setA061 (String amount) {
        A061 = amount;
    }
    /**
     * @return Returns the a105.
     */
    public String getA105 () {
        return A105;
    }
    /**
     * @param currencyCode The a105 to set.
     */
    public void setA105 (String currencyCode) {
        A105 = currencyCode;
    }
    /**
     * @return Returns the a030.
     */
    public String getA030 () {
        return A030;
    }
    /**
     * @param messageCode The a030 to set.
     */
    public void setA030 (String messageCode) {
        A030 = messageCode;
    }
    /**
     * @return Returns the c007.
     */
    public String getC007 () {
        return C007;
    }
    /**
     * @param paymentReference The c007 to set.
     */
    public void setC007 (String paymentReference) {
        C007 = paymentReference;
    }
    /**
     * @return Returns the c013.
     */
    public String getC013 () {
        return C013;
    }
    /**
     * @param securityElement The c013 to set.
     */
    public void setC013 (String securityElement) {
        C013 = securityElement;
    }
    /**
     * @return Returns the a001.
     */
    public String getA001 () {
        return A001;
    }
    /**
     * @param tpaNumber The a001 to set.
     */
    public void setA001 (String tpaNumber) {
        A001 = tpaNumber;
    }
    /**
     * @return Returns the a038.
     */
    public String getA038 () {
        return A038;
    }
    /**
     * @param responseCode The a038 to set.
     */
    public void setA038 (String responseCode) {
        A038 = responseCode;
    }
    /**
     * @return Returns the c016.
     */
    public String getC016 () {
        return C016;
    }
    /**
     * @param operationStatus The c016 to set.
     */
    public void setC016 (String operationStatus) {
        C016 = operationStatus;
    }
    /**
     * @return Returns the c025.
     */
    public String getC025 () {
        return C025;
    }
    /**
     * @param representativeCode The c025 to set.
     */
    public void setC025 (String representativeCode) {
        C025 = representativeCode;
    }
}
