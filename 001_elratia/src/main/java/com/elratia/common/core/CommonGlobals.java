/*
 * Shared integer constants: a version number, which is reused as the manager version, and numbered
 * component kinds from UNKNOWN (0) to AGENT_SERVICE_MANAGER (7).
 */
package com.elratia.common.core;

public interface CommonGlobals  {


	public static final int OBJECT_VERSION 		=  700;
	/**
	 * AbstractManager reads this field by reflection as its default version for any manager class
	 * whose package is com.elratia.common.
	 */
	public static final int MANAGER_VERSION 	= OBJECT_VERSION;

	public static final int 	UNKNOWN 			= 0;
	public static final int 	HOST 				= 1;
	public static final int 	NODE 				= 2;
	public static final int 	UI 					= 3;
	public static final int 	AGENT 				= 4;
	public static final int 	PORTAL				= 5;
	public static final int 	SCHENT_SERVER 		= 6;
	public static final int 	AGENT_SERVICE_MANAGER = 7;


}
