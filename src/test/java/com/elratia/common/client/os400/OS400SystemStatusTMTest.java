package com.elratia.common.client.os400;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.elratia.common.as400.busobj.OS400SystemPoolProxy;
import com.elratia.common.core.access.dataset.ArrayDataSet;

import org.junit.jupiter.api.Test;

/**
 * The system status table lists storage pools, so getRow hands back the pool of the row.
 */
class OS400SystemStatusTMTest
{
	@Test
	void getRowReturnsThePool()
	{
		OS400SystemPoolProxy pool = new OS400SystemPoolProxy();
		OS400SystemStatusTM tm = new OS400SystemStatusTM(new ArrayDataSet<>(new OS400SystemPoolProxy[] { pool }));

		Object row = tm.getRow(0);

		assertSame(pool, row);
	}
}
