package com.elratia.network.gui.mapcenter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Map Center nodes: a node whose key extends another node's key is the same node, also as a key
 * of a hashed map.
 */
class NodeInfoTest {

	private static NodeInfo node(String key) {
		NodeInfo node = new NodeInfo();
		node.setNodeName("NODE1");
		node.setKey(key);
		return node;
	}

	@Test
	void equalNodeIsFoundInHashMap() {
		Map<NodeInfo, String> summaries = new HashMap<NodeInfo, String>();
		summaries.put(node("4f2a9c"), "summary");

		// These are equal although the keys differ, because ":1" extends the first key. hashCode
		// has to ignore that extension too.
		assertEquals(node("4f2a9c"), node("4f2a9c:1"));
		// A lookup with the extended key finds the entry stored under the shorter one.
		assertEquals("summary", summaries.get(node("4f2a9c:1")));
	}
}
