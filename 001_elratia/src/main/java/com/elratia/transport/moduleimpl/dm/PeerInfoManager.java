package com.elratia.transport.moduleimpl.dm;

import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.RoutableBasicIdentifier;
import com.elratia.common.core.network.INetworkHostInfoManager;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.ProductProxy;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.network.SystemProxy;
import com.elratia.common.core.service.Service;
import com.elratia.common.core.service.ServiceDescriptor;
import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.TargetVersionInfo;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.core.xml.ObjectPair;
import com.elratia.common.core.xml.XMLReflector;
import com.elratia.common.core.xml.XMLUtil;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.HeavyweightPeerConfig;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.PeerStats;
import com.elratia.common.tl.access.TLManagerFactory;
import com.elratia.common.tl.busobj.DataManagerEntry;
import com.elratia.common.tl.dm.IPeerInfoManager;
import com.elratia.common.tl.ex.NotConnectedException;
import com.elratia.common.tl.ex.NotUniqueException;
import com.elratia.common.tl.ex.RemoteManagerNotFoundException;
import com.elratia.common.tl.module.GenericJarModule;
import com.elratia.common.tl.module.Module;
import com.elratia.common.tl.module.ModuleDescriptor;
import com.elratia.common.tl.module.ModuleInfo;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.LoggerConfig;

/**
 * The PeerInfoManager provides information about the peer it is bound to
 * (routing table, configuration, running modules and services, logging level)
 * and resolves identifiers into PeerIDs.
 *
 */
public class PeerInfoManager extends AbstractManager implements IPeerInfoManager {

	private static final Logger logger= LogManager.getLogger(PeerInfoManager.class);

	private HeavyweightPeer peer;

	/**
	 * These three values equal the Log4j 2 intLevel of INFO, DEBUG and TRACE. That lets
	 * getLoggingLevel return the root logger's intLevel directly and have it compare against them.
	 */
	public static final int INFO_INT = 400;

	public static final int DEBUG_INT = 500;

	public static final int TRACE_INT = 600;

	public static final String INFO_ID = "INFO";

	public static final String DEBUG_ID = "DEBUG";

	public static final String TRACE_ID = "TRACE";

	/**
	 * Create a new PeerInfoManager for the specified peer.
	 *
	 * @param peer the peer
	 */
	public PeerInfoManager(HeavyweightPeer peer) {
		this.peer = peer;

		setName("PEER.PeerInfoManager");
	}

	/**
	 * Tries to find the specified peer. The peer is first searched for in the
	 * local routing table, but if it's not found there and not in the specified
	 * "uselessPeers" list, this Peer will contact the Gateway(s) and attempt to
	 * locate the peer there.
	 *
	 * @param target
	 *            what to search for
	 * @param uselessPeers
	 *            don't ask these Peers or check the routing table using this
	 *            sublist
	 * @return the Peer's PeerID, if found; null otherwise
	 * @throws NotConnectedException
	 *             if this Peer is not connected to a GatewayPeer
	 * @throws NotUniqueException
	 *             if more than one match is found, and the target descriptor
	 *             does not contain enough information to uniquely identify a
	 *             Peer instance
	 */
	@Override
	public PeerID findPeer(PeerDescriptor target, PeerID[] uselessPeers) throws NotConnectedException,
			NotUniqueException {
		return peer.findPeer(target, uselessPeers);
	}

	@Override
	public PeerStats[] getAllPeerStats() {
		return peer.getAllStats();
	}

	@Override
	public String getPeerBuildInfo() {
		return "101";
	}

	/**
	 * Gets a textual representation of the contents of the Config object this
	 * peer is using.
	 */
	@Override
	public String getPeerConfig() {
		try {
			HeavyweightPeerConfig config = peer.getConfig();
			// Any failure while reflecting or serializing the config is rethrown unchecked, so
			// callers get no checked exception to handle.
			return XMLUtil.documentToString(XMLReflector.writeObject(config));
		} catch (Exception ex) {
			throw new RuntimeException("Unable to convert the Config object to a text representation.", ex);
		}
	}

	/**
	 * @return the int level of the root logger, e.g. one of the INFO/DEBUG/TRACE_INT constants above.
	 */
	@Override
	public int getLoggingLevel() {
		// This is the raw Log4j 2 intLevel, so it can be a level outside the three constants, e.g.
		// 300 for WARN.
		return LogManager.getRootLogger().getLevel().intLevel();
	}

	@Override
	public PeerID[] getPeersFromRoutingTable() {
		return peer.getPeersFromRoutingTable();
	}

	@Override
	public Properties getSystemProperties() {
		return System.getProperties();
	}

	@Override
	public Date getWhenStarted() {
		return peer.getWhenStarted();
	}

	@Override
	public DataManagerEntry[] listManagers() throws ResourceUnavailableException {
		Collection<IAbstractManager> collection = ManagerRegistry.getManagers();
		ArrayList<IAbstractManager> list = new ArrayList<IAbstractManager>(collection);

		// Sort the list by name.
		Collections.sort(list, new Comparator<IAbstractManager>() {
			@Override
			public int compare(IAbstractManager m1, IAbstractManager m2) {
				String n1 = m1.getName();
				String n2 = m2.getName();
				return n1.compareTo(n2);
			}
		});

		DataManagerEntry[] array = new DataManagerEntry[list.size()];
		Iterator<IAbstractManager> iterator = list.iterator();
		int i = 0;
		while (iterator.hasNext()) {
			IAbstractManager mgr = iterator.next();
			array[i] = new DataManagerEntry(mgr);
			++i;
		}
		return array;
	}

	/**
	 * Lists ALL running Modules according to the perspective of the Peer.
	 *
	 * @return one row per module: [0] the ModuleDescriptor, [1] the ModuleInfo.
	 */
	@Override
	public Object[][] listRunningModules() {
		Module[] moduleArray = peer.listModules();
		Object[][] array = new Object[moduleArray.length][2];
		for (int i = 0; i < array.length; ++i) {
			Module module = moduleArray[i];
			moduleArray[i] = null;
			array[i][0] = module.getDescriptor();
			// Only jar modules carry real ModuleInfo. Other modules get one built from their
			// descriptor's product name and specific version, with the file named "NA".
			if (module instanceof GenericJarModule) {
				GenericJarModule jarModule = (GenericJarModule) module;
				array[i][1] = jarModule.getInfo();
			} else {
				ModuleDescriptor desc = module.getDescriptor();
				array[i][1] = new ModuleInfo(desc.getProductName(), new File("NA"), desc.getSpecificVersion());
			}
		}
		return array;
	}

	@Override
	public ServiceDescriptor[] listRunningServices() {
		ServiceDescriptor[] serviceArray = peer.listServices();
		ArrayList<ServiceDescriptor> list = new ArrayList<ServiceDescriptor>();
		for (int i = 0; i < serviceArray.length; ++i) {
			// A listed service that can no longer be found by name is dropped, and so is one not
			// in the RUNNING state. The survivors keep listServices order.
			Service service = peer.getService(serviceArray[i].getName());
			if ((service != null) && (service.getStatus() == Service.RUNNING))
				list.add(serviceArray[i]);
		}
		ServiceDescriptor[] array = new ServiceDescriptor[list.size()];
		list.toArray(array);
		return array;
	}

	/**
	 * Attempts to locate a Peer or Peers that might "match" to the receiving
	 * Peer's descriptor.
	 *
	 * @param search
	 *            the template PeerDescriptor to attempt to match
	 * @return a PeerID[] with an entry for each PeerID that might identify a
	 *         peer that matches the PeerDescriptor. <b>Note:</b> An array of
	 *         length 0 may be returned. This implies no Peer currently connected
	 *         to this one was matched.
	 */
	@Override
	public PeerID[] searchRoutingTableFor(PeerDescriptor search) {
		return peer.searchRoutingTableFor(search);
	}

	/**
	 * Search for targets based on their Hardware key and Instance Identifier.
	 *
	 * @param hardwareKey the hardware key of the target
	 * @param identifier - the instance of the object
	 * @return a PeerID[] with an entry for each matching PeerID. <b>Note:</b>
	 *         An array of length 0 may be returned.
	 */
	@Override
	public PeerID[] searchRoutingTableFor(String hardwareKey, Serializable identifier) {
		return peer.searchRoutingTableFor(hardwareKey, identifier);
	}

	/**
	 * @param level one of INFO_INT, DEBUG_INT, TRACE_INT
	 */
	@Override
	public void setLoggingLevel(int level) throws IOException {

		String configLevel = null;
		LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
		LoggerConfig logConfig = ctx.getConfiguration().getRootLogger();

		// Values other than the three constants leave the root level unchanged and leave
		// configLevel null.
		if (Equal.isEqual(level, INFO_INT)) {
			logConfig.setLevel(Level.INFO);
			ctx.updateLoggers();
			configLevel = "INFO";
		}

		if (Equal.isEqual(level, DEBUG_INT)) {
			logConfig.setLevel(Level.DEBUG);
			ctx.updateLoggers();
			configLevel = "DEBUG";
		}

		if (Equal.isEqual(level, TRACE_INT)) {
			logConfig.setLevel(Level.TRACE);
			ctx.updateLoggers();
			configLevel = "TRACE";
		}

		// Logging at the root logger's own level means this message is never filtered out.
		logger.log(logConfig.getLevel(), "Logging level has been changed to " + logConfig.toString() + " " + configLevel);

		// Update the Config and save the changes.
		HeavyweightPeerConfig config = peer.getConfig();
		// Without a config, only the live logger is changed and nothing is persisted.
		if (config == null)
			return;

		ObjectPair[] settings = config.getLog4jSettings();
		ObjectPair theSetting = null;
		for (int i = 0; i < settings.length; ++i) {
			String key = (String) settings[i].getKey();
			// The key is matched case-insensitively, and only the first matching entry is used.
			if (key.equalsIgnoreCase("log4j.rootLogger")) {
				theSetting = settings[i];
				break;
			}
		}

		if (theSetting == null) {
			theSetting = new ObjectPair("log4j.rootLogger", configLevel);
		} else {
			String value = (String) theSetting.getValue();
			int comma = value.indexOf(",");
			if (comma < 0) {
				theSetting.setValue(configLevel);
			} else {
				// Everything from the first comma onward is kept, so only the level is replaced.
				// For example, "INFO, A1" set to DEBUG_INT becomes "DEBUG, A1".
				value = configLevel + value.substring(comma);
				theSetting.setValue(value);
			}
		}
		// Removing by key before adding means the config holds exactly one rootLogger entry. This
		// holds whether the pair was found or newly created.
		config.removeLog4jSetting((String) theSetting.getKey());
		config.addLog4jSetting(theSetting);

		// The change is written to disk only when the peer was loaded from a config file.
		if (peer.getConfigPath() != null)
			peer.saveConfig();
	}

	@Override
	public boolean testSocket(String address, int port) {
		Socket socket = null;

		try {
			socket = new Socket(address, port);
			return true;
		} catch (Exception ex) {
			return false;
		} finally {
			try {
				socket.close();
			} catch (Exception ex) {
				// We just want to make sure the socket gets closed if it was opened...
			}
		}
	}

	@Override
	public TargetVersionInfo getVersionInfo() {
		return peer.getVersionInfo();
	}

	@Override
	public PeerID resolveIdentifier(BasicIdentifier id) {
		// A null identifier is rejected up front. Any identifier type other than the three handled
		// below throws IllegalArgumentException.
		ValidationHelper.checkForNull("Identifier", id);

		if (id instanceof RoutableBasicIdentifier)
			return resolvePeer((RoutableBasicIdentifier) id);
		else if (id instanceof ProductIID)
			return resolveProduct((ProductIID) id);
		else if (id instanceof SystemIID)
			return resolveSystem((SystemIID) id, null);
		else
			throw new IllegalArgumentException("Unable to resolve identifier type " + id.getClass().getName());
	}

	private PeerID resolvePeer(RoutableBasicIdentifier ri) {
		PeerDescriptor pd;
		// By hardware key, looking for an exact match.
		PeerID[] matches = peer.searchRoutingTableFor(ri.getHardwareHash(), ri.getInstanceIdentifier());
		// The local routing table is tried first, and its first match wins. The gateways are asked
		// only when it has none.
		if (matches.length > 0) {
			return matches[0];
		}

		// Ok, lets ask the gateways.
		matches = searchGatewaysFor(ri.getHardwareHash(), ri.getInstanceIdentifier(), ri);
		// Gateway results come from a HashSet. When several peers match, which one is returned is
		// not fixed.
		if (matches.length > 0) {
			return matches[0];
		}

		pd = new PeerDescriptor();
		throw new RemoteManagerNotFoundException(pd, "For Peer " + ri, 0, null);
	}

	/**
	 * Converts a ProductIID into a result. If the product refers to a node
	 * product, that node product is looked up first; the product's system is
	 * then resolved using the product's location.
	 *
	 * @throws RemoteManagerNotFoundException if the for any reason the resolution
	 * failed.
	 */
	private PeerID resolveProduct(ProductIID piid) {
		INetworkHostInfoManager mgr = (INetworkHostInfoManager) ManagerRegistry
				.getManagerStartsWith("COMMON.NetworkHostInfoManager");
		ProductProxy product = null;
		try {
			product = mgr.get(piid);
		} catch (Exception ex) {
			// Lookup failures and unknown products are both reported as
			// RemoteManagerNotFoundException, with this peer's descriptor.
			throw new RemoteManagerNotFoundException(peer.getRemotePeerID().getPeerDescriptor(), piid.toString(), 0, ex);
		}
		if (product == null)
			throw new RemoteManagerNotFoundException(peer.getRemotePeerID().getPeerDescriptor(), piid.toString(), 0, null);

		// A nonzero node product IID redirects the lookup to that node product. Its system and
		// location are then used instead of the original product's.
		if (product.getNodeProductIID() != 0) {
			try {
				product = mgr.get(new ProductIID(product.getNodeProductIID()));
			} catch (Exception ex) {
				throw new RemoteManagerNotFoundException(peer.getRemotePeerID().getPeerDescriptor(), "For Node " + piid.toString(), 0, ex);
			}
			if (product == null)
				throw new RemoteManagerNotFoundException(peer.getRemotePeerID().getPeerDescriptor(), "For Node " + piid.toString(), 0, null);
		}

		return resolveSystem(new SystemIID(product.getSystemIID()), product.getLocation());
	}

	private PeerID resolveSystem(SystemIID siid, Serializable identifier) {
		INetworkHostInfoManager mgr = (INetworkHostInfoManager) ManagerRegistry
				.getManagerStartsWith("COMMON.NetworkHostInfoManager");
		SystemProxy system = null;

		logger.trace("Resolving System " + siid);

		try {
			system = mgr.get(siid);
		} catch (Exception ex) {
			throw new RemoteManagerNotFoundException(peer.getRemotePeerID().getPeerDescriptor(), siid.toString(), 0, ex);
		}
		if (system == null)
			throw new RemoteManagerNotFoundException(peer.getRemotePeerID().getPeerDescriptor(), siid.toString(), 0, null);

		String hardwareKey = system.getHardwareKey();
		// The same identifier narrows both the local search and the gateway search.
		PeerID[] matches = peer.searchRoutingTableFor(hardwareKey, identifier);

		logger.trace("Resolving System for hardware key " + hardwareKey);

		// 0 matches means we don't know about the system as a peer.
		// Ask the Gateways
		if (matches.length == 0) {
			matches = searchGatewaysFor(hardwareKey, identifier, siid);
			if (matches.length == 0) {
				PeerDescriptor pd = new PeerDescriptor();
				// Only use the addresses, not the name.
				pd.addAddress(system.getAddress());
				throw new RemoteManagerNotFoundException(pd, "For System " + siid.toString(), 0, null);
			}
		}

		// 1 match means that is as good as its gonna get.
		if (matches.length == 1) {
			return matches[0];
		}

		// Two or more means pick the best one out of them:
		// a host peer wins outright, otherwise the last node peer.

		PeerID nodePeerID = null;
		// A HOST peer returns immediately. Among NODE peers, the last one seen is kept.
		for (int i = 0; i < matches.length; ++i) {
			PeerDescriptor pd = matches[i].getPeerDescriptor();
			if (pd.getType() == PeerDescriptor.HOST) {
				return matches[i];
			} else if (pd.getType() == PeerDescriptor.NODE) {
				nodePeerID = matches[i];
			}
		}

		if (nodePeerID != null) {
			return nodePeerID;
		} else {
			// No peer of type 1 or 2, just return the first one.
			return matches[0];
		}
	}

	/**
	 * Asks every gateway (except this peer) to search its routing table.
	 *
	 * @param hardwareKey the hardware key to look for
	 * @param identifier - the entity to look for on the gateway
	 * @param loggingID identifier used in the log message if a gateway can't be asked
	 * @return the distinct matches from all gateways
	 */
	private PeerID[] searchGatewaysFor(String hardwareKey, Serializable identifier, BasicIdentifier loggingID) {
		// The set removes duplicates when several gateways report the same peer.
		HashSet<PeerID> set = new HashSet<PeerID>();
		PeerID myPeerID = peer.getRemotePeerID();

		PeerID[] hostIDArray = peer.getGatewaysFromRoutingTable();
		IPeerInfoManager hostMgr = null;
		for (int i = 0; i < hostIDArray.length; ++i) {
			PeerID hostID = hostIDArray[i];
			// Don't ask yourself.
			if (hostID.equals(myPeerID))
				continue;

			try {
				hostMgr = (IPeerInfoManager) TLManagerFactory.createProxy(IPeerInfoManager.class, peer, hostID,
						"PEER.PeerInfoManager", -1);
				PeerID[] matches = hostMgr.searchRoutingTableFor(hardwareKey, identifier);
				for (int j = 0; j < matches.length; ++j)
					set.add(matches[j]);
			} catch (Exception ex) {
				logger.debug("Unable to ask Host " + hostIDArray[i] + " for information about " + loggingID, ex);
			}
		}

		PeerID[] array = new PeerID[set.size()];
		set.toArray(array);
		return array;
	}

}
