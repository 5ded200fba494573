package com.elratia.network.gui.performancecenter.treetable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * A table whose first column (the column of class TreeTableModel) is a tree: each table row is a
 * visible tree row, and the other columns show the TreeTableModel's values for that row's node.
 * The tree is painted as the renderer of the tree column, shares the table's row height and its
 * selection. Mouse presses in the tree column go to the tree (expand, collapse, select); the tree
 * column is edited from the keyboard, through the model's setValueAt.
 */
public class JTreeTable extends JTable {

	/**
	 * The tree that renders the tree column.
	 */
	protected TreeTableCellRenderer tree;

	public JTreeTable(TreeTableModel treeTableModel) {
		super();

		tree = new TreeTableCellRenderer(treeTableModel);

		super.setModel(new TreeTableModelAdapter(treeTableModel, tree));

		// The tree and the table share one selection.
		ListToTreeSelectionModelWrapper selectionWrapper = new ListToTreeSelectionModelWrapper();
		tree.setSelectionModel(selectionWrapper);
		setSelectionModel(selectionWrapper.getListSelectionModel());

		setDefaultRenderer(TreeTableModel.class, tree);
		setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor());

		setShowGrid(false);
		setIntercellSpacing(new Dimension(0, 0));

		if (tree.getRowHeight() < 1) {
			setRowHeight(18);
		}
	}

	public JTree getTree() {
		return tree;
	}

	public void updateUI() {
		super.updateUI();
		if (tree != null) {
			tree.updateUI();
		}
	}

	/**
	 * Keeps the tree's row height equal to the table's.
	 */
	public void setRowHeight(int rowHeight) {
		super.setRowHeight(rowHeight);
		if (tree != null && tree.getRowHeight() != rowHeight) {
			tree.setRowHeight(getRowHeight());
		}
	}

	/**
	 * The index of the tree column in the view, or -1.
	 */
	private int getTreeColumn() {
		for (int i = 0; i < getColumnCount(); i++) {
			if (getColumnClass(i) == TreeTableModel.class) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The tree painted as one cell: it is moved up so that the requested row shows in the cell.
	 */
	public class TreeTableCellRenderer extends JTree implements TableCellRenderer {

		protected int visibleRow;

		public TreeTableCellRenderer(TreeTableModel model) {
			super(model);
			setShowsRootHandles(true);
		}

		public void setRowHeight(int rowHeight) {
			if (rowHeight > 0) {
				super.setRowHeight(rowHeight);
				if (JTreeTable.this.getRowHeight() != rowHeight) {
					JTreeTable.this.setRowHeight(getRowHeight());
				}
			}
		}

		public void setBounds(int x, int y, int w, int h) {
			super.setBounds(x, 0, w, JTreeTable.this.getHeight());
		}

		public void paint(Graphics g) {
			g.translate(0, -visibleRow * getRowHeight());
			super.paint(g);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			visibleRow = row;
			return this;
		}
	}

	/**
	 * Mouse events in the tree column are handed to the tree and start no edit; other events (a
	 * key press) edit the node's first column value as text.
	 */
	public class TreeTableCellEditor extends DefaultCellEditor {

		public TreeTableCellEditor() {
			super(new JTextField());
		}

		public boolean isCellEditable(EventObject e) {
			if (e instanceof MouseEvent) {
				MouseEvent me = (MouseEvent) e;
				int column = getTreeColumn();
				if (column >= 0) {
					Rectangle cell = getCellRect(0, column, true);
					MouseEvent newEvent = new MouseEvent(tree, me.getID(), me.getWhen(), me.getModifiersEx(), me.getX() - cell.x, me.getY(),
							me.getClickCount(), me.isPopupTrigger(), me.getButton());
					tree.dispatchEvent(newEvent);
				}
				return false;
			}
			return super.isCellEditable(e);
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			Component component = super.getTableCellEditorComponent(table, value, isSelected, row, column);
			// The text starts where the node's label starts, after the tree's indent and handle.
			Rectangle bounds = tree.getRowBounds(row);
			int offset = (bounds == null) ? 0 : bounds.x;
			((JTextField) component).setBorder(javax.swing.BorderFactory.createEmptyBorder(0, offset, 0, 0));
			return component;
		}
	}

	/**
	 * The table model of the visible tree rows; expansion, collapse and model changes refresh the
	 * table.
	 */
	public static class TreeTableModelAdapter extends AbstractTableModel {

		private JTree tree;
		private TreeTableModel treeTableModel;

		public TreeTableModelAdapter(TreeTableModel treeTableModel, JTree tree) {
			this.tree = tree;
			this.treeTableModel = treeTableModel;

			tree.addTreeExpansionListener(new TreeExpansionListener() {
				public void treeExpanded(TreeExpansionEvent event) {
					fireTableDataChanged();
				}

				public void treeCollapsed(TreeExpansionEvent event) {
					fireTableDataChanged();
				}
			});

			treeTableModel.addTreeModelListener(new TreeModelListener() {
				public void treeNodesChanged(TreeModelEvent e) {
					delayedFireTableDataChanged();
				}

				public void treeNodesInserted(TreeModelEvent e) {
					delayedFireTableDataChanged();
				}

				public void treeNodesRemoved(TreeModelEvent e) {
					delayedFireTableDataChanged();
				}

				public void treeStructureChanged(TreeModelEvent e) {
					delayedFireTableDataChanged();
				}
			});
		}

		public int getColumnCount() {
			return treeTableModel.getColumnCount();
		}

		public String getColumnName(int column) {
			return treeTableModel.getColumnName(column);
		}

		public Class getColumnClass(int column) {
			return treeTableModel.getColumnClass(column);
		}

		public int getRowCount() {
			return tree.getRowCount();
		}

		protected Object nodeForRow(int row) {
			TreePath treePath = tree.getPathForRow(row);
			return treePath == null ? null : treePath.getLastPathComponent();
		}

		public Object getValueAt(int row, int column) {
			Object node = nodeForRow(row);
			return node == null ? null : treeTableModel.getValueAt(node, column);
		}

		public boolean isCellEditable(int row, int column) {
			Object node = nodeForRow(row);
			return node != null && treeTableModel.isCellEditable(node, column);
		}

		public void setValueAt(Object value, int row, int column) {
			Object node = nodeForRow(row);
			if (node != null) {
				treeTableModel.setValueAt(value, node, column);
			}
		}

		/**
		 * The tree updates its rows on the same event, so the table refresh waits until it has.
		 */
		protected void delayedFireTableDataChanged() {
			javax.swing.SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					fireTableDataChanged();
				}
			});
		}
	}

	/**
	 * A tree selection model that follows the table's list selection.
	 */
	class ListToTreeSelectionModelWrapper extends DefaultTreeSelectionModel {

		protected boolean updatingListSelectionModel;

		public ListToTreeSelectionModelWrapper() {
			super();
			getListSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					updateSelectedPathsFromSelectedRows();
				}
			});
		}

		ListSelectionModel getListSelectionModel() {
			return listSelectionModel;
		}

		public void resetRowSelection() {
			if (!updatingListSelectionModel) {
				updatingListSelectionModel = true;
				try {
					super.resetRowSelection();
				} finally {
					updatingListSelectionModel = false;
				}
			}
		}

		protected void updateSelectedPathsFromSelectedRows() {
			if (!updatingListSelectionModel) {
				updatingListSelectionModel = true;
				try {
					int min = listSelectionModel.getMinSelectionIndex();
					int max = listSelectionModel.getMaxSelectionIndex();
					clearSelection();
					if (min != -1 && max != -1) {
						for (int counter = min; counter <= max; counter++) {
							if (listSelectionModel.isSelectedIndex(counter)) {
								TreePath selPath = tree.getPathForRow(counter);
								if (selPath != null) {
									addSelectionPath(selPath);
								}
							}
						}
					}
				} finally {
					updatingListSelectionModel = false;
				}
			}
		}
	}
}
