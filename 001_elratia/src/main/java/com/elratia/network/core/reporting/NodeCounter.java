package com.elratia.network.core.reporting;

/**
 * Helper class used to keep a count of occurrences (statuses) for a node.
 * 
 */
class NodeCounter {

	/**
	 * The counter starts at 0. Callers increment count directly and set the display name.
	 */
	public int nodeID = 0;
	/**
	 * Stays null until a caller sets it; the constructor sets only the ID.
	 */
	public String nodeName = null;
	public int count = 0;

	public NodeCounter(int nodeID) {
		this.nodeID = nodeID;
	}
}
