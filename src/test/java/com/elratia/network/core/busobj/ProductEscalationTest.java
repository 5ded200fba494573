package com.elratia.network.core.busobj;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elratia.common.core.busobj.VersionedObject;
import com.elratia.common.core.util.TargetVersionInfo;

import org.junit.jupiter.api.Test;

/**
 * A product's escalation settings written for a peer below level 1101, which knows one combined
 * escalation option, and read back as that peer reads them.
 */
class ProductEscalationTest {

	/**
	 * The product goes out for a peer at level 1100 and comes back the way that peer would read
	 * it.
	 */
	@Test
	void snmpEscalationReachesAnOlderPeer() throws Exception {
		Product product = new ProductDefaults();
		product.setEscalateSNMP(true);
		product.setEscalateSNMPv3(true);

		TargetVersionInfo older = new TargetVersionInfo();
		// 1100 is the highest level below 1101, so the combined escalation option applies.
		older.setVersion(9, 1100);
		VersionedObject.ObjectFieldMap map = product.new ObjectFieldMap();
		product.adjustForWriting(older, map);
		product.adjustForReading(older, map);

		// The SNMP setting survives the round trip. The alert and user exit options, never set,
		// come back false rather than null.
		assertEquals(Boolean.TRUE, map.get("escalateSNMP"));
		assertEquals(Boolean.FALSE, map.get("escalateAlert"));
		assertEquals(Boolean.FALSE, map.get("escalateUserExitProgram"));
	}
}
