/*
 * Shows the attributes of one OS/400 job in a dialog. A job header panel sits above four read-only
 * tables on tabs: status, definition, run and library. A card panel swaps the tabs for an error
 * label when the job cannot be read. Callers use the static showJobAttributesDialog methods, which
 * build the dialog and hand it to fetchAndShow. fetchData loads the job the first time and reloads
 * the same object on later fetches, then passes it to all four table models. A refresh from the
 * hidden F5 button, or from any table's shared producer, goes through doFetch.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400Job;
import com.elratia.common.as400.dm.AS400MRHelper;
import com.elratia.common.as400.dm.OS400JobDM;
import com.elratia.common.as400.ex.JobNotFoundException;
import com.elratia.common.client.components.FetchDialog;
import com.elratia.common.client.components.table.SortableTable;
import com.elratia.common.client.util.CommonHelpManager;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.client.util.TableUtilities;
import com.elratia.common.client.util.TitleUtil;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.SystemNameUtil;

import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.JTableHeader;

public class JobAttributesDialog extends FetchDialog {

  /**
   * Keyed by this class's name; supplies the title, tab labels, card names and every message shown
   * in the error card.
   */
  private static ResourceBundleHandler rbh = ResourceBundleHandler
      .getHandler(JobAttributesDialog.class.getName());

  private Container contentPane;

  private GridBagLayout attributesGridBagLayout = new GridBagLayout();
  private JButton closeButton = new JButton();
  private JButton hiddenRefreshF5Button = new JButton();

  private JScrollPane statusScrollPane = new JScrollPane();
  private JScrollPane defintionScrollPane = new JScrollPane();
  private JScrollPane runScrollPane = new JScrollPane();
  private JScrollPane libraryScrollPane = new JScrollPane();

  private JobPanel jobPanel;

  private Border border1;

  private SortableTable statusTable;
  private SortableTable definitionTable;
  private SortableTable runTable;
  private SortableTable libraryTable;

  private JobStatusTM statusTM;
  private JobDefinitionTM definitionTM;
  private JobRunTM runTM;
  private JobLibraryTM libraryTM;

  private String jobName;
  private String jobUser;
  private String jobNumber;
  /**
   * Starts empty and is resolved from routingID in jbInit before the status model is built,
   * because JobStatusTM takes it in its constructor.
   */
  private String system = "";

  private OS400JobDM os400JobDM;

  /**
   * Stays null until a lookup succeeds; fetchData tests it to choose between a full lookup and
   * reloading the object it already holds.
   */
  private OS400Job os400Job = null;

  private BasicIdentifier routingID;

  private JTabbedPane attributesTabbedPane = new JTabbedPane();

  /**
   * Holds two cards, the tabbed pane and the error label, under names read from the resource
   * bundle for "ok" and "bad".
   */
  private JPanel cardPanel;

  private JLabel badLabel;

  /**
   * Both constructors store the job identity before calling jbInit, because jbInit reads routingID
   * and the job name fields.
   */
  private JobAttributesDialog(Dialog dialog, boolean modal, String jobName, String jobUser,
      String jobNumber, BasicIdentifier routingID) {

    super(dialog, rbh.getText("Title"), modal);

    this.jobName = jobName;
    this.jobUser = jobUser;
    this.jobNumber = jobNumber;
    this.routingID = routingID;

    jbInit();
  }

  private JobAttributesDialog(Frame dialog, boolean modal, String jobName, String jobUser,
      String jobNumber, BasicIdentifier routingID) {

    super(dialog, rbh.getText("Title"), modal);

    this.jobName = jobName;
    this.jobUser = jobUser;
    this.jobNumber = jobNumber;
    this.routingID = routingID;

    jbInit();
  }

  /**
   * Builds a dialog owned by a Frame and passes it to fetchAndShow from FetchDialog.
   */
  public static void showJobAttributesDialog(Frame frame, boolean modal, String jobName,
      String jobUser, String jobNumber, BasicIdentifier routingID) {

    JobAttributesDialog jad = new JobAttributesDialog(frame, modal, jobName, jobUser, jobNumber,
        routingID);
    fetchAndShow(jad);
  }

  /**
   * Same as the Frame variant, but the owner is another Dialog.
   */
  public static void showJobAttributesDialog(Dialog dialog, boolean modal, String jobName,
      String jobUser, String jobNumber, BasicIdentifier routingID) {

    JobAttributesDialog jad = new JobAttributesDialog(dialog, modal, jobName, jobUser, jobNumber,
        routingID);

    fetchAndShow(jad);
  }


  /**
   * Order matters here: system must be set before JobStatusTM is created, and jobPanel must exist
   * before any fetch, because fetchData uses it to build the not-found message.
   */
  private void jbInit() {
    TitleUtil.fixTitle(this, routingID);

    setResizable(true);
    setDefaultButton(closeButton);
    setCancelButton(closeButton);
    setRefreshButton(hiddenRefreshF5Button);
    setDefaultHelp(CommonHelpManager.ID_OS400_JOB_ATTRIBUTES);

    // This button is only here to provide a default F5 event for the window.
    hiddenRefreshF5Button.setVisible(false);
    hiddenRefreshF5Button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        hiddenRefreshF5Button_actionPerformed();
      }
    });

    contentPane = getContentPane();

    border1 = BorderFactory.createEmptyBorder();

    closeButton.setText(rbh.getStdMsg("close_verb"));
    closeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        closeButton_actionPerformed();
      }
    });

    contentPane.setLayout(attributesGridBagLayout);

    // Must run before the JobStatusTM constructor below, which receives this value.
    system = SystemNameUtil.getSystemName(routingID);

    jobPanel = new JobPanel(jobName, jobUser, jobNumber, null);

    statusTM = new JobStatusTM(system);
    statusTable = new SortableTable(statusTM);
    statusTable.setRowSelectionAllowed(true);
    statusTable.setColumnSelectionAllowed(false);

    // One producer is shared by all four tables, so a data request from any table runs a single
    // doFetch that refills every model.
    JobProducer dataSetProducer = new JobProducer();

    statusTable.setProducer(dataSetProducer);

    JTableHeader header = statusTable.getTableHeader();
    header.setReorderingAllowed(true);
    TableUtilities.addCopyMenuToTable(statusTable, true);

    definitionTM = new JobDefinitionTM();
    definitionTable = new SortableTable(definitionTM);
    definitionTable.setRowSelectionAllowed(true);
    definitionTable.setColumnSelectionAllowed(false);
    definitionTable.setProducer(dataSetProducer);

    header = definitionTable.getTableHeader();
    header.setReorderingAllowed(true);
    TableUtilities.addCopyMenuToTable(definitionTable, true);

    runTM = new JobRunTM();
    runTable = new SortableTable(runTM);
    TableUtilities.addCopyMenuToTable(runTable, true);
    runTable.setRowSelectionAllowed(true);
    runTable.setColumnSelectionAllowed(false);
    runTable.setProducer(dataSetProducer);

    header = runTable.getTableHeader();
    header.setReorderingAllowed(true);

    libraryTM = new JobLibraryTM();
    libraryTable = new SortableTable(libraryTM);
    TableUtilities.addCopyMenuToTable(libraryTable, true);
    libraryTable.setRowSelectionAllowed(true);
    libraryTable.setColumnSelectionAllowed(false);
    libraryTable.setProducer(dataSetProducer);

    header = libraryTable.getTableHeader();
    header.setReorderingAllowed(true);

    // Grid row 3, spanning two columns, anchored east with no fill, so the button keeps its
    // preferred size at the right edge.
    contentPane.add(closeButton, new GridBagConstraints(0, 3, 2, 1, 1.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

    statusScrollPane.setBorder(border1);
    defintionScrollPane.setBorder(border1);
    runScrollPane.setBorder(border1);
    libraryScrollPane.setBorder(border1);

    attributesTabbedPane.add(statusScrollPane, rbh.getText("Status"));
    attributesTabbedPane.add(defintionScrollPane, rbh.getText("Definitions"));
    attributesTabbedPane.add(runScrollPane, rbh.getText("Run"));
    attributesTabbedPane.add(libraryScrollPane, rbh.getText("Library"));

    attributesTabbedPane.setBorder(border1);
    // Sets the initial size of the tab area; showErrorPanel later shrinks this preferred size.
    attributesTabbedPane.setPreferredSize(new Dimension(480, 370));

    statusScrollPane.getViewport().add(statusTable, null);
    defintionScrollPane.getViewport().add(definitionTable, null);
    runScrollPane.getViewport().add(runTable, null);
    libraryScrollPane.getViewport().add(libraryTable, null);

    contentPane.add(jobPanel, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));

    // CardLayout shows the first card added, so the tabbed pane is visible until an error switches
    // cards.
    cardPanel = new JPanel(new CardLayout());

    cardPanel.add(rbh.getText("ok"), attributesTabbedPane);

    badLabel = new JLabel(rbh.getText("unexplained_error"), SwingConstants.CENTER);
    badLabel.setForeground(UIManager.getColor("ElraTia.errorForeground"));
    // The card name must be the same bundle text that showErrorPanel passes to show(), or the
    // switch finds no card.
    cardPanel.add(rbh.getText("bad"), badLabel);

    // Grid row 1 with weight 1.0 both ways, so only this panel absorbs extra space when the dialog
    // is resized.
    contentPane.add(cardPanel, new GridBagConstraints(0, 1, 4, 1, 1.0, 1.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
  }

  /**
   * Closing reuses the same cancelButtonAction path as the button registered through
   * setCancelButton.
   */
  private void closeButton_actionPerformed() {
    cancelButtonAction();
  }

  private void hiddenRefreshF5Button_actionPerformed() {
    // After a successful first load os400Job is set, so this refresh takes the reloadJob path in
    // fetchData.
    doFetch();
  }

  /**
   * Throws if no job data manager exists for routingID. On the first call (os400Job null) it looks
   * the job up. JobNotFoundException shows the error card and returns. A
   * ResourceUnavailableException whose message starts with the listed code also shows the error
   * card; any other such exception is rethrown. In both error cases the models are left untouched
   * and os400Job stays null, so the next refresh retries the lookup.
   */
  protected void fetchData() throws Exception {

    os400JobDM = AS400MRHelper.getOS400JobDM(routingID);

    if (os400JobDM == null) {
      throw new NullPointerException("The OS400JobDM is not available.");
    }
    if (os400Job == null) {
      try {
        os400Job = os400JobDM.getOS400Job(CurrentUser.getInstance().getIdentity(), jobName, jobUser,
            jobNumber);
      } catch (JobNotFoundException ex) {

        showErrorPanel(rbh.getMsg("job_not_found", jobPanel.getQualifiedJobName()));
        return;
      } catch (ResourceUnavailableException ex) {
        String message = ex.getMessage();
        // The null check is needed because an exception message may be absent.
        if (message != null && message.startsWith("CPF3C57")) {
          showErrorPanel(rbh.getMsg("unauthorized_profile"));
          return;
        }
        throw ex;
      }
    } else {
      // Refreshes the existing object in place; nothing is assigned, so the models below receive
      // the same reference again.
      os400JobDM.reloadJob(CurrentUser.getInstance().getIdentity(), os400Job);
    }

    // Reached only with a non-null job, since both failure paths return first;
    // JobDefinitionTM.setOs400Job rejects null.
    statusTM.setOs400Job(os400Job);
    definitionTM.setOs400Job(os400Job);
    runTM.setOs400Job(os400Job);
    libraryTM.setOs400Job(os400Job);
  }

  /**
   * CardLayout sizes itself to its largest card, so the hidden tabbed pane's preferred and minimum
   * sizes are cut to 200x22. revalidate and pack then let the dialog fit the short error label.
   */
  private void showErrorPanel(String message) {
    CardLayout l = (CardLayout) cardPanel.getLayout();

    badLabel.setText(message);
    l.show(cardPanel, rbh.getText("bad"));
    attributesTabbedPane.setPreferredSize(new Dimension(200, 22));
    attributesTabbedPane.setMinimumSize(new Dimension(200, 22));
    getRootPane().revalidate();
    pack();
  }

  /**
   * Plugged into every table; a data request triggers doFetch, and the tables get their rows
   * through the models that fetchData fills rather than through the returned value.
   */
  private class JobProducer implements DataSetProducer {

    public DataSet getDataSet(UserIdentity identity, DataFilter filter, SortField sort) {

      doFetch();
      return null;
    }
  }
}
