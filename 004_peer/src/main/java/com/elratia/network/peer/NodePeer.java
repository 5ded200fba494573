/*
 * Runs a Node peer that keeps one live link to a Host, preferring the primary Host and falling
 * back to the alternate. createNode fills configuration defaults, sets up encryption, validates
 * secure ports and calls startup, which checks the license, logs the settings and starts a
 * background connection thread. That thread loops until shutdown, calling connectToHost and
 * blocking on a lock until a disconnect or override change wakes it through resume(). The current
 * host id, the descriptors, the four sync flags and the permissions are shared between that
 * thread, the listener callbacks and the public setters.
 */
package com.elratia.network.peer;

import com.elratia.common.as400.busobj.OS400System;
import com.elratia.common.as400.dm.AS400MRHelper;
import com.elratia.common.as400.dm.OS400SupportDM;
import com.elratia.common.as400.util.CertificateUtils;
import com.elratia.common.as400.util.OS400HostServers;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.busobj.UserCredential;
import com.elratia.common.core.encryption.AESUtils;
import com.elratia.common.core.encryption.EncryptUtil;
import com.elratia.common.core.event.GenericEvent;
import com.elratia.common.core.license.Permissions;
import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.RelMod;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.core.xml.ObjectPair;
import com.elratia.common.server.access.basic.BasicEncryptUtilAM;
import com.elratia.common.tl.ConnectRequest;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.Peer;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.access.TLManagerRegistryPlugin;
import com.elratia.common.tl.event.PeerEventListener;
import com.elratia.common.tl.event.ServerSocketClosedEvent;
import com.elratia.common.tl.ex.InvalidCredentialsException;
import com.elratia.common.tl.ex.PeerConnectException;
import com.elratia.common.tl.ex.PeerStartupException;
import com.elratia.common.tl.module.GenericJarModule;
import com.elratia.common.tl.module.Module;
import com.elratia.common.tl.module.ModuleDescriptor;
import com.elratia.common.tl.module.ModuleInfo;
import com.elratia.common.tl.network.HostStartingException;
import com.elratia.common.tl.network.INodePeer;
import com.elratia.network.core.common.NodePermissions;
import com.elratia.network.core.dm.HostDM;
import com.elratia.network.core.dm.INodeLicenseDataAreaManager;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.ValidateNodeAM;
import com.elratia.network.core.util.ConfigurationSynchronizationEvent;
import com.elratia.network.peer.command.FetchPermissionsCommand;
import com.elratia.network.peer.command.FetchPermissionsResponse;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.LoggerConfig;

/**
 * The main object in a Node.
 */
public class NodePeer extends SharedCode implements INodePeer {
	/**
	 * Configured descriptor of the preferred Host; connectToHost replaces it with the descriptor
	 * the Host reports, so later equality checks compare against that reported form.
	 */
	protected PeerDescriptor primaryHostDescriptor;
	protected PeerDescriptor alternateHostDescriptor;
	/**
	 * Id of the Host currently linked, or null when none; isConnectedToPrimaryHost, getCurrentHost
	 * and the connect thread all derive their state from it.
	 */
	private PeerID currentHostPeerID;
	/**
	 * Created in initConnectToHost, so disconnectFromHost and the override setter depend on
	 * startup having run before they call resume().
	 */
	protected HostConnectThread hostConnectThread;
	protected Permissions permissions;

	/**
	 * The four flags are reset together by setAllInSync(false) on every connect and disconnect;
	 * isAllInSync needs all four true before the Node counts as ready.
	 */
	private boolean productListInSync = false;
	private boolean profileListInSync = false;
	private boolean systemListInSync = false;
	private boolean configurationListInSync = false;

	private static Logger logger = LogManager.getLogger(NodePeer.class);
	/**
	 * Once set by shutdownNodePeer it ends the connect thread's loop and blocks new Primary or
	 * Alternate attempts inside it.
	 */
	private boolean shuttingDown = false;
	private static String computerName;
	/**
	 * Becomes true only after a completed connectToHost; peerDisconnected uses it to decide
	 * whether a dropped Host link is worth a warning.
	 */
	private boolean connectedToHost = false;

	/**
	 * Keyed by hardware key; connectToHost returns quietly, without connecting, when its
	 * credentials' hardware key is present here.
	 */
	private HashMap<String, PeerID> forbiddenHosts = new HashMap<String, PeerID>();

	/**
	 * Static slot written by readCertificateInfo and read straight after by
	 * getCertificateExpirationString; null means no date was obtained.
	 */
	private static Date certificateExpirationDate;

	/**
	 * Constructor.
	 *
	 * @param descriptor
	 * @param config
	 * @throws PeerStartupException
	 */
	private NodePeer(PeerDescriptor descriptor, NodeConfig config)
			throws PeerStartupException {
		// The library name is upper-cased before it reaches the superclass, so a configured
		// lower-case library still gives an upper-case suffix.
		super(descriptor, config.getLibraryOrDefault().toUpperCase(), config);

		// Registers a manager-registry plugin bound to this peer; this happens before createNode
		// registers the encryption manager.
		ManagerRegistry.setPlugin(new TLManagerRegistryPlugin(this));

		// Starts with an empty Permissions object until retrievePermissions replaces it with what
		// the Host grants.
		this.permissions = new Permissions();
	}

	/**
	 * Check the credentials sent in the request and throw an exception if
	 * unacceptable.
	 *
	 * @param cr
	 * @throws PeerConnectException
	 *             when the Peer being connected to is of an incorrect type
	 * @throws InvalidCredentialsException
	 *             when the credentials are missing or invalid
	 */
	protected void checkCredentials(ConnectRequest cr)
			throws PeerConnectException, InvalidCredentialsException {
		// Only peers of the UI type must present a UserCredential; peers of every other type pass
		// this check whatever credentials they send, including none.
		PeerID theirPeerID = cr.getPeerID();
		PeerDescriptor peerDescriptor = theirPeerID.getPeerDescriptor();

		Serializable credentials = cr.getCredentials();

		if (peerDescriptor.getType() == PeerDescriptor.UI) {
			// User credentials are mandatory for peers of this type.
			if (credentials == null) {
				throw new InvalidCredentialsException("The user credentials are missing.");
			}

			if (!(credentials instanceof UserCredential)) {
				throw new InvalidCredentialsException("The Node does not recognize the credentials.");
			}
		}
	}

	public Permissions getPermissions() {
		return permissions;
	}

	/**
	 * Asks the Host to update the Node's permissions.
	 */
	public void retrievePermissions() {
		// Stays null when the request fails, which stops the license-saving step further down.
		String nodeLicenseKey = null;

		logger.debug("Sending a Fetch Permissions Command to the Host.");

		Envelope env = new Envelope();
		// Sent to the currently linked Host; the reply is awaited for the configured
		// command-response wait.
		env.setDestination(currentHostPeerID);

		FetchPermissionsCommand cmd = new FetchPermissionsCommand();
		try {
			env.setPayload(cmd);
			env = sendEnvelopeAndWait(env, getNodeConfig().getCommandResponseWait());

			// Any failure here, whether a timeout, a send error or a reply of the wrong type,
			// lands in the catch below and leaves the Node with limited permissions.
			FetchPermissionsResponse response = (FetchPermissionsResponse) env.getPayload();
			logger.debug("Received a Fetch Permissions Response to the Host.");
			
			permissions = response.getPermissions();
			nodeLicenseKey = response.getNodeLicenseKey();
		}
		catch (Exception ex) {
			logger.error("Unable to retrieve the permissions from the Host.\n"
					+ "This Node will be restricted to limited functionality.", ex);
			permissions = new NodePermissions().getLimitedPermissions();
		}

		// A reply carrying null permissions is treated like a failed request and also falls back
		// to the limited set.
		if (permissions != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("The Node was granted the following permissions from the Host " + currentHostPeerID + ": ");
				for (int i = 0; i < permissions.listPermissions().length; i++) {
					logger.debug("  " + permissions.listPermissions()[i]);
				}
			}
		}
		else {
			logger.error("Unable to retrieve the permissions from the Host.\n"
					+ "This Node will be restricted to limited functionality.");
			permissions = new NodePermissions().getLimitedPermissions();
		}
		
		// The received license key is saved only when more than one permission was granted, so a
		// reply granting a single permission or the limited fallback does not overwrite the stored
		// license.
		if (nodeLicenseKey != null && permissions.listPermissions().length > 1) {
			logger.debug("Updating the Node License with the value received from the Host");
			
			INodeLicenseDataAreaManager nodeLicenseDM = NetworkMRHelper.getNodeLicenseDataAreaManager(suffix);
			try {
				nodeLicenseDM.setNodeLicense(nodeLicenseKey);
			}
			catch (Exception ex) {
				logger.error("Error saving Node License.", ex);
			}
		}
		
		// Reached on success and on failure alike, so the license notification is always sent once
		// permissions are settled.
		NodeConfig nodeConfig = (NodeConfig) getConfig();
		NodeNotificationClient client = new NodeNotificationClient(nodeConfig.getNotificationPort());
		client.wakeupLicense();
	}

	public void shutdownNodePeer(boolean restart) {
		// Setting shuttingDown first makes the connect thread leave its loop instead of
		// reconnecting after the disconnects below.
		logger.warn("Shutdown started.");
		shuttingDown = true;
		String certMsg = null;
		try {
			// A non-null return is treated as a message describing why no certificate was
			// obtained; null means success.
			certMsg = CertificateUtils.getCertificateIBMi(computerName, 9471, true);

			if (certMsg != null) {
				System.out.println("WARNING: Unable to obtain a certificate to secure this Network Host Server: " + computerName);
				System.out.println("WARNING: Message received is: " + certMsg);
			}
		}
		catch (Exception e) {
			if (certMsg != null) {
				System.out.println("Error processing IBMi certificate in HostPeer.shutdownNodePeer()."
							+ " certMsg is: " + certMsg + " Exception is: " + e.getMessage());

			}
			else {
				System.out.println("Error processing IBMi certificate in HostPeer.shutdownNodePeer()."
						+ " Exception is: " + e.getMessage());
			}
		}

		// The primary and alternate cases are chosen from currentHostPeerID and the primary
		// descriptor, and each calls disconnectFromHost, which wakes the connect thread.
		if (isConnectedToPrimaryHost()) {
			logger.warn("Disconnecting from the Primary Host...");
			disconnectFromHost(currentHostPeerID);
		}

		if (currentHostPeerID != null && !isConnectedToPrimaryHost()) {
			logger.warn("Disconnecting from the Alternate Host...");
			disconnectFromHost(currentHostPeerID);
		}

		// The superclass shutdown runs before the process exits; exit status 99 asks for a restart
		// and 0 marks a normal stop.
		super.shutdown();

		if (restart) {
			logger.fatal("Shutdown completed. The Node will restart.");
			System.exit(99);
		}
		else {
			logger.fatal("Shutdown completed.");
			System.exit(0);
		}
	}

	/**
	 *
	 * @param hostDescriptor
	 * @param verbose
	 * @throws InvalidCredentialsException
	 * @throws PeerConnectException
	 */
	private void connectToHost(PeerDescriptor hostDescriptor, boolean verbose)
			throws InvalidCredentialsException, PeerConnectException {
		// Host type stays at its initial value until it is matched below against the primary or
		// alternate descriptor; no match makes the method throw.
		NodeCredentials credentials = new NodeCredentials();
		String hardwareKeyExtended = null;

		OS400SupportDM osDM = AS400MRHelper.getOS400SupportDM(getRemotePeerID());

		OS400System os400 = osDM.getOS400System();

		// An ASP group of *SYSBASE is sent to the Host as *NONE, every other name is sent
		// unchanged.
		String aspGroupName = getNodeConfig().getASPGroupName();
		if ("*SYSBASE".equals(aspGroupName)) {
			aspGroupName = "*NONE";
		}

		int systemProcessors = os400.getSystemProcessors();
		int partitionProcessors = os400.getPartitionProcessors();
		int onDemandProcessors = os400.getOnDemandProcessors();
		int osLicenses = os400.getOSLicenses();
		int poolProcessors = os400.getPoolProcessors();

		ValidationHelper.checkForNullAndBlank("ASP Group", aspGroupName);
		ValidationHelper.checkForNull("System Processors", systemProcessors);
		ValidationHelper.checkForNull("Partition Processors", partitionProcessors);
		ValidationHelper.checkForNull("On Demand Processors", onDemandProcessors);
		ValidationHelper.checkForNull("OS Licenses", osLicenses);
		ValidationHelper.checkForNull("Pool Processors", poolProcessors);

		// Builds the suffix appended to the hardware key, for example group *SYSBASE with
		// processor counts 4, 2, 0, 2 and 1 gives "-*NONE-4-2-0-2-1".
		hardwareKeyExtended = "-" + aspGroupName + "-" + systemProcessors + "-" + partitionProcessors + "-"
				+ onDemandProcessors + "-" + osLicenses + "-" + poolProcessors;

		credentials.setHardwareKey(getRemotePeerID().getHardwareKey());
		credentials.setHardwareKeyExtended(getRemotePeerID().getHardwareKey() + hardwareKeyExtended);

		// A forbidden key makes the method return without connecting or throwing, so the caller
		// then finds currentHostPeerID unchanged.
		if (forbiddenHosts.containsKey(credentials.getHardwareKey())) {
			if (verbose) {
				logger.warn("The Host " + hostDescriptor + " is on the list of Hosts this Node is forbidden to connect to.");
			}
			return;
		}

		// Host type 1 marks the primary and 2 the alternate; the same values decide below which
		// descriptor field is overwritten after connecting.
		if (primaryHostDescriptor != null && primaryHostDescriptor.equals(hostDescriptor)) {
			if (verbose && logger.isDebugEnabled()) {
				logger.debug("Connecting to the Host " + hostDescriptor + " as a Primary Host.");
			}

			credentials.setHostType(1);
		}
		else if (alternateHostDescriptor != null && alternateHostDescriptor.equals(hostDescriptor)) {
			if (verbose && logger.isDebugEnabled()) {
				logger.debug("Connecting to the Host " + hostDescriptor + " as an Alternate Host.");
			}

			credentials.setHostType(2);
		}

		if (credentials.getHostType() == 0) {
			throw new IllegalArgumentException("The host descriptor passed in (" + hostDescriptor.findName()
					+ ") is neither the primary, nor alternate host.");
		}

		// The link exists from here on, so the type and version checks below run against an
		// already connected Host.
		PeerID peerID = connectToPeer(hostDescriptor, credentials);

		PeerDescriptor remoteDesc = peerID.getPeerDescriptor();
		HostDM hostDM = NetworkMRHelper.getHostDM(peerID);
		RelMod hostVersion = hostDM.getInterfaceVersion();

		int peerType = remoteDesc.getType();
		// Only a remote peer of type 1 is accepted; any other type gets a PeerConnectException.
		if (peerType != 1) {
			throw new PeerConnectException("The remote peer is not a Host: " + remoteDesc);
		}
		// Make certain the Node and Host versions are compatible.
		Module[] array = listModules();
		for (int i = 0; i < array.length; i++) {
			logger.trace("Looking up network module");
			Module module = array[i];
			if ("network".equals(module.getName())) {
				logger.trace("Found network module");
				ModuleDescriptor md = module.getDescriptor();
				ModuleInfo mi = null;

				if (module instanceof GenericJarModule) {
					logger.trace("network module is GenericJarModule");
					GenericJarModule jarModule = (GenericJarModule) module;
					mi = jarModule.getInfo();
				}
				else {
					logger.trace("network module is not GenericJarModule");
					logger.trace("Specific version: " + md.getSpecificVersion());
					mi = new ModuleInfo(md.getProductName(), new File("NA"), md.getSpecificVersion());
				}

				// Compare the whole-number part of the Node version with the Host release.
				int nodeVersion =  Float.valueOf(mi.getVersion()).intValue();
				
				logger.trace("Node Version: " + nodeVersion);
				logger.trace("Host Version: " + (hostVersion == null ? null : hostVersion.getRelease()));
				// The Node may be at most one release ahead of the Host.
				if (hostVersion == null || nodeVersion > hostVersion.getRelease() + 1) {
					logger.warn("Unable to connect this Node to the Host.  "
							+ "The host does not support this version of the Robot Network Node.");

					try {
						// A short pause before the full Node shutdown, which exits the process, so
						// the exception below normally is not seen by the caller.
						Thread.sleep(250);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					shutdownNodePeer(false);
					throw new PeerConnectException("Invalid Node version: Unable to connect this Node to the Host.");
				}
				break;
			}
		}

		// Save the connected Peer's PeerID.
		currentHostPeerID = peerID;
		logger.debug("HS_NP currentHostPeerID was set to: " + currentHostPeerID.getPeerDescriptor().toString());
		logger.debug("HS_NP currentHostPeerID was set to: " + currentHostPeerID.getPeerDescriptor().getComputerName());
		logger.debug("HS_NP currentHostPeerID was set to: " + currentHostPeerID.getPeerDescriptor().getPeerName());

		// Replace the configured descriptor with the one reported by the Host.
		hostDescriptor = remoteDesc;
		// The descriptor reported by the Host replaces the configured one, keeping later equals
		// checks against primaryHostDescriptor consistent with currentHostPeerID.
		if (credentials.getHostType() == 1) {
			primaryHostDescriptor = hostDescriptor;
		}
		else {
			alternateHostDescriptor = hostDescriptor;
		}

		if (isConnectedToPrimaryHost()) {
			logger.info("Connected to the Primary Host: " + hostDescriptor.findName() + ":" + hostDescriptor.getPort());
		}
		else {
			logger.info("Connected to the Alternate Host: " + hostDescriptor.findName() + ":" + hostDescriptor.getPort());
		}

		connectedToHost = true;

		// A fresh link always starts unsynchronized; the setters for each list flip the flags back
		// as the Host data arrives.
		setAllInSync(false);
	}

	// create the node with the specified parameters
	public static NodePeer createNode(NodeConfig config) throws PeerStartupException {
		// A missing or empty ASP group falls back to the default and is written back into the
		// config, so later reads such as connectToHost see the default.
		String aspGroupName = config.getASPGroupName();
		if (aspGroupName == null || aspGroupName.length() == 0) {
			aspGroupName = NodeConfig.DEFAULT_ASPGROUP;
			config.setASPGroupName(aspGroupName);
		}

		// Fall back to the default Node listening port.
		int port = config.getListenPort();
		// A port of 0 means not configured; the default port is stored back into the config before
		// the descriptor is created.
		if (port == 0) {
			port = NodeConfig.DEFAULT_LISTENING_PORT;
			config.setListenPort(port);
		}
		PeerDescriptor nodeDescriptor = PeerDescriptor.createLocalPeerDescriptor(port, 2,
				config.getAddress());
		// Stored in a static field so shutdownNodePeer can request the certificate again for the
		// same computer name.
		computerName = nodeDescriptor.getComputerName();

		// Obtain the local IBM i host server certificate.
		String certMsg = null;
		try {
			certMsg = CertificateUtils.getCertificateIBMi(computerName, 9471, true);

			// Report a failure to obtain the certificate when secure connections are used.
			if (certMsg != null && config.getUseSecure()) {
				System.out.println("WARNING: Unable to obtain a certificate to secure this Network Node Server: " + computerName);
				System.out.println("WARNING: Message received is: " + certMsg);
			}
		}
		catch (Exception e) {
			if (certMsg != null) {
				System.out.println("Error processing IBMi certificate in NodePeer.createNode()."
					+ " certMsg is: " + certMsg + " Exception is: " + e.getMessage());

			}
			else {
				System.out.println("Error processing IBMi certificate in NodePeer.createNode()."
						+ " Exception is: " + e.getMessage());
			}
		}
		if (config.getUseSecure()) {
			// The expiration text is looked up by the configured Node name, not by the computer
			// name used just above.
			config.setCertificateExpiration(getCertificateExpirationString(config.getName()));
		}

		NodePeer nodePeer = new NodePeer(nodeDescriptor, config);

		try {
			// One EncryptUtil instance is given to the peer and to the registered encrypt manager,
			// so both encrypt with the same key.
			EncryptUtil encryptUtil = AESUtils.init("REPLACE_ME_KEY16");
			nodePeer.useEncryption(encryptUtil);
			ManagerRegistry.registerManager(new BasicEncryptUtilAM(encryptUtil));
		} catch (Exception ex) {
			throw new PeerStartupException("Unable to start up encryption.", ex);
		}

		try {
            // Secure ports are validated before startup, so a bad secure setup stops the Node
            // before any host connection thread starts.
            nodePeer.validateSecurePorts();
			nodePeer.startup();

			// Runs after startup so the root log level ends at the configured value; any failure
			// in these three calls becomes a PeerStartupException.
			nodePeer.resetLoggingLevel(config);
		} catch (Exception ex) {
			throw new PeerStartupException("Unable to start Node.  Validate Secure Connection Properties are correct.", ex);
		}

		return nodePeer;
	}

	// try to gracefully disconnect from the passed hostPeer
	private void disconnectFromHost(PeerID who) {
		// Requires hostConnectThread to exist, which holds only after initConnectToHost has run.
		logger.trace("HS3: NodePeer disconnectFromHost " + who.getPeerDescriptor());
		disconnectFromPeer(who);

		// Waking the connect thread lets it start connecting again straight away instead of
		// waiting for another event.
		hostConnectThread.resume();
		connectedToHost = false;

		setAllInSync(false);
	}

	public PeerID getCurrentHostPeerID() {
		return currentHostPeerID;
	}

	/**
	 * Return the peer descriptor of the host currently connected to. This may be the primary host or the alternate host.
	 *
	 * @return The peer descriptor of the host currently connected to.
	 */
	public PeerDescriptor getCurrentHost() {
		// Null when no Host is linked; the sync setters pass this value to the HostEvent they
		// raise.
		if (currentHostPeerID != null) {
			return currentHostPeerID.getPeerDescriptor();
		}

		return null;
	}

	/*
	 * Return true if the node is currently connected to the primary host. If there is a connection to any other host,
	 * either no host defined as the primary host or to the alternate host, it will return false. If the node is not
	 * connected to any host it will return false.
	 */
	public boolean isConnectedToPrimaryHost() {
		// Compares against primaryHostDescriptor, which connectToHost replaced with the
		// Host-reported descriptor, so the match tracks the last successful primary connection.
		if (currentHostPeerID != null && currentHostPeerID.getPeerDescriptor().equals(primaryHostDescriptor)) {
			return true;
		}

		return false;
	}

	public boolean isConnectedAndReady() {
		// Ready means a Host is linked and all four lists are synchronized; a link with any list
		// still pending returns false.
		if (currentHostPeerID != null && isAllInSync()) {
			return true;
		}

		return false;
	}

	public boolean isAllInSync() {
		return configurationListInSync && productListInSync && profileListInSync && systemListInSync;
	}

	public NodeConfig getNodeConfig() {
		return (NodeConfig) config;
	}

	/**
	 * Get the HTML for the specified section.
	 *
	 * @param section
	 *            Valid options are "general", "log". "general" is the section
	 *            you see when your browser first brings up the configuration
	 *            page. "log" is the section you see when you click on the Show
	 *            Log link. Other sections are handled by the parent.
	 *
	 * @return the HTML of the section
	 */
	@Override
	protected String getHtmlSection(String section) {
		// The general section adds Node and Host details after the parent's output; log shows the
		// tail of the Node log file; every other name goes to the parent.
		if ("general".equals(section)) {
			StringBuffer sb = new StringBuffer();

			sb.append(super.getHtmlSection(section)); // parent's general
			// section
			sb.append("\n<br>\n");
			sb.append(getNodeHTML());
			sb.append("\n<br>\n");
			sb.append(getHostConfigHTML());

			return sb.toString();
		}
		else if ("log".equals(section)) {
			StringBuffer sb = new StringBuffer();

			sb.append("<h2>Node Log:</h2>\n");
			// Reads at most the last 5000 units of the log file as decided by Peer.getLogTail.
			sb.append(Peer.getLogTail("logs/netnodelog.log", 5000));

			return sb.toString();
		}
		else {
			return super.getHtmlSection(section);
		}
	}

	private String getHostConfigHTML() {
		StringBuffer sb = new StringBuffer();

		// Host config section
		sb.append("<table border=0>\n" + "<tr><td><b>Primary Host: </b></td><td>");
		if (primaryHostDescriptor == null) {
			sb.append("Not defined");
		}
		else {
			// The link points at the Host's diagnostics page on the same address and port, and the
			// status compares the current host with this descriptor.
			String nameAndPort = primaryHostDescriptor.findPrintableAddress() + ":" + primaryHostDescriptor.getPort();
			sb.append("<a href=\"");
			sb.append("https://");
			sb.append(nameAndPort);
			sb.append("/cp/HS_diagnostics.html");
			sb.append("\">");
			sb.append(nameAndPort);
			sb.append("</a>");
			sb.append(" - ");
			PeerID currentHostID = getCurrentHostPeerID();
			if (currentHostID != null && currentHostID.getPeerDescriptor().equals(primaryHostDescriptor)) {
				sb.append("Connected");
			}
			else {
				sb.append("Not connected");
			}
		}

		// Mirrors the primary block but compares against the alternate descriptor, so at most one
		// of the two rows shows Connected.
		sb.append("</td></tr>\n<tr><td><b>Alternate Host: </b></td><td>");
		if (alternateHostDescriptor == null) {
			sb.append("Not defined");
		}
		else {
			String nameAndPort = alternateHostDescriptor.findPrintableAddress() + ":" + alternateHostDescriptor.getPort();
			sb.append("<a href=\"");
			sb.append("https://");
			sb.append(nameAndPort);
			sb.append("/cp/HS_diagnostics.html");
			sb.append("\">");
			sb.append(nameAndPort);
			sb.append("</a>");
			sb.append(" - ");
			PeerID currentHostID = getCurrentHostPeerID();
			if (currentHostID != null && currentHostID.getPeerDescriptor().equals(alternateHostDescriptor)) {
				sb.append("Connected");
			}
			else {
				sb.append("Not connected");
			}
		}

		sb.append("</td></tr>\n");

		// Permissions
		sb.append("<tr><td><b>Node Permissions: </b></td>");

		String[] permissionsArray = null;
		// Null permissions and an empty list both produce the None row.
		if (permissions != null) {
			permissionsArray = permissions.listPermissions();
		}

		if (permissionsArray == null || permissionsArray.length == 0) {
			sb.append("<td>None<td></tr>\n");
		}
		else {
			// Sorted so the rows appear in alphabetical order of the permission names.
			Arrays.sort(permissionsArray);

			boolean firstPermission = true;
			for (int i = 0; i < permissionsArray.length; i++) {
				String what = null;
				String s = permissionsArray[i];
				// Only these seven permission names are shown, each with a readable label; any
				// other name is skipped without output.
				if ("Network.ENTERPRISE_SUPPORT".equals(s)) {
					what = "Enterprise Support";
				}
				else if ("Network.PACKETS".equals(s)) {
					what = "Packets";
				}
				else if ("Network.STATUSES".equals(s)) {
					what = "Statuses";
				}
				else if ("Network.USE_PRIMARY_HOST".equals(s)) {
					what = "Use Primary Host";
				}
				else if ("Network.USE_ALTERNATE_HOST".equals(s)) {
					what = "Use Alternate Host";
				}
				else if ("Network.PRODUCT_METRICS".equals(s)) {
					what = "Product Metrics";
				}
				else if ("Network.PERFORMANCE_METRICS".equals(s)) {
					what = "Performance Metrics";
				}

				if (what != null) {
					// The first shown permission fills the cell next to the label; later ones
					// start a new row with an empty first cell.
					if (firstPermission) {
						sb.append("<td>");
						sb.append(what);
						firstPermission = false;
					}
					else {
						sb.append("<tr><td>&nbsp;</td><td>");
						sb.append(what);
					}
					sb.append("</td></tr>\n");
				}
			}
		}
		return sb.toString();
	}

	private String getNodeHTML() {
		StringBuffer sb = new StringBuffer();

		sb.append("<table border=0>\n");

		Module[] array = listModules();
		for (int i = 0; i < array.length; i++) {
			ModuleDescriptor md = array[i].getDescriptor();
			// Matches the module by product name; the first match is shown and the loop ends.
			if ("network".equals(md.getProductName())) {
				Module module = array[i];
				ModuleInfo mi = null;
				if (module instanceof GenericJarModule) {
					GenericJarModule jarModule = (GenericJarModule) module;
					mi = jarModule.getInfo();
				}
				else {
					// Modules that are not jar modules get a ModuleInfo built from the
					// descriptor's specific version, with a placeholder file.
					mi = new ModuleInfo(md.getProductName(), new File("NA"), md.getSpecificVersion());
				}
				sb.append("<tr><td><b>Node Version:</b></td><td>");
				sb.append(mi.getVersion());
				sb.append("</td></tr>\n<tr><td><b>Build:</b></td><td>");
				sb.append(mi.getBuildDate());
				sb.append("</td></tr>\n");

				break;
			}
		}

		NodeConfig nodeConfig = (NodeConfig) getConfig();
		sb.append("<tr><td><b>Library:</b></td><td>");
		sb.append(nodeConfig.getLibrary());
		sb.append("<tr><td><b>ASP Group Name:</b></td><td>");
		sb.append(nodeConfig.getASPGroupName());
		sb.append("</td></tr>\n<tr><td><b>System Instance ID:</b></td><td>");
		sb.append(nodeConfig.getSystemIID());
		sb.append("</td></tr>\n<tr><td><b>Product Instance ID:</b></td><td>");
		sb.append(nodeConfig.getProductIID());
		sb.append("</td></tr></table>\n");

		return sb.toString();
	}

	// read the certificate of the passed system and return its expiration date as a string
	private static String getCertificateExpirationString(String system) {
		try {
			// The expiration date travels through the static field certificateExpirationDate, not
			// a return value.
			readCertificateInfo(system);
			if (certificateExpirationDate != null) {
				// Formats as a four-digit year, abbreviated month name and two-digit day,
				// separated by hyphens.
				SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MMM-dd");
				return (ymd.format(certificateExpirationDate));
			}
		}
		catch (Exception e) {
			// An exception names the system in the message; a missing date without an exception
			// falls through to the generic text below.
			return new String("No Certificate for: " + system);
		}

		return new String("No Certificate");
	}

	// read the certificate expiration date of the passed system
	private static void readCertificateInfo(String sysName) {
		try {
			// Any failure leaves the date null rather than throwing, so the caller only needs the
			// null check.
			certificateExpirationDate = CertificateUtils.getCertificateDate(sysName, false);
		}
		catch (Exception e) {
			certificateExpirationDate = null;
		}
	}

	public void initConnectToHost() {
		// Descriptors are loaded from the config before the thread starts; a missing primary is
		// logged but the thread still starts.
		primaryHostDescriptor = getNodeConfig().getPrimaryHost();
		alternateHostDescriptor = getNodeConfig().getAlternateHost();
		if (primaryHostDescriptor == null) {
			logger.error("This Node Peer is stand-alone, no Primary Host Peer info has been provided.");
		}

		// Start the thread that connects to the hosts.
		hostConnectThread = new HostConnectThread();
		// The connect loop runs on its own thread so startup returns without waiting for a Host.
		Thread t = new Thread(hostConnectThread);
		t.start();
	}

	public void setHostForbidden(PeerID forbiddenPeerID) {
		// Stored by hardware key; if the forbidden peer is the current Host the link is dropped at
		// once, which wakes the connect thread to find another.
		forbiddenHosts.put(forbiddenPeerID.getHardwareKey(), forbiddenPeerID);
		if (currentHostPeerID != null && currentHostPeerID.equals(forbiddenPeerID)) {
			disconnectFromHost(forbiddenPeerID);
		}
	}

	/**
	 * Sets synchronization state of configuration, profiles, systems and
	 * products to true or to false.
	 *
	 * @param inSync
	 */
	public void setAllInSync(boolean inSync) {
		// All four flags are written before any event is raised, so listeners see a consistent
		// isAllInSync().
		configurationListInSync = inSync;
		productListInSync = inSync;
		profileListInSync = inSync;
		systemListInSync = inSync;

		if (inSync) {
			// The HostEvent and the configuration-sync event are raised only when switching to
			// true; clearing the flags raises nothing.
			addEvent(new HostEvent(getCurrentHost(), 1));
			addEvent(new ConfigurationSynchronizationEvent());
		}
	}

	/**
	 * Set the synchronization state of the configuration between Host and the
	 * Node.
	 *
	 * @param configurationListInSync
	 */
	public void setConfigurationListInSync(boolean configurationListInSync) {
		this.configurationListInSync = configurationListInSync;

		// Raises events only when this flag turns true and the other three already are; this
		// setter also raises the configuration-sync event, the other three do not.
		if (configurationListInSync && isAllInSync()) {
			addEvent(new HostEvent(getCurrentHost(), 1));
			addEvent(new ConfigurationSynchronizationEvent());
		}
	}

	/**
	 * Set the synchronization state of products between Host and the Node.
	 *
	 * @param productListInSync
	 */
	public void setProductListInSync(boolean productListInSync) {
		this.productListInSync = productListInSync;

		// Raises the HostEvent only when this is the last of the four flags to become true.
		if (productListInSync && isAllInSync()) {
			addEvent(new HostEvent(getCurrentHost(), 1));
		}
	}

	/**
	 * Set the synchronization state of profiles between Host and the Node.
	 *
	 * @param profileListInSync
	 */
	public void setProfileListInSync(boolean profileListInSync) {
		this.profileListInSync = profileListInSync;

		// Same rule as the product flag: the HostEvent fires only when all four flags are now
		// true.
		if (profileListInSync && isAllInSync()) {
			addEvent(new HostEvent(getCurrentHost(), 1));
		}
	}

	/**
	 * Set the synchronization state of systems between Host and the Node.
	 *
	 * @param systemListInSync
	 */
	public void setSystemListInSync(boolean systemListInSync) {
		this.systemListInSync = systemListInSync;

		// Same rule as the other list flags: the event fires only when all four are true.
		if (systemListInSync && isAllInSync()) {
			addEvent(new HostEvent(getCurrentHost(), 1));
		}
	}

	/***************************** inner class listener ******************************************************************/
	/**
	 * Performs appropriate housekeeping actions for the peer to peer connection
	 * dropping. Resets configuration synchronization state and attempts to
	 * restart host connection.
	 */
	class MyConnectListener extends PeerEventListener {
		@Override
		public void serviceEvent(GenericEvent ev) {
			// A closed server socket for the peer returned by getRemotePeerID() ends the whole
			// Node without restart; closures for other peers are ignored and other events go to
			// the superclass.
			if (ev instanceof ServerSocketClosedEvent) {
				ServerSocketClosedEvent sev = (ServerSocketClosedEvent) ev;
				PeerID eventPeerID = sev.getPeerID();

				if (getRemotePeerID().equals(eventPeerID)) {
					SharedCode.serverSocketClosed("node");
					shutdownNodePeer(false);
				}
			}
			else {
				super.serviceEvent(ev);
			}
		}

		protected void peerConnected(PeerID peerID, PeerID otherPeerID) {
		}

		protected void peerDisconnected(PeerID peerID, PeerID otherPeerID) {
			PeerDescriptor peerDescriptor = peerID.getPeerDescriptor();

			// Only a drop of the current Host resets state; disconnects of other peers leave
			// permissions and sync flags untouched.
			if (peerID.equals(currentHostPeerID)) {
				// Permissions are cleared so nothing granted by the lost Host stays in effect
				// until retrievePermissions runs again.
				permissions.clear();
				currentHostPeerID = null;
				logger.debug("HS_NP currentHostPeerID set to null - peerDisconnected");
				hostConnectThread.resume();
				setAllInSync(false);

				// The warning needs connectedToHost true, so drops before the first successful
				// connection stay silent.
				if (peerDescriptor.getType() == PeerDescriptor.HOST && connectedToHost) {
					logger.warn("Connection dropped for the Host: "
							+ peerDescriptor.findName() + ":" + peerDescriptor.getPort());
				}
			}
		}
	} /******************************* inner class host connector *************************************/

	private class HostConnectThread implements Runnable {
		/**
		 * Monitor shared by resume() and run(); run() waits on it while linked to the primary, and
		 * resume() notifies one waiter.
		 */
		private Object lockObject = new Object();

		public void resume() {
			synchronized (lockObject) {
				lockObject.notify();
			}
		}

		@Override
		public void run() {
			Thread t = Thread.currentThread();
			t.setName("Node-Host Connection thread");
			t.setPriority(3);
			// warningWritten limits the override warning to once per thread, and
			// silenceHostConnectFailure mutes repeated failure messages until the primary is
			// reached again.
			boolean warningWritten = false;
			boolean silenceHostConnectFailure = false;
			// Turns false when the system or product instance id is 0 and, since nothing sets it
			// back, blocks alternate attempts for the rest of the thread's life.
			boolean connectedToPrimaryHostOnce = true;
			connectedToHost = false;

			while (!shuttingDown) {
				try {
					// First priority is to ensure we have a connection to the
					// Primary Host.
					PeerID currentHostPeerID = null;
					logger.debug("HS_NP local (not global) currentHostPeerID was set to null beginning of run() ");
					PeerDescriptor currentHostDesc = null;
					if (primaryHostDescriptor != null) {
						currentHostPeerID = getCurrentHostPeerID();

						if (currentHostPeerID != null) {
							currentHostDesc = currentHostPeerID.getPeerDescriptor();
						}
						else {
							currentHostDesc = null;
						}

						if (primaryHostDescriptor.equals(currentHostDesc)) {
							// We are already connected to the Primary Host,
							// there is nothing else to do in here for the time
							// being....so sleep!
							synchronized (lockObject) {
								silenceHostConnectFailure = false;
								try {
									logger.trace("+++ Sleeping indefinately 1");
									// Checked again under the lock so the thread does not block if
									// the primary link dropped after the first check.
									if (primaryHostDescriptor.equals(getCurrentHost())) {
										lockObject.wait();
									}
								}
								catch (InterruptedException ex) {
								}

								// After any wakeup the loop starts over and re-reads the current
								// host.
								continue;
							}
						}

						// With the override on, the primary attempt below is skipped and control
						// goes straight to the alternate section.
						if (getNodeConfig().isOverrideHost() && !warningWritten) {
							logger.warn("The Primary Host has been overridden!");
							warningWritten = true;
						}

						// We only get here when not connected to the Primary Host.
						if (!getNodeConfig().isOverrideHost() && !shuttingDown) {
							if (!silenceHostConnectFailure) {
								logger.info("Connecting to the Primary Host...");
							}

							boolean connectedToAlternateHost = false;
							PeerID altHostPeerID = null;
							// Remembers an existing alternate link so it can be dropped once the
							// primary connects.
							if (currentHostDesc != null && currentHostDesc.equals(alternateHostDescriptor)) {
								connectedToAlternateHost = true;
								altHostPeerID = getCurrentHostPeerID();
							}

							try {
								NodeConfig nodeConfig = (NodeConfig) getConfig();
								// Re-reads the primary from the config on each attempt, so a
								// descriptor changed through setPrimaryHost is used next time.
								primaryHostDescriptor = nodeConfig.getPrimaryHost();
								// The verbose flag follows the silence flag, so connectToHost logs
								// its own messages only while failures are not muted.
								connectToHost(primaryHostDescriptor, !silenceHostConnectFailure);
							}
							catch (HostStartingException ex) {
								if (!silenceHostConnectFailure) {
									String message = "Unable to connect to the Primary Host "
											+ primaryHostDescriptor.findName() + ":" + primaryHostDescriptor.getPort()
											+ "...the Host is in the process of starting";

									logger.warn(message);
								}
							}
							catch (Exception ex) {
								if (!silenceHostConnectFailure) {
									String message = "Unable to connect to the Primary Host "
											+ primaryHostDescriptor.findName() + ":" + primaryHostDescriptor.getPort();

									if (logger.isDebugEnabled()) {
										logger.warn(message, ex);
									}
									else {
										logger.warn(message + "\n" + ex.getMessage());
									}
								}
							}

							// Is the result of doing the above connection we
							// are now connected to the
							// Primary Host, or the Alternate Host?
							currentHostPeerID = getCurrentHostPeerID();
							if (currentHostPeerID != null) {
								currentHostDesc = currentHostPeerID.getPeerDescriptor();
							}
							else {
								currentHostDesc = null;
							}

							// A successful primary connection drops any alternate link first, then
							// the thread sleeps until resumed.
							if (primaryHostDescriptor.equals(currentHostDesc)) {
								if (connectedToAlternateHost) {
									disconnectFromHost(altHostPeerID);
								}

								synchronized (lockObject) {
									silenceHostConnectFailure = false;
									try {
										logger.trace("+++ Sleeping indefinately 2");
										if (primaryHostDescriptor.equals(getCurrentHost())) {
											lockObject.wait();
										}
									}
									catch (InterruptedException ex) {
									}

									continue;
								}
							}
						}
					}

					// We have been unable to connect to the Primary Host...
					// try and establish a connection to the Alternate Host.
					NodeConfig nodeConfig = (NodeConfig) getConfig();
					if (!silenceHostConnectFailure) {
						// An instance id of 0 is taken to mean the Node never got its first
						// configuration from the primary, so the alternate is not tried.
						if (Equal.isEqual(0L, nodeConfig.getSystemIID()) || Equal.isEqual(0L, nodeConfig.getProductIID()))
						{
							connectedToPrimaryHostOnce = false;
							logger.warn("This Node has not connected to the Primary Host for initial configuration.");
							logger.warn("This Node will NOT try and connect to the Alternate Host.");
						}
					}
								
					if ((alternateHostDescriptor != null) && !shuttingDown && connectedToPrimaryHostOnce) {
						currentHostPeerID = getCurrentHostPeerID();
						if (currentHostPeerID != null) {
							currentHostDesc = currentHostPeerID.getPeerDescriptor();
						}
						else {
							currentHostDesc = null;
						}

						// Already linked to the alternate means no new attempt; the thread then
						// falls through to the timed sleep.
						if (!alternateHostDescriptor.equals(currentHostDesc)) {
							if (!silenceHostConnectFailure) {
								logger.info("Connecting to the Alternate Host...");
							}

							try {
								alternateHostDescriptor = nodeConfig.getAlternateHost();
								connectToHost(alternateHostDescriptor, !silenceHostConnectFailure);
								// A successful alternate connection mutes further failure
								// messages, so the next loop's primary retries run quietly.
								silenceHostConnectFailure = true;
							}
							catch (HostStartingException ex) {
								if (!silenceHostConnectFailure) {
									String message = "Unable to connect to the Alternate Host "
											+ alternateHostDescriptor.findName() + ":" + alternateHostDescriptor.getPort()
											+ "...the Host is in the process of starting";

									logger.warn(message);
								}
							}
							catch (Exception ex) {
								if (!silenceHostConnectFailure) {
									String message = "Unable to connect to the Alternate Host "
											+ alternateHostDescriptor.findName() + ":" + alternateHostDescriptor.getPort();

									if (logger.isDebugEnabled()) {
										logger.warn(message, ex);
									}
									else {
										logger.warn(message + "\n" + ex.getMessage());
									}
								}
							}
						}
					}

					// Still unable to connect to the Host so we need to
					// sleep/wait.
					if (!shuttingDown) {
						// The combined warning is logged once, then the silence flag stays set
						// until a primary connection clears it.
						if (!silenceHostConnectFailure) {
							logger.warn("The Primary and Alternate Hosts are not available. "
									+ "This Node will continue to connect to either Host, "
									+ "however, no further error messages will be displayed.");
							silenceHostConnectFailure = true;
						}

						// Wait before trying again.
						Thread.sleep(5000);
					}
				}
				catch (InterruptedException ex) {
				}
			}

			// We should only get here if the Service is being shutdown.
			if (logger.isDebugEnabled()) {
				logger.debug("Host Connect Thead is shutting down - this Node will no longer be able to connect to a Host!");
			}
		}
	}

	@Override
	public void startup() throws PeerStartupException {
		// The license is checked once the superclass has started; an invalid license is only
		// logged and startup continues.
		super.startup();
		checkNodeLicense();

		// The listener is added before the connect thread starts, so a drop of the first Host link
		// is already handled.
		addListener(new MyConnectListener());

		// Log the configuration settings used on startup
		NodeConfig nodeConfig = (NodeConfig) getConfig();

		if (nodeConfig.getName() == null) {
			logger.info("Using Node Name: Not Set");
		}
		else {
			logger.info("Using Node Name: " + nodeConfig.getName());
		}

		if (nodeConfig.getDescription() == null) {
			logger.info("Using Node Description: Not Set");
		}
		else {
			logger.info("Using Node Description: " + nodeConfig.getDescription());
		}

		if (nodeConfig.getAddress() == null) {
			logger.info("Using Local Address: Not Found\t\t ");
		}
		else {
			logger.info("Using Local Address: " + nodeConfig.getAddress());
		}

		logger.info("Using Library: " + nodeConfig.getLibrary());
		logger.info("Using System Instance ID: " + nodeConfig.getSystemIID());
		logger.info("Using Product Instance ID: " + nodeConfig.getProductIID());
		logger.info("Using Local Listening Port: " + nodeConfig.getListenPort());
		logger.info("Using Notification Port: " + nodeConfig.getNotificationPort());

		if (nodeConfig.getPrimaryHost() != null) {
			// Only the first address of each Host is logged, which needs getAddresses() to return
			// at least one entry.
			logger.info("Using Primary Host: " + nodeConfig.getPrimaryHost().getAddresses()[0] + " : "
					+ nodeConfig.getPrimaryHost().getPort());
		}
		else {
			logger.info("Using Primary Host: Not Set");
		}

		if (nodeConfig.getAlternateHost() != null) {
			logger.info("Using Alternate Host: " + nodeConfig.getAlternateHost().getAddresses()[0] + " : "
					+ nodeConfig.getAlternateHost().getPort());
		}
		else {
			logger.info("Using Alternate Host: Not Set");
		}

		// Starts the connect thread; the startup event fires afterwards without waiting for any
		// Host connection.
		initConnectToHost();

		firePeerStartupEvent();
	}

	/**
	 * This method will reset the root logger level to the level found in the
	 * configured log4j settings.
	 */
	public void resetLoggingLevel(NodeConfig config) throws IOException {
		ObjectPair[] settings = config.getLog4jSettings();
		ObjectPair theSetting = null;
		String currentLevel = null;
		// TRACE is used when no log4j.rootLogger entry exists among the settings.
		String configLevel = "TRACE";

		for (int i = 0; i < settings.length; i++) {
			String key = (String) settings[i].getKey();
			if (key.equalsIgnoreCase("log4j.rootLogger")) {
				theSetting = settings[i];
				currentLevel = (String) theSetting.getValue();
				int comma = currentLevel.indexOf(",");
				// The level is the text before the first comma, for example "DEBUG, file" gives
				// DEBUG; a value without a comma is used whole.
				configLevel = comma < 0 ? currentLevel : currentLevel.substring(0, comma);
				break;
			}
		}

		LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
		LoggerConfig logConfig = ctx.getConfiguration().getRootLogger();

		// Log4j 2 integer levels are used here, where DEBUG is 500 and TRACE is 600.
		int level = logConfig.getLevel().intLevel();

		if (Equal.isEqual(configLevel, "INFO") && !Equal.isEqual(level, Level.INFO)) { //just in case the level has been altered, reset it so it stays at the configured level
			logConfig.setLevel(Level.INFO);
			ctx.updateLoggers();
		}
		// Each branch sets the root level and refreshes the loggers only when the configured name
		// matches and the current level differs.
		if (Equal.isEqual(configLevel, "DEBUG") && !Equal.isEqual(level, 500)) {
			logConfig.setLevel(Level.DEBUG);
			ctx.updateLoggers();
		}
		if (Equal.isEqual(configLevel, "TRACE") && !Equal.isEqual(level, 600)) {
			logConfig.setLevel(Level.TRACE);
			ctx.updateLoggers();
		}

		logger.log(logConfig.getLevel(), "Logging level has been updated to " + logConfig.toString() + " " + configLevel);	}

	public void validateSecurePorts() throws PeerStartupException {
		try {
			// Check secure connection ports only if the secure sockets are
			// configured.
			NodeConfig nodeConfig = (NodeConfig) getConfig();
			// Ports are checked only when secure connections are on; any failure becomes a
			// PeerStartupException that stops createNode.
			if (nodeConfig.getUseSecure()) {
                logger.trace("Checking Node secure connection ports");
				OS400HostServers.checkDCHostServersSecure(nodeConfig.getAddress(), nodeConfig.getUseSecure());
			}
            else {
                logger.trace("Not Checking Node unsecure connection ports");
            }
		} catch (Exception ex) {
			logger.error("Error checking Node secure connectivity ports");
			throw new PeerStartupException("Error checking secure connectivity ports.", ex);
		}
	}

	public String checkNodeLicense() {
		// The validation manager is looked up with the library suffix given to the superclass.
		ValidateNodeAM validateAM = NetworkMRHelper.getValidateNodeAM(suffix);
		String msgText = null;
		
		if (validateAM == null) {
			logger.error("Error retrieving Node Validation Manager.");
		}
		
		try {
			// A valid license returns the manager's message; an invalid one logs that message or a
			// default text and returns it, and an exception returns null.
			if (validateAM.validateNode()) {
				if (logger.isDebugEnabled()) {
					logger.debug("The Node license is present and valid.");
				}
				return validateAM.getMessageText();
			}

			msgText = validateAM.getMessageText();
			if (msgText != null && msgText.trim().length() >= 1) {
				logger.warn(msgText);
			}
			else {
				logger.warn("The Node License is not valid.");
			}
		}
		catch (ActionFailedException ex) {
			logger.error("Could not validate the Node license. ", ex);
		}
		catch (Exception ex) {
			logger.error("Validate the Node license failed.", ex);
		}
		return msgText;
	}

	/**
	 * This method is used to change the primary host at runtime.
	 *
	 * @param primaryHostDescriptor
	 */
	public void setPrimaryHost(PeerDescriptor primaryHostDescriptor) {
		// change the connection
		if (isConnectedToPrimaryHost()) {
			disconnectFromHost(currentHostPeerID);
		}
		this.primaryHostDescriptor = primaryHostDescriptor;
		// The config is updated as well because the connect thread re-reads the primary from it
		// before each attempt.
		getNodeConfig().setPrimaryHost(primaryHostDescriptor);
	}
	
	/**
	 * This method is used to change the alternate host at runtime.
	 *
	 * @param alternateHostDescriptor
	 */
	public void setAlternateHost(PeerDescriptor alternateHostDescriptor) {
		// Changing the alternate never drops a current link; the new descriptor is used on the
		// next alternate attempt.
		this.alternateHostDescriptor = alternateHostDescriptor;
		getNodeConfig().setAlternateHost(alternateHostDescriptor);
	}

	/**
	 * This method is used to override the Host and connect Node directly to an
	 * alternate Host
	 *
	 */
	public void setOverrideHostToAlternate(boolean overrideHost) {
		boolean originalValue = getNodeConfig().getOverrideHost();

		// Acts only on a real change, so repeating the current setting logs nothing and leaves the
		// connection alone.
		if (originalValue != overrideHost) {
			getNodeConfig().setOverrideHost(overrideHost);

			if (overrideHost) {
				logger.warn("A Primary Host Override have been requested...the Node will now only connect to the Alertnate Host!");
			}
			else {
				logger.info("A Primary Host Override have been ended...the Node will now connect to the Primary Host.");
			}

			//this code checks to see if a change needs to be made if the override switch is 'on'
			if (overrideHost) {
				//if we are already connected to a host
				if (currentHostPeerID != null) {
					// With the override on, only a primary link is dropped; an alternate link is
					// kept.
					if (isConnectedToPrimaryHost()) {
						logger.warn("Disconnecting from the Primary Host...");
						disconnectFromHost(currentHostPeerID);
					}
				}
				else {
					//we are not connected to a host so resume
					hostConnectThread.resume();
				}
			}
			else {
				//if we are already connected to a host
				if (currentHostPeerID != null) {
					// With the override off, an alternate link is dropped so the connect thread
					// returns to the primary.
					if (!isConnectedToPrimaryHost()) {
						logger.warn("Disconnecting from the Alternate Host...");
						disconnectFromHost(currentHostPeerID);
					}
				}
				else {
					//we are not connected to a host so resume
					hostConnectThread.resume();
				}
			}
		}
	}
}
