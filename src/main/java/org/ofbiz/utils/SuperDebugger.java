package org.ofbiz.utils;

import org.ofbiz.base.util.Debug;

/**
 * Provides facilities for debugging purposes.
 */
public class SuperDebugger {
    public static final String module = SuperDebugger.class.getName();
    
    /**
     * Method to invoke in order to be able to set a breakpoint (Java Breakpoint).
     * @param obj - An object refence to be analyzed.
     */
    public static void debug(Object obj) {
        // The argument is unused; it only gives a breakpoint here access to whatever the caller
        // passes.
        Debug.logInfo("please, put a breakpoint here", module);
    }
}
