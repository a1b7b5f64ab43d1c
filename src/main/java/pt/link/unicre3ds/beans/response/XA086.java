package pt.link.unicre3ds.beans.response;

/**
 * The error block of a refused reply: its two error descriptions and A085.
 * <br>
 * * see class members for complete documentation.
 * 
 */
public class XA086 {

    /**
     * Raw fields named by wire code: A077 and A078 are the error descriptions.
     */
    public String A077;
    public String A078;
    /**
     * Copied to AbstractResponse.A085, which validate() requires on negative responses.
     */
    public String A085;

    /**
     * A public no-argument constructor so the nested raw form can be created during mapping.
     */
    public XA086 () {
        super ();
    }

    /**
     * @return Returns the a077.
     */
    public String getA077 () {
        return A077;
    }
    /**
     * @param errorDescription1 The a077 to set.
     */
    public void setA077 (String errorDescription1) {
        A077 = errorDescription1;
    }
    /**
     * @return Returns the a078.
     */
    public String getA078 () {
        return A078;
    }
    /**
     * @param a078 The a078 to set.
     */
    public void setA078 (String a078) {
        A078 = a078;
    }
    /**
     * @return Returns the a085.
     */
    public String getA085 () {
        return A085;
    }
    /**
     * @param a085 The a085 to set.
     */
    public void setA085 (String a085) {
        A085 = a085;
    }
    
}
