/*
 * Holds the settings for a pooled JDBC service and names JdbcServiceStarter as the class that
 * starts it; the starter reads the driver, URL, credentials, test query and pool limits from here
 * when building the pool.
 */
package com.elratia.common.access.service;

import com.elratia.common.core.service.ServiceDescriptor;

public class JdbcServiceDescriptor extends ServiceDescriptor {

	private static final long serialVersionUID = -8951422671341041568L;

	protected boolean autoCommit;
	protected String url;
	protected String jdbcDriverClassname;
	protected String username;
	protected String encryptedPassword;
	/**
	 * When null, the starter turns off borrow-time and idle testing of pooled connections.
	 */
	protected String testQuery;
	protected int maxConnections;
	protected boolean swapToRBTUSER;
	protected int retryCount;
	protected int retryDelay;
	
	/**
	 * Both -1 defaults are passed unchanged to the pool's max-idle and minimum evictable idle time
	 * settings.
	 */
	protected int maxIdleConnections = -1;
	protected long minEvictableIdleTimeMillis = -1;
	protected String schemaName = "";
	
	private String aspGroup = "*SYSBAS";
	private String productLibrary;

	/**
	 * The starter uses this as the pool's maximum active connections, so three is the limit unless
	 * set otherwise.
	 */
	public JdbcServiceDescriptor() {
		maxConnections = 3;
	}


	@Override
	public String[] doNotInvoke() {
		// Names the starter getter so that callers of doNotInvoke skip it.
		return new String[] {"getStarterClassname"};
	}

	public boolean getAutoCommit() {
		return autoCommit;
	}

	/**
	 * The starter decodes this only when it was given a decoder; otherwise the value is used as
	 * the password as it stands.
	 */
	public String getEncryptedPassword() {
		return encryptedPassword;
	}

	public String getDriverClassname() {
		return jdbcDriverClassname;
	}

	public int getMaxConnections() {
		return maxConnections;
	}

	public String getStarterClassname() {
		return JdbcServiceStarter.class.getName();
	}

	/**
	 * True makes the starter build connections with RBTUSERPoolableConnectionFactory instead of
	 * the plain factory.
	 */
	public boolean getSwapToRBTUSER() {
		return swapToRBTUSER;
	}

	public String getTestQuery() {
		return testQuery;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public int getRetryDelay() {
		return retryDelay;
	}

	public String getUrl() {
		return url;
	}

	public String getUsername() {
		return username;
	}

	public void setAutoCommit(boolean useAutoCommit) {
		autoCommit = useAutoCommit;
	}

	public void setEncryptedPassword(String pw) {
		encryptedPassword = pw;
	}

	public void setDriverClassname(String classname) {
		jdbcDriverClassname = classname;
	}

	public void setMaxConnections(int max) {
		maxConnections = max;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public void setRetryDelay(int retryDelay) {
		this.retryDelay = retryDelay;
	}

	public void setSwapToRBTUSER(boolean swapEm) {
		swapToRBTUSER = swapEm;
	}

	public void setTestQuery(String query) {
		testQuery = query;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUsername(String username) {
		this.username = username;
	}


	public int getMaxIdleConnections() {
		return maxIdleConnections;
	}


	public void setMaxIdleConnections(int maxIdleConnections) {
		this.maxIdleConnections = maxIdleConnections;
	}


	public long getMinEvictableIdleTimeMillis() {
		return minEvictableIdleTimeMillis;
	}


	public void setMinEvictableIdleTimeMillis(long minEvictableIdleTimeMillis) {
		this.minEvictableIdleTimeMillis = minEvictableIdleTimeMillis;
	}


	public String getSchemaName() {
		return schemaName;
	}


	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}


	public void setProductLibrary(String productLibrary) {
		this.productLibrary = productLibrary;
	}


	public String getProductLibrary() {
		return productLibrary;
	}


	public String getASPGroupName()	{ 
		return aspGroup; 
	}


	public void setASPGroupName(String aspGroup) {
		this.aspGroup = aspGroup;	
	}	
	
}
