package com.elratia.common.tl.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.service.ServiceDescriptor;
import com.elratia.common.core.util.TargetVersionInfo;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.PeerStats;
import com.elratia.common.tl.busobj.DataManagerEntry;
import com.elratia.common.tl.ex.NotConnectedException;
import com.elratia.common.tl.ex.NotUniqueException;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.Properties;

public interface IPeerInfoManager extends IAbstractManager
{
	/**
	 * The name of the instance of this Manager interface. all implementations of this interface should be an instance of
	 * this name.
	 */
	public static final String NAME = "PEER.PeerInfoManager";

	/**
	 * Finds a peer matching the descriptor you provide and returns its peer ID.
	 * 
	 * @param searchDescriptor a Peer Descriptor that has minimum information for the peer you wish to find.
	 * @param excludePeers an array of peers to exclude from the search. This would typically be the array of peers who
	 *        have already been searched and did not produce a valid target
	 * @return the peer id of the matching peer
	 * @throws NotConnectedException when the peer has been found, but is not currently connected
	 * @throws NotUniqueException when the peer descriptor does not provide enough information for a unique peer
	 */
	PeerID findPeer(PeerDescriptor searchDescriptor, PeerID[] excludePeers) throws NotConnectedException, NotUniqueException;

	/**
	 * Returns an array of peers known to this Peer from its routing table.
	 * 
	 * @return {@code PeerID[] }
	 */
	PeerID[] getPeersFromRoutingTable();

	/**
	 * Returns an array of PeerIDs that are known to match the search criteria from the routing table
	 * 
	 * @param search a {@link PeerDescriptor}
	 * @return {@code PeerID[] }
	 */
	PeerID[] searchRoutingTableFor(PeerDescriptor search);

	/**
	 * Returns an array of PeerIDs that are known to match the search criteria from the routing table. This is a
	 * simplified form of the other routing table search command.
	 * 
	 * @return an array of {@link PeerID }s
	 * @param fieldName a field name of a {@link PeerDescriptor }
	 * @param value a value for the field
	 * @see PeerDescriptor
	 * @see com.elratia.common.tl.PeerID
	 */
	PeerID[] searchRoutingTableFor(String fieldName, Serializable value);

	/**
	 * Returns a listing of statistics on the peers attached to this peer.
	 * 
	 * @return {@code PeerStats[] }
	 * @see PeerStats
	 */
	PeerStats[] getAllPeerStats();

	/**
	 * Returns the instant in time that this peer was last started
	 * 
	 * @return {@code Date }
	 */
	Date getWhenStarted();

	/**
	 * Get the current logging level for the peer.
	 */
	int getLoggingLevel();

	/**
	 * Set the logging level for the peer.
	 * 
	 * @param level an integer representing the new logging level.
	 */
	void setLoggingLevel(int level) throws IOException;

	/**
	 * Test a socket to see if it can be connected to from this peer
	 * 
	 * @param host The host to connect to
	 * @param port The port to attempt the connection on
	 * @return {@code true} if the connection can be opened, {@code false} if it cannot
	 */
	boolean testSocket(String host, int port);

	/**
	 * Returns information on the target server we are connected to.
	 * 
	 * @return a {@link TargetVersionInfo } object based on this local peer's system.
	 * @see TargetVersionInfo
	 */
	TargetVersionInfo getVersionInfo();

	/**
	 * Lists all Data Managers that are available (running) on this peer
	 * 
	 * @return {@code DataManagerEntry[] }
	 * @throws ResourceUnavailableException
	 */
	DataManagerEntry[] listManagers() throws ResourceUnavailableException;

	/**
	 * List modules that are currently running by this peer
	 * 
	 * @return {@code Object[][] }
	 */
	Object[][] listRunningModules();

	/**
	 * List the services running on this peer.
	 * 
	 * @return {@code ServiceDescriptor[] }
	 */
	ServiceDescriptor[] listRunningServices();

	/**
	 * Returns the build information of this peer as a string.
	 */
	String getPeerBuildInfo();

	/**
	 * Returns the configuration the peer loaded on startup.
	 */
	String getPeerConfig();

	/**
	 * Returns this peer's system properties. This can be helpful in ensuring that it is running with a compatible Java
	 * Virtual Machine.
	 * 
	 * @return the system properties object containing system information for this peer
	 * @see java.util.Properties
	 */
	Properties getSystemProperties();

	/**
	 * Resolves an identifier and returns the peerID for the peer that matches
	 * 
	 * @param id a basicIdentifier
	 */
	PeerID resolveIdentifier(BasicIdentifier id);
}
