/*
 * Shows the final summary page of the license import steps: it counts the licenses held in five
 * maps passed in by the caller and writes those counts into a grid of labels. The constructor
 * keeps the map references, then init sets the step name and description and calls the inherited
 * initPanel; jbInit lays out the grid and fills it through loadValues. refresh and
 * setInitialValues recount from the same maps, so changes the caller makes to them after
 * construction appear on the next refresh. Three maps also report how many of their licenses are
 * applied; the other two are only sized.
 */
package com.elratia.network.gui.licensemanager.guide;

import com.elratia.common.client.components.HSJTextArea;
import com.elratia.common.client.guide.GuideControl;
import com.elratia.common.client.guide.GuideDialog;
import com.elratia.common.client.guide.GuideStepPanel;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.licensemanager.ImportLicense;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Title: License Guide Step <p>
 *
 * Description: This class provides the gui components for a summary at the completion of the License Import Guide.<p>
 *
 */
public class FinishedGuide extends GuideStepPanel {

	/**
	 * Values of knownLicHM, unknownLicHM and nodeHM must be non-null ImportLicense objects,
	 * because loadValues copies them into an ImportLicense array and calls isApplied on each; a
	 * null map counts as zero.
	 */
	private HashMap knownLicHM = null;
	private HashMap unknownLicHM = null;
	private HashMap nodeHM = null;
	/**
	 * alreadyLicHM and notInstalledHM are only counted by size, so their value types are never
	 * read here.
	 */
	private HashMap alreadyLicHM = null;
	private HashMap notInstalledHM = null;

	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JLabel lblTotal = new JLabel();
	JLabel lblKnown = new JLabel();
	JLabel lblUnknown = new JLabel();
	JLabel lblAlreadyLicensed = new JLabel();
	JLabel lblNotInstalled = new JLabel();
	JLabel lblNodes = new JLabel();
	JLabel lblKnownValue = new JLabel();
	JLabel lblUnknownValue = new JLabel();
	JLabel lblAlreadyLicensedValue = new JLabel();
	JLabel lblNotInstalledValue = new JLabel();
	JLabel lblNodesValue = new JLabel();
	JLabel lblKnownApplied = new JLabel();
	JLabel lblUnknownApplied = new JLabel();
	JLabel lblNodesApplied = new JLabel();
	JLabel lblKnownAppliedValue = new JLabel();
	JLabel lblNodesAppliedValue = new JLabel();
	JLabel lblUnknownAppliedValue = new JLabel();
	JLabel lblTotalValue = new JLabel();
	JPanel jPanel2 = new JPanel();
	JLabel lblTotalApplied = new JLabel();
	JLabel lblTotalAppliedValue = new JLabel();
	Border border1;


	/**
	 * Lookups here use short keys such as desc and applied; GuideResources holds the matching text
	 * under keys with the FinishedGuide_text_ prefix.
	 */
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(FinishedGuide.class.getName());


	/**
	 * The constructor
	 */
	public FinishedGuide (GuideDialog mainFrame, GuideControl control, int ID, HashMap knownLicHM, HashMap unknownLicHM, HashMap nodeHM, HashMap alreadyLicHM, HashMap notInstalledHM) {
		// The maps are stored before init runs, so any loadValues call during panel setup sees the
		// caller's maps and not null; only the references are kept.
		super(mainFrame, control, ID);
		this.knownLicHM = knownLicHM;
		this.unknownLicHM = unknownLicHM;
		this.nodeHM = nodeHM;
		this.alreadyLicHM = alreadyLicHM;
		this.notInstalledHM = notInstalledHM;
		init();
	}


	/**
	 * Set initial values.
	 */
	private void init() {
		setStepDescription(rbh.getText("desc"));
		setStepName(rbh.getText("finished"));

		initPanel();
	}


	/**
	 * Initialize the individual GUI components
	 */
	protected void jbInit() {
		HSJTextArea lblDesc = new HSJTextArea();
		JPanel jp = new JPanel();

		// The titled border is built here and attached to jPanel1 further down, where it frames
		// the count grid below the description text.
		border1 = new TitledBorder(new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(165, 163, 151)),rbh.getText("license_import_summary"));
		jp.setLayout(borderLayout1);
		getStepPanel().setLayout(new GridBagLayout());
		// The text area is non-opaque, read-only and unfocusable, so it reads as a wrapped
		// three-row label rather than an input field.
		lblDesc.setOpaque(false);
		lblDesc.setEditable(false);
		lblDesc.setText(rbh.getText("the_license_import_guide_is_complete"));
		lblDesc.setLineWrap(true);
		lblDesc.setRows(3);
		lblDesc.setWrapStyleWord(true);
		lblDesc.setFocusable(false);
		jPanel1.setLayout(gridBagLayout1);
		lblTotal.setText(rbh.getText("total_licenses"));
		lblKnown.setText(rbh.getText("licenses_for_known_systems"));
		lblUnknown.setText(rbh.getText("licenses_for_unknown_systems"));
		lblNodes.setText(rbh.getText("network_node_licenses"));
		lblAlreadyLicensed.setText(rbh.getText("already_applied_licenses"));
		lblNotInstalled.setText(rbh.getText("product_not_found_licenses"));
		lblKnownApplied.setText(rbh.getText("applied"));
		lblUnknownApplied.setText(rbh.getText("applied"));
		lblNodesApplied.setText(rbh.getText("applied"));
		lblTotalApplied.setText(rbh.getText("applied"));
		// Each count label gets the same 30x15 preferred size, so a column keeps its width when a
		// count grows from one digit to two.
		lblKnownValue.setPreferredSize(new Dimension(30, 15));
		lblUnknownValue.setPreferredSize(new Dimension(30, 15));
		lblAlreadyLicensedValue.setPreferredSize(new Dimension(30, 15));
		lblNotInstalledValue.setPreferredSize(new Dimension(30, 15));
		lblNodesValue.setPreferredSize(new Dimension(30, 15));
		lblKnownAppliedValue.setPreferredSize(new Dimension(30, 15));
		lblNodesAppliedValue.setPreferredSize(new Dimension(30, 15));
		lblUnknownAppliedValue.setPreferredSize(new Dimension(30, 15));
		lblTotalValue.setPreferredSize(new Dimension(30, 15));
		lblTotalAppliedValue.setPreferredSize(new Dimension(30, 15));
		jPanel1.setBorder(border1);
		jp.add(lblDesc, BorderLayout.NORTH);
		jp.add(jPanel1, BorderLayout.CENTER);
		// Grid plan: column 0 holds captions, column 1 the counts, column 2 the Applied caption
		// and column 3 the applied counts. Rows 1 to 3 are known, unknown and node licenses. Rows
		// 4 and 5 (already applied, product not found) use only columns 0 and 1, row 6 is the
		// total, and row 0 stays empty.
		jPanel1.add(lblTotal, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		jPanel1.add(lblTotalApplied, new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		jPanel1.add(lblTotalAppliedValue, new GridBagConstraints(3, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		jPanel1.add(lblKnown, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		jPanel1.add(lblUnknown, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		jPanel1.add(lblNodes, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		jPanel1.add(lblAlreadyLicensed, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		jPanel1.add(lblNotInstalled, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		jPanel1.add(lblKnownValue, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		jPanel1.add(lblUnknownValue, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		jPanel1.add(lblNodesValue, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		jPanel1.add(lblAlreadyLicensedValue, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		jPanel1.add(lblNotInstalledValue, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		jPanel1.add(lblKnownApplied, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		jPanel1.add(lblUnknownApplied, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		jPanel1.add(lblNodesApplied, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		jPanel1.add(lblKnownAppliedValue, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		jPanel1.add(lblNodesAppliedValue, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		jPanel1.add(lblUnknownAppliedValue, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		jPanel1.add(lblTotalValue, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		// jPanel2 spans all four columns in row 7 and is the only child with nonzero weights, so
		// it takes the spare space and keeps the count rows packed toward the top-left.
		jPanel1.add(jPanel2, new GridBagConstraints(0, 7, 4, 1, 1.0, 1.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		getStepPanel().add(jp, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		// Counts are filled as the last step of building, so the page shows numbers as soon as it
		// is laid out.
		loadValues();
	}


	/**
	 * Load values into the labels.
	 */
	private void loadValues() {
		int known = 0;
		int knownApplied = 0;
		if (knownLicHM != null) {
			// Passing a zero-length array lets toArray allocate one of exactly the map's size with
			// ImportLicense as its element type. A value of another type fails on that store, and
			// a null value fails at isApplied.
			ImportLicense[] lics = new ImportLicense[0];
			lics = (ImportLicense[])knownLicHM.values().toArray(lics);
			known = lics.length;
			for (int i=0;i<lics.length;i++) {
				if (lics[i].isApplied())
					knownApplied++;
			}
		}
		lblKnownValue.setText(String.valueOf(known));
		lblKnownAppliedValue.setText(String.valueOf(knownApplied));

		int unknown = 0;
		int unknownApplied = 0;
		if (unknownLicHM != null) {
			ImportLicense[] lics = new ImportLicense[0];
			lics = (ImportLicense[])unknownLicHM.values().toArray(lics);
			unknown = lics.length;
			for (int i=0;i<lics.length;i++) {
				if (lics[i].isApplied())
					unknownApplied++;
			}
		}
		lblUnknownValue.setText(String.valueOf(unknown));
		lblUnknownAppliedValue.setText(String.valueOf(unknownApplied));

		int nodelics = 0;
		int nodelicsApplied = 0;
		if (nodeHM != null) {
			ImportLicense[] lics = new ImportLicense[0];
			lics = (ImportLicense[])nodeHM.values().toArray(lics);
			nodelics = lics.length;
			for (int i=0;i<lics.length;i++) {
				if (lics[i].isApplied())
					nodelicsApplied++;
			}
		}
		lblNodesValue.setText(String.valueOf(nodelics));
		lblNodesAppliedValue.setText(String.valueOf(nodelicsApplied));

		// Already-applied and not-installed entries add to the total, but they have no applied
		// count.
		int alreadyApplied = 0;
		if (alreadyLicHM != null) {
			alreadyApplied = alreadyLicHM.size();
		}
		lblAlreadyLicensedValue.setText(String.valueOf(alreadyApplied));

		int notInstalled = 0;
		if (notInstalledHM != null) {
			notInstalled = notInstalledHM.size();
		}
		lblNotInstalledValue.setText(String.valueOf(notInstalled));

		// Worked example: known 3 (2 applied), unknown 1 (0 applied), nodes 2 (1 applied), already
		// 4 and not installed 1 give a total of 3+1+2+4+1 = 11 and a total applied of 2+0+1 = 3.
		lblTotalValue.setText(String.valueOf(known + unknown + nodelics + alreadyApplied + notInstalled));
		lblTotalAppliedValue.setText(String.valueOf(knownApplied + unknownApplied + nodelicsApplied));
	}


	/**
	 * Perform an action based on a button choice.
	 * Action 0 saves the data.
	 */
	public void performAction( int action ) {
		// Only action 0 reaches saveData; any other value does nothing.
		if (action == 0) {
			saveData();
		}
	}


	/**
	 * Save the data.
	 */
	private void saveData() {
	}


	/**
	 * Refresh data on the panel.
	 */
	public void refresh() {
		// refresh and setInitialValues both end in loadValues, which recounts the stored maps into
		// the existing labels without rebuilding them.
		setInitialValues();
	}


	/**
	 * Handles initial load of data.
	 */
	public void setInitialValues() {
		loadValues();
	}

	// Enable or disable panel components - n/a
	public void enableSubPanel( boolean enable ) {
	}

}
