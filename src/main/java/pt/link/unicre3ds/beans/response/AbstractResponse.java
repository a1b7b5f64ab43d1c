package pt.link.unicre3ds.beans.response;

import java.math.BigDecimal;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import pt.link.crypto.SecurityElement;
import pt.link.unicre3ds.Helper;
import pt.link.unicre3ds.InternalException;
import pt.link.unicre3ds.PaymentProcessorException;
import pt.link.unicre3ds.beans.I3DSResponseForm;
import pt.link.unicre3ds.messages.FormElement;
import pt.link.utils.format.FormattingException;

/**
 *
 * @see pt.link.unicre3ds.beans.I3DSResponseForm
 * 
 */
public abstract class AbstractResponse implements I3DSResponseForm {
    // Static parameters 
    static Log log = LogFactory.getLog (AbstractResponse.class);
    // Class variables
    protected String messageCode;
    /**
     * Fields are filled from the raw form and stay null until set; validate() decides which of
     * them must be present for a given responseCode.
     */
    protected String tpaNumber;
    protected String paymentRef;
    protected String authDate;
    protected Integer responseCode;
    protected String operationSituation;
    protected BigDecimal operationAmount;
    protected String operationCurrency;
    protected String representativeCode;
    protected String authId;
    protected String negativeAnswerData;
    protected String errorDescription1;
    protected String errorDescription2;
    protected String A085;
    String securityElement;
    
    public boolean isResponsePositive () {
        // Positive means the code equals 0. This throws NullPointerException when responseCode is
        // null, so callers must check it first, as validate() does.
        boolean isResponsePositive = responseCode.equals (new Integer (0));
        return isResponsePositive;
    }
    
    /**
     * @see pt.link.unicre3ds.beans.I3DSResponseForm#getElements()
     * @throws InternalException
     * @return TreeSet of FormElement objects
     */
    public TreeSet getElements () throws InternalException {
        // A TreeSet with no comparator orders the FormElement objects by their natural ordering
        // and keeps one element for each equal key, so the set's order and contents depend on how
        // FormElement compares.
        TreeSet treeSet = new TreeSet ();
        try {
            // The numbers look like each field's position. 4 is never used here, and 12 is used
            // only on the negative branch.
            treeSet.add (new FormElement ("messageCode", messageCode, 1 ));
	        treeSet.add (new FormElement ("tpaNumber", tpaNumber, 2));
	        treeSet.add (new FormElement ("paymentRef", paymentRef, 3));
	        treeSet.add (new FormElement ("authDate", authDate, 5));
	        // responseCode must be non-null here, or toString() throws before any
	        // FormattingException can be caught.
	        treeSet.add (new FormElement ("responseCode", responseCode.toString (), 6));
	        // A positive response carries the operation details and a negative one carries only
	        // negativeAnswerData, so the element set differs by outcome.
	        if (isResponsePositive ()) {
	            treeSet.add (new FormElement ("operationSituation", operationSituation, 7));
	            // operationAmount must be set on a positive response, or this throws
	            // NullPointerException. Its scale of 2 gives text such as "5.00".
	            treeSet.add (new FormElement ("operationAmount", operationAmount.toString (), 8));
	            treeSet.add (new FormElement ("operationCurrency", operationCurrency, 9));
	            treeSet.add (new FormElement ("representativeCode", representativeCode, 10));
	            treeSet.add (new FormElement ("authId", authId, 11));
	        } else {
	            treeSet.add (new FormElement ("negativeAnswerData", negativeAnswerData, 12));
	        }
	        return treeSet;
        } catch (FormattingException e) {
            // FormattingException is wrapped so that callers only deal with InternalException.
            throw new InternalException (e);
        }
    }

    /**
     * Verifies whether the security element contained in this response matches
     * the one computed from the response fields.
     * 
     * @return true if the security element (SE) matches the expected one,
     *         false otherwise.
     * @throws InternalException 
     */
    public boolean isAuthentic () throws InternalException {
        
        // The expected value is computed again from this object's current fields, so any change to
        // a field after parsing changes the result.
        SecurityElement expectedSE = Helper.doSecurityElement (this);
        // A null securityElement is passed straight to the SecurityElement constructor, so call
        // validate() first.
        SecurityElement responseSE = new SecurityElement (getSecurityElement ());
        if (expectedSE.equals (responseSE)) {
            return true;
        } else 
            return false;
    }

    /**
     * @return raw form class of this response
     */
    public abstract Class getRawClass ();

    
    /**
     * Checks field presence only, never the content. Every check is a plain AND chain, so one
     * missing field is enough to reject the response.
     */
    public void validate () throws PaymentProcessorException {
        // messageCode, tpaNumber, paymentRef, securityElement, authDate, responseCode = mandatory
        // all other fields = depends
        boolean isResponseValid = true;
        isResponseValid = isResponseValid && messageCode != null;
        isResponseValid = isResponseValid && tpaNumber != null;
        isResponseValid = isResponseValid && paymentRef != null;
        isResponseValid = isResponseValid && securityElement != null;
        isResponseValid = isResponseValid && authDate != null;
        isResponseValid = isResponseValid && responseCode != null;
        
        // positive: all data exists;   negative: errorDescriptionX exists
        if (responseCode != null && isResponsePositive ()) {
            isResponseValid = isResponseValid && operationSituation != null;
            isResponseValid = isResponseValid && operationAmount != null;
            isResponseValid = isResponseValid && operationCurrency != null;
            isResponseValid = isResponseValid && representativeCode != null;
            isResponseValid = isResponseValid && authId != null;
        } else {
            // Negative responses must carry errorDescription1, errorDescription2 and A085, but
            // negativeAnswerData, which getElements() emits, is not checked.
            isResponseValid = isResponseValid && errorDescription1 != null;
            isResponseValid = isResponseValid && errorDescription2 != null;
            isResponseValid = isResponseValid && A085 != null;
        }
        
        if (! isResponseValid) {
            log.error ("response is invalid");
            // The exception message is the fixed text "InvalidResponse" and does not say which
            // field is missing.
            throw new PaymentProcessorException ("InvalidResponse");
        }
        
    }
    
    /**
     * @return Returns the authDate.
     */
    public String getAuthDate () {
        return authDate;
    }
    /**
     * @param authDate The authDate to set.
     */
    public void setAuthDate (String authDate) {
        this.authDate = authDate;
    }
    /**
     * @return Returns the authId.
     */
    public String getAuthId () {
        return authId;
    }
    /**
     * @param authId The authId to set.
     */
    public void setAuthId (String authId) {
        this.authId = authId;
    }
    /**
     * @return Returns the paymentRef.
     */
    public String getPaymentRef () {
        return paymentRef;
    }
    /**
     * @param paymentRef The paymentRef to set.
     */
    public void setPaymentRef (String paymentRef) {
        this.paymentRef = paymentRef;
    }
    /**
     * @return Returns the messageCode.
     */
    public String getMessageCode () {
        return messageCode;
    }
    /**
     * @param messageCode The messageCode to set.
     */
    public void setMessageCode (String messageCode) {
        this.messageCode = messageCode;
    }
    /**
     * @return Returns the negativeAnswerData.
     */
    public String getNegativeAnswerData () {
        return negativeAnswerData;
    }
    /**
     * @param negativeAnswerData The negativeAnswerData to set.
     */
    public void setNegativeAnswerData (String negativeAnswerData) {
        this.negativeAnswerData = negativeAnswerData;
    }
    /**
     * @return Returns the operationAmount.
     */
    public BigDecimal getOperationAmount () {
        return operationAmount;
    }
    /**
     * @param operationAmount The operationAmount to set.
     */
    public void setOperationAmount (BigDecimal operationAmount) {
        // format Representation
        this.operationAmount = operationAmount.setScale (2, BigDecimal.ROUND_UNNECESSARY);
    }
    /**
     * @return Returns the currencyCode.
     */
    public String getOperationCurrency () {
        return operationCurrency;
    }
    /**
     * @param currencyCode The currencyCode to set.
     */
    public void setOperationCurrency (String currencyCode) {
        this.operationCurrency = currencyCode;
    }
    /**
     * @return Returns the operationSituation.
     */
    public String getOperationSituation () {
        return operationSituation;
    }
    /**
     * @param operationSituation The operationSituation to set.
     */
    public void setOperationSituation (String operationSituation) {
        this.operationSituation = operationSituation;
    }
    /**
     * @return Returns the representativeCode.
     */
    public String getRepresentativeCode () {
        return representativeCode;
    }
    /**
     * @param representativeCode The representativeCode to set.
     */
    public void setRepresentativeCode (String representativeCode) {
        this.representativeCode = representativeCode;
    }
    /**
     * @return Returns the responseCode.
     */
    public Integer getResponseCode () {
        return responseCode;
    }
    /**
     * @param responseCode The responseCode to set.
     */
    public void setResponseCode (Integer responseCode) {
        this.responseCode = responseCode;
    }
    /**
     * @return Returns the tpaNumber.
     */
    public String getTpaNumber () {
        return tpaNumber;
    }
    /**
     * @param tpaNumber The tpaNumber to set.
     */
    public void setTpaNumber (String tpaNumber) {
        this.tpaNumber = tpaNumber;
    }

    /**
     * @return Returns the securityElement.
     */
    public String getSecurityElement () {
        return securityElement;
    }
    /**
     * @param securityElement The securityElement to set.
     */
    public void setSecurityElement (String securityElement) {
        this.securityElement = securityElement;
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
    /**
     * @return Returns the errorDescription1.
     */
    public String getErrorDescription1 () {
        return errorDescription1;
    }
    /**
     * @param errorDescription1 The errorDescription1 to set.
     */
    public void setErrorDescription1 (String errorDescription1) {
        this.errorDescription1 = errorDescription1;
    }
    /**
     * @return Returns the errorDescription2.
     */
    public String getErrorDescription2 () {
        return errorDescription2;
    }
    /**
     * @param errorDescription2 The errorDescription2 to set.
     */
    public void setErrorDescription2 (String errorDescription2) {
        this.errorDescription2 = errorDescription2;
    }
}
