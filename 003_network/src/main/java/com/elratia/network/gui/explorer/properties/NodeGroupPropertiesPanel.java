/*
 * Edits a node group, held as a DistributionList: the name and description fields map onto the
 * group's name and description, and a table lists every node from the node DM with a check column
 * for membership. loadOptions must run before getObject, because it records the nodes already in
 * the group and builds the producer that backs the table. getObject removes those recorded node
 * IDs from the group and then adds the IDs of the rows now checked. A popup menu built once in
 * jbInit sets or clears the check on the selected rows or on all rows. prepareForSave rejects
 * blank fields, and saveObject hands the group to the DM looked up through the routing ID.
 */
package com.elratia.network.gui.explorer.properties;

import com.elratia.common.client.components.PropertiesPanel;
import com.elratia.common.client.components.RestrictedInputTextField;
import com.elratia.common.client.components.table.SortableTable;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.util.Convert;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.tl.ex.RemoteManagerNotFoundException;
import com.elratia.network.core.busobj.DistributionList;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.dm.DistributionListDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.gui.NETHelpManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NodeGroupPropertiesPanel extends PropertiesPanel {

    private static ResourceBundleHandler rbh = ResourceBundleHandler
	    .getHandler(NodeGroupPropertiesPanel.class.getName());
    private static Logger logger = LogManager.getLogger(NodeGroupPropertiesPanel.class);

    private JLabel descriptionLabel = new JLabel(rbh.getStdMsg("description") + ":");
    private JLabel nameLabel = new JLabel(rbh.getStdMsg("name_noun") + ":");
    private RestrictedInputTextField nameTextField = new RestrictedInputTextField(8, false,
	    RestrictedInputTextField.FORCE_UPPERCASE);
    private RestrictedInputTextField descriptionTextField = new RestrictedInputTextField(50, false);
    private NodeGroupTableModel tableModel = new NodeGroupTableModel();
    private SortableTable table = new SortableTable(tableModel);
    private JPanel nameDescriptionPanel = new JPanel();
    private JScrollPane tableScrollPane = new JScrollPane();

    /**
     * Group being edited; setObject and loadOptions replace it, and getObject changes it in place
     * and returns the same instance.
     */
    private DistributionList nodeGroup;

    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private GridBagLayout gridBagLayout3 = new GridBagLayout();

    /**
     * Nodes that were members when loadOptions ran; getObject strips these IDs first so that
     * unchecking a row drops that node from the group.
     */
    private Node[] previouslySelectedNodes;

    private NodeGroupDataSetProducer producer;

    private JPopupMenu popupMenu;

    /**
     * Row indices captured when the popup opens; the Select and Deselect actions work on this
     * snapshot rather than the live selection, and it stays null until the first popup is
     * triggered.
     */
    private int[] selectedRows;

    /**
     * Only the layout and popup are built here; the group and the node rows arrive later through
     * loadOptions and setObject.
     */
    public NodeGroupPropertiesPanel(BasicIdentifier id) {
	super(id);
	jbInit();
    }

    @Override
    protected String getPreferredTitle() {
	return rbh.getText("title");
    }

    @Override
    protected void loadOptions(Object object) throws Exception {
	// The object must be a DistributionList, or the cast throws before anything else is loaded.
	nodeGroup = (DistributionList) object;

	DistributionListDM nodeGroupDM = NetworkMRHelper.getDistributionListDM(getRoutingID());
	// Both DM lookups sit outside the try, so their failures propagate without the error dialog
	// shown by the catch blocks below.
	Node[] nodes = NetworkMRHelper.getNodeDM(getRoutingID()).getList(false, false);
	try {

	    // If this throws, the error is shown and passed on, so the panel is not used with
	    // previouslySelectedNodes and the producer unset.
	    previouslySelectedNodes = nodeGroupDM.getNodes(nodeGroup);

	    // One producer instance is shared by the table and the model, so edits made through either
	    // are seen by both.
	    producer = new NodeGroupDataSetProducer(nodes, previouslySelectedNodes);

	    table.getTableHeader().setReorderingAllowed(false);
	    table.setDisplayOnlyMode(false);
	    // This replaces selection mode 0 set in jbInit, so the popup actions can work on more than
	    // one selected row.
	    table.setSelectionMode(2);
	    table.addMouseListener(new MouseAdapter() {
		@Override
		public void mouseReleased(MouseEvent e) {
		    // selectedRows is refreshed on every popup trigger, even when empty, but the menu
		    // opens only when at least one row is selected.
		    if (e.isPopupTrigger()) {
			selectedRows = table.getSelectedRows();
			if (selectedRows.length > 0)
			    popupMenu.show(e.getComponent(), e.getX(), e.getY());
		    }
		}
	    });

	    table.setProducer(producer);
	    tableModel.setProducer(producer);
	    // The initial data set is sorted by the model's name sort field, ascending, with no filter
	    // arguments.
	    tableModel.setDataSet(producer.getDataSet(null, null, tableModel.getNameSortField()));
	} catch (DataException ex) {
	    logger.debug("Unable to retrieve node group nodes", ex);
	    ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), rbh
		    .getMsg("dist_list_retrieve_error"), ex);
	    // Rethrown after the dialog so the caller knows loading failed and does not go on to use
	    // the panel.
	    throw ex;
	} catch (ResourceUnavailableException ex) {
	    logger.debug("Unable to retrieve node group nodes", ex);
	    ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), rbh
		    .getMsg("dist_list_retrieve_error"), ex);
	    throw ex;
	}
    }

    @Override
    protected boolean allowResizing() {
	return false;
    }

    @Override
    protected Object loadObject(Proxy proxy) throws Exception {
	// Reloads a fresh copy by object ID instead of using the proxy itself; the proxy must be a
	// DistributionList.
	return NetworkMRHelper.getDistributionListDM(getRoutingID()).get(((DistributionList) proxy).getObjectID());
    }

    @Override
    protected void resetFields() {
	// Clearing uses an empty DistributionList, so both text fields take its name and description;
	// the node table and previouslySelectedNodes are left unchanged.
	setObject(new DistributionList());
    }

    @Override
    public void setObject(Object data) {
	nodeGroup = (DistributionList) data;

	nameTextField.setText(nodeGroup.getName());
	descriptionTextField.setText(nodeGroup.getDescription());
    }

    @Override
    public Object getObject() {
	ValidationHelper.validateReqFieldForNullAndBlank("Name", nameTextField.getText());
	ValidationHelper.validateReqFieldForNullAndBlank("Description", descriptionTextField.getText());

	// Values are trimmed with Convert.trimL before they are stored on the group.
	nodeGroup.setName(Convert.trimL(nameTextField.getText()));
	nodeGroup.setDescription(Convert.trimL(descriptionTextField.getText()));

	// If the group held nodes A and B and the user unchecks B and checks C, A and B are removed
	// here and A and C are added below, leaving A and C.
	for (int i = 0; i < previouslySelectedNodes.length; i++) {
	    nodeGroup.removeNodeIDs(previouslySelectedNodes[i].getProductIIDInt());
	}

	Node[] selectedNodes = tableModel.getSelectedNodes();

	for (int i = 0; i < selectedNodes.length; i++) {
	    nodeGroup.addNodeID(selectedNodes[i].getProductIIDInt());
	}

	return nodeGroup;
    }

    @Override
    protected SavePrepareStatus prepareForSave(Object object) throws Exception {

	String name = Convert.trimL(nameTextField.getText());
	String description = Convert.trimL(descriptionTextField.getText());

	// The check runs on the trimmed text, so input made only of blanks is also rejected, with a
	// message from the resource bundle.
	if (name == null || name.length() <= 0) {
	    throw new IllegalArgumentException(rbh.getMsg("name_empty_error"));
	}
	if (description == null || description.length() <= 0) {
	    throw new IllegalArgumentException(rbh.getMsg("description_empty_error"));
	}

	// A null status is returned once both fields pass.
	return null;
    }

    @Override
    protected void saveObject(Object data) throws Exception {
	DistributionListDM nodeGroupDM = null;

	// If the remote manager cannot be found, a dialog is shown and the method returns normally
	// without saving; errors thrown by save itself still propagate.
	try {
	    nodeGroupDM = NetworkMRHelper.getDistributionListDM(getRoutingID());
	} catch (RemoteManagerNotFoundException ex) {
	    ThrowableDialog td = ThrowableDialog
		    .create(2, this, rbh.getStdMsg("can_not_save"),
			    rbh.getStdMsg("host_no_longer_available"), ex);
	    td.showCentered();
	    return;
	}
	nodeGroupDM.save((DistributionList) data);
    }

    private void jbInit() {

	setLayout(gridBagLayout1);
	nameDescriptionPanel.setLayout(gridBagLayout3);

	// Mode 0 holds only until loadOptions sets mode 2.
	table.setSelectionMode(0);

	table.setDisplayRefreshButtonAndColumn(false);

	// The popup must exist before loadOptions installs the mouse listener that shows it.
	initDistributionListJPopupMenu();

	tableScrollPane.setPreferredSize(new Dimension(400, 200));
	tableScrollPane.getViewport().add(table);

	nameTextField.setColumns(20);
	descriptionTextField.setColumns(35);

	// Two-column grid: labels in column 0 with no weight, fields in column 1 with horizontal
	// weight, all anchored west.
	nameDescriptionPanel.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
		GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
	nameDescriptionPanel.add(nameTextField, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
		GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
	nameDescriptionPanel.add(descriptionLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0,
		GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
	nameDescriptionPanel.add(descriptionTextField, new GridBagConstraints(1, 1, 1, 1, 1, 0,
		GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
	nameDescriptionPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 6, 0));

	add(nameDescriptionPanel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
		GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	// Only the table row gets vertical weight and BOTH fill, so extra height goes to the table,
	// while the name and description panel stretches only horizontally.
	add(tableScrollPane, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
		GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));

	setHelpMapID(NETHelpManager.NET_DIST_LIST_PROPS);
    }

    private void initDistributionListJPopupMenu() {
	popupMenu = new JPopupMenu();

	// Select and Deselect act on the rows captured when the popup opened; Select All and Deselect
	// All act on every row.
	Action selectAction = new AbstractAction(rbh.getMsg("select")) {
	    public void actionPerformed(ActionEvent e) {
		changeNodeSelection(true);
	    }
	};

	JMenuItem selectMenuItem = new JMenuItem(selectAction);
	selectMenuItem.setToolTipText(rbh.getMsg("select_tooltip"));

	popupMenu.add(selectMenuItem);

	Action selectAllAction = new AbstractAction(rbh.getMsg("select_all")) {
	    public void actionPerformed(ActionEvent e) {
		changeAllNodes(true);
	    }
	};

	JMenuItem selectAllMenuItem = new JMenuItem(selectAllAction);
	selectAllMenuItem.setToolTipText(rbh.getMsg("select__all_tooltip"));

	popupMenu.add(selectAllMenuItem);

	Action deselectAction = new AbstractAction(rbh.getMsg("deselect")) {
	    public void actionPerformed(ActionEvent e) {
		changeNodeSelection(false);
	    }
	};

	JMenuItem deselectMenuItem = new JMenuItem(deselectAction);
	deselectMenuItem.setToolTipText(rbh.getMsg("deselect_tooltip"));

	popupMenu.add(deselectMenuItem);

	Action deselectAllAction = new AbstractAction(rbh.getMsg("deselect_all")) {
	    public void actionPerformed(ActionEvent e) {
		changeAllNodes(false);
	    }
	};

	JMenuItem deselectAllMenuItem = new JMenuItem(deselectAllAction);
	deselectAllMenuItem.setToolTipText(rbh.getMsg("deselect__all_tooltip"));

	popupMenu.add(deselectAllMenuItem);
    }

    /**
     * Sets the check on every row; a row that fails is logged and skipped, and one update event
     * then covers the whole range, which is 0 to -1 when the table is empty.
     */
    protected void changeAllNodes(boolean trueOrFalse) {
	for (int i = 0; i < tableModel.getRowCount(); i++) {
	    try {
		SelectableNode currentNode = (SelectableNode) tableModel.get(i);
		currentNode.setSelected(trueOrFalse);
	    } catch (Exception e) {
		logger.debug("Error changing selection for Node. " + e.getMessage());
	    }
	}
	tableModel.fireTableRowsUpdated(0, tableModel.getRowCount() - 1);
    }

    /**
     * Does nothing until a popup has captured selectedRows; each changed row fires its own update
     * event, and a failing row is logged and skipped.
     */
    protected void changeNodeSelection(boolean trueOrfalse) {
	if (selectedRows != null) {

	    for (int i = 0; i < selectedRows.length; i++) {
		try {
		    SelectableNode currentNode = (SelectableNode) tableModel.get(selectedRows[i]);
		    currentNode.setSelected(trueOrfalse);
		    tableModel.fireTableRowsUpdated(selectedRows[i], selectedRows[i]);
		} catch (Exception e) {
		    logger.debug("Error changing selection for Node. " + e.getMessage());
		}
	    }
	}
    }
}
