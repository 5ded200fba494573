package com.elratia.network.core.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;

public interface CommonAM extends IAbstractManager
{
	public static final String MANAGER_NAME = "NETWORK.CommonAM";

	/**
	 * Returns a String result, while the AndError variant returns void and reports through its
	 * exception.
	 */
	public String chkObjectExistence(String objectName,
			String libraryName, String objectType, String authority)
			throws ResourceUnavailableException;

	public void chkObjectExistenceAndError(String objectName,
			String libraryName, String objectType, String authority)
			throws ResourceUnavailableException;

	public void chkObjectExistenceAndAuthority(String objectName,
			String libraryName, String objectType, String authority, UserIdentity userIdentity)
			throws ResourceUnavailableException;

	/**
	 * This overload takes no objectType argument and returns a String.
	 */
	public String chkObjectExistenceAndAuthority(String objectName,
			String libraryName, String authority, UserIdentity userIdentity)
			throws ResourceUnavailableException;

	public boolean objectExists(String objectName, String libraryName, String objectType) 
			throws ResourceUnavailableException;
	
	/**
	 * Returns the proper host user name given this user ID.
	 * 
	 * @param userIdentity
	 * @return host user name
	 * @throws ResourceUnavailableException
	 */
	public String getUserName(UserIdentity userIdentity) throws ResourceUnavailableException;
	
	/**
	 * Returns the ASP Group from the RBNAPPINST table.
	 *   
	 * @return ASP group
	 */
	public String getASPGroupFromRBNAPPINST() throws ResourceUnavailableException;
}
