/*
 * Modal dialog for a product's security setup, created only through launchDialog. The private
 * constructor builds an enable-security checkbox, a RolesPanel and OK/Cancel buttons. loadAndShow
 * then fetches the SecuritySetup for the routing ID, fills the checkbox and roles panel, applies
 * read-only mode if asked, and shows the dialog centred. OK copies the checkbox state into the
 * loaded SecuritySetup, saves it and closes; Cancel only closes. Helpers also report whether
 * secured users exist and supply a filtered host user list, fetched once and cached.
 */
package com.elratia.network.gui.explorer.security;

import com.elratia.common.as400.dm.AS400MRHelper;
import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.dm.IUserListManager;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.tl.ex.RemoteManagerNotFoundException;
import com.elratia.network.core.busobj.SecuredUser;
import com.elratia.network.core.busobj.SecuritySetup;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.SecuredUserDM;
import com.elratia.network.core.dm.SecuritySetupDM;
import com.elratia.network.gui.NETHelpManager;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SecurityCenter extends HSJDialog
{
    private final static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(SecurityCenter.class.getName());
    private final static Logger logger = LogManager.getLogger(SecurityCenter.class);
    
    // Product on which the security setup is being used
    ProductIID routingID = null;

    // We need a Security Setup Object
    private SecuritySetupDM secSetupDM = null;
    /**
     * Loaded in loadAndShow, then changed and saved by okButtonAction, so OK depends on a
     * successful load.
     */
    private SecuritySetup secSetup = null;

    // We need a pointer to the Secured User Object
    private SecuredUserDM secUserDM = null;

    // Cached user list, so it is fetched from the mid-tier only once
    private Vector userVector = null;

    // GUI Objects:
    // Top: Enable Security Checkbox
    private JCheckBox enableSecurityCkBox = null;

    // Middle: Role panel holds users assigned to this role
    private RolesPanel rolesPanel = null;    

    // Bottom Panel: Ok/Cancel Buttons
    private JButton okButton = null;
    private JButton cancelButton = null;

    
    /**
     * Private, so instances come only from launchDialog, which then calls loadAndShow to fill and
     * display the dialog.
     */
    private SecurityCenter(Frame parent, ProductIID routingID)
    {
        super(parent, true);

        setTitle(rbh.getMsg("title"));

        this.routingID = routingID;
        buildGUI();

        addListeners();
    }

    private void addListeners()
    {
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                okButtonAction();
            }
        });

        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                cancelButtonAction();
            }
        });
    }

    /**
     * The user manager is fetched on the first call and kept for later ones. The method returns
     * true only for a non-null, non-empty list. Any failure is shown in an error dialog and gives
     * false.
     */
    boolean areSecuredUsersDefined()
    {
        boolean retval = false;
        SecuredUser[] secUsers = null;

        try
        {
            if (secUserDM == null)
            {
                secUserDM = NetworkMRHelper.getSecuredUserDM(routingID);
            }

            secUsers = secUserDM.getList();

            if (secUsers != null && secUsers.length > 0)
            {
                logger.trace(secUsers.length + " Secured Users currently defined.");
                retval = true;
            }
        }
        catch (Exception ex)
        {
            logger.debug("Could not get list of Secured Users", ex);
            ThrowableDialog.showThrowable(this, rbh.getMsg("secured_user_retrieve_error"), ex);
        }

        return retval;
    }

    private void buildGUI()
    {
        getContentPane().setLayout(new GridBagLayout());
        // Layout, top to bottom: the enable-security checkbox, the roles
        // panel, and a right-justified OK/Cancel button panel.
        JPanel buttonPanel = null;

        enableSecurityCkBox = new JCheckBox(rbh.getMsg("enable_security"));

        getContentPane().add(enableSecurityCkBox,
                             new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                    GridBagConstraints.WEST,
                                                    GridBagConstraints.NONE,
                                                    new Insets(6, 6, 6, 6), 0, 0));

        rolesPanel = new RolesPanel(this);

        getContentPane().add(rolesPanel,
                             new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                                                    GridBagConstraints.NORTHWEST,
                                                    GridBagConstraints.BOTH,
                                                    new Insets(0, 0, 0, 0), 0, 0));

        /////// BOTTOM PANEL HERE ///////////
        buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 6));

        okButton = new JButton(rbh.getStdMsg("ok"));
        buttonPanel.add(okButton);
        cancelButton = new JButton(rbh.getStdMsg("cancel"));
        buttonPanel.add(cancelButton);

        getContentPane().add(buttonPanel,
                             new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
                                                    GridBagConstraints.NORTHWEST,
                                                    GridBagConstraints.HORIZONTAL,
                                                    new Insets(0, 0, 0, 0), 0, 0));

        // Registers the cancel and default buttons and the help topic with the HSJDialog base
        // class.
        setCancelButton(cancelButton);
        setDefaultButton(okButton);
        setDefaultHelp(NETHelpManager.NET_SECURITY_CENTER);
    }

    /**
     * The first call fetches users for the current identity, drops the five named accounts
     * ignoring case, and caches the rest. For example, host users ["rbtadmin", "USER1"] give
     * ["USER1"]. Later calls skip the host. Each call returns a fresh array, so callers can't
     * change the cache through it. If the fetch throws, userVector stays null and the next call
     * tries again.
     */
    String[] getAS400UserList()
        throws ResourceUnavailableException
    {
        String[] userList = null;
        if (userVector == null)
        {
            IUserListManager ulMgr = AS400MRHelper.getUserListManager(routingID);
            userList = ulMgr.getUsers(CurrentUser.getInstance().getIdentity(), null);

            Vector displayableUsers = new Vector();

            for (int i = 0; i < userList.length; ++i)
            {
                if (userList[i].equalsIgnoreCase("RBTNETH")
                        || userList[i].equalsIgnoreCase("RBTNETN")
                        || userList[i].equalsIgnoreCase("RBTNETPT")
                        || userList[i].equalsIgnoreCase("RBTUSER")
                        || userList[i].equalsIgnoreCase("RBTADMIN"))
                {
                    // don't do anything
                }
                else
                {
                    displayableUsers.add(userList[i]);
                }
            }
            userVector = new Vector(displayableUsers);
        }

        userList = new String[userVector.size()];
        userVector.toArray(userList);

        return userList;
    }

    /**
     * Read-only mode is applied before the dialog is shown. If fetching the setup or initialising
     * the roles panel fails, the error is shown and the dialog is never displayed.
     */
    private void loadAndShow(boolean readOnly)
    {
        try
        {
            secSetupDM = NetworkMRHelper.getSecuritySetupDM(routingID);
            secSetup = secSetupDM.get();
            enableSecurityCkBox.setSelected(secSetup.getUseSecurity());

            rolesPanel.setInitialValues();

            if (readOnly)
            {
                setDialogToReadOnlyMode(okButton, cancelButton);
                this.rolesPanel.setReadOnly(readOnly);
            }


            showCentered();
        }
        catch (Exception ex)
        {
            logger.debug("Couldn't load security settings", ex);
            ThrowableDialog.showThrowable(this, rbh.getMsg("security_settings_load_error"), ex);
        }
    }

    /**
     * The security setup manager is looked up again before saving rather than reused. If the
     * remote manager can't be found, a dedicated error dialog appears. On any failure the dialog
     * stays open so the user can retry or cancel.
     */
    private void okButtonAction()
    {
        logger.trace("OK button pressed");

        boolean isOKToSave = true;
        try
        {
            // First save the information on this panel...
            secSetup.setUseSecurity(this.enableSecurityCkBox.isSelected());

            if (isOKToSave)
            {
                // Have the DataManager send the object to the mid-tier
                secSetupDM = NetworkMRHelper.getSecuritySetupDM(routingID);
                secSetupDM.save(secSetup);
            
                // And we're done
                cancelButtonAction();
            }
        }
        catch (RemoteManagerNotFoundException ex)
        {
            ThrowableDialog td = ThrowableDialog.create(2, this,
                rbh.getStdMsg("can_not_save"), rbh.getStdMsg("host_no_longer_available"), ex);
            td.showCentered();
            return;
        }
        catch (Exception ex)
        {
            logger.debug("Couldn't save security settings", ex);
            ThrowableDialog.showThrowable(this, rbh.getMsg("security_settings_save_error"), ex);
        }
    }    

    /**
     * True once getAS400UserList has filled its cache.
     */
    public boolean isUserListLoaded()
    {
        return userVector != null;
    }
    
    /**
     * Also the closing path after a successful OK; logs, then closes through the base class.
     */
    public void cancelButtonAction()
    {
        logger.trace("Exiting Security Center");
        super.cancelButtonAction();
    }
    
    /**
     * The dialog is created here and then displayed by loadAndShow; if loading fails, it is never
     * shown.
     */
    public static void launchDialog(Frame parent, ProductIID routingID, boolean readOnly)
    {
        SecurityCenter securityCenter = new SecurityCenter(parent, routingID);
        
        logger.trace("routingID=" + routingID);
        securityCenter.loadAndShow(readOnly);
    }
}
