package com.elratia.common.client.access;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * A connection edited through its clone (as the properties dialog does) is still found in maps
 * keyed by the original.
 */
class ConnectionInfoTest
{
	@Test
	void cloneWithEditedAliasIsFoundInAHashMap()
	{
		ConnectionInfo original = new ConnectionInfo("127.0.0.1", "Host A", 7474, 1, "LIB", 8);
		Map<ConnectionInfo, Boolean> savedPwds = new HashMap<ConnectionInfo, Boolean>();
		savedPwds.put(original, Boolean.TRUE);

		ConnectionInfo edited = (ConnectionInfo) original.clone();
		edited.setSystemAlias("Host B");

		// The alias must stay out of equals and hashCode. Otherwise the edited clone would miss
		// the saved-password entry.
		assertEquals(original, edited);
		assertTrue(savedPwds.containsKey(edited));
	}
}
