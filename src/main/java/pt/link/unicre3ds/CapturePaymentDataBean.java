package pt.link.unicre3ds;

/**
 * Adds the date of the earlier authorization, which m002 copies into the capture request.
 */
public class CapturePaymentDataBean extends PaymentDataBean {

	protected String authDate;

	public CapturePaymentDataBean() {
	}

	/**
	 * @return Returns the authDate.
	 */
	public String getAuthDate() {
		return authDate;
	}
	/**
	 * @param authDate The authDate to set.
	 */
	public void setAuthDate(String authDate) {
		this.authDate = authDate;
	}



}
