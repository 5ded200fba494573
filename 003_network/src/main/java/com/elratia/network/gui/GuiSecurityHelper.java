package com.elratia.network.gui;

import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.network.core.dm.NetworkMRHelper;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A helper class for security checks on GUI components in the Network.
 */
public class GuiSecurityHelper
{
	/**
	 * Holds rights looked up per host, user and item, keyed by their concatenated strings; failed
	 * lookups are not stored, so they are tried again next time.
	 */
	private HashMap authorityMap = new HashMap();
	private static Logger logger = LogManager.getLogger(GuiSecurityHelper.class);
	private static GuiSecurityHelper theInstance = null;

	/**
	 * Constructor.
	 */
	private GuiSecurityHelper()
	{

	}

	/**
	 * Return the singleton instance of the GuiSecurityHelper.
	 * 
	 * @return GuiSecurityHelper The singleton instance
	 */
	public static GuiSecurityHelper getInstance()
	{
		// Lazy creation without synchronization; two threads calling this at once can each build
		// an instance.
		if (theInstance == null)
		{
			theInstance = new GuiSecurityHelper();
		}

		return theInstance;
	}

	public void clearCache()
	{
		authorityMap.clear();
	}

	/**
	 * Get the User Rights for the Secured object.
	 * 
	 * @param id The BasicIdentifier Instance of the Product (Network Host)
	 * @param userName The User to get Rights For
	 * @param securedItemName The securable Item to check rights to
	 * @return int The Rights for the user to the item, or -1 if they could not be determined
	 */
	public int getUserRights(BasicIdentifier id, String userName, String securedItemName)
	{
		// Plain concatenation with no separator, so ("ab","c") and ("a","bc") for user and item
		// give the same key.
		String key = id.toString() + userName + securedItemName;
		Integer rights = (Integer) authorityMap.get(key);

		if (rights != null)
		{
			return rights.intValue();
		} else
		{
			try
			{
				// Only successful results are cached; an exception returns -1 and leaves the map
				// unchanged.
				rights = new Integer(NetworkMRHelper.getSecurityAM(id).getRightsForUserObjectName(userName, securedItemName));
				authorityMap.put(key, rights);
				return rights.intValue();
			} catch (Exception ex)
			{
				logger.debug("Error checking User " + userName + " Rights for Secured Object " + securedItemName, ex);
				return -1;
			}
		}

	}

	/**
	 * Check to see if the user can change the object.
	 * 
	 * @param id The BasicIdentifier Instance of the Product (Network Host)
	 * @param userName The User to check
	 * @param securedItemName The name (Typically ProductMRI) for the SecuredItem to check
	 * @return boolean Is the User able to Change
	 */
	public boolean isUserChange(BasicIdentifier id, String userName, String securedItemName)
	{
		int rights = getUserRights(id, userName, securedItemName);
		// Only rights values 2 and 4 allow change; -1 from a failed lookup never does.
		if (rights == 2 || rights == 4)
			return true;

		return false;
	}

	/**
	 * Checks to see if the user is excluded from seeing the object.
	 * 
	 * @param id The BasicIdentifier Instance of the Product (Network Host)
	 * @param userName The user to check
	 * @param securedItemName The name (Typically ProductMRI) for the SecuredItem to check
	 * @return boolean Is the user excluded from the object or not
	 */
	public boolean isUserExclude(BasicIdentifier id, String userName, String securedItemName)
	{
		int rights = getUserRights(id, userName, securedItemName);

		// Any value above 0 except 1 counts as visible, so 0, 1 and the -1 failure value all
		// exclude the user.
		if (rights > 0 && rights != 1)
			return false;

		return true;
	}

}
