package com.elratia.network.gui.performancecenter.treetable;

import java.lang.reflect.Method;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A TreeTableModel over a tree of TreeNodes whose column values are read and written by
 * reflection: column i calls the getter named getterMethodNames[i] on the node, and an edit calls
 * the one-argument setter named setterMethodNames[i]. A node that lacks the getter shows an empty
 * cell.
 */
public class DynamicTreeTableModel implements TreeTableModel {

	private static Logger logger = LogManager.getLogger(DynamicTreeTableModel.class);

	private TreeNode root;
	private String[] columnNames;
	private String[] getterMethodNames;
	private String[] setterMethodNames;
	private Class[] cTypes;

	private EventListenerList listenerList = new EventListenerList();

	public DynamicTreeTableModel(TreeNode root, String[] columnNames, String[] getterMethodNames, String[] setterMethodNames, Class[] cTypes) {
		this.root = root;
		this.columnNames = columnNames;
		this.getterMethodNames = getterMethodNames;
		this.setterMethodNames = setterMethodNames;
		this.cTypes = cTypes;
	}

	// TreeModel

	public Object getRoot() {
		return root;
	}

	public Object getChild(Object parent, int index) {
		return ((TreeNode) parent).getChildAt(index);
	}

	public int getChildCount(Object parent) {
		return ((TreeNode) parent).getChildCount();
	}

	public boolean isLeaf(Object node) {
		return ((TreeNode) node).isLeaf();
	}

	public int getIndexOfChild(Object parent, Object child) {
		return ((TreeNode) parent).getIndex((TreeNode) child);
	}

	/**
	 * An edit of a tree row sets the first column's value.
	 */
	public void valueForPathChanged(TreePath path, Object newValue) {
		setValueAt(newValue, path.getLastPathComponent(), 0);
	}

	public void addTreeModelListener(TreeModelListener l) {
		listenerList.add(TreeModelListener.class, l);
	}

	public void removeTreeModelListener(TreeModelListener l) {
		listenerList.remove(TreeModelListener.class, l);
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
					fireTreeNodesChanged(node);
					return;
				} catch (Exception ex) {
					logger.debug("Unable to set column " + column + " of " + node.getClass().getName(), ex);
				}
			}
		}
	}

	private void fireTreeNodesChanged(Object node) {
		Object[] listeners = listenerList.getListenerList();
		TreeModelEvent event = null;
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == TreeModelListener.class) {
				if (event == null) {
					event = new TreeModelEvent(this, getPathToRoot((TreeNode) node));
				}
				((TreeModelListener) listeners[i + 1]).treeNodesChanged(event);
			}
		}
	}

	private Object[] getPathToRoot(TreeNode node) {
		java.util.LinkedList<Object> path = new java.util.LinkedList<Object>();
		for (TreeNode n = node; n != null; n = n.getParent()) {
			path.addFirst(n);
		}
		return path.toArray();
	}
}
