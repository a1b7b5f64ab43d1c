package pt.link.unicre3ds.beans;

import java.util.TreeSet;

import pt.link.unicre3ds.InternalException;

/**
 * Wraps another form and carries the URL it is posted to; the elements are the wrapped form's,
 * unchanged.
 */
public class NetDataBean implements I3DSForm {

	private I3DSForm component;

	private String url;

	public NetDataBean(I3DSForm component, String url)
			throws InternalException {
		this.component = component;
		this.url = url;
	}

	/**
	 * Returns the wrapped form's set itself, so changes to it reach the component.
	 */
	public TreeSet getElements() throws InternalException {
		TreeSet ret = component.getElements();
		return ret;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
