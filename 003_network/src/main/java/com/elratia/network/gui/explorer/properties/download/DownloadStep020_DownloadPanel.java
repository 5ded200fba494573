/*
 * Step of the download wizard that shows the update files offered by the DownloadGuide in a table
 * with a checkbox column, and lets the user pick a destination directory. refresh fills the table
 * model from the guide's getDownloadList, and isNextAvailable requires at least one ticked row.
 * loadDataForNextStep validates the directory, saves it as a preference when none was stored yet,
 * and passes the ticked file names to the guide's downloadSelectedFiles. The directory field
 * starts from the preference read once in init, and the finder button replaces it with a chosen
 * directory.
 */
package com.elratia.network.gui.explorer.properties.download;

import com.elratia.common.client.components.FinderButton;
import com.elratia.common.client.components.HSJTable;
import com.elratia.common.client.components.RestrictedInputTextField;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.guide.GuideControl;
import com.elratia.common.client.guide.GuideDialog;
import com.elratia.common.client.guide.GuideStepPanel;
import com.elratia.common.client.guide.UserCancelledActionException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.AbstractTableModel;

public class DownloadStep020_DownloadPanel extends GuideStepPanel {
  private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(DownloadStep020_DownloadPanel.class.getName());
  /**
   * Config property holding the download directory; it is written only when no value was present
   * when init ran.
   */
  static final String DOWNLOAD_FILE_LOCATION = "EXPLORER.UPDATE_FILENAME";

  private IApplicationConfigManager configManager;

  /**
   * Created at field initialization, before the constructor body runs, so the table built there
   * already has its model.
   */
  private ProductUpdatesTableModel updatesTableModel = new ProductUpdatesTableModel();
  private HSJTable installTable;
  private JPanel fileLocationPanel;
  private JLabel updatesPathLabel;
  private RestrictedInputTextField updatesPathTextField;
  private FinderButton findPathButton;
  /**
   * Preference read once in init. loadDataForNextStep checks it, so once a value exists, a
   * different directory is used for the download but is not saved.
   */
  private String prefsFileLocation;
  private GuideDialog mainFrame;

  public DownloadStep020_DownloadPanel(GuideDialog mainFrame, GuideControl control, int ID) {
    super(mainFrame, control, ID);

    installTable = new HSJTable(updatesTableModel);

    fileLocationPanel = new JPanel();
    updatesPathLabel = new JLabel(rbh.getText("update_file_location") + ":");
    updatesPathTextField = new RestrictedInputTextField();
    findPathButton = new FinderButton();

    // save off our config manager
    configManager = CommonMRHelper.getApplicationConfigManager("NETWORK");
    this.mainFrame = mainFrame;

    init();
  }

  private void init() {
    setStepName(rbh.getText("name"));
    initPanel();
    
    // Without a saved location the field starts at File.separator, for example / on Unix-like
    // systems.
    prefsFileLocation = configManager.getProperty(DOWNLOAD_FILE_LOCATION);
    
    if (prefsFileLocation != null && prefsFileLocation.length() > 0) {
    	updatesPathTextField.setText(prefsFileLocation);
    } else {
    	updatesPathTextField.setText(File.separator);
    }
  }

  // initialize the graphical look of this panel
  protected void jbInit() {

    installTable.setDisplayOnlyMode(false);
    
    updatesPathTextField.setPreferredSize(new Dimension(300, 22));

    JPanel jp = new JPanel();
    jp.setLayout(new BorderLayout());
    // The scroll pane goes in the BorderLayout center. Its grid cell has both weights at 1.0 so it
    // takes the spare space, while the path row below has weighty 0.0 and spans three columns.
    jp.add(new JScrollPane(installTable));
    getStepPanel().add(
        jp,
        new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(
            0, 0, 0, 0), 0, 0));

    fileLocationPanel.setLayout(new GridBagLayout());
    fileLocationPanel.add(updatesPathLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
        GridBagConstraints.NONE, new Insets(6, 0, 6, 6), 0, 0));
    fileLocationPanel.add(updatesPathTextField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
        GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
    fileLocationPanel.add(findPathButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
        GridBagConstraints.NONE, new Insets(6, 6, 6, 0), 0, 0));

    getStepPanel().add(
        fileLocationPanel,
        new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0));

    findPathButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        findPathButton_actionPerformed(e);
      }
    });
    
    this.refresh();
    
  }

  /**
   * Opens a directories-only chooser that starts at the path in the text field. Only an approved
   * choice overwrites the field, with the absolute path; cancelling leaves it unchanged.
   */
  void findPathButton_actionPerformed(ActionEvent e) {

    // set up a directory chooser starting at the current path
    final JFileChooser chooser = new JFileChooser();
    
    String chooserTitle = rbh.getText("select_directory");
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    if (updatesPathTextField.getText() != null) {
        chooser.setCurrentDirectory(new File(updatesPathTextField.getText()));
      }
      
    // process the JFileChooser accordingly
    int returnVal = chooser.showDialog(mainFrame, chooserTitle);
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      updatesPathTextField.setText(chooser.getSelectedFile().getAbsolutePath());
    }

  }


  public boolean isNextAvailable() {

    // A row counts as chosen only when its checkbox is ticked. With none ticked, an error dialog
    // is shown and the step is refused.
    if (updatesTableModel.getSelected().isEmpty()) {
    
      JOptionPane.showMessageDialog(getGuide().getDialog(), 
          rbh.getText("one_or_more_product_updates_must"),
          rbh.getStdMsg("step_not_allowed"), JOptionPane.ERROR_MESSAGE);

      return false;
    }

    return true;
    
  }

  /**
   * Action 0 needs no work here; action 1 empties the table's list of updates.
   */
  public void performAction(int action) {
    if (action == 0) {
    } else if (action == 1) {
      updatesTableModel.removeAll();
    }
  }

  /**
   * The directory check comes first, so a missing or non-directory path aborts with
   * ResourceUnavailableException before any preference is written or any download starts.
   * UserCancelledActionException is rethrown to the caller. Any other download error is shown in a
   * dialog and swallowed, so the method still returns null normally.
   */
  public Object loadDataForNextStep() throws Exception {
 	checkUpdateFileLocation();
 	String fileLocation = updatesPathTextField.getText().trim();
 	
    if (prefsFileLocation == null || prefsFileLocation.length() == 0) {
    	configManager.setProperty(DOWNLOAD_FILE_LOCATION, fileLocation);
    }
 	
    try {
    	getGuide().downloadSelectedFiles(updatesTableModel.getSelected(), fileLocation);
  	} catch (UserCancelledActionException ex) {
  		throw ex;
 	} catch (Exception ex) {
 		ThrowableDialog.showThrowable(
 				mainFrame,
 				rbh.getText("error_downloading_selected_files"), 
 				ex.getMessage(), 
 				ex);
 	}
    
    return null;
  }

  /**
   * After the required-field check, the raw text is tested. A path that doesn't exist, or that
   * names a file, raises ResourceUnavailableException with the path filled into the message's {0},
   * for example "Location for Update files /upd does not exist."
   */
  private void checkUpdateFileLocation() throws ResourceUnavailableException {
    ValidationHelper.validateReqFieldForNullAndBlank(rbh.getText("update_file_location"), updatesPathTextField.getText());
    String path = updatesPathTextField.getText();

    File directory = new File(path);

    if (!directory.exists()) throw new ResourceUnavailableException(rbh.getMsg("location_not_exist", path));
    else if (!directory.isDirectory()) throw new ResourceUnavailableException(rbh.getMsg("location_not_directory",
        path));
  }

  
  public DownloadGuide getGuide() {
    return (DownloadGuide) getGuideControl();
  }

  public void refresh() {
	  updatesTableModel.setData(getGuide().getDownloadList());
  }
  
  public void enableSubPanel(boolean enable) {
  }

  /**
   * Backs the table with one row per ProductUpdatesTableModelEntry. Column 0 is the Boolean
   * download checkbox; columns 1 to 3 show product name, release level and build date as Strings.
   */
  private class ProductUpdatesTableModel extends AbstractTableModel {

    private String[] columnHeadings = { rbh.getText("download"), 
        rbh.getStdMsg("product"),
        rbh.getText("available_relmod"), 
        rbh.getText("available_build_date") };

    private List productUpdateList = new ArrayList();

    public Object getValueAt(int row, int col) {

      // A null entry in the list renders as an empty row, and a column outside 0 to 3 also yields
      // null.
      ProductUpdatesTableModelEntry entry = (ProductUpdatesTableModelEntry) productUpdateList.get(row);
      if (entry == null) return null;

      if (col == 0) return entry.getSelected();
      if (col == 1) return entry.getProductName();
      if (col == 2) return entry.getRelMod();
      if (col == 3) return entry.getBuildDate();

      return null;
    }

    /**
     * Only column 0 is stored. The value is cast to Boolean, as the checkbox editor supplies, and
     * fireTableCellUpdated redraws that cell.
     */
    public void setValueAt(Object value, int row, int col) {
      if (col == 0) {
        ((ProductUpdatesTableModelEntry) productUpdateList.get(row)).setSelected(((Boolean) value).booleanValue());
        fireTableCellUpdated(row, col);
      }
    }

    public String getColumnName(int column) {
      return columnHeadings[column];
    }

    public int getRowCount() {
      return productUpdateList.size();
    }

    public int getColumnCount() {
      return columnHeadings.length;
    }

    public Class getColumnClass(int columnIndex) {
      if (columnIndex == 0) {
        return Boolean.class;
      } else {
        return String.class;
      }
    }

    /**
     * Only the download selection column is editable
     */
    public boolean isCellEditable(int row, int col) {
      if (col == 0) return true;
      else
        return false;
    }

    public void addRow(ProductUpdatesTableModelEntry entry) {
      productUpdateList.add(entry);
    }

    public void removeAll() {
      productUpdateList.clear();
    }

   /*
    * Get the product maint file mapped to the row of the table model
    */
    public ProductUpdatesTableModelEntry getRow(int index) {
        return (ProductUpdatesTableModelEntry) productUpdateList.get(index);
    }
    
    /**
     * Replaces the backing list with the given one rather than copying it, so the table shows and
     * edits that same list.
     */
    private void setData(List list) {
    	productUpdateList = list;
    }
    
    /*
     * Builds the list of product maint files that were selected by the user.
     */
    private List getSelected() {

      // Collects the file names, not the entries, of ticked rows in table order. For example, rows
      // A ticked, B not and C ticked give [file of A, file of C]; nothing ticked gives an empty
      // list.
      List selectedList = new ArrayList();

      Iterator iter = productUpdateList.iterator();
      while (iter.hasNext()) {
        ProductUpdatesTableModelEntry item = (ProductUpdatesTableModelEntry) iter.next();
        if (item.getSelected()) {
          selectedList.add(item.getFileName());
        }
      }

      return selectedList;
    }
  }


}
