/*
 * Shows packet distribution records for one identifier in a sortable table, with a details panel
 * below that shows the single selected record. The constructor checks change permission and
 * registers a filter manager. It then builds the UI in jbInit, where loadOptions wires the filters
 * and the data producer, and finally restoreSettings brings back the saved layout, sort and filter
 * name. Selection changes and finished reloads restart one 300 ms single-shot timer, which loads
 * the details through suspendAndRun. A right-click menu offers change-install, reverse and resend,
 * enabled by record status, legacy flag and permission. Closing saves settings, and a disconnect
 * of this window's connection closes it.
 */
package com.elratia.network.gui.explorer.properties;

import com.elratia.common.client.access.ConnectionDisconnectEvent;
import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.components.DataFilterPanel;
import com.elratia.common.client.components.HSJFrame;
import com.elratia.common.client.components.PropertiesDialog;
import com.elratia.common.client.components.RefreshableWindow;
import com.elratia.common.client.components.table.ISortableTableListener;
import com.elratia.common.client.components.table.SortableTable;
import com.elratia.common.client.components.table.SortableTableEvent;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.network.PacketInstallPropertiesPanel;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.client.util.DspMsgPane;
import com.elratia.common.client.util.ImageHandling;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.client.util.TableUtilities;
import com.elratia.common.client.util.WindowSizing;
import com.elratia.common.client.xml.FilterManagerXML;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.event.GenericEvent;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterField;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.ObjectID;
import com.elratia.common.core.network.Packet;
import com.elratia.common.core.network.PacketActionException;
import com.elratia.common.core.network.PacketDM;
import com.elratia.common.core.network.PacketDistribution;
import com.elratia.common.core.network.PacketDistributionAM;
import com.elratia.common.core.network.PacketDistributionDM;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.gui.GuiSecurityHelper;
import com.elratia.network.gui.NETHelpManager;
import com.elratia.network.gui.explorer.NETApplication;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The constructor is private, so showDialog is the only way to open the window; as a
 * RefreshableWindow, refreshWindow lets outside code force a table reload.
 */
public class PacketDistributionHistoryFrame extends HSJFrame implements RefreshableWindow {

	/**
	 * Supplies every title, message and mnemonic used here, looked up by keys in the bundle named
	 * after this class.
	 */
	private static ResourceBundleHandler rbh;
	static {
		rbh = ResourceBundleHandler.getHandler(PacketDistributionHistoryFrame.class.getName());
	}

	public static final String PACKET_DISTRIBUTION_HISTORY_KEY = "PACKET_DISTRIBUTION_HISTORY";
	/**
	 * Keys are built by plain concatenation, e.g. "PACKET_DISTRIBUTION_HISTORY" + "sortField"
	 * gives "PACKET_DISTRIBUTION_HISTORYsortField" with no separator, unlike the ".divider" and
	 * ".selected_filter" keys built later.
	 */
	private static final String SORT_FIELD_SETTING = PACKET_DISTRIBUTION_HISTORY_KEY + "sortField";
	private static final String COLUMN_LAYOUT_SETTING = PACKET_DISTRIBUTION_HISTORY_KEY + "columnLayout";

	/**
	 * Group name under which the DataFilterPanel keeps this window's filters.
	 */
	private static final String filterGroupName = "PacketDistributionHistory";

	public static final Proxy ALL_PACKETS = new Proxy();

	/**
	 * The "NETWORK" application config manager; it is set in the constructor before
	 * restoreSettings and saveSettings read and write the stored layout through it.
	 */
	private IApplicationConfigManager configMgr = null;
	private static Logger logger = LogManager.getLogger(PacketDistributionHistoryFrame.class);

	// Routing ID of the host or packet for which distribution history needs to be
	// displayed.
	private DataFilter dataFilterSelection = null;
	/**
	 * Used to look up the host, packet and distribution managers and to run the permission check;
	 * jbInit also casts it to ProductIID to read the host name.
	 */
	private BasicIdentifier identifier = null;

	/**
	 * Assigned in loadOptions and read later by the table's data producer on every reload.
	 */
	private PacketDistributionDM pddm;

	private DataFilterPanel dfp;
	private javax.swing.JLabel lblDataFilter = new javax.swing.JLabel();
	private javax.swing.JPanel bigContainer = new javax.swing.JPanel();
	private JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	private javax.swing.JScrollPane distScroller = new javax.swing.JScrollPane();
	private SortablePacketDistributionTable distTable;
	/**
	 * Rows are fetched from the model with the table's selected row index, so actions and details
	 * read the record under the selection.
	 */
	private PacketDistributionTableModel distTableModel;

	/**
	 * Each of these sort columns is offered to the table in ascending order; loadOptions passes
	 * all five to the table.
	 */
	private SortField sortDateTime = new GenericSortField(PacketDistribution.SORT_DATE_TIME, SortField.SORT_ASCENDING);
	private SortField sortStatus = new GenericSortField(PacketDistribution.SORT_STATUS, SortField.SORT_ASCENDING);
	private SortField sortPacketName = new GenericSortField(PacketDistribution.SORT_PACKET_NAME, SortField.SORT_ASCENDING);
	private SortField sortProductName = new GenericSortField(PacketDistribution.SORT_PRODUCT, SortField.SORT_ASCENDING);
	private SortField sortDestination = new GenericSortField(PacketDistribution.SORT_DESTINATION, SortField.SORT_ASCENDING);

	// Contextual menu
	private JPopupMenu popupMenu = new JPopupMenu();
	/**
	 * Holds only the change-install action plus the copy entries; it is shown when a selected
	 * distribution belongs to a legacy packet.
	 */
	private JPopupMenu popupMenuLegacy = new JPopupMenu();
	private Action changeInstallAction;
	private Action resendAction;
	private Action reverseAction;

	/**
	 * Bottom half of the split pane; loadDetails sets it to the selected record or to null.
	 */
	private PacketDistributionHistoryPropertiesPanel details;

	// Holds the filter name found in saved settings without setting it in the DataFilterPanel.
	private String lastSessionFilterName;

	private Frame parent = null;
	/**
	 * Shared by the selection listener and the reload listener; restart() coalesces bursts of
	 * events so the details load once, 300 ms after the last one.
	 */
	private Timer detailsTimer;

	private ConnectionInfo ci = null;

	/**
	 * Computed once in the constructor; it adds the read-only title suffix and gates every action
	 * that changes a distribution.
	 */
	private boolean isChangeSecurity = false;

	/**
	 * Invisible button handed to setRefreshButton; its action reloads the table.
	 */
	private JButton hiddenRefreshF5Button = new JButton();

	/**
	 * Fields are assigned first because jbInit reads identifier, dataFilterSelection and ci, and
	 * details must exist before jbInit adds it to the split pane. Failures in jbInit or
	 * restoreSettings are only logged, so the window can still open partly built.
	 */
	private PacketDistributionHistoryFrame(Frame parent, BasicIdentifier identifier, DataFilter dataFilterSelection, ConnectionInfo ci) {
		super();

		this.identifier = identifier;
		this.dataFilterSelection = dataFilterSelection;
		this.parent = parent;
		this.ci = ci;

		// Permission to change is checked for the "PKTPROP" right of the connection's user against
		// this identifier.
		this.isChangeSecurity = GuiSecurityHelper.getInstance().isUserChange(this.identifier, ci.getUserName(), "PKTPROP");

		// Register a filter manager backed by the user's filters.xml.
		try {
			// A failure to read the filter file is logged at debug level only; the window still
			// opens without that filter manager.
			String path = NETApplication.FILTER_FILE.getPath();
			FilterManagerXML fm = new FilterManagerXML(new File(path));
			ManagerRegistry.registerManager(fm);
		} catch (Exception ex) {
			logger.debug("Couldn't set up FilterManagerXML", ex);
		}

		details = new PacketDistributionHistoryPropertiesPanel(identifier);
		configMgr = CommonMRHelper.getApplicationConfigManager("NETWORK");

		try {
			jbInit();
			restoreSettings();
		} catch (Exception e) {
			logger.debug("Error creating dialog.", e);
		}
	}

	/**
	 * Builds the frame, registers it with the root frame, then shows it; any exception that
	 * escapes construction is reported in a dialog owned by parent.
	 */
	public static void showDialog(Frame parent, BasicIdentifier routingID, DataFilter filter, ConnectionInfo ci) {
		try {
			PacketDistributionHistoryFrame frame = new PacketDistributionHistoryFrame(parent, routingID, filter, ci);
			HSJFrame.registerWithRootFrame(frame);
			frame.setVisible(true);
		} catch (Exception ex) {
			ThrowableDialog.showThrowable(parent, rbh.getText("unable_to_packet_distribution_history_records"), ex);
		}

	}

	/**
	 * Builds the title, table, popup menus, filter panel and split pane, in that order, because
	 * loadOptions needs both dfp and distTable to exist.
	 */
	private void jbInit() throws Exception {

		// With an explicit filter the generic title is used; otherwise the host name is looked up,
		// and any failure in that lookup falls back to the "all packets" title.
		if (dataFilterSelection != null) {
			setTitle(rbh.getText("title"));
		} else {
			try {
				String name = NetworkMRHelper.getHostDM(identifier).get((ProductIID) identifier).getName();
				setTitle(rbh.getMsg("title_all_packets_for_host", name));
			} catch (Exception ex) {
				setTitle(rbh.getText("title_all_packets"));
			}
		}

		// Without change permission, the read-only suffix is appended to whichever title was
		// chosen.
		if (!isChangeSecurity) {
			setTitle(getTitle() + rbh.getText("read_only"));
		}

		this.setIconImage(ImageHandling.getIconFromClasspath("com/elratia/network/gui/images/network-icon-32.png").getImage());
		this.getContentPane().setLayout(new GridBagLayout());

		setRefreshButton(hiddenRefreshF5Button);
		hiddenRefreshF5Button.setVisible(false);
		hiddenRefreshF5Button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reload();
			}
		});

		bigContainer.setLayout(new GridBagLayout());
		bigContainer.setOpaque(true);

		distTableModel = new PacketDistributionTableModel(identifier);
		distTable = new SortablePacketDistributionTable(distTableModel);
		distTable.setSuspendOnReload(true, this);
		// Forwards model changes to the table and repaints the header, so the header matches the
		// reloaded data.
		distTable.getModel().addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				distTable.tableChanged(e);
				distTable.getTableHeader().repaint();
			}
		});

		// Selection changes drive the details panel through detailsTimer rather than loading
		// directly.
		distTable.getSelectionModel().addListSelectionListener(new DistributionTableSelectionListener());

		distScroller.getViewport().add(distTable, null);
		// After each reload this listener restarts detailsTimer, so the details follow the new
		// rows.
		distTable.addSortableTableListener(new ReloadFinishedListener(distTable, distScroller));

		initPopupMenu();

		// Data filter panel.
		JPanel controlPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 2));
		controlPanel.add(new JLabel(rbh.getText("data_filter")));

		// The filter panel is tied to distTable as its sortable component, so choosing a filter
		// acts on this table.
		dfp = new DataFilterPanel(filterGroupName, "NETWORK", "Robot Network 13", false, CommonMRHelper.getApplicationConfigManager("NETWORK"), CommonMRHelper.getIFilterManager());
		dfp.setSortableComponent(distTable);
		controlPanel.add(dfp);
		controlPanel.add(lblDataFilter);

		// The label names the filter that was passed in; it stays empty when the window shows all
		// packets for a host.
		if (dataFilterSelection != null) {
			lblDataFilter.setText(dataFilterSelection.getDataFilterName());
		} else {
			lblDataFilter.setText("");
		}

		// Must run after dfp and distTable are created, since it fills both.
		loadOptions();

		distScroller.setMinimumSize(new Dimension(300, 80));
		bigContainer.setMinimumSize(new Dimension(300, 415));

		// Set up the details split panel
		splitPane.setResizeWeight(0.8);
		// Every resize of the split pane, including its first layout, moves the divider back to
		// half the height.
		splitPane.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent ev) {
				splitPane.setDividerLocation(0.5);
			}
		});
		splitPane.add(distScroller, JSplitPane.TOP);
		splitPane.add(details, JSplitPane.BOTTOM);

		bigContainer.add(splitPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		getContentPane().add(controlPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		getContentPane().add(bigContainer, new GridBagConstraints(0, 1, 0, 0, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		// Runs last so the first detail load happens after the table and details panel are in
		// place.
		fireQuickViewLoad();

		setDefaultHelp(NETHelpManager.NET_PKT_DIST_HIST_PROPS);
	}

	/**
	 * This method actually loads the options into the data filter panel and table.
	 */
	private void loadOptions() throws Exception {
		DataFilter dataFilter = null;
		FilterField[] filterFields = null;
		DataFilter[] dataFilters = null;

		// pddm is looked up from identifier here, so the producer below always queries the manager
		// for this window's identifier.
		dataFilter = distTable.getDataFilter();

		String lastFilterName = null;
		DataFilter defaultFilter = null;

		// Load the filter fields, predefined filters and default filter from the
		// packet distribution data manager.
		pddm = NetworkMRHelper.getPacketDistributionDM(identifier);
		defaultFilter = pddm.getDefaultFilter();
		filterFields = pddm.getFilterFields();
		dataFilters = pddm.getFilters();

		dfp.setFilterFields(filterFields);
		dfp.setPredefinedFilters(dataFilters);

		// set the default filter
		if (defaultFilter != null)
			dfp.setFactoryDefaultFilterName(defaultFilter.getDataFilterName());

		// The saved filter name is used only if the panel has no default filter of its own; the
		// field is then cleared so it is applied just once.
		if (lastSessionFilterName != null && dfp.fetchDefaultFilterName() == null) {
			// Only use the last session filter if there is no pre-exist component specific
			// filter set.
			lastFilterName = lastSessionFilterName;
			lastSessionFilterName = null;
		}

		if (lastFilterName != null)
			dfp.setFactoryDefaultFilterName(lastFilterName);

		// Set the producer based on the selected filter
		distTable.setProducer(new DataSetProducer() {
			public DataSet getDataSet(UserIdentity identity, DataFilter filter, SortField sort) {
				try {
					// A null combined filter, or any exception from the manager, makes the
					// producer return null; the exception is only logged.
					DataFilter cmbFilter = getCombinedFilter(filter);
					if (cmbFilter == null) {
						return null;
					} else {
						return pddm.getDataSet(identity, cmbFilter, sort);
					}
				} catch (Exception ex) {
					logger.debug("Couldn't set up DataSetProducer", ex);
				}
				return null;
			}

			// Adds the fixed dataFilterSelection to the user's filter with AND. For example, a
			// user filter with 2 criteria and a selection with 1 give a new AND filter of 3
			// criteria, user criteria first; a null user filter gives an AND filter holding only
			// the selection's criteria.
			private DataFilter getCombinedFilter(DataFilter filter) {

				// If there is no combined filter just return the data filter
				if (dataFilterSelection == null) {
					return filter;
				}

				// Create the combined filter and return
				DataFilter combinedDataFilter = new DataFilter();
				combinedDataFilter.setConjunction(DataFilter.CONJUNCTION_AND);
				if (filter == null) {
					for (int i = 0; i < dataFilterSelection.getCriteria().length; i++) {
						combinedDataFilter.addCriteria(dataFilterSelection.getCriteria(i));
					}
					return combinedDataFilter;
				} else {
					for (int i = 0; i < filter.getCriteria().length; i++) {
						combinedDataFilter.addCriteria(filter.getCriteria(i));
					}
					for (int i = 0; i < dataFilterSelection.getCriteria().length; i++) {
						combinedDataFilter.addCriteria(dataFilterSelection.getCriteria(i));
					}
					return combinedDataFilter;
				}
			}

		});

		// These five fields are the sorts the table offers.
		distTable.setSortFields(new SortField[] { sortDateTime, sortStatus, sortPacketName, sortProductName, sortDestination });
	}

	/**
	 * Both menus share the same Action objects, so enabling or disabling an action in the mouse
	 * listener changes it in either menu.
	 */
	private void initPopupMenu() {
		changeInstallAction = new AbstractAction(rbh.getText("change_install_date_time"), ImageHandling.getIconFromClasspath("com/elratia/network/gui/images/change-install-date_time2.png")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// construct fetches the selected distribution and its packet; finished then opens
				// the install properties dialog for that packet and reloads the table so changed
				// dates show.
				suspendAndRun(new SwingWorkerTarget() {
					PacketDistribution pd = null;
					PacketInstallPropertiesPanel pipp = null;
					Packet myPacket = null;

					public void construct() {
						try {
							// The packet manager is found by a name prefix for this identifier;
							// the other actions get their managers through NetworkMRHelper.
							PacketDM pdm = (PacketDM) ManagerRegistry.getManagerStartsWith(identifier, "NETWORK.PacketDM");
							pd = (PacketDistribution) distTableModel.get(distTable.getSelectedRow());
							pipp = new PacketInstallPropertiesPanel(identifier);
							myPacket = pdm.get(new ObjectID(pd.getPacketOID()));
						} catch (Exception ex) {
							logger.debug("Unable to retrieve packet distribution", ex);
							ThrowableDialog.showThrowable(PacketDistributionHistoryFrame.this, rbh.getMsg("retrieve_packet_error"), ex);
						}
					}

					public void finished() {
						PropertiesDialog.loadShowAndSave(PacketDistributionHistoryFrame.this, pipp, myPacket);
						distTable.reload();
					}
				});
			}
		};

		resendAction = new AbstractAction(rbh.getStdMsg("resend_verb"), ImageHandling.getIconFromClasspath("com/elratia/network/gui/images/resend3.png")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// Resend asks for confirmation by packet name, then resends as the current
					// user and reloads; declining does nothing.
					PacketDistribution pd = (PacketDistribution) distTableModel.get(distTable.getSelectedRow());

					if (DspMsgPane.showConfirmation(PacketDistributionHistoryFrame.this, rbh.getMsg("confirm_resend_packet", pd.getPacketName()))) {
						PacketDistributionAM pdam = NetworkMRHelper.getPacketDistributionAM(identifier);
						pdam.resend(pd, CurrentUser.getInstance().getIdentity());
						distTable.reload();
					}
				} catch (ActionFailedException ex) {
					logger.debug("Unable to resend packet distribution.", ex);
					ThrowableDialog.showThrowable(PacketDistributionHistoryFrame.this, rbh.getMsg("resend_packet_error"), ex);
				} catch (Exception ex) {
					logger.debug("Unable to retrieve packet distribution.", ex);
					ThrowableDialog.showThrowable(PacketDistributionHistoryFrame.this, rbh.getMsg("retrieve_packet_error"), ex);
				}
			}
		};

		reverseAction = new AbstractAction(rbh.getStdMsg("reverse_verb"), ImageHandling.getIconFromClasspath("com/elratia/network/gui/images/reverse2.png")) {
			@Override
			public void actionPerformed(ActionEvent e) {

				try {
					PacketDistribution pd = (PacketDistribution) distTableModel.get(distTable.getSelectedRow());

					if (DspMsgPane.showConfirmation(PacketDistributionHistoryFrame.this, rbh.getMsg("confirm_reverse_packet", pd.getPacketName()))) {
						// Perform the reverse
						PacketDistributionAM pdam = NetworkMRHelper.getPacketDistributionAM(identifier);
						pdam.reverse(pd, CurrentUser.getInstance().getIdentity());
						distTable.reload();
					}
				} catch (PacketActionException ex) {
					ThrowableDialog.showWarning(PacketDistributionHistoryFrame.this, rbh.getText("cannot_reverse_packet_created_objects"), rbh.getMsg("cannot_reverse_packet_created_objects"), ex);
				} catch (ActionFailedException ex) {
					logger.debug("Unable to reverse packet distribution.", ex);
					ThrowableDialog.showThrowable(PacketDistributionHistoryFrame.this, rbh.getMsg("reverse_packet_error"), ex);
				} catch (Exception ex) {
					logger.debug("Unable to retrieve packet distribution.", ex);
					ThrowableDialog.showThrowable(PacketDistributionHistoryFrame.this, rbh.getMsg("retrieve_packet_error"), ex);
				}
			}
		};

		// Each mnemonic is the first character of its resource text, so an empty text would throw
		// here.
		changeInstallAction.putValue(AbstractAction.MNEMONIC_KEY, new Integer(rbh.getText("change_mnemonic").charAt(0)));
		popupMenu.add(changeInstallAction);
		reverseAction.putValue(AbstractAction.MNEMONIC_KEY, new Integer(rbh.getText("reverse_mnemonic").charAt(0)));
		popupMenu.add(reverseAction);
		resendAction.putValue(AbstractAction.MNEMONIC_KEY, new Integer(rbh.getText("resend_mnemonic").charAt(0)));
		popupMenu.add(resendAction);
		popupMenu.addSeparator();

		// Now let's add a few other general actions (e.g. copy)
		TableUtilities.addCopyMenuToTable(distTable, popupMenu, new PacketDistributionTableMouseListener(), true);

		popupMenuLegacy.add(changeInstallAction);
		popupMenuLegacy.addSeparator();
		TableUtilities.addCopyMenuToTable(distTable, popupMenuLegacy, new PacketDistributionTableMouseListener(), true);
	}

	private void fireQuickViewLoad() {
		// Single-shot 300 ms timer: it loads the details once and stops; later selection events
		// restart it.
		detailsTimer = new Timer(300, new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				loadDetails();
				detailsTimer.stop();
			}
		});
		detailsTimer.setRepeats(false);
		detailsTimer.start();
	}

	/**
	 * Settings are saved before the model is closed, so column layout and sort are read from the
	 * live table.
	 */
	public void cancelButtonAction() {
		saveSettings();
		distTableModel.close();
		super.cancelButtonAction();
	}

	public void reload() {
		distTable.reload();
	}

	/**
	 * The argument is not used; any refresh request reloads the table.
	 */
	public void refreshWindow(Object ignored) {
		reload();
	}

	/**
	 * If the table is empty the details are cleared and errors are ignored. With exactly one
	 * selected row that record is shown; with none or several selected the panel is cleared. Other
	 * errors are logged and shown in a dialog.
	 */
	private void loadDetails() {
		suspendAndRun(new SwingWorkerTarget() {
			public void construct() {
				int row = distTable.getSelectedRow();
				int rowCount = distTable.getSelectedRowCount();
				boolean someItems = distTable.getRowCount() > 0;

				if (!someItems) {
					try {
						details.setObject(null);
					} catch (Exception ex) { // don't care
					}
				} else {
					try {
						if (row >= 0 && rowCount == 1) {
							PacketDistribution pd = (PacketDistribution) distTableModel.get(row);
							details.setObject(pd);
						} else {
							details.setObject(null);
						}
					} catch (Exception ex) {
						logger.debug("Unable to display packet distribution history", ex);
						ThrowableDialog.showThrowable(PacketDistributionHistoryFrame.this, rbh.getMsg("display_packet_history_error"), ex);
					}
				}
			}
		});
	}

	/**
	 * Saves column layout, sort, window bounds, divider position and the selected filter name; any
	 * exception is logged and the rest of the save is skipped.
	 */
	private void saveSettings() {
		logger.trace("Saving Packet Distribution History Frame settings.");
		try {
			TableUtilities.storeColumnLayout(configMgr, COLUMN_LAYOUT_SETTING, distTable);
			TableUtilities.storeCurrentSortField(configMgr, SORT_FIELD_SETTING, distTable);
			WindowSizing.storeWindowSettings(configMgr, PACKET_DISTRIBUTION_HISTORY_KEY, this);

			// The divider is stored as at least 60: a location of 40 is saved as "60", and 250 is
			// saved as "250".
			if (splitPane.getDividerLocation() < 60)
				configMgr.setProperty(PACKET_DISTRIBUTION_HISTORY_KEY + ".divider", "60");
			else
				configMgr.setProperty(PACKET_DISTRIBUTION_HISTORY_KEY + ".divider", Integer.toString(splitPane.getDividerLocation()));

			// Record the selected filter, or clear it when none is selected.
			if (dfp.getSelectedFilter() == null) {
				// A null value clears the stored filter name when no filter is selected.
				configMgr.setProperty(PACKET_DISTRIBUTION_HISTORY_KEY + ".selected_filter", null);
			} else {
				configMgr.setProperty(PACKET_DISTRIBUTION_HISTORY_KEY + ".selected_filter", dfp.getSelectedFilter().getDataFilterName());
			}

		} catch (Exception ex) {
			logger.debug("Unable to save Packet Distribution History Frame settings.");
		}
	}

	/**
	 * The window defaults to 740x480 if no bounds are saved. A missing or unparsable divider value
	 * makes parseInt throw, so the divider falls back to 220.
	 */
	private void restoreSettings() {
		SortField initialSort = null;

		try {
			initialSort = TableUtilities.getStoredSortField(configMgr, SORT_FIELD_SETTING);
			TableUtilities.restoreColumnLayout(configMgr, COLUMN_LAYOUT_SETTING, distTable);
			WindowSizing.restoreWindowSettings(configMgr, PACKET_DISTRIBUTION_HISTORY_KEY,
				this, new java.awt.Dimension(740, 480), parent);

			try {
				splitPane.setDividerLocation(Integer.parseInt(configMgr.getProperty(PACKET_DISTRIBUTION_HISTORY_KEY + ".divider")));
			} catch (Exception ex) {
				splitPane.setDividerLocation(220);
				logger.debug("Could not load divider location preference...set to default location", ex);
			}

			lastSessionFilterName = configMgr.getProperty(PACKET_DISTRIBUTION_HISTORY_KEY + ".selected_filter");
		} catch (Exception ex) {
			logger.debug("Unable to restore Packet Distribution History Frame settings.");
		}

		// No stored sort, fall back to sorting by packet name.
		if (initialSort == null)
			initialSort = new GenericSortField(PacketDistribution.SORT_PACKET_NAME, SortField.SORT_ASCENDING);

		distTable.setCurrentSort(initialSort);
	}

	/**
	 * Events with valueIsAdjusting set are ignored, so dragging a selection over many rows
	 * restarts the timer only once it ends.
	 */
	private class DistributionTableSelectionListener implements ListSelectionListener {

		public void valueChanged(ListSelectionEvent ev) {
			if (!ev.getValueIsAdjusting())
				detailsTimer.restart();
		}
	}

	/**
	 * On a popup trigger with zero or one row selected, the row under the pointer becomes the
	 * selection. For example, right-clicking another row while one row is selected moves the
	 * selection there, while with three rows selected the selection is kept.
	 */
	private class PacketDistributionTableMouseListener extends MouseAdapter {
		public void mouseReleased(final MouseEvent e) {

			int rowCount = distTable.getSelectedRowCount();

			if (rowCount <= 1 && e.isPopupTrigger()) { // Select the row the mouse is over if none were selected,
				// or if more than one is not selected.
				int row = distTable.rowAtPoint(e.getPoint());
				if (row >= 0) {
					distTable.setRowSelectionInterval(row, row);
				}
				rowCount = distTable.getSelectedRowCount();
			}

			boolean useLegacyPopup = false;

			if (e.isPopupTrigger()) {
				// Disable the row actions unless exactly one row is selected.
				if (rowCount != 1) {
					changeInstallAction.setEnabled(false);
					reverseAction.setEnabled(false);
					resendAction.setEnabled(false);

					// Now let's see if at least one of the packets that are selected
					// is a legacy packet, if it is then show the legacy pop up

					try {
						PacketDistribution pd = null;
						Packet packet = null;
						int[] row = distTable.getSelectedRows();

						// Check if one of the distributions are for a legacy packet
						for (int i = 0; i < row.length; i++) {
							pd = (PacketDistribution) distTableModel.get(row[i]);
							packet = NetworkMRHelper.getPacketDM(identifier).get(new ObjectID(pd.getPacketOID()));
							if (packet.isLegacy()) {
								useLegacyPopup = true;
								break;
							}
						}
					} catch (Exception ex) {
						logger.debug("Unable to retrieve packet distributions", ex);
						ThrowableDialog.showThrowable(PacketDistributionHistoryFrame.this, rbh.getMsg("retrieve_packet_error"), ex);
					}

					// show the appropriate pop up
					if (!useLegacyPopup)
						popupMenu.show(e.getComponent(), e.getX(), e.getY());
					else
						popupMenuLegacy.show(e.getComponent(), e.getX(), e.getY());
				}
				// Only one row is selected...enable/disable the actions based on
				// the state of the packet.
				else {
					// The event is captured in a final local so finished can place the menu where
					// the click happened.
					final MouseEvent me = e;
					suspendAndRun(new SwingWorkerTarget() {

						boolean useLegacyPopup = false;

						public void construct() {
							try {
								PacketDistribution pd = (PacketDistribution) distTableModel.get(distTable.getSelectedRow());
								Packet packet = NetworkMRHelper.getPacketDM(identifier).get(new ObjectID(pd.getPacketOID()));
								useLegacyPopup = packet.isLegacy();

								// Actions are enabled per distribution status code; a status not
								// listed here leaves each action as it was after the last popup.
								switch (pd.getStatus()) {
									case 2:
										// Every enabling also requires bigContainer to be enabled
										// and change permission; reverse and resend also require a
										// non-legacy packet.
										changeInstallAction.setEnabled(bigContainer.isEnabled() && isChangeSecurity);
										reverseAction.setEnabled(false);
										resendAction.setEnabled(false);
										break;

									case 3:
										changeInstallAction.setEnabled(false);
										reverseAction.setEnabled(false);
										resendAction.setEnabled(false);
										break;

									case 5:
										changeInstallAction.setEnabled(false);
										reverseAction.setEnabled(bigContainer.isEnabled() && (! packet.isLegacy()) && isChangeSecurity);
										resendAction.setEnabled(bigContainer.isEnabled() && (! packet.isLegacy()) && isChangeSecurity);
										break;

									case 7:
									case 11:
										changeInstallAction.setEnabled(false);
										reverseAction.setEnabled(false);
										resendAction.setEnabled(bigContainer.isEnabled() && (! packet.isLegacy()) && isChangeSecurity);
										break;
								}
							} catch (Exception ex) {
								logger.debug("Unable to retrieve packet distribution", ex);
								ThrowableDialog.showThrowable(PacketDistributionHistoryFrame.this, rbh.getMsg("retrieve_packet_error"), ex);

							}

						}

						// Runs after construct, so the menu appears only once the actions have
						// been set for this record.
						public void finished() {
							// show the appropriate pop up
							if (!useLegacyPopup)
								popupMenu.show(me.getComponent(), me.getX(), me.getY());
							else
								popupMenuLegacy.show(me.getComponent(), me.getX(), me.getY());
						}
					});
				}
			}

		}

	}

	/**
	 * A disconnect of this window's own connection (same oid) marks the event serviced and closes
	 * the window, which also saves settings. Disconnects of other connections are ignored and not
	 * passed on; all other events go to the superclass.
	 */
	@Override
	public void serviceEvent(GenericEvent ev) {
		if (ev instanceof ConnectionDisconnectEvent) {
			ConnectionDisconnectEvent cde = (ConnectionDisconnectEvent) ev;
			ConnectionInfo desc = null;
			if (cde.getConnectionInfo() instanceof ConnectionInfo) {
				desc = cde.getConnectionInfo();
			}

			if (desc == null || desc.getOid() != this.ci.getOid()) {
				/* do nothing */
			}

			else {
				ev.setServiced(true);
				this.cancelButtonAction();
			}
		} else {
			super.serviceEvent(ev);
		}
	}

	//
	// Listener for when the table is finished reloading.
	// Restarts the details timer so the details of the selected
	// item are loaded.
	//
	private class ReloadFinishedListener implements ISortableTableListener {

		public ReloadFinishedListener(SortableTable table, JScrollPane scrollPane) {
		}

		public void reloadStarted(SortableTableEvent event) {
		}

		/**
		 * Consumes the event and restarts detailsTimer, so the details panel is reloaded 300 ms
		 * after each table reload.
		 */
		public void reloadFinished(SortableTableEvent event) {
			event.consume();
			detailsTimer.restart();
		}
	}

}
