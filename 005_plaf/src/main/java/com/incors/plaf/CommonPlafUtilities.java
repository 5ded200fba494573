package com.incors.plaf;

import java.awt.Component;

/**
 * Platform checks and small helpers shared by the look and feel classes.
 */
public class CommonPlafUtilities {

    /**
     * The Java specification version, e.g. "1.4" or "17".
     */
    private static final String JAVA_VERSION = getSystemProperty("java.specification.version", "");

    /**
     * These are prefix checks: "1.3" and "1.4" match only those releases. When the property cannot
     * be read, both flags are false.
     */
    public static final boolean IS_JRE_1_3 = JAVA_VERSION.startsWith("1.3");

    public static final boolean IS_JRE_1_4 = JAVA_VERSION.startsWith("1.4");

    /**
     * When os.name cannot be read, the empty default makes this false.
     */
    public static final boolean IS_MAC_OS_X = getSystemProperty("os.name", "").startsWith("Mac OS X");

    private CommonPlafUtilities() {
    }

    /**
     * Returns whether the component is laid out from left to right; a null component counts as
     * left to right.
     */
    public static boolean isLeftToRight(Component c) {
        return c == null || c.getComponentOrientation().isLeftToRight();
    }

    /**
     * Reads a system property; where the security manager forbids it the default is returned.
     */
    private static String getSystemProperty(String key, String defaultValue) {
        try {
            String value = System.getProperty(key);
            return value != null ? value : defaultValue;
        } catch (SecurityException e) {
            return defaultValue;
        }
    }
}
