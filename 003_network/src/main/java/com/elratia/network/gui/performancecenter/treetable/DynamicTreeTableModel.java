package com.elratia.network.gui.performancecenter.treetable;

import java.lang.reflect.Method;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A TreeTableModel over a tree of TreeNodes whose column values are read and written by
 * reflection: column i calls the getter named getterMethodNames[i] on the node, and an edit calls
 * the one-argument setter named setterMethodNames[i]. A node that lacks the getter shows an empty
 * cell. The tree side is the JDK's DefaultTreeModel.
 */
public class DynamicTreeTableModel extends DefaultTreeModel implements TreeTableModel {

	private static Logger logger = LogManager.getLogger(DynamicTreeTableModel.class);

	private String[] columnNames;
	private String[] getterMethodNames;
	private String[] setterMethodNames;
	private Class[] cTypes;

	public DynamicTreeTableModel(TreeNode root, String[] columnNames, String[] getterMethodNames, String[] setterMethodNames, Class[] cTypes) {
		super(root);
		this.columnNames = columnNames;
		this.getterMethodNames = getterMethodNames;
		this.setterMethodNames = setterMethodNames;
		this.cTypes = cTypes;
	}

	/**
	 * An edit of a tree row sets the first column's value.
	 */
	public void valueForPathChanged(TreePath path, Object newValue) {
		setValueAt(newValue, path.getLastPathComponent(), 0);
	}

	// TreeTableModel

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	public Class getColumnClass(int column) {
		return cTypes[column];
	}

	public Object getValueAt(Object node, int column) {
		try {
			Method method = node.getClass().getMethod(getterMethodNames[column]);
			return method.invoke(node);
		} catch (Exception ex) {
			logger.trace("No value for column " + column + " of " + node.getClass().getName(), ex);
			return null;
		}
	}

	/**
	 * The first column holds the tree, so it is editable by default; subclasses decide the rest.
	 */
	public boolean isCellEditable(Object node, int column) {
		return getColumnClass(column) == TreeTableModel.class;
	}

	public void setValueAt(Object aValue, Object node, int column) {
		Method[] methods = node.getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			Method method = methods[i];
			if (method.getName().equals(setterMethodNames[column]) && method.getParameterTypes().length == 1) {
				try {
					method.invoke(node, aValue);
					fireTreeNodesChanged(this, getPathToRoot((TreeNode) node), null, null);
					return;
				} catch (Exception ex) {
					logger.debug("Unable to set column " + column + " of " + node.getClass().getName(), ex);
				}
			}
		}
	}
}
