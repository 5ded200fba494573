/*
 * Wraps a fixed list of nodes as a sortable data set, marking each node selected when a node with
 * the same product IID appears in the selected list. The constructor builds the SelectableNode
 * array once, and getDataSet sorts that same array in place before wrapping it, so
 * getSelectableNodes returns the nodes in the order of the latest sort. The comparator picks its
 * key from the sort field code and its direction from the sort's ascending flag.
 */
package com.elratia.network.gui.explorer.properties;

import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.dataset.ArrayDataSet;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;
import com.elratia.network.core.busobj.Node;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class NodeGroupDataSetProducer implements DataSetProducer {

	/**
	 * Field codes matched against SortField.getField(); any other code makes every comparison
	 * return 0, leaving the order as it was.
	 */
	public static final int SORT_NAME = 11111;
	public static final int SORT_DESCRIPTION = 22222;
	public static final int SORT_SELECTED = 33333;

	SelectableNode[] selectableNodes;

	public NodeGroupDataSetProducer(Node[] allNodes, Node[] selectedNodes) {
		// Keyed by product IID, so selection is matched by IID rather than by object identity, and
		// duplicate IIDs collapse into one entry.
		Map selectedMap = new HashMap();
		for (int i = 0; i < selectedNodes.length; i += 1) {
			Node selectedNode = selectedNodes[i];
			selectedMap.put(selectedNode.getProductIID(), selectedNode);
		}

		selectableNodes = new SelectableNode[allNodes.length];
		for (int i = 0; i < allNodes.length; i += 1) {
			SelectableNode node = new SelectableNode();
			node.setNode(allNodes[i]);
			if (selectedMap.get(allNodes[i].getProductIID()) != null) {
				node.setSelected(true);
			}
			selectableNodes[i] = node;
		}
	}

	@Override
	public DataSet getDataSet(UserIdentity requestingUser, DataFilter filter, SortField sort) {
		// The 'filter' parameter is ignored since all records are returned.
		// The 'sort' parameter is honored by sorting the records locally.
		Arrays.sort(selectableNodes, new SelectableNodeComparator(sort));

		return new ArrayDataSet(selectableNodes);
	}

	public SelectableNode[] getSelectableNodes() {
		return selectableNodes;
	}

	private static class SelectableNodeComparator implements Comparator {

		SortField sort;

		SelectableNodeComparator(SortField sort) {
			this.sort = sort;
		}

		@Override
		public int compare(Object o1, Object o2) {
			SelectableNode p1 = (SelectableNode) o1;
			SelectableNode p2 = (SelectableNode) o2;

			if (sort.getField() == SORT_NAME) {
				// Alias names are used only when both are non-empty; otherwise both sides fall
				// back to the plain name, so the two keys are never mixed.
				if (!p1.getNode().getAliasName().isEmpty() && !p2.getNode().getAliasName().isEmpty()) {
					return sortByString(p1.getNode().getAliasName(), p2.getNode().getAliasName());
				} else {
					return sortByString(p1.getNode().getName(), p2.getNode().getName());
				}
			} else if (sort.getField() == SORT_DESCRIPTION) {
				return sortByString(p1.getNode().getDescription(), p2.getNode().getDescription());
			} else if (sort.getField() == SORT_SELECTED) {
				return sortByBoolean(p1.isSelected(), p2.isSelected());
			} else {
				// Should not happen...
				return 0;
			}
		}

		private int sortByString(String s1, String s2) {
			if (s1 == null) {
				// Null strings compare as empty, so they sort first when ascending.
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
			}
			// Ascending puts unselected before selected: with p1 selected and p2 unselected this
			// returns 1, so p1 sorts after p2.
			if (sort.isAscending()) {
				if (s1) {
					return (1);
				} else {
					return (-1);
				}
			} else {
				if (s1) {
					return (-1);
				} else {
					return (1);
				}
			}
		}

		@Override
		public boolean equals(Object o) {
			return false;
		}
	}

}
