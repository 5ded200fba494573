package com.elratia.common.client.util;

import com.elratia.common.client.components.table.SortableTable;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.dataset.ArrayDataSet;

import java.awt.BorderLayout;
import java.awt.Graphics;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

public class ErrorListPanel extends JPanel {
	ProxyExceptionPairTableModel pmtm = null;
	private BorderLayout bLayout = new BorderLayout();
	private SortableTable table;
	private JScrollPane scrollPane1;

	private boolean honorKeyboardFocus = false;

	/**
	 * Creates a panel listing the given proxy/exception pairs.
	 * 
	 */
	public ErrorListPanel(ProxyExceptionPair[] lst) {
		super();

		if (lst == null) {
			throw new NullPointerException("Null value not allowed");
		}

		// jbInit must run first, because it creates pmtm through getTableModel before the data set
		// is assigned.
		jbInit();
		pmtm.setDataSet((DataSet) new ArrayDataSet(lst));

	} // end of constructor

	/**
	 * Set to true if we need to honor the default behavior where the table may or may not have focus. We don't want the
	 * table set to have key focus if it is supposed to be blank.
	 * 
	 * @param honor
	 */
	public void setHonorKeyboardFocus(boolean honor) {
		this.honorKeyboardFocus = honor;
	}

	private void jbInit() {

		// 1st set up the table
		table = new SortableTable(getTableModel());
		table.setDisplayOnlyMode(false);
		table.setDisplayRefresh(false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setRowSelectionAllowed(true);
		table.getTableHeader().setReorderingAllowed(false);
		table.getTableHeader().setResizingAllowed(true);

		scrollPane1 = new JScrollPane();

		this.setLayout(bLayout);

		this.add(scrollPane1, BorderLayout.CENTER);
		scrollPane1.setViewportView(table);

	} // end of init

	private TableModel getTableModel() {
		if (pmtm == null) {
			pmtm = new ProxyExceptionPairTableModel(this);
		}
		return pmtm;
	}

	/**
	 * Override the paint method so that we can give the table at least a LITTLE preference for key focus.
	 * 
	 * @param g
	 */
	@Override
	public void paint(Graphics g) {
		if (!this.honorKeyboardFocus) {
			table.requestFocusInWindow();
		}
		super.paint(g);
	}

} // end of class
