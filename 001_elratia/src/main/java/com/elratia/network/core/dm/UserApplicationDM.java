package com.elratia.network.core.dm;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.network.ObjectID;
import com.elratia.network.core.busobj.UserApplication;

import java.sql.Connection;

/**
 * Data manager for UserApplication records; it also implements DataSetProducer.
 */
public interface UserApplicationDM extends IAbstractManager, DataSetProducer
{
	/**
	 * Name this manager is looked up by.
	 */
	public static final String MANAGER_NAME = "NETWORK.UserApplicationDM";

	/**
	 * Plain delete. UserApplicationAM.deleteAndNotify is the variant that also notifies connected
	 * users.
	 */
	public void delete(UserApplication userApplication) throws ResourceUnavailableException, DataException;

	/**
	 * Returns the specified UserApplication.
	 * @param userApplicationID - The user application id.
	 * @return  UserApplication
	 * @throws ResourceUnavailableException - Connection problems.
	 * @throws DataException - Data access problems.
	 */
	public UserApplication get(ObjectID userApplicationID) throws ResourceUnavailableException, DataException;

	/**
	 * Returns all UserApplications.
	 * @return  An array of UserApplications.
	 * @throws ResourceUnavailableException - Connection problems.
	 * @throws DataException - Data access problems.
	 */
	public UserApplication[] getList() throws ResourceUnavailableException, DataException;

	/**
	 * Returns the specified UserApplication.
	 * @param userAppName - The user application name
	 * @return  UserApplication
	 * @throws ResourceUnavailableException - Connection problems.
	 * @throws DataException - Data access problems.
	 */
	public UserApplication getByName(String userAppName) throws ResourceUnavailableException, DataException;
	
	/**
	 * Returns the specified UserApplication.
	 * @param conn The supplied connection
	 * @param userAppName - The user application name
	 * @return UserApplication
	 * @throws ResourceUnavailableException - Connection problems.
	 * @throws DataException - Data access problems.
	 */
	public UserApplication getByName(Connection conn, String userAppName) throws ResourceUnavailableException, DataException;
	
	/**
	 * Saves the UserApplication.
	 * @param userApplication - The UserApplication to be saved.
	 * @return  UserApplication.
	 * @throws ResourceUnavailableException - Connection problems.
	 * @throws DataException - Data access problems.
	 */
	public UserApplication save(UserApplication userApplication) throws ResourceUnavailableException, DataException;

	/**
	 * Saves the UserApplication.
	 * @param conn The supplied connection
	 * @param userApplication - The UserApplication to be saved.
	 * @return  UserApplication.
	 * @throws ResourceUnavailableException - Connection problems.
	 * @throws DataException - Data access problems.
	 */
	public UserApplication save(Connection conn, UserApplication userApplication) throws ResourceUnavailableException, DataException;
}
