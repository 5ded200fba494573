/*
 * Shared integer version constants for network objects and their manager.
 */
package com.elratia.network.core;

public interface NetworkGlobals {
   int OBJECT_VERSION = 1101;
   int MANAGER_VERSION = 1301;
}
