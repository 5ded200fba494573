/*
 * Shows a modal dialog listing product updates that can be applied to the products installed on
 * one node's system. While it is being built, it reads maintenance files from a configured path.
 * It keeps a file only if the system already has that product installed, the file's release equals
 * the installed release, its modification level is higher, and it is of the update type. Each kept
 * file becomes a row in a read-only three-column table. Choosing a row by the Update button, the
 * popup menu or a double-click launches an external product maintenance executable on that row's
 * file.
 */
package com.elratia.network.gui.explorer.properties;

import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.HSJTable;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.ExecutablePathUtil;
import com.elratia.common.client.util.ImageHandling;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.RelMod;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductDefaults;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.ProductMaintenanceFile;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.ProductMaintenanceFileAM;
import com.elratia.network.gui.NETHelpManager;
import com.elratia.network.module.dm.ProductMaintenanceFileAMImpl;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A Properties dialog for displaying a list of available product updates.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class PropertiesUpdatesListDialog extends HSJDialog {
    
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PropertiesUpdatesListDialog.class.getName());
    private static Logger logger = LogManager.getLogger(PropertiesUpdatesListDialog.class);
    
    // Identifier passed to the NetworkMRHelper lookups that fetch product instances for the node's
    // system.
    private BasicIdentifier id;
    private Node node;
    private JButton closeButton = new JButton(rbh.getStdMsg("close_verb"));
    private JButton installButton = new JButton();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    // The model, table and scroll pane are built in this order because each wraps the one before
    // it.
    private ProductUpdatesTableModel updateTableModel = new ProductUpdatesTableModel();
    private HSJTable updateTable = new HSJTable(updateTableModel);
    private JScrollPane updateScrollPane = new JScrollPane(updateTable);
    private JPopupMenu popupMenu = new JPopupMenu();
    private Action installAction;
    private TableMouseListener tableMouseListener = new TableMouseListener();

    
    public PropertiesUpdatesListDialog(BasicIdentifier id, Frame parent, Node node)  {
        super(parent, true);
        this.id = id;
        this.node = node;
        // Any exception from building or loading is only logged at debug level, so the dialog can
        // still open with a partial layout or an empty table.
        try {
            jbInit();
        } catch (Exception e) {
            logger.debug("Error creating dialog.", e);
        }
    }


    private void jbInit() {
       
        // One action object is shared by the button and the popup menu, so enabling or disabling
        // it affects both at once.
        installAction = new AbstractAction(rbh.getText("update"), ImageHandling.getIconFromClasspath(("com/elratia/network/gui/images/update-product.png"))) {
            @Override
            public void actionPerformed(ActionEvent e) {
                runPMWizard(updateTableModel.getRow(updateTable.getSelectedRow()));
            }
        };
        // The table has no rows yet at this point, so the action always starts disabled; the
        // selection listener below enables it later.
        installAction.setEnabled(updateTable.getRowCount() > 0 && updateTable.getSelectedRow() >=0);
        popupMenu.add(installAction);
        installButton.setAction(installAction);

        setTitle(rbh.getText("title"));
        setResizable(false);
        setDefaultButton(closeButton);
        setCancelButton(closeButton);

        // Setup table
        updateTable.getTableHeader().setReorderingAllowed(false);
        // Only the product and current-version columns get a preferred width; the
        // available-version column keeps the default.
        updateTable.getColumnModel().getColumn(0).setPreferredWidth(120);
        updateTable.getColumnModel().getColumn(1).setPreferredWidth(120);
                
        updateTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                installAction.setEnabled(updateTable.getRowCount() > 0 && updateTable.getSelectedRow() >=0);
            }
        });
        
        // The configured update location is passed to getList below as the place to look for
        // maintenance files.
        IApplicationConfigManager configManager = CommonMRHelper.getApplicationConfigManager("NETWORK");
        String updatePath = configManager.getProperty("EXPLORER.UPDATE_FILENAME");
     
        // The mnemonic is the first character of the localized "update" text, so that text must
        // not be empty or charAt throws.
        installButton.setMnemonic(rbh.getText("update").charAt(0));

        getContentPane().setLayout(gridBagLayout1);
        // The size is fixed on the root pane because the dialog is made non-resizable above.
        getRootPane().setPreferredSize(new Dimension(660, 400)); 
        getContentPane().add(updateScrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));

        // Weighty 1.0 with NORTHEAST anchoring keeps the install button at the top right, while
        // the close button sits in the row below.
        getContentPane().add(installButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0
                , GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        getContentPane().add(closeButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
        
        setDefaultHelp(NETHelpManager.NET_USER_ID);

        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                closeButton_actionPerformed(e);
            }
        });

        updateTable.addMouseListener(tableMouseListener);
        
        try {
            ProductMaintenanceFileAM productMaintenanceFileAM = new ProductMaintenanceFileAMImpl();
            ProductMaintenanceFile[] productMaintFiles = productMaintenanceFileAM.getList(updatePath);
            // A null result leaves the table empty without any error.
            if (productMaintFiles != null) {
                for (int i = 0; i < productMaintFiles.length; i++) {
                    String productCode = productMaintFiles[i].getProductCode();
                    int availRelease = productMaintFiles[i].getVersion();
                    int availModification = productMaintFiles[i].getModificationLevel();
                                
                    // Errors are caught for each file separately, so one bad file does not stop
                    // the rest from loading; an unavailable resource also shows an error dialog
                    // for that file.
                    try {
                        ProductInstance[] productInstanceList = NetworkMRHelper.getProductInstanceDM(id).getListByProductCodeSystem(productCode, new SystemIID(node.getSystemIID()));
                        if (productInstanceList.length > 0) {
                            // Only the first matching instance is compared, even if the system has
                            // several instances of the product.
                            ProductInstance productInstance = productInstanceList[0];
                            RelMod currentRelMod = RelMod.parse(productInstance.getRelmod());
                            int currentRelease = currentRelMod.getRelease();
                            int currentModification = currentRelMod.getModification();
                            ProductUpdatesTableModelEntry entry = new ProductUpdatesTableModelEntry(productMaintFiles[i]);
                            entry.setProductName(productInstance.getName());
                            entry.setCurrentRelMod(currentRelMod.toString());
                            // The first two tests together require the releases to be equal, so
                            // only a higher modification level within the same release counts; for
                            // example, installed 3.1 with file 3.2 is listed, but file 4.0 or 3.1
                            // is not.
                            if (availRelease <= currentRelease && availRelease == currentRelease && availModification > currentModification) {
                                if (productMaintFiles[i].getType() == ProductMaintenanceFile.TYPE_UPDATE) {
                                    //we have an update
                                    updateTableModel.addRow(entry);
                                }
                            }
                        } else {
                            if (productMaintFiles[i].getType() == ProductMaintenanceFile.TYPE_INSTALL) {
                            }
                        }
                    } catch (DataException ex) {
                        logger.debug("Unable to load Product Maintenance File", ex);
                    } catch (ResourceUnavailableException ex) {
                        logger.debug("Unable to load Product Maintenance File", ex);
                        ThrowableDialog.showThrowable(this, rbh.getMsg("load_product_maint_file_error"), ex);
                    }
                }
            }
        } catch (ResourceUnavailableException ex) {
            logger.debug("Unable to get list of Product Maintenance Files", ex);
            ThrowableDialog.showThrowable(this, rbh.getMsg("product_maint_files_list_error"), ex);
        }
    }

    
    private String getProductNameForCode(String productCode) {
        String productName = null;
        try {
            ProductDefaults productDefaults = NetworkMRHelper.getProductDefaultsDM(id).getByProductCode(productCode);
            productName = productDefaults.getName();           
		} catch (Exception ex) {
			logger.debug("Error retrieving Product Defaults for Product Code " + productCode, ex);
		} 
        return productName;
    }
    
    
    void closeButton_actionPerformed(ActionEvent e) {
        cancelButtonAction();
    }

    
    // Launches the maintenance executable on the entry's file without waiting for it, since the
    // returned Process is not kept.
    private void runPMWizard(ProductUpdatesTableModelEntry entry) {
        ProductMaintenanceFile maintFile = entry.getProductMaintenanceFile();
        
        try {
        	// The executable path is checked for existence first, so a missing tool gives a plain
        	// error message instead of an IOException from exec.
        	File pmwiz = new File(ExecutablePathUtil.getPath("PRODUCT_MAINTENANCE"));
        	if(!pmwiz.exists()){
        		JOptionPane.showMessageDialog(this, rbh.getMsg("install_pmwiz"), rbh.getStdMsg("error"), JOptionPane.ERROR_MESSAGE);
        		return;
        	}
        	
            // The file name is wrapped in double quotes and appended after the executable path,
            // separated by a space, to form a single command string.
            String cmd = ExecutablePathUtil.getPath("PRODUCT_MAINTENANCE") + " \"" + maintFile.getQualifiedFileName() + "\"";
            Runtime.getRuntime().exec(cmd);
        } catch (IOException ex) {
            logger.debug("Unable to install product update", ex);
            ThrowableDialog.showThrowable(this, rbh.getMsg("install_product_maint_file_error"), ex);
        }
    }
    
    
    // Holds one table row: the maintenance file, plus the product name and installed version
    // recorded when the list was loaded. The available version is read from the file each time it
    // is asked for.
    private class ProductUpdatesTableModelEntry {
        private String productName;
        private String currentRelMod;
        private ProductMaintenanceFile productMaintenanceFile;
        
        public ProductUpdatesTableModelEntry(ProductMaintenanceFile productMaintenanceFile) {
            this.productMaintenanceFile = productMaintenanceFile;
        }
        
        private ProductMaintenanceFile getProductMaintenanceFile() {
            return productMaintenanceFile;
        }
        
        private void setCurrentRelMod(String currentRelMod) {
            this.currentRelMod = currentRelMod;
        }
        
        private void setProductName(String productName) {
            this.productName = productName;
        }
        
        private String getAvailRelMod() {
            return productMaintenanceFile.getRelmod();
        }

        private String getCurrentRelMod() {
            return currentRelMod;
        }

        private String getProductName() {
            return productName;
        }
    }
    
    
    // Read-only model backed by a list of entries in the order they were added; the column index
    // picks name, current version or available version.
    private class ProductUpdatesTableModel extends AbstractTableModel {
        private String[] columnHeadings = new String[] { rbh.getStdMsg("product"), rbh.getText("current_relmod"), rbh.getText("available_relmod") };
        private List productUpdateList = new ArrayList();
            
        @Override
        public Object getValueAt(int row, int col) {
            ProductUpdatesTableModelEntry entry = (ProductUpdatesTableModelEntry)productUpdateList.get(row);
            // Any column index past 2 yields null instead of throwing.
            if (entry == null) {
                return null;
            }
            
            if (col == 0) {
                return entry.getProductName();
            } else if (col ==  1) {
                return entry.getCurrentRelMod();
            } else if (col == 2) {
                return entry.getAvailRelMod();
            } else {
                return null;
            }
        }
    
        /**
         * Edits are ignored; isCellEditable returns false anyway, so the table never calls this.
         */
        @Override
        public void setValueAt(Object value, int row, int col) {
            // Not currently supported
        }
        
        @Override
        public String getColumnName(int column) {
            // Indexes the heading array directly, so a column index of 3 or more throws.
            return columnHeadings[column];
        }
    
        @Override
        public int getRowCount() {
            return productUpdateList.size();
        }
    
        @Override
        public int getColumnCount() {
            return columnHeadings.length;
        }
    
        @Override
        public Class getColumnClass(int columnIndex) {
            return String.class;
        }
    
        @Override
        public boolean isCellEditable(int row, int col) {
            return false;
        }
        
        /**
         * fireTableDataChanged is called after each row is added, so the table redraws as rows are
         * added during loading.
         */
        public void addRow(ProductUpdatesTableModelEntry entry) {
            productUpdateList.add(entry);
            fireTableDataChanged();
        }
        
        /**
         * Throws IndexOutOfBoundsException for -1 or any index at or past the row count, so
         * callers must check the selection first.
         */
        public ProductUpdatesTableModelEntry getRow(int index) {
            return (ProductUpdatesTableModelEntry) productUpdateList.get(index);
        }
    }
    
    
    // Handles double-click to install and right-click popups on the update table.
    private class TableMouseListener extends MouseAdapter {    
        @Override
        public void mouseClicked(MouseEvent e) {
            // A double-click starts the wizard directly, after its own check that a row is
            // selected.
            if (e.getClickCount() == 2) {
                JTable table = (JTable)e.getSource();
                int selectedRow = table.getSelectedRow();
                if (selectedRow < 0) {
                    return;
                }
                ProductUpdatesTableModel model = (ProductUpdatesTableModel)table.getModel();
                ProductUpdatesTableModelEntry entry = model.getRow(selectedRow);
                runPMWizard(entry);
            }
        }
    
        @Override
        public void mousePressed(MouseEvent e) {
            JTable table = (JTable)e.getSource();
            int rowPressed = table.rowAtPoint(e.getPoint());
            // Pressing selects the row under the pointer first, so a popup shown on that row acts
            // on it; pressing below the last row leaves the selection as it was.
            if (rowPressed >= 0) {
                table.setRowSelectionInterval(rowPressed, rowPressed);
            }
    
            // The popup trigger is checked on both press and release because platforms differ on
            // which mouse event reports it.
            if (e.isPopupTrigger()) {
                popupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    
        @Override
        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                popupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }
    
}
