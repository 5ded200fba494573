package com.elratia.common.as400.service;

import com.elratia.common.as400.access.AS400ObjectPool;
import com.elratia.common.core.service.Service;

/**
 * A running pool of IBM i connections, started by AS400ServiceStarter and registered with the
 * AS400PoolManager under the service name.
 */
public class AS400Service extends Service {

	private AS400ObjectPool connectionPool;

	public AS400ObjectPool getConnectionPool() {
		return connectionPool;
	}

	/**
	 * The pool is set after construction, so getConnectionPool returns null until this is called.
	 */
	public void setConnectionPool(AS400ObjectPool connectionPool) {
		this.connectionPool = connectionPool;
	}
}
