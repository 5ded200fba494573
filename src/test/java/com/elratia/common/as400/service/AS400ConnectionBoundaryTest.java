/*
 * Checks that both ways into the IBM i fail with the product's own exceptions when the host runs
 * no IBM i servers. One way starts the service from a descriptor. The other is a data queue
 * manager call through a registered connection pool. The pool lives in the static registry of
 * AS400PoolManager, so the after-each hook removes the pool the second test adds. HOST can be
 * overridden by a system property, and the expected messages are built from it.
 */
package com.elratia.common.as400.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elratia.common.as400.access.AS400ConnectionFactory;
import com.elratia.common.as400.access.AS400ObjectPool;
import com.elratia.common.as400.access.AS400PoolManager;
import com.elratia.common.as400.access.OS400DataQueueDMAS400;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.service.ServiceException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The IBM i is not rebuilt: pointed by its setting at this machine, where no IBM i host servers run,
 * the jt400 sign-on fails and the product reports its own connection error.
 */
class AS400ConnectionBoundaryTest {

	/** The setting: the host address of the AS400 service, this machine. */
	private static final String HOST = System.getProperty("elratia.as400.host", "127.0.0.1");

	private static final String POOL = "AS400_BOUNDARY_TEST";

	/**
	 * Set before any connection is built, so a failed sign-on reaches the test as an exception
	 * instead of a prompt that would block an unattended run.
	 */
	@BeforeAll
	static void noSignonDialog() {
		System.setProperty("com.ibm.as400.access.AS400.guiAvailable", "false");
	}

	@AfterEach
	void removePool() throws Exception {
		// Checked first because only the second test registers the pool, so after the first test
		// the registry has no entry under POOL.
		if (AS400PoolManager.getInstance().getPool(POOL) != null) {
			AS400PoolManager.getInstance().removePool(POOL);
		}
	}

	@Test
	void serviceStartEndsAtSignon() {
		AS400ServiceDescriptor desc = new AS400ServiceDescriptor();
		desc.setName("AS400_POOL");
		desc.setIPAddress(HOST);
		desc.setUsername("ELRATIA");
		desc.setEncryptedPassword("ELRATIA");

		ServiceException ex = assertThrows(ServiceException.class, () -> new AS400ServiceStarter().startService(desc));
		// The expected text carries both the host and the user name taken from the descriptor.
		assertEquals("Unable to connect to the server " + HOST + " using the username ELRATIA", ex.getMessage());
	}

	@Test
	void managerCallEndsInProductConnectionError() {
		AS400PoolManager.getInstance().registerPool(POOL,
				new AS400ObjectPool(new AS400ConnectionFactory(HOST, "ELRATIA", "ELRATIA", false)));
		OS400DataQueueDMAS400 dm = new OS400DataQueueDMAS400(POOL, "COMMON.OS400DataQueueDM");

		ResourceUnavailableException ex = assertThrows(ResourceUnavailableException.class,
				() -> dm.dataQueueExists("QGPL", "NETDQ"));
		// Compared by prefix only, and the full message is passed as the failure text so that a
		// mismatch shows what was actually thrown.
		assertTrue(ex.getMessage().startsWith("Error checking if Data Queue NETDQ"), ex.getMessage());
	}
}
