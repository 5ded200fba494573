/*
 * Builds the explorer's server and node actions. Each public getter returns an ExplorerAction
 * whose runAction opens a status dialog, active jobs frame, spool file list, disk status frame or
 * telnet session, then configures it through NETActionList with no server connection required and
 * security object "SERVER". Host actions pass the routing ID straight to the view. Node actions
 * first pass a gate: unless the node's product IID equals ProductIID(0), checkNodeRelMod checks
 * the release and then, through isNodeConnected, the node's runtime state; after that
 * checkNodeUserIdentity authenticates the user on the node's system, prompting for a logon if
 * needed. The authenticated identity is stored in a field that the node active jobs action reads
 * right after that check returns true.
 */
package com.elratia.network.gui.explorer.actions;

import com.elratia.common.client.components.HSAction;
import com.elratia.common.client.components.HSJFrame;
import com.elratia.common.client.components.LogonDialog;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.explorer.ActionParamObject;
import com.elratia.common.client.explorer.ExplorerAction;
import com.elratia.common.client.images.HSImages;
import com.elratia.common.client.os400.OS400DiskStatusFrame;
import com.elratia.common.client.os400.OS400ServerStatusDialog;
import com.elratia.common.client.os400.OS400SystemStatusDialog;
import com.elratia.common.client.os400.SpoolFileListFrame;
import com.elratia.common.client.os400.WorkActiveJobsFrame;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.client.util.ExecutablePathUtil;
import com.elratia.common.client.util.ImageHandling;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.network.INetworkHostInfoManager;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.MessageUtil;
import com.elratia.common.core.util.RelMod;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.tl.ex.RemoteManagerNotFoundException;
import com.elratia.common.tl.network.RuntimeNodeProxy;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.dm.HostDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.SystemObjectDM;
import com.elratia.network.gui.explorer.NETActionList;
import com.elratia.network.gui.explorer.NETExplorerFrame;
import com.elratia.network.gui.images.NETImages;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServerActions {

	/**
	 * Resource bundle keyed by this class's name. Every dialog text and error title in the class
	 * comes from it.
	 */
	private static ResourceBundleHandler rbh = ResourceBundleHandler
			.getHandler(ServerActions.class.getName());
	private static Logger logger = LogManager.getLogger(ServerActions.class);
	/**
	 * Set only when checkNodeUserIdentity succeeds and never cleared. It is instance state shared
	 * by every action built from one ServerActions, so it holds the last successful identity and
	 * is only meaningful right after a true return.
	 */
	private UserIdentity authenticatedNodeIdentity;

	/**
	 * Resolves a telnet address. For a Node proxy it loads the node's SystemObject by its system
	 * IID. Otherwise it treats the routing ID as the host's ProductIID, loads the Host, then loads
	 * that host's SystemObject. Any lookup failure is logged at debug and ends in null, which both
	 * telnet actions turn into an address-not-found dialog.
	 */
	private String getServerAddress(ActionParamObject apo) { // Get Address from
																// node or host
																// proxy first.
		SystemObject systemObject = null;

		if (apo.getProxy() != null && apo.getProxy() instanceof Node) {
			Node node = (Node) apo.getProxy();
			try {
				systemObject = NetworkMRHelper.getSystemObjectDM(
						apo.getRoutingID()).get(
						new SystemIID(node.getSystemIID()));
			} catch (Exception ex) {
				logger.debug("Unable to get System Object for the Node", ex);
			}
		} else {
			Host host = null;
			try {
				// The cast of the routing ID to ProductIID sits inside the try, so a routing ID of
				// another type is caught here and leaves host null.
				host = NetworkMRHelper.getHostDM(apo.getRoutingID()).get(
						(ProductIID) apo.getRoutingID());
			} catch (Exception ex) {
				logger.debug("Unable to get Host Object for the Host", ex);
			}

			if (host != null) {

				try {
					systemObject = NetworkMRHelper.getSystemObjectDM(
							apo.getRoutingID()).get(
							new SystemIID(host.getSystemIID()));
				} catch (Exception ex) {
					logger.debug("Unable to get System Object for the Host", ex);
				}
			}
		}

		if (systemObject != null)
			return systemObject.getAddress();
		return null;
	}

	/**
	 * Looks up the "TN5250" executable path. If no file exists there, it shows an information
	 * dialog naming the path. Otherwise it starts the process with the server address as its
	 * single argument.
	 */
	private void runTN5250(Component parentComponent, String serverAddress) {

		try {
			String path = ExecutablePathUtil.getPath("TN5250");
			File file = new File(path);
			if (!file.exists()) {
				JOptionPane.showMessageDialog(parentComponent,
						rbh.getMsg("executable_not_exist", path),
						rbh.getText("executable_not_exist"),
						JOptionPane.INFORMATION_MESSAGE);
			} else
				Runtime.getRuntime().exec(new String[] { path, serverAddress });
		} catch (IOException e) {
			// ignored
		}
	}

	/**
	 * Host properties action. It uses propertiesActionSetup, not standardActionSetup, and shares
	 * the ID "properties" with getNodePropertiesAction.
	 */
	public HSAction getPropertiesAction() {
		final String myID = "properties";

		final ExplorerAction action = new ExplorerAction() {
			@Override
			public void runAction(final ActionEvent e,
					final ActionParamObject apo) {
				// The routing ID itself is passed as the identifier of the system to show.
				OS400ServerStatusDialog.showOS400ServerStatusDialog(
						apo.getSourceFrame(), apo.getRoutingID());
			}
		};
		NETActionList.propertiesActionSetup(action, myID, true, true, true);
		action.setServerConnectionRequired(false);
		action.setSecurityObject("SERVER");
		return action;
	}

	public HSAction getActiveJobListAction() {

		final String myID = "viewactivejobs";

		final ExplorerAction action = new ExplorerAction() {
			@Override
			public void runAction(final ActionEvent e,
					final ActionParamObject apo) {
				// A user identity is only taken from a NETExplorerFrame, as the identity of its
				// selected node. From any other source frame, the jobs frame gets null.
				UserIdentity uid = null;
				if (apo.getSourceFrame() instanceof NETExplorerFrame) {
					uid = ((NETExplorerFrame) apo.getSourceFrame())
							.getUserIdentityForSelectedNode();
				}
				WorkActiveJobsFrame frame = WorkActiveJobsFrame
						.createDefaultFrame(apo.getSourceFrame(),
								apo.getRoutingID(), null, uid);
				frame.setVisible(true);
			}
		};

		NETActionList.standardActionSetup(action, myID, true, true, true);
		action.setServerConnectionRequired(false);
		action.setSmallIcon(HSImages
				.getImage("com/elratia/common/client/images/list_active_jobs_16.png"));
		action.setSecurityObject("SERVER");
		return action;
	}

	public HSAction getSpooledFileListAction() {

		final String myID = "viewspoolfilelist";

		final ExplorerAction action = new ExplorerAction() {
			@Override
			public void runAction(final ActionEvent e,
					final ActionParamObject apo) {

				// Both trailing arguments are null here. The node variant of this action passes
				// the same nulls but a node SystemIID.
				SpoolFileListFrame frame = SpoolFileListFrame
						.createDefaultFrame(apo.getSourceFrame(),
								apo.getRoutingID(), null, null);
				frame.setVisible(true);
			}
		};

		NETActionList.standardActionSetup(action, myID, true, true, true);
		action.setServerConnectionRequired(false);
		action.setSmallIcon(NETImages
				.getImage("com/elratia/common/client/images/splf_viewer_16.png"));
		action.setSecurityObject("SERVER");
		return action;

	}

	public HSAction getViewSystemStatusAction() {

		final String myID = "viewsystemstatus";

		final ExplorerAction action = new ExplorerAction() {
			@Override
			public void runAction(final ActionEvent e,
					final ActionParamObject apo) {
				// Host system status. No version, connection or logon check runs before the dialog
				// opens.
				OS400SystemStatusDialog.showOS400SystemStatusDialog(
						apo.getSourceFrame(), apo.getRoutingID());
			}
		};

		NETActionList.standardActionSetup(action, myID, true, true, true);
		action.setServerConnectionRequired(false);
		action.setSecurityObject("SERVER");
		action.setSmallIcon(ImageHandling
				.getIconFromClasspath("com/elratia/network/gui/images/view_statuses.png"));
		return action;
	}

	/**
	 * Opens the host disk status frame, but only if the host's product instance is at least
	 * version 11 modification 7.
	 */
	public HSAction getViewDiskStatusAction() {

		final String myID = "viewdiskstatus";

		final ExplorerAction action = new ExplorerAction() {
			@Override
			public void runAction(final ActionEvent e,
					final ActionParamObject apo) {
				try {
					Host host = NetworkMRHelper.getHostDM(apo.getRoutingID())
							.get((ProductIID) apo.getRoutingID());
					// The alias name is preferred. The plain name is used when the alias is empty,
					// and only for the version message.
					String hostName = "";
					hostName = host.getAliasName();
					if (hostName.isEmpty()) {
						hostName = host.getName();
					}
					// The product instance manager is routed by the host's own ProductIID, not by
					// the routing ID, and that same IID is the key looked up.
					ProductInstanceDM piDM = NetworkMRHelper
							.getProductInstanceDM(host.getProductIID());
					ProductInstance pi = piDM.get(host
							.getProductIID());
					// Worked cases: version 10 at any level is refused; 11 with modification 6 is
					// refused, since 11 == 11 and 6 < 7; 11 with 7 passes; 12 with 0 passes
					// because the first test is false and the version is not 11.
					if ((pi.getVersion() < 11)
							|| ((pi.getVersion() == 11) && (pi
									.getModificationLevel() < 7))) {
						String versionMsg = rbh
								.getText("the_network_host_must_be_version_11")
								+ rbh.getText("or_higher_for_disk_status_support")
								+ hostName
								+ rbh.getText("is")
								+ pi.getRelmod() + ".";

						JOptionPane.showMessageDialog(apo.getSourceFrame(),
								versionMsg,
								rbh.getStdMsg("error2"), JOptionPane.ERROR_MESSAGE);
						// Returning here means the disk status frame is never opened for an older
						// host.
						return;
					}
				} catch (Exception ex) {
					// Any failure while loading the host or product instance is logged at error
					// and rethrown unchecked. The frame then does not open and the exception
					// leaves runAction.
					String errorMsg = rbh
							.getText("error_checking_server_version");
					logger.error(errorMsg, ex);
					throw new RuntimeException(errorMsg, ex);
				}
				OS400DiskStatusFrame.show(apo.getSourceFrame(),
						apo.getRoutingID());
			}
		};

		NETActionList.standardActionSetup(action, myID, true, true, true);
		action.setServerConnectionRequired(false);
		action.setSecurityObject("SERVER");
		action.setSmallIcon(ImageHandling
				.getIconFromClasspath("com/elratia/common/client/images/view-drive_16.png"));
		return action;
	}

	public HSAction getTelnetAction() {

		final String myID = "opentelnetsession";

		final ExplorerAction action = new ExplorerAction() {
			@Override
			public void runAction(final ActionEvent e,
					final ActionParamObject apo) {
				// For a host selection the proxy is normally not a Node, so getServerAddress takes
				// its host branch.
				String serverAddress = ServerActions.this.getServerAddress(apo);
				if (serverAddress != null)
					runTN5250(apo.getSourceFrame(), serverAddress);
				else
					JOptionPane.showMessageDialog(apo.getSourceFrame(),
							rbh.getMsg("address_not_found_error"),
							rbh.getStdMsg("error2"), JOptionPane.ERROR_MESSAGE);

			}
		};

		NETActionList.standardActionSetup(action, myID, true, true, true);
		action.setServerConnectionRequired(false);
		action.setSecurityObject("SERVER");
		action.setSmallIcon(ImageHandling
				.getIconFromClasspath("com/elratia/network/gui/images/open_telnet.png"));
		return action;
	}

	/**
	 * Returns false, after its own error dialog, when the node's product instance or its relmod
	 * string is missing, or when the relmod cannot be parsed or has a release below 10. For
	 * example, release 9 is refused and release 10 goes on. Otherwise the result is that of
	 * isNodeConnected. Any exception in between is logged and rethrown as IllegalArgumentException
	 * with the node_relmod_error text.
	 */
	private boolean checkNodeRelMod(BasicIdentifier hostRoutingID,
			ProductIID nodePIID, HSJFrame parent, String action) {
		ProductInstance productInstance = null;

		try {
			productInstance = NetworkMRHelper.getProductInstanceDM(
					hostRoutingID).get(nodePIID);
			// action is the caller's action name. It is only substituted into the message texts.
			if ((productInstance == null) || productInstance.getRelmod() == null) {
				JOptionPane.showMessageDialog(parent,
						rbh.getMsg("node_relmod_error", action),
						rbh.getStdMsg("error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			RelMod nodeRelMod = null;
			try {
				// Parse errors are swallowed so that nodeRelMod stays null. The user then gets the
				// not-supported dialog instead of an exception.
				nodeRelMod = RelMod.parse(productInstance.getRelmod());
			} catch (Exception ex) {
				logger.debug("Error parsing Node Relmod", ex);
			}
			if ((nodeRelMod == null) || (nodeRelMod.getRelease() < 10)) {
				JOptionPane.showMessageDialog(parent,
						rbh.getMsg("node_relmod_not_supported", action),
						rbh.getStdMsg("error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// The release check runs first, so a runtime node query is only made for nodes at
			// release 10 or higher.
			return isNodeConnected(hostRoutingID, nodePIID, parent, action);
		} catch (Exception ex) {
			logger.debug("Check relmod failed, server action will not be allowed.",
					ex);
			throw new IllegalArgumentException(
					rbh.getMsg("node_relmod_error", action));
		}
	}

	/**
	 * Checks to make sure the node is still connected to the host.
	 */
	private boolean isNodeConnected(BasicIdentifier hostRoutingID, ProductIID nodePIID, HSJFrame parent, String action) {
		// Status starts at 0. If the runtime query fails or the node is absent from the returned
		// list, it stays 0 and the action is refused below.
		int status = 0;
		String hostName = null;
		String nodeName = null;
		SystemObject systemObject = null;
		ProductInstance productInstance = null;
		// These lookups and the cast are outside any try here. A failure propagates to
		// checkNodeRelMod, which converts it into IllegalArgumentException.
		SystemObjectDM systemObjectDM = NetworkMRHelper.getSystemObjectDM(hostRoutingID);
		ProductIID hostProductIID = (ProductIID) hostRoutingID;
		HostDM hostDM = NetworkMRHelper.getHostDM(hostProductIID);

		try {
			// The node and host names are only used in the refusal message. A failed lookup just
			// leaves the name null in that text.
			productInstance = NetworkMRHelper.getProductInstanceDM(hostRoutingID).get(nodePIID);
			SystemIID nodeSIID = new SystemIID(productInstance.getSystemIID());
			systemObject = systemObjectDM.get(nodeSIID);
			nodeName = systemObject.getAliasName();

		} catch (Exception ex) {
			logger.debug("Node product not found for action.", ex);
		}

		try {
			Host host = hostDM.get(hostProductIID);
			hostName = host.getAliasName();
			if (hostName.isEmpty()) {
				hostName = host.getName();
			}
		} catch (Exception ex) {
			logger.debug("Node is not connected to Host.", ex);
		}

		try {
			// Scans the host's runtime node list for the entry whose int product IID equals the
			// node's ID. The first match supplies the state.
			RuntimeNodeProxy[] runTimeNodeProxy = NetworkMRHelper.getRuntimeNodeInfoAM(hostRoutingID).getNodeInfo(1024, true);
			for (int i = 0; i < runTimeNodeProxy.length; i++) {
				if (nodePIID.getID() == runTimeNodeProxy[i].getProductIIDInt()) {
					status = runTimeNodeProxy[i].getState();
					break;
				}
			}
		} catch (RemoteManagerNotFoundException ex) {
			logger.debug("The Host is no longer available.", ex);
			ThrowableDialog.showThrowable(parent, rbh.getStdMsg("error_noun"), rbh.getMsg("load_node_status_error"), ex);
		} catch (Exception ex) {
			ThrowableDialog.showThrowable(parent, rbh.getStdMsg("error_noun"), rbh.getMsg("load_node_status_error"), ex);
		}

		// only node states 1 and 3 allow the action
		if (status != 1 && status != 3) {
			JOptionPane.showMessageDialog(parent, rbh.getMsg("node_not_active", nodeName, hostName), rbh.getStdMsg("error"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;

	}

	public HSAction getNodePropertiesAction() {
		final String myID = "properties";

		final ExplorerAction action = new ExplorerAction() {
			@Override
			public void runAction(final ActionEvent e,
					final ActionParamObject apo) {
				// The proxy must be a Node, or the cast throws ClassCastException before any check
				// runs.
				BasicIdentifier hostRoutingID = apo.getRoutingID();
				BasicIdentifier nodeSIID = new SystemIID(
						((Node) apo.getProxy()).getSystemIID());
				ProductIID nodePIID = apo.getProxy().getProductIID();
				ProductIID testPIID = new ProductIID(0);
				HSJFrame parent = apo.getSourceFrame();
				// The || short-circuits, so a node whose product IID equals ProductIID(0) skips
				// the release and connection check but still has to authenticate. getName() is
				// this action's name, used in error texts.
				if ((nodePIID.equals(testPIID) || checkNodeRelMod(hostRoutingID, nodePIID, parent, getName()))
						&& checkNodeUserIdentity(apo)) {
					// The dialog receives the node's SystemIID rather than the routing ID, so it
					// shows the node and not the host.
					OS400ServerStatusDialog.showOS400ServerStatusDialog(
							parent, nodeSIID);
				}
			}
		};
		NETActionList.propertiesActionSetup(action, myID, true, true, true);
		action.setServerConnectionRequired(false);
		action.setSecurityObject("SERVER");
		return action;
	}

	public HSAction getNodeTelnetAction() {

		final String myID = "opentelnetsession";

		final ExplorerAction action = new ExplorerAction() {
			@Override
			public void runAction(final ActionEvent e,
					final ActionParamObject apo) {
				apo.getSourceFrame();
				// A Node proxy makes getServerAddress resolve the node's own SystemObject address.
				String serverAddress = ServerActions.this.getServerAddress(apo);
				if (serverAddress != null)
					runTN5250(apo.getSourceFrame(), serverAddress);
				else
					JOptionPane.showMessageDialog(apo.getSourceFrame(),
							rbh.getMsg("address_not_found_error"),
							rbh.getStdMsg("error2"), JOptionPane.ERROR_MESSAGE);

			}
		};

		NETActionList.standardActionSetup(action, myID, true, true, true);
		action.setServerConnectionRequired(false);
		action.setSecurityObject("SERVER");
		action.setSmallIcon(ImageHandling
				.getIconFromClasspath("com/elratia/network/gui/images/open_telnet.png"));
		return action;
	}

	public HSAction getNodeViewSystemStatusAction() {

		final String myID = "viewsystemstatus";

		final ExplorerAction action = new ExplorerAction() {
			@Override
			public void runAction(final ActionEvent e,
					final ActionParamObject apo) {
				final BasicIdentifier hostRoutingID = apo.getRoutingID();
				BasicIdentifier nodeSIID = new SystemIID(
						((Node) apo.getProxy()).getSystemIID());
				ProductIID nodePIID = apo.getProxy().getProductIID();
				ProductIID testPIID = new ProductIID(0);
				HSJFrame parent = apo.getSourceFrame();

				// Same gate as the node properties action. Only the dialog opened on success
				// differs.
				if ((nodePIID.equals(testPIID) || checkNodeRelMod(hostRoutingID, nodePIID, parent, getName()))
						&& checkNodeUserIdentity(apo)) {
					OS400SystemStatusDialog.showOS400SystemStatusDialog(
							parent, nodeSIID);
				}
			}
		};

		NETActionList.standardActionSetup(action, myID, true, true, true);
		action.setServerConnectionRequired(false);
		action.setSecurityObject("SERVER");
		action.setSmallIcon(ImageHandling
				.getIconFromClasspath("com/elratia/network/gui/images/view_statuses.png"));
		return action;
	}

	public HSAction getNodeViewDiskStatusAction() {

		final String myID = "viewdiskstatus";

		final ExplorerAction action = new ExplorerAction() {
			@Override
			public void runAction(final ActionEvent e,
					final ActionParamObject apo) {

				final BasicIdentifier hostRoutingID = apo.getRoutingID();
				BasicIdentifier nodeSIID = new SystemIID(
						((Node) apo.getProxy()).getSystemIID());
				ProductIID nodePIID = apo.getProxy().getProductIID();

				// The version check runs before the node gate, so an unsupported version is
				// reported without a connection check or logon prompt.
				try {
					ProductInstance pi;
					ProductIID testPIID2 = new ProductIID(0);
					// For a node with product IID ProductIID(0), the host's product instance is
					// checked. Any other node is checked against its own product instance, looked
					// up through the routing ID. Both use the 11/7 threshold.
					if (nodePIID.equals(testPIID2)) {
						Host host = NetworkMRHelper.getHostDM(
								apo.getRoutingID()).get(
								(ProductIID) apo.getRoutingID());
						ProductInstanceDM piDM = NetworkMRHelper
								.getProductInstanceDM(host.getProductIID());
						pi = piDM.get(host.getProductIID());
						if ((pi.getVersion() < 11)
								|| ((pi.getVersion() == 11) && (pi
										.getModificationLevel() < 7))) {
							// The message names the selected node's alias, even when the version
							// checked was the host's.
							String versionMsg = rbh
									.getText("the_network_must_be_version_11")
									+ rbh.getText("or_higher_for_disk_status_support")
									+ apo.getProxy().getAliasName()
									+ rbh.getText("is") + pi.getRelmod() + ".";

							JOptionPane.showMessageDialog(
									apo.getSourceFrame(), versionMsg,
									rbh.getStdMsg("error2"),
									JOptionPane.ERROR_MESSAGE);
							return;
						}
					} else {
						ProductInstanceDM piDM = NetworkMRHelper
								.getProductInstanceDM(hostRoutingID);
						pi = piDM.get(nodePIID);
						if ((pi.getVersion() < 11)
								|| ((pi.getVersion() == 11) && (pi
										.getModificationLevel() < 7))) {
							String versionMsg = rbh
									.getText("the_network_must_be_version_11")
									+ rbh.getText("or_higher_for_disk_status_support")
									+ apo.getProxy().getAliasName()
									+ rbh.getText("is") + pi.getRelmod() + ".";

							JOptionPane.showMessageDialog(
									apo.getSourceFrame(), versionMsg,
									rbh.getStdMsg("error2"),
									JOptionPane.ERROR_MESSAGE);
							return;
						}
					}
				} catch (Exception ex) {
					// As in the host variant, a lookup failure is logged and rethrown, and the
					// gate and frame are skipped.
					String errorMsg = rbh
							.getText("error_checking_server_version");
					logger.error(errorMsg, ex);
					throw new RuntimeException(errorMsg, ex);
				}

				ProductIID testPIID = new ProductIID(0);
				HSJFrame parent = apo.getSourceFrame();

				if ((nodePIID.equals(testPIID) || checkNodeRelMod(hostRoutingID, nodePIID, parent, getName()))
						&& checkNodeUserIdentity(apo)) {
					// Reached only after the version check, the optional release and connection
					// check, and successful authentication.
					OS400DiskStatusFrame.show(parent, nodeSIID);
				}
			}
		};

		NETActionList.standardActionSetup(action, myID, true, true, true);
		action.setServerConnectionRequired(false);
		action.setSecurityObject("SERVER");
		action.setSmallIcon(ImageHandling
				.getIconFromClasspath("com/elratia/common/client/images/view-drive_16.png"));
		return action;
	}

	public HSAction getNodeActiveJobListAction() {

		final String myID = "viewactivejobs";

		final ExplorerAction action = new ExplorerAction() {
			@Override
			public void runAction(final ActionEvent e,
					final ActionParamObject apo) {

				final BasicIdentifier hostRoutingID = apo.getRoutingID();
				BasicIdentifier nodeSIID = new SystemIID(
						((Node) apo.getProxy()).getSystemIID());
				ProductIID nodePIID = apo.getProxy().getProductIID();
				ProductIID testPIID = new ProductIID(0);
				HSJFrame parent = apo.getSourceFrame();

				// The jobs frame gets the identity that checkNodeUserIdentity authenticated, either
				// the host identity or the one entered at the logon prompt.
				if ((nodePIID.equals(testPIID) || checkNodeRelMod(hostRoutingID, nodePIID, parent, getName()))
						&& checkNodeUserIdentity(apo)) {
					// Read immediately after checkNodeUserIdentity returned true, when the field
					// holds the identity just authenticated.
					UserIdentity uid = authenticatedNodeIdentity;
					WorkActiveJobsFrame frame = WorkActiveJobsFrame
							.createDefaultFrame(apo.getSourceFrame(),
									nodeSIID, null, uid);
					frame.setVisible(true);
				}
			}
		};

		NETActionList.standardActionSetup(action, myID, true, true, true);
		action.setServerConnectionRequired(false);
		action.setSmallIcon(HSImages
				.getImage("com/elratia/common/client/images/list_active_jobs_16.png"));
		action.setSecurityObject("SERVER");
		return action;
	}

	public HSAction getNodeSpooledFileListAction() {

		final String myID = "viewspoolfilelist";

		final ExplorerAction action = new ExplorerAction() {
			@Override
			public void runAction(final ActionEvent e,
					final ActionParamObject apo) {
				final BasicIdentifier hostRoutingID = apo.getRoutingID();
				BasicIdentifier nodeSIID = new SystemIID(
						((Node) apo.getProxy()).getSystemIID());
				ProductIID nodePIID = apo.getProxy().getProductIID();
				ProductIID testPIID = new ProductIID(0);
				HSJFrame parent = apo.getSourceFrame();

				if ((nodePIID.equals(testPIID) || checkNodeRelMod(hostRoutingID, nodePIID, parent, getName()))
						&& checkNodeUserIdentity(apo)) {
					SpoolFileListFrame frame = SpoolFileListFrame
							.createDefaultFrame(apo.getSourceFrame(), nodeSIID,
									null, null);
					// Unlike the host spool action, a null frame is tolerated and simply not
					// shown.
					if (frame != null) {
						frame.setVisible(true);
					}
				}
			}
		};

		NETActionList.standardActionSetup(action, myID, true, true, true);
		action.setServerConnectionRequired(false);
		action.setSmallIcon(NETImages
				.getImage("com/elratia/common/client/images/splf_viewer_16.png"));
		action.setSecurityObject("SERVER");
		return action;

	}

	// Authenticates the current user on the node, prompting for a logon if needed.
	public boolean checkNodeUserIdentity(ActionParamObject apo) {
		// The routing ID is the host's ProductIID. If the host cannot be loaded, an error dialog
		// is shown and the user is not prompted.
		Host host = null;
		try {
			host = NetworkMRHelper.getHostDM(apo.getRoutingID()).get(
					(ProductIID) apo.getRoutingID());
		} catch (Exception ex) {
			logger.debug("unable to find the host of the node");
			ThrowableDialog.showThrowable(apo.getSourceFrame(),
					rbh.getMsg("host_not_found_error"), ex);
			return false;
		}

		// The starting identity is the current user's identity stored under the host's system IID
		// string.
		UserIdentity userIdentity = CurrentUser.getInstance().getIdentity()
				.getIdentity(String.valueOf(host.getSystemIID()));

		boolean retval = false;
		String username = "";
		INetworkHostInfoManager him = null;
		// Authentication targets the node's system, not the host's, so the proxy must be a Node.
		SystemIID siid = new SystemIID(((Node) apo.getProxy()).getSystemIID());

		try {
			// Without prompting, it first asks the host info manager to accept the stored identity
			// on the node's system. On success it records the identity and returns true with no
			// dialog.
			him = (INetworkHostInfoManager) ManagerRegistry
					.getManagerStartsWith(apo.getRoutingID(),
							"COMMON.NetworkHostInfoManager");
			him.authenticateUserIdentity(userIdentity, siid, false);
			authenticatedNodeIdentity = userIdentity;
			retval = true;
			return retval;

		} catch (SecurityException ex) {
			// After a security failure, the identity stored under the node's system IID decides
			// the next step. With none, the method returns false without prompting. With one, its
			// name prefills the logon dialog.
			UserIdentity xid = userIdentity.getIdentity(siid.toString());
			logger.trace("User authentication failed.", ex);
			ThrowableDialog.showThrowable(apo.getSourceFrame(),
					rbh.getMsg("user_authentication_error"), ex);
			if (xid == null)
				return false;
			else
				username = xid.getName();
		} catch (NoDataException ex) {
			// No stored user for the node is not reported to the user. Execution falls through to
			// the logon prompt with an empty username.
			logger.trace(
					rbh.getMsg("no_user_found_error", apo.getProxy()
							.getAliasName()), ex);
		} catch (ResourceUnavailableException ex) {
			logger.debug(
					MessageUtil.formatMsg(
							"Unable to authenticate user on system {0}.", apo
									.getProxy().getAliasName()), ex);
			ThrowableDialog.showThrowable(apo.getSourceFrame(),
					rbh.getMsg("user_authentication_error_on_system", apo
							.getProxy().getAliasName()), ex);
			// retval is still false here, so an unreachable system ends the check without
			// prompting.
			return retval;
		}

		// One dialog is built and reshown on each attempt. The system name shown is the node's
		// alias.
		LogonDialog ld = createLogonDialog(apo.getSourceFrame(), username, apo
				.getProxy().getAliasName());

		// The loop repeats until verification succeeds. Cancel returns false, a SecurityException
		// shows an error and prompts again, and ResourceUnavailableException returns false. For
		// example, two wrong passwords and then a right one show the dialog three times.
		while (!retval) {
			ld.showCentered();

			if (!ld.isOkButtonPressed())
				return false;

			username = ld.getUserName();
			char[] password = ld.getPassword();

			try {
				// The verified identity replaces the local one, is added to the current user's
				// identity set, and is recorded in the field.
				userIdentity = him.verifyUserProfile(userIdentity, siid,
						username, password, false);
				CurrentUser.getInstance().getIdentity()
						.addIdentity(userIdentity);
				authenticatedNodeIdentity = userIdentity;
				retval = true;

			} catch (SecurityException ex) {
				logger.trace("User authentication failed.", ex);
				ThrowableDialog.showThrowable(apo.getSourceFrame(),
						rbh.getMsg("user_authentication_error"), ex);
				retval = false;
			} catch (ResourceUnavailableException ex) {
				logger.debug(
						rbh.getMsg("user_authentication_error_on_system", apo
								.getProxy().getAliasName()), ex);
				ThrowableDialog.showThrowable(apo.getSourceFrame(), rbh.getMsg(
						"user_authentication_error_on_system", apo.getProxy()
								.getAliasName()), ex);
				return retval;
			}
		}
		return retval;
	}

	/**
	 * Non-interactive counterpart of checkNodeUserIdentity. It never prompts or sets the field. It
	 * returns the stored identity only when the silent authentication succeeds. Every failure path
	 * ends in null, including a security failure where an identity under the node's system IID
	 * exists, and missing user data.
	 */
	public UserIdentity getNodeUserIdentity(ActionParamObject apo) {
		Host host = null;
		try {
			host = NetworkMRHelper.getHostDM(apo.getRoutingID()).get(
					(ProductIID) apo.getRoutingID());
		} catch (Exception ex) {
			logger.debug("unable to find the host of the node");
			ThrowableDialog.showThrowable(apo.getSourceFrame(),
					rbh.getMsg("host_not_found_error"), ex);
			return null;
		}

		UserIdentity userIdentity = CurrentUser.getInstance().getIdentity()
				.getIdentity(String.valueOf(host.getSystemIID()));

		INetworkHostInfoManager him = null;
		SystemIID siid = new SystemIID(((Node) apo.getProxy()).getSystemIID());

		try {
			him = (INetworkHostInfoManager) ManagerRegistry
					.getManagerStartsWith(apo.getRoutingID(),
							"COMMON.NetworkHostInfoManager");
			him.authenticateUserIdentity(userIdentity, siid, false);
			return userIdentity;

		} catch (SecurityException ex) {
			// xid only decides between the early return and the fall-through. Both paths give
			// null.
			UserIdentity xid = userIdentity.getIdentity(siid.toString());
			logger.trace("User authentication failed.", ex);
			ThrowableDialog.showThrowable(apo.getSourceFrame(),
					rbh.getMsg("user_authentication_error"), ex);
			if (xid == null)
				return null;
		} catch (NoDataException ex) {
			logger.trace(
					rbh.getMsg("no_user_found_error", apo.getProxy()
							.getAliasName()), ex);
		} catch (ResourceUnavailableException ex) {
			logger.debug(
					MessageUtil.formatMsg(
							"Unable to authenticate user on system {0}.", apo
									.getProxy().getAliasName()), ex);
			ThrowableDialog.showThrowable(apo.getSourceFrame(),
					rbh.getMsg("user_authentication_error_on_system", apo
							.getProxy().getAliasName()), ex);
			return null;
		}

		return null;
	}

	/**
	 * The LogonDialog constructor takes the system name before the username, the reverse of this
	 * method's parameter order.
	 */
	private LogonDialog createLogonDialog(Frame frame, String username,
			String systemName) {

		LogonDialog ld = new LogonDialog(frame, systemName, username);

		return ld;

	}

}
