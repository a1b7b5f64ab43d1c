/*
 * Plain getter and setter pairs over nine string fields; the setters store values as given, null
 * included, and no method checks or converts them. CallBackBean keeps one of these in its raw
 * field, apart from its own parsed fields.
 */
package pt.link.unicre3ds.beans.callback;

/**
 * Holder for callback fields under their raw names, as the callback request carries them.
 */
public class CallBackBeanRaw {
	/**
	 * Field names keep the callback's capitalised spelling, so each setter's parameter differs
	 * from its field only in case.
	 */
	private String C012;

	private String A001;

	private String A061;

	private String A077;

	private String A078;

	private String A105;

	private String C007;

	private String C013;

	private String C016;

	public String getC012() {
		return C012;
	}

	public void setC012(String c012) {
		C012 = c012;
	}

	public String getA001() {
		return A001;
	}

	public void setA001(String a001) {
		A001 = a001;
	}

	public String getA061() {
		return A061;
	}

	public void setA061(String a061) {
		A061 = a061;
	}

	public String getA077() {
		return A077;
	}

	public void setA077(String a077) {
		A077 = a077;
	}

	public String getA078() {
		return A078;
	}

	public void setA078(String a078) {
		A078 = a078;
	}

	public String getA105() {
		return A105;
	}

	public void setA105(String a105) {
		A105 = a105;
	}

	public String getC007() {
		return C007;
	}

	public void setC007(String c007) {
		C007 = c007;
	}

	public String getC013() {
		return C013;
	}

	public void setC013(String c013) {
		C013 = c013;
	}

	public String getC016() {
		return C016;
	}

	public void setC016(String c016) {
		C016 = c016;
	}

}
