/*
 * Static steps for talking to the payment server: marshalling a form into string fields and
 * turning their concatenated bytes into a security element, posting a bean's elements to its URL,
 * and joining a callback URL. The form overload uses Service's shared adapter, so both classes
 * marshall with one instance.
 */
package pt.link.unicre3ds;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import pt.link.crypto.CryptoException;
import pt.link.crypto.CryptoManager;
import pt.link.crypto.SecurityElement;
import pt.link.unicre3ds.beans.I3DSForm;
import pt.link.unicre3ds.beans.NetDataBean;
import pt.link.unicre3ds.http.ApacheHttpClientWrapper;
import pt.link.unicre3ds.http.HttpWrapperException;

public class Helper {

	static Log log = LogFactory.getLog(Helper.class);

	/**
	 * The list order is the byte order fed to the cryptogram, so reordering fields changes the
	 * result; String.getBytes uses the platform default charset.
	 */
	private static SecurityElement doSecurityElement(List elements) throws InternalException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			Iterator elementsIt = elements.iterator();
			while ( elementsIt.hasNext() ) {
				String padded = (String) elementsIt.next();
				baos.write(padded.getBytes());
			}
			byte[] b = baos.toByteArray();
			SecurityElement securityElement = CryptoManager.getInstance().doHmacSha1Cryptogram(b);
			return securityElement;
		} catch (CryptoException ce) {
			throw new InternalException(ce);
		} catch (Exception e) {
			String errorMessage = "Exception caught while padding elements to produce the digest";
			log.error(errorMessage, e);
			throw new InternalException(e);
		}
	}
	public static SecurityElement doSecurityElement(I3DSForm form) throws InternalException {
		List elements = Service.unicreAdapter.marshall(form);
		return doSecurityElement(elements);
	}
	public static String sendPost(NetDataBean netDataBean)
		throws PaymentProcessorException,InternalException {
		// The URL and parameters are set on the singleton right before post; a connection failure
		// becomes PaymentProcessorException, while other exceptions propagate unchanged.
		ApacheHttpClientWrapper http = ApacheHttpClientWrapper.getInstance();
		http.setUrl(netDataBean.getUrl());
		http.setParameters(netDataBean.getElements());
		String response = null;
		try {
			response = http.post();
		} catch (HttpWrapperException hce) {
			throw new PaymentProcessorException("3DSecure connection problem", hce);
		}
		return response;      
	}


	/**
	 * Adds a slash only when the prefix lacks one: prefix "ctx" or "ctx/" with path "cb.do" both
	 * give "ctx/cb.do", but a path starting with a slash after "ctx/" gives "ctx//cb.do"; a null
	 * prefix throws NullPointerException.
	 */
	public static String makeCallBackUrl(String urlPrefix, String callBackActionPath) {
		if (urlPrefix.endsWith("/")) {
			return new StringBuffer().append(urlPrefix).append(callBackActionPath).toString();
		} else {
			return new StringBuffer().append(urlPrefix).append("/").append(callBackActionPath).toString();
		}
	}
}
