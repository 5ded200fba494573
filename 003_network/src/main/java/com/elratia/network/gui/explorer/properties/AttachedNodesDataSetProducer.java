/*
 * Joins configured nodes with their runtime proxies and serves the result as a sortable data set.
 * The constructor resolves each node's status and down-level flag once and stores AttachedNode
 * rows in an array. getDataSet then sorts that same array in place with the requested SortField
 * and wraps it, so the order returned by getAttachedNodes is whatever the last getDataSet call
 * left.
 */
package com.elratia.network.gui.explorer.properties;

import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.dataset.ArrayDataSet;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.tl.network.RuntimeNodeProxy;
import com.elratia.network.core.busobj.Node;

import java.util.Arrays;
import java.util.Comparator;

public class AttachedNodesDataSetProducer implements DataSetProducer {
	
	/**
	 * Field IDs that AttachedNodesTableModel puts into its SortField objects and that the
	 * comparator switches on.
	 */
	public final static int SORT_NAME = 11111;
	public final static int SORT_DESCRIPTION = 22222;
	public final static int SORT_STATUS = 33333;
	
	/**
	 * Same length and order as the node array passed in until the first getDataSet sort; an empty
	 * array, not null, when no nodes are given.
	 */
	AttachedNode[] attachedNodeList;
	
	public AttachedNodesDataSetProducer(Node[] nodeList, RuntimeNodeProxy[] runTimeNodeProxyList)
	{
		if (nodeList != null && nodeList.length > 0)
		{
			attachedNodeList = new AttachedNode[nodeList.length];
			
			for (int i = 0 ; i < nodeList.length ; i++)
			{
				// A node with no matching proxy keeps "Unknown" and is not down-level, as is every
				// node when the proxy list is null or empty.
				String status = "Unknown";
				boolean isDownlevel = false;
				
				if (runTimeNodeProxyList != null && runTimeNodeProxyList.length > 0)
				{
					for (int x = 0 ; x < runTimeNodeProxyList.length ; x++)
					{
						// A node without an alias is matched by name, one with an alias by alias,
						// and the first matching proxy wins; a node named "A" with an empty alias
						// matches a proxy named "A" whatever that proxy's alias is.
						if (nodeList[i].getAliasName().isEmpty())
						{
							if (nodeList[i].getName().equals(runTimeNodeProxyList[x].getName()))
							{
								status = runTimeNodeProxyList[x].getStateAsString();
								// state 5: node runs an unsupported (down-level) version
								if (runTimeNodeProxyList[x].getState() == RuntimeNodeProxy.DOWNLEVEL)
								{
									isDownlevel = true;
								}
								break;
							}
						}
						else
						{
							if (nodeList[i].getAliasName().equals(runTimeNodeProxyList[x].getAliasName()))
							{
								status = runTimeNodeProxyList[x].getStateAsString();
								if (runTimeNodeProxyList[x].getState() == RuntimeNodeProxy.DOWNLEVEL)
								{
									isDownlevel = true;
								}
								break;
							}
						}
					}
				}
				
				AttachedNode attachedNode = new AttachedNode(nodeList[i], status, isDownlevel);
				attachedNodeList[i] = attachedNode;
			}
		}
		else
		{
			attachedNodeList = new AttachedNode[0];
		}
	}

	@Override
	public DataSet getDataSet(UserIdentity identity, DataFilter filter, SortField sort) {
		// The filter and identity are not used here; every row is returned, only reordered.
		Arrays.sort(attachedNodeList, new AttachedNodeComparator(sort));
		return new ArrayDataSet(attachedNodeList);
	}
	
	public AttachedNode[] getAttachedNodes()
	{
		return attachedNodeList;
	}

	private static class AttachedNodeComparator implements Comparator {

		SortField sort;
		
		AttachedNodeComparator(SortField sort) {
			this.sort = sort;
		}

		@Override
		public int compare(Object o1, Object o2) {
			AttachedNode p1 = ((AttachedNode) o1);
			AttachedNode p2 = ((AttachedNode) o2);
			
			if (sort.getField() == SORT_NAME) {
				// SORT_NAME sorts on getName(), the name the table shows.
				return sortByString(p1.getNode().getName(), p2.getNode().getName());
			} else if (sort.getField() == SORT_DESCRIPTION) {
				return sortByString(p1.getNode().getDescription(), p2.getNode().getDescription());
			} else if (sort.getField() == SORT_STATUS) {
				return sortByString(p1.getStatus(), p2.getStatus());
			}

			// An unrecognized field makes all rows compare equal, and since Arrays.sort on objects
			// is stable the current order is kept.
			return 0;
		}

		/**
		 * Null strings sort as empty, so rows without a description come first in ascending order;
		 * descending swaps the arguments rather than negating the result.
		 */
		private int sortByString(String s1, String s2) {
			if (s1 == null) {
				s1 = "";
			}

			if (s2 == null) {
				s2 = "";
			}

			if (sort.isAscending()) {
				return s1.compareTo(s2);
			} else {
				return s2.compareTo(s1);
			}
		}

		private int sortByBoolean(boolean s1, boolean s2) {
			if (s1 == s2) {
				return 0;
			} else if (sort.isAscending()) {
				if (s1) {
					return 1;
				} else {
					return -1;
				}
			} else {
				if (s1) {
					return -1;
				} else {
					return 1;
				}
			}
		}

		@Override
		public boolean equals(Object o) {
			return false;
		}

	}
}
