/*
 * Builds a panel that shows a table of rows the user can add, edit, remove and reorder, with a
 * column of buttons on the right and a right-click popup menu. setup installs an
 * AbstractOrderedTableModel once: OrderedTable wraps it in ReorderableTableModelWrapper, which
 * answers for a blank, fixed-width leftmost column at model index -1 and forwards everything else.
 * Button actions call the real model's addNewEmptyRow, setRow, removeTableRows and moveRows. Row
 * objects that were removed or replaced by an edit pile up in removedItems for callers to read.
 * setup must run before setEnabled, setReadOnly, getRealModel or any button action, because these
 * cast the table's model to the wrapper.
 */
package com.elratia.common.client.components.table;

import com.elratia.common.client.components.HSAction;
import com.elratia.common.client.components.HSJTable;
import com.elratia.common.client.components.performer.EditPerformer;
import com.elratia.common.client.images.HSImages;
import com.elratia.common.client.util.PopupKeyListener;
import com.elratia.common.client.util.PopupMouseListener;
import com.elratia.common.client.util.TableUtilities;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class OrderedTablePanel extends JPanel {

	private static final long serialVersionUID = -5348759279965134862L;

	private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(OrderedTablePanel.class);

	/**
	 * Model index kept for the row-header column; the wrapper answers this index itself, so no
	 * data column may use it.
	 */
	public static final int LEFTMOST_COLUMN_INDEX = -1;

	private JScrollPane scrollPane;
	private HSJTable table = new OrderedTable();
	private JPopupMenu popupMenu = null;

	private JPanel buttonPanel;
	private JPanel topButtonPanel;
	private JButton addButton = null;
	private JButton editButton = null;
	private JButton removeButton = null;

	private JPanel bottomButtonPanel;
	private JButton moveUpButton = null;
	private JButton moveDownButton = null;

	private HSAction addAction = null;
	private HSAction editAction = null;
	private HSAction removeAction = null;
	private HSAction moveUpAction = null;
	private HSAction moveDownAction = null;
	private TableColumn leftmostColumn = null;
	/**
	 * Collects objects returned by removeTableRows and the old objects that doEdit replaced;
	 * nothing in this class clears it.
	 */
	private List<Object> removedItems = new ArrayList<Object>();
	/**
	 * Copied into the table's "terminateEditOnFocusLost" client property in jbInit, so each
	 * constructor assigns it before calling jbInit.
	 */
	private boolean terminateEditOnFocusLost = true;
	private EditPerformer editPerformer = null;
	/**
	 * When true, addButtonAction passes each new object through editPerformer before adding it;
	 * that path needs a non-null performer from the three-argument setup.
	 */
	private boolean forceEditOnAdd = false;

	/**
	 * Values for addButton's toWhichPanel; any other value adds nothing, yet addButton still
	 * returns true.
	 */
	public static final int TOP = 0;
	public static final int BOTTOM = 1;

	public OrderedTablePanel() {
		this(true);
	}

	/**
	 * Builds the popup only after jbInit, because jbInit creates the actions it adds; the popup's
	 * mouse and key listeners use addAction as their default action.
	 */
	public OrderedTablePanel(boolean terminateEditOnFocusLost) {
		this.terminateEditOnFocusLost = terminateEditOnFocusLost;
		jbInit();

		popupMenu = new JPopupMenu();
		popupMenu.add(addAction);
		popupMenu.add(removeAction);
		popupMenu.addSeparator();
		TableUtilities.addCopyMenuToTable(table, popupMenu, new PopupMouseListener(table, popupMenu, addAction),
				new PopupKeyListener(table, popupMenu, addAction), true);
	}

	public OrderedTablePanel(HSAction defaultAction) {
		this(defaultAction, false);
	}

	public OrderedTablePanel(HSAction defaultAction, boolean editAdded) {
		this(defaultAction, editAdded, true);
	}

	/**
	 * The edit action goes into the popup only when editAdded is true; defaultAction goes to the
	 * popup listeners in place of addAction.
	 */
	public OrderedTablePanel(HSAction defaultAction, boolean editAdded, boolean terminateEditOnFocusLost) {
		this.terminateEditOnFocusLost = terminateEditOnFocusLost;
		jbInit();

		popupMenu = new JPopupMenu();
		popupMenu.add(addAction);
		if (editAdded) {
			popupMenu.add(editAction);
		}
		popupMenu.add(removeAction);
		popupMenu.addSeparator();
		TableUtilities.addCopyMenuToTable(table, popupMenu,
				new PopupMouseListener(table, popupMenu, defaultAction), new PopupKeyListener(table, popupMenu,
						defaultAction), true);
	}

	/**
	 * Rejects index -1 because the wrapper would answer that column with blanks and refuse writes
	 * to it.
	 */
	public void addColumn(TableColumn column) {
		if (column.getModelIndex() == LEFTMOST_COLUMN_INDEX) {
			throw new IllegalArgumentException(rbh.getMsg("invalid_model_index", String
					.valueOf(LEFTMOST_COLUMN_INDEX)));
		}

		table.addColumn(column);
	}

	/**
	 * Also makes the real model read-only when disabled, so this call needs setup first.
	 */
	@Override
	public void setEnabled(boolean bool) {
		super.setEnabled(bool);

		setReadOnly(!bool);
	}

	public void setAddEnabled(boolean bool) {
		addAction.setEnabled(bool);
	}

	public void setPreferredSizeForScrollPane(Dimension size) {
		scrollPane.setPreferredSize(size);
	}

	public void setup(AbstractOrderedTableModel tableModel) {
		table.setModel(tableModel);
	}

	/**
	 * The edit button and the double-click listener are added only for a non-null performer; each
	 * such call registers another listener.
	 */
	public void setup(AbstractOrderedTableModel tableModel, boolean forceEditOnAdd, EditPerformer doEditCommand) {
		this.forceEditOnAdd = forceEditOnAdd;
		setup(tableModel);

		editPerformer = doEditCommand;

		if (doEditCommand != null) {
			editButton.setVisible(true);
			table.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2) {
						doEdit();
					}
				}
			});
		}
	}

	/**
	 * Acts only when exactly one row is selected, and uses the selected view row directly as the
	 * index into the model's data list. A null result from the performer means no change;
	 * otherwise setRow stores the new object and the displaced one goes into removedItems.
	 */
	private void doEdit() {
		if ((editPerformer != null) && (table.getSelectedRowCount() == 1)) {
			// The top-level ancestor becomes the owner Window for the editor the performer shows.
			Window parent = (Window) getTopLevelAncestor();
			int row = table.getSelectedRow();

			Object data = getRealModel().getDataList().get(row);
			Object newData = editPerformer.doEdit(parent, data);
			if (newData != null) {
				Object oldData = getRealModel().setRow(row, newData);
				removedItems.add(oldData);
			}
			table.requestFocusInWindow();
		}
	}

	public List getRemovedItems() {
		return removedItems;
	}

	public TableColumn getLeftmostColumn() {
		return leftmostColumn;
	}

	/**
	 * Turning off automatic columns means only the leftmost column and columns passed to addColumn
	 * appear. With reordering turned off, the 20-pixel header-like column stays first. The scroll
	 * pane fills grid column 0; the button panel sits in column 1 with a small horizontal weight.
	 */
	private void jbInit() {
		setLayout(new GridBagLayout());

		table.setAutoCreateColumnsFromModel(false);
		table.getTableHeader().setReorderingAllowed(false);

		table.putClientProperty("terminateEditOnFocusLost", Boolean.valueOf(terminateEditOnFocusLost));

		leftmostColumn = new TableColumn(LEFTMOST_COLUMN_INDEX);
		leftmostColumn.setHeaderValue(" ");
		leftmostColumn.setCellRenderer(new HeaderLookalikeTableCellRenderer());
		leftmostColumn.setMinWidth(20);
		leftmostColumn.setMaxWidth(20);
		// Added before any data column, so it is always view column 0.
		table.addColumn(leftmostColumn);

		scrollPane = new JScrollPane(table);

		buttonPanel = new JPanel(new GridBagLayout());
		topButtonPanel = new JPanel(new GridBagLayout());

		// Each setup*Action creates its button, so it must run before that button is placed. Top
		// rows: add 0, edit 1, remove 2.
		setupAddAction();
		topButtonPanel.add(addButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 12, 0), 0, 0));

		setupEditAction();
		topButtonPanel.add(editButton, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 12, 0), 0, 0));

		setupRemoveAction();
		topButtonPanel.add(removeButton, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 12, 0), 0, 0));

		bottomButtonPanel = new JPanel(new GridBagLayout());

		setupMoveUpAction();
		bottomButtonPanel.add(moveUpButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 12, 0), 0, 0));

		setupMoveDownAction();
		bottomButtonPanel.add(moveDownButton, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		buttonPanel.add(topButtonPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
				GridBagConstraints.HORIZONTAL, new Insets(0, 6, 6, 6), 0, 0));
		// weighty 1.0 with SOUTH anchor pushes the move buttons to the bottom of the button
		// column, below the add/edit/remove group.
		buttonPanel.add(bottomButtonPanel, new GridBagConstraints(0, 5, 1, 1, 1.0, 1.0, GridBagConstraints.SOUTH,
				GridBagConstraints.HORIZONTAL, new Insets(6, 6, 0, 6), 0, 0));

		add(scrollPane, new GridBagConstraints(0, 0, 1, 5, 1.0, 1.0, GridBagConstraints.NORTH,
				GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
		add(buttonPanel, new GridBagConstraints(1, 0, 1, 5, 0.01, 0.0, GridBagConstraints.NORTH,
				GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
	}

	private void setupAddAction() {
		addAction = new HSAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addButtonAction();
			}
		};
		addAction.setName(rbh.getStdMsg("add_verb"));
		// The mnemonic is the first character of the localized text; an empty string would throw
		// StringIndexOutOfBoundsException.
		addAction.setMnemonicKey(rbh.getStdMsg("add_verb_mnemonic").charAt(0));
		addAction.setSmallIcon(HSImages.getImage("com/elratia/common/client/images/add_16.png"));
		addButton = new JButton(addAction);
	}

	private void setupEditAction() {
		editAction = new HSAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				doEdit();
			}
		};
		editAction.setName(rbh.getStdMsg("edit_verb"));
		editAction.setMnemonicKey(rbh.getStdMsg("edit_verb_mnemonic").charAt(0));
		editAction.setSmallIcon(HSImages.getImage("com/elratia/common/client/images/properties_16.png"));
		editButton = new JButton(editAction);
		// Hidden until setup receives a performer; addButton also checks this visibility to pick
		// its grid row.
		editButton.setVisible(false);
	}

	private void setupRemoveAction() {
		removeAction = new HSAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				removeButtonAction();
			}
		};
		removeAction.setName(rbh.getStdMsg("remove_verb"));
		removeAction.setMnemonicKey(rbh.getStdMsg("remove_verb_mnemonic").charAt(0));
		removeAction.setSmallIcon(HSImages.getImage("com/elratia/common/client/images/delete_16.png"));
		removeButton = new JButton(removeAction);
	}

	private void setupMoveUpAction() {
		moveUpAction = new HSAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				moveUpButton_actionPerformed();
			}
		};
		moveUpAction.setName(rbh.getMsg("move_up"));
		moveUpAction.setMnemonicKey(rbh.getText("move_up_mnemonic").charAt(0));
		moveUpAction.setSmallIcon(HSImages.getImage("com/elratia/common/client/images/arrow_up_green_16.png"));
		moveUpButton = new JButton(moveUpAction);
	}

	private void setupMoveDownAction() {
		moveDownAction = new HSAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				moveDownButton_actionPerformed();
			}
		};
		moveDownAction.setName(rbh.getText("move_down"));
		moveDownAction.setMnemonicKey(rbh.getText("move_dowm_mnemonic").charAt(0));
		moveDownAction.setSmallIcon(HSImages.getImage("com/elratia/common/client/images/arrow_down_green_16.png"));
		moveDownButton = new JButton(moveDownAction);
	}

	public HSJTable getTable() {
		return table;
	}

	public AbstractOrderedTableModel getRealModel() {
		// Before setup the model is not the wrapper, so this cast throws ClassCastException.
		return ((OrderedTablePanel.ReorderableTableModelWrapper) table.getModel()).getWrappedTableModel();
	}

	public JPopupMenu getPopupMenu() {
		return popupMenu;
	}

	/**
	 * createNewDataObject must return non-null. With forceEditOnAdd on, a null from the performer
	 * cancels the add. The first row makes the table focusable again, undoing what
	 * removeButtonAction does when the table empties.
	 */
	protected void addButtonAction() {
		Object newData = getRealModel().createNewDataObject();

		if (newData == null) {
			throw new NullPointerException("createNewDataObject() should not return null.");
		}

		if (forceEditOnAdd) {
			Window parent = (Window) getTopLevelAncestor();
			newData = editPerformer.doEdit(parent, newData);
		}

		if (newData != null) {
			getRealModel().addNewEmptyRow(newData);

			// If this is the first row we've added...
			if (getRealModel().getRowCount() == 1) {
				table.setFocusable(true);
			}
		}
	}

	/**
	 * Any open cell editor is stopped first so its value goes to the row it belongs to before rows
	 * are deleted and indices shift.
	 */
	protected void removeButtonAction() {
		stopAnyEditing();

		List<Object> localRemovedItems = getRealModel().removeTableRows();
		removedItems.addAll(localRemovedItems);

		if (getRealModel().getRowCount() == 0) {
			table.setFocusable(false);
		} else {
			table.requestFocusInWindow();
		}
	}

	/**
	 * Ends editing, asks the model to move rows with direction -1, then puts focus back on the
	 * table.
	 */
	private void moveUpButton_actionPerformed() {
		stopAnyEditing();

		getRealModel().moveRows(-1);

		table.requestFocusInWindow();
	}

	private void moveDownButton_actionPerformed() {
		stopAnyEditing();

		getRealModel().moveRows(1);

		table.requestFocusInWindow();
	}

	/**
	 * Any value still in an active cell editor goes to the model before code that changes rows
	 * runs.
	 */
	public void stopAnyEditing() {
		if (table.isEditing()) {
			table.getCellEditor().stopCellEditing();
		}
	}

	public void setReadOnly(boolean bool) {
		getRealModel().setReadOnly(bool);
	}

	/**
	 * setModel accepts a DefaultTableModel only while no model is set, then exactly one
	 * AbstractOrderedTableModel, and only if the current model's class is exactly
	 * DefaultTableModel. A null, any other type, or a second ordered model throws.
	 * isFocusCycleRoot is true only while a cell is being edited, so focus traversal stays inside
	 * the table during an edit and can leave it otherwise.
	 */
	private class OrderedTable extends HSJTable {

		@Override
		public void setModel(TableModel newTableModel) {
			TableModel oldTableModel = getModel();

			if ((oldTableModel == null) && (newTableModel instanceof DefaultTableModel)) {
				super.setModel(newTableModel);
			} else {
				if (newTableModel == null) {
					throw new NullPointerException(rbh.getMsg("null_table_model"));
				} else if (!(newTableModel instanceof AbstractOrderedTableModel)) {
					throw new IllegalArgumentException(rbh.getMsg("invalid_object_type", newTableModel.getClass()
							.getName()));
				} else if (!oldTableModel.getClass().equals(DefaultTableModel.class)) {
					throw new IllegalStateException(rbh.getMsg("table_model_set_once_only", oldTableModel.getClass()
							.getName()));
				} else {
					// Give the original model a handle to this table.
					AbstractOrderedTableModel tm = (AbstractOrderedTableModel) newTableModel;
					// The wrapper becomes the JTable's model; the real model then gets the table
					// handle and the five actions, so it can enable them by selection and by its
					// maximum row count.
					super.setModel(new ReorderableTableModelWrapper(tm));
					tm.setTable(this, false);
					tm.hookUpEnabledButtonsListener(addAction, removeAction, moveUpAction, moveDownAction, editAction,
							tm.getMaxRows());
				}
			}
		}

		@Override
		public boolean isFocusCycleRoot() {
			return this.isEditing();
		}
	}

	/**
	 * The column count is the real count plus one for the leftmost column. Methods that take a
	 * column index check for -1 and forward all other indices unchanged, so the real model sees
	 * its own column numbers. Listener registration and the fire methods go to the wrapped model,
	 * so its events reach the JTable directly.
	 */
	private static class ReorderableTableModelWrapper extends AbstractOrderedTableModel implements WrapperTableModel {
		private final AbstractOrderedTableModel tableModel;

		public ReorderableTableModelWrapper(AbstractOrderedTableModel tableModel) {
			this.tableModel = tableModel;
		}

		@Override
		public TableModel getRealModel() {
			return tableModel;
		}

		@Override
		public int getFirstRealColumn() {
			return 0;
		}

		@Override
		public int getColumnCount() {
			return tableModel.getColumnCount() + 1;
		}

		@Override
		public int getRowCount() {
			return tableModel.getRowCount();
		}

		/*
		 * @see TableModel#isCellEditable(int, int)
		 */
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// A read-only real model blocks editing in every cell before the column is even
			// checked.
			if (tableModel.isReadOnly()) {
				return false;
			}
			if (columnIndex == LEFTMOST_COLUMN_INDEX) {
				return false;
			} else {
				return tableModel.isCellEditable(rowIndex, columnIndex);
			}
		}

		/*
		 * @see TableModel#getColumnClass(int)
		 */
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			if (columnIndex == LEFTMOST_COLUMN_INDEX) {
				return null;
			} else {
				return tableModel.getColumnClass(columnIndex);
			}
		}

		/*
		 * @see TableModel#getValueAt(int, int)
		 */
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (columnIndex == LEFTMOST_COLUMN_INDEX) {
				return "";
			} else {
				return tableModel.getValueAt(rowIndex, columnIndex);
			}
		}

		/**
		 * @param aValue
		 * @param rowIndex
		 * @param columnIndex
		 * @see TableModel#setValueAt(Object, int, int)
		 */
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			if (columnIndex == LEFTMOST_COLUMN_INDEX) {
				// The leftmost column holds no data, so writes to it are refused.
				throw new IllegalArgumentException(rbh.getMsg("invalid_leftmost_column"));
			} else {
				tableModel.setValueAt(aValue, rowIndex, columnIndex);
			}
		}

		@Override
		public String getColumnName(int columnIndex) {
			if (columnIndex == LEFTMOST_COLUMN_INDEX) {
				return "";
			} else {
				return tableModel.getColumnName(columnIndex);
			}
		}

		/**
		 * @param l
		 * @see TableModel#addTableModelListener(TableModelListener)
		 */
		@Override
		public void addTableModelListener(TableModelListener l) {
			tableModel.addTableModelListener(l);
		}

		/**
		 * @param l
		 * @see TableModel#removeTableModelListener(TableModelListener)
		 */
		@Override
		public void removeTableModelListener(TableModelListener l) {
			tableModel.removeTableModelListener(l);
		}

		/**
		 * @param columnName
		 * @see AbstractTableModel#findColumn(String)
		 */
		@Override
		public int findColumn(String columnName) {
			return tableModel.findColumn(columnName);
		}

		/**
		 * @param row
		 * @param column
		 * @see AbstractTableModel#fireTableCellUpdated(int, int)
		 */
		@Override
		public void fireTableCellUpdated(int row, int column) {
			tableModel.fireTableCellUpdated(row, column);
		}

		/**
		 * @param e
		 * @see AbstractTableModel#fireTableChanged(TableModelEvent)
		 */
		@Override
		public void fireTableChanged(TableModelEvent e) {
			tableModel.fireTableChanged(e);
		}

		/**
		 * @see AbstractTableModel#fireTableDataChanged()
		 */
		@Override
		public void fireTableDataChanged() {
			tableModel.fireTableDataChanged();
		}

		/**
		 * @param firstRow
		 * @param lastRow
		 * @see AbstractTableModel#fireTableRowsDeleted(int, int)
		 */
		@Override
		public void fireTableRowsDeleted(int firstRow, int lastRow) {
			tableModel.fireTableRowsDeleted(firstRow, lastRow);
		}

		/**
		 * @param firstRow
		 * @param lastRow
		 * @see AbstractTableModel#fireTableRowsInserted(int, int)
		 */
		@Override
		public void fireTableRowsInserted(int firstRow, int lastRow) {
			tableModel.fireTableRowsInserted(firstRow, lastRow);
		}

		/**
		 * @param firstRow
		 * @param lastRow
		 * @see AbstractTableModel#fireTableRowsUpdated(int, int)
		 */
		@Override
		public void fireTableRowsUpdated(int firstRow, int lastRow) {
			tableModel.fireTableRowsUpdated(firstRow, lastRow);
		}

		/**
		 * @see AbstractTableModel#fireTableStructureChanged()
		 */
		@Override
		public void fireTableStructureChanged() {
			tableModel.fireTableStructureChanged();
		}

		/**
		 * @param listenerType
		 * @see AbstractTableModel#getListeners(Class)
		 */
		@Override
		public EventListener[] getListeners(Class listenerType) {
			return tableModel.getListeners(listenerType);
		}

		/**
		 * @see AbstractTableModel#getTableModelListeners()
		 */
		@Override
		public TableModelListener[] getTableModelListeners() {
			return tableModel.getTableModelListeners();
		}

		public AbstractOrderedTableModel getWrappedTableModel() {
			return tableModel;
		}

		@Override
		public List<Object> getDataList() {
			return tableModel.getDataList();
		}

		@Override
		public Object createNewDataObject() {
			return tableModel.createNewDataObject();
		}
	}

	/**
	 * The new button's row is the panel's component count plus one. The top panel holds add, edit
	 * and remove, so the first extra button goes to gridy 4, or 3 when the edit button is hidden.
	 * The bottom panel holds two buttons, so its first extra goes to gridy 3. GridBagLayout gives
	 * empty rows no height, so the gaps don't show and buttons keep the order they were added in.
	 */
	public boolean addButton(JButton button, int toWhichPanel) {
		// We don't want to add anything if it's null
		if (button == null) {
			return false;
		}

		// Set the insert row to the correct value,
		// based on which panel they want to add the
		// button to
		int gridY = 0;
		switch (toWhichPanel) {
		case TOP:
			gridY = topButtonPanel.getComponentCount() + 1;
			if (!editButton.isVisible())
				gridY--;
			topButtonPanel.add(button, new GridBagConstraints(0, gridY, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 12, 0), 0, 0));
			break;
		case BOTTOM:
			gridY = bottomButtonPanel.getComponentCount() + 1;
			bottomButtonPanel.add(button, new GridBagConstraints(0, gridY, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 12, 0), 0, 0));
			break;
		}
		return true;
	}
}
