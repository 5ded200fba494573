package com.elratia.common.access;

import com.elratia.common.access.service.JdbcServiceDescriptor;

import java.util.Hashtable;

import org.apache.commons.pool.ObjectPool;

/**
 * Knows the JDBC connection pools that have been started, by service name.
 */
public class JdbcPoolManager {

	private static final JdbcPoolManager INSTANCE = new JdbcPoolManager();

	private final Hashtable<String, ObjectPool> pools = new Hashtable<String, ObjectPool>();

	private final Hashtable<String, JdbcServiceDescriptor> descriptors = new Hashtable<String, JdbcServiceDescriptor>();

	private JdbcPoolManager() {
	}

	public static JdbcPoolManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Records a started pool; a pool registered earlier under the same name is replaced.
	 */
	public void registerPool(String name, ObjectPool pool, JdbcServiceDescriptor desc) {
		pools.put(name, pool);
		descriptors.put(name, desc);
	}
}
