/*
 * Shows an HSFileChooser over a RemoteFileAM so the user can pick one remote entry, which the
 * caller reads through getSelectedPath once the dialog is hidden. The Select button and the
 * chooser's own action events share one listener that records the result and hides the dialog,
 * while Cancel clears the result. The Select button's enabled state is recalculated on every list
 * selection change and on every setMode call, using the current mode and the selected entry. In
 * modes 1 and 2 an empty selection can still be confirmed, and it falls back to the chooser's
 * current remote file.
 */
package com.elratia.common.client.components.filechooser;

import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.util.WindowSizing;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.server.file.RemoteFile;
import com.elratia.common.server.file.RemoteFileAM;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class HSFileChooserDialog extends HSJDialog {
	private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(HSFileChooserDialog.class);

	private HSFileChooser fc;

	/**
	 * Stays null until Select picks something, and both listeners reset it first, so it only
	 * reflects how the dialog was last closed.
	 */
	private RemoteFile selectedPath = null;

	private JButton bok;

	public HSFileChooserDialog(Dialog parent, RemoteFileAM fileAM) {
		super(parent, true);

		init(parent, fileAM);
	}

	public HSFileChooserDialog(Frame parent, RemoteFileAM fileAM) {
		super(parent, true);

		init(parent, fileAM);
	}

	/**
	 * Both constructors call this, and layout must finish before pack so the minimum-size step
	 * below starts from the packed size.
	 */
	private void init(Window parent, RemoteFileAM fileAM) {
		fc = new HSFileChooser(fileAM);

		registerPopupMenu(fc.getPopupMenu());

		JPanel jp = new JPanel();
		jp.setLayout(new GridBagLayout());

		// add the file chooser
		jp.add(fc, new GridBagConstraints(0, 0, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(6, 6, 0, 6), 0, 0));

		// add the selection button
		bok = new JButton(rbh.getStdMsg("select_verb"));
		// Only the first selected object counts. If nothing is selected in a mode other than 1 or
		// 2, the result stays null even though the dialog closes.
		ActionListener allDoneListener = new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				selectedPath = null;
				Object[] what = fc.getSelectedObjects();
				if ((what != null) && (what.length > 0)) {
					selectedPath = (RemoteFile) what[0];
				} else {
					// if we are in a mode that accepts folders, grab the folder path
					if ((fc.getMode() == 1) || (fc.getMode() == 2)) {
						selectedPath = fc.getRemoteFile();
					}
				}
				// Hiding ends the dialog, and the caller then reads the outcome through
				// getSelectedPath.
				setVisible(false);
			}
		};
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 6));
		bok.addActionListener(allDoneListener);
		fc.addActionListener(allDoneListener);
		buttonPanel.add(bok);

		// This sets the starting state before any selection exists: only modes 1 and 2 can confirm
		// an empty selection.
		if ((fc.getMode() == 1) || (fc.getMode() == 2)) {
			bok.setEnabled(true);
		} else {
			bok.setEnabled(false);
		}

		fc.setSelectionModel(ListSelectionModel.SINGLE_SELECTION);
		// Each selection change re-checks whether the selected entry suits the current mode.
		fc.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				JList jl = (JList) e.getSource();
				updateSelectButton(jl.getSelectedValue());
			}
		});

		// add the cancel button
		final JButton bcancel = new JButton(rbh.getStdMsg("cancel_verb"));
		bcancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				selectedPath = null;
				setVisible(false);
			}
		});
		setCancelButton(bcancel);
		buttonPanel.add(bcancel);
		jp.add(buttonPanel, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0,
				0));
		getContentPane().add(jp);

		addRefreshListener();

		// For example, a packed size of 320x300 becomes 400x300 after the minimums below.
		pack();

		// set a minimum size
		Dimension d = getSize();
		d.width = (int) Math.max(d.getWidth(), 400);
		d.height = (int) Math.max(d.getHeight(), 250);
		setSize(d);

		// center over the parent
		WindowSizing.centerWindowOverWindow(parent, this, false);
	}

	public RemoteFile getSelectedPath() {
		return selectedPath;
	}

	/**
	 * This only moves the chooser and leaves selectedPath untouched, so getSelectedPath stays null
	 * until Select is used.
	 */
	public void setSelectedPath(RemoteFile rf) {
		fc.setPath(rf);
	}

	/**
	 * The button rules depend on the mode, so it is re-checked against the current selection right
	 * after the mode changes.
	 */
	public void setMode(int fileMode) {
		fc.setMode(fileMode);
		Object[] what = fc.getSelectedObjects();
		updateSelectButton(((what != null) && (what.length > 0)) ? what[0] : null);
	}

	/**
	 * Mode 2 always enables the button. Mode 1 enables it for no selection or a non-file entry.
	 * Mode 0 enables it only for a file. A null selection otherwise disables it, and any other
	 * mode with a selection leaves it unchanged.
	 */
	private void updateSelectButton(Object o) {
		// in mode 2, or mode 1 with nothing selected, the button is always enabled;
		// otherwise it depends on the kind of the selected entry
		if ((fc.getMode() == 2) || ((fc.getMode() == 1) && (o == null))) {
			bok.setEnabled(true);
		} else {
			if (o == null) {
				bok.setEnabled(false);
			} else {
				RemoteFile rf = (RemoteFile) o;
				int mode = fc.getMode();
				if (mode == 2) {
					bok.setEnabled(true);
				} else if (mode == 0) {
					bok.setEnabled(rf.isFile());
				} else if (mode == 1) {
					bok.setEnabled(!rf.isFile());
				}
			}
		}
	}

	/**
	 * The refresh action reloads the chooser's list through swingWorkerRefreshList.
	 */
	private void addRefreshListener() {
		setRefreshAction(new AbstractAction() {
			public void actionPerformed(ActionEvent ev) {
				fc.swingWorkerRefreshList();
			}
		});
	}
}
