/*
 * Table model for the attached-nodes table: four read-only columns of icon, name, description and
 * status over AttachedNode rows. getValueForColumn supplies each cell, and
 * overrideSortFieldForColumn maps columns 1 to 3 to three SortFields whose IDs the
 * AttachedNodesDataSetProducer comparator understands. All three sort fields start ascending.
 */
package com.elratia.network.gui.explorer.properties;

import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.DataSetTableModel;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.gui.images.NETImages;

import javax.swing.ImageIcon;

public class AttachedNodesTableModel extends DataSetTableModel {
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(AttachedNodesTableModel.class.getName());

	/**
	 * The blank first heading belongs to the icon column; the array length sets the column count.
	 */
	private String[] columnHeadings = {" ", rbh.getStdMsg("name_noun"), rbh.getStdMsg("description"), rbh.getStdMsg("status")};
	private SortField nameSortField;
	private SortField descriptionSortField;
	private SortField statusSortField;
	private AttachedNodesDataSetProducer producer;

	public AttachedNodesTableModel() {
		nameSortField = new GenericSortField(AttachedNodesDataSetProducer.SORT_NAME, SortField.SORT_ASCENDING);
		descriptionSortField = new GenericSortField(AttachedNodesDataSetProducer.SORT_DESCRIPTION, SortField.SORT_ASCENDING);
		statusSortField = new GenericSortField(AttachedNodesDataSetProducer.SORT_STATUS, SortField.SORT_ASCENDING);
		
		setSortFields(new SortField[] { nameSortField, descriptionSortField, statusSortField });
	}
	
	public SortField getNameSortField() {
		return nameSortField;
	}

	public SortField getDescriptionSortField() {
		return descriptionSortField;
	}
	
	public SortField getStatusSortField() {
		return statusSortField;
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
		if (columnIndex == 0)
			return javax.swing.ImageIcon.class;
		else
			return String.class;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}

	protected Object getValueForColumn(Object obj, int col) {
		AttachedNode attachedNode = (AttachedNode)obj;
		switch (col)
		{
		case 0: {

			// The down-level flag takes priority over the node's own state, so such a node shows
			// this icon whatever getState returns.
			if (attachedNode.isDownlevel()) {
				return NETImages.getImage("com/elratia/network/gui/images/node_9_plain_16.png");
			}
			
			// Uses the configured node's state, not the runtime status text shown in column 3;
			// states 1 and 3 share one icon and any state not listed gets the unknown icon.
			switch (attachedNode.getNode().getState()) {
			case 0:
				return NETImages.getImage("com/elratia/network/gui/images/node_indiv_not_connected.png");
			case 1:
				return NETImages.getImage("com/elratia/network/gui/images/node_indiv.png");
			case 3:
				return NETImages.getImage("com/elratia/network/gui/images/node_indiv.png");
			default:
				return NETImages.getImage("com/elratia/network/gui/images/node_unknown_16.png");
			}
		}
		case 1:
			// The displayed name is getName(), which the name column also sorts by.
			return attachedNode.getNode().getName();
		case 2:
			return attachedNode.getNode().getDescription();
		case 3:
			return attachedNode.getStatus();
		default:
			return "";
		}
	}

	protected SortField overrideSortFieldForColumn(int col) {
		switch (col) {
		// The icon column returns no sort field, as does any column past 3.
		case 0:
			return null;
		case 1:
			return nameSortField;
		case 2:
			return descriptionSortField;
		case 3:
			return statusSortField;
		default:
			return null;
		}
	}

	public ColumnDefinition getColumnDefinition(int column) {
		switch (column) {
		case 0:
			// Widths run 30, 200, 306 and 118 for columns 0 to 3; an out-of-range column gets
			// null.
			return new ColumnDefinition(columnHeadings[column], 30, true, null);
		case 1:
			return new ColumnDefinition(columnHeadings[column], 200, true, null);
		case 2:
			return new ColumnDefinition(columnHeadings[column], 306, true, null);
		case 3:
			return new ColumnDefinition(columnHeadings[column], 118, true, null);
		default:
			return null;
		}
	}

	public void setProducer(AttachedNodesDataSetProducer producer)
	{
		this.producer = producer;
	}
}
