/*
 * Checks that sorting the attached nodes by name uses the system name, not the alias. The two
 * nodes are ordered oppositely by each: SYSA before SYSB by name, but ALPHA before OMEGA by alias.
 */
package com.elratia.network.gui.explorer.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.network.core.busobj.Node;

import org.junit.jupiter.api.Test;

/**
 * The Host's attached nodes table: the name column sorts by the name it shows.
 */
class AttachedNodesDataSetProducerTest {

	private static Node node(String name, String alias) {
		Node node = new Node();
		node.setName(name);
		node.setAliasName(alias);
		return node;
	}

	@Test
	void nameSortFollowsShownName() {
		// Starts in alias order, so only a sort by system name moves SYSA to the front.
		AttachedNodesDataSetProducer producer = new AttachedNodesDataSetProducer(
				new Node[] { node("SYSB", "ALPHA"), node("SYSA", "OMEGA") }, null);

		// The returned data set is ignored. The test reads the sorted order back from
		// getAttachedNodes, so the sort must reorder the producer's own array.
		producer.getDataSet(null, null, new GenericSortField(AttachedNodesDataSetProducer.SORT_NAME, SortField.SORT_ASCENDING));

		assertEquals("SYSA", producer.getAttachedNodes()[0].getNode().getName());
		assertEquals("SYSB", producer.getAttachedNodes()[1].getNode().getName());
	}
}
