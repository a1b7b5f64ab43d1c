/*
 * Holds one output row as a mutable list of elements that callers append to directly.
 */
package org.ofbiz.extended.primavera;

import java.util.ArrayList;
import java.util.List;

public class Bean {

	public List elements = new ArrayList();
	
	public List getElements() {
		return elements;
	}

	public void setElements(List elements) {
		this.elements = elements;
	}
	
	
}
