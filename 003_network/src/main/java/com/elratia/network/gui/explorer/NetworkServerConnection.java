package com.elratia.network.gui.explorer;

import com.elratia.common.as400.access.ValidateAS400Connection;
import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.access.ServerHelper;
import com.elratia.common.client.components.ChangePasswordDialog;
import com.elratia.common.client.components.LogonDialog;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.explorer.ExplorerNode;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.client.util.HSSwingWorker;
import com.elratia.common.client.xml.ConnectionInfoManagerXML;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserCredential;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.dm.UserIdentityDM;
import com.elratia.common.core.event.EventQueue;
import com.elratia.common.core.event.GenericEvent;
import com.elratia.common.core.event.SimpleEventListener;
import com.elratia.common.core.network.INetworkHostInfoManager;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.RelMod;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.SimplePeer;
import com.elratia.common.tl.access.TLManagerFactory;
import com.elratia.common.tl.ex.InvalidCredentialsException;
import com.elratia.common.tl.ex.NotUniqueException;
import com.elratia.common.tl.ex.PeerAlreadyConnectedException;
import com.elratia.common.tl.ex.PeerConnectException;
import com.elratia.common.tl.ex.PeerNotLicensedException;
import com.elratia.common.tl.ex.UnknownPeerException;
import com.elratia.common.tl.network.DuplicateIdentifierException;
import com.elratia.common.tl.network.HostStartingException;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.gui.ConnectedPeerID;
import com.elratia.network.gui.mapcenter.HostInfo;

import java.awt.Window;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NetworkServerConnection implements ServerHelper {

	/*
	 * General Variables
	 */

	protected static Logger logger = LogManager.getLogger(NetworkServerConnection.class);

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(NetworkServerConnection.class);

	private Set<ProductIID> hostProductIIDSet = Collections.synchronizedSet(new HashSet<ProductIID>());
	/**
	 * Connected hosts keyed by connection OID as a decimal string, the same key used by the
	 * connecting and removed maps.
	 */
	private Map hostIdMap = Collections.synchronizedMap(new HashMap());

	private Map connectingHostIdMap = Collections.synchronizedMap(new HashMap());
	private Map removedHostIdMap = Collections.synchronizedMap(new HashMap());

	/**
	 * Master maps keyed by host product IID; each value is that host's map of node or product
	 * infos used to detect duplicates across hosts.
	 */
	private Map nodeInfoMasterMap = Collections.synchronizedMap(new HashMap());
	private Map nodePeerIDMap = Collections.synchronizedMap(new HashMap());
	private Map productInfoMasterMap = Collections.synchronizedMap(new HashMap());

	protected NETExplorerFrame frame = null;

	protected ConnectionInfoManagerXML connectionInfoMgr;
	protected EventQueue connectEventQueue;
	protected Object lockObject = new Object();

	public NetworkServerConnection(NETExplorerFrame frame, ConnectionInfoManagerXML connectionInfoMgr) {
		this.frame = frame;
		this.connectionInfoMgr = connectionInfoMgr;
		this.connectEventQueue = new EventQueue();
	}

	/**
	 * A convenience method to add an event to the connectEventQueue for processing (non-blocking)
	 * 
	 * @param ev A valid GenericEvent to add to the queue to process
	 */
	public void addEvent(GenericEvent ev) {
		addEvent(ev, false);
	}

	/**
	 * A convenience method to add an event to the connectEventQueue for processing
	 * 
	 * @param ev A valid GenericEvent to add to the queue to process
	 * @param waitForCompletion A boolean which when set to true will cause this process to be blocking
	 */
	public void addEvent(GenericEvent ev, boolean waitForCompletion) {
		connectEventQueue.addEvent(ev, waitForCompletion);
	}

	/**
	 * Add a listener to the event queue that processes connection events.
	 * 
	 * @param listener The listener for connection events.
	 */
	public void addConnectionListener(SimpleEventListener listener) {
		connectEventQueue.addListener(listener);
	}

	public ConnectedPeerID getCurrentConnection(ConnectionInfo connectionInfo) {

		// With no connection at all, this returns null before connectionInfo is read, so a null
		// connectionInfo does not fail here.
		if (this.hostIdMap == null || this.hostIdMap.isEmpty()) {
			return null;
		}

		ConnectedPeerID newConn = this.isConnected(Long.toString(connectionInfo.getOid()));

		return newConn;
	}

	public ConnectedPeerID isConnected(String connectionOID) {
		ValidationHelper.checkForNullAndBlank("ConnectionInfo", connectionOID);
		ConnectedPeerID id;
		synchronized (hostIdMap) {
			id = (ConnectedPeerID) hostIdMap.get(connectionOID);
		}
		return id;
	}

	/**
	 * Connects to the peer for the given connect to.  Returns true on success.
	 * 
	 * @param hostInfo - The host info to connect to (will be filled in with the connection info
	 * on a successful connection).
	 * @return - true on a successful connection.
	 */
	public boolean connectToPeer(INETHostInfo hostInfo, ConnectionInfo connectionInfo) {

		String strOID = Long.toString(connectionInfo.getOid());

		ConnectedPeerID idObject = null;

		// Exceptions that the inner connect does not handle are shown here and reset the status; a
		// null result with no exception only returns false.
		try {
			idObject = this.connectToPeer(connectionInfo);
		} catch (Exception ex) {
			logger.error("Error Connecting Host ", ex);
			this.setConnectionStatus(strOID, ConnectedPeerID.STATUS_DISCONNECTED);
			frame.setStatusBarText(rbh.getMsg("Sts_Connect_Failed", connectionInfo.getSystemAlias()));
			ThrowableDialog.showThrowable(frame, rbh.getMsg("Sts_Connect_Failed", connectionInfo.getSystemAlias()), ex);
		}

		if (idObject != null) {
			hostInfo.setSystemIID(idObject.getSystemIID());
			hostInfo.setProductIID(idObject.getProductIID());

			// The disconnectable flag is copied only for HostInfo, since it is not part of
			// INETHostInfo.
			if (hostInfo instanceof HostInfo) {
				((HostInfo) hostInfo).setDisconnectable(idObject.isDisconnectable());
			}

			return true;

		} else {
			return false;
		}

	}

	public ConnectedPeerID getConnectedPeerID(PeerID peerId) {
		SimplePeer hostGuiPeer = frame.getGuiPeer();
		// Without a GUI peer, no peer ID lookup is done.
		if (hostIdMap == null || hostGuiPeer == null || peerId == null) {
			return null;
		}

		Iterator iter = hostIdMap.values().iterator();
		while (iter.hasNext()) {
			ConnectedPeerID connPeerId = (ConnectedPeerID) iter.next();
			if (peerId.equals(connPeerId.getPeerId())) {
				return connPeerId;
			}
		}

		return null;
	}

	/**
	 * Like getConnectedPeerID, but also searches recently disconnected peers, so late events from
	 * a dropped peer can still be matched.
	 */
	public ConnectedPeerID getDisonnectedPeerID(PeerID peerId) {
		SimplePeer hostGuiPeer = frame.getGuiPeer();
		if (hostIdMap == null || hostGuiPeer == null || peerId == null) {
			return null;
		}

		// Scan active peer ids for a match.
		Iterator iter = hostIdMap.values().iterator();
		while (iter.hasNext()) {
			ConnectedPeerID connPeerId = (ConnectedPeerID) iter.next();
			if (peerId.equals(connPeerId.getPeerId())) {
				return connPeerId;
			}
		}

		// Scan recently disconnected peer ids for a match.
		iter = removedHostIdMap.values().iterator();
		while (iter.hasNext()) {
			ConnectedPeerID connPeerId = (ConnectedPeerID) iter.next();
			if (peerId.equals(connPeerId.getPeerId())) {
				return connPeerId;
			}
		}

		// No match found.
		return null;
	}

	public boolean disconnect(ExplorerNode exNode, PeerDescriptor descriptor) {
		ConnectionInfo ci = (ConnectionInfo) exNode.getLoadKey();
		String alias = ci.getSystemAlias();
		try {
			// Status 1 is set while the disconnect runs and 0 once it has finished.
			setConnectionStatus(Long.toString(ci.getOid()), ConnectedPeerID.STATUS_DISCONNECT_REQUESTED);
			frame.setStatusBarText(rbh.getMsg("Sts_Disconnecting", alias));
			disconnect((ProductIID) exNode.getIdentifier(), ci, descriptor);
			exNode.setIdentifier(null);
			frame.setStatusBarText(rbh.getMsg("Sts_Disconnected", alias));
			setConnectionStatus(Long.toString(ci.getOid()), ConnectedPeerID.STATUS_DISCONNECTED);
			return true;
		} catch (NotUniqueException ex) {
			// Disconnect can throw a not unique exception while it is in the
			// process of cleaning up resourses.
			logger.debug("The peer " + descriptor + " is not unique, multiple matches found.", ex);
			frame.setStatusBarText(rbh.getMsg("Sts_Disconnect_Failed", alias));
			return false;
		}
	}

	/**
	 * Issues a connectToPeer on the associated peer in the hostGUIPeer.
	 * 
	 * @param connectionInfo - The connection to connect to
	 * 
	 * @return - The connected peer ID info that was added to our map, or null on failure.
	 */
	public ConnectedPeerID connectToPeer(ConnectionInfo connectionInfo) {

		SimplePeer hostGuiPeer = frame.getGuiPeer();
		// The password is cleared at the start of every connect, so credentials come only from the
		// saved ConnectionInfo or from the logon prompt.
		connectionInfo.setPassword(null);
		connectionInfo.makePeerDescriptor();
		ConnectedPeerID peer = this.getCurrentConnection(connectionInfo);
		boolean gotOne = false;
		boolean prompt = true, savedPwd = false;

		if (peer == null) {

			ConnectionInfo savedCI = connectionInfoMgr.getByOid(connectionInfo.getOid());
			if (savedCI != null) {
				savedPwd = (savedCI.getPassword() != null && savedCI.getPassword().trim().length() > 0);
				// The prompt is skipped only when the saved entry has both a non-blank user name
				// and a non-blank password.
				if (savedCI.getUserName().trim().length() > 0 && savedPwd) {
					connectionInfo.setUserName(savedCI.getUserName());
					connectionInfo.setPassword(savedCI.getPassword());
					prompt = false;
				}
			}

			// Any missing user name or password forces the prompt, even if prompt was already
			// cleared above.
			if ((prompt || (connectionInfo.getUserName() == null) || (connectionInfo.getUserName().length() == 0)
					|| (connectionInfo.getPassword() == null) || (connectionInfo.getPassword().length() == 0))) {
				prompt = true;
			}

			if (prompt) {
				HSSwingWorker worker = new HSSwingWorker() {
					boolean gotNewConnection = false;

					@Override
					public Object construct() {
						boolean isOk = false;
						LogonDialog ld = new LogonDialog(frame, connectionInfo.getSystemName(),
								connectionInfo.getUserName(), connectionInfo.getPassword(), null);
						ld.showCentered();
						if (ld.isOkButtonPressed()) {
							connectionInfo.setUserName(ld.getUserName());
							connectionInfo.setPassword(new String(ld.getPassword()));
							isOk = true;
						}
						return new Boolean(isOk);
					}

					@Override
					public void finished() {

					}
				};

				worker.start();
				// Blocks until the logon dialog closes; a cancelled dialog ends the connect with
				// null.
				gotOne = ((Boolean) worker.get()).booleanValue();
				if (!gotOne) {
					return null;
				}
			}

			peer = getConnection(connectionInfo, savedPwd);
			if (peer == null) {
				return null;
			}
		}

		try {
			// Runs for existing connections too, so the host and node identifiers are checked
			// again and the node maps refreshed each time.
			ConnectedPeerID connectedPeerID = this.checkPeerIDs(hostGuiPeer, peer, false);
			return finishConnection(hostGuiPeer, peer, connectionInfo, connectedPeerID);
		} catch (Exception ex) {
			ThrowableDialog.showThrowable(frame, rbh.getText("error_connecting"),
					rbh.getMsg("error_connect_action"), ex);
			return null;
		}
	}

	/**
	 * @param connectionInfo
	 */
	private ConnectedPeerID getConnection(ConnectionInfo connectionInfo, boolean savedPwd) {
		try {

			int days = 0;

			try {
				days = ValidateAS400Connection.getPasswordExpirationWarningDays(connectionInfo.getSystemName(),
						connectionInfo.getUserName(), connectionInfo.getPassword());
			} catch (Throwable t) {
				days = 0;

				InvalidCredentialsException ice = new InvalidCredentialsException("Unable to sign-on.", t);
				showCredentialsProblem(frame, ice, connectionInfo, savedPwd);
				frame.setupPropertiesConfigFile();
				return null;
			}

			// A positive day count means the password will expire soon; answering Yes (option 0)
			// offers a change before connecting, and answering No connects with the current
			// password.
			if (days > 0 && 0 == JOptionPane.showConfirmDialog(frame, rbh.getMsg("expires_in_days", Integer.valueOf(days)),
					rbh.getStdMsg("warning_noun"), JOptionPane.YES_NO_OPTION)) {
				changePassword(frame, connectionInfo, null, savedPwd);
			}

			return doConnection(connectionInfo);
		} catch (InvalidCredentialsException ex) {
			this.setConnectionStatus(Long.toString(connectionInfo.getOid()), ConnectedPeerID.STATUS_DISCONNECTED);
			frame.setStatusBarText(rbh.getMsg("Sts_Connect_Failed", connectionInfo.getSystemAlias()));
			if (showCredentialsProblem(frame, ex, connectionInfo, savedPwd)) {
				// After the credentials problem is handled with a successful password change, the
				// whole sign-on runs again with the updated connectionInfo; each retry needs
				// another successful change, so it cannot loop without user action.
				return getConnection(connectionInfo, savedPwd);
			} else {
				// The rejected password is cleared so that the next attempt prompts for it.
				connectionInfo.setPassword("");
				return null;
			}

		} catch (HostStartingException ex) {
			String startMsg = rbh.getMsg("starting_up", connectionInfo.getSystemAlias());
			showStartingProblem(frame, ex, connectionInfo);
			frame.setStatusBarText(startMsg);
			return null;
		} catch (PeerNotLicensedException ex) {
			String startMsg = rbh.getMsg("not_licensed", connectionInfo.getSystemAlias());
			showNotLicensedProblem(frame, ex, connectionInfo);
			frame.setStatusBarText(startMsg);
			return null;
		} catch (PeerAlreadyConnectedException ex) {
			setConnectionStatus(Long.toString(connectionInfo.getOid()), ConnectedPeerID.STATUS_DISCONNECTED);
			frame.setStatusBarText(rbh.getMsg("Sts_Connect_Failed_dup", connectionInfo.getSystemAlias()));
			showAlreadyConnectedProblem(frame, ex, connectionInfo);
			return null;
		} catch (PeerConnectException ex) {

			Throwable cause = ex.getCause();

			String alias = connectionInfo.getSystemAlias();
			String errMsg = rbh.getMsg("error_connecting", alias);
			// The message is chosen from the cause, checked in this order; if none matches, the
			// generic "error_connecting" text is shown.
			if (ex.getCause() instanceof UnknownHostException) {
				errMsg = rbh.getMsg("unknown_host", alias);
			} else if (ex.getCause() instanceof NoRouteToHostException) {
				errMsg = rbh.getMsg("no_route_host", alias);
			} else if (ex.getCause() instanceof ConnectException) {
				if (ex.getCause().getMessage() != null
						&& ex.getCause().getMessage().startsWith(rbh.getText("connection_timed_out"))) {
					errMsg = rbh.getMsg("timed_out", alias);
				}
			} else if ((Object) ex instanceof UnknownPeerException) {
				errMsg = rbh.getMsg("unknown_host", alias);
			} else if (ex.getMessage() != null && ex.getMessage().startsWith(rbh.getText("connection_refused"))) {
				errMsg = rbh.getMsg("refused", alias);
			} else if (cause != null && cause.getMessage() != null
					&& cause.getMessage().toUpperCase().contains("Password is expired.".toUpperCase())) {
				if (changePassword(frame, connectionInfo, cause, savedPwd)) {
					return getConnection(connectionInfo, savedPwd);
				} else {
					return null;
				}

			}

			setConnectionStatus(Long.toString(connectionInfo.getOid()), ConnectedPeerID.STATUS_DISCONNECTED);
			frame.setStatusBarText(errMsg);
			ThrowableDialog.showThrowable(frame, rbh.getText("error_connecting"), errMsg, ex);
			return null;
		}
	}

	/**
	 * @param hostGuiPeer
	 * @param peer
	 * @param connectionInfo
	 * @param connectedPeerID
	 * @return
	 */
	private ConnectedPeerID finishConnection(SimplePeer hostGuiPeer, ConnectedPeerID peer,
			ConnectionInfo connectionInfo, ConnectedPeerID connectedPeerID) {

		String strOID = null;

		if (connectedPeerID != null) {

			strOID = Long.toString(connectionInfo.getOid());

			// Only a connection made in this call (still tracked in connectingHostIdMap) is
			// marked as not disconnectable; one found through getCurrentConnection keeps it
			// disconnectable.
			connectedPeerID.setDisconnectable(!connectingHostIdMap.containsKey(strOID));

			addUserIdentityToCurrentUser(connectionInfo, connectedPeerID);

			// Was the HostInfo already added to the map
			// by the HostConnectionListener from the hostGuiPeer?

			Object vo = this.hostIdMap.get(strOID);
			// The entry may already be in hostIdMap; in that case the map and its status are left
			// as they are.
			if (vo == null) {

				connectedPeerID.setPeerId(peer.getPeerId());

				// The connection moves from the connecting map into hostIdMap and out of the
				// removed map under one lock, so a status lookup never finds it missing from both
				// maps.
				synchronized (this.hostIdMap) {

					if (connectingHostIdMap.containsKey(strOID)) {
						connectingHostIdMap.remove(strOID);
					}

					hostIdMap.put(strOID, connectedPeerID);
					
					if (removedHostIdMap.containsKey(strOID)) {
						removedHostIdMap.remove(strOID);
					}

					// Status 4 is set only here, after the entry is in hostIdMap.
					this.setConnectionStatus(strOID, ConnectedPeerID.STATUS_CONNECTION_ESTABLISHED);

				}

			}

			return connectedPeerID;

		} else {
			return null;
		}

	}

	/**
	 * @param connectionInfo
	 */
	private ConnectedPeerID doConnection(ConnectionInfo connectionInfo) throws PeerConnectException {

		String strOID = Long.toString(connectionInfo.getOid());
		String alias = connectionInfo.getSystemAlias();

		ConnectedPeerID peer = this.getCurrentConnection(connectionInfo);

		// A connection attempt is tracked in connectingHostIdMap so that getConnectionStatus and
		// isConnecting can report its progress before it is added to hostIdMap.
		if (peer == null) {
			peer = new ConnectedPeerID(connectionInfo);
			if (!connectingHostIdMap.containsKey(strOID)) {
				connectingHostIdMap.put(strOID, peer);
			}
		}

		UserCredential credential = new UserCredential(connectionInfo.getUserName(),
				connectionInfo.getPassword().toCharArray());
		credential.setUIName("NETWORK");
		String relmod = frame.getGuiRelMod();
		if (relmod == null) {
			// A GUI that does not report its release falls back to release 12.0 for the
			// credential's UI version.
			relmod = new RelMod(12, 0).toString();
		}
		credential.setUIVersion(RelMod.parse(relmod));

		this.setConnectionStatus(strOID, ConnectedPeerID.STATUS_CONNECTING);
		frame.setStatusBarText(rbh.getMsg("Sts_Connecting", alias));
		SimplePeer guiPeer = frame.getGuiPeer();
		// A null peer ID is a failure that did not throw: the status is reset to 0, which also
		// drops the connecting entry.
		PeerID peerid = guiPeer.connectToPeer(connectionInfo.makePeerDescriptor(), credential);
		if (peerid == null) {
			this.setConnectionStatus(strOID, ConnectedPeerID.STATUS_DISCONNECTED);
			frame.setStatusBarText(rbh.getMsg("Sts_Connect_Failed", alias));
			return null;
		}
		peer.setPeerId(peerid);

		return peer;
	}

	/**
	 * Unlike connectToPeer, this never prompts and turns no error into a dialog: identifier
	 * conflicts and connect failures are thrown to the caller.
	 */
	ConnectedPeerID connectOrFail(ConnectionInfo connectionInfo, boolean savedPWD) throws Exception {

		int days = 0;

		try {
			days = ValidateAS400Connection.getPasswordExpirationWarningDays(connectionInfo.getSystemName(),
					connectionInfo.getUserName(), connectionInfo.getPassword());
		} catch (Throwable t) {
			days = 0;
		}

		if (days > 0 && 0 == JOptionPane.showConfirmDialog(frame, rbh.getMsg("expires_in_days", Integer.valueOf(days)),
				rbh.getStdMsg("warning_noun"), JOptionPane.YES_NO_OPTION)) {
			changePassword(frame, connectionInfo, null, savedPWD);
		}

		ConnectedPeerID cpi = doConnection(connectionInfo);

		SimplePeer guiPeer = frame.getGuiPeer();
		ConnectedPeerID connectedPeerID = this.checkPeerIDs(guiPeer, cpi, true);
		finishConnection(guiPeer, cpi, connectionInfo, connectedPeerID);

		// Returns the peer from doConnection, which may be null; finishConnection then registers
		// nothing.
		return cpi;

	}

	/**
	 * Determines if the passed in connection is connected. If so, the matching ConnectedPeerID
	 * from the host map is returned, otherwise null.
	 * 
	 * @param connectionInfo
	 * @return
	 */
	public ConnectedPeerID getConnectedToPeer(ConnectionInfo connectionInfo) {
		ValidationHelper.checkForNull("ConnectionInfo", connectionInfo);
		ConnectedPeerID curConn = getCurrentConnection(connectionInfo);
		if (curConn == null) {
			return null;
		}

		Iterator iter = hostIdMap.values().iterator();

		while (iter.hasNext()) {
			ConnectedPeerID connectionHostInfo = (ConnectedPeerID) iter.next();

			// Matches on the connection OID; returns null if the connection is not in hostIdMap.
			if (connectionInfo.getOid() == connectionHostInfo.getConnectionInfo().getOid()) {
				return connectionHostInfo;
			}
		}

		return null;
	}

	/**
	 * Adds the user identify from the host to the current user.
	 * 
	 * @param connectedPeerID
	 */
	private void addUserIdentityToCurrentUser(ConnectionInfo connectionInfo, ConnectedPeerID connectedPeerID) {
		try {

			// User identities are looked up by the upper-cased user name on the host's own
			// UserIdentityDM; lookup failures are shown to the user but do not end the connect.
			UserIdentityDM userIdentityDM = (UserIdentityDM) ManagerRegistry.getManagerStartsWith(
					connectedPeerID.getProductIID(), "COMMON.UserIdentityDM");
			UserIdentity hostUserIdentity = userIdentityDM.getIdentity(connectionInfo.getUserName().toUpperCase());

			if (hostUserIdentity != null) {
				CurrentUser.getInstance().getIdentity().addIdentity(hostUserIdentity);
			}
		} catch (DataException ex) {
			logger.debug("Unable to look up user identity", ex);
			ThrowableDialog.showThrowable(frame, rbh.getText("error_look_up_user_identity"),
					rbh.getMsg("error_look_up_user_identity"), ex);
		} catch (ResourceUnavailableException ex) {
			logger.debug("Unable to look up user identity", ex);
			ThrowableDialog.showThrowable(frame, rbh.getText("error_look_up_user_identity"),
					rbh.getMsg("error_look_up_user_identity"), ex);
		}

	}

	public ConnectedPeerID getPeerID(ConnectionInfo connectionInfo) {

		ConnectedPeerID connectedPeerID = this.getCurrentConnection(connectionInfo);

		return connectedPeerID;
	}

	/**
	 * Does the following: - Gets hostInfo manager. This is used to get the productIID and
	 * systemIID for the host. - Checks to see if another connection already uses the same
	 * systemIID, since multiple machines with the same systemIID cannot be added. - Loads the
	 * nodes and products of the host through updateNodeList. - Returns the ConnectedPeerID, or
	 * null if a duplicate systemIID was found (when not throwing).
	 * 
	 * @param hostGuiPeer
	 * @param connectedPeerID
	 * @param throwException
	 * @return
	 */
	private synchronized ConnectedPeerID checkPeerIDs(SimplePeer hostGuiPeer, ConnectedPeerID connectedPeerID,
			boolean throwException) throws Exception {

		try {
			INetworkHostInfoManager infoManager = (INetworkHostInfoManager) TLManagerFactory.createProxy(
					INetworkHostInfoManager.class, hostGuiPeer, connectedPeerID.getPeerId(), "COMMON.NetworkHostInfoManager");
			ProductIID hostProductIID = infoManager.getProductIID();
			SystemIID hostSystemIID = infoManager.getSystemIID();

			connectedPeerID.setSystemIID(hostSystemIID);
			connectedPeerID.setProductIID(hostProductIID);

			ConnectedPeerID connectedHostInfo = findHostInfo(hostSystemIID);
			if (connectedHostInfo != null) {
				// The same system IID under the same connection OID is a reconnect, not a
				// duplicate.
				if (connectedHostInfo.getConnectionInfo().getOid() != connectedPeerID.getConnectionInfo()
						.getOid()) {

					String message = rbh.getMsg("error_duplicate_systemiid", connectedPeerID
							.getConnectionInfo().getSystemAlias(), connectedHostInfo.getConnectionInfo()
							.getSystemAlias(), connectedPeerID.getConnectionInfo().getSystemAlias(),
							connectedHostInfo.getConnectionInfo().getSystemAlias());

					DuplicateIdentifierException ex = new DuplicateIdentifierException(message);

					if (throwException) {
						throw ex;
					} else {
						showDuplicateIdentifierProblem(frame, ex);
						return null;
					}

				}
			}

			connectedPeerID = updateNodeList(connectedPeerID, throwException);

		} catch (Exception ex) {
			// With throwException false, errors are shown and the peer is still returned, unlike
			// the duplicate case, which returns null.
			if (throwException) {
				throw ex;
			} else {
				ThrowableDialog.showThrowable(frame, rbh.getText("error_connecting"),
						rbh.getMsg("error_connecting", connectedPeerID.getConnectionInfo().getSystemAlias()),
						ex);
			}
		}

		return connectedPeerID;
	}

	/**
	 * Gathers all of the Nodes and Products from the Network Server. Ensures they aren't already
	 * connected.
	 * 
	 * @param connectedPeerID
	 * @param throwException
	 * @return
	 * @throws com.elratia.common.core.access.DataException
	 * @throws com.elratia.common.core.access.ResourceUnavailableException
	 */
	public ConnectedPeerID updateNodeList(ConnectedPeerID connectedPeerID, boolean throwException)
			throws DataException, ResourceUnavailableException {
		ProductIID hostProductIID = connectedPeerID.getProductIID();
		SystemIID hostSystemIID = connectedPeerID.getSystemIID();

		String nodeName = "";

		// Lets get the remote host NetworkMRHelper.
		NodeDM nodeDm = null;
		try {
			nodeDm = NetworkMRHelper.getNodeDM(hostSystemIID);
		} catch (Exception ex) {
			String alias = connectedPeerID.getConnectionInfo().getSystemAlias();
			logger.debug("The host " + alias + " is no longer available.", ex);

			// Every failure to get the NodeDM is reported to the caller as
			// ResourceUnavailableException.
			throw new ResourceUnavailableException(rbh.getText("the_nodedm_is_no_longer_available_for_host") + alias);
		}

		// Load all of the nodes for this host.
		Node[] nodes = nodeDm.getListByHost(hostProductIID, true);

		Map productInfoMap = new HashMap();

		Map nodeInfoMap = new HashMap();

		// nodeKeyMap is stored in nodePeerIDMap as an empty map; nothing shown here adds entries
		// to it.
		Map nodeKeyMap = new HashMap();

		if (nodes != null) {
			for (int i = 0; i < nodes.length; i++) {
				SystemIID nodeSystemIID = new SystemIID(nodes[i].getSystemIID());
				SystemObject nodeSystemObject = NetworkMRHelper.getSystemObjectDM(hostSystemIID).get(
						nodeSystemIID);

				String hwk = nodeSystemObject.getHardwareKey();
				ProductInstance npi = NetworkMRHelper.getProductInstanceDM(hostSystemIID).get(nodes[i].getProductIID());

				ConnectionNodeInfo newConnectionNodeInfo = new ConnectionNodeInfo(connectedPeerID
						.getConnectionInfo().getSystemAlias(), nodeSystemObject);

				// Some system objects for nodes have an hwk that start with *.

				String peerKey = hwk + ":" + npi.getLocation();
				if (hwk.startsWith("*")) {
					peerKey = "*CONFIGURE";
				}

				newConnectionNodeInfo.setKey(peerKey);


				// A node counts as a duplicate when another host already holds a different node
				// info for the same system IID.
				ConnectionNodeInfo connectedConnectionNodeInfo = findNodeInfo(nodeSystemIID, newConnectionNodeInfo);
				if (connectedConnectionNodeInfo != null) {
					nodeName = nodes[i].getAliasName();
					// The node name falls back to its plain name when the alias is empty.
					if (nodeName.isEmpty()) {
						nodeName = nodes[i].getName();
					}

					String message = rbh.getMsg("error_duplicate_node_systemiid", new Object[] { //
							nodeName, //
							connectedPeerID.getConnectionInfo().getSystemAlias(), //
							connectedConnectionNodeInfo.getNodeName(), //
							connectedConnectionNodeInfo.getHostName(), //
							connectedPeerID.getConnectionInfo().getSystemAlias(),
							connectedConnectionNodeInfo.getHostName() });

					if (throwException) {
						throw new IllegalStateException(message);
					} else {

						JOptionPane.showMessageDialog(frame, message, rbh.getText("error_connecting"),
								JOptionPane.INFORMATION_MESSAGE);

						// Returning null stops the update before the master maps are written, so a
						// rejected host leaves no partial node or product entries.
						return null;
					}
				} else {
					nodeInfoMap.put(nodeSystemIID, newConnectionNodeInfo);
				}

				// Find the Product Instances on this node, and add the info to
				// the productInstanceMap.
				ProductInstance[] nodeProductInstances = NetworkMRHelper.getProductInstanceDM(hostSystemIID)
						.getListByNode(nodes[i].getProductIID());

				// Add node and product/productInstances mapping.
				for (int j = 0; j < nodeProductInstances.length; j++) {

					ConnectionProductInfo newConnectionProductInfo = new ConnectionProductInfo(connectedPeerID
							.getConnectionInfo().getSystemAlias(), nodeProductInstances[j], nodeSystemObject);

					// A product is a duplicate when another host holds a different product info
					// for the same product IID; both sides are logged to help find the clash.
					ConnectionProductInfo connectedConnectionProductInfo = findProductInfo(newConnectionProductInfo);
					if (connectedConnectionProductInfo != null) {
						String message = rbh.getMsg("error_duplicate_productiid", new Object[] { //
								nodeProductInstances[j].getName(), //
								connectedPeerID.getConnectionInfo().getSystemAlias(), //
								connectedConnectionProductInfo.getProductName(), //
								connectedConnectionProductInfo.getHostName(), //
								connectedPeerID.getConnectionInfo().getSystemAlias(),
								connectedConnectionProductInfo.getHostName() });

						logger.error(message);

						logger.error("Duplicate product id - Node 1 - "
								+ connectedConnectionProductInfo.getNodeSystemObject().getAliasName() + " with "
								+ connectedConnectionProductInfo.getProductIID() + " for Product "
								+ connectedConnectionProductInfo.getNodeProductCode() + " with Hardware Key "
								+ connectedConnectionProductInfo.getNodeHardwareKey());

						logger.error("Duplicate product id - Node 2 - "
								+ newConnectionProductInfo.getNodeSystemObject().getAliasName() + " with "
								+ newConnectionProductInfo.getProductIID() + " for Product "
								+ newConnectionProductInfo.getNodeProductCode() + " with Hardware Key "
								+ newConnectionProductInfo.getNodeHardwareKey());

						if (throwException) {
							throw new IllegalStateException(message);
						} else {

							JOptionPane.showMessageDialog(frame, message, rbh.getText("error_connecting"),
									JOptionPane.INFORMATION_MESSAGE);

							return null;
						}
					} else {
						productInfoMap.put(nodeProductInstances[j].getProductIID(), newConnectionProductInfo);
					}

				}
			}
		}

		// Add these nodes to the master node/nodesystemobject/connectioninfo and
		// node/productinstance map.
		synchronized (nodeInfoMasterMap) {
			nodeInfoMasterMap.put(hostProductIID, nodeInfoMap);
		}

		// Add these nodes to the master node/productinfo
		synchronized (productInfoMasterMap) {
			productInfoMasterMap.put(hostProductIID, productInfoMap);
		}

		// Add this product to the connected host product set.
		synchronized (hostProductIIDSet) {
			hostProductIIDSet.add(hostProductIID);
		}

		synchronized (nodePeerIDMap) {
			nodePeerIDMap.put(hostProductIID, nodeKeyMap);
		}

		return connectedPeerID;
	}

	/**
	 * Called when a host is disconnected; cleans up without disconnecting the peer again.
	 * 
	 * @param hostProductInstanceIID
	 * @param connectionInfo
	 * @param descriptor
	 */
	public void disconnected(ProductIID hostProductInstanceIID, final ConnectionInfo connectionInfo,
			final PeerDescriptor descriptor) {
		try {
			this.disconnect(hostProductInstanceIID, descriptor, connectionInfo, false);
		} catch (Exception e) {
			// There is nothing we can do for these exceptions.
		}
	}

	protected void disconnect(ProductIID hostProductInstanceIID, ConnectionInfo connectionInfo, PeerDescriptor descriptor)
			throws NotUniqueException {
		this.disconnect(hostProductInstanceIID, descriptor, connectionInfo, true);
	}

	/**
	 * performDisc false is for hosts already disconnected elsewhere: only the local maps and the
	 * user identity are cleaned up.
	 */
	private void disconnect(ProductIID hostProductInstanceIID, final PeerDescriptor descriptor,
			ConnectionInfo connectionInfo, boolean performDisc) throws NotUniqueException {

		final String key = Long.toString(connectionInfo.getOid());

		// Perform the disconnect.
		if (performDisc) {
			
			SimplePeer guiPeer = this.frame.getGuiPeer();
			ConnectedPeerID cpid = this.getCurrentConnection(connectionInfo);
			
			if (cpid != null) {
				// The disconnect runs while holding the hostIdMap lock, so no status or lookup
				// change can read the map in the middle of it.
				synchronized (hostIdMap) {
					guiPeer.disconnectFromPeer(cpid.getPeerId());
				}
			}
			
		}

		// Remove the item from the Connected Host Set.
		synchronized (this.hostProductIIDSet) {
			this.hostProductIIDSet.remove(hostProductInstanceIID);
		}

		synchronized (hostIdMap) {
			// Remove the item from the ConnectedHost Map.
			final Object o = hostIdMap.remove(key);
			if (o != null) {
				removedHostIdMap.put(key, o);
			}
		}

		// Remove the item from the masterNode and master product maps.
		// (These methods are synchronized internally)
		String removedSystemIIDString = remove(hostProductInstanceIID);

		if (removedSystemIIDString != null) {
			CurrentUser.getInstance().getIdentity().removeIdentity(removedSystemIIDString);
		}

		setConnectionStatus(key, ConnectedPeerID.STATUS_DISCONNECTED);

	}

	/**
	 * Entries still connecting take priority over established ones; unknown OIDs report 0.
	 */
	public int getConnectionStatus(String connectionOID) {
		synchronized (connectingHostIdMap) {
			ConnectedPeerID cpi = (ConnectedPeerID) connectingHostIdMap.get(connectionOID);
			if (cpi != null) {
				return cpi.getConnectionStatus();
			}
		}

		synchronized (hostIdMap) {
			ConnectedPeerID cpi = (ConnectedPeerID) hostIdMap.get(connectionOID);
			if (cpi != null) {
				return cpi.getConnectionStatus();
			}
		}

		return 0;
	}

	public void setConnectionStatus(String connectionOID, int connectionStatus) {
		synchronized (connectingHostIdMap) {
			ConnectedPeerID cpi = (ConnectedPeerID) connectingHostIdMap.get(connectionOID);
			if (cpi != null) {
				// Status 0 drops the connecting entry instead of storing the value.
				if (connectionStatus == ConnectedPeerID.STATUS_DISCONNECTED) {
					connectingHostIdMap.remove(connectionOID);
				} else {
					cpi.setConnectionStatus(connectionStatus);
				}
			}
		}

		synchronized (hostIdMap) {
			ConnectedPeerID cpi = (ConnectedPeerID) hostIdMap.get(connectionOID);
			if (cpi != null) {
				cpi.setConnectionStatus(connectionStatus);
			}
		}

	}

	/**
	 * Removes all of the disconnected peer info from the maps.
	 */
	public void resetConnections() {
		// Reset Connections
		this.clear();

		// Reset user identity set in CurrentUser.
		CurrentUser.getInstance().setIdentity(new UserIdentity());
	}

	public Set<ProductIID> getConnectedHostProductIIDSet() {
		return hostProductIIDSet;
	}

	public Map getHostIdMap() {
		return hostIdMap;
	}

	/**
	 * Removes the ConnectedNodeInfo object from both the node and product maps.
	 * 
	 * @param hostProductIID - Removes the ConnectedNodeInfo for the host product instance identifier
	 * that is passed.
	 * 
	 * @return
	 */
	public synchronized String remove(ProductIID hostProductIID) {
		// Get our device object to remove it from the hostMap list.
		ConnectedPeerID hostInfo = findProductInfo(hostProductIID);

		// Remove the node maps representing this host.
		this.productInfoMasterMap.remove(hostProductIID);
		this.nodeInfoMasterMap.remove(hostProductIID);
		this.nodePeerIDMap.remove(hostProductIID);

		// Remove the object.
		Object removedPeerID = this.hostIdMap.remove(hostInfo);

		if (hostInfo != null) {

			if (removedPeerID != null) {
				this.removedHostIdMap.put(hostInfo.getHashmapKey(), removedPeerID);
			}

			// Returns the host's system IID when it was found; otherwise it falls back to the
			// product IID, or null when none was given.
			return String.valueOf(hostInfo.getSystemIID().getID());
		}

		if (hostProductIID != null) {
			return String.valueOf(hostProductIID.getID());
		}

		return null;
	}

	/**
	 * Synchronized on this object, not on each map; connectingHostIdMap is left alone so
	 * in-progress connects keep their status.
	 */
	public synchronized void clear() {
		this.hostProductIIDSet.clear();
		this.hostIdMap.clear();
		this.removedHostIdMap.clear();
		this.productInfoMasterMap.clear();
		this.nodeInfoMasterMap.clear();
		this.nodePeerIDMap.clear();
	}

	/**
	 * Looks for the host with the given systemIID in the map.
	 * 
	 * @param hostSystemIID - The system IID to look for in the map.
	 * 
	 * @return - The first matching host, or null if none found.
	 */
	public synchronized ConnectedPeerID findHostInfo(SystemIID hostSystemIID) {
		Iterator iter = this.hostIdMap.values().iterator();
		while (iter.hasNext()) {
			ConnectedPeerID connectionHostInfo = (ConnectedPeerID) iter.next();
			// Every host in hostIdMap must have a system IID set, or this comparison fails.
			if (connectionHostInfo.getSystemIID().equals(hostSystemIID)) {
				return connectionHostInfo;
			}
		}

		return null;
	}

	/**
	 * Looks for the host with the given peer id in the map
	 * 
	 * @param hostPeerID - The peer id to look for in the map
	 * 
	 * @return - The first matching host, or null if none found.
	 */
	public synchronized ConnectedPeerID findHostInfo(PeerID hostPeerID) {
		Iterator iter = this.hostIdMap.values().iterator();
		while (iter.hasNext()) {
			ConnectedPeerID connectionHostInfo = (ConnectedPeerID) iter.next();
			if (connectionHostInfo.getPeerId().equals(hostPeerID)) {
				return connectionHostInfo;
			}
		}

		return null;
	}

	/**
	 * Looks for the NodeInfo containing the SystemObject for the NodeSystemIID passed in.
	 * 
	 * @param nodeSystemIID - The SystemIID of the desired node.
	 * @param nodeSystemObject - The SystemObject on the peer trying to create the connection.
	 * 
	 * @return - The first NodeInfo for the SystemIID whose hardware key differs from the given
	 * SystemObject, or null if none found.
	 */
	public synchronized ConnectionNodeInfo findNodeInfo(SystemIID nodeSystemIID, SystemObject nodeSystemObject) {

		Iterator iter = this.nodeInfoMasterMap.values().iterator();
		Map nodeInfoMap;
		while (iter.hasNext()) {
			nodeInfoMap = (Map) iter.next();
			ConnectionNodeInfo connectionNodeInfo = (ConnectionNodeInfo) nodeInfoMap.get(nodeSystemIID);

			// Matches a node on another host with the same system IID but a different hardware
			// key.
			if (connectionNodeInfo != null
					&& (!connectionNodeInfo.getNodeSystemObject().getHardwareKey().equals(nodeSystemObject
							.getHardwareKey()))) {
				return connectionNodeInfo;
			}
		}

		return null;
	}

	/**
	 * Looks for the NodeInfo containing the SystemObject that has the same hardware key as passed in.
	 * 
	 * @param hardwareKey - The Hardware Key to check for.
	 * 
	 * @return - The found NodeInfo or null if none is found.
	 */
	public synchronized ConnectionNodeInfo findNodeInfo(String hardwareKey) {
		Iterator iter = this.nodeInfoMasterMap.values().iterator();
		Iterator nodeIter;
		Map nodeInfoMap;

		while (iter.hasNext()) {
			nodeInfoMap = (Map) iter.next();
			nodeIter = nodeInfoMap.values().iterator();
			while (nodeIter.hasNext()) {
				ConnectionNodeInfo cni = (ConnectionNodeInfo) nodeIter.next();

				// Null entries are skipped instead of failing the search.
				if (cni == null) {
					continue;
				}

				if (cni.getNodeSystemObject().getHardwareKey().equals(hardwareKey)) {
					return cni;
				}
			}
		}

		return null;
	}

	/**
	 * Looks for the NodeInfo containing the SystemObject that has the same hardware key as the peer id.
	 * 
	 * @param peerID - The peer id to check for.
	 * 
	 * @return - The found NodeInfo or null if none is found.
	 */
	public synchronized ConnectionNodeInfo findNodeInfo(PeerID peerID) {
		Iterator iter = this.nodeInfoMasterMap.values().iterator();
		Iterator nodeIter;
		Map nodeInfoMap;

		while (iter.hasNext()) {
			nodeInfoMap = (Map) iter.next();
			nodeIter = nodeInfoMap.values().iterator();
			while (nodeIter.hasNext()) {
				ConnectionNodeInfo cni = (ConnectionNodeInfo) nodeIter.next();

				if (cni == null) {
					continue;
				}

				if (cni.getNodeSystemObject().getHardwareKey().equals(peerID.getHardwareKey())) {
					return cni;
				}
			}
		}

		return null;
	}

	/**
	 * Looks for a NodeInfo for the given node SystemIID that does not equal the passed in node info object.
	 * 
	 * @param nodeSystemIID - The SystemIID of the node.
	 * @param newConnectionNodeInfo - The connection node info to compare against the master node info map.
	 * 
	 * @return - The first differing NodeInfo in the master node info map, or null if none found.
	 */
	public synchronized ConnectionNodeInfo findNodeInfo(SystemIID nodeSystemIID,
			ConnectionNodeInfo newConnectionNodeInfo) {

		Iterator iter = this.nodeInfoMasterMap.values().iterator();
		Map nodeInfoMap;
		while (iter.hasNext()) {
			nodeInfoMap = (Map) iter.next();

			ConnectionNodeInfo connectionNodeInfo = (ConnectionNodeInfo) nodeInfoMap.get(nodeSystemIID);

			// Equality of ConnectionNodeInfo decides here; an equal entry, as on a reconnect of
			// the same host, does not count as a duplicate.
			if (connectionNodeInfo != null && (!connectionNodeInfo.equals(newConnectionNodeInfo))) {
				return connectionNodeInfo;
			}
		}

		return null;
	}

	/**
	 * Locates the connected host with the same productIID being passed in.
	 * 
	 * @param hostProductIID - The hostProductIID (not the hwk of the node that the product is
	 * on).
	 * 
	 * @return - The first matching ConnectedPeerID, or null if none found.
	 */
	public ConnectedPeerID findProductInfo(ProductIID hostProductIID) {

		synchronized (this.hostIdMap) {
			Iterator iter = this.hostIdMap.values().iterator();
			ConnectedPeerID connectedInfoMap;
			while (iter.hasNext()) {
				connectedInfoMap = (ConnectedPeerID) iter.next();

				// Hosts whose product IID has not been set yet would fail this comparison; null
				// map values are skipped.
				if (connectedInfoMap != null && connectedInfoMap.getProductIID().equals(hostProductIID)) {
					return connectedInfoMap;
				}
			}

			return null;

		}

	}

	/**
	 * Looks for the ConnectionProductInstance in the productInstance master map.
	 * 
	 * @param newConnectionProductInfo - The connection product info to look for in the master node product map.
	 * 
	 * @return - The first entry with the same productIID that does not equal the passed in one, or null.
	 */
	public synchronized ConnectionProductInfo findProductInfo(ConnectionProductInfo newConnectionProductInfo) {
		Iterator iter = this.productInfoMasterMap.values().iterator();
		Map productInfoMap;
		while (iter.hasNext()) {
			productInfoMap = (Map) iter.next();
			ConnectionProductInfo connectedConnectionProductInfo = (ConnectionProductInfo) productInfoMap
					.get(newConnectionProductInfo.getProductIID());
			if (connectedConnectionProductInfo != null
					&& (!connectedConnectionProductInfo.equals(newConnectionProductInfo))) {
				return connectedConnectionProductInfo;
			}
		}

		return null;
	}

	public synchronized void addNodeInfoMap(ProductIID hostProductIID, Map nodeInfoMap) {
		nodeInfoMasterMap.put(hostProductIID, nodeInfoMap);
	}

	public synchronized void addProductInfoMap(ProductIID hostProductIID, Map nodeProductPairMap) {
		productInfoMasterMap.put(hostProductIID, nodeProductPairMap);
	}

	/**
	 * Returns the number of connected hosts.
	 * 
	 * @return
	 */
	public int getNumberConnectedHosts() {
		int size = 0;
		synchronized (this.hostIdMap) {
			size = this.hostIdMap.size();
		}

		return size;
	}

	/**
	 * Returns the ConnectedPeerID array or an empty array is none are connected.
	 * 
	 * @return
	 */
	public ConnectedPeerID[] getConnectedPeerIDList() {

		synchronized (this.hostIdMap) {
			int size = hostIdMap.size();

			ConnectedPeerID[] list = new ConnectedPeerID[size];

			// An empty array is returned rather than null.
			if (size < 1) {
				return list;
			}

			// The list is copied under the map lock, so it is a snapshot that does not change with
			// the map.
			return (ConnectedPeerID[]) hostIdMap.values().toArray(list);
		}

	}

	/**
	 * Given the connection id for the host and the updated system alias name, this method will find
	 * the associated ConnectedPeerId and update the actual ConnectionInfo contained with it,
	 * including the system alias fields.
	 * 
	 * @param connectionOID
	 * @param newAlias
	 */
	public void updateSystemAlias(String connectionOID, String newAlias) {
		ValidationHelper.checkForNullAndBlank("ConnectionInfo", connectionOID);

		synchronized (hostIdMap) {
			ConnectedPeerID cpid = (ConnectedPeerID) hostIdMap.get(connectionOID);
			if (cpid != null) {
				// The alias is changed on the ConnectionInfo held by the live entry, so the
				// explorer and any dialogs that use it see the new name.
				cpid.getConnectionInfo().setSystemAlias(newAlias);
			}

		}
	}

	/**
	 * Removes the given ConnectedPeerID from the list of ConnectedPeerIDs awaiting cleanup.
	 * 
	 * @param cpid The ConnectedPeerID from which data is to be cleaned up.
	 */
	public void removeDroppedConnections(ConnectedPeerID cpid) {

		if (cpid == null) {
			return;
		}

		ConnectionInfo ciid = cpid.getConnectionInfo();

		if (ciid == null) {
			return;
		}

		String strOID = Long.toString(ciid.getOid());

		// Remove connection from removedHostMap.
		synchronized (removedHostIdMap) {
			// Called once a dropped connection's late events have been handled, so
			// removedHostIdMap does not keep growing.
			if (removedHostIdMap.containsKey(strOID)) {
				removedHostIdMap.remove(strOID);
			}
		}

		return;
	}

	/**
	 * Returns true if the connection status is 3 or 2.
	 * 
	 * @param connectionOID
	 * @return
	 */
	public boolean isConnecting(String connectionOID) {
		int sts = getConnectionStatus(connectionOID);

		// Status 2 and 3 both count as connecting; 3 is set in doConnection just before the
		// connect call.
		return (sts == 3 || sts == 2);
	}

	/**
	 * Overload that shows the cause: when the dialog is opened for an expired password, the
	 * exception is passed into it as the reason.
	 */
	public boolean showCredentialsProblem(Window w, InvalidCredentialsException ex, ConnectionInfo connectionInfo, boolean savedPWD) {
		return showCredentialsProblem(w, ex, connectionInfo, savedPWD, true);
	}

	/**
	 * @param w
	 * @param ex
	 * @param connectionInfo
	 * @param savedPWD
	 * @param showCause
	 * @return
	 */
	public boolean showCredentialsProblem(Window w, InvalidCredentialsException ex, ConnectionInfo connectionInfo, boolean savedPWD,
			boolean showCause) {
		// An expired password is recognised only by this text in the exception message, compared
		// case-insensitively; every other credential failure shows the error dialog and returns
		// false.
		if (ex != null && ex.getMessage() != null && ex.getMessage().toUpperCase().contains("Password is expired.".toUpperCase())) {
			if (showCause) {
				return changePassword(w, connectionInfo, ex, savedPWD);
			} else {
				return changePassword(w, connectionInfo, null, savedPWD);
			}
		}

		ThrowableDialog.showThrowable(w, rbh.getText("error_connecting"), rbh.getMsg("error_invalid_credentials",
				connectionInfo.getSystemAlias()), ex);

		return false;
	}

	public void showCredentialsProblem(Window w, InvalidCredentialsException ex, ConnectionInfo connectionInfo) {
		showCredentialsProblem(w, ex, connectionInfo, false, true);
	}

	/**
	 * @param ci
	 */
	private void doSaveNewPassword(ConnectionInfo ci) {
		ConnectionInfoManagerXML conMgr = (ConnectionInfoManagerXML) ManagerRegistry.getManager("COMMON.ConnectionInfoManager");
		if (conMgr != null) {
			try {
				conMgr.save(ci);
			} catch (ResourceUnavailableException re) {
				logger.debug("Unable to save your new password.", re);
			}
		} else {
			logger.debug("Unable to save your new password.  Cannot find proper data manager.");
		}

	}

	/**
	 * Loops until the password change succeeds (returns true) or the dialog is cancelled (returns
	 * false); a ResourceUnavailableException from the change reopens the same dialog with that
	 * exception as the new reason.
	 */
	public boolean changePassword(Window w, ConnectionInfo conIn, Throwable reason, boolean savedPwd) {
		ChangePasswordDialog cd;
		cd = null; // ignore the eclipse warning.

		while (true) {

			// The dialog is created once and reused on each retry, so the values entered earlier
			// stay in it.
			if (cd == null) {
				cd = ChangePasswordDialog.createChangePasswordDialog(w, conIn);
			}
			cd.setReason(reason);
			cd.showCentered();
			if (cd.isOkButtonPressed()) {
				conIn.setUserName(cd.getUserName());
				// The current password is stored first because cd.changePassword reads it from
				// conIn; the new password replaces it only after the change succeeds.
				conIn.setPassword(String.copyValueOf(cd.getPassword()));
				String newPwd = String.copyValueOf(cd.getNewPassword());

				try {
					cd.changePassword(conIn);
					conIn.setPassword(newPwd);

					// The new password is persisted only when the connection was signed on with a
					// saved password and is not temporary; otherwise it is only reported as
					// changed.
					if (savedPwd) {

						if (!conIn.isTemporary()) {
							doSaveNewPassword(conIn);
							JOptionPane.showMessageDialog(w,
									rbh.getMsg("pwd_changed_saved", conIn.getSystemAlias()));
						} else {
							JOptionPane.showMessageDialog(w, rbh.getMsg("pwd_changed"));
						}
					} else {
						JOptionPane.showMessageDialog(w, rbh.getMsg("pwd_changed"));
					}

					return true;
				} catch (ResourceUnavailableException re) {
					cd.setReason(re);
					reason = re;
				}
			} else if (cd.isCancelledAction()) {
				reason = null;
				return false;
			}
		}
	}

	public void showNotLicensedProblem(Window w, PeerNotLicensedException ex, ConnectionInfo connectionInfo) {
		String startMsg = rbh.getMsg("not_licensed", connectionInfo.getSystemAlias());
		JOptionPane.showMessageDialog(w, startMsg, rbh.getStdMsg("error"), JOptionPane.ERROR_MESSAGE);
	}

	public void showStartingProblem(Window w, HostStartingException ex, ConnectionInfo connectionInfo) {
		String startMsg = rbh.getMsg("starting_up", connectionInfo.getSystemAlias());
		JOptionPane.showMessageDialog(w, startMsg, rbh.getStdMsg("error"), JOptionPane.INFORMATION_MESSAGE);
	}

	public void showAlreadyConnectedProblem(Window w, PeerAlreadyConnectedException ex, ConnectionInfo connectionInfo) {
		// Uses the remote peer ID from the exception to name the connection that already holds
		// this host; a generic duplicate-host message is shown if none is found.
		ConnectedPeerID connectedHostInfo = getConnectedPeerID(ex.getRemotePeerID());

		if (connectedHostInfo != null) {
			JOptionPane.showMessageDialog(
					w,
					rbh.getMsg("error_duplicate_systemiid", connectionInfo.getSystemAlias(), connectedHostInfo
							.getConnectionInfo().getSystemAlias(), connectionInfo.getSystemAlias(), connectedHostInfo
							.getConnectionInfo().getSystemAlias()), rbh.getText("error_connecting"),
					JOptionPane.INFORMATION_MESSAGE);
		} else {
			JOptionPane.showMessageDialog(w,
					rbh.getMsg("error_duplicate_host", connectionInfo.getSystemAlias()), rbh.getText("error_connecting"),
					JOptionPane.INFORMATION_MESSAGE);
		}
	}

	public void showDuplicateIdentifierProblem(Window w, DuplicateIdentifierException ex) {
		JOptionPane.showMessageDialog(w, ex.getMessage(), rbh.getText("error_connecting"),
				javax.swing.JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Assumes the password was saved, so a successful change is persisted unless the connection is
	 * temporary.
	 */
	public boolean changePassword(Window window, ConnectionInfo connectTo) {
		return changePassword(window, connectTo, null, true);
	}

}
