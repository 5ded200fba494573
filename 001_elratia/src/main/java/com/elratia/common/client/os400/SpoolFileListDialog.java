/*
 * Dialog that lists spooled files in a SpoolFileListPanel built from a routing ID and a
 * DataFilter, with a Close button below it. showSplfList picks the constructor that matches the
 * parent window's type. If construction throws, it shows an error dialog and returns; otherwise it
 * makes the dialog visible. Every close path goes through cancelButtonAction, which closes the
 * panel before the superclass cancel handling.
 */
package com.elratia.common.client.os400;

import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.CommonHelpManager;
import com.elratia.common.client.util.TitleUtil;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;

public class SpoolFileListDialog extends HSJDialog {

  private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler( SpoolFileListDialog.class.getName() );

  private JButton btnClose = new JButton();

  private SpoolFileListPanel splflistPanel = null;

  private DataFilter dataFilter = null;

  private BasicIdentifier routingID;

  private GridBagLayout gridBagLayout = new GridBagLayout();

  /**
   * Differs from the JDialog constructor only in the owner type passed to the superclass; both
   * store the fields and then run jbInit, which needs them.
   */
  public SpoolFileListDialog( JFrame frame, BasicIdentifier routingID, DataFilter dataFilter ) throws ResourceUnavailableException {
    super( frame, true );

    this.routingID = routingID;
    this.dataFilter = dataFilter;
    jbInit();
  }

  public SpoolFileListDialog( JDialog dialog, BasicIdentifier routingID, DataFilter dataFilter ) throws ResourceUnavailableException {
    super( dialog, true );

    this.routingID = routingID;
    this.dataFilter = dataFilter;
    jbInit();
  }

  /**
   * Any parent that is not a JFrame is cast to JDialog. Some other Window type raises a
   * ClassCastException, which the catch reports the same way as a failed construction.
   */
  public static void showSplfList( Window parent, BasicIdentifier routingID, DataFilter dataFilter ) {
    SpoolFileListDialog viewer = null;

    try {
      if( parent instanceof JFrame ) {
        viewer = new SpoolFileListDialog( (JFrame)parent, routingID, dataFilter );
      } else {
        viewer = new SpoolFileListDialog( (JDialog)parent, routingID, dataFilter );
      }
    } catch( Exception ex ) {
      ThrowableDialog.showThrowable( parent, rbh.getMsg( "error_spooled_file_list" ), ex );

      return;
    }

    if( viewer != null ) {
      viewer.setVisible( true );
    }
  }

  /**
   * The panel is built first because the refresh button registered with the dialog comes from it.
   * It receives null as its initial sort, so the dialog always opens without a caller-chosen sort.
   */
  private void jbInit() throws ResourceUnavailableException {
    setDefaultHelp( CommonHelpManager.ID_SPOOL_FILE_LIST );
    this.splflistPanel = new SpoolFileListPanel( this, routingID, null, dataFilter );
    setRefreshButton( splflistPanel.getRefreshButton() );
    setResizable( true );
    setTitle( rbh.getText( "work_with_spooled_files" ) );
    TitleUtil.fixTitle( this, routingID );
    btnClose.setText( rbh.getStdMsg( "close_verb" ) );
    // Close is both the default and the cancel button, so both bindings lead to
    // cancelButtonAction.
    setDefaultButton( btnClose );
    setCancelButton( btnClose );

    btnClose.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        cancelButtonAction();
      }
    } );

    getContentPane().setLayout( gridBagLayout );
    // The panel takes all extra width and height, while the button row gets no vertical weight and
    // keeps its natural size at the right edge with 4-pixel insets.
    getContentPane().add( splflistPanel, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
        new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    getContentPane().add( btnClose, new GridBagConstraints( 0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
        new Insets( 4, 4, 4, 4 ), 0, 0 ) );
  }

  /**
   * The panel is closed before the dialog's own cancel handling runs.
   */
  public void cancelButtonAction() {
    splflistPanel.closePanel();
    super.cancelButtonAction();
  }
}
