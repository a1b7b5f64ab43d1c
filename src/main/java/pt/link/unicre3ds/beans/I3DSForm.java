/*
 * Contract for forms that expose their fields as a TreeSet.
 */
package pt.link.unicre3ds.beans;

import java.util.TreeSet;

import pt.link.unicre3ds.InternalException;

public interface I3DSForm {
	public TreeSet getElements() throws InternalException;

}
