/*
 * Guide step that groups unmatched licenses by hardware key and lets the user pick them in a
 * sortable checkbox table. The constructor checks and stores the license map and system definition
 * list, then init sets up popup select and unselect actions and configures the table. It then
 * builds systemsHM, a map from hardware key to a map from product code to license, and passes it
 * with the system list to the producer. jbInit lays out the description above the table. The
 * chosen systems are read back from the table model through getSelectedSystemsHM, which
 * isNextAvailable uses to ask for confirmation when none are picked.
 */
package com.elratia.network.gui.licensemanager.guide;

import com.elratia.common.client.components.HSJTextArea;
import com.elratia.common.client.components.table.SortableTable;
import com.elratia.common.client.guide.GuideControl;
import com.elratia.common.client.guide.GuideDialog;
import com.elratia.common.client.guide.GuideStepPanel;
import com.elratia.common.client.util.DspMsgPane;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.network.core.licensemanager.ImportLicense;
import com.elratia.network.core.licensemanager.SystemDefinitionList;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Guide step that presents the unmatched licenses, grouped by system,
 * for selection.
 */
public class UnmatchedLicensesSelect extends GuideStepPanel{

	private static Logger logger = LogManager.getLogger(UnmatchedLicensesSelect.class);
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(UnmatchedLicensesSelect.class.getName());

	/**
	 * The caller's map; only its values are read, but each license in it is changed here when its
	 * apply code is set to true.
	 */
	private HashMap licenseHM;
	/**
	 * Keyed by hardware key, each value a HashMap from product code to ImportLicense, filled once
	 * by initializeSystemList.
	 */
	private HashMap systemsHM = new HashMap();

	private UnmatchedLicensesSelectTM tableModel = new UnmatchedLicensesSelectTM();
	private UnmatchedLicensesSelectDSProducer dsp = new UnmatchedLicensesSelectDSProducer();

	private SystemDefinitionList sysDefList;

	private HSJTextArea descriptionTextArea = new HSJTextArea();

	private SortableTable table = new SortableTable(tableModel);
	private JScrollPane tableScrollPane = new JScrollPane(table);
	private JPopupMenu table1PopupMenu = new JPopupMenu();


	public UnmatchedLicensesSelect(GuideDialog mainFrame, GuideControl control, int ID, HashMap licenseHM, SystemDefinitionList sysDefList){
		super(mainFrame, control, ID);

		// Both checks run before init, which reads these fields.
		ValidationHelper.checkForNull("License List", licenseHM);
		this.licenseHM = licenseHM;
		ValidationHelper.checkForNull("System Definition List", sysDefList);
		this.sysDefList = sysDefList;

		init();
	}


	private void init() {
		setStepDescription(rbh.getText("desc"));
		setStepName(rbh.getText("title"));

		table1PopupMenu.add(new AbstractAction(rbh.getText("select_all")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Sets column 0 to TRUE row by row through the table model, for every row it
				// currently reports.
				int count = tableModel.getRowCount();
				for(int i=0; i < count; i++) {
					tableModel.setValueAt(Boolean.TRUE, i, 0);
				}
			}
		});

		table1PopupMenu.add(new AbstractAction(rbh.getText("unselect_all")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				int count = tableModel.getRowCount();
				for(int i=0; i < count; i++) {
					tableModel.setValueAt(Boolean.FALSE, i, 0);
				}
			}
		});

		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setProducer(dsp);
		// The initial sort is the one the model gives for column 1.
		table.setCurrentSort(tableModel.getSortFieldForColumn(1));
		table.setDisplayOnlyMode(false);
		table.setRowHeight(22);

		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only the third mouse button opens the popup, placed at the click point.
				if (e.getButton() == MouseEvent.BUTTON3) {
					table1PopupMenu.show(table, e.getX(), e.getY());
				}
			}
		});

		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		TableColumnModel columnModel = table.getColumnModel();
		// A checkbox editor in column 0 lets the selection be toggled in place.
		columnModel.getColumn(0).setCellEditor(new DefaultCellEditor(new JCheckBox()));

		// Load the data model
		initializeSystemList();

		initPanel();
	}


	protected void jbInit() {
		descriptionTextArea.setOpaque(false);
		descriptionTextArea.setEditable(false);
		descriptionTextArea.setText(rbh.getText("details"));
		descriptionTextArea.setLineWrap(true);
		descriptionTextArea.setRows(4);
		descriptionTextArea.setWrapStyleWord(true);
		descriptionTextArea.setFocusable(false);

		getStepPanel().setLayout(new GridBagLayout());

		// The description row takes no extra height (weighty 0) and keeps a 6-pixel gap below it,
		// while the table row gets all remaining space.
		getStepPanel().add(descriptionTextArea, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 6, 0), 0, 0));
		getStepPanel().add(tableScrollPane, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}


	private void initializeSystemList() {

		// Get the list of systems with no matches.
		ImportLicense[] licenses = new ImportLicense[0];
		// toArray with a typed empty array returns an ImportLicense array sized to the map's
		// values.
		licenses = (ImportLicense[])licenseHM.values().toArray(licenses);
		for(int i=0; i < licenses.length; i++) {

			// Default the system to being applied
			licenses[i].setApplyCode(true);

			// Get the list of licenses for the system
			HashMap systemLicenses = (HashMap)systemsHM.get(licenses[i].getHardwareKey());

			if (systemLicenses != null) {

				// Add the license to our current system license list
				systemLicenses.put(licenses[i].getProductCode(), licenses[i]);
			} else {

				// Start a list for this system
				systemLicenses = new HashMap();
				systemLicenses.put(licenses[i].getProductCode(), licenses[i]);
				// The new inner map is registered under the hardware key so later licenses for
				// that system join it.
				systemsHM.put(licenses[i].getHardwareKey(), systemLicenses);
			}
		}

		// Set the system list into the dsp
		dsp.setLicenseData(systemsHM, sysDefList);
	}


	/**
	 * Returns false only when nothing is selected and the user declines the confirmation;
	 * accepting it continues with an empty selection.
	 */
	public boolean isNextAvailable() {
		// Ask the user whether to continue when no systems were selected.
		if ((getSelectedSystemsHM().size() == 0) &&
            (!DspMsgPane.showConfirmation(getGuideDialog(), rbh.getText("confirmation")))){
                return false;
		}

		return true;
	}


	public void performAction(int action) {
	}


	/**
	 * Reloading with the current sort re-sorts rows whose values have changed.
	 */
	public void refresh() {

		// If there were any changes, we want to redo the sort.
		table.reload(table.getCurrentSort());
	}


	@Override
	public boolean hasPreviouseAction() {
		return super.hasPreviouseAction();
	}


	public void enableSubPanel(boolean enable) {
		// Not used
	}


	/**
	 * Return the HashMap of Systems that have been mapped
	 * to a HashMap of {@link ImportLicense}.
	 *
	 * @return Systems selected for mapping.
	 */
	public HashMap getSelectedSystemsHM() {
		return tableModel.getSelectedSystemsHM();
	}
}
