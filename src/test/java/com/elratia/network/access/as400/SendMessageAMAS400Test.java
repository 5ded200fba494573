package com.elratia.network.access.as400;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elratia.common.as400.access.AS400PoolManager;
import com.elratia.common.as400.access.WrappedAS400NonSecure;
import com.elratia.common.as400.busobj.OS400LibraryList;

import org.apache.commons.pool.BaseObjectPool;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * A message that fails before it is sent still gives its borrowed connection back to the pool.
 */
class SendMessageAMAS400Test {

	private static final String POOL = "AS400_SENDMESSAGE_TEST";

	@AfterEach
	void removePool() throws Exception {
		AS400PoolManager.getInstance().removePool(POOL);
	}

	@Test
	void nullMessageDataReleasesTheConnection() throws Exception {
		boolean[] released = new boolean[1];
		// A pooled connection as the pool hands it out; closing it gives it back.
		WrappedAS400NonSecure connection = new WrappedAS400NonSecure("127.0.0.1", "ELRATIA") {
			@Override
			public boolean isConnected(int service) {
				return true;
			}

			@Override
			public void setupUserLibl(OS400LibraryList libl) {
			}

			@Override
			public void close() {
				released[0] = true;
			}
		};
		AS400PoolManager.getInstance().registerPool(POOL, new BaseObjectPool() {
			public Object borrowObject() {
				return connection;
			}

			public void returnObject(Object obj) {
			}

			public void invalidateObject(Object obj) {
			}
		});

		SendMessageAMAS400 am = new SendMessageAMAS400(POOL, "RBTNETLIB");
		assertThrows(NullPointerException.class, () -> am.sendAdministratorMessage("CPF9898", (byte[]) null));
		assertTrue(released[0]);
	}
}
