package com.elratia.transport.core;

/**
 * Version numbers shared across the transport. The two values are independent, so raise only the
 * one whose rule below applies.
 */
public interface TransportGlobals {

    /**
     * Change this value if any busobjs in the core package are changed such
     * that they need to know if they're talking to another object from this
     * version or a different version.
     */
    public static final int OBJECT_VERSION = 100;

    /**
     * Change this value if any of the binary format of any of the managers
     * changes. Arguments and return type alone are not what we care about here.
     * The Fully Qualified Name of the method and/or interface changing... only
     * then is the MANAGER_VERSION changed.
     */
    public static final int MANAGER_VERSION = 100;
}
