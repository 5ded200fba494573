/*
 * Window that lists spooled files in a SpoolFileListPanel, with an optional initial sort and
 * filter. The private constructor registers the frame with the root frame and runs jbInit. jbInit
 * restores the saved window size under SPOOL_FILE_LIST and then builds the panel.
 * createDefaultFrame turns a ResourceUnavailableException into an error dialog and a null result;
 * otherwise it adds a listener that closes the panel once the window has closed. show wraps that
 * call in its own error handling and makes the frame visible, while reload passes straight through
 * to the panel.
 */
package com.elratia.common.client.os400;

import com.elratia.common.client.components.HSJFrame;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.CommonHelpManager;
import com.elratia.common.client.util.ImageHandling;
import com.elratia.common.client.util.TitleUtil;
import com.elratia.common.client.util.WindowSizing;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class SpoolFileListFrame extends HSJFrame {

  private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler( SpoolFileListFrame.class.getName() );

  /**
   * Settings key kept apart from the spooled file viewer's key, so each window keeps its own saved
   * size and position.
   */
  private static final String SPOOL_FILE_LIST = "spoolFileList";

  private IApplicationConfigManager configManager;

  /**
   * Passed with the saved settings when the window is restored.
   */
  private Frame parent; // passed on when restoring the window settings

  private GridBagLayout gridBagLayout = new GridBagLayout();

  private SpoolFileListPanel splflistPanel = null;

  private BasicIdentifier routingID;

  private DataFilter dataFilter = null;

  private SortField initialSort = null;

  /**
   * All fields are assigned before jbInit because it reads routingID, parent, initialSort and
   * dataFilter.
   */
  private SpoolFileListFrame( Frame parent, BasicIdentifier routingID, SortField initialSort, DataFilter dataFilter )
      throws ResourceUnavailableException {
    this.routingID = routingID;
    this.parent = parent;
    this.dataFilter = dataFilter;
    this.initialSort = initialSort;
    HSJFrame.registerWithRootFrame( this );
    jbInit();
  }

  /**
   * Opens the list with no initial sort and no filter.
   */
  public static void show( Frame parent, BasicIdentifier routingID ) {
    SpoolFileListFrame viewer = null;

    try {
      viewer = createDefaultFrame( parent, routingID, null, null );
    } catch( Exception ex ) {
      ThrowableDialog.showThrowable( parent, rbh.getMsg( "error_spooled_file_list" ), ex );

      return;
    }

    // viewer is null when createDefaultFrame has already shown its own error and returned null.
    if( viewer != null ) {
      viewer.setVisible( true );
    }
  }

  /**************************************************************************************************
   * This method will create the frame and prepare it for display.
   *
   * @param parent Java awt Frame. Used to retrieve the root frame and arrange frames properly.
   * @param routingID This will be set on the frame and used to route the request to the backend.
   * @param initialSort The initial sort of the spooled file list.
   * @param dataFilter The filter to be applied to spooled files.
   * @return the frame, or null if it could not be loaded.
   *************************************************************************************************/
  public static SpoolFileListFrame createDefaultFrame( Frame parent, BasicIdentifier routingID, SortField initialSort, DataFilter dataFilter ) {
    SpoolFileListFrame frame = null;

    try {
      frame = new SpoolFileListFrame( parent, routingID, initialSort, dataFilter );
    } catch( ResourceUnavailableException ex ) {
      frame = null;
      ThrowableDialog.showThrowable( parent, rbh.getText( "spooled_file_list" ), rbh.getMsg( "cannot_load" ), ex );

      return null;
    }

    // The close listener is only added once construction has succeeded.
    constructFrame( frame );

    return frame;
  }

  private static void constructFrame( final SpoolFileListFrame frame ) {
    frame.addWindowListener( new WindowAdapter() {
      // windowClosed runs after the window has been disposed, so the panel is closed only once the
      // frame is really gone.
      public void windowClosed( WindowEvent ev ) {
        frame.splflistPanel.closePanel();
      }
    } );
  }

  /**
   * The window settings, with 720 by 600 passed as the default size, are restored before the panel
   * exists. The panel then takes the stored sort and filter, and its refresh button is registered
   * with the frame.
   */
  private void jbInit() throws ResourceUnavailableException {
    setDefaultHelp( CommonHelpManager.ID_SPOOL_FILE_LIST );
    setIconImage( ImageHandling.getIconFromClasspath( "com/elratia/common/client/images/splf_viewer_16.png" ).getImage() );
    setResizable( true );
    setTitle( rbh.getText( "work_with_spooled_files" ) );
    TitleUtil.fixTitle( this, routingID );

    configManager = CommonMRHelper.getApplicationConfigManager( "COMMON" );
    WindowSizing.restoreWindowSettings( configManager, SPOOL_FILE_LIST, this, new Dimension( 720, 600 ), this.parent );

    this.splflistPanel = new SpoolFileListPanel( this, routingID, initialSort, dataFilter );
    setRefreshButton( splflistPanel.getRefreshButton() );
    getContentPane().setLayout( gridBagLayout );
    getContentPane().add( splflistPanel, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
        new Insets( 0, 0, 0, 0 ), 0, 0 ) );
  }

  /**
   * splflistPanel is assigned in jbInit, so it is set for any frame whose construction completed.
   */
  public void reload() {
    splflistPanel.reload();
  }
}
