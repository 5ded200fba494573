package com.elratia.common.core.network;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.util.RelMod;

/**
 * Information about the host a client or peer works with: its systems, products and nodes, and the
 * user profiles used to reach them. Registered as "COMMON.NetworkHostInfoManager".
 */
public interface INetworkHostInfoManager extends IAbstractManager {

	/**
	 * Returns the product instance identifier of the host.
	 */
	public ProductIID getProductIID() throws ResourceUnavailableException;

	/**
	 * Returns the system identifier of the host.
	 */
	public SystemIID getSystemIID() throws ResourceUnavailableException;

	/**
	 * Returns the release and modification of the node running on the named system.
	 */
	public RelMod getNodeRelMod(String systemName) throws ResourceUnavailableException, DataException;

	public ProductProxy get(ProductIID piid) throws ResourceUnavailableException, DataException;

	public SystemProxy get(SystemIID siid) throws ResourceUnavailableException, DataException;

	public SystemProxy[] listSystems() throws ResourceUnavailableException, DataException;

	public ProductProxy[] listProducts(String productCode) throws ResourceUnavailableException, DataException;

	public ProductProxy[] listProducts(SystemIID siid, String productCode) throws ResourceUnavailableException, DataException;

	/**
	 * Returns the nodes of the named distribution list.
	 */
	public ProductProxy[] listNodes(String distributionListName) throws ResourceUnavailableException, DataException;

	/**
	 * Returns the host product that the given product reports to.
	 */
	public ProductProxy getHost(ProductProxy productProxy) throws ResourceUnavailableException, DataException;

	/**
	 * Checks the user profile and password on the target system and returns the identity for it.
	 */
	public UserIdentity verifyUserProfile(UserIdentity rootIdentity, SystemIID targetSystem, String userProfile,
			char[] plainTextPassword) throws ResourceUnavailableException;

	/**
	 * As above; when save is set the verified identity is stored for later use.
	 */
	public UserIdentity verifyUserProfile(UserIdentity rootIdentity, SystemIID targetSystem, String userProfile,
			char[] plainTextPassword, boolean save) throws ResourceUnavailableException;

	/**
	 * Makes sure the identity holds a valid profile for the target system; NoDataException when none
	 * is known.
	 */
	public void authenticateUserIdentity(UserIdentity uid, SystemIID targetSystem, boolean forceRevalidation)
			throws NoDataException, ResourceUnavailableException;

	/**
	 * Returns the addresses of the host.
	 */
	public String[] getAddresses() throws ResourceUnavailableException;

	/**
	 * Resolves the host name to its addresses.
	 */
	public String[] getAddressesForHostname(String hostName) throws ResourceUnavailableException;
}
