/*
 * Stand-in for Apache OFBiz, the host program that loads these services and events: only the
 * members that the project calls, written from its callers.
 */
package org.ofbiz.service;

import java.util.HashMap;
import java.util.Map;

/**
 * Service results: responseMessage is success, error or fail, with errorMessage for the last two.
 */
public class ServiceUtil {

    public static Map returnSuccess() {
        return result("success", null);
    }

    public static Map returnError(String errorMessage) {
        return result("error", errorMessage);
    }

    public static Map returnFailure(String errorMessage) {
        return result("fail", errorMessage);
    }

    private static Map result(String responseMessage, String errorMessage) {
        Map result = new HashMap();
        result.put("responseMessage", responseMessage);
        if (errorMessage != null) {
            result.put("errorMessage", errorMessage);
        }
        return result;
    }
}
