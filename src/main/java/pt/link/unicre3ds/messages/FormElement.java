/*
 * Holds one named value with its sort order and a label taken at construction from the element
 * description file; elements sort by order, with NOT_COMPARABLE ones placed last.
 */
package pt.link.unicre3ds.messages;

import pt.link.utils.format.FormElementMetaData;
import pt.link.utils.format.FormElementUtils;
import pt.link.utils.format.FormattingException;

public class FormElement implements Comparable {

    public static final String module = null;

    public String name;

    public Object value;

    public int order;

    public String label;
    
    static final public int NOT_COMPARABLE = 42;

    public FormElement(String name, Object value, int order) throws FormattingException {
        this.name=name;
        this.value=value;
        this.order=order;
        
        // The label is resolved from the metadata for this element's name, so the name must be
        // described in that file.
        FormElementUtils metaDataUtils = FormElementUtils.getInstance("/unicre-elements-description.xml");
        FormElementMetaData formElementMetaData = metaDataUtils.getElement(this.name);
        label=formElementMetaData.label;
        

    }

    /**
     * An element whose order equals NOT_COMPARABLE comes after every other element. Otherwise the
     * difference of the orders is used, for example 3 - 5 = -2.
     */
    public int compareTo(Object o) {
        FormElement other = (FormElement)o;
        // If both orders equal NOT_COMPARABLE, this still returns NOT_COMPARABLE rather than zero.
        if (other.order==NOT_COMPARABLE || this.order==NOT_COMPARABLE)
            return (this.order==NOT_COMPARABLE) ? NOT_COMPARABLE : -NOT_COMPARABLE;
        return this.order - other.order;
    }
}
