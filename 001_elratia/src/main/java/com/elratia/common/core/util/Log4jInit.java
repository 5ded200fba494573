package com.elratia.common.core.util;

/**
 * A static flag only; nothing here starts or checks log4j.
 */
public class Log4jInit {
    private static boolean initialized = false;

    /**
     * Hidden constructor. This is used as a global data store in a class load.
     */
    private Log4jInit() {
    }

    /**
     * Returns true if log4j has already been initialized. Otherwise, false is returned.
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Allows the caller to force this context into the initialized state
     * (even though re-initialization is no big deal). 
     */
    public static void setInitialized(boolean isInitialized) {
        // Unsynchronized, so two threads may both see false and both initialize.
        Log4jInit.initialized = isInitialized;
    }
}
