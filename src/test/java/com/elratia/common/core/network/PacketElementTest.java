/*
 * Two PacketElements of the same type are unequal while their payloads differ and equal once the
 * payloads match, so equals is expected to take the payload into account.
 */
package com.elratia.common.core.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class PacketElementTest {

	@Test
	void elementsDifferingOnlyInPayloadAreNotEqual() throws Exception {
		PacketElement a = new PacketElement();
		a.setElementType("FILE");
		a.setPayload("first");
		PacketElement b = new PacketElement();
		b.setElementType("FILE");
		b.setPayload("second");
		assertNotEquals(a, b);

		b.setPayload("first");
		assertEquals(a, b);
	}
}
