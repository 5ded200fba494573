/*
 * Extends the tree model with column access, so one node hierarchy can be shown as table rows
 * whose values are read or written per column index.
 */
package com.elratia.network.gui.performancecenter.treetable;

import javax.swing.tree.TreeModel;

public interface TreeTableModel extends TreeModel {
    public int getColumnCount();

    public String getColumnName(int column);

    public Class getColumnClass(int column);

    public Object getValueAt(Object node, int column);

    public boolean isCellEditable(Object node, int column);

    public void setValueAt(Object aValue, Object node, int column);
} // TreeTableModel
