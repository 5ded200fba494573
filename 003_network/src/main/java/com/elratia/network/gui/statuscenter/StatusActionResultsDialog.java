/*
 * Shows result messages in a dialog, one per row, in a read-only table with a copy popup menu and
 * a single close button. The constructor stores the messages. jbInit then builds the
 * StatusActionResultsTM from them, installs that model's column model on the table, and lays out
 * the table and button.
 */
package com.elratia.network.gui.statuscenter;

import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.HSJTable;
import com.elratia.common.client.util.TableUtilities;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.gui.NETHelpManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StatusActionResultsDialog extends HSJDialog {

  private JPanel sarMainPanel = new JPanel();
  private JPanel sarTablePanel = new JPanel();
  private JScrollPane sarScrollPane = new JScrollPane();
  private HSJTable sarTable = null;
  private StatusActionResultsTM sarTM = null;
  private String[] results = null;

  private static Logger logger = LogManager.getLogger(StatusActionResultsDialog.class);
  private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(StatusActionResultsDialog.class
      .getName());

  /**
   * The messages must be stored before jbInit runs, because jbInit builds the table model from
   * them.
   */
  public StatusActionResultsDialog(Frame frame, String[] results) {
    super(frame, true);
    this.results = results;
    jbInit();
  }

  private void jbInit() {
    JButton buttonClose = new JButton(rbh.getStdMsg("close_verb"));

    // The same button is registered as both the cancel and the default button; a click goes
    // through cancelButtonAction.
    buttonClose.addActionListener(new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent ev) {
        cancelButtonAction();
      }
    });

    setCancelButton(buttonClose);
    setDefaultButton(buttonClose);

    sarMainPanel.setLayout(new GridBagLayout());
    sarTablePanel.setLayout(new GridBagLayout());
    sarTablePanel.setBorder(BorderFactory.createEmptyBorder());
    setTitle(rbh.getMsg("title"));

    getContentPane().add(sarMainPanel, BorderLayout.CENTER);
    sarTM = new StatusActionResultsTM(results);
    sarTable = new HSJTable(sarTM);
    sarTable.setRowHeight(20);
    // The column model comes from StatusActionResultsTM, so the heading, width and renderer of the
    // single message column are set there rather than derived by the table.
    sarTable.setColumnModel(sarTM.getTableColumnModel());
    sarTable.setModel(sarTM);
    sarTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    sarTable.setUseGreyBarRenderer(true);
    // The preferred size is set on the scroll pane, not the table, so the table area starts at 580
    // by 300 and longer lists scroll.
    sarScrollPane.setPreferredSize(new Dimension(580, 300));

    sarMainPanel.add(sarTablePanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
        GridBagConstraints.BOTH, new Insets(0, 6, 0, 6), 0, 0));
    sarMainPanel.add(buttonClose, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHEAST,
        GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

    // Full weights and BOTH fill, here and for the table panel, let the table area take all
    // resizing while the close button keeps its size at the bottom right.
    sarTablePanel.add(sarScrollPane, new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0, GridBagConstraints.NORTHWEST,
        GridBagConstraints.BOTH, new Insets(6, 0, 6, 0), 0, 0));

    sarScrollPane.getViewport().add(sarTable, null);

    registerPopupMenu(TableUtilities.addCopyMenuToTable(sarTable, true));

    setDefaultHelp(NETHelpManager.NET_STATUS_ACTION_RESULTS);

    // Once the window opens, focus moves to the table so keyboard input acts on it straight away.
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowOpened(WindowEvent ev) {
        sarTable.requestFocusInWindow();
      }
    });
  }
}
