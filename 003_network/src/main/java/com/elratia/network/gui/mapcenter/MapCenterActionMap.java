/*
 * Builds the named Swing actions for the map center window and hands them out by name through
 * getAction. The constructor stores the owning frame and fills a per-instance map once. Every
 * action derives from WorkerAction, whose final actionPerformed passes the work to the frame's
 * suspendAndRun and clears the status bar in the finished callback. Actions on a selected graph
 * cell read the selection and the connection's username from the frame, then ask GuiSecurityHelper
 * whether that user is excluded from an item key. Server tools also require a release check and,
 * for non-host cells, a user identity check that may prompt for a logon before a dialog or frame
 * opens.
 */
package com.elratia.network.gui.mapcenter;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.components.HSJFrame;
import com.elratia.common.client.components.LogonDialog;
import com.elratia.common.client.components.PropertiesDialog;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.explorer.ActionParamObject;
import com.elratia.common.client.images.HSImages;
import com.elratia.common.client.os400.OS400DiskStatusFrame;
import com.elratia.common.client.os400.OS400ServerStatusDialog;
import com.elratia.common.client.os400.OS400SystemStatusDialog;
import com.elratia.common.client.os400.SpoolFileListFrame;
import com.elratia.common.client.os400.WorkActiveJobsFrame;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.client.util.DspMsgPane;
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
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.dm.HostDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.gui.GuiSecurityHelper;
import com.elratia.network.gui.NETHelpManager;
import com.elratia.network.gui.dashboards.DashboardViewer;
import com.elratia.network.gui.explorer.actions.HostActions;
import com.elratia.network.gui.explorer.actions.NodeActions;
import com.elratia.network.gui.explorer.actions.ServerActions;
import com.elratia.network.gui.explorer.properties.HostPropertiesPanel;
import com.elratia.network.gui.explorer.properties.NodePropertiesPanel;
import com.elratia.network.gui.mapcenter.treegraph.HSTreeGraphCellObject;
import com.elratia.network.gui.statuscenter.NETStatusCenter;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.apache.logging.log4j.Logger;

/**
 * One instance serves one frame. The anonymous actions close over the frame field, so an action
 * taken from an instance always works on the frame given to that instance's constructor.
 */
public class MapCenterActionMap
{

	private static Logger							logger		= org.apache.logging.log4j.LogManager.getLogger(MapCenterActionMap.class);
	/**
	 * Every label, description, mnemonic and message text used below is read through this handler,
	 * which is keyed by this class's name.
	 */
	private static ResourceBundleHandler			rbh			= ResourceBundleHandler.getHandler(MapCenterActionMap.class.getName());

	/**
	 * These are the names accepted by getAction. The string values themselves are the map keys, so
	 * two constants with equal values would share one entry.
	 */
	public static final String						GRAPH_CELL_PROPERTIES		= "GRAPH_CELL_PROPERTIES";
	public static final String						PRINT						= "PRINT";
	public static final String						SAVE_AS_PDF					= "SAVE_AS_PDF";
	public static final String						ZOOM_IN						= "ZOOM_IN";
	public static final String						ZOOM_CUSTOM					= "ZOOM_CUSTOM";
	public static final String						ZOOM_OUT					= "ZOOM_OUT";
	public static final String						FIT_SCREEN					= "FIT_SCREEN";
	public static final String						EXIT						= "EXIT";
	public static final String						REFRESH						= "REFRESH";
	public static final String						PREFERENCES					= "PREFERENCES";
	public static final String						START						= "START";
	public static final String						STOP						= "STOP";
	public static final String						REMOVE						= "REMOVE";
	public static final String						SERVER_PROPERTIES			= "SERVER_PROPERTIES";
	public static final String						OPEN_TELNET_SESSION			= "OPEN_TELNET_SESSION";
	public static final String						VIEW_SYSTEM_STATUS			= "VIEW_SYSTEM_STATUS";
	public static final String						VIEW_DISK_STATUS			= "VIEW_DISK_STATUS";
	public static final String						VIEW_ACTIVE_JOBS			= "VIEW_ACTIVE_JOBS";
	public static final String						VIEW_SPOOL_FILE				= "VIEW_SPOOL_FILE";
	public static final String						DISABLE_EDGES				= "DISABLE_EDGES";
	public static final String						ENABLE_EDGES				= "ENABLE_EDGES";
	public static final String						LOGGING						= "LOGGING";
	public static final String						VIEW_STATUSES_HOST			= "VIEW_STATUSES_HOST";
	/**
	 * The key string differs from the constant's name. Callers must pass the constant, not the
	 * literal "VIEW_DASHBOARD", or getAction finds nothing.
	 */
	public static final String						VIEW_DASHBOARD				= "VIEW_PRODUCT_METRICS_HOST";
	public static final String						VIEW_STATUSES				= "VIEW_STATUSES";
	public static final String						REFRESH_STATUSES			= "REFRESH_STATUSES";
	public static final String						SET_STATUS_REFRESH_INTERVAL	= "SET_STATUS_REFRESH_INTERVAL";
	public static final String						MAP_PROPERTIES				= "MAP_PROPERTIES";
	public static final String						NEW_MAP						= "NEW_MAP";
	public static final String						DELETE_MAP					= "DELETE_MAP";

	/**
	 * Each instance holds its own map of actions bound to its own frame. getAction returns the
	 * actions of this instance.
	 */
	private Map<String, Action>						actionMap					= new HashMap<String, Action>();

	/**
	 * The owning window. Every action reads its selection, connection info and graphs from it and
	 * calls back into it.
	 */
	private MapCenterMainFrame						frame;

	/**
	 * actionMap is private and written only by initActions. The set of actions is therefore fixed
	 * once the constructor returns.
	 */
	public MapCenterActionMap(MapCenterMainFrame frame)
	{
		this.frame = frame;
		initActions();
	}

	/**
	 * Creates each action and sets its icon, descriptions, mnemonic and sometimes an accelerator,
	 * then registers them all at the end. Mnemonics read with getText(...).charAt(0) need a
	 * non-empty resource text, or StringIndexOutOfBoundsException is thrown while the window
	 * builds its actions.
	 */
	private void initActions()
	{

		// Opens the editable or read-only properties dialog for the selected cell. The outcome
		// depends on the user's exclusion and change rights for HOSTPROP or NODEPROP on the cell's
		// system.
		Action graphCellPropertiesAction = new WorkerAction(rbh.getText("properties")) {
			public void workerActionPerformed(ActionEvent e)
			{
				HSTreeGraphCellObject info = frame.getSelectedGraphCellInfo();
				Proxy proxy = info.getProxy();
				String username = frame.getConnectionInfoByNode(info.getSystemIID()).getUserName();
				// Starts read-only. Only an explicit change permission below makes the dialog
				// editable.
				boolean readOnly = true;

				GuiSecurityHelper helper = GuiSecurityHelper.getInstance();

				// The item key depends only on whether the proxy is a Host. Any other proxy, Node
				// or not, is checked as NODEPROP.
				String item = null;
				if (proxy instanceof Host)
				{
					item = "HOSTPROP";
				}
				else
				{
					item = "NODEPROP";
				}

				if (helper.isUserExclude(info.getSystemIID(), username, item))
				{
					DspMsgPane.showSecurity(frame, rbh.getMsg("error_not_authorized_action"));
				}
				else
				{
					// Exclusion wins over change rights, because an excluded user never reaches
					// this check.
					if (helper.isUserChange(info.getSystemIID(), username, item))
					{
						readOnly = false;
					}

					// A proxy that is neither Host nor Node passes the security check but opens
					// nothing.
					if (proxy instanceof Host)
					{
						PropertiesDialog.loadShowAndSave(frame, new HostPropertiesPanel(info.getSystemIID(), frame), proxy, readOnly);
					}
					else if (proxy instanceof Node)
					{
						// Nodes must pass the release check first, and checkNodeRelMod shows its
						// own error dialog when it returns false. Its last parameter only fills
						// the messages; here it receives the username.
						if (checkNodeRelMod(info.getSystemIID(), proxy.getProductIID(), frame, username))
						{
							Node node = (Node) proxy;
							ProductIID routingID = null;
							// The node is routed through the host it is attached to: the alternate
							// host for TYPE_ALTERNATE nodes and the primary host for every other
							// type.
							if (node.getType() == Node.TYPE_ALTERNATE)
							{
								routingID = new ProductIID(node.getAlternateHostPIID());
							}
							else
							{
								routingID = new ProductIID(node.getPrimaryHostPIID());
							}
							PropertiesDialog.loadShowAndSave(frame, new NodePropertiesPanel(routingID, frame), proxy, readOnly);
						}
					}
				}
			}
		};
		graphCellPropertiesAction.putValue(Action.SMALL_ICON, HSImages.getImage("com/elratia/common/client/images/properties_16.png"));
		graphCellPropertiesAction.putValue(Action.LONG_DESCRIPTION, rbh.getText("properties_graph_item"));
		graphCellPropertiesAction.putValue(Action.MNEMONIC_KEY, new Integer(rbh.getTextChar("properties_graph_item_mnemonic")));

		Action printAction = new WorkerAction(rbh.getText("print")) {
			public void workerActionPerformed(ActionEvent e)
			{
				frame.printSelectedTab();
			}
		};
		printAction.putValue(Action.SMALL_ICON, HSImages.getImage("com/elratia/common/client/images/print_16.png"));
		printAction.putValue(Action.LONG_DESCRIPTION, rbh.getText("print_graph"));
		// The mnemonic is the first character of the resource text, for example 'P' for a text
		// "P". The getTextChar and getStdChar forms used elsewhere yield the character directly.
		printAction.putValue(Action.MNEMONIC_KEY, new Integer((rbh.getText("print_mnemonic").charAt(0))));

		Action savePDFAction = new WorkerAction(rbh.getText("save_as_pdf")) {
			public void workerActionPerformed(ActionEvent e)
			{
				frame.saveAsPDF();
			}
		};
		savePDFAction.putValue(Action.SMALL_ICON, HSImages.getImage("com/elratia/common/client/images/save_as_pdf_16.png"));
		savePDFAction.putValue(Action.LONG_DESCRIPTION, rbh.getText("save_as_pdf_desc"));
		savePDFAction.putValue(Action.MNEMONIC_KEY, new Integer(rbh.getText("save_as_pdf_mnemonic").charAt(0)));

		Action zoomInAction = new WorkerAction(rbh.getText("zoom_in")) {
			public void workerActionPerformed(ActionEvent e)
			{
				frame.zoomIn();
			}
		};
		zoomInAction.putValue(Action.SMALL_ICON, HSImages.getImage("com/elratia/network/gui/images/zoom_in_16.png"));
		zoomInAction.putValue(Action.LONG_DESCRIPTION, rbh.getText("zoom_in_ten_percent"));
		zoomInAction.putValue(Action.MNEMONIC_KEY, new Integer((rbh.getText("zoom_in_mnemonic").charAt(0))));
		// VK_ADD and VK_SUBTRACT are the numeric keypad plus and minus keys, used here without
		// modifiers. Fit-screen below reuses keypad minus with Alt.
		zoomInAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_ADD, 0));

		Action zoomCustomAction = new WorkerAction(rbh.getText("zoom_custom")) {
			public void workerActionPerformed(ActionEvent e)
			{
				// This value is used when the input does not parse. Entering "abc" throws
				// NumberFormatException, which the empty catch absorbs, so the zoom becomes 100.0;
				// entering "150" gives 150.0.
				double percent = 100.0;
				try
				{
					String zoomAmount = JOptionPane.showInputDialog(frame, rbh.getText("zoom_custom_percent"));
					// Cancel makes showInputDialog return null, and the action ends without
					// changing the zoom.
					if (zoomAmount == null)
					{
						return;
					}
					else
					{
						percent = Double.parseDouble(zoomAmount);
					}
				}
				catch (Exception ex)
				{
				}

				frame.zoomCustom(percent);
			}
		};
		zoomCustomAction.putValue(Action.SMALL_ICON, HSImages.getImage("com/elratia/network/gui/images/zoom_custom_16.png"));
		zoomCustomAction.putValue(Action.LONG_DESCRIPTION, rbh.getText("zoom_custom_graph"));
		zoomCustomAction.putValue(Action.MNEMONIC_KEY, new Integer((rbh.getText("zoom_custom_mnemonic").charAt(0))));

		Action zoomOutAction = new WorkerAction(rbh.getText("zoom_out")) {
			public void workerActionPerformed(ActionEvent e)
			{
				frame.zoneOut();
			}
		};
		zoomOutAction.putValue(Action.SMALL_ICON, HSImages.getImage("com/elratia/network/gui/images/zoom_out_16.png"));
		zoomOutAction.putValue(Action.LONG_DESCRIPTION, rbh.getText("zoom_out_ten_percent"));
		zoomOutAction.putValue(Action.MNEMONIC_KEY, new Integer((rbh.getText("zoom_out_mnemonic").charAt(0))));
		zoomOutAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, 0));

		Action fitScreenAction = new WorkerAction(rbh.getText("fit_screen")) {
			public void workerActionPerformed(ActionEvent e)
			{
				frame.zoomFitScreen();
			}
		};
		fitScreenAction.putValue(Action.SMALL_ICON, HSImages.getImage("com/elratia/network/gui/images/window_view.png"));
		fitScreenAction.putValue(Action.LONG_DESCRIPTION, rbh.getText("fit_screen_desc"));
		fitScreenAction.putValue(Action.MNEMONIC_KEY, new Integer((rbh.getText("fit_screen_mnemonic").charAt(0))));
		fitScreenAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, ActionEvent.ALT_MASK));

		Action exitAction = new WorkerAction(rbh.getText("exit")) {
			public void workerActionPerformed(ActionEvent e)
			{
				frame.cancelButtonAction();
			}
		};
		exitAction.putValue(Action.SMALL_ICON, HSImages.getImage("com/elratia/common/client/images/empty_action_16.gif"));
		exitAction.putValue(Action.LONG_DESCRIPTION, rbh.getText("exit_application"));
		exitAction.putValue(Action.MNEMONIC_KEY, new Integer((rbh.getStdChar("exit_verb_mnemonic"))));

		Action refreshAction = new WorkerAction(rbh.getStdMsg("refresh_verb")) {
			public void workerActionPerformed(ActionEvent e)
			{
				frame.refreshWindow(null);
			}
		};
		refreshAction.putValue(Action.SMALL_ICON, HSImages.getImage("com/elratia/common/client/images/refresh_16.png"));
		refreshAction.putValue(Action.LONG_DESCRIPTION, rbh.getText("refresh_graph"));
		refreshAction.putValue(Action.MNEMONIC_KEY, new Integer((rbh.getStdChar("refresh_verb_mnemonic"))));

		Action contentsAction = new WorkerAction(rbh.getStdMsg("contents")) {
			public void workerActionPerformed(ActionEvent e)
			{
				NETHelpManager.showHelp(frame, 0);
			}
		};
		contentsAction.putValue(Action.SMALL_ICON, HSImages.getImage("com/elratia/common/client/images/contents_16.png"));
		contentsAction.putValue(Action.MNEMONIC_KEY, new Integer((rbh.getStdChar("contents_mnemonic"))));

		Action startAction = new WorkerAction(rbh.getText("start")) {
			public void workerActionPerformed(ActionEvent e)
			{

				// Starts the selected host or node through the shared explorer action classes
				// after an exclusion check on HOSTSTART or NODESTART. A cell of any other type
				// does nothing.
				HSTreeGraphCellObject graphCellObject = frame.getSelectedGraphCellInfo();
				String username = frame.getConnectionInfoByNode(graphCellObject.getSystemIID()).getUserName();
				GuiSecurityHelper helper = GuiSecurityHelper.getInstance();
				if (graphCellObject instanceof HostInfo)
				{

					// For hosts the exclusion check runs only when both a helper instance and a
					// username exist. Otherwise the start goes ahead.
					if (helper != null && username != null
							&& helper.isUserExclude(graphCellObject.getSystemIID(), username, "HOSTSTART"))
					{
						DspMsgPane.showSecurity(frame, rbh.getMsg("error_not_authorized_action"));
					}
					else
					{
						// The host start is delegated to HostActions. The frame is the source and
						// the cell's system IID is the routing ID.
						HostActions ha = new HostActions();
						ActionParamObject apo = new ActionParamObject(frame);
						apo.setSourceFrame(frame);
						apo.setProxy(graphCellObject.getProxy());
						apo.setRoutingID(graphCellObject.getSystemIID());
						ha.getStartAction().runAction(e, apo);
					}
				}
				else if (graphCellObject instanceof NodeInfo)
				{

					if (helper.isUserExclude(graphCellObject.getSystemIID(), username, "NODESTART"))
					{
						DspMsgPane.showSecurity(frame, rbh.getMsg("error_not_authorized_action"));
					}
					else
					{
						NodeActions na = new NodeActions();
						ActionParamObject apo = new ActionParamObject(frame);
						apo.setSourceFrame(frame);
						apo.setProxy(graphCellObject.getProxy());
						// The routing ID follows the same alternate/primary rule as the properties
						// action, taken from the node's own host PIIDs.
						Node node = (Node) ((NodeInfo) graphCellObject).getProxy();
						ProductIID routingID = null;
						if (node.getType() == Node.TYPE_ALTERNATE)
						{
							routingID = new ProductIID(node.getAlternateHostPIID());
						}
						else
						{
							routingID = new ProductIID(node.getPrimaryHostPIID());
						}
						apo.setRoutingID(routingID);
						na.getStartAction().runAction(e, apo);
					}
				}
			}
		};
		startAction.putValue(Action.SMALL_ICON, HSImages.getImage("com/elratia/common/client/images/start_16.png"));
		startAction.putValue(Action.LONG_DESCRIPTION, rbh.getText("start"));
		startAction.putValue(Action.MNEMONIC_KEY, new Integer((rbh.getTextChar("start_mnemonic"))));

		Action stopAction = new WorkerAction(rbh.getText("stop")) {
			public void workerActionPerformed(ActionEvent e)
			{
				// Stop is gated by the HOSTSTART and NODESTART items, the same ones as start. The
				// host branch routes by the cell's product IID, where start uses the system IID.
				HSTreeGraphCellObject graphCellObject = frame.getSelectedGraphCellInfo();
				String username = frame.getConnectionInfoByNode(graphCellObject.getSystemIID()).getUserName();
				GuiSecurityHelper helper = GuiSecurityHelper.getInstance();
				if (graphCellObject instanceof HostInfo)
				{
					if (helper.isUserExclude(graphCellObject.getSystemIID(), username, "HOSTSTART"))
					{
						DspMsgPane.showSecurity(frame, rbh.getMsg("error_not_authorized_action"));
					}
					else
					{
						HostActions ha = new HostActions();
						ActionParamObject apo = new ActionParamObject(frame);
						apo.setSourceFrame(frame);
						apo.setProxy(graphCellObject.getProxy());
						apo.setRoutingID(graphCellObject.getProductIID());
						ha.getStopAction().runAction(e, apo);
					}
				}
				else if (graphCellObject instanceof NodeInfo)
				{
					if (helper.isUserExclude(graphCellObject.getSystemIID(), username, "NODESTART"))
					{
						DspMsgPane.showSecurity(frame, rbh.getMsg("error_not_authorized_action"));
					}
					else
					{
						NodeActions na = new NodeActions();
						ActionParamObject apo = new ActionParamObject(frame);
						apo.setSourceFrame(frame);
						apo.setProxy(graphCellObject.getProxy());
						Node node = (Node) ((NodeInfo) graphCellObject).getProxy();
						ProductIID routingID = null;
						if (node.getType() == Node.TYPE_ALTERNATE)
						{
							routingID = new ProductIID(node.getAlternateHostPIID());
						}
						else
						{
							routingID = new ProductIID(node.getPrimaryHostPIID());
						}
						apo.setRoutingID(routingID);
						na.getStopAction().runAction(e, apo);
					}
				}
			}
		};
		stopAction.putValue(Action.SMALL_ICON, HSImages.getImage("com/elratia/common/client/images/stop_16.png"));
		stopAction.putValue(Action.LONG_DESCRIPTION, rbh.getText("stop"));
		stopAction.putValue(Action.MNEMONIC_KEY, new Integer((rbh.getTextChar("stop_mnemonic"))));

		Action viewStatusesAction = new WorkerAction(rbh.getText("view_statuses")) {
			public void workerActionPerformed(ActionEvent e)
			{
				// Opens the status center for everything, with no selection, security check or
				// filter.
				NETStatusCenter.launchStatusCenter();
			}
		};
		viewStatusesAction.putValue(Action.SMALL_ICON, HSImages.getImage("com/elratia/network/gui/images/view_status_center.png"));
		viewStatusesAction.putValue(Action.SHORT_DESCRIPTION, rbh.getText("view_statuses_desc"));
		viewStatusesAction.putValue(Action.LONG_DESCRIPTION, rbh.getText("view_statuses_desc"));

		Action viewStatusesHostAction = new WorkerAction(rbh.getText("view_statuses")) {
			public void workerActionPerformed(ActionEvent e)
			{
				HSTreeGraphCellObject graphCellObject = frame.getSelectedGraphCellInfo();
				// No selection, or no connection for the selected system, ends the action
				// silently.
				if (graphCellObject == null)
				{
					return;
				}
				ConnectionInfo ci = frame.getConnectionInfoByNode(graphCellObject.getSystemIID());
				if (ci == null)
				{
					return;
				}
				String username = ci.getUserName();
				GuiSecurityHelper helper = GuiSecurityHelper.getInstance();
				if (helper.isUserExclude(graphCellObject.getSystemIID(), username, "STSPROP"))
				{
					DspMsgPane.showSecurity(frame, rbh.getMsg("error_not_authorized_action"));
				}
				else
				{
					// The filter is filled and passed only for nodes. Hosts open the status center
					// on their own connection info without one.
					DataFilter df = new DataFilter();

					if (graphCellObject instanceof HostInfo)
					{
						HostInfo hostInfo = (HostInfo) graphCellObject;

						NETStatusCenter.launchForSingleHost(frame.getGuiPeer(), hostInfo.getConnectionInfo());
					}

					if (graphCellObject instanceof NodeInfo)
					{
						NodeInfo nodeInfo = (NodeInfo) graphCellObject;

						// Limits rows to those whose getNodeProductIID value equals this node's
						// product ID as a string; for example, ID 42 gives the criteria value
						// "42".
						df.addCriteria(new FilterCriteria("getNodeProductIID", String.valueOf(nodeInfo.getProductIID().getID()),
								0));
						// Names the filter with the shared limit_to message, filled with "Node"
						// and the node's alias.
						df.setDataFilterName(rbh.getStdMsg("limit_to", "Node", graphCellObject.getProxy().getAliasName()));

						NETStatusCenter.launchForSingleHost(frame.getGuiPeer(), frame.getConnectionInfoByNode(nodeInfo.getSystemIID()), df);
					}
				}
			}
		};
		viewStatusesHostAction.putValue(Action.SMALL_ICON, HSImages.getImage("com/elratia/network/gui/images/view_status_center.png"));
		viewStatusesHostAction.putValue(Action.LONG_DESCRIPTION, rbh.getText("view_statuses_desc"));
		viewStatusesHostAction.putValue(Action.MNEMONIC_KEY, new Integer((rbh.getTextChar("view_statuses_mnemonic"))));

		Action viewProductMetricsHostAction = new WorkerAction(rbh.getText("view_metrics")) {
			public void workerActionPerformed(ActionEvent e)
			{
				HSTreeGraphCellObject graphCellObject = frame.getSelectedGraphCellInfo();
				if (graphCellObject == null)
				{
					return;
				}
				// Only host cells go past this point. Anything else returns without a message.
				if (!(graphCellObject instanceof HostInfo))
				{
					return;
				}
				ConnectionInfo ci = frame.getConnectionInfoByNode(graphCellObject.getSystemIID());
				if (ci == null)
				{
					return;
				}
				String username = ci.getUserName();
				GuiSecurityHelper helper = GuiSecurityHelper.getInstance();
				if (helper.isUserExclude(graphCellObject.getSystemIID(), username, "METRICS"))
				{
					DspMsgPane.showSecurity(frame, rbh.getMsg("error_not_authorized_action"));
				}
				else
				{
					DataFilter df = new DataFilter();

					if (graphCellObject instanceof HostInfo)
					{
						DashboardViewer.launch(ci);
					}

					if (graphCellObject instanceof NodeInfo)
					{
						DashboardViewer.launch(ci);
					}
				}
			}
		};
		viewProductMetricsHostAction.putValue(Action.SMALL_ICON,
				HSImages.getImage("com/elratia/network/gui/images/network-16-dashboard.png"));
		viewProductMetricsHostAction.putValue(Action.LONG_DESCRIPTION, rbh.getText("view_metrics_desc"));
		viewProductMetricsHostAction.putValue(Action.MNEMONIC_KEY, new Integer((rbh.getTextChar("view_metrics_mnemonic"))));

		Action serverPropertiesAction = new WorkerAction(rbh.getText("server_properties")) {
			public void workerActionPerformed(ActionEvent e)
			{
				// The server tools share one gate, in this order. First checkNodeRelMod on the
				// cell's system and product IIDs, which runs for hosts too. Then exclusion from
				// the SERVER item. Then, for non-host cells only, checkNodeUserIdentity. Each
				// failed step shows its own message, or none on a cancelled logon, and stops.
				HSTreeGraphCellObject graphCellObject = frame.getSelectedGraphCellInfo();
				String username = frame.getConnectionInfoByNode(graphCellObject.getSystemIID()).getUserName();
				GuiSecurityHelper helper = GuiSecurityHelper.getInstance();
				BasicIdentifier pBid = graphCellObject.getSystemIID();
				ProductIID pid = graphCellObject.getProductIID();
				HSJFrame parent = frame;
				if (checkNodeRelMod(pBid, pid, parent, username))
				{
					if (helper.isUserExclude(graphCellObject.getSystemIID(), username, "SERVER"))
					{
						DspMsgPane.showSecurity(frame, rbh.getMsg("error_not_authorized_action"));
					}
					else if (graphCellObject instanceof HostInfo || checkNodeUserIdentity(graphCellObject))
					{
						// The selection is read again here, after any logon dialog the identity
						// check may have shown.
						OS400ServerStatusDialog.showOS400ServerStatusDialog(frame, frame.getSelectedGraphCellInfo().getProductIID());
					}
				}
			}
		};
		serverPropertiesAction.putValue(Action.SMALL_ICON, HSImages.getImage("com/elratia/common/client/images/properties_16.png"));
		serverPropertiesAction.putValue(Action.LONG_DESCRIPTION, rbh.getText("server_properties_desc"));
		serverPropertiesAction.putValue(Action.MNEMONIC_KEY, new Integer((rbh.getTextChar("server_properties_mnemonic"))));

		Action openTelnetAction = new WorkerAction(rbh.getText("open_telnet_session")) {
			public void workerActionPerformed(ActionEvent e)
			{
				// Telnet checks only SERVER exclusion; it runs no release or identity check.
				HSTreeGraphCellObject graphCellObject = frame.getSelectedGraphCellInfo();

				String username = frame.getConnectionInfoByNode(graphCellObject.getSystemIID()).getUserName();

				GuiSecurityHelper helper = GuiSecurityHelper.getInstance();

				if (helper.isUserExclude(graphCellObject.getSystemIID(), username, "SERVER"))
				{
					DspMsgPane.showSecurity(frame, rbh.getMsg("error_not_authorized_action"));
				}
				else
				{
					ServerActions sa = new ServerActions();
					ActionParamObject apo = new ActionParamObject(frame);
					apo.setSourceFrame(frame);
					apo.setProxy(graphCellObject.getProxy());
					// Node proxies route by the cell's system IID; any other proxy routes by its
					// product IID.
					if (graphCellObject.getProxy() instanceof Node)
					{
						apo.setRoutingID(graphCellObject.getSystemIID());
					}
					else
					{
						apo.setRoutingID(graphCellObject.getProductIID());
					}
					sa.getTelnetAction().runAction(e, apo);
				}
			}
		};
		openTelnetAction.putValue(Action.LONG_DESCRIPTION, rbh.getText("open_telnet_session_desc"));
		openTelnetAction.putValue(Action.SMALL_ICON, ImageHandling.getIconFromClasspath("com/elratia/network/gui/images/open_telnet.png"));
		openTelnetAction.putValue(Action.MNEMONIC_KEY, new Integer((rbh.getTextChar("open_telnet_session_mnemonic"))));
		Action viewSystemStatusAction = new WorkerAction(rbh.getText("view_system_status")) {
			public void workerActionPerformed(ActionEvent e)
			{
				HSTreeGraphCellObject graphCellObject = frame.getSelectedGraphCellInfo();
				String username = frame.getConnectionInfoByNode(graphCellObject.getSystemIID()).getUserName();
				GuiSecurityHelper helper = GuiSecurityHelper.getInstance();
				BasicIdentifier pBid = graphCellObject.getSystemIID();
				ProductIID pid = graphCellObject.getProductIID();
				HSJFrame parent = frame;
				if (checkNodeRelMod(pBid, pid, parent, username))
				{
					if (helper.isUserExclude(graphCellObject.getSystemIID(), username, "SERVER"))
					{
						DspMsgPane.showSecurity(frame, rbh.getMsg("error_not_authorized_action"));
					}
					else if (graphCellObject instanceof HostInfo || checkNodeUserIdentity(graphCellObject))
					{
						OS400SystemStatusDialog.showOS400SystemStatusDialog(frame, frame.getSelectedGraphCellInfo().getProductIID());
					}
				}

			}
		};
		viewSystemStatusAction.putValue(Action.LONG_DESCRIPTION, rbh.getText("view_system_status_desc"));
		viewSystemStatusAction.putValue(Action.SMALL_ICON, ImageHandling.getIconFromClasspath("com/elratia/network/gui/images/view_statuses.png"));

		viewSystemStatusAction.putValue(Action.MNEMONIC_KEY, new Integer(rbh.getTextChar("view_system_status_mnemonic")));

		Action viewDiskStatusAction = new WorkerAction(rbh.getText("view_disk_status")) {
			public void workerActionPerformed(ActionEvent e)
			{
				// Check for disk status support.
				try
				{

					// This release pre-check runs before the common gate. Any exception inside it,
					// including the IllegalArgumentException from getNodeVersion, is logged and
					// rethrown as RuntimeException, so the gate below never runs after such a
					// failure.
					if (frame.getSelectedGraphCellInfo() instanceof NodeInfo)
					{
						NodeInfo nodeInfo = (NodeInfo) frame.getSelectedGraphCellInfo();
						HSTreeGraphCellObject graphCellObject = frame.getSelectedGraphCellInfo();
						String username = frame.getConnectionInfoByNode(graphCellObject.getSystemIID()).getUserName();
						GuiSecurityHelper helper = GuiSecurityHelper.getInstance();
						BasicIdentifier pBid = graphCellObject.getSystemIID();
						ProductIID pid = graphCellObject.getProductIID();
						HSJFrame parent = frame;
						// getNodeVersion returns 0 after its own error dialog when the release is
						// missing or does not parse. Such nodes are then also rejected below, and
						// a second dialog is shown.
						int nodeVersion = getNodeVersion(pBid, pid, parent, username);

						// Release 10 or lower is rejected: 10 stops here, 11 goes on.
						if (nodeVersion <= 10)
						{
							// disk status not supported.
							String versionMsg = rbh.getText("the_network_must_be_version_11") + rbh.getText("or_higher_for_disk_status_support")
									+ nodeInfo.getNodeName() + rbh.getText("is") + getNodeRelmod(pBid, pid, parent, username) + ".";
							JOptionPane.showMessageDialog(frame, versionMsg, rbh.getStdMsg("error2"), JOptionPane.ERROR_MESSAGE);

							return;
						}

					}

					// For hosts, the check reads the product instance of the host's own product
					// IID instead of using checkNodeRelMod.
					if (frame.getSelectedGraphCellInfo() instanceof HostInfo)
					{

						SystemIID sid = frame.getSelectedGraphCellInfo().getSystemIID();
						ProductIID pid = frame.getSelectedGraphCellInfo().getProductIID();
						HostDM hostDm = NetworkMRHelper.getHostDM(sid);
						Host host = hostDm.get(pid);
						String hostName = host.getAliasName();
						// An empty alias falls back to the host name in the message.
						if (hostName.isEmpty())
						{
							hostName = host.getName();
						}
						ProductInstanceDM piDM = NetworkMRHelper.getProductInstanceDM(host.getProductIID());
						ProductInstance pi = piDM.get(host.getProductIID());

						// Hosts need at least version 11, modification 7. Versions 10/any and 11/6
						// are rejected; 11/7 and 12/0 pass.
						if (pi.getVersion() < 11 || (pi.getVersion() == 11 && pi.getModificationLevel() < 7))
						{
							// disk status not supported.
							String versionMsg = rbh.getText("the_network_host_must_be_version_11") + rbh.getText("or_higher_for_disk_status_support")
									+ hostName + rbh.getText("is") + pi.getRelmod() + ".";
							JOptionPane.showMessageDialog(frame, versionMsg, rbh.getStdMsg("error2"), JOptionPane.ERROR_MESSAGE);

							return;

						}

					}

				}
				catch (Exception ex)
				{
					String errorMsg = rbh.getText("error_checking_server_version");
					logger.error(errorMsg, ex);
					throw new RuntimeException(errorMsg, ex);
				}

				// end of disk status support check.

				HSTreeGraphCellObject graphCellObject = frame.getSelectedGraphCellInfo();
				String username = frame.getConnectionInfoByNode(graphCellObject.getSystemIID()).getUserName();
				GuiSecurityHelper helper = GuiSecurityHelper.getInstance();
				BasicIdentifier pBid = graphCellObject.getSystemIID();
				ProductIID pid = graphCellObject.getProductIID();
				HSJFrame parent = frame;
				if (checkNodeRelMod(pBid, pid, parent, username))
				{
					if (helper.isUserExclude(graphCellObject.getSystemIID(), username, "SERVER"))
					{
						DspMsgPane.showSecurity(frame, rbh.getMsg("error_not_authorized_action"));
					}
					else if (graphCellObject instanceof HostInfo || checkNodeUserIdentity(graphCellObject))
					{
						OS400DiskStatusFrame.show(frame, frame.getSelectedGraphCellInfo().getProductIID());
					}
				}

			}
		};
		viewDiskStatusAction.putValue(Action.LONG_DESCRIPTION, rbh.getText("view_disk_status_desc"));
		viewDiskStatusAction.putValue(Action.SMALL_ICON, ImageHandling.getIconFromClasspath("com/elratia/common/client/images/view-drive_16.png"));

		viewDiskStatusAction.putValue(Action.MNEMONIC_KEY, new Integer(rbh.getTextChar("view_disk_status_mnemonic")));

		Action viewActiveJobsAction = new WorkerAction(rbh.getText("view_active_job")) {
			public void workerActionPerformed(ActionEvent e)
			{
				HSTreeGraphCellObject graphCellObject = frame.getSelectedGraphCellInfo();
				String username = frame.getConnectionInfoByNode(graphCellObject.getSystemIID()).getUserName();
				GuiSecurityHelper helper = GuiSecurityHelper.getInstance();
				BasicIdentifier pBid = graphCellObject.getSystemIID();
				ProductIID pid = graphCellObject.getProductIID();
				HSJFrame parent = frame;
				if (checkNodeRelMod(pBid, pid, parent, username))
				{
					if (helper.isUserExclude(graphCellObject.getSystemIID(), username, "SERVER"))
					{
						DspMsgPane.showSecurity(frame, rbh.getMsg("error_not_authorized_action"));
					}
					else if (graphCellObject instanceof HostInfo || checkNodeUserIdentity(graphCellObject))
					{
						WorkActiveJobsFrame workActiveJobsFrame = WorkActiveJobsFrame.createDefaultFrame(frame,
								frame.getSelectedGraphCellInfo().getProductIID(), null);
						workActiveJobsFrame.setVisible(true);
					}
				}
			}
		};
		viewActiveJobsAction.putValue(Action.SMALL_ICON, HSImages.getImage("com/elratia/common/client/images/list_active_jobs_16.png"));
		viewActiveJobsAction.putValue(Action.LONG_DESCRIPTION, rbh.getText("view_active_job_desc"));
		viewActiveJobsAction.putValue(Action.MNEMONIC_KEY, new Integer((rbh.getTextChar("view_active_job_mnemonic"))));

		Action viewSpoolFileAction = new WorkerAction(rbh.getText("view_spool_file")) {
			public void workerActionPerformed(ActionEvent e)
			{
				// Same gate as the other server tools, but the helper is fetched only after the
				// release check passes.
				HSTreeGraphCellObject graphCellObject = frame.getSelectedGraphCellInfo();
				String username = frame.getConnectionInfoByNode(graphCellObject.getSystemIID()).getUserName();
				BasicIdentifier pBid = graphCellObject.getSystemIID();
				ProductIID pid = graphCellObject.getProductIID();
				HSJFrame parent = frame;
				if (checkNodeRelMod(pBid, pid, parent, username))
				{
					GuiSecurityHelper helper = GuiSecurityHelper.getInstance();
					if (helper.isUserExclude(graphCellObject.getSystemIID(), username, "SERVER"))
					{
						DspMsgPane.showSecurity(frame, rbh.getMsg("error_not_authorized_action"));
					}
					else if (graphCellObject instanceof HostInfo || checkNodeUserIdentity(graphCellObject))
					{
						SpoolFileListFrame d = SpoolFileListFrame.createDefaultFrame(frame, frame.getSelectedGraphCellInfo().getProductIID(), null,
								null);
						d.setVisible(true);
					}
				}
			}
		};
		viewSpoolFileAction.putValue(Action.SMALL_ICON, HSImages.getImage("com/elratia/common/client/images/splf_viewer_16.png"));
		viewSpoolFileAction.putValue(Action.LONG_DESCRIPTION, rbh.getText("view_spool_file_desc"));
		viewSpoolFileAction.putValue(Action.MNEMONIC_KEY, new Integer((rbh.getTextChar("view_spool_file_mnemonic"))));

		// Created without text or icon. Both edge actions act on the frame's selected tree graph
		// at the time they run.
		Action disableEdgesAction = new WorkerAction() {
			public void workerActionPerformed(ActionEvent e)
			{
				frame.getSelectedHSTreeGraph().disableEdges();
			}
		};

		Action enableEdgesAction = new WorkerAction() {
			public void workerActionPerformed(ActionEvent e)
			{
				frame.getSelectedHSTreeGraph().enableEdges();
			}
		};

		Action refreshStatusesAction = new WorkerAction(rbh.getText("refresh_statuses")) {
			public void workerActionPerformed(ActionEvent e)
			{
				frame.refreshStatuses();
			}
		};
		refreshStatusesAction.putValue(Action.MNEMONIC_KEY, new Integer(rbh.getText("refresh_statuses_mnemonic").charAt(0)));
		refreshStatusesAction.putValue(Action.SMALL_ICON, HSImages.getImage("com/elratia/common/client/images/empty_action_16.gif"));
		refreshStatusesAction.putValue(Action.LONG_DESCRIPTION, rbh.getText("refresh_statuses_desc"));
		// The accelerator is parsed from a shared resource string by
		// KeyStroke.getKeyStroke(String), which returns null for a malformed string and so leaves
		// the action without an accelerator.
		refreshStatusesAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(rbh.getStdMsg("menu_refresh_accel")));

		Action tabPropertiesAction = new WorkerAction(rbh.getText("map_properties")) {
			public void workerActionPerformed(ActionEvent e)
			{
				// Passing the selected graph opens that map's properties. newMapAction below uses
				// the one-argument constructor instead.
				MapCenterMapPropertiesDialog dialog = new MapCenterMapPropertiesDialog(frame, frame.getSelectedHSTreeGraph());
				dialog.showCentered();
			}
		};
		tabPropertiesAction.putValue(javax.swing.Action.MNEMONIC_KEY, new Integer((rbh.getText("map_properties_mnemonic").charAt(0))));
		tabPropertiesAction.putValue(javax.swing.Action.LONG_DESCRIPTION, rbh.getText("map_properties_desc"));
		tabPropertiesAction.putValue(Action.SMALL_ICON, HSImages.getImage("com/elratia/common/client/images/empty_action_16.gif"));

		Action newMapAction = new WorkerAction(rbh.getText("new_map")) {
			public void workerActionPerformed(ActionEvent e)
			{
				MapCenterMapPropertiesDialog dialog = new MapCenterMapPropertiesDialog(frame);
				dialog.showCentered();
			}
		};
		newMapAction.putValue(Action.MNEMONIC_KEY, new Integer((rbh.getText("new_map_mnemonic").charAt(0))));
		newMapAction.putValue(Action.LONG_DESCRIPTION, rbh.getText("new_map_desc"));
		newMapAction.putValue(Action.SMALL_ICON, HSImages.getImage("com/elratia/common/client/images/empty_action_16.gif"));

		Action deleteMapAction = new WorkerAction(rbh.getText("delete_map")) {
			public void workerActionPerformed(ActionEvent e)
			{
				frame.deleteMap();
			}
		};
		deleteMapAction.putValue(Action.MNEMONIC_KEY, new Integer((rbh.getText("delete_map_mnemonic").charAt(0))));
		deleteMapAction.putValue(Action.LONG_DESCRIPTION, rbh.getText("delete_map_desc"));
		deleteMapAction.putValue(Action.SMALL_ICON, HSImages.getImage("com/elratia/common/client/images/empty_action_16.gif"));

		// Registration comes after every action is configured. A name put twice would keep only
		// the later action.
		actionMap.put(GRAPH_CELL_PROPERTIES, graphCellPropertiesAction);
		actionMap.put(PRINT, printAction);
		actionMap.put(SAVE_AS_PDF, savePDFAction);
		actionMap.put(ZOOM_IN, zoomInAction);
		actionMap.put(ZOOM_CUSTOM, zoomCustomAction);
		actionMap.put(ZOOM_OUT, zoomOutAction);
		actionMap.put(FIT_SCREEN, fitScreenAction);
		actionMap.put(MAP_PROPERTIES, tabPropertiesAction);
		actionMap.put(NEW_MAP, newMapAction);
		actionMap.put(DELETE_MAP, deleteMapAction);
		actionMap.put(EXIT, exitAction);
		actionMap.put(REFRESH, refreshAction);
		actionMap.put(START, startAction);
		actionMap.put(STOP, stopAction);
		actionMap.put(VIEW_STATUSES_HOST, viewStatusesHostAction);
		actionMap.put(VIEW_DASHBOARD, viewProductMetricsHostAction);
		actionMap.put(VIEW_STATUSES, viewStatusesAction);
		actionMap.put(SERVER_PROPERTIES, serverPropertiesAction);
		actionMap.put(OPEN_TELNET_SESSION, openTelnetAction);
		actionMap.put(VIEW_SYSTEM_STATUS, viewSystemStatusAction);
		actionMap.put(VIEW_ACTIVE_JOBS, viewActiveJobsAction);
		actionMap.put(VIEW_DISK_STATUS, viewDiskStatusAction); // for disk
																// status
		actionMap.put(VIEW_SPOOL_FILE, viewSpoolFileAction);
		actionMap.put(DISABLE_EDGES, disableEdgesAction);
		actionMap.put(ENABLE_EDGES, enableEdgesAction);
		actionMap.put(REFRESH_STATUSES, refreshStatusesAction);
	}

	/**
	 * Returns true when the current user's stored identity authenticates on the node's system, or
	 * when a later logon is verified. Returns false on Cancel or when the system is unreachable.
	 */
	public boolean checkNodeUserIdentity(HSTreeGraphCellObject graphCellObject)
	{
		// The stored identity is looked up by the system IID's numeric ID turned into a string;
		// for example, ID 7 becomes the key "7".
		UserIdentity userIdentity = CurrentUser.getInstance().getIdentity().getIdentity(String.valueOf(graphCellObject.getSystemIID().getID()));
		boolean retval = false;

		String username = "";
		INetworkHostInfoManager him = null;

		// The cast requires a Node proxy. Every caller shown reaches this method only for cells
		// that are not HostInfo.
		SystemIID siid = new SystemIID(((Node) graphCellObject.getProxy()).getSystemIID());
		try
		{
			him = (INetworkHostInfoManager) ManagerRegistry.getManagerStartsWith(graphCellObject.getSystemIID(),
					"COMMON.NetworkHostInfoManager");
			// A successful authentication returns true at once, without any dialog.
			him.authenticateUserIdentity(userIdentity, siid, false);
			retval = true;
			return retval;
		}
		catch (SecurityException ex)
		{
			// On rejection, the name from the per-system identity pre-fills the logon dialog
			// below.
			UserIdentity xid = userIdentity.getIdentity(siid.toString());
			username = xid.getName();
			logger.trace("User authentication failed.", ex);

			ThrowableDialog.showThrowable(frame, rbh.getMsg("user_authentication_error"), ex);

		}
		catch (NoDataException ex)
		{
			// Missing user data is only traced. Control falls through to the logon dialog with an
			// empty username.
			logger.trace(MessageUtil.formatMsg("No user information found for system {0}.", graphCellObject.getProxy().getAliasName()), ex);
		}
		catch (ResourceUnavailableException ex)
		{
			logger.debug(MessageUtil.formatMsg("Unable to authenticate user on system {0}.", graphCellObject.getProxy().getAliasName()), ex);
			ThrowableDialog.showThrowable(frame, rbh.getMsg("user_authentication_error_on_system", graphCellObject.getProxy().getAliasName()), ex);
			// An unreachable system ends the check with false and shows no logon prompt.
			return retval;
		}

		LogonDialog ld = new LogonDialog(frame, graphCellObject.getProxy().getAliasName(), username);

		// Repeats until a logon is verified. Cancel returns false; a SecurityException shows the
		// error and prompts again; a ResourceUnavailableException returns false.
		while (!retval)
		{
			ld.showCentered();

			if (!ld.isOkButtonPressed())
			{
				return false;
			}

			username = ld.getUserName();
			char[] password = ld.getPassword();

			try
			{
				userIdentity = him.verifyUserProfile(userIdentity, siid, username, password, false);
				// The verified identity is added to the current user's identities, the same store
				// the lookup at the top of this method reads from.
				CurrentUser.getInstance().getIdentity().addIdentity(userIdentity);

				retval = true;
			}
			catch (SecurityException ex)
			{
				logger.trace("User authentication failed.", ex);
				ThrowableDialog.showThrowable(frame, rbh.getMsg("user_authentication_error"), ex);
				retval = false;
			}
			catch (ResourceUnavailableException ex)
			{
				logger.debug(rbh.getMsg("user_authentication_error_on_system", graphCellObject.getProxy().getAliasName()), ex);
				ThrowableDialog.showThrowable(frame, rbh.getMsg("user_authentication_error_on_system", graphCellObject.getProxy().getAliasName()),
						ex);
				return retval;
			}
		}
		return retval;
	}

	/**
	 * Returns null for any name with no action registered by initActions.
	 */
	public Action getAction(String actionName)
	{
		return actionMap.get(actionName);
	}

	/**
	 * An inner, non-static class, so each action reaches the enclosing instance's frame.
	 */
	abstract class WorkerAction extends AbstractAction
	{
		public WorkerAction()
		{
			super();
		}

		public WorkerAction(String text)
		{
			super(text);
		}

		/**
		 * Final so that no subclass can bypass the frame's suspendAndRun wrapper. The event is
		 * captured as final so construct can pass it to workerActionPerformed.
		 */
		public final void actionPerformed(final ActionEvent e)
		{
			frame.suspendAndRun(new SwingWorkerTarget() {
				public void construct()
				{
					workerActionPerformed(e);
				}

				// Runs as the target's finished callback and clears the frame's status bar.
				public void finished()
				{
					frame.clearStatusBar();
				}
			});
		}

		/**
		 * Subclasses put their work here. It is called only from construct inside actionPerformed.
		 */
		public abstract void workerActionPerformed(ActionEvent e);
	}

	/**
	 * Returns true only when the product instance exists, has a relmod string, and that string
	 * parses to release 10 or higher. For example, release 9 shows node_relmod_not_supported and
	 * returns false, while release 12 returns true. A missing instance or relmod shows
	 * node_relmod_error. An unparsable relmod is logged and treated as unsupported.
	 */
	private boolean checkNodeRelMod(BasicIdentifier bid, ProductIID pid, HSJFrame parent, String action)
	{
		ProductInstance productInstance = null;
		try
		{
			productInstance = NetworkMRHelper.getProductInstanceDM(bid).get(pid);
			if (productInstance != null && productInstance.getRelmod() != null)
			{
				RelMod nodeRelMod = null;
				try
				{
					nodeRelMod = RelMod.parse(productInstance.getRelmod());
				}
				catch (Exception ex)
				{
					logger.debug("Error parsing Node Relmod", ex);
				}
				if (nodeRelMod != null && nodeRelMod.getRelease() >= 10)
				{
					return true;
				}
				else
				{
					JOptionPane.showMessageDialog(parent, rbh.getMsg("node_relmod_not_supported", action), rbh.getStdMsg("error"),
							JOptionPane.ERROR_MESSAGE);
				}
			}
			else
			{
				JOptionPane.showMessageDialog(parent, rbh.getMsg("node_relmod_error", action), rbh.getStdMsg("error"), JOptionPane.ERROR_MESSAGE);
			}

		}
		catch (Exception ex)
		{
			// Any exception from the lookup becomes an IllegalArgumentException carrying the
			// node_relmod_error message, which callers in this class do not catch, except the disk
			// pre-check.
			logger.debug("Check relmod failed, server action will not be allowed.", ex);
			throw new IllegalArgumentException(rbh.getMsg("node_relmod_error", action));
		}

		return false;

	}

	/**
	 * Uses the same lookup and parse as checkNodeRelMod but returns the release number itself. It
	 * returns 0 after an error dialog when the instance, the relmod or the parse is missing, and
	 * throws IllegalArgumentException when the lookup throws.
	 */
	private int getNodeVersion(BasicIdentifier bid, ProductIID pid, HSJFrame parent, String action)
	{
		ProductInstance productInstance = null;
		try
		{
			productInstance = NetworkMRHelper.getProductInstanceDM(bid).get(pid);
			if (productInstance != null && productInstance.getRelmod() != null)
			{
				RelMod nodeRelMod = null;
				try
				{
					nodeRelMod = RelMod.parse(productInstance.getRelmod());
				}
				catch (Exception ex)
				{
					logger.debug("Error parsing Node Relmod", ex);
				}
				if (nodeRelMod != null)
				{
					return nodeRelMod.getRelease();
				}
				else
				{
					JOptionPane.showMessageDialog(parent, rbh.getMsg("node_relmod_not_supported", action), rbh.getStdMsg("error"),
							JOptionPane.ERROR_MESSAGE);
					return 0;
				}
			}
			else
			{
				JOptionPane.showMessageDialog(parent, rbh.getMsg("node_relmod_error", action), rbh.getStdMsg("error"), JOptionPane.ERROR_MESSAGE);
				return 0;
			}

		}
		catch (Exception ex)
		{
			logger.debug("Check relmod failed, server action will not be allowed.", ex);
			throw new IllegalArgumentException(rbh.getMsg("node_relmod_error", action));
		}
	}

	// method to return RELMOD instead of version number.
	private String getNodeRelmod(BasicIdentifier bid, ProductIID pid, HSJFrame parent, String action)
	{
		ProductInstance productInstance = null;
		try
		{
			// Returns the raw relmod string only when it parses, and null after an error dialog
			// otherwise. The lookup's exceptions become IllegalArgumentException, as in the two
			// methods above.
			productInstance = NetworkMRHelper.getProductInstanceDM(bid).get(pid);
			if (productInstance != null && productInstance.getRelmod() != null)
			{
				RelMod nodeRelMod = null;
				try
				{
					nodeRelMod = RelMod.parse(productInstance.getRelmod());
				}
				catch (Exception ex)
				{
					logger.debug("Error parsing Node Relmod", ex);
				}
				if (nodeRelMod != null)
				{
					return productInstance.getRelmod();
				}
				else
				{
					JOptionPane.showMessageDialog(parent, rbh.getMsg("node_relmod_not_supported", action), rbh.getStdMsg("error"),
							JOptionPane.ERROR_MESSAGE);
					return null;
				}
			}
			else
			{
				JOptionPane.showMessageDialog(parent, rbh.getMsg("node_relmod_error", action), rbh.getStdMsg("error"), JOptionPane.ERROR_MESSAGE);
				return null;
			}

		}
		catch (Exception ex)
		{
			logger.debug("Check relmod failed, server action will not be allowed.", ex);
			throw new IllegalArgumentException(rbh.getMsg("node_relmod_error", action));
		}
	}

	/**
	 * Builds a fixed-percent zoom action that is not stored in actionMap; each call returns a new
	 * instance. For 150, the label is the zoom_space text plus "150%", the description is
	 * zoom_percent filled with "150", and the mnemonic is '1', the first digit.
	 */
	Action makeZoomAction(final int percent)
	{
		Action action = new WorkerAction(rbh.getText("zoom_space") + percent + "%") {
			public void workerActionPerformed(ActionEvent e)
			{
				frame.zoomCustom(percent);
			}
		};

		String s = Integer.toString(percent);
		action.putValue(Action.LONG_DESCRIPTION, rbh.getMsg("zoom_percent", s));
		action.putValue(Action.MNEMONIC_KEY, new Integer(s.charAt(0)));
		return action;
	}
}
