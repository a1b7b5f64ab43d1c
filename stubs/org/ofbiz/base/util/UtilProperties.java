/*
 * Stand-in for Apache OFBiz, the host program that loads these services and events: only the
 * members that the project calls, written from its callers.
 */
package org.ofbiz.base.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

/**
 * Reads .properties resources from the classpath; a resource may be named with or without its
 * .properties ending.
 */
public class UtilProperties {

    public static String getPropertyValue(String resource, String name) {
        return load(resource).getProperty(name, "");
    }

    public static double getPropertyNumber(String resource, String name) {
        return Double.parseDouble(getPropertyValue(resource, name).trim());
    }

    /** The message under name, or name itself when the resource has none. */
    public static String getMessage(String resource, String name, Locale locale) {
        return load(resource).getProperty(name, name);
    }

    private static Properties load(String resource) {
        String fileName = resource.endsWith(".properties") ? resource : resource + ".properties";
        Properties properties = new Properties();
        InputStream in = UtilProperties.class.getClassLoader().getResourceAsStream(fileName);
        // A missing resource throws here, where OFBiz does not throw.
        if (in == null) {
            throw new IllegalArgumentException("Resource not found: " + fileName);
        }
        try {
            properties.load(in);
            in.close();
        } catch (IOException e) {
            throw new IllegalArgumentException("Unable to read " + fileName, e);
        }
        return properties;
    }
}
