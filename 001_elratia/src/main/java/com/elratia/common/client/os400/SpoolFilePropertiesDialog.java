/*
 * A dialog for one spooled file that either lists its properties in a read-only table or shows a
 * SpoolFileEditPanel for changing them, as chosen by panelToDisplay. Callers use the static show
 * methods, which build the dialog and make it visible. The constructors store the data objects
 * first, because jbInit reads them while it builds a header row (job and spooled file), a scroll
 * pane with the chosen content and an OK/Cancel button row. OK saves through the edit panel on a
 * background worker. If the save succeeds, it reloads the owning SpoolFileListFrame, when there is
 * one, and closes.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400JobDescriptor;
import com.elratia.common.as400.busobj.OS400SpooledFile;
import com.elratia.common.as400.busobj.OS400SpooledFileProxy;
import com.elratia.common.client.components.DataLabel;
import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.HSJTable;
import com.elratia.common.client.util.CommonHelpManager;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.client.util.TableUtilities;
import com.elratia.common.client.util.TitleUtil;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.JTableHeader;

/**
 * Dialog to display or edit spooled file properties.
 */

public class SpoolFilePropertiesDialog extends HSJDialog {

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(SpoolFilePropertiesDialog.class
			.getName());

	/**
	 * Identifies that the dialog will be displaying properties.
	 */
	static final int DISPLAY_PROPERTIES = 0;

	/**
	 * Identifies that the dialog will be editing properties.
	 */
	static final int EDIT_PROPERTIES = 1;

	// Stores a reference to the parent frame for reload.
	private SpoolFileListFrame parent;

	// Layout members.
	private Container contentPane;
	private GridBagLayout attributesGridBagLayout = new GridBagLayout();
	private FlowLayout flowLayout1 = new FlowLayout();
	private JButton cancelButton = new JButton();
	private JButton okButton = new JButton();
	private JScrollPane propertiesScrollPane = new JScrollPane();
	private JPanel buttonPanel = new JPanel();
	/**
	 * Built in both constructors, even in display mode, where it is never added to the dialog.
	 */
	private SpoolFileEditPanel editPanel;
	/**
	 * Expected to be DISPLAY_PROPERTIES or EDIT_PROPERTIES. Any other value leaves the scroll pane
	 * empty and the default title unchanged, with OK and Cancel both shown.
	 */
	private int panelToDisplay;

	private JLabel spoolLabel = new JLabel();
	private JLabel spool = new DataLabel();
	private JLabel jobLabel = new JLabel();
	private JLabel job = new DataLabel();

	// Table item objects.
	private HSJTable displayTable;
	private SpoolFilePropertiesTM displayTM;

	// Data Objects.

	private OS400SpooledFile os400SpooledFile;

	private OS400JobDescriptor jobDescriptor;
	private OS400SpooledFileProxy os400SpooledFileProxy;

	/**
	 * Used for the edit panel and for TitleUtil.fixTitle.
	 */
	private BasicIdentifier routingID;

	// Construction and initialization.

	private SpoolFilePropertiesDialog(Dialog parent, boolean modal, OS400SpooledFile spooledFile,
			OS400SpooledFileProxy spooledFileProxy, BasicIdentifier routingID, OS400JobDescriptor job,
			int panelToDisplay) {
		// This constructor never sets parent, so a dialog opened from another Dialog saves without
		// reloading any list.
		super(parent, modal);

		this.os400SpooledFile = spooledFile;
		this.routingID = routingID;
		this.jobDescriptor = job;
		this.panelToDisplay = panelToDisplay;
		this.os400SpooledFileProxy = spooledFileProxy;
		// All of these must be set before jbInit, which reads jobDescriptor, os400SpooledFile and
		// os400SpooledFileProxy; a null in any of them throws NullPointerException during
		// construction.
		this.editPanel = new SpoolFileEditPanel(routingID, spooledFile);

		jbInit();

	}

	private SpoolFilePropertiesDialog(Frame parent, boolean modal, OS400SpooledFile spooledFile,
			OS400SpooledFileProxy spooledFileProxy, BasicIdentifier routingID, OS400JobDescriptor job,
			int panelToDisplay) {
		super(parent, modal);

		this.os400SpooledFile = spooledFile;
		this.routingID = routingID;
		this.jobDescriptor = job;
		this.panelToDisplay = panelToDisplay;
		this.os400SpooledFileProxy = spooledFileProxy;
		this.editPanel = new SpoolFileEditPanel(routingID, spooledFile);
		// Any Frame that is not a SpoolFileListFrame causes a ClassCastException here, while a
		// null Frame passes the cast.
		this.parent = (SpoolFileListFrame) parent;

		jbInit();

	}

	/**
	 * Creates and displays a SpoolFilePropertiesDialog with a Frame as its parent
	 */
	public static void showSpoolFilePropertiesDialog(Frame parent, boolean modal, OS400SpooledFile spooledFile,
			OS400SpooledFileProxy spooledFileProxy, BasicIdentifier routingID, OS400JobDescriptor job,
			int panelToDisplay) {
		SpoolFilePropertiesDialog jad = new SpoolFilePropertiesDialog(parent, modal, spooledFile, spooledFileProxy,
				routingID, job, panelToDisplay);
		// For a modal dialog this call blocks until the dialog is closed.
		jad.setVisible(true);
	}

	/**
	 * Creates and displays a SpoolFilePropertiesDialog with a Dialog as its parent
	 */
	public static void showSpoolFilePropertiesDialog(Dialog parent, boolean modal, OS400SpooledFile spooledFile,
			OS400SpooledFileProxy spooledFileProxy, BasicIdentifier routingID, OS400JobDescriptor job,
			int panelToDisplay) {
		SpoolFilePropertiesDialog jad = new SpoolFilePropertiesDialog(parent, modal, spooledFile, spooledFileProxy,
				routingID, job, panelToDisplay);
		jad.setVisible(true);
	}

	// Initialize this ui.
	private void jbInit() {

		// The display-properties help ID is used in both modes.
		setDefaultHelp(CommonHelpManager.ID_SPOOLED_FILE_DISPLAY_PROPERTIES);

		setResizable(false);

		// Make the cancel button the default.
		setDefaultButton(cancelButton);
		setCancelButton(cancelButton);

		contentPane = this.getContentPane();

		buttonPanel.setLayout(flowLayout1);
		flowLayout1.setAlignment(FlowLayout.RIGHT);
		flowLayout1.setHgap(6);
		flowLayout1.setVgap(6);

		// In display mode this text is replaced with close_verb further down.
		cancelButton.setText(rbh.getStdMsg("cancel_verb"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelButton_actionPerformed();
			}
		});
		okButton.setText(rbh.getStdMsg("ok_verb"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okButton_actionPerformed();
			}
		});

		buttonPanel.add(okButton, null);
		buttonPanel.add(cancelButton, null);

		contentPane.setLayout(attributesGridBagLayout);

		jobLabel.setText(rbh.getText("job") + ":");
		job.setText(jobDescriptor.getQualifiedName());

		spoolLabel.setText(rbh.getText("spooled_file_number") + ": ");
		// Shows the file name and proxy number joined by a slash, so file REPORT with number 3
		// appears as "REPORT/3".
		spool.setText(os400SpooledFile.getSpooledFileName() + "/" + os400SpooledFileProxy.getSpooledFileNumber());

		// The table model and table are built in both modes but are placed in the scroll pane only
		// in display mode.
		displayTM = new SpoolFilePropertiesTM();
		displayTM.setOs400SpooledFile(os400SpooledFile);
		displayTM.setOs400SpooledFileProxy(os400SpooledFileProxy);
		displayTable = new HSJTable(displayTM);
		displayTable.setRowSelectionAllowed(true);
		displayTable.setColumnSelectionAllowed(false);
		JTableHeader header = displayTable.getTableHeader();
		header.setReorderingAllowed(true);

		// Add copy support to the table
		TableUtilities.addCopyMenuToTable(displayTable, true);

		// Add the OK/Cancel buttons for both panels.
		contentPane.add(buttonPanel, new GridBagConstraints(0, 3, 4, 1, 1.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		// Display mode puts the table in the scroll pane, relabels Cancel as Close and hides OK,
		// so closing is the only action left.
		if (panelToDisplay == DISPLAY_PROPERTIES) {
			setTitle(rbh.getText("spooled_file_display_properties"));

			propertiesScrollPane.getViewport().add(displayTable, null);

			cancelButton.setText(rbh.getStdMsg("close_verb"));
			okButton.setVisible(false);
		}

		// Edit mode puts the edit panel in the scroll pane and keeps both buttons, so OK can run
		// the save.
		if (panelToDisplay == EDIT_PROPERTIES) {
			setTitle(rbh.getText("spooled_file_edit_properties"));

			propertiesScrollPane.getViewport().add(editPanel, null);

		}

		// Set the parameterized title for this window.
		TitleUtil.fixTitle(this, routingID);

		// Grid plan: row 0 holds four cells (job caption, job name, file caption, file value); row
		// 2 holds the scroll pane across all four columns, filling both ways and taking the extra
		// height; row 3 holds the buttons. Row 1 is unused.
		contentPane.add(jobLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		contentPane.add(job, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		contentPane.add(spoolLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		contentPane.add(spool, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		contentPane.add(propertiesScrollPane, new GridBagConstraints(0, 2, 4, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
	}

	private void cancelButton_actionPerformed() {
		// Delegates to the inherited cancel handling from HSJDialog.
		this.cancelButtonAction();
	}

	private void okButton_actionPerformed() {
		this.okButtonAction();
	}

	private void okButtonAction() {
		// The save runs inside a SwingWorkerTarget passed to suspendAndRun. When save returns
		// false, nothing is reloaded and auto-close is not set, so the dialog stays open for
		// correction.
		suspendAndRun(new SwingWorkerTarget() {
			public void construct() {
				if (editPanel.save()) {
					// parent is null when the dialog was opened from a Dialog, so no reload takes
					// place in that case.
					if (parent != null) {
						parent.reload();
					}
					setAutoCloseWindow(true);
				}
			}
		});
	}

}
