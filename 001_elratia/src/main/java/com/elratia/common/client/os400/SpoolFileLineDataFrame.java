/*
 * Shows the text of one spooled file in a resizable window that hosts a single
 * SpoolFileLineDataPanel. The constructor runs jbInit, which builds the title from the spooled
 * file's job and file identifiers, creates the panel, and takes the find-next action and refresh
 * button from it. It then restores the window size from the "COMMON" configuration under
 * SPOOL_FILE_VIEWER. createDefaultFrame then loads the panel with the caller's sort or a default
 * one. Closing the window only closes the panel's data set, while the cancel path also saves the
 * window size before the superclass cancel handling runs.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400SpooledFile;
import com.elratia.common.as400.busobj.OS400SpooledFileProxy;
import com.elratia.common.client.components.HSAction;
import com.elratia.common.client.components.HSJFrame;
import com.elratia.common.client.util.CommonHelpManager;
import com.elratia.common.client.util.ImageHandling;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.client.util.TitleUtil;
import com.elratia.common.client.util.WindowSizing;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class SpoolFileLineDataFrame extends HSJFrame {
  /**
   * Supplies the localized title prefix and the cancel action's name.
   */
  private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler( SpoolFileLineDataFrame.class.getName() );

  /**
   * Key under which this window's size is restored in jbInit and stored again in
   * cancelButtonAction.
   */
  public static final String SPOOL_FILE_VIEWER = "SpoolFileViewer";
  /**
   * Used by jbInit for the title and handed to the viewer panel, so it must be non-null before
   * jbInit runs.
   */
  private OS400SpooledFile fullSpooledFile;
  private SpoolFileLineDataPanel viewerPanel;
  private BasicIdentifier routingID;
  private IApplicationConfigManager configManager;

  private GridBagLayout gridBagLayout = new GridBagLayout();

  /**
   * Assigns the routing ID and spooled file before jbInit because jbInit reads both; the frame is
   * built but not shown or loaded here.
   */
  public SpoolFileLineDataFrame( Frame parent, BasicIdentifier routingID, OS400SpooledFile fullSpooledFile ) {
    this.routingID = routingID;
    this.fullSpooledFile = fullSpooledFile;
    jbInit();
  }

  /**
   * Returns a frame whose panel has already been reloaded, leaving setVisible to the caller.
   */
  public static SpoolFileLineDataFrame createDefaultFrame( Frame parent, BasicIdentifier routingID, SortField initialSort,
                                                           OS400SpooledFileProxy spoolFile, OS400SpooledFile fullSpooledFile ) {
    SpoolFileLineDataFrame frame = new SpoolFileLineDataFrame( parent, routingID, fullSpooledFile );

    prepareFrame( frame, initialSort );
    return frame;
  }

  private static void prepareFrame( final SpoolFileLineDataFrame frame, final SortField initialSort ) {
    constructFrame( frame, initialSort );
  }

  private static void constructFrame( SpoolFileLineDataFrame frame, final SortField initialSort ) {
    TitleUtil.fixTitle( frame, frame.routingID );

    // GenericSortField( 2, SORT_ASCENDING ) is the sort used whenever the caller passes no initial sort.
    if( initialSort == null ) { // no initial sort given, use the default sort
      frame.viewerPanel.reload( new GenericSortField( 2, SortField.SORT_ASCENDING ) );
    } else {
      frame.viewerPanel.reload( initialSort );
    }
  }

  /**
   * The panel must exist before its find-next action and refresh button are taken, and the window
   * settings are restored last, after the content is in place. For example, job 123456 of user USR
   * named JOB, with file QPRINT number 2, appends " (123456/USR/JOB QPRINT 2)" to the title text.
   */
  private void jbInit() {
    setDefaultHelp( CommonHelpManager.ID_SPOOL_FILE_LINE_DATA );
    String jobInfo = " (" + fullSpooledFile.getJobNumber() + "/" + fullSpooledFile.getJobUser() + "/" + fullSpooledFile.getJobName() + " "
        + fullSpooledFile.getSpooledFileName() + " " + fullSpooledFile.getSpooledFileNumber() + ")";
    String myTitle = rbh.getText( "view_spooled_file" );
    this.setTitle( myTitle + jobInfo );
    TitleUtil.fixTitle( this, routingID );

    this.viewerPanel = new SpoolFileLineDataPanel( this, this.routingID, this.fullSpooledFile, null );

    this.addWindowListener( new WindowAdapter() {
      // Releases the panel's data set on a window-system close; unlike cancelButtonAction, this
      // path does not store the window size.
      public void windowClosing( WindowEvent ev ) {
        if( SpoolFileLineDataFrame.this.viewerPanel != null ) {
          closeDataSet();
        }
      }
    } );

    // The frame's find-next action and refresh button are the panel's own, so they act on the
    // panel's data.
    setFindNextAction( viewerPanel.getFindNextAction() );
    setRefreshButton( viewerPanel.getRefreshButton() );

    setCancelAction( setupCancelAction() );

    setIconImage( ImageHandling.getIconFromClasspath( "com/elratia/common/client/images/splf_viewer_16.png" ).getImage() );

    this.getContentPane().setLayout( gridBagLayout );
    this.getContentPane().add( viewerPanel, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
        new Insets( 0, 0, 0, 0 ), 0, 0 ) );

    setResizable( true );

    // Kept in a field because cancelButtonAction needs the same manager to store the size that is
    // restored here.
    configManager = CommonMRHelper.getApplicationConfigManager( "COMMON" );
    // 800 by 600 is passed as the default size to the restore call.
    Dimension dftSize = new Dimension( 800, 600 );
    WindowSizing.restoreWindowSettings( configManager, SPOOL_FILE_VIEWER, this, dftSize );
  }

  /**
   * Null-guarded because viewerPanel is only assigned inside jbInit.
   */
  public void closeDataSet() {
    if( viewerPanel != null ) {
      viewerPanel.closePanel();
    }
  }

  /**
   * The panel's data set is closed and the window size is saved while the window still exists,
   * before the superclass cancel handling runs.
   */
  public void cancelButtonAction() {
    closeDataSet();
    WindowSizing.storeWindowSettings( configManager, SPOOL_FILE_VIEWER, this );
    super.cancelButtonAction();
  }

  /**
   * The worker's construct step is empty, so the whole cancel runs in finished through
   * cancelButtonAction.
   */
  private HSAction setupCancelAction() {
    // Create cancel action that runs...
    HSAction act = new HSAction() {
      public void actionPerformed( ActionEvent ae ) {
        // On background thread we have no action
        // On GUI thread, on finished close panel
        suspendAndRun( new SwingWorkerTarget() {
          public void construct() {

          }

          public void finished() {
            cancelButtonAction();
          }
        } );

      }
    };

    // ...with name
    act.setName( rbh.getStdMsg( "cancel_verb" ) );

    return act;
  }

}
