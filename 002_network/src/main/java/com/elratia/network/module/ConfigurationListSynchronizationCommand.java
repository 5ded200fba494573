package com.elratia.network.module;

/**
 * ConfigurationListSynchronizationCommand is used when an Host or a Node
 * needs to synchronize it's Configuration List with any of it's neighbors. 
 */
public class ConfigurationListSynchronizationCommand extends SynchronizationCommand {
	
}
