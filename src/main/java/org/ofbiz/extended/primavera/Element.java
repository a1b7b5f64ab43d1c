package org.ofbiz.extended.primavera;

/**
 * One column of an exported row: the element's name and its formatted value.
 */
public class Element {

	public String name;
	public String value;

	/**
	 * Both fields are public and settable; the getters return them as they are.
	 */
	public Element(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
