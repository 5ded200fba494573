/*
 * Shows a guide step that lists the matched import licenses held in a map passed to the
 * constructor. The user ticks which licenses to apply through a checkbox column or a right-click
 * select/unselect menu, then applies them with the button. The producer gets an array of the map's
 * values, and the apply and applied flags are set directly on those same objects, followed by a
 * table data-changed event so the table shows them. The button handler counts and confirms the
 * ticked licenses, then a SwingWorkerTarget loop sends each one by product code to either the
 * soft-command or the OS/400 save path, and each path reports its own errors in dialogs over the
 * progress dialog. Once an apply run is confirmed, the step lets the user move on without asking
 * again.
 */
package com.elratia.network.gui.licensemanager.guide;

import com.elratia.common.as400.busobj.OS400ProductLicense;
import com.elratia.common.as400.busobj.SoftCmdLicense;
import com.elratia.common.as400.dm.AS400MRHelper;
import com.elratia.common.as400.dm.OS400ProductLicenseDM;
import com.elratia.common.as400.dm.SoftCmdLicenseDM;
import com.elratia.common.client.components.HSJTextArea;
import com.elratia.common.client.components.table.SortableTable;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.guide.GuideControl;
import com.elratia.common.client.guide.GuideDialog;
import com.elratia.common.client.guide.GuideStepPanel;
import com.elratia.common.client.util.DspMsgPane;
import com.elratia.common.client.util.ProgressBarDialog;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NodeLicenseAM;
import com.elratia.network.core.licensemanager.ImportLicense;
import com.elratia.network.core.licensemanager.LicenseInstance;
import com.elratia.network.gui.ProgressBarHelper;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MatchedLicenses extends GuideStepPanel {
    private static Logger logger = LogManager.getLogger(MatchedLicenses.class);

    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(MatchedLicenses.class.getName());

    /**
     * Raw map whose values are cast to ImportLicense everywhere; keys are never read. The
     * constructor replaces this empty map with the caller's map.
     */
    private HashMap matchedLicHM = new HashMap();

    /**
     * Set to true as soon as the user confirms an apply run, even if every license then fails or
     * the run is cancelled; isNextAvailable then skips its leave confirmation.
     */
    private boolean appliedLics = false;

    private JPanel pnlBody = new JPanel();
    private GridBagLayout gbBody = new GridBagLayout();
    private JPanel pnlCmd = new JPanel();
    private GridBagLayout gbCmd = new GridBagLayout();
    private JButton btnApply = new JButton();
    private JScrollPane jScrollPane1 = new JScrollPane();
    private MatchedLicensesTM liwTM = new MatchedLicensesTM();
    private MatchedLicensesDSProducer liwdsp = new MatchedLicensesDSProducer();
    private SortableTable jTable1 = new SortableTable(liwTM);
    /**
     * Created by the constructor before init() runs, ahead of jbInit adding the mouse listener
     * that shows it on right-click.
     */
    private JPopupMenu jTable1PopupMenu = null;

    BorderLayout borderLayout1 = new BorderLayout();

    /**
     * Constructor
     */
    public MatchedLicenses(GuideDialog mainFrame, GuideControl control, int ID, HashMap matchedLicenseHM) {
        super(mainFrame, control, ID);

        // If we are not passed what we need...
        ValidationHelper.checkForNull("Matched License Hashmap", matchedLicenseHM);
        // The caller's map is kept by reference, so licenses flagged here are the same objects the
        // caller holds.
        matchedLicHM = matchedLicenseHM;
        // initialize the guide components
        createTablePopupMenu();
        // The popup menu must exist before this call, because init leads into building the table
        // and its listeners.
        init();
    }

    /**
     * Initilize the panel
     */
    private void init() {
        // Set the panel specific attributes
        setStepDescription(rbh.getText("desc"));
        setStepName(rbh.getText("title"));

        // Initialize the panel
        initPanel();
    }

    /**
     * Initilize step specific components
     */
    protected void jbInit() {
        HSJTextArea lblDesc = new HSJTextArea();
        JPanel pnlMain = new JPanel();
        pnlMain.setLayout(borderLayout1);
        // With auto-resize off, columns keep their own widths and the scroll pane scrolls
        // horizontally instead of squeezing them.
        jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        jTable1.setProducer(liwdsp);
        // This sort field is handed to the producer's LicenseSort, which throws for any field
        // number outside 1 to 5.
        jTable1.setCurrentSort(liwTM.getSortFieldForColumn(1));
        jTable1.setDisplayOnlyMode(false);
        jTable1.setRowHeight(22);

        jTable1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON3) {
                    // Show the popup menu at the location where the click occurred.
                    jTable1PopupMenu.show(jTable1, e.getX(), e.getY());
                }
            }
        });

        // Only one row can be selected; the apply flags are changed through the checkbox column,
        // not through row selection.
        jTable1.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);  // our table is single row selection

        // Checkbox editor for the apply column.
        TableCellEditor tce = new DefaultCellEditor(new JCheckBox());
        TableColumnModel tcm = jTable1.getColumnModel();
        // Column 0 is the apply checkbox column; edits there go through the model's setValueAt,
        // the same path the popup's select all and unselect all use.
        tcm.getColumn(0).setCellEditor(tce);

        // Rows are loaded first, then every license in the map is ticked, so the step opens with
        // everything selected; already applied licenses are ticked too but are skipped when
        // applying.
        reloadTableData();
        updateApplyFlags(true);

        getStepPanel().setLayout( new GridBagLayout() );
        lblDesc.setOpaque( false );
        lblDesc.setEditable( false );
        lblDesc.setText(rbh.getText("details"));
        lblDesc.setLineWrap(true);
        lblDesc.setRows(3);
        lblDesc.setWrapStyleWord(true);
        lblDesc.setFocusable(false);
        pnlBody.setLayout( gbBody );
        pnlCmd.setLayout( gbCmd );
        btnApply.setText( "Apply Licenses" );
        btnApply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnApply_actionPerformed(e);
            }
        });

        pnlMain.add(lblDesc, BorderLayout.NORTH);
        pnlMain.add(pnlBody, BorderLayout.CENTER);

        getStepPanel().add( pnlMain, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        // The command row sits in grid row 1 with weighty 0, so the table in row 0 takes all extra
        // height and the button stays at the bottom right.
        pnlBody.add( pnlCmd, new GridBagConstraints( 0, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        pnlBody.add( jScrollPane1, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        jScrollPane1.getViewport().add( jTable1, null );
        pnlCmd.add( btnApply, new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 4, 4, 4, 4 ), 0, 0 ) );
    }

    /**
     * repopulate table data based on what's in matchedLicHM instance
     *
     */
    private void reloadTableData() {
        // Typed empty array so toArray returns an ImportLicense array; HashMap value order is
        // unspecified, so the row order comes only from the current sort in reload.
        ImportLicense[] licData = new ImportLicense[0];
        licData = (ImportLicense[]) matchedLicHM.values().toArray(licData);
        liwdsp.setLicenseData(licData);
        jTable1.reload(jTable1.getCurrentSort());
    }

    /**
     * Allow navigation to the next step if a license has been applied or user has confirmed.
     */
    public boolean isNextAvailable() {
        // Until an apply run has been confirmed, every Next request asks the user to confirm
        // leaving; answering no keeps the user on this step.
        if (appliedLics) {
            return true;
        }

        if (!DspMsgPane.showConfirmation(getGuideDialog(), rbh.getText("confirmation"))) {
            return false;
        }

        return true;
    }

    /**
     * performs an action when prompted by the GuideControl
     *
     * @param action action to be performed: NEXT or BACK
     */
    public void performAction(int action) {
        // Only action value 0 leads to saveData, which has no body, so no action changes any state
        // here.
        if (action == 0) {
            saveData();
        }
    }

    /**
     * Method utilized to save all user entered data
     */
    private void saveData() {
        // nothing to do if we switch to the next or previous step.
    }

    /**
     * refresh method that is called when it is the step's turn to appear.
     */
    public void refresh() {
        setInitialValues();
    }

    /**
     * Load and set components with any initial values needed from the backend.
     */
    public void setInitialValues() {
    }

    /**
     * Set all of the subcomponents of this step enabled or disabled
     */
    public void enableSubPanel(boolean enable) {
    }

	/**
	 * Sets the apply flag on every license in the map, applied or not, then fires a data change so
	 * the checkbox column repaints.
	 */
	private void updateApplyFlags(boolean apply)
	{
        ImportLicense[] lics = new ImportLicense[0];
        lics = (ImportLicense[]) matchedLicHM.values().toArray( lics );
        for( int i = 0; i < lics.length; i++)
        {
            lics[ i ].setApplyCode( apply );
        }

        liwTM.fireTableDataChanged();
    }

    void btnApply_actionPerformed(ActionEvent e)
    {
        ImportLicense[] la = new ImportLicense[0];
        final ImportLicense[] lics = (ImportLicense[]) matchedLicHM.values().toArray( la );
        final GuideDialog guideDialog = getGuideDialog();

        // Counts licenses that are ticked and not yet applied. For example, with three licenses
        // where one is already applied and the other two are ticked, the count is 2 and the
        // confirmation message shows 2.
        int applicableCounter = 0;
        for( int i = 0; i < lics.length; i++)
        {
            if( !lics[i].isApplied() && lics[i].isApplyCode() )
            {
                applicableCounter++;
            }
        }

        // Nothing to do: an error dialog is shown and no worker is started, so appliedLics stays
        // false.
        if( applicableCounter == 0 )
        {
            JOptionPane.showMessageDialog( guideDialog,
                    rbh.getText("you_must_select_one_or_more"),
                    rbh.getStdMsg("error"), JOptionPane.ERROR_MESSAGE );
            return;
        }

        if( !DspMsgPane.showConfirmation( guideDialog , rbh.getMsg("selected", "" + applicableCounter ) ) )
        {
            return;
        }

        // Set before the worker starts, so a later cancel or failure still counts as applied for
        // isNextAvailable.
        this.appliedLics = true;
        final int numberToApply = applicableCounter;
        // construct does all the applying; finished only repaints the table so the applied and
        // apply flags changed on the license objects become visible.
        guideDialog.suspendAndRun(new SwingWorkerTarget() {
            public void construct()
            {
                // The bar's maximum is the number of applicable licenses; processed runs from 1 to
                // that number, so the bar is full when the last applicable license starts.
                ProgressBarDialog pbd = new ProgressBarDialog( guideDialog, rbh.getText("apply_licenses"), rbh.getText("preparing_to_apply_licenses"), numberToApply, false );
                try
                {
                    ProgressBarHelper.initProgressBar( pbd );
                    
                    int processed = 0;
                    for( int i = 0; i < lics.length; i++)
                    {
                        // Only apply the licenses that have not been applied
                        // and have their apply checkbox set.
                        if( !lics[i].isApplied() && lics[i].isApplyCode() )
                        {
                            processed++;
                            // The hardware key is shown as the system name when the license has no
                            // instance.
                            String systemName = lics[i].getHardwareKey();
                            if( lics[i].getLicenseInstance() != null )
                            {
                                systemName = lics[i].getLicenseInstance().getSystemName();
                            }
                            String text = rbh.getText("applying") + lics[i].getProductName() + rbh.getText("license_on") + systemName;
                            ProgressBarHelper.updateProgressBar( pbd, processed, text );

                            try
                            {
                                String appl=lics[i].getProductCode();
                                // Product codes AT, LPR and MTR go to the soft command path; every
                                // other code goes to the OS/400 path. A null product code throws
                                // here and is caught below.
                                if( appl.equals("AT") || appl.equals("LPR") || appl.equals("MTR") )
                                {
                                    applySoftCMDLicense( lics[i], systemName, pbd.getDialog() );
                                }
                                else
                                {
                                    applyOS400License( lics[i], systemName, pbd.getDialog() );
                                }
                            }
                            catch(Exception ex)
                            {
                                String errorMsg = "Error applying " + lics[i].getProductName() + " license on " + systemName + ".";
                                logger.error( errorMsg, ex );
                                errorMsg = rbh.getText("error_applying") + lics[i].getProductName() + rbh.getText("license_on") + systemName + ".";
                                ThrowableDialog.showThrowable( pbd.getDialog(), rbh.getStdMsg("error"), errorMsg, ex );
    
                            }
                        }

                        // Check for a request to cancel.
                        if( pbd.isCanceled() )
                        {
                            logger.debug("Apply License Action cancelled by user!");
                            break;
                        }
                    }
                } finally
                {
                    // The finally block closes the progress dialog whether the loop ends normally,
                    // is cancelled or throws.
                    if( pbd != null )
                    {
                        pbd.close();
                    }
                }
            }

            public void finished() {
                liwTM.fireTableDataChanged();
            }
        });
    }

    /**
     * Apply an OS400 license.
     *
     * @param importLic
     * @param systemName
     */
    private void applyOS400License( ImportLicense importLic, String systemName, Window progressDialog )
    {
        LicenseInstance licInst = importLic.getLicenseInstance();
        logger.debug( "Applying " + importLic.getProductCode() + " OS400 License: " + importLic.getLicenseCode() );
        OS400ProductLicenseDM licDM = AS400MRHelper.getOS400ProductLicenseDM( licInst.getBasicID() );
        try
        {
        	logger.debug("applyOS400License prdlib  : " + licInst.getPrdLib());
        	logger.debug("applyOS400License aspGroup: " + licInst.getASPGroup());
            // Reads the product license currently on the system for this instance's product code
            // and product library.
            OS400ProductLicense prdLic = licDM.getProductLicense( licInst.getProductCode(), licInst.getPrdLib() );
            // If license currently exists, do not allow user to apply a temporary code.
            if( ( prdLic.getCodeType() == 1
                  || prdLic.getCodeType() == 6
                )
                && ( importLic.getLicenseType() == 1
                     || importLic.getLicenseType() == 2
                   )
              )
            {
                JOptionPane.showMessageDialog( progressDialog, rbh.getText("temporary_code_for") +
                        licInst.getProductName() + rbh.getText("space_on_space") + systemName + rbh.getText("cannot_be_applied") );
                return;

            }
            prdLic.setLicenseCode( importLic.getLicenseCode() );
            // The fetched license, now holding the new code, is saved, and the returned license
            // decides success, not the one sent.
            OS400ProductLicense rtnLic = licDM.saveProductLicense( prdLic, licInst.getProductCode(), licInst.getPrdLib() );

            // Below checks if NOD license.
            if ("NOD".equals(licInst.getProductCode())){
             NodeLicenseAM nodeLicenseAM = NetworkMRHelper.getNodeLicenseAM( ProductIID.HOST_PIID );
             nodeLicenseAM.notifyHost();
            }

            // Code types 1, 6 and 2 count as success. On success the instance drops its import
            // license and takes the returned license, and the import is marked applied and
            // unticked so later runs skip it.
            if( rtnLic.getCodeType() == 1
                || rtnLic.getCodeType() == 6
                || rtnLic.getCodeType() == 2
              )
            {
                // Licences was applied successfully.
                licInst.setImportLicense( null );
                licInst.setOS400ProductLicense( rtnLic );
                importLic.setApplied( true );
                importLic.setApplyCode( false );
            } else
            {
                // Label the apply as failed
                String errMsg = licInst.getProductName() + rbh.getText("license_was_not_valid_for") + systemName;
                // A non-blank message from the system is shown in a plain error dialog; without
                // one, the RuntimeException is caught below and shown as a throwable dialog. In
                // both cases the license stays unapplied and ticked.
                if( rtnLic.getMessage() != null && rtnLic.getMessage().trim().length() > 0 )
                {
                    JOptionPane.showMessageDialog( progressDialog, errMsg + "\n" + rtnLic.getMessage(),
                        rbh.getStdMsg("error"), JOptionPane.ERROR_MESSAGE );
                } else
                {
                    throw new RuntimeException( errMsg );
                }
            }
        } catch( Throwable ex )
        {
            ThrowableDialog.showThrowable( progressDialog, rbh.getStdMsg("error"),
                                           rbh.getText("error_updating_license_for") + licInst.getProductName() + rbh.getText("space_on_space") + systemName + "."
                    , ex );
        }
    }

    /**
     * Apply a software command license.
     *
     * @param importLic
     * @param systemName
     */
    private void applySoftCMDLicense( ImportLicense importLic, String systemName, Window progressDialog )
    {
        LicenseInstance licInst = importLic.getLicenseInstance();
        logger.debug( "Applying " + importLic.getProductCode() + " Soft Command License: " + importLic.getLicenseCode() );
        SoftCmdLicenseDM licDM = AS400MRHelper.getSoftCmdLicenseDM( licInst.getBasicID() );
        try
        {
            SoftCmdLicense currentLic = licDM.getLicense( licInst.getProductCode(), licInst.getPrdLib() );
            // If license currently exists, do not allow user to apply a temporary code.
            if( currentLic.isValid()
                && currentLic.getType() == 1
                && ( importLic.getLicenseType() == 1
                     || importLic.getLicenseType() == 2
                   )
              )
            {
                JOptionPane.showMessageDialog( progressDialog,
                                               rbh.getText("temporary_code_for") + licInst.getProductName() + rbh.getText("space_on_space") + systemName + rbh
                        .getText("cannot_be_applied") );

                return;

            }
            // A new license object carrying only the code and product code is saved, unlike the
            // OS/400 path, which updates the fetched license.
            SoftCmdLicense newLic = new SoftCmdLicense();
            newLic.setLicenseCode( importLic.getLicenseCode() );
            newLic.setProductCode( importLic.getProductCode() );
            SoftCmdLicense rtnLic = licDM.saveLicense( newLic, licInst.getPrdLib() );
            if( rtnLic.isValid() )
            {
                // Licences was applied successfully.
                licInst.setImportLicense( null );
                // Copies the soft command result into the instance's OS/400 license record so the
                // instance looks like any OS/400 product. Fields the soft command result does not
                // carry are reset to empty, zero or null.
                OS400ProductLicense prdLic = licInst.getOS400ProductLicense();
                prdLic.setProductCode( licInst.getProductCode() );
                prdLic.setLicenseCode( rtnLic.getLicenseCode() );
                prdLic.setCountMessage( "" );
                prdLic.setDaysOverPrcLimit( 0 );
                prdLic.setDaysToExpire( 0 );
                prdLic.setExpirationDate( null );
                prdLic.setLastDateOverPrcLimit( 0 );
                prdLic.setMessage( "" );
                prdLic.setProcessorLimit( 0 );
                prdLic.setProcessorType( "" );
                if( rtnLic.isValid() )
                {
                    // Returned type 1 maps to code type 1 with no expiration date; any other type
                    // maps to code type 2 and takes the returned expiration date.
                    if( rtnLic.getType() == 1 )
                    {
                        prdLic.setCodeType( 1 );
                    } else
                    {
                        prdLic.setCodeType( 2 );
                        prdLic.setExpirationDate( rtnLic.getExpirationDate() );
                    }
                } else
                {
                    // Label the code as invalid one.
                    prdLic.setCodeType( 0 );
                }
                importLic.setApplied( true );
                importLic.setApplyCode( false );
            } else
            {
                // Label the apply as failed
                throw new RuntimeException( licInst.getProductName() + rbh.getText("license_was_not_valid_for") + systemName );
            }
        } catch( Throwable ex )
        {
            ThrowableDialog.showThrowable( progressDialog, rbh.getStdMsg("error"),
                                           rbh.getText("error_updating_license_for") + licInst.getProductName() + rbh.getText("space_on_space") + systemName + "."
                    , ex );
        }
    }

    private void createTablePopupMenu()
    {
        jTable1PopupMenu = new JPopupMenu();
        // Select all writes Boolean.TRUE into column 0 of every row through the model, the same
        // path as clicking each checkbox.
        jTable1PopupMenu.add(
                new AbstractAction(rbh.getText("select_all"))
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        int count = liwTM.getRowCount();
                        for( int i = 0; i < count; i++)
                        {
                            liwTM.setValueAt( Boolean.TRUE, i, 0 );
                        }
                    }
                }
        );
        // Unselect all clears column 0 on every row the same way, so applying then reports that
        // nothing is selected.
        jTable1PopupMenu.add(
                new AbstractAction(rbh.getText("unselect_all"))
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        int count = liwTM.getRowCount();
                        for( int i = 0; i < count; i++)
                        {
                            liwTM.setValueAt( Boolean.FALSE, i, 0 );
                        }
                    }
                }
        );
    }
}
