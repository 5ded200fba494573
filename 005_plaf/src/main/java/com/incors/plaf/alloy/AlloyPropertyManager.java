package com.incors.plaf.alloy;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the "alloy.*" properties that the application sets through
 * {@link AlloyLookAndFeel#setProperty(String, String)} and that the UI classes read.
 */
public class AlloyPropertyManager {
    private static final Map<String, String> properties = new HashMap<String, String>();

    private AlloyPropertyManager() {
    }

    /**
     * A null value removes the key, so getProperty returns null again afterwards. Writes and reads
     * both lock on the class.
     */
    public static synchronized void setProperty(String key, String value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }

    /**
     * Returns the value of the property, or null when it is not set.
     */
    public static synchronized String getProperty(String key) {
        return properties.get(key);
    }

    /**
     * Returns whether the property is set to the given value, ignoring case.
     */
    public static boolean isProperty(String key, String value) {
        // This is not synchronized itself, but it reads through getProperty. An unset property
        // never matches, and a null value never matches either.
        String property = getProperty(key);
        return property != null && property.equalsIgnoreCase(value);
    }
}
