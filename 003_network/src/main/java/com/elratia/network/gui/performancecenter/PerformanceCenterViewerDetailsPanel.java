/*
 * Builds a Swing panel that lets a user pick a collection date range and a set of performance
 * series for one node, then shows the matching data as a graph and as a sortable table in two
 * tabs. The constructor fixes the initial range, creates the range combo box and the table, then
 * builds the layout. The graph tab creates the PerformanceMetricLoader before the controls are
 * laid out, because the series check boxes ask the loader for its widget type. Check box changes
 * push the selected metrics into the loader, and the range combo box shows or hides the date
 * pickers. Refresh builds filter criteria from the node, the range and any disk unit or memory
 * pool detail, then reloads the graph and the table in a background task run through the parent
 * dialog.
 */
package com.elratia.network.gui.performancecenter;

import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.HSJTextField;
import com.elratia.common.client.components.HSWindow;
import com.elratia.common.client.components.date.datepicker.DatePicker;
import com.elratia.common.client.components.table.SortableTable;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.client.util.TableUtilities;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.StaticDate;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterCriteria;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.DateTranslator;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.tl.SimplePeer;
import com.elratia.network.core.busobj.DiskUnitMetrics;
import com.elratia.network.core.busobj.MemoryPoolMetrics;
import com.elratia.network.core.busobj.NetworkBusinessObject;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.PerformanceMetric;
import com.elratia.network.core.busobj.PerformanceMetrics;
import com.elratia.network.gui.dashboards.DataFilterHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The panel registers its own default and cancel buttons on the parent dialog and runs its
 * background work through that dialog's suspendAndRun.
 */
public class PerformanceCenterViewerDetailsPanel extends JPanel {

	private static Logger logger = LogManager.getLogger(PerformanceCenterViewerDetailsPanel.class);

	private static final long serialVersionUID = -8841457777127348976L;

	/**
	 * Index of the custom entry in PerformanceMetricLoader.RANGE_LIST; it shows the start and end
	 * pickers, and both timestamps then come from them. Index 0, the single-day range, is handled
	 * separately with its own picker.
	 */
	private static final int CUSTOM_DATE_RANGE = 5; // using the index (5) of the good ol' item list
	/**
	 * Index of the show-all entry; its begin timestamp and default start date both come from
	 * PerformanceCenterPreferences.DEFAULT_ALL_START_END.
	 */
	private static final int SHOW_ALL_DATA = 4; // using the index (4) of the good ol' item list

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceCenterViewerDetailsPanel.class);

	private JPanel graphPanel;
	private JPanel dataPanel;
	private JTabbedPane tabbedPane;

	private JLabel startRangeLabel;
	private DatePicker startDateDatePicker;

	private JLabel endRangeLabel;
	private DatePicker endDateDatePicker;

	private JLabel dayRangeLabel;
	private DatePicker dayDateDatePicker;

	private PerformanceCenterPreferences prefs;

	public PerformanceMetricsTableModel pMetricsTableModel;

	public SortableTable pMetricsTable;

	/**
	 * Keyed by ProductIID; getNodeName reads it.
	 */
	private HashMap<BasicIdentifier, Node> nodeList = new HashMap<BasicIdentifier, Node>();

	/**
	 * Handed to the table model when the table is created, so the model and this panel hold the
	 * same map.
	 */
	private HashMap<BasicIdentifier, String> productNodeList = new HashMap<BasicIdentifier, String>();

	private BasicIdentifier routingID;
	private SystemIID nodeID;
	private ProductIID hostProductIID;
	private DataFilter graphFilter;
	private DataFilter dataTableFilter;
	private SimplePeer guiPeer;
	/**
	 * Owns the graph widget. It is created in getGraphPanel and must exist before the controls are
	 * built, because the check boxes, range changes and filters all call into it.
	 */
	private PerformanceMetricLoader dataLoader;

	/**
	 * Series check boxes in the same order as keys, so the index of a box is also the index of its
	 * metric key.
	 */
	private JCheckBox[] cbList;
	/**
	 * keys and allKeys point to the same key list for the current widget type; summaryKeys differs
	 * only for the response time and wait time types.
	 */
	private int[] keys;
	private int[] allKeys;
	private int[] summaryKeys;
	/**
	 * Stays -1 until the constructor resolves it; after that it drives the initial combo selection
	 * and the default start date.
	 */
	private int initalDateRange = -1;

	private String nodeName = "";
	private HSWindow parentViewer;

	private int dashboardType = -1;

	private JComboBox colRange = null;
	private ItemListener colListener;
	private ItemListener seriesCbListener;
	private JLabel serLabel;
	/**
	 * Panel holding the series check boxes; it is hidden, with its label, when there is only one
	 * box.
	 */
	private Component cbHero;

	private NetworkBusinessObject detailType; // DiskUnitMetrics or MemoryPoolMetrics

	/**
	 * Accepts the parent window and the access to the remote function calls
	 */
	public PerformanceCenterViewerDetailsPanel(HSJDialog parent, SimplePeer guiPeer, int dateRange, String nodeName, int dashboardType,
			SystemIID nodeID, BasicIdentifier routingID) {
		// The order below matters: the combo box must exist before jbInit lays it out, and jbInit
		// creates the loader and the pickers that setDateRange touches.
		super();
		this.parentViewer = parent;
		this.guiPeer = guiPeer;

		// grab my saved date range here. This may come into play on the load of the data.
		this.prefs = PerformanceCenterPreferences.getPerformanceCenterPreferences();

		this.routingID = routingID;
		this.nodeID = nodeID;

		// Fall back to the preferred date range when none is given.
		int dateRangeToUse = dateRange;
		// A negative argument means no range was given. For example, -1 with a saved preference of
		// 2 starts the panel on index 2.
		if (dateRange < 0)
			dateRangeToUse = this.prefs.getCurrentDateRange();

		this.initalDateRange = dateRangeToUse;

		// Make sure we have the date range collection range.
		this.nodeName = nodeName;
		this.dashboardType = dashboardType;
		// The selection is made before the listener is attached, so no item event reaches
		// setDateRange while the pickers and the loader are still null.
		setCollectionRange(getDateRange(dateRangeToUse));

		createTable();
		// jbInit creates the loader and the date pickers, so the setDateRange call below can only
		// run after it.
		jbInit();

		// Make sure the DatePickers are set properly for what is needed
		setDateRange(getDateRange(dateRange));

		// When the dialog closes, the loader's chart is detached from its listener.
		parent.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				dataLoader.removeChartFromListener();
			}

		});
	}

	/**
	 * Ignores its argument and returns the range resolved in the constructor, so a negative
	 * constructor argument still maps to the preferred range.
	 */
	private int getDateRange(int dateRange) {
		// Always uses the initially loaded date range.
		return this.initalDateRange;
	}

	/**
	 * Creates the combo box and its listener only on first use, then applies the selection.
	 */
	private void setCollectionRange(int select) {
		if (colRange == null)
			colRange = new JComboBox(PerformanceMetricLoader.RANGE_LIST);
		if (colListener == null) {
			colListener = new ItemListener() {
				public void itemStateChanged(ItemEvent ev) {
					// A change of selection also fires DESELECTED for the old item; only SELECTED
					// is acted on, so setDateRange runs once per change.
					if (ev.getStateChange() == ItemEvent.SELECTED) {
						setDateRange(colRange.getSelectedIndex());
					}
				}
			};
		}

		colRange.setSelectedIndex(select);
		colRange.addItemListener(colListener);
	}

	/**
	 * Shows the start and end pickers only for the custom range and the day picker only for index
	 * 0; every other range hides all three. For example, index 5 shows start and end and hides
	 * day, while index 2 hides all of them. invalidate marks each picker for relayout because its
	 * visibility may have changed.
	 */
	private void setDateRange(int selectedIndex) {
		boolean enabled = selectedIndex == CUSTOM_DATE_RANGE ? true : false;
		boolean dayEnabled = selectedIndex == 0 ? true : false;

		startRangeLabel.setEnabled(enabled);
		startRangeLabel.setVisible(enabled);

		startDateDatePicker.setEnabled(enabled);
		startDateDatePicker.setVisible(enabled);
		startDateDatePicker.invalidate();

		endRangeLabel.setEnabled(enabled);
		endRangeLabel.setVisible(enabled);

		endDateDatePicker.setEnabled(enabled);
		endDateDatePicker.setVisible(enabled);
		endDateDatePicker.invalidate();

		dayRangeLabel.setEnabled(dayEnabled);
		dayRangeLabel.setVisible(dayEnabled);

		dayDateDatePicker.setEnabled(dayEnabled);
		dayDateDatePicker.setVisible(dayEnabled);
		dayDateDatePicker.invalidate();

		// The loader is told of every range change, not only of changes that alter picker
		// visibility.
		this.dataLoader.setSelectedDateRange(selectedIndex);
	}

	/**
	 * Runs before jbInit so that the data tab can wrap this table in a scroll pane.
	 */
	private void createTable() {
		pMetricsTableModel = new PerformanceMetricsTableModel(productNodeList);
		pMetricsTable = new SortableTable(pMetricsTableModel);
		// do not use auto resize all columns (can set preferred widths by column instead)
		pMetricsTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		// The producer gets the routing id, which the constructor has already stored by this
		// point.
		pMetricsTable.setProducer(new PerformanceCenterDSP(this.routingID));
		pMetricsTable.setSuspendOnReload(true, parentViewer);
		pMetricsTable.setDisplayRefresh(false);
		pMetricsTable.setDataFilter(this.dataTableFilter);
		pMetricsTable.setRowSelectionAllowed(true);
		pMetricsTable.getTableHeader().setReorderingAllowed(false);
		pMetricsTable.getTableHeader().setResizingAllowed(false);
		TableUtilities.addCopyMenuToTable(pMetricsTable, true);
	}

	/**
	 * Retrieves a node name for a given id. If no such node is found, returns a "node not found" message.
	 *
	 * @param id
	 * @return the node name or the "node not found" message
	 */
	public String getNodeName(int id) {
		// Wraps the int in a ProductIID to match the map's key type; an absent id yields the
		// localized not-found message with that id.
		ProductIID bid = new ProductIID(id);
		if (nodeList.containsKey(bid)) {
			return nodeList.get(bid).getName();
		} else {
			return rbh.getStdMsg("node_not_found", bid);
		}
	}

	/**
	 * Initializes the GUI
	 */
	private void jbInit() {
		this.setLayout(new BorderLayout());

		// The tabs are built before the controls because initOptionPanel creates the loader, which
		// getControls needs for the check boxes.
		this.tabbedPane = initOptionPanel();

		// add the tab panels
		this.add(getControls(), BorderLayout.NORTH);
		this.add(this.tabbedPane, BorderLayout.CENTER);
		this.add(initButtonPanel(), BorderLayout.SOUTH);

	}

	/**
	 * Row 0 holds the range combo box and the date pickers; row 1 holds the series label and the
	 * check box panel.
	 */
	private Component getControls() {
		JPanel controls = new JPanel();
		int col = 0;

		controls.setLayout(new GridBagLayout());

		controls.add(new JLabel(rbh.getText("col_range")), new GridBagConstraints(col++, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		controls.add(colRange, new GridBagConstraints(col++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6,
				6), 0, 0));

		// Let the two labels share the third column
		int sharedLabel = col++;
		dayRangeLabel = new JLabel(rbh.getText("day_date"));
		controls.add(dayRangeLabel, new GridBagConstraints(sharedLabel, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6,
				6, 6, 6), 0, 0));
		startRangeLabel = new JLabel(rbh.getText("start_date"));
		controls.add(startRangeLabel, new GridBagConstraints(sharedLabel, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
				6, 6, 6, 6), 0, 0));

		// Let the two date pickers share this column, as well..
		HSJTextField tmpSizer = new HSJTextField(8); // used only for getting the preferred size of a text field for the pickers
		int sharedDate = col++;

		// The day picker defaults to today, like the end picker.
		dayDateDatePicker = new DatePicker(getDefaultEndDate());
		dayDateDatePicker.setPreferredSize(new Dimension(tmpSizer.getPreferredSize()));
		dayDateDatePicker.setEnabled(true);
		controls.add(dayDateDatePicker, new GridBagConstraints(sharedDate, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
				6, 6, 6, 6), 0, 0));

		// The start default depends on the initial range; see getDefaultStartDate.
		startDateDatePicker = new DatePicker(getDefaultStartDate());
		startDateDatePicker.setPreferredSize(new Dimension(tmpSizer.getPreferredSize()));
		startDateDatePicker.setEnabled(true);
		controls.add(startDateDatePicker, new GridBagConstraints(sharedDate, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));

		endRangeLabel = new JLabel(rbh.getText("end_date"));
		controls.add(endRangeLabel, new GridBagConstraints(col++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6,
				6), 0, 0));

		endDateDatePicker = new DatePicker(getDefaultEndDate());
		endDateDatePicker.setPreferredSize(new Dimension(tmpSizer.getPreferredSize()));
		endDateDatePicker.setEnabled(true);
		controls.add(endDateDatePicker, new GridBagConstraints(col, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6,
				6), 0, 0));

		// An empty panel with weight 1 gives its column the spare width, so the earlier controls
		// stay packed to the left.
		controls.add(new JPanel(), new GridBagConstraints(col, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6),
				0, 0));

		// add check boxes panel here.
		this.serLabel = new JLabel(rbh.getText("series_list"));
		controls.add(this.serLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6,
				6, 6), 0, 0));

		this.cbHero = getCheckBoxHero();
		// The check box panel starts in column 1 and spans col columns, so it covers the rest of
		// the row width.
		controls.add(this.cbHero, new GridBagConstraints(1, 1, col, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0,
				0), 0, 0));

		// True means shown: the series label and panel appear only when there is more than one
		// series. The single invalid-metric box, for instance, keeps them hidden.
		boolean hideCbHero = this.cbList.length > 1 ? true : false;
		this.serLabel.setVisible(hideCbHero);
		this.cbHero.setVisible(hideCbHero);

		return controls;
	}

	/**
	 * Lays the boxes out three to a row, with a stretching filler in column 3. More than six boxes
	 * make the filler three rows tall instead of two.
	 */
	private Component getCheckBoxHero() {
		JPanel cbPnl = new JPanel(new GridBagLayout());

		// The list is built once. The first build also pushes the initial metrics, with all boxes
		// checked, into the loader.
		if (this.cbList == null) {

			this.cbList = createCBList(this.dataLoader.getWidgetType());

			// We want the appropriate PerformanceMetricKeys to be set when the widget is created so that the SQL select cases are right in AS400
			setPerformanceMetricKeys();
		}

		// The do-while below reads cbList[0] before it tests the bound, so an empty list must
		// return here.
		if (this.cbList == null || this.cbList.length < 1) {
			return cbPnl;
		}

		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3,
				3, 3), 0, 0);

		boolean addedFiller = false;
		boolean threeRows = false;

		if (this.cbList.length > 6)
			threeRows = true;

		int i = 0;
		do {
			cbPnl.add(this.cbList[i], gbc);
			gbc.gridx++;
			// After the third box gridx is 3, so a filler goes into column 3 and the layout moves
			// to row 1; after the sixth box (i == 5) it moves to row 2. With eight boxes, boxes
			// 0-2 sit on row 0, 3-5 on row 1 and 6-7 on row 2.
			if (gbc.gridx % 3 == 0 || i == 5) {
				addFiller(gbc, cbPnl, threeRows);
				addedFiller = true;
				// Resets what addFiller changed so that the next check boxes keep their natural
				// size.
				gbc.fill = GridBagConstraints.NONE;
				gbc.weightx = 0;
				gbc.weighty = 0;
				gbc.gridheight = 1;
				if (i == 5) {
					gbc.gridy = 2;
				} else {
					gbc.gridy = 1;
				}
				gbc.gridx = 0;
			}
		} while (++i < this.cbList.length);

		// With fewer than three boxes the loop adds no filler, so one goes after the last box; two
		// boxes, for example, put it in column 2.
		if (!addedFiller) {
			addFiller(gbc, cbPnl, threeRows);
		}

		return cbPnl;
	}

	/**
	 * Changes gbc in place; the caller must reset fill, the weights and the height afterwards.
	 */
	private void addFiller(GridBagConstraints gbc, JPanel cbPnl, boolean threeRows) {
		// Setting the height to 2 or 3 depending on how many check boxes
		gbc.gridheight = 2;

		// Do we need to add a third row?
		if (threeRows)
			gbc.gridheight = 3;

		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;

		cbPnl.add(new JPanel(), gbc);
	}

	/**
	 * Picks the key list and the label list by widget type and sets keys, allKeys and summaryKeys
	 * as a side effect. Each label array must line up with its key array, because getKey maps a
	 * box index straight into keys.
	 */
	private JCheckBox[] createCBList(int widgetType) {
		if (this.seriesCbListener == null) {
			// One shared listener serves every box. It keeps at least one series checked and
			// refreshes the loader's metrics after each change.
			seriesCbListener = new ItemListener() {
				public void itemStateChanged(ItemEvent ev) {
					if (ev.getStateChange() == ItemEvent.DESELECTED) {
						// A series was deselected; check whether any remain selected.
						if (PerformanceCenterViewerDetailsPanel.this.cbList != null) {
							// If any box is still checked, the deselection stands and the loader
							// just gets the smaller set.
							for (int i = 0; i < PerformanceCenterViewerDetailsPanel.this.cbList.length; i++)
								if (PerformanceCenterViewerDetailsPanel.this.cbList[i].isSelected()) {
									setPerformanceMetricKeys();
									return;
								}

							// Don't allow all of the series to be deselected.
							if (ev.getSource() instanceof JCheckBox) {
								// The warning is shown, then the box is checked again. That fires
								// a SELECTED event, which sends the metrics to the loader again
								// through the branch below.
								ThrowableDialog.showWarning(PerformanceCenterViewerDetailsPanel.this,
										"You must have at least one Series selected to graph.",
										new IllegalStateException("You must have at least one Series selected to graph."));
								((JCheckBox) ev.getSource()).setSelected(true);
								return;
							}
						}
					} else if (ev.getStateChange() == ItemEvent.SELECTED) {
						setPerformanceMetricKeys();
					}
				}
			};
		}

		// Cleared first; the default case below is the only one that leaves it null.
		this.summaryKeys = null;

		// Arrays in API are in the correct display order for check boxes (so we don't have to change that)
		switch (widgetType) {
			case 0:
				this.allKeys = PerformanceMetrics.GRP_SYSTEM_USAGE_KEY_LIST;
				this.keys = this.allKeys;
				this.summaryKeys = this.keys;
				return populateList(PerformanceMetrics.GRP_SYSTEM_USAGE_LIST);
			case 1:
				this.allKeys = PerformanceMetrics.GRP_AUX_STORAGE_KEY_LIST;
				this.keys = this.allKeys;
				this.summaryKeys = this.keys;
				return populateList(PerformanceMetrics.GRP_AUX_STORAGE_LIST);
			case 2:
				this.allKeys = PerformanceMetrics.GRP_JOBS_SYSTEM_KEY_LIST;
				this.keys = this.allKeys;
				this.summaryKeys = this.keys;
				return populateList(PerformanceMetrics.GRP_JOBS_SYSTEM_LIST);
			case 3:
				this.allKeys = PerformanceMetrics.GRP_RESPONSE_TIME_KEY_LIST;
				this.keys = this.allKeys;
				// Response time uses a separate summary list, while the check boxes still cover
				// the full key list.
				this.summaryKeys = PerformanceMetrics.GRP_RESPONSE_TIME_SUMMARY_KEY_LIST;
				return populateList(PerformanceMetrics.GRP_RESPONSE_TIME_LIST);
			case 4:
				this.allKeys = PerformanceMetrics.GRP_WAIT_TIMES_KEY_LIST;
				this.keys = this.allKeys;
				this.summaryKeys = PerformanceMetrics.GRP_WAIT_TIMES_SUMMARY_KEY_LIST;
				return populateList(PerformanceMetrics.GRP_WAIT_TIMES_LIST);
			case 5:
				this.allKeys = PerformanceMetrics.GRP_SYSTEM_LOCKS_KEY_LIST;
				this.keys = this.allKeys;
				this.summaryKeys = this.keys;
				return populateList(PerformanceMetrics.GRP_SYSTEM_LOCKS_LIST);
			case 6:
				this.allKeys = PerformanceMetrics.GRP_MEMORY_POOLS_KEY_LIST;
				this.keys = this.allKeys;
				this.summaryKeys = this.keys;
				return populateList(PerformanceMetrics.GRP_MEMORY_POOLS_LIST);
			case 7:
				this.allKeys = PerformanceMetrics.GRP_DISK_UNITS_KEY_LIST;
				this.keys = this.allKeys;
				this.summaryKeys = this.keys;
				return populateList(PerformanceMetrics.GRP_DISK_UNITS_LIST);
			// An unknown type gets one checked box mapped to key -1; having a single box also
			// keeps the series row hidden.
			default:
				this.keys = new int[1];
				this.keys[0] = -1;
				this.allKeys = this.keys;
				JCheckBox[] list = new JCheckBox[1];
				list[0] = new JCheckBox("Invalid Performance Metric", true);
				list[0].addItemListener(seriesCbListener);
				return list;
		}
	}

	/**
	 * Called on every check box change and when the list is first built, so the loader holds the
	 * current selection.
	 */
	private void setPerformanceMetricKeys() {
		this.dataLoader.setPerformanceMetrics(getPerformanceMetrics());
	}

	/**
	 * Counts the checked boxes first so the array has no empty slots, then fills it in box order.
	 * For example, with four boxes where only 1 and 3 are checked, the result holds two metrics
	 * keyed keys[1] and keys[3].
	 */
	private PerformanceMetric[] getPerformanceMetrics() {
		PerformanceMetric[] metrics = null;
		int count = 0;
		for (int i = 0; i < this.cbList.length; i++) {
			if (this.cbList[i].isSelected())
				count++;
		}

		metrics = new PerformanceMetric[count];

		for (int i = 0, r = 0; i < this.cbList.length; i++) {
			if (this.cbList[i].isSelected()) {
				metrics[r++] = new PerformanceMetric(getKey(i), this.cbList[i].getText());
			}
		}

		return metrics;
	}

	/**
	 * Relies on keys being at least as long as cbList, which holds when both come from the same
	 * case of createCBList.
	 */
	private int getKey(int index) {
		return this.keys[index];
	}

	/**
	 * Every box starts checked, so all series are graphed until the user clears some.
	 */
	private JCheckBox[] populateList(String[] grpList) {
		JCheckBox[] list = null;
		int len = grpList.length;

		list = new JCheckBox[len];
		for (int i = 0; i < len; i++) {
			list[i] = new JCheckBox(grpList[i], true);
			list[i].addItemListener(this.seriesCbListener);
			list[i].setPreferredSize(new Dimension(330, 22));
			list[i].setMinimumSize(new Dimension(330, 22));
		}

		return list;
	}

	/**
	 * Range 4 starts at the fixed show-all date. Any other range rolls today back by the day count
	 * that getNumberOfDaysInDateRange returns for the index one lower, so index 2 uses the count
	 * for index 1.
	 */
	private String getDefaultStartDate() {
		int dateRange = this.prefs.getCurrentDateRange();
		// An initial date range, when set, overrides the preferences.
		if (this.initalDateRange >= 0)
			dateRange = this.initalDateRange;

		if (dateRange == SHOW_ALL_DATA) {
			return DateTranslator.formatShortDate(PerformanceCenterPreferences.DEFAULT_ALL_START_END);
		}

		// Using the -1 as we don't want to count the current day.
		int days = PerformanceCenterPreferences.getNumberOfDaysInDateRange(dateRange - 1);

		// Get the date and we're going to do subtraction of days from the date.
		StaticDate date = new StaticDate(System.currentTimeMillis());

		return DateTranslator.formatShortDate(DataFilterHelper.rollBackDate(date, days));
	}

	/**
	 * Accommodates the default end date, which is the current date.
	 *
	 * @return the default end date
	 */
	private String getDefaultEndDate() {
		// Goes through a calendar but returns the current moment, formatted as a short date.
		Date date = new Date(System.currentTimeMillis());
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);

		return DateTranslator.formatShortDate(cal.getTime());
	}

	/**
	 * Initializes the button panel
	 *
	 * @return button panel
	 */
	private JPanel initButtonPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.RIGHT, 6, 6));

		JButton refreshButton = new JButton();
		refreshButton.setText(rbh.getStdMsg("refresh_verb")); // $NON-NLS-1$

		JButton closeButton = new JButton();
		// The close button is registered as the dialog's cancel button, and refresh is registered
		// as its default button below.
		this.parentViewer.setCancelButton(closeButton);
		closeButton.setText(rbh.getStdMsg("close_verb")); // $NON-NLS-1$

		panel.add(refreshButton);
		panel.add(closeButton);

		this.parentViewer.setDefaultButton(refreshButton);
		this.parentViewer.setCancelButton(closeButton);

		refreshButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Builds and applies the filter inside the worker through suspendAndRun. Any
				// error, such as an end date before the begin date, is shown in a dialog instead
				// of escaping the worker.
				SwingWorkerTarget target = new SwingWorkerTarget() {
					public void construct() {
						try {
							setDataFilter(getDataFilter());
						} catch (Throwable t) {
							String m = t.getMessage();
							ThrowableDialog.showThrowable(PerformanceCenterViewerDetailsPanel.this, m, t);
						}
					}

					public void finished() {
					}
				};

				PerformanceCenterViewerDetailsPanel.this.parentViewer.suspendAndRun(target);
			}

		});

		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Delegates to the dialog's own cancel handling.
				PerformanceCenterViewerDetailsPanel.this.parentViewer.cancelButtonAction();
			}

		});

		return panel;
	}

	/**
	 * Initializes the option panels (graph panel and data panel) and adds them to the tabbed pane.
	 *
	 * @return tabbed pane
	 */
	private JTabbedPane initOptionPanel() {
		JTabbedPane tabs = new JTabbedPane();

		// The graph tab is built first because it creates the loader.
		this.graphPanel = getGraphPanel();
		tabs.add(getGraphTabName(), this.graphPanel);

		this.dataPanel = getDataPanel();
		tabs.add(rbh.getText("data"), this.dataPanel); // $NON-NLS-1$

		return tabs;
	}

	private String getGraphTabName() {
		return rbh.getText("graph");
	}

	/**
	 * Returns the panel containing the actual data table.
	 *
	 * @return data panel
	 */
	private JPanel getDataPanel() {
		JPanel jp = new JPanel(new GridBagLayout());

		JScrollPane viewPane = new JScrollPane();
		viewPane.setViewportView(this.pMetricsTable);

		jp.add(viewPane, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
		pMetricsTable.setVisible(true);
		return jp;
	}

	/**
	 * Returns the panel containing the graph
	 *
	 * @return graph panel
	 */
	private JPanel getGraphPanel() {
		JPanel jp = new JPanel(new GridBagLayout());

		// The loader gets the node, routing and dashboard details, and then the dashboard type a
		// second time as its metric type.
		this.dataLoader = new PerformanceMetricLoader(this.parentViewer, this.dashboardType, this.nodeID, this.hostProductIID, this.nodeName,
				this.routingID);

		this.dataLoader.setMetricType(this.dashboardType);
		this.dataLoader.setParent(jp);
		this.dataLoader.setHideTitleBorder(true);

		jp.add(this.dataLoader.getWidget(), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6,
				6, 6, 6), 0, 0));
		return jp;
	}

	/**
	 * Builds a fresh filter on each call and keeps it as graphFilter. It throws
	 * IllegalStateException when the chosen end is not after the begin.
	 */
	protected DataFilter getDataFilter() {
		this.graphFilter = createDataFilter();
		return this.graphFilter;
	}

	/**
	 * Derives two filters from the current range: the graph filter holds only criteria, while the
	 * table filter also gets the SQL key clause. The filter passed in is only stored; the range
	 * and the check boxes decide what is loaded.
	 */
	public void setDataFilter(DataFilter df) {
		if (df == null)
			return;

		this.graphFilter = df;

		// Graph for Data
		int dateRange = this.colRange.getSelectedIndex();
		DataFilter graphDataFilter = getUpdatedDataFilter(dateRange, false);
		DataFilter tableDataFilter = getUpdatedDataFilter(dateRange, true);
		this.pMetricsTable.setDataFilter(tableDataFilter);

		this.dataLoader.setDetailed(isDetailed());
		this.dataLoader.setDataFilter(graphDataFilter);
		if (logger.isTraceEnabled()) {
			logger.trace("Using DataFilter: " + graphDataFilter.toString()); // $NON-NLS-1$
		}

		// Graph construction and table reload run in a background task through the dialog, after
		// both filters are in place.
		this.parentViewer.suspendAndRun(new SwingWorkerTarget() {
			public void construct() {
				PerformanceCenterViewerDetailsPanel.this.dataLoader.constructGraph(isDetailed());
				PerformanceCenterViewerDetailsPanel.this.pMetricsTable.reload();
			}
		});
	}

	/**
	 * Index 0, the single-day range, is the detailed view.
	 */
	private boolean isDetailed() {
		return this.colRange.getSelectedIndex() == 0;
	}

	/**
	 * For the table, adds an SQL clause that matches PFRDKEY against every key of the widget type,
	 * not only the checked ones. Keys below 100000 get 100000 added unless the range is the single
	 * day, so key 1234 becomes 101234 for the week range and stays 1234 for the day. A resulting
	 * 120011 is replaced by 320010.
	 */
	private DataFilter getUpdatedDataFilter(int dateRange, boolean includeFilters) {
		final int FUDGE_FACTOR = dateRange == 0 ? 0 : 100000;
		DataFilter dfNew = new DataFilter("Filter Keys"); // $NON-NLS-1$

		// This call throws first when end equals begin, so the check below only needs the
		// strictly-before case.
		FilterCriteria[] fc = getPerformanceMetricsFilterCriterias();
		for (int i = 0; i < fc.length; i++)
			dfNew.addCriteria(fc[i]);

		if (includeFilters) {
			// Appended filter keys to sql for data table.
			long currentTimeMillis = System.currentTimeMillis();
			Timestamp endTimestamp = getEndTimestamp(currentTimeMillis, dateRange);
			Timestamp beginTimestamp = getBeginTimestamp(currentTimeMillis, dateRange);
			if (endTimestamp.before(beginTimestamp)) {
				throw new IllegalStateException(rbh.getMsg("end-date-begin-date"));
			}
			StringBuffer sb = new StringBuffer();

			// For keys 1 and 2 on the week range this yields " (PFRDKEY = 100001 OR PFRDKEY =
			// 100002)", with one term per key.
			sb.append(" ("); // $NON-NLS-1$
			for (int i = 0; i < this.keys.length; i++) {
				if (i > 0) {
					sb.append(" OR "); // $NON-NLS-1$
				}

				sb.append("PFRDKEY = "); // $NON-NLS-1$

				int realID = getKey(i);
				if (realID < 100000)
					realID += FUDGE_FACTOR;

				// Special case: key 120011 is stored as 320010
				if (realID == 120011)
					realID = 320010;

				sb.append(realID);
			}
			sb.append(")"); // $NON-NLS-1$
			dfNew.setSQLString(sb.toString());
		}

		return dfNew;
	}

	/**
	 * Internal DataFilter
	 */
	private DataFilter createDataFilter() {
		// Holds the same criteria as the graph filter in setDataFilter, named after the loader's
		// widget.
		DataFilter df = new DataFilter();
		df.setDataFilterName(this.dataLoader.getWidgetName());

		FilterCriteria[] fc = getPerformanceMetricsFilterCriterias();
		for (int i = 0; i < fc.length; i++)
			df.addCriteria(fc[i]);

		return df;
	}

	/**
	 * Always holds the system id criterion and the begin and end time criteria. It adds a
	 * collection interval criterion for every range except the day, and an ordinal key criterion
	 * when a disk unit or memory pool is set. The week range with a disk unit gives five criteria;
	 * the day range with no detail gives three.
	 */
	private FilterCriteria[] getPerformanceMetricsFilterCriterias() {
		FilterCriteria[] filterCriterias = null;

		int useDaily = 0;
		int useOrdinalKey = 0;

		// Only put in the Daily column (collection interval number) if we need to.
		int dateRange = this.colRange.getSelectedIndex();
		String ordinalKey = getOrdinalKey();

		if (dateRange != 0)
			useDaily = 1;
		if (ordinalKey != null)
			useOrdinalKey = 1;

		long currentTimeMillis = System.currentTimeMillis();
		Timestamp endTimestamp = getEndTimestamp(currentTimeMillis, dateRange);
		Timestamp beginTimestamp = getBeginTimestamp(currentTimeMillis, dateRange);

		// Rejects an empty range as well as a reversed one.
		if (endTimestamp.before(beginTimestamp) || endTimestamp.equals(beginTimestamp)) {
			throw new IllegalStateException(rbh.getMsg("end-date-begin-date"));
		}

		// Sized exactly, so index ends equal to the array length.
		filterCriterias = new FilterCriteria[3 + useDaily + useOrdinalKey];
		int index = 0;
		filterCriterias[index++] = new FilterCriteria("getSystemIID", this.nodeID.getID(), 0);//$NON-NLS-1$
		filterCriterias[index++] = new FilterCriteria("getCollectionServicesDateTime", beginTimestamp, 2);//$NON-NLS-1$
		filterCriterias[index++] = new FilterCriteria("getCollectionServicesDateTime", endTimestamp, 3);//$NON-NLS-1$

		// We don't need to filter on Daily unless the filter is a day filter.
		if (useDaily > 0) {
			filterCriterias[index++] = new FilterCriteria("getCollectionIntervalNumber", 0, 3); //$NON-NLS-1$
		}

		// Disk Units or Memory Pools
		if (ordinalKey != null)
			filterCriterias[index++] = new FilterCriteria("getOrdinalKey", ordinalKey, 0);//$NON-NLS-1$

		return filterCriterias;
	}

	/**
	 * Pads the number with zeros: disk number 7 gives 0007 and memory pool 2 gives 002. Any other
	 * detail type, or none, gives null.
	 */
	private String getOrdinalKey() {
		NetworkBusinessObject key = getDetailType();
		if (key != null) {
			if (key instanceof DiskUnitMetrics)
				return String.format("%04d", ((DiskUnitMetrics) key).getDiskNumber());
			if (key instanceof MemoryPoolMetrics)
				return String.format("%03d", ((MemoryPoolMetrics) key).getMemoryPoolID());
		}
		return null;
	}

	/**
	 * The day and custom ranges take the end from a picker through DataFilterHelper; all other
	 * ranges end at the given current time.
	 */
	private Timestamp getEndTimestamp(long cTimeMills, int dateRange) {
		if (dateRange == 0) {
			Calendar d = getCustomTime(dayDateDatePicker);
			return DataFilterHelper.getEndTimeStamp(d.getTime(), cTimeMills);
		} else if (dateRange == CUSTOM_DATE_RANGE) {
			Calendar dateRangeEnd = getCustomTime(endDateDatePicker);
			return DataFilterHelper.getEndTimeStamp(dateRangeEnd.getTime(), cTimeMills);
		}

		return new Timestamp(cTimeMills);
	}

	/**
	 * Ranges 1, 2 and 3 look back 7, 30 and 365 days from the given time; range 4 starts at the
	 * fixed show-all date, range 5 reads the start picker, and range 0 reads the day picker.
	 */
	private Timestamp getBeginTimestamp(long currentTimeMillis, int dateRange) {
		Calendar dateRangeBegin = new GregorianCalendar();
		dateRangeBegin.setTimeInMillis(currentTimeMillis);

		if (dateRange == 0) {
			dateRangeBegin = getCustomTime(dayDateDatePicker);
			return DataFilterHelper.getStartTimeStamp(dateRangeBegin.getTime(), currentTimeMillis);
		}

		if (dateRange == 1) {
			dateRangeBegin.add(Calendar.DATE, -7);
		} else if (dateRange == 2) {
			dateRangeBegin.add(Calendar.DATE, -30);
		} else if (dateRange == 3) {
			dateRangeBegin.add(Calendar.DATE, -365);
		} else if (dateRange == SHOW_ALL_DATA) {
			long inception = PerformanceCenterPreferences.DEFAULT_ALL_START_END.getTime();
			return new Timestamp(inception);
		} else if (dateRange == CUSTOM_DATE_RANGE) {
			dateRangeBegin = getCustomTime(startDateDatePicker);
		} else {
			// Any other index, including an out-of-range one, looks back one day.
			dateRangeBegin.add(Calendar.DATE, -1);
		}

		return new Timestamp(dateRangeBegin.getTimeInMillis());
	}

	/**
	 * A picker that fails to parse falls back instead of throwing: the start picker falls back to
	 * the show-all start, and the end and day pickers fall back to now.
	 */
	private Calendar getCustomTime(DatePicker dtPicker) {
		Date d;
		try {
			d = dtPicker.getSelectedDate();
		} catch (ParseException e) {
			// The identity of the picker decides the fallback, so the day picker shares the end
			// picker's fallback.
			if (startDateDatePicker.equals(dtPicker)) // FindBugs Okay
			{
				logger.debug("Unable to get the proper start date.  Using default of all.", e);
				d = PerformanceCenterPreferences.DEFAULT_ALL_START_END;
			} else {
				logger.debug("Unable to get the proper end date.  Using default of current.", e);
				d = new Date(System.currentTimeMillis());
			}
		}
		Calendar dt = new GregorianCalendar();
		dt.setTimeInMillis(d.getTime());
		return dt;
	}

	/**
	 * Returns a start date that lies the number of days of the given date range before the end date.
	 *
	 * @param endDate
	 * @param rangeDays
	 * @return the start date
	 */
	private Date getStartDate(Date endDate, int rangeDays) {
		// Rolls endDate back by the day count for rangeDays, using the same preferences lookup as
		// getDefaultStartDate.
		return DataFilterHelper.rollBackDate(endDate, PerformanceCenterPreferences.getNumberOfDaysInDateRange(rangeDays));
	}

	public NetworkBusinessObject getDetailType() {
		return detailType;
	}

	/**
	 * Also forwarded to the loader; getOrdinalKey reads it the next time the filters are built.
	 */
	public void setDetailType(NetworkBusinessObject detailType) {
		this.detailType = detailType;
		this.dataLoader.setDetailType(detailType);
	}
}
