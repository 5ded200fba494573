/*
 * Presents an editable, ordered one-column table of library names and an ASP group combo box, and
 * saves both into the current user's identity. setObject fills the table from a list of strings,
 * an OS400LibraryList, or a UserIdentity whose list and group come from the OS400ProfileDM
 * manager, and fills the combo with *SYSBAS plus qualifying ASP groups. getObject reads the table
 * back as a new list. prepareForSave checks the group and each library, and then saveObject writes
 * them through updateLiblInUserIdentity. The static show method records the parent frame that the
 * Import button's job description finder later uses.
 */
package com.elratia.common.client.components;

import com.elratia.common.as400.busobj.ASP;
import com.elratia.common.as400.busobj.OS400LibraryList;
import com.elratia.common.as400.busobj.OS400Object;
import com.elratia.common.as400.dm.AS400MRHelper;
import com.elratia.common.as400.dm.ILibraryManager;
import com.elratia.common.as400.dm.OS400ProfileDM;
import com.elratia.common.as400.util.ASPAPI;
import com.elratia.common.as400.util.OS400ObjectNameValidator;
import com.elratia.common.client.components.table.AbstractOrderedTableModel;
import com.elratia.common.client.components.table.CompositeCellEditorKeyListener;
import com.elratia.common.client.components.table.OrderedTablePanel;
import com.elratia.common.client.components.table.PromptingTextCellEditor;
import com.elratia.common.client.components.table.SimpleCellEditorTabListener;
import com.elratia.common.client.os400.LibraryFinder;
import com.elratia.common.client.os400.ObjectFinder;
import com.elratia.common.client.util.CommonHelpManager;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.InstalledProduct;
import com.elratia.common.core.busobj.InstalledProducts;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

/**
 * A Library List Properties panel. It can be shown in a dialog by using the
 * {@link #showEditLibraryListPropertiesPanel(Frame, BasicIdentifier)} static method,
 * which lets the user work with the library list and save it, or close the panel
 * to abandon any changes.
 * It provides special save support to take care of saving user profile library lists.
 * 
 */
public class EditLibraryListPropertiesPanel extends PropertiesPanel {

   /**
    * Shared source of every label, tooltip and error message text in this panel.
    */
   private static final ResourceBundleHandler rbh = ResourceBundleHandler
         .getHandler(EditLibraryListPropertiesPanel.class);

   /**
    * Static, so it is shared by all instances; it holds whatever frame the last
    * showEditLibraryListPropertiesPanel call stored, or null if that method was never called.
    */
   private static Frame myParent = null;

   private JPanel nameDescriptionPanel = new JPanel();
   private JLabel nameLabel = new JLabel();
   private RestrictedInputTextField nameTextField = new RestrictedInputTextField();

   private JPanel pnlHeader = new JPanel(new GridBagLayout());

   private Dimension comboBoxDim = new Dimension(120, 21);
   private JLabel lblASP = new JLabel();
   private RestrictedInputComboBox cmbASP = new RestrictedInputComboBox();

   private OrderedTablePanel libraryListTablePanel = new OrderedTablePanel();

   /**
    * ASP group in effect before validation. prepareForSave captures it and writes it back into the
    * identity on each rejecting exit and at the end.
    */
   private String oldASP = null;

   /**
    * Created lazily; when setObject receives an ArrayList, the existing object is reused and its
    * libraries are replaced.
    */
   private OS400LibraryList originalLibraryList = null;

   /**
    * Constructor which accepts a routing ID.
    * 
    * @param routingID
    */
   public EditLibraryListPropertiesPanel(BasicIdentifier routingID) {
      // The superclass is initialised first so getRoutingID is available to the table finder set
      // up during initialize.
      super(routingID);
      initialize();
   }

   public static void showEditLibraryListPropertiesPanel(Frame parent,
         BasicIdentifier routingID) {
      myParent = parent;
      // A fresh panel is built for each call, and the current user's identity is handed to the
      // dialog as the object to edit.
      PropertiesDialog.editShowAndSave(parent,
            new EditLibraryListPropertiesPanel(routingID), CurrentUser.getInstance().getIdentity());
   }

   /**
    * Layout must come before setupEditors, and setupLibraryListTable (called from jbInit) needs
    * the routing ID already set.
    */
   private void initialize() {

      setHelpMapID(CommonHelpManager.ID_OS400_OBJECT_FINDER);

      jbInit();
      setupEditors();
   }

   private Frame getMyParent() {
      return myParent;
   }

   private void setupEditors() {
      // Limits the name field to 10 characters and forces upper case.
      nameTextField.setup(10, true, RestrictedInputTextField.FORCE_UPPERCASE);
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.elratia.common.client.components.PropertiesPanel#setObject(java.lang.Object)
    */
   @Override
   public void setObject(Object data) {
      // Three kinds of data are accepted; any other type leaves originalLibraryList as it was, and
      // curAsp stays null unless a UserIdentity is given.
      UserIdentity userIdentity = null;
      String curAsp = null;
      // A raw ArrayList must hold only Strings, or the cast inside the loop throws
      // ClassCastException.
      if (data instanceof ArrayList) {
         if (originalLibraryList == null)
            originalLibraryList = new OS400LibraryList();
         ArrayList dataList = (ArrayList) data;

         ArrayList<String> libList = new ArrayList<String>(dataList.size());
         // converting elements from Object to String
         Iterator iter = dataList.iterator();
         while (iter.hasNext()) {
            libList.add((String) iter.next());
         }
         originalLibraryList.setLibraries(libList);
      } else if (data instanceof OS400LibraryList) {
         originalLibraryList = (OS400LibraryList) data;
      } else if (data instanceof UserIdentity) {
         userIdentity = (UserIdentity) data;
         // The profile manager is looked up by name prefix for this panel's routing ID.
         OS400ProfileDM opd = (OS400ProfileDM) ManagerRegistry.getManagerStartsWith(getRoutingID(),
               "COMMON.OS400ProfileDM");

         try {
            originalLibraryList = opd.getLocalLibraryList(userIdentity);
            curAsp = opd.getASPGroupName(userIdentity);

            // if we have no asp in our current identity, check what the user identity said.
            if (curAsp == null && userIdentity.getAspGroup() != null)
            {
               curAsp = userIdentity.getAspGroup();
            }
         } catch (ResourceUnavailableException ex) {
            // setObject cannot throw checked exceptions, so the lookup failure is rethrown
            // unchecked with a localized message.
            throw new RuntimeException(rbh.getText("error_getting_lib_list"), ex);
         }
      }

      // Guarantees the table model is never given a null list; for example, an unrecognised data
      // type with no earlier list ends up as an empty table.
      if (originalLibraryList == null)
         originalLibraryList = new OS400LibraryList();
      getLibraryListTableModel().setLibraries(originalLibraryList.getLibraries());

      cmbASP.addItem("*SYSBAS");
      // Only groups whose status is 4 or 2 are offered; groups with any other status are left out
      // of the combo.
      ASP[] asp = AS400MRHelper.getOS400SupportDM(getRoutingID()).getAspGroupList();
      for (int i = 0; i < asp.length; i++) {
         if (asp[i].getAspStatus() == 4
               || asp[i].getAspStatus() == 2) {
            cmbASP.addItem(asp[i].getAspGroup());
         }
      }
      // A null, blank or "*CURUSR" group falls back to *SYSBAS; for example, curAsp "*CURUSR"
      // selects "*SYSBAS" and curAsp becomes "*SYSBAS".
      if (curAsp != null && curAsp.trim().length() > 0 && !curAsp.equals("*CURUSR")) {
         cmbASP.setSelectedItem(curAsp);

      } else {
         cmbASP.setSelectedItem("*SYSBAS");
         curAsp = "*SYSBAS";
      }

      boolean isSysbas = true;

      // Dectect if the schedule data library is not *SYSBAS.
      // If it is not then disable the ASP field as we are not on *SYSBAS
      InstalledProducts ip = InstalledProducts.getInstance();
      // Looks up the installed product for application code 1 on this routing ID; when it is
      // absent or has no library, isSysbas stays true.
      InstalledProduct sched = ip.getInstalledProduct(InstalledProduct
            .getApplCode(1), getRoutingID());
      if (sched != null && sched.getLibraryName() != null) {
         String aspGroup = ASPAPI.getASPGroup(sched.getLibraryName(), CurrentUser.getInstance()
               .getIdentity(), getRoutingID());
         // A blank group, "*SYSBAS" or "*NONE" keeps the field enabled; any named group such as
         // "IASP1" disables it.
         if (aspGroup != null && aspGroup.trim().length() > 0 && !"*SYSBAS".equals(aspGroup)
               && !"*NONE".equals(aspGroup)) {
            isSysbas = false;
         }
      }

      // The label and the combo are always enabled or disabled together.
      lblASP.setEnabled(isSysbas);
      cmbASP.setEnabled(isSysbas);

   }

   /*
    * (non-Javadoc)
    * 
    * @see com.elratia.common.client.components.PropertiesPanel#getObject()
    */
   @Override
   public Object getObject() {
      // Builds a new list from the table rows in display order; blank rows added by the user are
      // included as empty strings.
      OS400LibraryList libl = new OS400LibraryList();
      String[] libs = getLibraryListTableModel().getLibraryNames();

      for (int i = 0; i < libs.length; i++)
         libl.addLibrary(libs[i]);

      return libl;
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.elratia.common.client.components.PropertiesPanel#getPreferredTitle()
    */
   @Override
   protected String getPreferredTitle() {
      return rbh.getText("libraryListProperties");
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.elratia.common.client.components.PropertiesPanel#loadObject(com.elratia.common.core.busobj.Proxy)
    */
   @Override
   public Object loadObject(Proxy key) {
      // No loading by key; the panel's content is supplied through setObject.
      return null;
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.elratia.common.client.components.PropertiesPanel#saveObject(java.lang.Object)
    */
   @Override
   public void saveObject(Object object) throws Exception {
      // Expects the OS400LibraryList produced by getObject.
      OS400LibraryList curList = (OS400LibraryList) object;
      String aspGroup = getSelectedAspGroup();
      // getSelectedAspGroup already maps *SYSBAS, *ALLAVL and "*" to null; a blank entry is
      // normalised to null here as well.
      if (aspGroup != null && aspGroup.trim().length() == 0) {
         aspGroup = null;
      }
      OS400ProfileDM opd = (OS400ProfileDM) ManagerRegistry.getManagerStartsWith(getRoutingID(),
            "COMMON.OS400ProfileDM");

      UserIdentity uidy = CurrentUser.getInstance().getIdentity();

      if (curList != null) {
         // The identity returned by updateLiblInUserIdentity replaces the current user's identity;
         // a null list leaves the identity untouched.
         CurrentUser.getInstance().setIdentity(opd.updateLiblInUserIdentity(uidy, curList, aspGroup));
      }
   }

   /**
    * Validates the ASP group and the libraries before saving.
    * 
    * @param object
    */
   @Override
   protected SavePrepareStatus prepareForSave(Object object) throws Exception {

      // Returns null to let the save go ahead, or a SavePrepareStatus with stopSave set after
      // showing the error; checks run in order: group exists, group instance, then each library.
      UserIdentity uidy = CurrentUser.getInstance().getIdentity();
      OS400LibraryList curList = (OS400LibraryList) object;
      String[] libraries = curList.getLibraries();
      String aspName = getSelectedAspGroup();
      ASP[] asp = AS400MRHelper.getOS400SupportDM(getRoutingID()).getAspGroupList();
      OS400ProfileDM opd = (OS400ProfileDM) ManagerRegistry.getManagerStartsWith(getRoutingID(),
            "COMMON.OS400ProfileDM");
      // The stored list, used to restore the identity's library list between the per-library
      // checks.
      OS400LibraryList oldList = opd.getLocalLibraryList(uidy);

      // back up the original ASP value.
      oldASP = opd.getASPGroupName(uidy);
      // Falls back to the identity's own group, and *SYSBAS from there becomes null so it compares
      // like "no group"; a *SYSBAS returned by getASPGroupName is kept as is.
      if (oldASP == null && uidy.getAspGroup() != null)
      {
         oldASP = uidy.getAspGroup();
         if (oldASP.equals("*SYSBAS")) {
            oldASP = null;
         }
      }

      // A named group must match an entry in the ASP group list exactly; for example, "IASP9" with
      // only "IASP1" listed is rejected with asp_name_not_exist.
      if (aspName != null && aspName.trim().length() > 0 && !aspName.equalsIgnoreCase("*SYSBAS")) {

         // With no ASP groups on the system, any named group is rejected.
         if (asp.length < 1)
         {
            SavePrepareStatus ss = new SavePrepareStatus(rbh.getMsg("asp_name_not_exist", aspName));
            JOptionPane.showMessageDialog(SwingUtilities //
                  .getWindowAncestor(this) //
                  , ss.getWarning() //
                  , rbh.getStdMsg("error_noun") //
                  , JOptionPane.ERROR_MESSAGE);
            ss.setStopSave(true); // Prevents save
            return ss;
         } else {
            boolean isOk = false;
            for (int i = 0; i < asp.length; i++) {
               if (asp[i].getAspGroup().equals(aspName)) {
                  isOk = true;
                  break;
               }
            }
            if (!isOk) {
               SavePrepareStatus ss = new SavePrepareStatus(rbh.getMsg("asp_name_not_exist",
                     aspName));
               JOptionPane.showMessageDialog(SwingUtilities //
                     .getWindowAncestor(this) //
                     , ss.getWarning() //
                     , rbh.getStdMsg("error_noun") //
                     , JOptionPane.ERROR_MESSAGE);
               ss.setStopSave(true); // Prevents save
               return ss;
            }
         }
      } else if (aspName != null && aspName.trim().length() < 1) {
         // A blank group is treated as *SYSBAS from here on.
         aspName = null;
      }

      // Switching to a group other than oldASP is refused when a product library is registered in
      // that group; keeping the same group skips the check.
      if (aspName != null)
      {
         // If ASP group is not current, then deny
         if (!aspName.equals(oldASP) && changingToDifferentInstance(aspName)) {
            SavePrepareStatus ss = new SavePrepareStatus(rbh.getMsg("registered_error", aspName));
            JOptionPane.showMessageDialog(SwingUtilities //
                  .getWindowAncestor(this) //
                  , ss.getWarning() //
                  , rbh.getStdMsg("error_noun") //
                  , JOptionPane.ERROR_MESSAGE);
            ss.setStopSave(true); // Prevents save
            return ss;
         }
      }

      // update the user identity with the new asp group
      uidy = opd.updateLiblInUserIdentity(uidy, oldList, aspName);

      // look for library in system liblst

      HashMap<String, String> systemLiblMap = new HashMap<String, String>();

      // If reading QSYSLIBL fails, the map stays empty and only the existence check runs.
      try {
         String[] systemLibl = (String[]) AS400MRHelper.getSystemValueManger(getRoutingID())
               .getSystemValue("QSYSLIBL");
         if (systemLibl != null && systemLibl.length > 0) {

            for (int i = 0; i < systemLibl.length; i++) {
               // Entries are trimmed so padded system value names match the table's names exactly.
               systemLiblMap.put(systemLibl[i].trim(), systemLibl[i].trim());
            }
         }
      } catch (Exception e) {
         // ignore this, because we will still checking the library but won't check for agains the
         // QSYSLIBL
      }

      // Verify that each library in the new library list actually exists on the system
      // and is not in the system library list
      for (int i = 0; i < libraries.length; i++) {
         String library = libraries[i];
         // The identity is given an empty library list with the new group before the existence
         // check, so the lookup runs under the selected ASP group.
         OS400LibraryList tempLibl = new OS400LibraryList();
         uidy = opd.updateLiblInUserIdentity(uidy, tempLibl, aspName);

         // Asks whether a *LIB object with this name exists in QSYS.
         if (!AS400MRHelper.getOS400UtilitiesAM(getRoutingID()).objectExists(uidy, library, "QSYS",
               "*LIB")) {
            SavePrepareStatus ss = new SavePrepareStatus(rbh.getMsg("library_not_exist", library));
            JOptionPane.showMessageDialog(SwingUtilities //
                  .getWindowAncestor(this) //
                  , ss.getWarning() //
                  , rbh.getStdMsg("error_noun") //
                  , JOptionPane.ERROR_MESSAGE);
            ss.setStopSave(true); // Prevents save
            // On rejection, the identity's os400.asp_group attribute is set back to oldASP, which
            // may be null.
            uidy.setAttribute("os400.asp_group", oldASP);
            return ss;
         }

         // Restores the stored library list, still with the new group, before the next library is
         // checked.
         uidy = opd.updateLiblInUserIdentity(uidy, oldList, aspName);

         // Only reached for libraries that exist; for example, if QSYSLIBL holds "QSYS", a row
         // "QSYS" is rejected with library_in_system_libl.
         if (systemLiblMap.containsKey(library)) {
            SavePrepareStatus ss = new SavePrepareStatus(rbh.getMsg("library_in_system_libl",
                  library));
            JOptionPane.showMessageDialog(SwingUtilities //
                  .getWindowAncestor(this) //
                  , ss.getWarning() //
                  , rbh.getStdMsg("error_noun") //
                  , JOptionPane.ERROR_MESSAGE);
            ss.setStopSave(true); // Prevents save
            uidy.setAttribute("os400.asp_group", oldASP);
            return ss;

         }
      }

      // After every check passes, the identity returns to the stored list and old group; the
      // actual change is applied later in saveObject.
      uidy = opd.updateLiblInUserIdentity(uidy, oldList, oldASP);

      return null;
   }

   /**
    * @param newASP
    *           the ASP group to change to
    * @return true if a library is registered for the product in the given ASP group
    */
   private boolean changingToDifferentInstance(String newASP) {

      // Returns true only when the library manager reports a registered library for application
      // code 1 in the given group; *SYSBAS always gives false.
      String toASP = newASP;
      boolean instanceOfScheduleIsThere = false;

      String lib = null;
      try {
         ILibraryManager libMan = (ILibraryManager) ManagerRegistry.getManagerStartsWith(
               getRoutingID(), "COMMON.AS400LibraryManager");
         String prdCode = InstalledProduct.getApplCode(1);
         if (toASP.equals("*SYSBAS"))
            lib = null;
         else
            lib = libMan.getRegisteredLibraryName(prdCode, toASP);
      } catch (Throwable t) {
         // Any failure, including a missing manager, counts as "no registered library".
         lib = null;
      }

      if (lib != null) {
         instanceOfScheduleIsThere = true;
      }

      return instanceOfScheduleIsThere;
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.elratia.common.client.components.PropertiesPanel#resetFields()
    */
   @Override
   public void resetFields() {
      // With no UserIdentity supplied, the table empties and the combo selection falls back to
      // *SYSBAS.
      setObject(new OS400LibraryList());
   }

   /**
    * UI Layout we just use standard awt layout and put a tablePanel in so that we get editable lists.
    * 
    */
   private void jbInit() {
      lblASP.setText(rbh.getText("ASPGroup"));
      cmbASP.setPreferredSize(comboBoxDim);
      // The combo is editable, so users can type a group name, limited to 10 upper-case
      // characters.
      cmbASP.setEditable(true);
      cmbASP.setMaxTextLength(10, false);
      cmbASP.setForcedCase(RestrictedInputComboBox.FORCE_UPPERCASE);

      this.setLayout(new GridBagLayout());
      nameDescriptionPanel.setLayout(new GridBagLayout());
      nameLabel.setText(rbh.getText("name"));

      // Header row: label in column 0, combo in column 1 taking the spare width.
      pnlHeader.add(lblASP, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
      pnlHeader.add(cmbASP, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

      this.add(pnlHeader, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

      // The table sits below the header and fills both directions.
      this.add(libraryListTablePanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(6, 0, 0, 0), 0, 0));

      setupLibraryListTable();
   }

   /**
    * Set up the object table panel and its associated pop-up menu.
    */
   private void setupLibraryListTable() {
      // The model must be installed before columns are added; the model's column 0 is made
      // non-resizable.
      libraryListTablePanel.setup(new LibraryListTableModel());
      libraryListTablePanel.getTable().getColumnModel().getColumn(0).setResizable(false);

      // A separate column bound to model column 0 carries the library header and the prompting
      // editor.
      TableColumn libraryColumn = new TableColumn(0);
      libraryColumn.setHeaderValue(rbh.getText("library"));
      libraryColumn.setResizable(false);

      PromptingTextCellEditor cellEditor = new PromptingTextCellEditor(libraryListTablePanel
            .getTable());
      // Cell input is limited to 10 upper-case characters from the validator's allowed set.
      cellEditor.setup(10, RestrictedInputTextField.FORCE_UPPERCASE,
            OS400ObjectNameValidator.getAllPossibleValidObjectOrLibraryNameCharacters());
      // The editor's finder button opens the library finder defined below.
      cellEditor.setFinder(getLibraryFinderDef(getRoutingID()));
      cellEditor.getFinderButton().setToolTipText(rbh.getText("library_finder"));

      libraryColumn.setCellEditor(cellEditor);
      libraryListTablePanel.addColumn(libraryColumn);
      libraryListTablePanel.setPreferredSizeForScrollPane(new Dimension(300, 300));

      // The table's popup menu becomes this panel's popup menu.
      setPopupMenu(libraryListTablePanel.getPopupMenu());
      libraryListTablePanel.getTable().setDisplayOnlyMode(false);

      // Both parts of the cell editor, the text field and then the finder button, get key
      // listeners tied to the table and editor.
      JComponent editorTextField = cellEditor.getEditorTextField();
      editorTextField.addKeyListener(new CompositeCellEditorKeyListener(libraryListTablePanel
            .getTable(), cellEditor, editorTextField));
      editorTextField = cellEditor.getFinderButton();
      editorTextField.addKeyListener(new SimpleCellEditorTabListener(libraryListTablePanel
            .getTable(), cellEditor, editorTextField));
   }

   /**
    * The combo selection is read each time the finder opens, not when the definition is created;
    * "*CURUSR" is passed to the finder as "*".
    */
   public FinderDefinition getLibraryFinderDef(final BasicIdentifier routingID) {
      return new FinderDefinition() {
         public String showFinder(Component parent) {
            // Assumes the parent's root component is a Window.
            Window parentWindow = (Window) SwingUtilities.getRoot(parent);
            String asp = (String) cmbASP.getSelectedItem();
            if ("*CURUSR".equals(asp)) {
               asp = "*";
            }
            OS400Object data = LibraryFinder.findLibrary(parentWindow, routingID, asp);
            if (data != null) {
               // Returns the chosen library's object name, or null if the user made no choice.
               return data.getObject();
            }
            return null;
         }
      };
   }

   /**
    * The real model is always the LibraryListTableModel installed in setupLibraryListTable.
    */
   private LibraryListTableModel getLibraryListTableModel() {
      return (LibraryListTableModel) libraryListTablePanel.getRealModel();
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.elratia.common.client.components.PropertiesPanel#getExtraButtons()
    */
   @Override
   protected JButton[] getExtraButtons() {
      // Adds a single extra button that imports a library list from a job description.
      JButton[] buttons = new JButton[1];
      JButton btnImport = new JButton();
      btnImport.setText(rbh.getStdMsg("import_verb"));
      btnImport.setToolTipText(rbh.getText("import_lib_using_job_desc"));
      btnImport.addActionListener(new ActionListener() {

         public void actionPerformed(ActionEvent e) {
            // The finder is parented on the static frame stored by
            // showEditLibraryListPropertiesPanel.
            OS400Object jobd = ObjectFinder.findJOBD(getMyParent(), getRoutingID());
            // No job description chosen, or a blank name, means nothing happens.
            if (jobd != null && jobd.getName().trim().length() > 0) {
               OS400ProfileDM dm = (OS400ProfileDM) ManagerRegistry.getManagerStartsWith(
                     getRoutingID(), "COMMON.OS400ProfileDM");
               String[] liblList = null;

               try {
                  // Builds an integrated file system path; for example, library MYLIB and object
                  // MYJOBD give "/qsys.lib/MYLIB.lib/MYJOBD.jobd".
                  String qualName = "/qsys.lib/" + jobd.getLibrary().trim() + ".lib/"
                        + jobd.getObject().trim() + ".jobd";
                  liblList = dm.getJobDescriptionLibl(CurrentUser.getInstance().getIdentity(),
                        qualName);
               } catch (ResourceUnavailableException ex) {
                  // A failed read leaves the table unchanged, with no message shown.
                  liblList = null;
               }

               if (liblList != null) {
                  LibraryListTableModel tm = (LibraryListTableModel) libraryListTablePanel
                        .getRealModel();
                  // Replaces every row with the job description's libraries.
                  tm.setLibraries(liblList);
               }
            }
         }
      });

      buttons[0] = btnImport;
      return buttons;
   }

   /**
    * Returns asp group name selected in combo box.
    * 
    * @return the asp group name, or null for *ALLAVL, *SYSBAS and *
    */
   private String getSelectedAspGroup() {
      // The comparison ignores case and surrounding blanks, so "*sysbas " yields null; any other
      // value is returned as originally selected.
      Object selected = cmbASP.getSelectedItem();
      if (selected != null) {
         String asp = selected.toString().trim().toUpperCase();
         if (asp.equals("*ALLAVL") || asp.equals("*SYSBAS") || asp.equals("*")) {
            selected = null;
         }

      }
      return (String) selected;
   }

   //
   // Inner classes used for the table
   //

   /**
    * Inner class implementation of AbstractOrderedTableModel.
    * 
    */
   private static class LibraryListTableModel extends AbstractOrderedTableModel {
      /**
       * Row store holding library names as Strings; setLibraries swaps in a new list.
       */
      private List<Object> libraries = new ArrayList<Object>();

      public void setLibraries(String[] libraries) {
         // Copied into a growable ArrayList because Arrays.asList is fixed-size and backed by the
         // caller's array.
         this.libraries = new ArrayList<Object>(Arrays.asList(libraries));
         fireTableDataChanged();
      }

      public String[] getLibraryNames() {
         String[] result = new String[libraries.size()];
         // Copies into an array of exactly the row count.
         libraries.toArray(result);
         return result;
      }

      /*
       * (non-Javadoc)
       * 
       * @see com.elratia.common.client.components.table.AbstractOrderedTableModel#getDataList()
       */
      @Override
      public List<Object> getDataList() {
         // Returns the live list, not a copy, so changes made through it show up in the table.
         return libraries;
      }

      /*
       * (non-Javadoc)
       * 
       * @see com.elratia.common.client.components.table.AbstractOrderedTableModel#createNewDataObject()
       */
      @Override
      public Object createNewDataObject() {
         // New rows start as an empty library name.
         return "";
      }

      /*
       * (non-Javadoc)
       * 
       * @see javax.swing.table.TableModel#getColumnCount()
       */
      public int getColumnCount() {
         return 1;
      }

      /*
       * (non-Javadoc)
       * 
       * @see javax.swing.table.TableModel#getRowCount()
       */
      public int getRowCount() {
         return libraries.size();
      }

      /*
       * (non-Javadoc)
       * 
       * @see javax.swing.table.TableModel#getValueAt(int, int)
       */
      public Object getValueAt(int rowIndex, int columnIndex) {
         // The column index is ignored because the model has one column.
         return libraries.get(rowIndex);
      }

      /*
       * (non-Javadoc)
       * 
       * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
       */
      public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
         String library = (String) aValue;
         // Stores the edited value as a String, replacing the row's entry in place.
         libraries.set(rowIndex, library);
      }

      /*
       * (non-Javadoc)
       * 
       * @see javax.swing.table.TableModel#isCellEditable(int, int)
       */
      public boolean isCellEditable(int rowIndex, int columnIndex) {
         return true;
      }

      /*
       * (non-Javadoc)
       * 
       * @see javax.swing.table.TableModel#getColumnClass(int)
       */
      public Class<?> getColumnClass(int columnIndex) {
         return String.class;
      }

      /**
       * @return the maximum number of rows for the model
       */
      protected int getMaximumNumberOfRows() {
         // Caps the row count at the library list's maximum size.
         return OS400LibraryList.getMaxLibraries();
      }

   }

}
