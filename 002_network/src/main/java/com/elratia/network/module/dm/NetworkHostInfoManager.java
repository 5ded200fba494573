package com.elratia.network.module.dm;

import com.elratia.common.as400.access.AS400LoginHandlerAM;
import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.dm.EncryptUtilAM;
import com.elratia.common.core.dm.ILoginHandlerAM;
import com.elratia.common.core.dm.UserIdentityDM;
import com.elratia.common.core.network.INetworkHostInfoManager;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.ProductProxy;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.network.SystemProxy;
import com.elratia.common.core.util.RelMod;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.network.core.busobj.DistributionList;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.dm.DistributionListDM;
import com.elratia.network.core.dm.HostDM;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.SystemObjectDM;
import com.elratia.network.peer.HostPeer;
import com.elratia.network.peer.NodePeer;

import java.net.InetAddress;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Answers topology and credential questions for the peer it was built with. A host peer takes
 * precedence over a node peer. The no-argument constructor sets neither, so methods that read peer
 * configuration need one of the peer constructors.
 */
public class NetworkHostInfoManager extends AbstractManager implements INetworkHostInfoManager {
	private static final Logger logger = LogManager.getLogger(NetworkHostInfoManager.class);

	private HostPeer hostPeer;
	NodePeer nodePeer;

	public NetworkHostInfoManager() {
		super();

		setName("COMMON.NetworkHostInfoManager");
	}

	/**
	 * Constructor
	 * 
	 * @param hostPeer
	 *            peer references
	 * @param suffix
	 *            suffix for resources
	 */
	public NetworkHostInfoManager(HostPeer hostPeer, String suffix) {
		super();

		// Rejected here because getProductIID and getSystemIID read nodePeer whenever hostPeer is
		// null.
		if (hostPeer == null) {
			throw new NullPointerException("The Host Peer passed in is null.");
		}

		this.hostPeer = hostPeer;

		setName("COMMON.NetworkHostInfoManager", null);
		setSuffix(suffix);
	}

	public NetworkHostInfoManager(NodePeer nodePeer, String suffix) {
		super();

		if (nodePeer == null) {
			throw new NullPointerException("The Node Peer passed in is null.");
		}

		this.nodePeer = nodePeer;

		setName("COMMON.NetworkHostInfoManager", suffix);
	}

	/**
	 * Returns the product identifier for this peer.
	 * 
	 */
	public ProductIID getProductIID() {
		// The host peer wins when set; the node peer is read only when no host peer is held.
		// getSystemIID follows the same rule.
		if (hostPeer != null) {
			return new ProductIID(hostPeer.getHostConfig().getProductIID());
		} else {
			return new ProductIID(nodePeer.getNodeConfig().getProductIID());
		}
	}

	/**
	 * Returns the SystemIID of the system on which the configured host is
	 * installed.
	 */
	public SystemIID getSystemIID() {
		if (hostPeer != null) {
			return new SystemIID(hostPeer.getHostConfig().getSystemIID());
		} else {
			return new SystemIID(nodePeer.getNodeConfig().getSystemIID());
		}
	}

	/**
	 * Returns the date format for the selected system
	 */
	public String getDateFormatForSystem(String systemName) throws ResourceUnavailableException, DataException {

		// Null when no system has this alias name; with several matches the first one's format is
		// returned.
		String dateFormat = null;

		SystemObjectDM mgr = (SystemObjectDM) ManagerRegistry.getManagerOrFail("NETWORK.SystemObjectDM", getSuffix());

		SystemObject[] objects = mgr.getByAliasName(systemName);

		if (objects != null && objects.length > 0) {
			dateFormat = objects[0].getDateFormat();
		}

		return dateFormat;
	}

	/**
	 * Returns the node product relmod for the selected system
	 */
	@Override
	public RelMod getNodeRelMod(String systemName) throws ResourceUnavailableException, DataException {

		// Returns null when the alias matches no system, the system has no node, or the node's
		// product instance is missing. Only the first system with the alias and its first node are
		// used.
		RelMod relmod = null;

		SystemObjectDM systemDM = (SystemObjectDM) ManagerRegistry.getManagerOrFail("NETWORK.SystemObjectDM", getSuffix());
		NodeDM nodeDM = (NodeDM) ManagerRegistry.getManagerOrFail("NETWORK.NodeDM", getSuffix());
		ProductInstanceDM productInstanceDM = (ProductInstanceDM) ManagerRegistry.getManagerOrFail("NETWORK.ProductInstanceDM", getSuffix());

		SystemObject[] objects = systemDM.getByAliasName(systemName);

		if (objects != null && objects.length > 0) {
			Node[] nodeList = nodeDM.getListBySystem(new SystemIID(objects[0].getSystemIID()));

			// Grab the first one. There should only be one.
			if (nodeList != null && nodeList.length > 0) {
				ProductInstance nodeProduct = productInstanceDM.get(nodeList[0].getProductIID());
				//relmod will be null if a node non-existent in the network.
				if (nodeProduct != null) {
					relmod = RelMod.parse(nodeProduct.getRelmod());
				}
			}
		}

		return relmod;
	}

	/**
	 * Uses the supplied ProductIID to return a simplified ProductProxy within a
	 * network group.
	 * 
	 * @param piid
	 *            Instance of ProductIID
	 * @return Instance of ProductProxy
	 * @throws DataException
	 *             This exception indicates that server-side processing failed.
	 */
	public ProductProxy get(ProductIID piid) throws ResourceUnavailableException, DataException {
		ProductInstanceDM mgr = (ProductInstanceDM) ManagerRegistry.getManagerOrFail("NETWORK.ProductInstanceDM", getSuffix());

		ProductInstance object = mgr.get(piid);

		return ProductInstance.createProxy(object);
	}

	/**
	 * Uses the supplied SystemIID to return a simplified SystemProxy within a
	 * network group.
	 * 
	 * @param siid
	 *            Instance of SystemIID
	 * @return Instance of SystemProxy
	 * @throws DataException
	 *             This exception indicates that server-side processing failed.
	 */
	public SystemProxy get(SystemIID siid) throws ResourceUnavailableException, DataException {
		SystemObjectDM mgr = (SystemObjectDM) ManagerRegistry.getManagerOrFail("NETWORK.SystemObjectDM", getSuffix());
		SystemObject object = mgr.get(siid);

		return SystemObject.createProxy(object);
	}

	/**
	 * Retrieves a list of system proxy objects, but does it in such a way that
	 * is extracts only enough information to act as UI selectable items.
	 * 
	 * @throws DataException
	 *             This exception indicates that server-side processing failed.
	 */
	public SystemProxy[] listSystems() throws ResourceUnavailableException, DataException {
		SystemObjectDM mgr = (SystemObjectDM) ManagerRegistry.getManagerOrFail("NETWORK.SystemObjectDM", getSuffix());
		SystemObject[] objectArray = mgr.getList();

		SystemProxy[] proxyArray = new SystemProxy[objectArray.length];

		for (int i = 0; i < proxyArray.length; i++) {
			proxyArray[i] = SystemObject.createProxy(objectArray[i]);
		}

		return proxyArray;
	}

	/**
	 * Retrieves a list of product proxy objects, but does it in such a way that
	 * is extracts only enough information to act as UI selectable items. When
	 * using this method, the caller will get back all ProductInstances
	 * contained within this network, where the specified system is one of those
	 * "running" the product instance.
	 * 
	 * @throws DataException
	 *             This exception indicates that server-side processing failed.
	 */
	public ProductProxy[] listProducts(SystemIID siid) throws ResourceUnavailableException, DataException {
		ProductInstanceDM mgr = (ProductInstanceDM) ManagerRegistry.getManagerOrFail("NETWORK.ProductInstanceDM", getSuffix());
		ProductInstance[] objectArray = mgr.getListBySystem(siid);

		ProductProxy[] proxyArray = new ProductProxy[objectArray.length];

		for (int i = 0; i < proxyArray.length; i++) {
			proxyArray[i] = ProductInstance.createProxy(objectArray[i]);
		}

		return proxyArray;
	}

	/**
	 * Retrieves a list of ProductInstances of the specified product code type.
	 * When using this method, the caller will get back all instances of
	 * ProductInstance having the desired product code, regardless of system.<BR>
	 * 
	 * <pre>
	 * Example: listProducts("NOD") - Will return all ProductInstances whose code is "NOD"
	 * </pre>
	 * 
	 * @param productCode
	 *            code used to describe the product type. Example: Node
	 *            product code is NOD
	 * @throws DataException
	 *             This exception indicates that server-side processing failed.
	 */
	public ProductProxy[] listProducts(String productCode) throws ResourceUnavailableException, DataException {
		ProductInstanceDM mgr = (ProductInstanceDM) ManagerRegistry.getManagerOrFail("NETWORK.ProductInstanceDM", getSuffix());
		ProductInstance[] objectArray = mgr.getListByProductCode(productCode);

		ProductProxy[] proxyArray = new ProductProxy[objectArray.length];

		for (int i = 0; i < proxyArray.length; i++) {
			proxyArray[i] = ProductInstance.createProxy(objectArray[i]);
		}

		return proxyArray;
	}

	/**
	 * Retrieves a list of ProductInstances of the specified product code type
	 * that reside on the specified system. When using this method, the caller
	 * will get back all instances of ProductInstance having the desired product
	 * code and system
	 * 
	 * @param siid
	 *            system identifier
	 * @param productCode
	 *            code used to describe the product type. Example: Node
	 *            product code is NOD
	 * @throws DataException
	 *             This exception indicates that server-side processing failed.
	 */
	public ProductProxy[] listProducts(SystemIID siid, String productCode) throws ResourceUnavailableException, DataException {
		ProductInstanceDM mgr = (ProductInstanceDM) ManagerRegistry.getManagerOrFail("NETWORK.ProductInstanceDM", getSuffix());
		ProductInstance[] objectArray = mgr.getListByProductCodeSystem(productCode, siid);

		ProductProxy[] proxyArray = new ProductProxy[objectArray.length];

		for (int i = 0; i < proxyArray.length; i++) {
			proxyArray[i] = ProductInstance.createProxy(objectArray[i]);
		}

		return proxyArray;
	}

	/**
	 * Collects a complete list of defined distribution lists and returns the
	 * names of the lists.
	 * 
	 * @return Collection of distribution list names
	 */
	public String[] listDistributionLists() throws ResourceUnavailableException, DataException {
		DistributionListDM mgr = (DistributionListDM) ManagerRegistry.getManagerOrFail("NETWORK.DistributionListDM", getSuffix());
		DistributionList[] objectArray = mgr.getList();
		String[] nameArray = new String[objectArray.length];

		for (int i = 0; i < nameArray.length; i++) {
			nameArray[i] = objectArray[i].getName();
		}

		return nameArray;
	}

	/**
	 * Collects a complete list of defined nodes for a specified distribution
	 * list and returns a list of node proxies for the specified distribution
	 * list.
	 * 
	 * @return Collection of ProductProxy instances
	 */
	public ProductProxy[] listNodes(String distributionListName) throws ResourceUnavailableException, DataException {
		DistributionListDM mgr = (DistributionListDM) ManagerRegistry.getManagerOrFail("NETWORK.DistributionListDM", getSuffix());
		DistributionList distributionList = mgr.getByName(distributionListName);
		// Each node ID becomes a ProductIID and is looked up in list order, so the proxies keep
		// the list's order.
		int[] nodeIDArray = distributionList.getNodeIDs();
		ProductProxy[] proxyArray = new ProductProxy[nodeIDArray.length];

		ProductInstanceDM productInstanceDM = (ProductInstanceDM) ManagerRegistry.getManagerOrFail("NETWORK.ProductInstanceDM", getSuffix());

		for (int i = 0; i < proxyArray.length; i++) {
			ProductInstance nodeProduct = productInstanceDM.get(new ProductIID(nodeIDArray[i]));
			proxyArray[i] = ProductInstance.createProxy(nodeProduct);
		}

		return proxyArray;
	}

	/**
	 * Return true/false flag indicating whether the supplied product code is
	 * available within the existing list of product instances.
	 * 
	 * @param productCode
	 *            code used to describe the product type. Example: Node
	 *            product code is NOD
	 */
	public boolean isProductInstalledOnHost(String productCode) throws ResourceUnavailableException, DataException {
		ProductInstanceDM mgr = (ProductInstanceDM) ManagerRegistry.getManagerOrFail("NETWORK.ProductInstanceDM", getSuffix());
		ProductInstance[] objectArray = mgr.getListByProductCode(productCode);

		return (objectArray.length > 0);
	}

	/**
	 * Returns a proxy for the primary host of the node owning the given proxy, or null when no
	 * node is found. A NodeProductIID of 0 means the proxy's own ProductIID is looked up as the
	 * node; the two checks below exclude each other.
	 */
	public ProductProxy getHost(ProductProxy productProxy) throws ResourceUnavailableException, DataException {
		ProductProxy hostProxy = null;
		Node node = null;

		NodeDM nodeMgr = (NodeDM) ManagerRegistry.getManagerOrFail("NETWORK.NodeDM", getSuffix());
		HostDM hostMgr = (HostDM) ManagerRegistry.getManagerOrFail("NETWORK.HostDM", getSuffix());

		// assume host proxy
		if (productProxy.getNodeProductIID() == 0) {
			node = nodeMgr.get(productProxy.getProductIID());
		}

		// else it is a node proxy
		if (productProxy.getNodeProductIID() != 0) {
			node = nodeMgr.get(new ProductIID(productProxy.getNodeProductIID()));
		}

		if (node != null) {
			Host host = hostMgr.get(new ProductIID(node.getPrimaryHostPIID()));
			hostProxy = new ProductProxy();
			hostProxy.setDescription(host.getDescription());
			hostProxy.setIdentifier(host.getProductIID());
			hostProxy.setName(host.getAliasName());
			hostProxy.setSystemIID(host.getSystemIID());
		}

		return hostProxy;
	}

	/**
	 * Verifies a username and plain text password against a remote system via
	 * TL. If successful, the user identity will be encrypted and returned for
	 * storage.
	 * 
	 * @param rootIdentity
	 *            UserIdentity requesting to save the returned UserIdentity.
	 * @param targetSystem
	 *            The SystemIID of the system on which the username and
	 *            password will be validated.
	 * @param userProfile
	 *            The username (user profile) on the target system to validate.
	 * @param plainTextPassword
	 *            The plain text password to validate.
	 * @throws ResourceUnavailableException
	 *             If something goes wrong with the remote system and the
	 *             validation cannot be performed.
	 * @throws SecurityException
	 *             If the username or password are invalid or the profile is
	 *             disabled.
	 */
	public UserIdentity verifyUserProfile(UserIdentity rootIdentity, SystemIID targetSystem, String userProfile, char[] plainTextPassword)
			throws ResourceUnavailableException {
		// Attaches the validated identity to rootIdentity without saving it.
		return verifyUserProfile(rootIdentity, targetSystem, userProfile, plainTextPassword, false);
	}

	/**
	 * Checks the credentials first, so only a password the target accepted is encoded and attached
	 * with state 1. The new identity is keyed by the target SystemIID as a decimal string, e.g. 42
	 * gives "42", which is the key authenticateUserIdentity looks up. A SecurityException from the
	 * check passes through unchanged, while DataException and ActionFailedException become
	 * ResourceUnavailableException. The returned object is the rootIdentity passed in, and it is
	 * persisted only when save is true.
	 */
	public UserIdentity verifyUserProfile(UserIdentity rootIdentity, SystemIID targetSystem, String userProfile, char[] plainTextPassword, boolean save)
			throws ResourceUnavailableException {
		ValidationHelper.checkForNull("UserIdentity", rootIdentity);
		String rootUserName = rootIdentity.getName();
		ValidationHelper.checkForNullAndBlank("Root user name", rootUserName);
		ValidationHelper.checkForNull("SystemIID", targetSystem);
		ValidationHelper.checkForNullAndBlank("User name", userProfile);

		try {
			doAuthCheck(targetSystem, userProfile, plainTextPassword);

			EncryptUtilAM encryptUtil = (EncryptUtilAM) ManagerRegistry.getManagerOrFail("COMMON.EncryptUtilAM");
			String encryptedPassword = encryptUtil.encodeCharToBase64(plainTextPassword);

			UserIdentity newIdentity = new UserIdentity(userProfile, "" + targetSystem.getID());
			newIdentity.setEncryptedPassword(encryptedPassword);
			// 1 = password validated
			newIdentity.setPasswordState(1);

			rootIdentity.addIdentity(newIdentity);
			if (save) {
				UserIdentityDM uidyDM = (UserIdentityDM) ManagerRegistry.getManagerOrFail("COMMON.UserIdentityDM");
				uidyDM.save(rootIdentity);
			}
			return rootIdentity;
		} catch (DataException ex) {
			throw new ResourceUnavailableException("Unable to perform password validation.", ex);
		} catch (ActionFailedException ex) {
			throw new ResourceUnavailableException("Unable to perform password validation.", ex);
		}
	}

	/**
	 * Looks up the sub-identity keyed by the target SystemIID as a decimal string and throws
	 * NoDataException if there is none. A stored state of -1 fails without contacting the system,
	 * and any stored state other than 0 or -1 passes without a check. Only state 0, or any state
	 * when forceRevalidation is set, triggers a login check. The result is written back to the
	 * identity but not saved here.
	 */
	public void authenticateUserIdentity(UserIdentity uid, SystemIID targetSystem, boolean forceRevalidation)
			throws NoDataException, ResourceUnavailableException {
		ValidationHelper.checkForNull("UserIdentity", uid);
		ValidationHelper.checkForNull("SystemIID", targetSystem);

		String key = "" + targetSystem.getID();
		UserIdentity identity = uid.getIdentity(key);
		if (identity == null) {
			throw new NoDataException("No identity found for " + key);
		}

		// Password states: 0 = unknown, 1 = valid, -1 = invalid
		int passwordState = identity.getPasswordState();
		if (forceRevalidation) {
			passwordState = 0;
		}
		SecurityException secEx = null;
		if (passwordState == 0) {
			EncryptUtilAM encryptUtil = (EncryptUtilAM) ManagerRegistry.getManagerOrFail("COMMON.EncryptUtilAM");

			char[] plainTextPassword = null;
			try {
				// A decoding failure is reported as the system being unavailable, not as a bad
				// password, and leaves the stored state unchanged.
				plainTextPassword = encryptUtil.decodeBase64ToChar(identity.getEncryptedPassword());
			} catch (ActionFailedException ex) {
				throw new ResourceUnavailableException("Unable to perform password validation.", ex);
			}

			String username = identity.getName();
			try {
				doAuthCheck(targetSystem, username, plainTextPassword);

				passwordState = 1;
			} catch (SecurityException ex) {
				secEx = ex;
				passwordState = -1;
			}
			identity.setPasswordState(passwordState);
		}

		if (passwordState == -1) {
			if (secEx == null) {
				// Message thrown will be seen by the user, so...
				secEx = new SecurityException("The username/password is invalid, or the account is disabled.");
			}
			throw secEx;
		}
	}

	/**
	 * Tries three login handlers in turn. First is the one registered for the first NOD product on
	 * the system, then the one registered for the SystemIID, then a direct AS400LoginHandlerAM to
	 * the system's configured address. It returns normally only when a handler's validateUser
	 * gives null; any non-null problem text becomes a SecurityException.
	 */
	private void doAuthCheck(SystemIID siid, String username, char[] plainTextPassword) throws ResourceUnavailableException {
		Object o = null;
		// Starts as the SystemIID number, e.g. 42 gives "42". It is replaced by the system's
		// configured address only on the direct-login path, and it names the server in the
		// rejection message.
		String address = Integer.toString(siid.getID());

		boolean userIsValid = false;

		try {
			ProductInstanceDM productInstanceDM = (ProductInstanceDM) ManagerRegistry.getManagerOrFail("NETWORK.ProductInstanceDM", getSuffix());

			logger.trace("Authority check to system " + siid);

			// Doing node validation first
			ProductInstance[] productArray = productInstanceDM.getListBySystem(siid);

			ProductIID nodeProductIID = null;

			for (int i = 0; i < productArray.length; i++) {
				if ("NOD".equals(productArray[i].getProductCode())) {

					// Could be more than one node product register on this
					// system, take the first
					nodeProductIID = new ProductIID(productArray[i].getProductIIDInt());
					logger.trace("Authority check for NOD product id " + nodeProductIID);
					break;
				}
			}

			if (nodeProductIID != null) {
				try {
					// Any exception in this block is caught and logged below, including the
					// SecurityException built for a reported problem. A rejection from the node
					// handler therefore does not end the check; the SystemIID path then decides.
					o = (ILoginHandlerAM) ManagerRegistry.getManagerStartsWith(nodeProductIID, "COMMON.ILoginHandlerAM");
					String problem = ((ILoginHandlerAM) o).validateUser(username, plainTextPassword);
					if (problem != null) {
						throw new SecurityException("The server  says the login is invalid: " + problem);
					}
					userIsValid = true;
				} catch (Exception ex) {
					// problem with the credential on the node , do not
					// assume
					// this is anything other than a DM runaway.
					// Let fall back on TL.
					logger.trace("Unable to use TL to authenticate user " + username + " using the node product IID " + nodeProductIID, ex);
				}
			}
		} catch (SecurityException ex) {
			// Only SecurityExceptions raised outside the inner block reach here and propagate as
			// rejections. Every other failure in the node step is logged and leads to the
			// SystemIID check.
			throw ex;
		} catch (Exception ex) {
			logger.trace("Node ProductIID validation failed, falling back to SystemIID check.", ex);
		}

		if (!userIsValid) {
			logger.trace("Validate authority check by SystemIID ");
			try {
				o = (ILoginHandlerAM) ManagerRegistry.getManagerStartsWith(siid, "COMMON.ILoginHandlerAM");
			} catch (Exception ex) {
				logger.trace("Unable to use TL to authenticate user on " + siid + ", trying a direct login attempt to the server.");
			}

			// Direct login is used only when no handler object is held at this point.
			if (o == null) {
				try {
					SystemObjectDM systemDM = (SystemObjectDM) ManagerRegistry.getManagerOrFail("NETWORK.SystemObjectDM", getSuffix());
					SystemObject systemObject = systemDM.get(siid);
					// Failures on the direct path surface as ResourceUnavailableException, not
					// SecurityException, so the caller sees the system as unavailable rather than
					// the password as wrong.
					if (systemObject == null) {
						throw new ResourceUnavailableException("System " + siid.getID() + " is not defined.");
					}
					address = systemObject.getAddress();

					logger.trace("Create login handler to " + address);
					AS400LoginHandlerAM loginAM = new AS400LoginHandlerAM(address);
					if (!loginAM.isSystemAvailable()) {
						throw new ResourceUnavailableException("System " + address + " is not available at the moment.");
					}

					o = loginAM;
				} catch (DataException ex) {
					throw new ResourceUnavailableException("Unable to perform password validation.", ex);
				}
			}

			// A null result means accepted; any text is the handler's reason for rejecting.
			String problem = ((ILoginHandlerAM) o).validateUser(username, plainTextPassword);
			if (problem != null) {
				throw new SecurityException("The server " + address + " says the login is invalid: " + problem);
			}
		}
	}

	/**
	 * Never returns null. It gives an empty array when there is no peer, no descriptor, or the
	 * descriptor has no addresses.
	 */
	public String[] getAddresses() throws ResourceUnavailableException {
		PeerDescriptor pd = null;
		if (hostPeer != null) {
			pd = hostPeer.getPeerDescriptor();
		} else if (nodePeer != null) {
			pd = nodePeer.getPeerDescriptor();
		}

		if (pd != null) {
			String[] pdAdd = pd.getAddresses();
			if (pdAdd != null) {
				return pdAdd;
			}
		}

		return new String[0];
	}

	@Override
	public String[] getAddressesForHostname(String hostName) throws ResourceUnavailableException {
		if (hostName != null) {
			try {
				InetAddress[] inetAddresses = InetAddress.getAllByName(hostName);
				if (inetAddresses != null && inetAddresses.length > 0) {
					String[] addresses = new String[inetAddresses.length];
					for (int i = 0; i < inetAddresses.length; i++) {
						addresses[i] = inetAddresses[i].getHostAddress();
					}
					return addresses;
				}
			} catch (Exception ex) {
				logger.debug("Error retrieving a list of address for the host " + hostName, ex);
			}
		}

		return new String[0];
	}

	/**
	 * Verifies a username and plain text password against a remote system via
	 * TL. If successful, the user identity will be encrypted and returned for
	 * storage.
	 * 
	 * @param rootUserName
	 *            Name of the current user. If its UserIdentity exists it will
	 *            be used to store the returned UserIdentity of the latest
	 *            entity.
	 * @param targetSystem
	 *            The SystemIID of the system on which the username and
	 *            password will be validated.
	 * @param userProfile
	 *            The username (user profile) on the target system to validate.
	 * @param plainTextPassword
	 *            The plain text password to validate.
	 * @throws ResourceUnavailableException
	 *             If something goes wrong with the remote system and the
	 *             validation cannot be performed.
	 * @throws SecurityException
	 *             If the username or password are invalid or the profile is
	 *             disabled.
	 */
	public UserIdentity verifyUserProfile(String rootUserName, SystemIID targetSystem, String userProfile, char[] plainTextPassword)
			throws ResourceUnavailableException {
		// Unlike the UserIdentity overloads, this one always saves. If no root identity is stored
		// for rootUserName, a new one is created keyed by this manager's own SystemIID, e.g. a
		// peer on system 7 gives "7".
		ValidationHelper.checkForNullAndBlank("Root user name", rootUserName);
		ValidationHelper.checkForNull("SystemIID", targetSystem);
		ValidationHelper.checkForNullAndBlank("User name", userProfile);

		try {
			doAuthCheck(targetSystem, userProfile, plainTextPassword);

			EncryptUtilAM encryptUtil = (EncryptUtilAM) ManagerRegistry.getManagerOrFail("COMMON.EncryptUtilAM");
			String encryptedPassword = encryptUtil.encodeCharToBase64(plainTextPassword);

			UserIdentity newIdentity = new UserIdentity(userProfile, "" + targetSystem.getID());
			newIdentity.setEncryptedPassword(encryptedPassword);
			// 1 = password validated
			newIdentity.setPasswordState(1);

			UserIdentityDM uidyDM = (UserIdentityDM) ManagerRegistry.getManagerOrFail("COMMON.UserIdentityDM");
			UserIdentity rootIdentity = uidyDM.getIdentity(rootUserName);
			if (rootIdentity == null) {
				rootIdentity = new UserIdentity(rootUserName, "" + getSystemIID().getID());
			}

			rootIdentity.addIdentity(newIdentity);
			uidyDM.save(rootIdentity);

			return rootIdentity;
		} catch (DataException ex) {
			throw new ResourceUnavailableException("Unable to perform password validation.", ex);
		} catch (ActionFailedException ex) {
			throw new ResourceUnavailableException("Unable to perform password validation.", ex);
		}
	}

	/**
	 * Only -204 is recognised, and only with a host peer. Every other code, and any call without a
	 * host peer, returns false.
	 */
	public boolean isPermissionGranted(int permission) throws ResourceUnavailableException {
		// -204 is the consolidated reporting function
		if (permission == -204 && hostPeer != null) {
			return hostPeer.getHostPermissions().isAllowed("Network.CONSOLIDATED_REPORTING");
		}

		return false;
	}

}
