// Stand-in for the release server's plug-in SDK class of the same name, which can't be had here.
package com.ca.cdd.plugins.shared.utils;

/**
 * Reads the plug-in's settings from the system properties.
 */
public class PropertyUtils {

    private static final PropertyUtils INSTANCE = new PropertyUtils();

    private PropertyUtils() {
    }

    /** @return the shared instance */
    public static PropertyUtils getInstance() {
        return INSTANCE;
    }

    /** @return the system property of that key, or the default when it is not set */
    public String getProperty(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }
}
