/*
 * Stand-in for Apache OFBiz, the host program that loads these services and events: only the
 * members that the project calls, written from its callers.
 */
package org.ofbiz.base.util;

/**
 * Writes log lines to standard error.
 */
public class Debug {

    public static void log(String msg, String module) {
        print("INFO", null, msg, module);
    }

    public static void logInfo(String msg, String module) {
        print("INFO", null, msg, module);
    }

    public static void logWarning(String msg, String module) {
        print("WARN", null, msg, module);
    }

    public static void logVerbose(String msg, String module) {
        // Verbose lines always print here; OFBiz prints them only when that level is on.
        print("VERBOSE", null, msg, module);
    }

    public static void logError(String msg, String module) {
        print("ERROR", null, msg, module);
    }

    public static void logError(Throwable t, String module) {
        print("ERROR", t, null, module);
    }

    public static void logError(Throwable t, String msg, String module) {
        print("ERROR", t, msg, module);
    }

    private static void print(String level, Throwable t, String msg, String module) {
        System.err.println(level + " " + module + ": " + (msg != null ? msg : String.valueOf(t)));
        if (t != null) {
            t.printStackTrace();
        }
    }
}
