/*
 * Builds the finder panel: a GridBag stack of an empty header row, a body holding a scrolled
 * SortableTable, and a footer with Select and Cancel buttons. A selection listener keeps Select
 * enabled only while a row is selected. ProxyFinder, in the same package, works directly on the
 * protected objectTable, btnSelect and btnCancel fields: it gives the table its model, producer
 * and sort fields and attaches its own button and mouse listeners.
 */
package com.elratia.common.client.components;

import com.elratia.common.client.components.table.SortableTable;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Comparator;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel holding a sortable table of objects together with Select and Cancel
 * buttons. It is placed in the content pane of a ProxyFinder.
 */
public class ProxyFinderPanel extends JPanel {

	private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ProxyFinderPanel.class);

	protected GridBagLayout gbMain = new GridBagLayout();
	protected GridBagLayout gbFooter = new GridBagLayout();
	protected GridBagLayout gbBody = new GridBagLayout();
	protected GridBagLayout gbHeader = new GridBagLayout();
	protected JPanel pnlHeader = new JPanel();
	protected JPanel pnlBody = new JPanel();
	protected JPanel pnlFooter = new JPanel();
	protected JButton btnCancel = new JButton();
	protected JButton btnSelect = new JButton();
	protected JScrollPane scrollObjectTable = new JScrollPane();
	/**
	 * Created in jbInit rather than at declaration; it starts with no model until
	 * ProxyFinder.setTableModel supplies one.
	 */
	protected SortableTable objectTable;
	protected SortField initialSort;

	/**
	 * Creates the panel and initializes its components.
	 */
	protected ProxyFinderPanel() {
		jbInit();
	}

	/**
	 *
	 * Initializes some components.  Called by the default constructor.
	 */
	private void jbInit() {
		this.setLayout(this.gbMain);
		pnlFooter.setLayout(gbFooter);
		pnlBody.setLayout(gbBody);
		pnlHeader.setLayout(gbHeader);

		// The null model means the table is empty until a model and producer are set.
		objectTable = new SortableTable(null);
		scrollObjectTable.getViewport().add(objectTable, null);
		objectTable.setColumnSelectionAllowed(false);
		// Single selection is only the starting mode; ProxyFinder.showFinder replaces it through
		// setSelectionMode on every display.
		objectTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		objectTable.getTableHeader().setReorderingAllowed(false);

		btnCancel.setText(rbh.getStdMsg("cancel_verb"));
		btnSelect.setText(rbh.getStdMsg("select_verb"));

		// Only the body row has a vertical weight of 1.0, so all extra dialog height goes to the
		// table while the header and footer keep their preferred heights.
		add(pnlHeader, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		add(pnlBody, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		add(pnlFooter, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		// Select sits at gridx 0 with horizontal weight 1.0 and EAST anchor, so it absorbs the
		// spare width and pushes both buttons right, with Select to the left of Cancel.
		pnlFooter.add(btnCancel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
		pnlFooter.add(btnSelect, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
				,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));

		pnlBody.add(scrollObjectTable, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4, 4, 4, 4), 0, 0));

		ListSelectionModel model = objectTable.getSelectionModel();
		// Because the listener is on the selection model, keyboard and programmatic selection
		// changes update the Select button, not just mouse clicks.
		model.addListSelectionListener(new ListSelectionListener () {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				checkSelectButton();
			}
		});
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// Disabling hides the viewport contents, so the rows disappear rather than just greying
		// out. Select is forced off and is only recomputed from the selection when the panel is
		// re-enabled.
		scrollObjectTable.getViewport().setVisible(enabled);
		scrollObjectTable.setEnabled(enabled);
		if (enabled) {
			checkSelectButton();
		} else {
			btnSelect.setEnabled(false);
		}
		super.setEnabled(enabled);
	}

	/**
	 *
	 * Set's the jumpTo(String) comparator for the Objecttable
	 * @param jumpToComparator - The comparator to set
	 */
	public void setJumpToComparator(Comparator jumpToComparator) {
		objectTable.setJumpToComparator(jumpToComparator);
	}

	/**
	 *
	 * Determines whether the select button is enabled or disabled based on if
	 * there are any selected rows
	 */
	protected void checkSelectButton() {
		// getSelectedRow returns -1 when nothing is selected, so any row index of 0 or more
		// enables Select.
		btnSelect.setEnabled(objectTable.getSelectedRow() > -1);
	}

	public void setSelectionMode(int selectionMode) {
		objectTable.setSelectionMode(selectionMode);
	}
}
