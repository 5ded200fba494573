package com.elratia.common.access.service;

import com.elratia.common.access.JdbcPoolManager;
import com.elratia.common.core.encryption.EncryptUtil;
import com.elratia.common.core.service.Service;
import com.elratia.common.core.service.ServiceDescriptor;
import com.elratia.common.core.service.ServiceException;
import com.elratia.common.core.service.ServiceStarter;

import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Properties;

import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDriver;
import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *
 * This ServiceStarter creates a JDBC connection POOL instance.
 *
 *
 */
public class JdbcServiceStarter implements ServiceStarter {

	public static final String DBCP_URL_PREFIX = "jdbc:apache:commons:dbcp:";
	private static final Logger logger = LogManager.getLogger(JdbcServiceStarter.class);

	private GenericObjectPool connectionPool;
	private EncryptUtil decoder;


	public Service startService(ServiceDescriptor desc) throws ServiceException {

		if(desc instanceof JdbcServiceDescriptor){
			JdbcServiceDescriptor jdbcDesc = (JdbcServiceDescriptor)desc;
			return startJdbcService(jdbcDesc);
		}
		else {
			throw new ServiceException("The service descriptor passed in is incompatible with this ServiceStarter.");
		}
	}



	/**
	 * Starts a JDBC connection POOL instance. The required information is obtained from the
	 * passed in JdbcServiceDescriptor.
	 *
	 * Because connections are created by the shared pool rather than on borrow, the encrypted
	 * password is decrypted here, so the connection properties of the pool hold it in clear text.
	 *
	 * @param desc				JdbcServiceDescriptor which contains the information required to
	 * 							start the JDBC Pool.
	 * @throws ServiceException If the JDBC connection pool cannot be started.
	 */
	protected Service startJdbcService(JdbcServiceDescriptor desc) throws ServiceException {

		 if(desc == null) {
			 throw new NullPointerException("The service descriptor passed in is null.");
		 }

		//First, get the required information out of the descriptor
		String classname 	= 	desc.getDriverClassname();
		String url 			= 	desc.getUrl();
		String username 	= 	desc.getUsername();
		String encryptedPassword = desc.getEncryptedPassword();
		boolean useSecure = desc.getUseSecure();


		//Now do some trivial validations
		if(classname == null){
			throw new ServiceException("The classname within the descriptor " +desc.getName()+ " is null.");
		}
		if(url == null){
			throw new ServiceException("The url within the descriptor " +desc.getName()+ " is null.");
		}

		//Create the connection Properties object, which will contain the information about the
		//user authentication.
		String password = null;
		Properties props = new Properties();
		if(username != null){
			props.setProperty("user",username);
		}
		// Without a decoder, the stored value is used as the password unchanged.
		if(encryptedPassword != null && decoder != null){
			try {
				password = decoder.decode(encryptedPassword);
			} catch (Exception ex) {
				throw new ServiceException(
						"Unable to decrypt the JDBC password for service "
								+ desc.getName(), ex);
			}
		}
		else {
			// This branch also runs when encryptedPassword is null, which leaves the password null
			// so that no password property is set.
			password = encryptedPassword;
		}

		if (password != null) {
			props.setProperty("password", password);
		}

		if (useSecure) {
			logger.debug("** Starting Secure JDBC DB_POOL Service.");
		}
		String name = desc.getName();
		String testQuery = desc	.getTestQuery();

		boolean autoCommit = desc.getAutoCommit();

		GenericObjectPool startedPool = null;
		boolean poolRegistered = false;
		try {
			// Load the JDBC driver class
			Class c = Class.forName(classname);
			Driver d = (Driver) c.newInstance();
			DriverManager.registerDriver(d);

			// The field is replaced on every start. stopService closes whichever pool was created
			// last, so one starter should serve only one service.
			connectionPool = null;
			connectionPool = new GenericObjectPool(null);
			startedPool = connectionPool;

			DriverManagerConnectionFactory connectionFactory = new DriverManagerConnectionFactory(
					url, props);

			// The poolable connection factory attaches itself to the pool on construction.
        	if (desc.getSwapToRBTUSER()) {
				// The library name must be set before the pool creates any connection, because
				// makeObject builds the CALL text from it.
				RBTUSERPoolableConnectionFactory robotPool = new RBTUSERPoolableConnectionFactory(
						connectionFactory, connectionPool, null, testQuery,
						false, autoCommit);
				robotPool.setRobotSystemLibraryName("RBTSYSLIB");
			}
        	else  { // !desc.getSwapToRBTUSER()
				@SuppressWarnings("unused")
				PoolableConnectionFactory poolFactory = new PoolableConnectionFactory(
						connectionFactory, connectionPool, null, testQuery,
						false, autoCommit);
        	}

			// Create a PoolingDriver instance and register the pool
			PoolingDriver driver = new PoolingDriver();
			// Registering under the descriptor name is what makes DBCP_URL_PREFIX plus that name
			// resolve to this pool.
			driver.registerPool(name, connectionPool);
			poolRegistered = true;

			// Finalize the configuration of the pool
			int maxConnections = desc.getMaxConnections();
			connectionPool.setMaxActive(maxConnections);
			connectionPool.setMaxIdle(desc.getMaxIdleConnections());
			connectionPool.setMinIdle(1);
			// With WHEN_EXHAUSTED_FAIL set below, a borrow from a full pool fails immediately and
			// this wait is not used.
			connectionPool.setMaxWait(3000);
			connectionPool.setMinEvictableIdleTimeMillis(desc.getMinEvictableIdleTimeMillis());
			// Fail when no connection is available
			connectionPool.setWhenExhaustedAction(GenericObjectPool.WHEN_EXHAUSTED_FAIL);

			// Verify connections to catch stale connections before they get used.
			if (testQuery != null) {
				// Validation needs a test query, so without one no connection is checked and no
				// idle eviction runs.
				connectionPool.setTestOnBorrow(true);
				connectionPool.setTestOnReturn(false);
				connectionPool.setTestWhileIdle(true);
				connectionPool.setTimeBetweenEvictionRunsMillis(60000);
			}
			// Verify that a connection can be obtained
			Object thing = connectionPool.borrowObject();
			connectionPool.returnObject(thing);

        	logger.debug("JdbcServiceStarter service has started: "+desc.getName());
		}
		catch (Exception ex) {
			try {
				if (poolRegistered) {
					new PoolingDriver().closePool(name);
				}
				else if (startedPool != null) {
					startedPool.close();
				}
			}
			catch (Exception closeEx) {
				// Ignored so that the original startup failure is reported.
			}
			throw new ServiceException("Unable to start the service " + name, ex);
		}

		// Register the pool with our pool manager so we know it has been created.
		JdbcPoolManager.getInstance().registerPool(desc.getName(), connectionPool, desc);

		// Create a Service object to return.
		JdbcService service = new JdbcService();
		service.setDescriptor(desc);
		// The running status is set only after the pool has been verified.
		service.setStatus(Service.RUNNING);
		service.setJdbcUrl(DBCP_URL_PREFIX+desc.getName());

		return service;
	}

	public void stopService(Service service) throws ServiceException {
		if (service == null) {
			logger.debug("JdbcServiceStarter service is stopping null service.");
			return;
		}

		ServiceDescriptor desc = service.getDescriptor();
		logger.debug("JdbcServiceStarter service is stopping service descriptor: " + desc.getName());
		if (!(desc instanceof JdbcServiceDescriptor)) {
			throw new ServiceException("The service passed in is incompatible with this ServiceStarter.");
		}

		try {
			// Errors on close are ignored, so stopping never fails once the descriptor type has
			// been checked.
			connectionPool.close();
		}
		catch (Exception e) {
		}
	}

	@Override
	public void useEncryption(EncryptUtil pwdDecoder) {
		decoder = pwdDecoder;
	}
}
