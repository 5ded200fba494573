package com.elratia.common.access;

import com.elratia.common.access.service.JdbcServiceDescriptor;

import org.apache.commons.pool.ObjectPool;

/**
 * Is told of each JDBC connection pool that has been started; nothing in this version asks it back.
 */
public class JdbcPoolManager {

	/**
	 * The instance is created when the class loads, so getInstance needs no locking and always
	 * returns the same object.
	 */
	private static final JdbcPoolManager INSTANCE = new JdbcPoolManager();

	private JdbcPoolManager() {
	}

	public static JdbcPoolManager getInstance() {
		return INSTANCE;
	}

	public void registerPool(String name, ObjectPool pool, JdbcServiceDescriptor desc) {
	}
}
