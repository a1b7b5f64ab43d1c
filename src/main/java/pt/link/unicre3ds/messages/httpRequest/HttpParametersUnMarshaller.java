/*
 * Copies a fixed set of callback values from a servlet request into a new CallBackBeanRaw: eight
 * are read as request parameters and C012 as a request attribute. Each setter runs only when its
 * value is non-null, so absent values keep whatever default the bean has.
 */
package pt.link.unicre3ds.messages.httpRequest;

import javax.servlet.http.HttpServletRequest;

import pt.link.unicre3ds.beans.callback.CallBackBeanRaw;

public class HttpParametersUnMarshaller {
	public Object unMarshall(Class clz, HttpServletRequest req) {
		CallBackBeanRaw obj = new CallBackBeanRaw();
		String A001 = req.getParameter("A001");
		String C007 = req.getParameter("C007");
		String A061 = req.getParameter("A061");
		String A105 = req.getParameter("A105");
		String C013 = req.getParameter("C013");
		String C016 = req.getParameter("C016");
		String A077 = req.getParameter("A077");
		String A078 = req.getParameter("A078");
        // C012 is an attribute, not a parameter, so earlier code handling this request must have
        // stored it; an attribute that is not a String fails this cast with ClassCastException.
        String C012 = (String) req.getAttribute("C012");
		
		if (A001 != null) {
			obj.setA001(A001);
		}
		if (C007 != null) {
			obj.setC007(C007);
		}
		if (A061 != null) {
			obj.setA061(A061);
		}
		if (A105 != null) {
			obj.setA105(A105);
		}
		if (C013 != null) {
			obj.setC013(C013);
		}
		if (C016 != null) {
			obj.setC016(C016);
		}
		if (A077 != null) {
			obj.setA077(A077);
		}
		if (A078 != null) {
			obj.setA078(A078);
		}
		if (C012 != null) {
			obj.setC012(C012);
		}
		
		return obj;
	}
}
