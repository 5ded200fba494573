/*
 * Builds the Swing actions of the performance center frame and serves them by name from a static
 * map. Each action is a WorkerAction, whose actionPerformed hands the work to the frame's
 * suspendAndRun. For an action registered with a secured object it first checks the user's rights,
 * that the node is at release 10 or higher and active, an optional 11.7 version check, and the
 * user's logon on the system, and only then runs the action body. Action bodies read the frame's
 * current selection, usually a PerformanceCenterTreeTableObject, and open details, properties,
 * status, disk, job, spool or telnet views for it. The apo field ties getAPO to isRelModSupported,
 * so getAPO has to run before the relmod check of a node.
 */
package com.elratia.network.gui.performancecenter;

import com.elratia.common.client.components.DropDownToolBarButton;
import com.elratia.common.client.components.HSJFrame;
import com.elratia.common.client.components.LogonDialog;
import com.elratia.common.client.components.PropertiesDialog;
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
import com.elratia.common.client.util.DspMsgPane;
import com.elratia.common.client.util.ExecutablePathUtil;
import com.elratia.common.client.util.ImageHandling;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterCriteria;
import com.elratia.common.core.network.INetworkHostInfoManager;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.MessageUtil;
import com.elratia.common.core.util.RelMod;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.tl.ex.RemoteManagerNotFoundException;
import com.elratia.common.tl.network.RuntimeNodeProxy;
import com.elratia.network.core.busobj.DistributionList;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.dm.HostDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.SystemObjectDM;
import com.elratia.network.gui.GuiSecurityHelper;
import com.elratia.network.gui.explorer.actions.ServerActions;
import com.elratia.network.gui.explorer.properties.HostPropertiesPanel;
import com.elratia.network.gui.explorer.properties.NodeGroupPropertiesPanel;
import com.elratia.network.gui.explorer.properties.NodePropertiesPanel;
import com.elratia.network.gui.statuscenter.NETStatusCenter;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Construct one instance per frame before calling getAction. The constructor fills the static map,
 * so actions returned afterwards belong to the most recently constructed instance.
 */
public class PerformanceCenterActionMap {

	private static Logger logger = LogManager.getLogger(PerformanceCenterActionMap.class);

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceCenterActionMap.class.getName());

	public static final String PREFERENCES = "PREFERENCES";
	public static final String START = "START";
	public static final String STOP = "STOP";
	public static final String SERVER_PROPERTIES = "SERVER_PROPERTIES";
	public static final String OPEN_TELNET_SESSION = "OPEN_TELNET_SESSION";
	public static final String VIEW_DISK_STATUS = "VIEW_DISK_STATUS";
	public static final String VIEW_SYSTEM_STATUS = "VIEW_SYSTEM_STATUS";
	public static final String VIEW_ACTIVE_JOBS = "VIEW_ACTIVE_JOBS";
	public static final String VIEW_SPOOL_FILE = "VIEW_SPOOL_FILE";
	public static final String VIEW_STATUSES = "VIEW_STATUSES";
	public static final String REFRESH_STATUSES = "REFRESH_STATUSES";
	public static final String METRIC_PROPERTIES = "METRIC_PROPERTIES";
	public static final String PROPERTIES = "PROPERTIES";
	public static final String TAB_PROPERTIES = "TAB_PROPERTIES";
	public static final String NEW_TAB = "NEW_TAB";
	public static final String DELETE_TAB = "DELETE_TAB";

	/**
	 * Used only by getUserIdentity, to obtain a user identity when none is stored yet for the host
	 * system.
	 */
	private ServerActions sa = new ServerActions();

	// Shared by all instances of this class.
	private static Map<String,Action> actionMap = new HashMap<String, Action>();

	private PerformanceCenterFrame frame;
	/**
	 * Set by getAPO and by the worker security path. isRelModSupported takes the routing ID for
	 * its node branch from this field rather than from its argument.
	 */
	private ActionParamObject apo;

	/**
	 * Stores the frame that every action reads its selection from, then registers the actions in
	 * the shared map.
	 */
	public PerformanceCenterActionMap(PerformanceCenterFrame explorer) {
		this.frame = explorer;
		initActions();
	}

	/**
	 * Creates each action with a localized name from the bundle and sets its icon and long
	 * description, plus a mnemonic for most of them. It then registers twelve actions under the
	 * public key constants; getAction returns null for any key not put here.
	 */
	private void initActions() {

		// Finds the node to show in one of four ways. It uses a drop-down button's data keyed by
		// the clicked menu item's text, the tree selection when the popup has another invoker, a
		// drop-down-aware button's single key, or, with no event or source, the selected tab.
		// Every path that handles a Node passes the 11.7 check of isRelModSupported before opening
		// the details frame.
		Action performanceDetailsAction = new WorkerAction( rbh.getText("details")) {
			@Override
			public void workerActionPerformed(ActionEvent e) {
				// Stays empty on the paths that take the label straight from the proxy alias.
				String nodeName = "";

				if (e != null && e.getSource() != null) {

					if (e.getSource() instanceof JMenuItem) {
						JMenuItem item = (JMenuItem) e.getSource();

						if (item.getParent() instanceof JPopupMenu) {

							JPopupMenu popup = (JPopupMenu) item.getParent();

							if (popup.getInvoker() instanceof DropDownToolBarButton) {

								DropDownToolBarButton ddb = (DropDownToolBarButton) popup.getInvoker();

								// The button keeps its nodes keyed by the displayed text, so the
								// clicked item's text is the lookup key.
								Node node = (Node) ddb.getData(item.getText());

								// An empty alias falls back to the node name for the label passed
								// to the details frame.
								nodeName = node.getAliasName();
								if(nodeName.isEmpty()) {
									nodeName = node.getName();
								}

								SystemIID nodeSIID = new SystemIID(node.getSystemIID());
								// Routes through the node's primary host product IID. getAPO also
								// replaces the apo field, which the node branch of
								// isRelModSupported reads next.
								ActionParamObject ap = getAPO(node, node.getPrimaryHostPIID());
								if(!isRelModSupported(ap)) {
									return;
								}

								PerformanceCenterDetailsFrame.showPerformanceCenterDetails(frame, ap, nodeSIID, node.getProductIID(), new ProductIID(node.getPrimaryHostPIID()), nodeName);
							} else {
								// A popup from any other invoker works on the tree selection; the
								// cast expects a tree object whose proxy is a Node.
								PerformanceCenterTreeTableObject info = (PerformanceCenterTreeTableObject) frame
										.getSelectedObject();

								Node node = (Node) info.getProxy();
								ActionParamObject ap = getAPO(node, node.getPrimaryHostPIID());
								if(!isRelModSupported(ap)) {
									return;
								}

								// Unlike the drop-down paths, this passes the alias without the
								// fallback to the node name.
								PerformanceCenterDetailsFrame.showPerformanceCenterDetails(frame, ap, info.getSystemIID(), info
										.getProxy().getProductIID(), info.getHostProductIID(), info.getProxy().getAliasName());
							}

						}
					} else if (e.getSource() instanceof DropDownToolBarButton) {
						DropDownToolBarButton ddb = (DropDownToolBarButton) e.getSource();
						// Only a drop-down-aware button acts on a direct click; any other button
						// leaves the action doing nothing.
						if (ddb.isDropDownModeAware()) {

							Node node = (Node) ddb.getData(ddb.getSingleKey());

							nodeName = node.getAliasName();
							if(nodeName.isEmpty()) {
								nodeName = node.getName();
							}

							SystemIID nodeSIID = new SystemIID(node.getSystemIID());
							ActionParamObject ap = getAPO(node, node.getPrimaryHostPIID());
							if(!isRelModSupported(ap)) {
								return;
							}

							PerformanceCenterDetailsFrame.showPerformanceCenterDetails(frame, ap, nodeSIID, node.getProductIID(), new ProductIID(node.getPrimaryHostPIID()), nodeName);
						}
					}

				} else {
					// With no event source the action follows the tab. Tab 0, the tree view,
					// always qualifies; other tabs qualify only when the frame reports them
					// available.
					if(frame.getSelectedTabAvailable() || frame.getSelectedTab() == 0) {

						ActionParamObject ap;
						if(frame.getSelectedTab() == 0) {

							Object selectedObject = frame.getSelectedObject();
							if (selectedObject instanceof PerformanceCenterTreeTableObject)
							{
								PerformanceCenterTreeTableObject info = (PerformanceCenterTreeTableObject) selectedObject;

								// Routing here uses the selection's host product IID, not the
								// node's primary host, and the proxy may be a host or a group as
								// well as a node.
								ap = getAPO(info.getProxy(), info.getHostProductIID().getID());
								// Only nodes get the relmod check; the list also contains other entries.
								if(info.getProxy() instanceof Node && !isRelModSupported(ap)) {
									return;
								}

								PerformanceCenterDetailsFrame.showPerformanceCenterDetails(frame, ap, info.getSystemIID(), info
									.getProxy().getProductIID(), info.getHostProductIID(), info.getProxy().getAliasName());
							}



						} else {
							// Dashboard tabs take the node from the selected view and the host
							// product IID from that view. A missing view or node makes the action
							// do nothing.
							PerformanceCenterDashboardViewPanel selectedView = frame.getSelectedView();

							if(selectedView != null) {
								Node node = selectedView.getNode();

								if(node != null) {
									nodeName = node.getAliasName();
									if(nodeName.isEmpty()) {
										nodeName = node.getName();
									}

									SystemIID nodeSIID = new SystemIID(node.getSystemIID());
									ap = getAPO(node, node.getPrimaryHostPIID());
									if(!isRelModSupported(ap)) {
										return;
									}

									PerformanceCenterDetailsFrame.showPerformanceCenterDetails(frame, ap, nodeSIID, node.getProductIID(), new ProductIID(selectedView.getHostProductIID()), nodeName);
								}
							}

						}

					}
				}

			}
		};
		performanceDetailsAction.putValue(Action.SMALL_ICON, HSImages.getImage("com/elratia/network/gui/images/metrics-details.png"));
		performanceDetailsAction.putValue(Action.LONG_DESCRIPTION, rbh.getText("details_desc"));
		performanceDetailsAction.putValue(Action.MNEMONIC_KEY, new Integer(rbh.getTextChar(("details_mnemonic"))));

		// Picks a secured item name by proxy type: host, node, or anything else treated as a
		// distribution list. It then refuses excluded users and opens the properties dialog,
		// editable only with change rights.
		Action nodePropertiesAction = new WorkerAction(rbh.getText("properties")) {
			@Override
			public void workerActionPerformed(ActionEvent e) {
				PerformanceCenterTreeTableObject info = (PerformanceCenterTreeTableObject) frame.getSelectedObject();
				String userName = info.getConnectionInfo().getUserName();
				// Read-only unless the change-rights check below succeeds.
				boolean readOnly = true;
				GuiSecurityHelper helper = GuiSecurityHelper.getInstance();
				String securedItem = null;

				if (info.getProxy() instanceof Host) {
					securedItem = "HOSTPROP";
				} else if (info.getProxy() instanceof Node) {
					securedItem = "NODEPROP";
				} else {
					// Any proxy that is neither Host nor Node is checked under this name, but only
					// a DistributionList gets a panel below.
					securedItem = "DSTLSTPROP";
				}

				//
				// check if user in Exclude list
				//
				if (helper.isUserExclude(info.getHostProductIID(), userName, securedItem)) {
					DspMsgPane.showSecurity(frame, rbh.getMsg("error_not_authorized_action"));

				} else {
					//
					// Check if user has authority to change the properties
					//
					if (helper.isUserChange(info.getHostProductIID(), userName, securedItem)) {
						readOnly = false;
					}
					// Nodes also need release 10 or higher. skipNodeConnected is true here, so an
					// inactive node can still show its properties. The user name fills the action
					// slot of the error messages.
					if (info.getProxy() instanceof Host) {
						PropertiesDialog.loadShowAndSave(frame, new HostPropertiesPanel(info.getHostProductIID(), frame), info.getProxy(), readOnly);
					} else if (info.getProxy() instanceof Node) {
						// Checking the RelMod
						if(checkNodeRelMod(info.getHostProductIID(), info.getProductIID(), frame, userName, true, true)) {
							PropertiesDialog.loadShowAndSave(frame, new NodePropertiesPanel(info.getHostProductIID(), frame), info.getProxy(), readOnly);
						}
					} else if (info.getProxy() instanceof DistributionList) {
						PropertiesDialog.loadShowAndSave(frame, new NodeGroupPropertiesPanel(info.getHostProductIID()), info.getProxy(), readOnly);
					}
				}
			}
		};
		nodePropertiesAction.putValue(Action.SMALL_ICON, HSImages.getImage("com/elratia/common/client/images/properties_16.png"));
		nodePropertiesAction.putValue(Action.LONG_DESCRIPTION, rbh.getText("properties_desc"));
		nodePropertiesAction.putValue(Action.MNEMONIC_KEY, new Integer(rbh.getTextChar(("properties_mnemonic"))));

		// Opens the status center for the selected host, or for that host limited by a filter on
		// node product IIDs. When the selection is not a tree object, it opens the general status
		// center instead.
		Action viewStatusesAction = new WorkerAction(rbh.getText("view_statuses")) {
			@Override
			public void workerActionPerformed(ActionEvent e) {

				Object object = frame.getSelectedObject();

				if(object instanceof PerformanceCenterTreeTableObject)
				{
					PerformanceCenterTreeTableObject info = (PerformanceCenterTreeTableObject) object;

					if (info.getProxy() instanceof Host) {

						NETStatusCenter.launchForSingleHost(frame.getGuiPeer(), info.getConnectionInfo());

					} else if (info.getProxy() instanceof Node) {

						DataFilter df = new DataFilter();
						// Filters the host's statuses to the selected node by comparing
						// getNodeProductIID with the node's product IID as text.
						df.addCriteria(new FilterCriteria("getNodeProductIID", String.valueOf(info.getProxy().getProductIID().getID()), 0));
						df.setDataFilterName(rbh.getStdMsg("limit_to", "Node", info.getProxy().getAliasName()));

						NETStatusCenter.launchForSingleHost(frame.getGuiPeer(), info.getConnectionInfo(), df);

					} else if (info.getProxy() instanceof DistributionList) {
						DistributionList nodeGroup = (DistributionList) info.getProxy();

						DataFilter df = new DataFilter();
						df.setDataFilterName(rbh.getStdMsg("limit_to", "Node Group", nodeGroup.getName()));
						// The OR conjunction lets a status match if it belongs to any node of the
						// group. For example, node IDs 4 and 9 give two criteria, either of which
						// qualifies.
						df.setConjunction(DataFilter.CONJUNCTION_OR);

						if(nodeGroup.getNodeIDs().length > 0) {
							for(int i = 0; i < nodeGroup.getNodeIDs().length; i++) {
								df.addCriteria(new FilterCriteria("getNodeProductIID", String.valueOf(nodeGroup.getNodeIDs()[i]), 0));
							}
						} else {
							// An empty group still gets one criterion with a fixed value, so the
							// filter is never left without criteria.
							df.addCriteria(new FilterCriteria("getNodeProductIID", "-999", 0));
						}

						NETStatusCenter.launchForSingleHost(frame.getGuiPeer(), info.getConnectionInfo(), df);
					}

				} else {
					NETStatusCenter.launchStatusCenter();
				}
			}
		};
		viewStatusesAction.putValue(Action.SMALL_ICON, HSImages.getImage("com/elratia/network/gui/images/view_status_center.png"));
		viewStatusesAction.putValue(Action.LONG_DESCRIPTION, rbh.getText("view_statuses_desc"));
		viewStatusesAction.putValue(Action.MNEMONIC_KEY, new Integer(rbh.getTextChar(("view_statuses_mnemonic"))));

		// The SERVER secured object makes actionPerformed run the rights, release, connection and
		// logon checks first. The body then only opens the server status dialog for the selected
		// system IID.
		Action serverPropertiesAction = new WorkerAction(rbh.getText("server_properties"), "SERVER") {
			@Override
			public void workerActionPerformed(ActionEvent e) {
				OS400ServerStatusDialog.showOS400ServerStatusDialog(frame, ((PerformanceCenterTreeTableObject) frame
						.getSelectedObject()).getSystemIID());
			}
		};
		serverPropertiesAction.putValue(Action.SMALL_ICON, HSImages.getImage("com/elratia/common/client/images/properties_16.png"));
		serverPropertiesAction.putValue(Action.LONG_DESCRIPTION, rbh.getText("server_properties_desc"));
		serverPropertiesAction.putValue(Action.MNEMONIC_KEY, new Integer(rbh.getTextChar(("server_properties_mnemonic"))));

		Action openTelnetAction = new WorkerAction(rbh.getText("open_telnet_session")) {

			@Override
			public void workerActionPerformed(ActionEvent e) {
				// getServerAddress returns null whenever no system object could be loaded, which
				// leads to the error dialog below.
				String serverAddress = getServerAddress((PerformanceCenterTreeTableObject)frame.getSelectedObject());

				if(serverAddress != null) {
					runTN5250(frame, serverAddress);
				} else {
					JOptionPane.showMessageDialog(frame,
							rbh.getMsg("address_not_found_error"),
							rbh.getStdMsg("error2"),
							JOptionPane.ERROR_MESSAGE
						);
				}
			}
		};
		openTelnetAction.putValue(Action.LONG_DESCRIPTION, rbh.getText("open_telnet_session_desc"));
		openTelnetAction.putValue(Action.SMALL_ICON, ImageHandling.getIconFromClasspath("com/elratia/network/gui/images/open_telnet.png"));
		openTelnetAction.putValue(Action.MNEMONIC_KEY, new Integer(rbh.getTextChar(("open_telnet_mnemonic"))));

		// Declared as WorkerAction rather than Action so that setCheckRelMod can be called. That
		// adds isRelModSupported in actionPerformed on top of the version check in the body.
		WorkerAction viewDiskStatusAction = new WorkerAction(rbh.getText("view_disk_status"), "SERVER") {

			@Override
			public void workerActionPerformed(ActionEvent e) {

				try {
					PerformanceCenterTreeTableObject info = (PerformanceCenterTreeTableObject) frame
							.getSelectedObject();
					ProductInstanceDM piDM = NetworkMRHelper.getProductInstanceDM(info.getHostProductIID());
					ProductInstance pi = piDM.get(info.getProxy().getProductIID());
					// Versions below 11.7 are refused: 10.9 and 11.6 fail, while 11.7 and 12.0
					// pass, because a higher major version skips the modification-level test.
					if (pi.getVersion() < 11 || (pi.getVersion() == 11 && pi.getModificationLevel() < 7)) {
						String versionMsg = rbh.getText("the_network_host_must_be_version_11")
								+ rbh.getText("or_higher_for_disk_status_support")
								+ info.getProxy().getAliasName() + rbh.getText("is") + pi.getRelmod()
								+ ".";
						javax.swing.JOptionPane.showMessageDialog(frame,
								versionMsg, rbh.getStdMsg("error2"),
								javax.swing.JOptionPane.ERROR_MESSAGE);
						return;
					}
				} catch (Exception ex) {
					// Any lookup failure, such as a null product instance, is logged and rethrown
					// unchecked, so the disk status frame is not opened after a failed check.
					String errorMsg = rbh.getText("error_checking_server_version");
					logger.error(errorMsg, ex);
					throw new RuntimeException(errorMsg, ex);
				}
				// Reached only when the version check passed; the selection is read and cast again
				// here.
				OS400DiskStatusFrame.show(frame, ((PerformanceCenterTreeTableObject) frame.getSelectedObject()).getSystemIID());
			}
		};
		viewDiskStatusAction.putValue(Action.LONG_DESCRIPTION, rbh.getText("view_disk_status_desc"));
		viewDiskStatusAction.putValue(Action.SMALL_ICON, ImageHandling.getIconFromClasspath("com/elratia/common/client/images/view-drive_16.png"));
		viewDiskStatusAction.putValue(Action.MNEMONIC_KEY, new Integer(rbh.getTextChar(("view_disk_status_mnemonic"))));
		viewDiskStatusAction.setCheckRelMod(true);

		Action viewSystemStatusAction = new WorkerAction(rbh.getText("view_system_status"), "SERVER") {

			@Override
			public void workerActionPerformed(ActionEvent e) {
				OS400SystemStatusDialog.showOS400SystemStatusDialog(frame, ((PerformanceCenterTreeTableObject) frame
						.getSelectedObject()).getSystemIID());
			}
		};
		viewSystemStatusAction.putValue(Action.LONG_DESCRIPTION, rbh.getText("view_system_status_desc"));
		viewSystemStatusAction.putValue(Action.SMALL_ICON, ImageHandling.getIconFromClasspath("com/elratia/network/gui/images/view_statuses.png"));
		viewSystemStatusAction.putValue(Action.MNEMONIC_KEY, new Integer(rbh.getTextChar(("view_system_status_mnemonic"))));

		Action viewActiveJobsAction = new WorkerAction(rbh.getText("view_active_job"), "SERVER") {

			@Override
			public void workerActionPerformed(ActionEvent e) {

				PerformanceCenterTreeTableObject selected = (PerformanceCenterTreeTableObject) frame.getSelectedObject();

				// The identity is looked up by the selected system's IID as text and handed to the
				// jobs frame as found.
				UserIdentity uid = CurrentUser.getInstance().getIdentity().getIdentity(String.valueOf(selected.getSystemIID().getID()));

        			WorkActiveJobsFrame workActiveJobsFrame = WorkActiveJobsFrame.createDefaultFrame(frame, selected.getSystemIID(), null, uid);
        			workActiveJobsFrame.setVisible(true);
			}
		};
		viewActiveJobsAction.putValue(Action.SMALL_ICON, HSImages.getImage("com/elratia/common/client/images/list_active_jobs_16.png"));
		viewActiveJobsAction.putValue(Action.LONG_DESCRIPTION, rbh.getText("view_active_job_desc"));
		viewActiveJobsAction.putValue(Action.MNEMONIC_KEY, new Integer(rbh.getTextChar(("view_active_job_mnemonic"))));

		Action viewSpoolFileAction = new WorkerAction(rbh.getText("view_spool_file"), "SERVER") {

			@Override
			public void workerActionPerformed(ActionEvent e) {

				SpoolFileListFrame spoolFileListFrame = SpoolFileListFrame.createDefaultFrame(frame, ((PerformanceCenterTreeTableObject)frame.getSelectedObject()).getSystemIID(), null, null);

				spoolFileListFrame.setVisible(true);
			}
		};
		viewSpoolFileAction.putValue(Action.SMALL_ICON, HSImages.getImage("com/elratia/common/client/images/splf_viewer_16.png"));
		viewSpoolFileAction.putValue(Action.LONG_DESCRIPTION, rbh.getText("view_spool_file_desc"));
		viewSpoolFileAction.putValue(Action.MNEMONIC_KEY, new Integer(rbh.getTextChar(("view_spool_file_mnemonic"))));

		// Opens the dashboard properties dialog with the second argument true. The tab properties
		// action opens the same dialog without it.
		Action newDashboardAction = new WorkerAction(rbh.getText("new_tab")) {

			@Override
			public void workerActionPerformed(ActionEvent e) {
				PerformanceCenterDashboardPropertiesDialog.showDialog(frame, true);
			}};
		newDashboardAction.putValue(Action.SMALL_ICON, HSImages.getImage("com/elratia/network/gui/images/document_new.png"));
		newDashboardAction.putValue(Action.LONG_DESCRIPTION, rbh.getText("new_tab_desc"));

		Action deleteDashboardAction = new WorkerAction(rbh.getText("delete_tab")) {

			@Override
			public void workerActionPerformed(ActionEvent e) {
				// The frame decides which tab is removed.
				frame.removeTab();
			}};
		deleteDashboardAction.putValue(Action.SMALL_ICON, HSImages.getImage("com/elratia/common/client/images/delete_16.png"));
		deleteDashboardAction.putValue(Action.LONG_DESCRIPTION, rbh.getText("delete_tab_desc"));

		Action dashboardPropertiesAction = new WorkerAction(rbh.getText("tab_properties")) {

			@Override
			public void workerActionPerformed(ActionEvent e) {
				// Properties open only for an available tab. Otherwise the frame's own
				// not-available status text is shown as the error.
				if(frame.getSelectedTabAvailable()) {
					PerformanceCenterDashboardPropertiesDialog.showDialog(frame);
				} else {
					JOptionPane.showMessageDialog(frame,
							frame.getNotAvailableStatus(),
							rbh.getStdMsg("error2"),
							JOptionPane.ERROR_MESSAGE
							);
				}

			}};
		dashboardPropertiesAction.putValue(Action.SMALL_ICON, HSImages.getImage("com/elratia/common/client/images/properties_16.png"));
		dashboardPropertiesAction.putValue(Action.LONG_DESCRIPTION, rbh.getText("tab_properties_desc"));

		// Key names and action names differ in places: METRIC_PROPERTIES holds the details action
		// and PROPERTIES holds the node properties action.
		actionMap.put(METRIC_PROPERTIES, performanceDetailsAction);
		actionMap.put(PROPERTIES, nodePropertiesAction);
		actionMap.put(VIEW_STATUSES, viewStatusesAction);
		actionMap.put(SERVER_PROPERTIES, serverPropertiesAction);
		actionMap.put(OPEN_TELNET_SESSION, openTelnetAction);
		actionMap.put(VIEW_DISK_STATUS, viewDiskStatusAction);
		actionMap.put(VIEW_SYSTEM_STATUS, viewSystemStatusAction);
		actionMap.put(VIEW_ACTIVE_JOBS, viewActiveJobsAction);
		actionMap.put(VIEW_SPOOL_FILE, viewSpoolFileAction);
		actionMap.put(NEW_TAB, newDashboardAction);
		actionMap.put(DELETE_TAB, deleteDashboardAction);
		actionMap.put(TAB_PROPERTIES, dashboardPropertiesAction);
	}

	/**
	 *  This method checks to see if the selected server (node or host) has the right relmod that supports the current action.
	 *  Otherwise the user will be informed by a dialog box and the action will be stopped.
	 *
	 */

	protected boolean isRelModSupported(ActionParamObject ap) {
		// A proxy whose product IID equals ProductIID(0), or any Host, is judged by the host
		// product instance reached through the routing ID; any other proxy is judged by its own
		// product instance. Both paths fail below 11.7, for example 11.6. Every exception,
		// including a failed lookup, becomes a RuntimeException rather than a false result.
		try {
			Proxy p = ap.getProxy();
			ProductIID testPIID2 = new ProductIID(0);
			ProductIID nodePIID = p.getProductIID();
			// Compared with equals, so a proxy whose product IID is 0 takes the host path even
			// when it is not a Host.
			if(nodePIID.equals(testPIID2) || p instanceof Host) {
				// Use the relmod of the host product instance found through the routing ID.
				Host host = NetworkMRHelper.getHostDM(ap.getRoutingID()).get((ProductIID) ap.getRoutingID());
				// The routing ID is cast to ProductIID to load the host, and the host's own
				// product IID then selects the product instance that is checked.
				ProductInstanceDM piDM = NetworkMRHelper.getProductInstanceDM(host.getProductIID());
				ProductInstance pi = piDM.get(host.getProductIID());
				if (pi.getVersion() < 11 || (pi.getVersion() == 11 && pi.getModificationLevel() < 7)) {
					String versionMsg = rbh.getText("the_network_host_must_be_version_11")
							+ rbh.getText("or_higher_for_disk_status_support")
							+ ap.getProxy().getAliasName() + rbh.getText("is") + pi.getRelmod()
							+ ".";
					javax.swing.JOptionPane.showMessageDialog(ap.getSourceFrame(),
							versionMsg, rbh.getStdMsg("error2"),
							javax.swing.JOptionPane.ERROR_MESSAGE);
					return false;
				}
			} else {
				// The node must be at version 11.7 or higher.
				ProductInstanceDM piDM = NetworkMRHelper.getProductInstanceDM(apo.getRoutingID());
				// The DM above comes from the apo field's routing ID, so getAPO must have run
				// first. Every call of this method in this class comes right after a getAPO call.
				ProductInstance pi = piDM.get(nodePIID);
				if (pi.getVersion() < 11 || (pi.getVersion() == 11 && pi.getModificationLevel() < 7)) {
					String versionMsg = rbh.getText("the_network_must_be_version_11")
							+ rbh.getText("or_higher_for_disk_status_support")
							+ ap.getProxy().getAliasName() + rbh.getText("is") + pi.getRelmod()
							+ ".";
					javax.swing.JOptionPane.showMessageDialog(ap.getSourceFrame(),
							versionMsg, rbh.getStdMsg("error2"),
							javax.swing.JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}

		} catch (Exception ex) {
			// Callers get an unchecked exception here rather than false, so a lookup failure ends
			// the action instead of showing the version dialog.
			String errorMsg = rbh.getText("error_checking_server_version");
			logger.error(errorMsg, ex);
			throw new RuntimeException(errorMsg, ex);
		}
		return true;
	}

	/**
	 * Each call replaces the apo field. isRelModSupported reads that field later.
	 */
	protected ActionParamObject getAPO(Proxy p, int routingID) {
		// A new object on each call, so a caller that kept an earlier reference keeps its own
		// parameters while the field moves on.
		apo = new ActionParamObject(frame);
		apo.setRoutingID(new ProductIID(routingID));
		apo.setProxy(p);
		apo.setSourceFrame(frame);
		return apo;
	}

	/**
	 * Returns true as soon as the stored identity authenticates on the selection's system.
	 * Otherwise it prompts with a logon dialog until a user profile verifies or the user cancels.
	 * The identity is looked up by the host system IID but authenticated against the selection's
	 * own system IID.
	 */
	public boolean checkNodeUserIdentity(
			PerformanceCenterTreeTableObject graphCellObject) {
		UserIdentity userIdentity = CurrentUser.getInstance().getIdentity().getIdentity(String.valueOf(graphCellObject.getHostSystemIID().getID()));
		boolean retval = false;
		String username = "";
		INetworkHostInfoManager him = null;
		SystemIID siid = graphCellObject.systemIID;
		try {
			him = (INetworkHostInfoManager) ManagerRegistry
					.getManagerStartsWith(
							graphCellObject.getHostProductIID(),
							"COMMON.NetworkHostInfoManager");

			him.authenticateUserIdentity(
					userIdentity, siid,
					false);
			return true;
		} catch (SecurityException ex) {
			// When authentication is refused, the name of the sub-identity for this system
			// pre-fills the logon dialog that follows.
			UserIdentity xid = userIdentity.getIdentity(siid.toString());
			username = xid.getName();
			logger.trace("User authentication failed.", ex);
			ThrowableDialog
					.showThrowable(
							frame,
							rbh.getMsg("user_authentication_error"),
							ex);
		} catch (NoDataException ex) {
			// No stored data shows no message; the logon dialog then opens with an empty user
			// name.
			logger.trace(
					MessageUtil
							.formatMsg("No user information found for system {0}.",
									graphCellObject
											.getProxy()
											.getAliasName()), ex);

		} catch (ResourceUnavailableException ex) {
			logger.debug(
					MessageUtil
							.formatMsg(
									"Unable to authenticate user on system {0}.",
									graphCellObject
											.getProxy()
											.getAliasName()), ex);
			ThrowableDialog
					.showThrowable(
							frame,
							rbh.getMsg(
									"user_authentication_error_on_system",
									graphCellObject
											.getProxy()
											.getAliasName()), ex);
			// An unreachable system ends the check with false without offering a logon.
			return retval;
		}

		// User authentication failed, prompt for new
		// information.
		LogonDialog ld = new LogonDialog(frame, graphCellObject
				.getProxy().getAliasName(), username);

		// Loops until verifyUserProfile succeeds. A refused password shows an error and reopens
		// the same dialog, and Cancel returns false.
		while (!retval) {
			ld.showCentered();
			if (!ld.isOkButtonPressed()) {
				// User has cancelled.
				return false;
			}

			username = ld.getUserName();
			char[] password = ld.getPassword();

			try {

				userIdentity = him.verifyUserProfile(userIdentity, siid,
						username, password, false);
				// The verified identity is added to the current user's identities before the loop
				// ends with true.
				CurrentUser.getInstance().getIdentity().addIdentity(userIdentity);
				retval = true;

			} catch (SecurityException ex) {
				logger.trace("User authentication failed.", ex);
				ThrowableDialog.showThrowable(frame, rbh.getMsg(
						"user_authentication_error"), ex);
				retval = false;
			} catch (ResourceUnavailableException ex) {
				logger.debug(rbh
						.getMsg("user_authentication_error_on_system",
								graphCellObject.getProxy()
										.getAliasName()), ex);
				ThrowableDialog
						.showThrowable(
								frame,
								rbh.getMsg(
										"user_authentication_error_on_system",
										graphCellObject.getProxy()
												.getAliasName()), ex);
				// An unreachable system during a retry also returns false, since retval is still
				// false at this point.
				return retval;
			}
		}
		return retval;
	}

	/**
	 * Checks that the node relmod is release 10 or higher and, if requested, that the node is active.
	 * @param bid the host routing ID
	 * @param pid the product instance to check
	 * @param parent the parent for messages
	 * @param action the message string associated with the specific action being checked
	 * @param isNode true if the target is a node
	 * @param skipNodeConnected true if the active node check is skipped
	 * @return true if the action is allowed
	 */
	private boolean checkNodeRelMod(BasicIdentifier bid, ProductIID pid, HSJFrame parent, String action, boolean isNode, boolean skipNodeConnected) {
		// Release 10 passes whatever its modification level, while release 9 is refused. The
		// action argument only fills the messages. Any exception thrown inside, including one from
		// isNodeConnected, becomes an IllegalArgumentException with the node_relmod_error message.
		ProductInstance productInstance = null;
		try {
			productInstance = NetworkMRHelper.getProductInstanceDM(bid).get(pid);
			if (productInstance == null || productInstance.getRelmod() == null) {
				JOptionPane.showMessageDialog(parent, rbh.getMsg("node_relmod_error", action), rbh.getStdMsg("error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			RelMod nodeRelMod = null;

			try {
				// An unparsable relmod leaves nodeRelMod null, which the next test treats like a
				// release below 10.
				nodeRelMod = RelMod.parse(productInstance.getRelmod());
			} catch (Exception ex) {
				// Treated as an undetermined node relmod.
				logger.debug("Error parsing Node Relmod", ex);
			}
			if (nodeRelMod == null || nodeRelMod.getRelease() < 10) {
				JOptionPane.showMessageDialog(parent, rbh.getMsg("node_relmod_not_supported", action), rbh.getStdMsg("error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// The connection test runs only for nodes and only when not skipped: the worker path
			// passes false, and the properties path passes true.
			if (isNode && !skipNodeConnected) {
				return isNodeConnected(bid, pid, parent, action);
			}
			return true;
		} catch (Exception ex) {
			// The relmod could not be determined.
			logger.debug("Check relmod failed, server action will not be allowed.", ex);
			throw new IllegalArgumentException(rbh.getMsg("node_relmod_error", action));
		}
	}

	/**
	 * This method checks to see if the node is active or in the graceful state.
	 * Otherwise the user is informed by a dialog box.
	 *
	 * @param hostRoutingID - the host routing ID
	 * @param nodePIID - the node product instance
	 * @param parent - the parent for dialogs and messages
	 * @param action - the action being checked
	 * @return - true if the node is active
	 */
	private boolean isNodeConnected(BasicIdentifier hostRoutingID, ProductIID nodePIID, HSJFrame parent, String action) {
		// Stays 0 when the runtime list has no entry for the node or cannot be loaded, and 0
		// counts as not active.
		int status = 0;
		String hostName = null;
		String nodeName = null;
		SystemObject systemObject = null;
		ProductInstance productInstance = null;
		// These lookups and the cast sit outside the try blocks, so their failures reach the
		// caller; checkNodeRelMod turns them into an IllegalArgumentException.
		SystemObjectDM systemObjectDM =  NetworkMRHelper.getSystemObjectDM(hostRoutingID);
		ProductIID hostProductIID = (ProductIID) hostRoutingID;
		HostDM hostDM = NetworkMRHelper.getHostDM(hostProductIID);

		try {
			// Node and host names only label the message, so a failed lookup here leaves them null
			// in it rather than stopping the check.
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
			// The node is matched by comparing its product IID number with each runtime entry, and
			// the first match supplies the state.
			RuntimeNodeProxy[] runTimeNodeProxy = NetworkMRHelper.getRuntimeNodeInfoAM(hostRoutingID).getNodeInfo(1024, true);
			for(int i = 0; i < runTimeNodeProxy.length; i++) {
				if( nodePIID.getID() == runTimeNodeProxy[i].getProductIIDInt()) {
					status = runTimeNodeProxy[i].getState();
					break;
				}
			}
		} catch( RemoteManagerNotFoundException ex) {
			//
			// Possibility that the Host has terminated: Remote Manager not found Exception.
			//
			logger.debug("The Host is no longer available.", ex);
			// Load failures show a dialog and then fall through to the not-active message as well,
			// because status is still 0.
			ThrowableDialog.showThrowable(parent, rbh.getStdMsg("error_noun"), rbh.getMsg("load_node_status_error"), ex);

		} catch (Exception ex) {
			//
			// General Exception.
			//
			ThrowableDialog.showThrowable(parent, rbh.getStdMsg("error_noun"), rbh.getMsg("load_node_status_error"), ex);
		}

		// 1 is active, 3 is graceful
		if(status == 1 || status == 3) {
			return true;
		}

		// Every state other than the two accepted ones, including 0, ends here with a message
		// naming the node and host.
		JOptionPane.showMessageDialog(parent, rbh.getMsg("node_not_active", nodeName, hostName), rbh.getStdMsg("error"), JOptionPane.ERROR_MESSAGE);
		return false;
	}

	/**
	 * Returns the shared map's entry, which may be bound to another instance's frame, or null for
	 * a key never registered.
	 */
	public Action getAction(String actionName) {
		return actionMap.get(actionName);
	}

	/**
	 * Returns the user name to check rights with. That is the identity's name after a successful
	 * authentication, the sub-identity's name after a refusal, and an empty string when no data
	 * exists or the system is unreachable. It returns null when no identity exists even after
	 * ServerActions was asked to obtain one.
	 */
	private String getUserIdentity(PerformanceCenterTreeTableObject selected) {
		UserIdentity userIdentity = CurrentUser.getInstance().getIdentity().getIdentity(String.valueOf(selected.getHostSystemIID().getID()));
		if (userIdentity == null) {
			// After ServerActions has tried to obtain an identity, the lookup by host system IID
			// is repeated.
			sa.checkNodeUserIdentity(createAPO(selected));
			userIdentity = CurrentUser.getInstance().getIdentity().getIdentity(String.valueOf(selected.getHostSystemIID().getID()));
		}
		if (userIdentity == null) {
			return null;
		}
		String username = "";
		INetworkHostInfoManager him = null;
		SystemIID siid = selected.getHostSystemIID();
		try {
			// Here the manager is found by the host system IID, while checkNodeUserIdentity finds
			// it by the host product IID.
			him = (INetworkHostInfoManager) ManagerRegistry
					.getManagerStartsWith(siid,
							"COMMON.NetworkHostInfoManager");
			him.authenticateUserIdentity(userIdentity, siid, false);
			// Authentication succeeded; use the identity's user name.
			username = userIdentity.getName();
			return username;
		} catch (SecurityException ex) {
			UserIdentity xid = userIdentity.getIdentity(String.valueOf(siid.getID()));
			username = xid.getName();
			logger.trace("User authentication failed.", ex);
			ThrowableDialog.showThrowable(frame, rbh.getMsg("user_authentication_error"), ex);
			return username;
		} catch (NoDataException ex) {
			logger.trace(MessageUtil.formatMsg("No user information found for system {0}.", selected.getConnectionInfo().getSystemAlias()), ex);
			return username;
		} catch (ResourceUnavailableException ex) {
			logger.debug(MessageUtil.formatMsg("Unable to authenticate user on system {0}.", selected.getConnectionInfo().getSystemAlias()),	ex);
			ThrowableDialog.showThrowable(frame, rbh.getMsg("user_authentication_error_on_system", selected.getConnectionInfo().getSystemAlias()), ex);
			return username;
		}

	}

	/**
	 * A null selection gives null. Hosts go through getAPO, which also replaces the apo field;
	 * other proxies get a fresh object routed by the host product IID, leaving the field
	 * untouched.
	 */
	private ActionParamObject createAPO(PerformanceCenterTreeTableObject selected) {

		if(selected == null) {
			return null;
		}

		// A host gets an object that getAPO builds from this selection.
		if(selected.getProxy() instanceof Host) {
			return getAPO(selected.getProxy(), selected.getHostProductIID().getID());
		} else {
			ActionParamObject ap = new ActionParamObject(frame);
			ap.setProxy(selected.getProxy());
			ap.setRoutingID(selected.getHostProductIID());
			ap.setSourceFrame(frame);
			return ap;
		}

	}

	/**
	 * Returns -1 for a missing or blank user name, and the worker action then stops with a log
	 * entry. Otherwise the value comes from getUserRights for the secured object on the host
	 * system.
	 */
	private int getUserAuthority(String secObjHdrName, PerformanceCenterTreeTableObject selected) {
		GuiSecurityHelper helper = GuiSecurityHelper.getInstance();

		String userName = getUserIdentity(selected);
		if (userName == null || userName.trim().length() < 1) {
			return -1;
		}
		return helper.getUserRights(selected.getHostSystemIID(), userName, secObjHdrName);
	}

	/**
	 * Adds the shared pre-checks and runs every action through frame.suspendAndRun, while
	 * subclasses supply workerActionPerformed. A null or blank secured object skips all checks, so
	 * only the SERVER actions are checked.
	 */
	abstract class WorkerAction extends ExplorerAction {
		/**
		 * When true, actionPerformed also runs isRelModSupported; only the disk status action sets
		 * it.
		 */
		private boolean checkRelMod = false;
		public WorkerAction() {
			super();
		}
		public WorkerAction(String name) {
			super();
			this.setName(name);
			// This form clears the secured object, so actionPerformed skips every check for
			// actions built with it.
			setSecurityObject(null);
		}
		public WorkerAction(String name, String securedObject) {
			super();
			this.setName(name);
			this.setSecurityObject(securedObject);
		}

		public void setCheckRelMod(boolean check) {
			checkRelMod = check;
		}

		public boolean isCheckRelMod() {
			return checkRelMod;
		}

		@Override
		public final void actionPerformed(final java.awt.event.ActionEvent e) {

			// The checks and the action body both run in construct, and finished does nothing.
			frame.suspendAndRun(new SwingWorkerTarget(){

				@Override
				public void construct() {
					String secObjHdrName = (String) getSecurityObject();
					if (secObjHdrName != null && secObjHdrName.trim().length() > 0) {
						PerformanceCenterTreeTableObject selected = (PerformanceCenterTreeTableObject) frame.getSelectedObject();
						// The selection is cast to a tree object, so a checked action expects one
						// to be selected.
						int userAut = getUserAuthority(secObjHdrName, selected);
						if (userAut == -1) {
							logger.error(
									"Authority could not be checked for Secured Object " + secObjHdrName);
							return;
						}
						// 1 is no authority, 3 is view authority
						if (userAut == 1 	||
								(userAut == 3 && requiresChangeAuthority())) {
							DspMsgPane.showSecurity(frame, getUnauthorizedMessage());
							return;
						} else {
							// getAPO must come first because isRelModSupported reads the field it
							// sets. Then release 10 and an active node are required, then the
							// optional 11.7 check, and then the logon; each failed check returns
							// without running the body.
							apo = getAPO(selected.getProxy(), selected.getHostProductIID().getID());
							if(!checkNodeRelMod(apo.getRoutingID(), apo.getProxy().getProductIID(), frame, getName(), apo.getProxy() instanceof Node, false))
								return;

							if(isCheckRelMod() && !isRelModSupported(apo)) {
								return;
							}

							// Runs last, so a logon prompt appears only for a node that passed the
							// release and connection checks.
							if(!checkNodeUserIdentity(selected)) {
								return;
							}
						}
					}
					workerActionPerformed(e);
				}

				@Override
				public void finished() {
				}});
		}

		public abstract void workerActionPerformed(
				java.awt.event.ActionEvent e);
	}

	/**
	 * Nodes are resolved through their own system IID. Everything else is treated as a host looked
	 * up by the selection's product IID, and every failed lookup is logged and yields null.
	 */
	private String getServerAddress(PerformanceCenterTreeTableObject performanceCenterTreeTableObject) {
		SystemObject systemObject = null;

		if(performanceCenterTreeTableObject.getProxy() != null && performanceCenterTreeTableObject.getProxy() instanceof Node) {
			Node node = (Node) performanceCenterTreeTableObject.getProxy();
			try {

				systemObject = NetworkMRHelper.getSystemObjectDM(performanceCenterTreeTableObject.getHostProductIID()).get(new SystemIID(node.getSystemIID()));
			} catch (Exception ex) {
				logger.debug("Unable to get System Object for the Node", ex);
			}

		} else {

			Host host = null;

			try {
				host = NetworkMRHelper.getHostDM(performanceCenterTreeTableObject.getHostProductIID()).get(performanceCenterTreeTableObject.getProductIID());
			} catch (Exception ex) {
				logger.debug("Unable to get Host Object for the Host", ex);
			}
			if (host != null) {
				try {
					systemObject = NetworkMRHelper.getSystemObjectDM(performanceCenterTreeTableObject.getHostProductIID()).get(new SystemIID(host.getSystemIID()));
				} catch (Exception ex) {
					logger.debug("Unable to get System Object for the Host", ex);
				}
			}

		}
		if (systemObject != null) {
			return systemObject.getAddress();
		} else {
			return null;
		}
	}

	/**
	 * Looks up the TN5250 executable path and starts it with the server address as its only
	 * argument. A missing file shows an information message, and an IOException from the launch is
	 * caught without any message.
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
			} else {

				// Passing an array hands the address to the program as one argument, with no shell
				// splitting.
				Runtime.getRuntime().exec(new String[] { path, serverAddress });
			}
		} catch (IOException e) {
		}

	}

}
