/*
 * Asks JdbcServiceStarter to start a pool for a database that cannot be reached. It expects a
 * ServiceException, and afterwards no pool by the descriptor's name registered with the DBCP
 * PoolingDriver, whose getConnectionPool throws SQLException for a name it does not know.
 */
package com.elratia.common.access.service;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elratia.common.core.service.ServiceException;

import java.sql.SQLException;

import org.apache.commons.dbcp.PoolingDriver;
import org.junit.jupiter.api.Test;

/**
 * A pool whose start fails does not stay registered with the pooling driver.
 */
class JdbcServiceStarterTest {

	@Test
	void failedStartLeavesNoPoolRegistered() {
		JdbcServiceDescriptor desc = new JdbcServiceDescriptor();
		desc.setName("UNREACHABLE_POOL");
		desc.setDriverClassname("org.postgresql.Driver");
		// Port 1 has no PostgreSQL server, so starting the pool fails.
		desc.setUrl("jdbc:postgresql://127.0.0.1:1/none");
		desc.setUsername("elratia");
		desc.setEncryptedPassword("elratia");

		assertThrows(ServiceException.class, () -> new JdbcServiceStarter().startService(desc));
		// A new PoolingDriver instance is enough here, because a name left registered by the
		// failed start would be found through it.
		assertThrows(SQLException.class, () -> new PoolingDriver().getConnectionPool("UNREACHABLE_POOL"));
	}
}
