/*
 * Edits one security role (its name, description, enrolled users and secured-object settings) and
 * saves it through data managers obtained from the security center's routing ID. The constructor
 * builds the form and wires the buttons. loadAndShow then fills the form through setInitialValues
 * and shows the dialog. OK runs saveProperties on a worker. originalRoleUserHM, the users enrolled
 * at load time, is shared state: setInitialValues fills it and saveProperties compares it with the
 * final selection, so a load must come before a save. The role object passed in is changed in
 * place during both load and save.
 */
package com.elratia.network.gui.explorer.security;

import com.elratia.common.client.components.DualListSelectorPanel;
import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.HSJTextField;
import com.elratia.common.client.components.RestrictedInputTextField;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.core.access.ExistsAlreadyException;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.network.core.busobj.SecuredRole;
import com.elratia.network.core.busobj.SecuredUser;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.SecuredRoleDM;
import com.elratia.network.core.dm.SecuredUserDM;
import com.elratia.network.gui.NETHelpManager;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds the role being edited and the user data manager between loading and saving; both are set
 * by loadAndShow and used again when OK is pressed.
 */
public class RolePropertiesDialog extends HSJDialog {
   private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(RolePropertiesDialog.class.getName());
   private static final Logger logger = LogManager.getLogger(RolePropertiesDialog.class);

   private JButton okButton;
   private DualListSelectorPanel userSelectorTab;

   private RestrictedInputTextField nameTF;
   private JButton cancelButton;
   private SecuredUserDM secUserDM;
   /**
    * Maps each trimmed user name to the SecuredUser enrolled when the dialog loaded. It stays null
    * for a copy or a role whose object ID is not positive, so every selected user then counts as
    * new.
    */
   private HashMap originalRoleUserHM;
   private RestrictedInputTextField descriptionTF;
   private SecuredObjectsTab securedObjectsTab;

   private SecurityCenter secCtr = null;

   private SecuredRole role = null;
   /**
    * Copied from the security center, but the load and save code reads secCtr.routingID directly.
    */
   ProductIID routingID = null;
   private SecuredRoleDM secRoleDM = null;
   private JTabbedPane tabbedPane;

   public RolePropertiesDialog(SecurityCenter secCtr) {
      super(secCtr);

      this.secUserDM = null;
      this.secRoleDM = null;
      this.originalRoleUserHM = null;

      this.secCtr = secCtr;
      this.routingID = secCtr.routingID;

      setTitle(rbh.getMsg("title"));
      buildGUI();
      addListeners();
   }

   private void buildGUI() {
      Container cp = getContentPane();
      GridBagConstraints gbc = null;
      JPanel buttonPanel = null;

      cp.setLayout(new GridBagLayout());

      gbc = new GridBagConstraints();
      gbc.anchor = GridBagConstraints.WEST;
      gbc.gridy = 0;
      gbc.insets = new Insets(6, 12, 6, 6);

      cp.add(new JLabel(rbh.getMsg("role")), gbc);
      nameTF = new RestrictedInputTextField(20, false, RestrictedInputTextField.FORCE_UPPERCASE);
      // Minimum and preferred size come from a 15-column HSJTextField, so GridBagLayout cannot
      // shrink the field below that width when the dialog is narrow.
      Dimension d = (new HSJTextField(15)).getPreferredSize();
      nameTF.setMinimumSize(d);
      nameTF.setPreferredSize(d);
      cp.add(nameTF, gbc);

      ++gbc.gridy;
      cp.add(new JLabel(rbh.getMsg("description")), gbc);
      descriptionTF = new RestrictedInputTextField(50, false);
      d = (new HSJTextField(30)).getPreferredSize();
      descriptionTF.setMinimumSize(d);
      descriptionTF.setPreferredSize(d);
      cp.add(descriptionTF, gbc);

      ++gbc.gridy;
      gbc.gridwidth = 2;
      // Fill 1 is GridBagConstraints.BOTH; with both weights at 1 the tabbed pane spans both
      // columns and takes all spare space.
      gbc.fill = 1;
      gbc.insets = new Insets(6, 6, 6, 6);
      gbc.weightx = 1.0D;
      gbc.weighty = 1.0D;
      this.tabbedPane = new JTabbedPane();
      this.tabbedPane.setBorder(new EmptyBorder(6, 6, 6, 6));
      cp.add(this.tabbedPane, gbc);

      // Weights are reset so the button row added later takes no spare space; gridwidth 2 and fill
      // are still in effect for it.
      gbc.weightx = 0.0D;
      gbc.weighty = 0.0D;
      this.userSelectorTab = new SecuredRoleDualListSelectorPanel(this);
      this.userSelectorTab.setListWidth(150);
      this.userSelectorTab.setName(rbh.getMsg("role_users"));
      // Each mnemonic is the first character of its own resource message, so that message must not
      // be empty.
      this.userSelectorTab.setLeftCategoryName(rbh.getMsg("available_user_profiles"), rbh.getMsg("available_user_profiles_mnemonic").charAt(0));
      this.userSelectorTab.setRightCategoryName(rbh.getMsg("enrolled_user_profiles"), rbh.getMsg("enrolled_user_profiles_mnemonic").charAt(0));
      this.userSelectorTab.setManualInputName(rbh.getText("manual_input"));
      this.userSelectorTab.setShiftRightButtonLabel(rbh.getMsg("enroll"), rbh.getMsg("enroll").charAt(0));
      this.tabbedPane.add(this.userSelectorTab);

      this.securedObjectsTab = new SecuredObjectsTab(this);
      this.tabbedPane.add(this.securedObjectsTab);

      // Alignment 2 is FlowLayout.RIGHT, which keeps OK and Cancel at the right edge.
      buttonPanel = new JPanel(new FlowLayout(2, 6, 6));

      this.okButton = new JButton(rbh.getStdMsg("ok"));
      buttonPanel.add(this.okButton);
      this.cancelButton = new JButton(rbh.getStdMsg("cancel"));
      buttonPanel.add(this.cancelButton);

      ++gbc.gridy;
      cp.add(buttonPanel, gbc);

      setCancelButton(this.cancelButton);
      setDefaultButton(this.okButton);

      setDefaultHelp(NETHelpManager.NET_ROLE_PROPS);
   }

   private void addListeners() {
      this.okButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ev) {
            RolePropertiesDialog.this.okButtonAction();
         }
      });
      this.cancelButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ev) {
            RolePropertiesDialog.this.cancelButtonAction();
         }
      });
   }

   /**
    * The type is changed before setInitialValues runs, so a copy of a built-in role keeps its name
    * and description fields editable.
    */
   void loadAndShow(SecuredRole role, String[] allUsers, boolean isCopy, boolean readOnly) {
      this.role = role;
      // a copy of a built-in role becomes a user-defined role
      if (role.getType() == SecuredRole.TYPE_HS_PROVIDED && isCopy) {
         this.role.setType(SecuredRole.TYPE_USER_DEFINED);
      }

      setInitialValues(allUsers, isCopy);
      if (readOnly) {
         setDialogToReadOnlyMode(this.okButton, this.cancelButton);
         this.securedObjectsTab.setReadOnlyMode();
      }

      showCentered();
   }

   /**
    * Returns the raw field text; saveProperties trims it before storing it on the role.
    */
   public String getRoleName() {
      return this.nameTF.getText();
   }

   /**
    * For a copy, the name and description fields start blank and enrolled users are not loaded, so
    * the copy starts with no enrolled users.
    */
   private void setInitialValues(String[] allUsers, boolean isCopy) {
      HashSet allUsersHS = null;

      if (!isCopy) {
         this.nameTF.setText(this.role.getName());
         this.descriptionTF.setText(this.role.getDescription());
      }

      if (this.role.getType() == SecuredRole.TYPE_HS_PROVIDED) {
         this.nameTF.setEditable(false);
         this.descriptionTF.setEditable(false);
      }

      // Names are trimmed so they match the trimmed names of enrolled users, and the set drops
      // duplicate names.
      allUsersHS = new HashSet(allUsers.length, 1.1F);
      for(int i = 0; i < allUsers.length; ++i) {
         allUsersHS.add(allUsers[i].trim());
      }

      try {
         String[] availableUsers = null;
         Vector validOriginalRoleUserVector = null;

         SecuredUser[] enrolledSecureUsers = null;

         // The user manager stored here is reused by saveProperties, which has no other way to
         // obtain it.
         this.secUserDM = NetworkMRHelper.getSecuredUserDM(this.secCtr.routingID);
         ((SecuredRoleDualListSelectorPanel)this.userSelectorTab).setSecuredUserDM(this.secUserDM);
         this.secRoleDM = NetworkMRHelper.getSecuredRoleDM(this.secCtr.routingID);
         ((SecuredRoleDualListSelectorPanel)this.userSelectorTab).setSecuredRoleDM(this.secRoleDM);

         // Example: allUsers {"A ", "B", "C"} with A enrolled gives available {B, C}, enrolled [A]
         // and originalRoleUserHM {A→its SecuredUser}.
         if (this.role.getObjectIDInt() > 0 && !isCopy) {
            enrolledSecureUsers = this.secUserDM.getListByRole(this.role.getObjectID());

            this.originalRoleUserHM = new HashMap();

            if (enrolledSecureUsers != null) {
               validOriginalRoleUserVector = new Vector(enrolledSecureUsers.length);

               for(int i = 0; i < enrolledSecureUsers.length; ++i) {
                  String userName = enrolledSecureUsers[i].getName().trim();
                  this.originalRoleUserHM.put(userName, enrolledSecureUsers[i]);

                  if (allUsersHS.contains(userName)) {
                     logger.trace("Removing enrolled user '" + userName + "' from available users list");
                     allUsersHS.remove(userName);
                  }

                  // An enrolled user is shown on the right even when it is not in allUsers.
                  validOriginalRoleUserVector.add(userName);
               }
            }
         }

         // The order of available users follows HashSet iteration, not the order of the input
         // array.
         availableUsers = new String[allUsersHS.size()];
         if (allUsersHS.size() > 0) {
            int i = 0;
            Iterator availUserIter = allUsersHS.iterator();
            while(availUserIter.hasNext()) {
               availableUsers[i] = (String)availUserIter.next();
               ++i;
            }
         }

         if (validOriginalRoleUserVector != null) {
            this.userSelectorTab.setInitialValues(availableUsers, validOriginalRoleUserVector.toArray());
         } else {
            this.userSelectorTab.setInitialValues(availableUsers, null);
         }
      } catch (Exception ex) {
         logger.debug("Couldn't get list of Secured Users", ex);
         ThrowableDialog.showThrowable(this, rbh.getMsg("title"), rbh.getMsg("error_getting_secured_users"), ex);
      }

      // The tab receives the role while it still has its source object ID; the ID is cleared
      // afterwards, so a copy reaches saveProperties with ID 0.
      this.securedObjectsTab.setInitialValues(this.role, isCopy);

      if (isCopy) {
         this.role.setObjectIDInt(0);
      }
   }

   /**
    * Returns true only if the role, the user changes and the secured objects are all saved. Each
    * stage that fails shows an error and returns false, and stages already written stay saved.
    */
   private boolean saveProperties() {
      SecuredRoleDM secRoleDM = null;

      try {
         // The required fields are checked before anything is written.
         ValidationHelper.validateReqFieldForNullAndBlank("Role", this.nameTF.getText());
         ValidationHelper.validateReqFieldForNullAndBlank("Description", this.descriptionTF.getText());
      } catch (Exception ex) {
         ThrowableDialog.showThrowable(this, ex.getMessage(), ex);

         return false;
      }

      logger.trace("Saving role");

      try {
         this.role.setName(this.nameTF.getText().trim());
         this.role.setDescription(this.descriptionTF.getText().trim());

         secRoleDM = NetworkMRHelper.getSecuredRoleDM(this.secCtr.routingID);

         logger.trace("Role pre-save oid=" + this.role.getObjectIDInt());
         // The role returned by save replaces the field, because new SecuredUser rows and the
         // secured-objects save need its post-save object ID, which a new role or a copy gets
         // here.
         this.role = secRoleDM.save(this.role);
         logger.trace("Role post-save oid=" + this.role.getObjectIDInt());
      } catch (ExistsAlreadyException ex) {
         ThrowableDialog.showThrowable(this, ex.getMessage(), ex);
         return false;
      } catch (Exception ex) {
         logger.debug("Error while saving role", ex);
         ThrowableDialog.showThrowable(this, rbh.getMsg("error_saving_role"), ex);

         return false;
      }

      ArrayList newMemberList = new ArrayList();
      SecuredUser[] newArray;
      try {
         Object[] roleUsers = this.userSelectorTab.getRightCategoryItems();
         HashMap existingRoleUserHM = null;

         if (this.originalRoleUserHM != null) {
            // A working copy is used so originalRoleUserHM stays intact and a retry compares
            // against the same starting point. Entries left in the copy after the loop are the
            // users to unenrol.
            existingRoleUserHM = new HashMap(this.originalRoleUserHM);
         }

        logger.trace("Saving SecuredUser selections for Role");

         // Example: original {A, B} and selected [B, C]. B is removed from the copy and kept, C is
         // saved as new, and A is left in the copy and deleted.
         for(int i = 0; i < roleUsers.length; ++i) {
            String userName = (String)roleUsers[i];
            SecuredUser su = null;

            if (existingRoleUserHM != null) {
               su = (SecuredUser)existingRoleUserHM.remove(userName);
            }

            if (su == null) {
               logger.trace("Saving new SecuredUser '" + userName + "'");
               // The new row links the user name to the saved role's object ID.
               su = new SecuredUser(userName, this.role.getObjectIDInt());
               newMemberList.add(su);
            } else {
               logger.trace("Not saving existing SecuredUser '" + userName + "'");
            }
         }

         if (newMemberList.size() > 0) {
            newArray = new SecuredUser[newMemberList.size()];
            newMemberList.toArray(newArray);
            // Uses the manager fetched in setInitialValues.
            this.secUserDM.save(newArray);
         }

         if (existingRoleUserHM != null && existingRoleUserHM.size() > 0) {
            Collection usersToRemove = existingRoleUserHM.values();
            SecuredUser[] nukeArray = new SecuredUser[usersToRemove.size()];
            usersToRemove.toArray(nukeArray);
            // Deletion runs only after new members are saved; if saving members fails, nothing is
            // deleted.
            this.secUserDM.delete(nukeArray);
         }

         logger.trace("...done");
      } catch (Exception ex) {
         logger.debug("Exception when saving SecuredUsers for Role", ex);
         ThrowableDialog.showThrowable(this, rbh.getMsg("title"), rbh.getMsg("error_saving_secured_users"), ex);

         return false;
      }

      logger.trace("Saving Secured Objects settings");
      try {
         // Receives the saved role, so the settings refer to its current object ID.
         this.securedObjectsTab.saveSettings(this.role);
      } catch (Exception ex) {
         logger.debug("Error saving Secured Objects", ex);
         ThrowableDialog.showThrowable(this, rbh.getMsg("title"), rbh.getMsg("error_saving_sos"), ex);

         return false;
      }

      return true;
   }

   /**
    * The save runs through suspendAndRun, and its result goes to setAutoCloseWindow, so a failed
    * save can leave the dialog open with the user's edits for another attempt.
    */
   private void okButtonAction() {
      logger.trace("OK button pressed");
      suspendAndRun(new SwingWorkerTarget() {
         public void construct() {
            boolean savedOK = RolePropertiesDialog.this.saveProperties();

            setAutoCloseWindow(savedOK);
         }
      });
   }
}
