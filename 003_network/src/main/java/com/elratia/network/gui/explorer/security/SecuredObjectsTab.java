/*
 * Shows a role's secured objects in a sorted list, beside four radio buttons that display and edit
 * the access right of the selected object. The owning RolePropertiesDialog calls setInitialValues
 * first. That call gets a SecuredObjectDM for the dialog's routing ID and fills the list.
 * Selecting a row copies its rights into the radios and records it in lastSelectedObj, and
 * clicking a radio writes the new right straight back onto that object. saveSettings later stamps
 * every listed object with the role's object ID and saves it through the secObjDM set during
 * loading, so it must run after setInitialValues.
 */
package com.elratia.network.gui.explorer.security;

import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.SecuredObject;
import com.elratia.network.core.busobj.SecuredRole;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.SecuredObjectDM;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SecuredObjectsTab extends JPanel
{
    /**
     * The list returns this as its preferred viewport size, so the scroll pane asks for 200 by 150
     * pixels however many objects are loaded.
     */
    private final static Dimension LIST_DIMENSION = new Dimension(200, 150);

    private final static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(SecuredObjectsTab.class);
    private final static Logger logger = LogManager.getLogger(SecuredObjectsTab.class);

    /**
     * setListData uses this one shared comparator to order objects by description.
     */
    private final static SecuredObjectComparator SECURED_OBJECT_COMPARATOR = new SecuredObjectComparator();

    /**
     * Owning dialog: its routingID selects the data manager, and it is the parent for error
     * dialogs.
     */
    private RolePropertiesDialog rpd = null;
    /**
     * setInitialValues assigns this and saveSettings reuses it, so objects are saved through the
     * same data manager they were loaded from.
     */
    private SecuredObjectDM secObjDM = null;
    private SecuredRole role = null;
    /**
     * The object the radio buttons edit: the list selection listener sets it and each radio's
     * action listener writes its rights.
     */
    private SecuredObject lastSelectedObj = null;

    // GUI Objects:
    private JList secObjList = null;
    /**
     * Holds SecuredObject instances in sorted order; the selection listener and saveSettings cast
     * its elements back to SecuredObject.
     */
    private DefaultListModel model = null;

    private JRadioButton excludeRadio = null;
    private JRadioButton changeRadio = null;
    private JRadioButton viewOnlyRadio = null;
    private JRadioButton useRadio = null;

    /**
     * When true, the selection listener stops changing which radios are enabled.
     */
    private boolean readOnlyMode = false;

    /**
     * buildGUI must run before addListeners, because the listeners attach to the list and radios
     * that buildGUI creates.
     */
    public SecuredObjectsTab(RolePropertiesDialog rpd)
    {
        this.rpd = rpd;
        buildGUI();
        addListeners();
        setName(rbh.getMsg("title"));
    }

    private void buildGUI()
    {
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(6,6,6,6);
        gbc.gridy = 0;

        model = new DefaultListModel();
        secObjList = new JList(model)
        {
            @Override
            public Dimension getPreferredScrollableViewportSize()
            {
                return LIST_DIMENSION;
            }
        };
        secObjList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The list cell has zero weight, so extra space goes to the access-rights panel, which is
        // added next with weights of 1.0.
        add(new JScrollPane(secObjList), gbc);

        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        add(createAccessRightsPanel(), gbc);
    }

    /**
     * gridy stays RELATIVE, so each radio lands on its own row in column 0. All four share one
     * ButtonGroup, so only one can be selected. A blank label with full weight takes the spare
     * space and keeps the radios pinned to the top left.
     */
    private JPanel createAccessRightsPanel()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        ButtonGroup bg = new ButtonGroup();

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(6,6,0,6);
        gbc.gridx = 0;

        panel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), rbh.getMsg("access_rights")));

        excludeRadio = new JRadioButton(rbh.getMsg("exclude"));
        // The mnemonic is the first character of the bundle string, so each mnemonic key must
        // resolve to a non-empty value.
        excludeRadio.setMnemonic(rbh.getMsg("exclude_mnemonic").charAt(0));
        changeRadio = new JRadioButton(rbh.getMsg("change"));
        changeRadio.setMnemonic(rbh.getMsg("change_mnemonic").charAt(0));
        viewOnlyRadio = new JRadioButton(rbh.getMsg("view_only"));
        viewOnlyRadio.setMnemonic(rbh.getMsg("view_only_mnemonic").charAt(0));
        useRadio = new JRadioButton(rbh.getMsg("use"));
        useRadio.setMnemonic(rbh.getMsg("use_mnemonic").charAt(0));

        bg.add(excludeRadio);
        bg.add(changeRadio);
        bg.add(viewOnlyRadio);
        bg.add(useRadio);

        panel.add(excludeRadio, gbc);
        panel.add(changeRadio, gbc);
        panel.add(viewOnlyRadio, gbc);
        panel.add(useRadio, gbc);

        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        panel.add(new JLabel(" "), gbc);

        return panel;
    }

    private void addListeners()
    {
        // Rights codes: 1 = exclude, 2 = change, 3 = view only, 4 = use
        excludeRadio.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                // Changes the SecuredObject held in the model directly; nothing reaches the data
                // manager until saveSettings runs.
                lastSelectedObj.setRights(SecuredObject.RIGHTS_EXCLUDE);
                // Returns focus to the list so the arrow keys keep moving through objects after a
                // right is chosen.
                secObjList.requestFocusInWindow();
            }
        });

        changeRadio.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                lastSelectedObj.setRights(SecuredObject.RIGHTS_CHANGE);
                secObjList.requestFocusInWindow();
            }
        });

        viewOnlyRadio.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                lastSelectedObj.setRights(SecuredObject.RIGHTS_VIEW);
                secObjList.requestFocusInWindow();
            }
        });

        useRadio.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                lastSelectedObj.setRights(SecuredObject.RIGHTS_USE);
                secObjList.requestFocusInWindow();
            }
        });

        secObjList.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent ev)
            {
                // A negative index is ignored, leaving lastSelectedObj and the radios as they
                // were; this happens when the selection is cleared, for example when setListData
                // clears the model.
                int selectedIndex = secObjList.getSelectedIndex();
                if (selectedIndex >= 0)
                {
                    SecuredObject secObj = (SecuredObject)model.get(selectedIndex);
                    int type = secObj.getType();

                    lastSelectedObj = secObj;

                    // A rights value other than the four constants leaves the radio group
                    // unchanged.
                    switch (secObj.getRights())
                    {
                        case SecuredObject.RIGHTS_EXCLUDE :
                            excludeRadio.setSelected(true);
                            break;
                        case SecuredObject.RIGHTS_CHANGE :
                            changeRadio.setSelected(true);
                            break;
                        case SecuredObject.RIGHTS_VIEW :
                            viewOnlyRadio.setSelected(true);
                            break;
                        case SecuredObject.RIGHTS_USE :
                            useRadio.setSelected(true);
                            break;
                        default :
                            break;
                    }

                    // For roles that are neither the provided type nor read-only, enablement
                    // follows the object type: data objects allow change and view only, and
                    // function objects allow use. For example, selecting a function object enables
                    // use and disables change and view only. Exclude is not touched here.
                    if ((role.getType() != SecuredRole.TYPE_HS_PROVIDED) && !readOnlyMode)
                    {
                        changeRadio.setEnabled(type == SecuredObject.TYPE_DATA);
                        viewOnlyRadio.setEnabled(type == SecuredObject.TYPE_DATA);
                        useRadio.setEnabled(type == SecuredObject.TYPE_FUNCTION);
                    }
                }
            }
        });
    }

    /**
     * A null array just empties the list. Sorting happens in place, so the caller's array is
     * reordered too.
     */
    private void setListData(Object[] data)
    {
        model.clear();
        if (data != null)
        {
            Arrays.sort(data, SECURED_OBJECT_COMPARATOR);
            for (int i = 0; i < data.length; i++)
                model.addElement(data[i]);
        }
    }

    /**
     * Starts with exclude selected and disables all radios for roles of the provided type. A copy
     * asks createForRole. A role with object ID 0 gets createNew. Any other role has its stored
     * list fetched. On failure the error is shown and secObjs stays null, so the list ends up
     * empty. Selecting row 0 fires the selection listener, which syncs the radios with the first
     * object.
     */
    void setInitialValues(SecuredRole role, boolean isCopy)
    {
        SecuredObject[] secObjs = null;
        this.role = role;

        excludeRadio.setSelected(true);

        if (role.getType() == SecuredRole.TYPE_HS_PROVIDED)
        {
            excludeRadio.setEnabled(false);
            changeRadio.setEnabled(false);
            viewOnlyRadio.setEnabled(false);
            useRadio.setEnabled(false);
        }

        try
        {
            secObjDM = NetworkMRHelper.getSecuredObjectDM(rpd.routingID);

            if (isCopy)
            {
                logger.trace("Trying to copy SecObj list from Role=" + role + ", roleObjID=" + role.getObjectID());
                secObjs = secObjDM.createForRole(role);
            }
            else if (role.getObjectIDInt() == 0)
            {
                secObjs = secObjDM.createNew();
            }
            else
            {
                logger.trace("Trying to get SecObj list for Role=" + role + ", roleObjID=" + role.getObjectID());
                secObjs = secObjDM.getListByRole(role.getObjectID());
            }
        }
        catch (Exception ex)
        {
            logger.debug("Couldn't get list of secured objects", ex);
            ThrowableDialog.showThrowable(rpd, rbh.getMsg("title"), rbh.getMsg("error_getting_sos"), ex);
        }

        setListData(secObjs);
        if (model.getSize() > 0)
            secObjList.setSelectedIndex(0);
    }

    /**
     * Each object's role OID is set from the given role just before it is saved, so objects loaded
     * through createNew or createForRole pick up that role's current ID. Saves run one at a time,
     * and the first exception stops the loop, leaving later objects unsaved.
     */
    void saveSettings(SecuredRole role)
        throws ResourceUnavailableException,
               DataException
    {
        Object[] secObjs = model.toArray();

        this.role = role;
        logger.trace("SecuredObjectsTab.saveSettings()");

        // Save the list of secured objects
        if (secObjs != null)
        {
            for (int i = 0; i < secObjs.length; i++)
            {
                ((SecuredObject)secObjs[i]).setRoleOID(role.getObjectIDInt());
                secObjDM.save((SecuredObject)(secObjs[i]));
            }
        }
    }

    /**
     * Later selections leave radio enablement alone; the list itself is set enabled.
     */
    public void setReadOnlyMode()
    {
        readOnlyMode = true;
        secObjList.setEnabled(true);
    }

    /**
     * Orders SecuredObject elements by description in case-insensitive string order, so "alpha"
     * sorts before "Beta".
     */
    private static class SecuredObjectComparator implements Comparator
    {
        public boolean equals(Object obj)
        {
            return false;
        }

        public int compare(Object o1, Object o2)
        {
            SecuredObject so1 = (SecuredObject)o1;
            SecuredObject so2 = (SecuredObject)o2;
            return String.CASE_INSENSITIVE_ORDER.compare(so1.getDescription(), so2.getDescription());
        }
    }
}
