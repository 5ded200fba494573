/*
 * Shows the security center's roles in a table and offers add, copy, edit/properties and remove
 * through buttons, a popup menu and keyboard. Roles are fetched through a role data manager on a
 * worker run by the security center's suspendAndRun, then pushed into the inner table model, which
 * the table reads row by row. Each selection change recomputes which actions are enabled, taking
 * the read-only flag into account. Edit paths fetch the user list, then open a role properties
 * dialog, and completed edits or deletes reload the roles while keeping the selected row index.
 */
package com.elratia.network.gui.explorer.security;

import com.elratia.common.client.components.HSJTable;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.DspMsgPane;
import com.elratia.common.client.util.ImageHandling;
import com.elratia.common.client.util.PopupKeyListener;
import com.elratia.common.client.util.PopupMouseListener;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.SecuredRole;
import com.elratia.network.core.busobj.SecuredUser;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.SecuredObjectDM;
import com.elratia.network.core.dm.SecuredRoleDM;
import com.elratia.network.core.dm.SecuredUserDM;
import com.elratia.network.gui.explorer.ActionProgressDialog;
import com.elratia.network.gui.images.NETImages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RolesPanel extends JPanel
{
    /**
     * Resource bundle handler keyed by this class name; supplies column titles, messages and the
     * panel title.
     */
    private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(RolesPanel.class.getName());

    private static final Logger logger =
        LogManager.getLogger(RolesPanel.class);

    // column names
    private static final String[] colNames =
    { " ", rbh.getMsg("col_role"), rbh.getMsg("col_description") };

    /**
     * Icons for the first column, picked by using a role's type directly as the array index;
     * getValueAt gives no icon for a type outside this array's range.
     */
    private static final ImageIcon[] roleIcons =
    {
        NETImages.getImage("com/elratia/network/gui/images/standard-security-settings.png"),
        NETImages.getImage("com/elratia/network/gui/images/user-security-settings.png")
    };

    /**
     * Owning security center: supplies the routing ID, the background runner, popup registration
     * and the user list.
     */
    private SecurityCenter secCtr = null;

    private Action propertiesAction = null;
    private Action addAction = null;
    private Action copyAction = null;
    private Action editAction = null;
    private Action removeAction = null;
    /**
     * Created lazily on the first loadRoles and reused afterwards; deleteRole uses it without a
     * null check, so a load must have run first.
     */
    private SecuredRoleDM secRoleDM = null;

    private HSJTable roleTable = null;
    private RolesTableModel roleModel = null;

    private JPopupMenu popupMenu = null;
    /**
     * When true, updateActionStates disables add, copy and remove, and the flag is passed on to
     * the properties dialog; edit and properties stay enabled.
     */
    private boolean readOnly;

	/**
	 * Order matters: the actions must exist before buildGUI wires them to buttons and the popup,
	 * and the table and popup must exist before addListeners attaches to them; updateActionStates
	 * then sets the states for an empty selection.
	 */
	RolesPanel(SecurityCenter secCtr)
	{
    	this.secCtr = secCtr;

        setName(rbh.getMsg("title"));

        createActions();
        buildGUI();
        addListeners();
        updateActionStates();
	}

	/**
	 * Only stores the flag; action states are not recomputed here, so they change on the next call
	 * to updateActionStates, which runs on each selection change.
	 */
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		roleTable.setEnabled(true);
	}

	/**
	 * Passing the current selected row, or -1 if none, lets loadRoles reselect the same index
	 * after the reload.
	 */
	void setInitialValues()
	{
    	// Keep the currently selected row, if any.
    	loadRoles(roleTable.getSelectedRow());
	}

	/**
	 * Each action takes its label, icon and mnemonic from the standard messages; the mnemonic is
	 * the first character of the matching mnemonic text, so that text must not be empty.
	 */
	private void createActions()
	{
		addAction = new AbstractAction(rbh.getStdMsg("add"),
		                               ImageHandling.getIconFromClasspath("com/elratia/common/client/images/add_16.png"))
		{
			public void actionPerformed(ActionEvent ev)
			{
				logger.trace("Add Action");
				addAction();
			}
		};

		addAction.putValue(Action.MNEMONIC_KEY,
		                   new Integer(rbh.getStdMsg("add_mnemonic").charAt(0)));

		copyAction = new AbstractAction(rbh.getStdMsg("copy"),
		                               ImageHandling.getIconFromClasspath("com/elratia/common/client/images/copy_16.png"))
		{
			public void actionPerformed(ActionEvent ev)
			{
				logger.trace("Copy Action");
				copyAction();
			}
		};

		copyAction.putValue(Action.MNEMONIC_KEY,
		                   new Integer(rbh.getStdMsg("copy_mnemonic").charAt(0)));

		editAction = new AbstractAction(rbh.getStdMsg("edit"),
		                               ImageHandling.getIconFromClasspath("com/elratia/common/client/images/properties_16.png"))
		{
			public void actionPerformed(ActionEvent ev)
			{
				logger.trace("edit Action");
				editAction();
			}
		};
		editAction.putValue(Action.MNEMONIC_KEY,
		                   new Integer(rbh.getStdMsg("edit_mnemonic").charAt(0)));

		// Runs the same editAction as Edit; it is a separate Action so the popup menu shows its
		// own label and mnemonic.
		propertiesAction = new AbstractAction(rbh.getStdMsg("properties"),
		                             ImageHandling.getIconFromClasspath("com/elratia/common/client/images/properties_16.png"))
		{
			public void actionPerformed(ActionEvent ev)
			{
				logger.trace("Properties Action");
				editAction();
			}
		};
		propertiesAction.putValue(Action.MNEMONIC_KEY,
		                   new Integer(rbh.getStdMsg("properties_mnemonic").charAt(0)));

		removeAction = new AbstractAction(rbh.getStdMsg("remove"),
		                                  ImageHandling.getIconFromClasspath("com/elratia/common/client/images/delete_16.png"))
		{
			public void actionPerformed(ActionEvent ev)
			{
				logger.trace("Remove Action");
				removeAction();
			}
		};

		removeAction.putValue(Action.MNEMONIC_KEY,
		                      new Integer(rbh.getStdMsg("remove_mnemonic").charAt(0)));
	}

	private void buildGUI()
	{
        setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,
                                                    Color.white,
                                                    new Color(148, 145, 140)),
                                                    rbh.getText("title")));

        setLayout(new BorderLayout());

        setupTable();
        // The scrolled table takes the BorderLayout center, the default constraint, and the button
        // column sits on the east side.
        add(new JScrollPane(roleTable));
        add(createControlPanel(), BorderLayout.EAST);

        // The popup is built here, before addListeners, because the popup mouse and key listeners
        // are given this menu.
        popupMenu = createPopupMenu();
        secCtr.registerPopupMenu(popupMenu);
	}

	private void addListeners()
	{
	    roleTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
	    {
	        public void valueChanged(ListSelectionEvent ev)
	        {
	            updateActionStates();
	        }
	    });
	    
	    roleTable.addMouseListener(new PopupMouseListener(roleTable, popupMenu, editAction));
	    roleTable.addKeyListener(new PopupKeyListener(roleTable, popupMenu, editAction));
	}

	/**
	 * Every button uses gridx 0 with the default relative gridy, so each lands below the previous
	 * one; Remove gets weighty 1.0 and a NORTH anchor, so it absorbs the spare height and the
	 * buttons stay packed at the top.
	 */
	private JPanel createControlPanel()
	{
	    JPanel panel = new JPanel(new GridBagLayout());
	    GridBagConstraints gbc = new GridBagConstraints();

	    gbc.anchor = GridBagConstraints.WEST;
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    gbc.gridx = 0;

	    // The first button has no top inset, so it lines up with the top of the panel.
	    gbc.insets = new Insets(0, 6, 6, 6);
	    panel.add(new JButton(addAction), gbc);

	    gbc.insets = new Insets(6, 6, 6, 6);
	    panel.add(new JButton(copyAction), gbc);

	    panel.add(new JButton(editAction), gbc);

	    gbc.anchor = GridBagConstraints.NORTH;
	    gbc.weighty = 1.0;
	    panel.add(new JButton(removeAction), gbc);

	    return panel;
	}

	private JPopupMenu createPopupMenu()
	{
        JPopupMenu menu = new JPopupMenu();
        menu.add(propertiesAction);
        menu.addSeparator();
        menu.add(addAction);
        menu.add(copyAction);
        menu.add(removeAction);

        return menu;
	}

	/**
	 * The list is fetched and handed to the model in construct, and the selection is restored in
	 * finished. Example: selectedRow 5 with 3 rows after reload is clamped to 2; with 0 rows it
	 * becomes -1 and nothing is selected; -1 passed in leaves nothing selected.
	 */
	private void loadRoles(final int selectedRow)
	{
	    logger.trace("Trying to get security roles");

	    secCtr.suspendAndRun(new SwingWorkerTarget() {
	        public void construct()
            {
	            try {
	                if (secRoleDM == null)
	                    secRoleDM = NetworkMRHelper.getSecuredRoleDM(secCtr.routingID);

	                roleModel.setRoles(secRoleDM.getList());
	            } catch (Exception ex) {
	                logger.debug("couldn't get list of secured roles", ex);
	                ThrowableDialog.showThrowable(secCtr, rbh.getMsg("error_getting_secured_roles"), ex);
	            }
            }

            public void finished()
            {
                // The selection is restored here, after the roles have
                // been loaded, and clamped to the last available row.
                int newSelectedRow = selectedRow;
                if (newSelectedRow >= roleTable.getRowCount())
                    newSelectedRow = roleTable.getRowCount() - 1;

                if (newSelectedRow >= 0)
                    roleTable.setRowSelectionInterval(newSelectedRow, newSelectedRow);
            }
        });
	}

	/**
	 * Column 0 is capped at 20 pixels for the icon and column 1 is fixed at 150, so column 2 takes
	 * the rest. With reordering off, view column indexes equal model indexes, and single selection
	 * backs the actions that read only one selected row.
	 */
	private void setupTable()
	{
	    TableColumnModel tcm = null;
	    TableColumn col = null;

	    roleModel = new RolesTableModel();

        roleTable = new HSJTable(roleModel);
        tcm = roleTable.getColumnModel();

        col = tcm.getColumn(0);
        col.setMaxWidth(20);

        col = tcm.getColumn(1);
        col.setMinWidth(150);
        col.setMaxWidth(150);

        roleTable.getTableHeader().setReorderingAllowed(false);
        roleTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	/**
	 * Example: one user-defined role selected and not read-only enables every action; the same row
	 * in read-only mode leaves only edit and properties enabled. With several rows selected, only
	 * remove and add can be enabled, and only the first selected row's type is checked.
	 */
	private void updateActionStates()
	{
	    boolean singleRowSelected;

	    // Work with an int[], since it's possible that multiple
	    // rows can be selected at once (think CTRL-clicking).
	    int[] selectedRows = roleTable.getSelectedRows();

	    // If at least one row is selected.
	    if (selectedRows != null &&
	        selectedRows.length > 0)
	    {
	        singleRowSelected = (selectedRows.length == 1);

	        boolean hsRoleSelected = false;

            // Enable the desired action(s).
            copyAction.setEnabled(singleRowSelected &&
            		!readOnly);
            editAction.setEnabled(singleRowSelected);
            propertiesAction.setEnabled(singleRowSelected);

            // If the selected row is an ElraTia-owned role (type 0), we
            // don't allow removal.
            if (roleModel.getRow(selectedRows[0]).getType() == SecuredRole.TYPE_HS_PROVIDED)
            {
                hsRoleSelected = true;
            }
            // Inside this branch selectedRows.length > 0 always holds, so remove depends only on
            // the role type and the read-only flag.
            removeAction.setEnabled(selectedRows.length > 0 && !hsRoleSelected && !readOnly);

            // Add should always be available, unless we're in read-only mode
            addAction.setEnabled(!readOnly);
	    }
	    else // no rows are selected
	    {
            copyAction.setEnabled(false);
            editAction.setEnabled(false);
            propertiesAction.setEnabled(false);
            removeAction.setEnabled(false);

            // Add should always be available, unless we're in read-only mode
            addAction.setEnabled(!readOnly);
	    }
	}

	/**
	 * Builds an empty role of the user-defined type and sends it down the same dialog path as
	 * edit, with isCopy false.
	 */
	private void addAction()
	{
        SecuredRole role = new SecuredRole();
        // New roles are user roles (type 1)
        role.setType(SecuredRole.TYPE_USER_DEFINED);

        showRolePropertiesDialog(role, false);
	}

	/**
	 * getRow returns null for -1 or an out-of-range row, so with no selection nothing opens;
	 * otherwise the selected role itself is passed with isCopy true.
	 */
	private void copyAction()
	{
        int selectedRow = roleTable.getSelectedRow();
        SecuredRole role = roleModel.getRow(selectedRow);
        if (role != null)
        {
            showRolePropertiesDialog(role, true);
        }
	}

	private void editAction()
	{
        int selectedRow = roleTable.getSelectedRow();
        SecuredRole role = roleModel.getRow(selectedRow);
        if (role != null)
            showRolePropertiesDialog(role, false);
	}

	/**
	 * The type check repeats the rule from updateActionStates, so a role of the provided type is
	 * not deleted here even if this method is reached while one is selected.
	 */
	private void removeAction()
	{
        // Only remove the selected role if it's a user role (type 1)
        int selectedRow = roleTable.getSelectedRow();
        SecuredRole role = roleModel.getRow(selectedRow);
        if (role != null &&
            role.getType() == SecuredRole.TYPE_USER_DEFINED)
        {
            boolean confirm =
                DspMsgPane.showConfirmation(secCtr,
                                            rbh.getMsg("confirm_role_delete"));

            if (confirm)
            {
                // The selected index is captured in the worker and passed to loadRoles in
                // finished, so after the deleted row disappears the same index, clamped to the new
                // row count, is selected.
                secCtr.suspendAndRun(new SwingWorkerTarget()
                {
                    int selectedRow = -1;

                    public void construct()
                    {
                        selectedRow = roleTable.getSelectedRow();

                        deleteRole(role);
                    }

                    public void finished()
                    {
                        loadRoles(selectedRow);
                    }
                });
            }
        }
	}

	/**
	 * Deletes in dependency order: the role's secured objects, then each secured user listed for
	 * the role's object ID, then the role itself. The first failure shows an error and returns
	 * false, skipping later steps without undoing earlier ones; removeAction ignores the result
	 * and reloads either way.
	 */
	private boolean deleteRole(SecuredRole role)
	{
	    try {
	        SecuredObjectDM secObjDM =
	            NetworkMRHelper.getSecuredObjectDM(secCtr.routingID);

	        secObjDM.deleteByRole(role);
	    } catch (Exception ex) {
	        logger.debug("Couldn't delete SecuredObjects for role!", ex);
	        ThrowableDialog.showThrowable(secCtr,
	                                      rbh.getMsg("error_deleting_sos"),
	                                      ex);
	        return false;
	    }

	    try {
	        SecuredUserDM secUserDM =
	            NetworkMRHelper.getSecuredUserDM(secCtr.routingID);

	        SecuredUser[] secUsers = secUserDM.getListByRole(role.getObjectID());

	        // A null user list counts as no users, so the loop is skipped.
	        if (secUsers != null)
	        {
	            for (int i = 0 ; i < secUsers.length ; i++)
	            {
	                logger.trace("Deleting " + secUsers[i]);
	                secUserDM.delete(secUsers[i]);
	            }
	        }
	    } catch (Exception ex) {
	        logger.debug("Couldn't delete SecuredObjects for role!", ex);
	        ThrowableDialog.showThrowable(secCtr,
	                                      rbh.getMsg("error_deleting_users"),
	                                      ex);
	        return false;
	    }

	    // Finally, delete the role itself.
	    try {
	        secRoleDM.delete(role);
	    } catch (Exception ex) {
	        logger.debug("Couldn't delete role!", ex);
	        ThrowableDialog.showThrowable(secCtr,
	                                      rbh.getMsg("error_deleting_role"),
	                                      ex);
	        return false;
	    }

	    return true;
	}

	/**
	 * Fetches the user list and opens RolePropertiesDialog with the role, users, isCopy and
	 * readOnly. A cancellable progress dialog is shown while the security center has not yet
	 * loaded its user list. If the user cancels, no dialog or error appears, and finished only
	 * hides the progress dialog instead of reloading.
	 */
	private void showRolePropertiesDialog(final SecuredRole role, final boolean isCopy)
	{
		final ActionProgressDialog cancelDialog =
			new ActionProgressDialog(secCtr, rbh.getText("title"), rbh.getText("loading_profiles"), false);

	    secCtr.suspendAndRun(new SwingWorkerTarget()
	    {
	        int selectedRow = -1;

	        public void construct()
	        {
	        	// Fixed server label, used only in the messages below.
	        	String serverType = "AS400";
	        	if (!secCtr.isUserListLoaded()) {
	        		// Shown through invokeLater so it appears on the event thread while construct
	        		// goes on fetching the user list.
	        		showCancelDialog();
	        	}
		        selectedRow = roleTable.getSelectedRow();

		        try {

		        	String[] allUsers = null;
		        	allUsers = secCtr.getAS400UserList();

                    if (!cancelDialog.isCancelled()) {
                        cancelDialog.finished();

                        if (allUsers != null) {
                        	new RolePropertiesDialog(secCtr).loadAndShow(role, allUsers, isCopy, readOnly);
                        } else {
                            // A null user list means no users were found: a message is shown
                            // instead of the properties dialog.
                            JOptionPane.showMessageDialog(secCtr, rbh.getMsg("no_users_found", serverType));
                        }
                    }
                } catch (Exception ex) {
                    // Errors are shown only when the user has not cancelled; after a cancel they
                    // are dropped silently.
                    if (!cancelDialog.isCancelled()) {
                        logger.debug("Couldn't get user list for " + serverType, ex);
                        ThrowableDialog.showThrowable(secCtr, rbh.getMsg("error_getting_available_users", serverType), ex);
                    }
                }
	        }

	        public void finished()
	        {
	            if (!cancelDialog.isCancelled())
	                loadRoles(selectedRow);
	            else
	                cancelDialog.setVisible(false);
	        }

	        public void showCancelDialog() {
	        	SwingUtilities.invokeLater(new Runnable() {
	        		public void run() {
	        			cancelDialog.showCentered();

	        		}
	        	});
	        }
	    });
	}

	//------------------------------------------------------------------
	// Inner classes
	//------------------------------------------------------------------
	private class RolesTableModel extends DefaultTableModel
	{
	    private SecuredRole[] roles = null;

	    public RolesTableModel()
	    {
	        // Call DefaultTableModel's constructor
	        super(colNames, 0);
	    }

	    /**
	     * Declaring column 0 as ImageIcon makes the table render the icon instead of its text.
	     */
	    public Class getColumnClass(int col)
	    {
	        if (col == 0)
	            return ImageIcon.class;

	        return String.class;
	    }

	    /**
	     * Row and column counts come from colNames and the roles array; the storage built into
	     * DefaultTableModel is not used for the data.
	     */
	    public int getColumnCount()
	    {
	        return colNames.length;
	    }

	    public int getRowCount()
	    {
	        if (roles == null)
	            return 0;

	        return roles.length;
	    }

	    /**
	     * Bounds-checked access used by the actions; returns null for -1, meaning no selection,
	     * and for indexes past the current array.
	     */
	    public SecuredRole getRow(int row)
	    {
	        if (row >= 0 && row < getRowCount())
	            return roles[row];

	        return null;
	    }

	    /**
	     * Rows out of range and columns other than 0, 1 or 2 yield null.
	     */
	    public Object getValueAt(int row, int col)
	    {
	        Object retval = null;
	        if (row >= 0 && row < getRowCount())
	        {
	            switch (col)
	            {
	            case 0:
	                int type = roles[row].getType();

	                if (type >= 0 && type < roleIcons.length)
	                    retval = roleIcons[type];

	                break;

	            case 1:
	                retval = roles[row].getName();
	                break;

	            case 2:
	                retval = roles[row].getDescription();
	                break;
	            }
	        }

	        return retval;
	    }

	    /**
	     * Replaces the whole array, where null means zero rows, and fires a full data-changed
	     * event; that event clears the table's selection, and loadRoles restores it in finished.
	     */
	    public void setRoles(SecuredRole[] roles)
	    {
	        this.roles = roles;
	        fireTableDataChanged();
	    }
	}
}
