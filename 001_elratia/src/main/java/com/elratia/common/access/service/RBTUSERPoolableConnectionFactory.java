/*
 * Connection factory for a DBCP pool that runs two stored procedures from the library named by
 * rbtsyslib on each new physical connection before the pool receives it. The library name must be
 * set before the pool first creates a connection, since it is pasted into the call text.
 */
package com.elratia.common.access.service;

import com.elratia.common.access.AbstractDatabaseManager;

import java.sql.CallableStatement;
import java.sql.Connection;

import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.pool.KeyedObjectPoolFactory;
import org.apache.commons.pool.ObjectPool;

public class RBTUSERPoolableConnectionFactory extends
		PoolableConnectionFactory {

	private String rbtsyslib;

	public String getRobotSystemLibraryName() {
		return rbtsyslib;
	}

	public RBTUSERPoolableConnectionFactory(ConnectionFactory connFactory,
			ObjectPool pool, KeyedObjectPoolFactory stmtPoolFactory,
			String validationQuery, boolean defaultReadOnly,
			boolean defaultAutoCommit) throws Exception {
		super(connFactory, pool, stmtPoolFactory, validationQuery,
				defaultReadOnly, defaultAutoCommit);
	}

	@Override
	public Object makeObject() throws Exception {
		Connection con = (Connection) super.makeObject();

		try {
			CallableStatement swap = con.prepareCall("CALL " + rbtsyslib
					+ ".RSL317");
			swap.execute();
			swap.close();

			swap = con.prepareCall("CALL " + rbtsyslib + ".RSL863");
			swap.execute();
			swap.close();

			return con;
		} catch (Exception ex) {
			// A connection whose calls fail is closed and the exception rethrown, so it never
			// enters the pool.
			AbstractDatabaseManager.closeEm(con, null, null);
			throw ex;
		}
	}

	public void setRobotSystemLibraryName(String name) {
		rbtsyslib = name;
	}
}
