package com.elratia.network.module;

import com.elratia.common.tl.processor.Command;

/**
 * A Command asking the Host to delete objects from the Host's database.
 */
public class HostVisibilityCleanupCommand extends Command {

	/**
	 * Package-private with no initializer, so both flags default to false unless set.
	 */
	boolean deleteNodes;
	boolean deleteHost;
	
	/**
	 * @return	true if the Host should be deleted from the Host database
	 */
	public boolean isDeleteHost() {
		return deleteHost;
	}

	/**
	 * @return	true if orphaned Nodes should be removed
	 */
	public boolean isDeleteNodes() {
		return deleteNodes;
	}

	/**
	 * @param deleteHost	true if the host parent should be removed in the Host database
	 */
	public void setDeleteHost(boolean deleteHost) {
		this.deleteHost = deleteHost;
	}

	/**
	 * @param deleteNodes	true if orphaned Nodes should be removed from the Host database
	 */
	public void setDeleteNodes(boolean deleteNodes) {
		this.deleteNodes = deleteNodes;
	}

}
