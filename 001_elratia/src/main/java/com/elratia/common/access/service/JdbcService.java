package com.elratia.common.access.service;

import com.elratia.common.core.service.Service;

/**
 * A running JDBC connection pool. Managers connect through the DBCP URL of its descriptor's name;
 * the URL given to this object is not kept.
 */
public class JdbcService extends Service {

	/**
	 * The value is never stored; connections use the DBCP URL of the descriptor's name.
	 */
	public void setJdbcUrl(String jdbcUrl) {
	}
}
