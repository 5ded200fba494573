package com.elratia.common.access.service;

import com.elratia.common.core.service.Service;

/**
 * A running JDBC connection pool; the JDBC URL is what managers connect to.
 */
public class JdbcService extends Service {

	private String jdbcUrl;

	public void setJdbcUrl(String jdbcUrl) {
		this.jdbcUrl = jdbcUrl;
	}
}
