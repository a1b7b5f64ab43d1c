package org.ofbiz.accounting.tax;

/**
 * Signals that an included tax could not be worked out, such as a missing or ambiguous tax rate
 * lookup.
 */
public class TaxServicesException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Default constructor.
     */
    public TaxServicesException() {
        super();
    }

    /**
     * Constructs an <code>TaxServicesException</code> with the specified detail message.
     * @param s the detail message.
     */
    public TaxServicesException(String s) {
        super(s);
    }

    /**
     * Constructs a new <code>TaxServicesException</code> instance.
     *
     * @param t a <code>Throwable</code> value.
     */
    public TaxServicesException(Throwable t) {
        super(t);
    }

    /**
     * Construct a new <code>TaxServicesException</code> instance with the specified
     * detail message and nested exception.
     * @param m the detail message.
     * @param t a <code>Throwable</code> value.
     */
    public TaxServicesException(String m, Throwable t) {
        super(m, t);
    }

}
