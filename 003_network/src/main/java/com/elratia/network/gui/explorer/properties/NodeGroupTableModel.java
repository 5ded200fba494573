/*
 * Table model for the node group table: each row is a SelectableNode shown as node name,
 * description and a Boolean check column. Rows are read through the DataSetTableModel base with
 * get(i), and the panel fills them with a data set from NodeGroupDataSetProducer. setProducer must
 * be called before the check column is edited, because setValueAt writes through the producer's
 * SelectableNode array. Each column has its own ascending SortField, and getSelectedNodes collects
 * the nodes whose check is set.
 */
package com.elratia.network.gui.explorer.properties;

import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.DataSetTableModel;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.Node;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NodeGroupTableModel extends DataSetTableModel {

    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(NodeGroupTableModel.class.getName());
    private static Logger logger = LogManager.getLogger(NodeGroupTableModel.class);

    /**
     * Column order here is the order used by the switch statements below: 0 name, 1 description, 2
     * selected.
     */
    private String[] columnHeadings = {
	    rbh.getStdMsg("node_name"),
	    rbh.getStdMsg("description"),
	    rbh.getStdMsg("selected")
    };

    /**
     * Each sort field starts ascending and is keyed by a NodeGroupDataSetProducer sort constant.
     */
    private SortField nameSortField = new GenericSortField(NodeGroupDataSetProducer.SORT_NAME, SortField.SORT_ASCENDING);
    private SortField descriptionSortField = new GenericSortField(NodeGroupDataSetProducer.SORT_DESCRIPTION, SortField.SORT_ASCENDING);
    private SortField selectionSortField = new GenericSortField(NodeGroupDataSetProducer.SORT_SELECTED, SortField.SORT_ASCENDING);

    private NodeGroupDataSetProducer producer;

    public NodeGroupTableModel() {
	// Registered in column order so the base class can match each sort field to its column.
	setSortFields(new SortField[] {
	nameSortField,
	descriptionSortField,
	selectionSortField,
	});
    }

    public SortField getNameSortField() {
	return nameSortField;
    }

    public SortField getDescriptionSortField() {
	return descriptionSortField;
    }

    public SortField getSelectionSortField() {
	return selectionSortField;
    }

    @Override
    public String getColumnName(int column) {
	return columnHeadings[column];
    }

    @Override
    public int getColumnCount() {
	return columnHeadings.length;
    }

    @Override
    public Class getColumnClass(int columnIndex) {

	switch (columnIndex) {
	case 0:
	    return String.class;// name
	case 1:
	    return String.class;// description
	case 2:
	    return Boolean.class;// selected
	default:
	    return String.class;
	}

    }

    @Override
    public void setValueAt(Object object, int row, int col) {
	// Only the check column is written; edits to other columns are ignored and fire no event.
	if (col == 2) {
	    // The row index is applied directly to the producer's array, not looked up through
	    // get(row).
	    SelectableNode[] nodes = producer.getSelectableNodes();
	    nodes[row].setSelected(((Boolean) object).booleanValue());
	    fireTableCellUpdated(row, col);
	}
    }

    @Override
    public boolean isCellEditable(int row, int col) {
	if (col == 2)
	    return true;
	return false;
    }

    /**
     * A row that fails to load shows an error dialog and is skipped, so the result can hold fewer
     * nodes than are checked; with nothing checked it is an empty array, in row order.
     */
    public Node[] getSelectedNodes() {
	List selectedNodes = new ArrayList();
	for (int i = 0; i < getRowCount(); i++) {
	    SelectableNode selectableNode;

	    try {
		selectableNode = (SelectableNode) get(i);
		if (selectableNode.isSelected()) {
		    selectedNodes.add(selectableNode.getNode());
		}
	    } catch (BadDataException ex) {
		logger.trace("Error getting data from table", ex);
		ThrowableDialog.showThrowable(null, rbh.getStdMsg("error_noun"), rbh.getMsg("table_error"), ex);
	    } catch (DataSetException ex) {
		logger.trace("Error getting data from table", ex);
		ThrowableDialog.showThrowable(null, rbh.getStdMsg("error_noun"), rbh.getMsg("table_error"), ex);
	    }
	}

	return (Node[]) selectedNodes.toArray(new Node[selectedNodes.size()]);
    }

    @Override
    protected Object getValueForColumn(Object obj, int col) {
	SelectableNode selectableNode = (SelectableNode) obj;

	switch (col) {
	case 0:
	    return selectableNode.getNode().getName();
	case 1:
	    return selectableNode.getNode().getDescription();
	case 2:
	    // Wrapped as a Boolean to match getColumnClass, so the table draws this column as a check
	    // box.
	    return new Boolean(selectableNode.isSelected());
	default:
	    return "";
	}
    }

    @Override
    protected SortField overrideSortFieldForColumn(int col) {
	switch (col) {
	case 0:
	    return nameSortField;
	case 1:
	    return descriptionSortField;
	case 2:
	    return selectionSortField;
	default:
	    return null;
	}
    }

    @Override
    public ColumnDefinition getColumnDefinition(int column) {
	switch (column) {
	case 0:
	    return new ColumnDefinition(columnHeadings[column], 90, true, null);
	case 1:
	    return new ColumnDefinition(columnHeadings[column], 230, true, null);
	case 2:
	    return new ColumnDefinition(columnHeadings[column], 110, true, null);
	default:
	    return null;
	}
    }

    public void setProducer(NodeGroupDataSetProducer producer) {
	this.producer = producer;
    }
}
