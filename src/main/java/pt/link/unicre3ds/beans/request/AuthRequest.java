/*
 * Request form whose elements are exactly the base request's five fields, with nothing added.
 */
package pt.link.unicre3ds.beans.request;

import java.util.TreeSet;

import pt.link.unicre3ds.InternalException;
import pt.link.unicre3ds.beans.I3DSForm;

public class AuthRequest extends AbstractRequest implements I3DSForm {

	public TreeSet getElements() throws InternalException {
		TreeSet ret = super.getElements();
		return ret;
	}
}
