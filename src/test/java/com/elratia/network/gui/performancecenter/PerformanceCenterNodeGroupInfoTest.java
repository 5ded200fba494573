package com.elratia.network.gui.performancecenter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Performance Center node groups: a group whose key extends another group's key is the same group,
 * also as a key of a hashed map.
 */
class PerformanceCenterNodeGroupInfoTest {

	private static PerformanceCenterNodeGroupInfo group(String key) {
		PerformanceCenterNodeGroupInfo group = new PerformanceCenterNodeGroupInfo();
		group.setNodeName("GROUP1");
		group.setKey(key);
		return group;
	}

	@Test
	void equalGroupIsFoundInHashMap() {
		Map<PerformanceCenterNodeGroupInfo, String> summaries = new HashMap<PerformanceCenterNodeGroupInfo, String>();
		summaries.put(group("4f2a9c"), "summary");

		assertEquals(group("4f2a9c"), group("4f2a9c:1"));
		assertEquals("summary", summaries.get(group("4f2a9c:1")));
	}
}
