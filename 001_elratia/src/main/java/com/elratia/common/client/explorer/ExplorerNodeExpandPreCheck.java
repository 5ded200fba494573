package com.elratia.common.client.explorer;

/**
 * Decides before an explorer node expands whether it may (for example by connecting to the host
 * it stands for first).
 */
public interface ExplorerNodeExpandPreCheck
{
	/**
	 * @return true when the node may expand
	 */
	public boolean preCheckExpansion(AbstractExplorerFrame aef, ExplorerNode exNode);
}
