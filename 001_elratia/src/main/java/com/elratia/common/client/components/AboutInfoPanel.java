/*
 * Shows an AboutInfoList as a read-only two-column name/value table in a scroll pane, with a copy
 * menu added by TableUtilities. The anonymous model reads the list on each call, so the rows
 * follow its current size and contents. Unless honorKeyboardFocus is set, every paint pulls
 * keyboard focus to the table.
 */
package com.elratia.common.client.components;

import com.elratia.common.client.util.AboutInfo;
import com.elratia.common.client.util.AboutInfoList;
import com.elratia.common.client.util.TableUtilities;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.BorderLayout;
import java.awt.Graphics;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class AboutInfoPanel extends JPanel {
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(AboutInfoPanel.class.getName());

    private BorderLayout borderLayout1 = new BorderLayout();

    private AboutInfoList prodInfo;

    private HSJTable jTable1;

    private JScrollPane scrollPane1;

    private boolean honorKeyboardFocus = false;

    public AboutInfoPanel(AboutInfoList prodInfo) {
	// A null list is rejected at once because the model reads it on every repaint.
	if (prodInfo == null) {
	    throw new NullPointerException("Null value not allowed");
	}
	this.prodInfo = prodInfo;
	jbInit();
    }

    public void setHonorKeyboardFocus(boolean honor) {
	this.honorKeyboardFocus = honor;
    }

    private void jbInit() {
	this.jTable1 = new HSJTable();
	TableUtilities.addCopyMenuToTable(jTable1, true);
	setupTableModel();
	scrollPane1 = new JScrollPane();
	this.setLayout(borderLayout1);
	this.add(scrollPane1, BorderLayout.CENTER);
	scrollPane1.setViewportView(jTable1);
    }

    private void setupTableModel() {
	TableModel tableModel = new AbstractTableModel() {
	    public int getRowCount() {
		return prodInfo.size();
	    }

	    public int getColumnCount() {
		return 2;
	    }

	    // Any column other than 0 returns the value, so only columns 0 and 1 are distinct.
	    public Object getValueAt(int row, int column) {
		AboutInfo pib = prodInfo.get(row);
		if (column == 0) {
		    return pib.getName();
		} else {
		    return pib.getValue();
		}
	    }

	    public String getColumnName(int column) {
		if (column == 0) {
		    return rbh.getText("Name_Column");
		} else {
		    return rbh.getText("Value_Column");
		}
	    }
	};

	jTable1.setModel(tableModel);

	// With auto-resize off, the 125 and 600 pixel widths hold and wider content scrolls
	// horizontally inside scrollPane1.
	jTable1.getColumnModel().getColumn(0).setPreferredWidth(125);
	jTable1.getColumnModel().getColumn(1).setPreferredWidth(600);
	jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	jTable1.setRowSelectionAllowed(true);
	jTable1.getTableHeader().setReorderingAllowed(false);
	jTable1.getTableHeader().setResizingAllowed(true);
    }

    /**
     * Expects both model columns to exist, which setupTableModel ensures once construction has
     * finished.
     */
    public void resetColumnWidths(int col1Width, int col2Width) {
	jTable1.getColumnModel().getColumn(0).setPreferredWidth(col1Width);
	jTable1.getColumnModel().getColumn(1).setPreferredWidth(col2Width);
    }

    /**
     * Requesting focus before each paint keeps focus on the table while the panel is shown;
     * setHonorKeyboardFocus(true) stops this.
     */
    public void paint(Graphics g) {
	if (!this.honorKeyboardFocus) {
	    jTable1.requestFocusInWindow();
	}

	super.paint(g);
    }
}
