package com.elratia.network.gui.explorer.properties;

import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.HSJTable;
import com.elratia.common.client.components.PropertiesPanel;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.ImageHandling;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.network.INetworkHostInfoManager;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.NetworkProfile;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NetworkProfileDM;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.SystemObjectDM;
import com.elratia.network.gui.NETHelpManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NetworkProfilesPropertiesDialog extends PropertiesPanel {

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(NetworkProfilesPropertiesDialog.class.getName());
	private static Logger logger = LogManager.getLogger(NetworkProfilesPropertiesDialog.class);
	private NetworkProfile[] networkProfileList;
	@SuppressWarnings("unused")
	private NetworkProfile networkProfile;
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private JButton editButton = new JButton();
	private JScrollPane tableScrollPane = new JScrollPane();
	private NetworkProfilesTableModel networkProfilesTableModel = new NetworkProfilesTableModel();
	private HSJTable table = new HSJTable(networkProfilesTableModel);
	private JPopupMenu popupMenu = new JPopupMenu();
	private Action propertiesAction;
	private BasicIdentifier identifier;
	private boolean readOnly;

	/**
	 * Constructor for the NetworkProfilesPropertiesDialog object
	 *
	 * @param identifier the identifier
	 * @param readOnly   true if the dialog is read-only
	 */
	public NetworkProfilesPropertiesDialog(BasicIdentifier identifier, boolean readOnly) {
		super(identifier);
		this.identifier = identifier;
		this.readOnly = readOnly;
		setOKButtonHidden(true);
		jbInit();
	}

	private void jbInit() {

		// initialize the Edit button
		editButton.setIcon(ImageHandling.getIconFromClasspath("com/elratia/common/client/images/properties_16.png"));
		propertiesAction = new AbstractAction(rbh.getStdMsg("properties_noun"), ImageHandling.getIconFromClasspath("com/elratia/common/client/images/properties_16.png")) {
			public void actionPerformed(ActionEvent e) {
				// Runs from the popup menu and the Edit button; does nothing while no row is
				// selected.
				int selectedRow = table.getSelectedRow();
				if (selectedRow < 0) return;
				NetworkProfilesPropertiesDialog.SystemObjectProfile systemObjectProfile = networkProfilesTableModel.getRow(selectedRow);
				editIdentity(systemObjectProfile.getNetworkProfile());
			}
		};
		// NOTE: AbstractAction only sets the MnemonicKey if the value is an Integer
		editButton.setAction(propertiesAction);
		editButton.setText(rbh.getStdMsg("edit_verb"));
		// The button's mnemonic is set after setAction so that it replaces whatever the action
		// supplied.
		editButton.setMnemonic(rbh.getStdMsg("edit_verb_mnemonic").charAt(0));
		editButton.setEnabled(false);
		// Only the popup menu item gets its mnemonic from the action value, and it must be an
		// Integer key code, here the first character of the text.
		propertiesAction.putValue(Action.MNEMONIC_KEY, new Integer(rbh.getText("properties_mnemonic").charAt(0)));
		popupMenu.add(propertiesAction);

		table.getTableHeader().setReorderingAllowed(false);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// A read-only dialog adds no double-click, popup or selection listeners, so the Edit
		// button stays disabled and no profile can be opened.
		if (!readOnly) {
			table.addMouseListener(new NetworkProfilesTableMouseListener());

			table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					editButton.setEnabled(table.getSelectedRows().length > 0);
				}
			});

			// Stop any cell edit still in progress when the table loses focus.
			table.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					int editingRow = table.getEditingRow();
					int editingCol = table.getEditingColumn();
					// The cell editor is looked up only when both the editing row and column are
					// valid, since either is -1 while no cell is being edited.
					if (editingRow >= 0 && editingCol >= 0) table.getCellEditor(table.getEditingRow(), table.getEditingColumn()).stopCellEditing();
				}
			});
		}

		// layout the GUI
		this.setLayout(gridBagLayout1);
		tableScrollPane.setPreferredSize(new Dimension(450, 250));
		tableScrollPane.getViewport().add(table);
		this.add(tableScrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
		this.add(editButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

		setHelpMapID(NETHelpManager.NET_ID_MAP_PROPS);
	}

	/**
	 * Edit the identity
	 *
	 * @param networkProfile the network profile to be edited
	 */
	private void editIdentity(NetworkProfile networkProfile) {
		// Assumes this panel sits inside an HSJDialog at the root of its window; any other root
		// type makes the cast throw.
		NetworkProfileDialog dialog = new NetworkProfileDialog(identifier, (HSJDialog) SwingUtilities.getRoot(this), networkProfile);
		dialog.showCentered();
	}

	private class NetworkProfilesTableMouseListener extends MouseAdapter {
		/**
		 * Opens the selected profile on a double click.
		 *
		 * @param e the mouse event generating the call
		 */
		public void mouseClicked(MouseEvent e) {
			// Uses the selection that mousePressed has just set, so the profile that opens is the
			// row that was clicked.
			if (e.getClickCount() == 2 && table.getSelectedRow() >= 0) {

				SystemObjectProfile systemObjectProfile = networkProfilesTableModel.getRow(table.getSelectedRow());

				editIdentity(systemObjectProfile.getNetworkProfile());
			}
		}

		/**
		 * In addition to handling popup events, this listener makes sure
		 * the row gets selected when a button down event happens on it so
		 * the popup will affect the correct row.
		 *
		 * @param e the mouse event generating the call
		 */
		public void mousePressed(MouseEvent e) {
			// Do this before show
			int rowPressed = table.rowAtPoint(e.getPoint());
			// A press below the last row gives -1 and leaves the current selection unchanged.
			if (rowPressed >= 0) {
				table.setRowSelectionInterval(rowPressed, rowPressed);
			}

			// Popup triggers differ by platform: some fire on press and others on release, so both
			// handlers check.
			if (e.isPopupTrigger()) {
				popupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}

		/**
		 * Shows the popup menu when the release is the popup trigger.
		 *
		 * @param e the mouse event that generated the call
		 */
		public void mouseReleased(MouseEvent e) {
			if (e.isPopupTrigger()) {
				popupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}


	private class NetworkProfilesTableModel extends AbstractTableModel {
		private String[] columnHeadings = {rbh.getStdMsg("system_noun"), rbh.getStdMsg("profile_noun")};

		private List dataList = new ArrayList();
		private NetworkProfile[] networkProfileList;

		/**
		 * Gets the ValueAt attribute of a cell within the this table
		 */
		public Object getValueAt(int row, int col) {

			// Rows are SystemObjectProfile wrappers, one per profile, in the order of the array
			// given to setData.
			SystemObjectProfile systemObjectProfile = (SystemObjectProfile) dataList.get(row);

			if (col == 0) {
				try {
					// The system object is null when its lookup failed in setData; the resulting
					// exception is caught and the cell shows the "unknown" text.
					return systemObjectProfile.getSystemName();
				} catch (Exception ex) {
					logger.debug("Error retrieving system name.", ex);
					return rbh.getStdMsg("unknown");
				}
			} else if (col == 1) {
				try {
					return systemObjectProfile.getUserName();
				} catch (Exception ex) {
					logger.debug("Error retrieving user profile name.", ex);
					return rbh.getStdMsg("unknown");
				}
			} else
				return null;
		}

		/**
		 * Sets the ValueAt attribute of a cell within the this table
		 */
		public void setValueAt(Object object, int row, int col) {
			// The rows hold SystemObjectProfile, so this cast would fail; isCellEditable returns
			// false, so a table never calls it.
			NetworkProfile nodeIdentity = (NetworkProfile) dataList.get(row);
			if (col == 1) nodeIdentity.setUserName((String) object);

			fireTableDataChanged();
		}

		/**
		 * Gets the column name of the given column
		 */
		public String getColumnName(int column) {
			return columnHeadings[column];
		}

		/**
		 * Returns the number of records managed by the data source object. A
		 * JTable uses this method to determine how many rows it should
		 * display.  This method should be quick, as it is called by JTable
		 * quite frequently.
		 *
		 * @return The number of rows in the model
		 */
		public int getRowCount() {
			return dataList.size();
		}

		/**
		 * Gets the number of columns in the table
		 */
		public int getColumnCount() {
			return columnHeadings.length;
		}

		public Class getColumnClass(int columnIndex) {
			return (java.lang.String.class);
		}

		public boolean isCellEditable(int row, int col) {
			// No cell is editable; profiles are changed only through NetworkProfileDialog.
			return false;
		}

		/**
		 * Replaces the profiles shown in the table, looking up the system of each profile.
		 */
		public void setData(NetworkProfile[] networkProfileList) {
			// Kept so that getData returns the exact array that was passed in, even where a lookup
			// failed.
			this.networkProfileList = networkProfileList;

			dataList.clear();

			// get the system names for each profile
			SystemObjectDM systemObjectDM;
			systemObjectDM = NetworkMRHelper.getSystemObjectDM(identifier);
			// Rows keep the order and count of the array; a null array makes this loop throw.
			for (int i = 0; i < networkProfileList.length; i++) {
				SystemObject systemObject = null;
				try {
					systemObject = systemObjectDM.get(new SystemIID(networkProfileList[i].getSystemIID()));
				} catch (Exception ex) {
					logger.debug("Error retrieving System Name for Network Profile " + networkProfileList[i].getName(), ex);
					// Each failed lookup shows its own error dialog, and the row is still added
					// with a null system.
					ThrowableDialog.showThrowable(NetworkProfilesPropertiesDialog.this, rbh.getText("system_name_error"), rbh.getMsg("system_name_for_profile_error", networkProfileList[i].getName()), ex);
				}

				NetworkProfile networkProfile = networkProfileList[i];

				dataList.add(new SystemObjectProfile(systemObject, networkProfile));
			}
			fireTableDataChanged();
		}

		/**
		 * Returns the current list of network profiles being managed by the model
		 *
		 * @return The Data value
		 */
		public NetworkProfile[] getData() {
			return networkProfileList;
		}

		public SystemObjectProfile getRow(int index) {
			return (SystemObjectProfile) dataList.get(index);
		}
	}

	private class SystemObjectProfile {

		private SystemObject systemObject;
		private NetworkProfile networkProfile;

		public SystemObjectProfile(SystemObject systemObject, NetworkProfile networkProfile) {
			this.systemObject = systemObject;
			this.networkProfile = networkProfile;
		}

		private void setUserName(String userName) {
			networkProfile.setName(userName);
		}

		private String getSystemName() {
			return systemObject.getAliasName();
		}

		private String getSystemAliasName() {
			return systemObject.getAliasName();
		}

		private String getUserName() {
			return networkProfile.getUserName();
		}

		private NetworkProfile getNetworkProfile() {
			return networkProfile;
		}

		@SuppressWarnings("unused")
		private SystemObject getSystemObject() {
			return systemObject;
		}

	}

	/**
	 * The text that appears on the Cancel button, if the Cancel button is to be displayed.
	 * Override this method to return text other than the standard text used by most dialogs.
	 *
	 * @return the cancel button text
	 */
	protected String getCancelButtonText() {
		return rbh.getStdMsg("close_verb");
	}

	public Object getObject() {
		// This panel holds no object of its own; profiles are loaded in loadOptions and edited in
		// separate dialogs.
		return new Proxy();
	}

	public void setObject(Object o) {
	}

	protected void resetFields() {
	}

	protected Object loadObject(Proxy key) {
		return new Proxy();
	}

	protected void saveObject(Object o) {
	}

	protected boolean allowResizing() {
		return false;
	}

	/**
	 * Gets the preferred title of this dialog
	 *
	 * @return The PreferredTitle value
	 */
	protected String getPreferredTitle() {
		return rbh.getText("title");
	}

	/**
	 * Loads the network profile of the host and of each of its nodes into the table.
	 *
	 * @param o Description of the Parameter
	 */
	protected void loadOptions(Object o) throws Exception {

		// Profile "RBTNETPT" is read for the host first, so the host is always in row 0.
		NetworkProfileDM networkProfileDM = (NetworkProfileDM) ManagerRegistry.getManagerStartsWith(getRoutingID(), "NETWORK.NetworkProfileDM");

		Vector profileVector = new Vector();

		try {

			INetworkHostInfoManager him = (INetworkHostInfoManager) ManagerRegistry.getManagerStartsWith(getRoutingID(), "COMMON.NetworkHostInfoManager");
			SystemIID hostSIID = him.getSystemIID();
			ProductIID hostPIID = him.getProductIID();

			NetworkProfile networkProfile = networkProfileDM.get(hostSIID, "RBTNETPT");

			profileVector.addElement(networkProfile);

			// then get profiles for each node we know about

			NodeDM nodeDM = (NodeDM) ManagerRegistry.getManagerStartsWith(getRoutingID(), "NETWORK.NodeDM");
			Node[] nodeList = null;

			nodeList = nodeDM.getListByHost(hostPIID, false);

			if (nodeList != null && nodeList.length > 0) {
				for (int i = 0; i < nodeList.length; i++) {
					logger.debug("Processing Network Profile for Node, " + nodeList[i].getAliasName() + " " + nodeList[i].getName() + " with SystemID " + nodeList[i].getSystemIID());
					networkProfile = null;
					// Skips nodes that share the host's system so that the host profile is not
					// listed twice.
					if (nodeList[i].getSystemIID() != hostSIID.getID()) {
						try {
							networkProfile = networkProfileDM.get(new SystemIID(nodeList[i].getSystemIID()), "RBTNETPT");
							// A node whose profile fails to load is only logged and left out; the
							// remaining nodes still load.
							profileVector.addElement(networkProfile);
						} catch (Exception ex) {
							logger.error("Error retrieving Network Profile for Node, " + nodeList[i].getAliasName() + " " + nodeList[i].getName() + " with SystemID " + nodeList[i].getSystemIID(), ex);
						}
					}
				}
			}
			NetworkProfile[] networkProfileList = new NetworkProfile[profileVector.size()];
			profileVector.copyInto(networkProfileList);
			networkProfilesTableModel.setData(networkProfileList);
		} catch (Exception ex) {
			logger.debug("Unable to get list of Robot Network Profiles", ex);
			ThrowableDialog.showThrowable(this, rbh.getText("profile_list_error"), rbh.getMsg("profile_list_error"), ex);
		}
	}
}
