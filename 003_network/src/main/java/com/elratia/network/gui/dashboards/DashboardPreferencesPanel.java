/*
 * Builds a preferences panel with two drag-and-drop lists, hidden dashboards and shown dashboards,
 * and four colour buttons for the chart series, all loaded from DashboardPreferences. The order of
 * the shown list is the display order. saveProperties writes each dashboard's row in that list as
 * its index, -1 when absent, and each button's background as a hex colour string, then refreshes
 * the viewers. validateSettings refuses an empty shown list; saveProperties does not check this
 * itself. ListMoveHandler moves a name by inserting a copy at the drop point in importData and
 * removing the original in exportDone.
 */
package com.elratia.network.gui.dashboards;

import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Preferences tab for the product metrics dashboards: which dashboards are shown and in what
 * order (dragged between two lists), and the chart series colours. Saved to the NETWORK
 * configuration under the keys DashboardPreferences reads.
 */
public class DashboardPreferencesPanel extends JPanel {

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(DashboardPreferencesPanel.class);

	private static Logger logger = LogManager.getLogger(DashboardPreferencesPanel.class);

	/**
	 * Dashboard names and the configuration key of each one's display index, in the same order.
	 */
	private static final String[] NAMES = { rbh.getStdMsg("dashboard_network"), rbh.getStdMsg("dashboard_schedule"),
			rbh.getStdMsg("dashboard_console_messages"), rbh.getStdMsg("dashboard_console_resources"), rbh.getStdMsg("dashboard_save"),
			rbh.getStdMsg("dashboard_reports") };

	/**
	 * Entry i is the key for NAMES[i], and getIndexes returns its values in the same order, so the
	 * three must be kept in step; because saving looks names up with indexOf, the dashboard names
	 * must also differ from one another.
	 */
	private static final String[] INDEX_KEYS = { DashboardViewer.SHOW_NETWORK, DashboardViewer.SHOW_SCHEDULE, DashboardViewer.SHOW_CONSOLE_MESSAGES,
			DashboardViewer.SHOW_CONSOLE_RESOURCES, DashboardViewer.SHOW_SAVE, DashboardViewer.SHOW_REPORTS };

	/**
	 * Read once at construction; saving writes straight to the configuration rather than to this
	 * object.
	 */
	private DashboardPreferences prefs;

	/**
	 * Saving reads only the shown model, so every name not in it is stored as hidden.
	 */
	private DefaultListModel<String> hiddenModel = new DefaultListModel<String>();
	private DefaultListModel<String> shownModel = new DefaultListModel<String>();

	/**
	 * One button per chart series, series 1 to 4; the background of each button is the colour that
	 * saveProperties stores.
	 */
	private JButton[] seriesButtons = new JButton[4];
	private JButton restoreColorDefaultsButton = new JButton(rbh.getText("restore_defaults"));

	public DashboardPreferencesPanel() {
		super();
		this.prefs = DashboardPreferences.getDashboardPreferences();
		buildGui();
	}

	/**
	 * The stored display index of each dashboard, in NAMES order.
	 */
	private int[] getIndexes() {
		return new int[] { prefs.getShowNetworkIndex(), prefs.getShowScheduleIndex(), prefs.getShowConsoleMessagesIndex(),
				prefs.getShowConsoleResourcesIndex(), prefs.getShowSaveIndex(), prefs.getShowReportsIndex() };
	}

	private void buildGui() {
		setLayout(new GridBagLayout());

		// The shown list is filled in display order; a negative index puts a dashboard in the hidden
		// list.
		int[] indexes = getIndexes();
		// For each position from 0 up, appends every dashboard stored with that index, so gaps
		// close up: indexes 0 and 2 become rows 0 and 1 and are saved back as 0 and 1, and two
		// dashboards with the same index appear in NAMES order.
		for (int position = 0; position < NAMES.length; position++) {
			for (int i = 0; i < NAMES.length; i++) {
				if (indexes[i] == position) {
					shownModel.addElement(NAMES[i]);
				}
			}
		}
		for (int i = 0; i < NAMES.length; i++) {
			if (indexes[i] < 0) {
				hiddenModel.addElement(NAMES[i]);
			}
		}

		// Both lists share one handler, whose source field tells a move inside one list from a
		// move between the two lists.
		ListMoveHandler handler = new ListMoveHandler();
		JList<String> hiddenList = createList(hiddenModel, handler);
		JList<String> shownList = createList(shownModel, handler);

		JPanel listPanel = new JPanel(new GridBagLayout());
		listPanel.setBorder(BorderFactory.createTitledBorder(rbh.getText("product_metrics_dashboards")));
		listPanel.add(new JLabel(rbh.getText("select_text")), new GridBagConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		listPanel.add(new JLabel(rbh.getText("do_not_show")), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(6, 6, 0, 6), 0, 0));
		listPanel.add(new JLabel(rbh.getText("show_order")), new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(6, 6, 0, 6), 0, 0));
		listPanel.add(new JScrollPane(hiddenList), new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
		listPanel.add(new JScrollPane(shownList), new GridBagConstraints(1, 2, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));

		add(listPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
		add(createColorPanel(), new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(6, 6, 6, 6), 0, 0));
	}

	private JList<String> createList(DefaultListModel<String> model, TransferHandler handler) {
		JList<String> list = new JList<String>(model);
		// Single selection matches the handler, which moves only the selected row.
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setDragEnabled(true);
		// Insert mode gives a drop index between rows, which importData uses as the insert
		// position.
		list.setDropMode(DropMode.INSERT);
		list.setTransferHandler(handler);
		list.setVisibleRowCount(6);
		return list;
	}

	private JPanel createColorPanel() {
		JPanel colorPanel = new JPanel(new GridBagLayout());
		colorPanel.setBorder(BorderFactory.createTitledBorder(rbh.getText("chart_series_colors")));
		colorPanel.add(new JLabel(rbh.getText("select_color")), new GridBagConstraints(0, 0, 3, 1, 0, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		for (int i = 0; i < seriesButtons.length; i++) {
			// The number runs from 1 to 4 and selects both the stored colour and the label key,
			// for example "series3_color".
			final int series = i + 1;
			final JButton button = new JButton();
			seriesButtons[i] = button;
			// Opaque so that Swing paints the background, which serves as the colour swatch.
			button.setOpaque(true);
			button.setBackground(prefs.getSeriesColor(series));
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The chooser opens on the button's current colour.
					Color newColor = JColorChooser.showDialog(DashboardPreferencesPanel.this, rbh.getText("series" + series + "_color"),
							button.getBackground());
					// A cancelled chooser returns null and leaves the colour unchanged.
					if (newColor != null) {
						button.setBackground(newColor);
					}
				}
			});
			colorPanel.add(new JLabel(rbh.getText("series" + series + "_color")), new GridBagConstraints(0, series, 1, 1, 0, 0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
			// The internal padding of 12 by 8 pixels gives the swatch a visible size, since the
			// button has no text.
			colorPanel.add(button, new GridBagConstraints(1, series, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					new Insets(6, 6, 6, 6), 12, 8));
		}
		colorPanel.add(restoreColorDefaultsButton, new GridBagConstraints(2, 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(6, 6, 0, 6), 0, 0));
		// Restoring only recolours the buttons; nothing is written until saveProperties runs.
		restoreColorDefaultsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				seriesButtons[0].setBackground(DashboardPreferences.DEFAULT_SERIES1_COLOR);
				seriesButtons[1].setBackground(DashboardPreferences.DEFAULT_SERIES2_COLOR);
				seriesButtons[2].setBackground(DashboardPreferences.DEFAULT_SERIES3_COLOR);
				seriesButtons[3].setBackground(DashboardPreferences.DEFAULT_SERIES4_COLOR);
			}
		});
		return colorPanel;
	}

	/**
	 * At least one dashboard must be shown.
	 */
	public boolean validateSettings() {
		// Shows the warning and returns false only when no dashboard is in the shown list.
		if (shownModel.isEmpty()) {
			JOptionPane.showMessageDialog(this, rbh.getText("must_show_one"), rbh.getText("product_metrics_dashboards"),
					JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Writes the display index of each dashboard (-1 when hidden) and the series colours to the
	 * NETWORK configuration, then updates the open dashboard viewers.
	 */
	public boolean saveProperties() {
		IApplicationConfigManager configManager = CommonMRHelper.getApplicationConfigManager("NETWORK");
		for (int i = 0; i < NAMES.length; i++) {
			// indexOf gives the row in the shown list or -1 when the name is hidden; for example,
			// a dashboard dragged to the top of the shown list is saved as "0".
			configManager.setProperty(DashboardViewer.DASHBOARD_KEY + INDEX_KEYS[i], Integer.toString(shownModel.indexOf(NAMES[i])));
		}
		// The colour keys have no dot after DASHBOARD, as DashboardPreferences reads them.
		configManager.setProperty(DashboardViewer.DASHBOARD_KEY + DashboardPreferences.SERIES1_COLOR_KEY,
				DashboardPreferences.getInfoColorHexStr(seriesButtons[0].getBackground()));
		configManager.setProperty(DashboardViewer.DASHBOARD_KEY + DashboardPreferences.SERIES2_COLOR_KEY,
				DashboardPreferences.getInfoColorHexStr(seriesButtons[1].getBackground()));
		configManager.setProperty(DashboardViewer.DASHBOARD_KEY + DashboardPreferences.SERIES3_COLOR_KEY,
				DashboardPreferences.getInfoColorHexStr(seriesButtons[2].getBackground()));
		configManager.setProperty(DashboardViewer.DASHBOARD_KEY + DashboardPreferences.SERIES4_COLOR_KEY,
				DashboardPreferences.getInfoColorHexStr(seriesButtons[3].getBackground()));

		// The viewers are updated only after every key has been written, and the method then
		// reports success.
		DashboardViewer.updateWidgets();
		return true;
	}

	/**
	 * Moves a dashboard name from one list to the drop position in the other, or to a new position
	 * in the same list.
	 */
	private class ListMoveHandler extends TransferHandler {

		/**
		 * The list the current drag started from, set in createTransferable and compared in
		 * importData.
		 */
		private JList<?> source;
		/**
		 * Row of the dragged name; -1 means no move is pending, which exportDone checks before it
		 * removes anything.
		 */
		private int sourceIndex = -1;
		/**
		 * Where importData placed the copy when it dropped into the source list; -1 for a drop
		 * into the other list.
		 */
		private int insertedIndex = -1;

		public int getSourceActions(JComponent c) {
			return MOVE;
		}

		protected Transferable createTransferable(JComponent c) {
			source = (JList<?>) c;
			sourceIndex = source.getSelectedIndex();
			insertedIndex = -1;
			// The name travels as a plain string, which canImport checks for.
			return new StringSelection((String) source.getSelectedValue());
		}

		public boolean canImport(TransferSupport support) {
			// Accepts drops only, so a paste is refused.
			return support.isDrop() && support.isDataFlavorSupported(DataFlavor.stringFlavor);
		}

		@SuppressWarnings("unchecked")
		public boolean importData(TransferSupport support) {
			if (!canImport(support)) {
				return false;
			}
			try {
				String name = (String) support.getTransferable().getTransferData(DataFlavor.stringFlavor);
				JList<String> target = (JList<String>) support.getComponent();
				DefaultListModel<String> model = (DefaultListModel<String>) target.getModel();
				int index = ((JList.DropLocation) support.getDropLocation()).getIndex();
				// An out-of-range drop index is treated as the end of the list.
				if (index < 0 || index > model.getSize()) {
					index = model.getSize();
				}
				model.add(index, name);
				insertedIndex = (target == source) ? index : -1;
				return true;
			} catch (Exception ex) {
				logger.debug("Unable to move the dashboard.", ex);
				return false;
			}
		}

		/**
		 * Removes the original only for a completed move; a failed or cancelled drop arrives with
		 * an action other than MOVE and leaves both lists unchanged.
		 */
		protected void exportDone(JComponent c, Transferable data, int action) {
			if (action == MOVE && sourceIndex >= 0) {
				DefaultListModel<?> model = (DefaultListModel<?>) ((JList<?>) c).getModel();
				// Within the same list an insert before the old row shifts it down by one.
				int removeIndex = (insertedIndex >= 0 && insertedIndex <= sourceIndex) ? sourceIndex + 1 : sourceIndex;
				model.remove(removeIndex);
			}
			// Cleared so that a later export without a new drag removes nothing.
			sourceIndex = -1;
		}
	}
}
