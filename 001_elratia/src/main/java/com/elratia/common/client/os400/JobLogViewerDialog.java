/*
 * Dialog that shows the message log of one job on a host system in a sortable table, with a job
 * header panel above it and a Close button below. Instances come only from the static factories.
 * fetchAndShowJobLogViewerDialog calls fetchData directly and lets its exceptions reach the
 * caller, while showJobLogViewerDialog passes the dialog to the inherited fetchAndShow. fetchData
 * gets a data set from the JobDataSetProducer, stores it on the producer and reloads the table,
 * which was given that producer in jbInit. A card panel switches from the table to an error label
 * when the log is refused with CPF2441, and closing the dialog closes the table model first.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400JobDescriptor;
import com.elratia.common.as400.busobj.OS400Message;
import com.elratia.common.client.components.FetchDialog;
import com.elratia.common.client.components.HSAction;
import com.elratia.common.client.components.table.SortableTable;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.CommonHelpManager;
import com.elratia.common.client.util.PopupKeyListener;
import com.elratia.common.client.util.PopupMouseListener;
import com.elratia.common.client.util.TableUtilities;
import com.elratia.common.client.util.TitleUtil;
import com.elratia.common.client.util.WindowSizing;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.EmptyDataSet;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.SystemNameUtil;

import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;

public class JobLogViewerDialog extends FetchDialog {
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(JobLogViewerDialog.class.getName());

    private JScrollPane jobLogViewerScrollPane = new JScrollPane();
    private SortableTable jobLogViewerTable;
    private JobLogViewerTM jobLogViewerTM;
    private JButton closeButton = new JButton();
    /**
     * Never shown. It is registered as the dialog's refresh button, and its action reloads the
     * table.
     */
    private JButton hiddenRefreshF5Button = new JButton();
    private JobPanel jobPanel;

    private String jobName;
    private String jobUser;
    private String jobNumber;
    private BasicIdentifier routingID;

    private JPopupMenu popupMenu;
    private GridBagLayout gridBagLayout = new GridBagLayout();
    /**
     * Created in jbInit and handed to the table. fetchData assigns its ds field before each
     * reload.
     */
    private JobDataSetProducer producer;
    /**
     * Makes sure the system-name title is computed only on the first fetchData call; later
     * refreshes skip that step.
     */
    boolean hasTitleBeenFixed;
    private String systemName;

    private JPanel cardPanel;

    /**
     * The constructors are private so callers must use the static factories, which fetch data
     * before showing. The job panel is built before jbInit because jbInit adds it to the content
     * pane; its null system name leaves out the system suffix.
     */
    private JobLogViewerDialog(Dialog dialog, boolean modal, String jobName, String jobUser, String jobNumber,
            BasicIdentifier routingID) {
        super(dialog, rbh.getText("Title"), modal);
        this.jobName = jobName;
        this.jobUser = jobUser;
        this.jobNumber = jobNumber;
        this.routingID = routingID;
        jobPanel = new JobPanel(jobName, jobUser, jobNumber, null);
        jbInit();
        this.pack();
    }

    private JobLogViewerDialog(Frame frame, boolean modal, String jobName, String jobUser, String jobNumber,
            BasicIdentifier routingID) {
        super(frame, rbh.getText("Title"), modal);
        this.jobName = jobName;
        this.jobUser = jobUser;
        this.jobNumber = jobNumber;
        this.routingID = routingID;
        jobPanel = new JobPanel(jobName, jobUser, jobNumber, null);
        jbInit();
        this.pack();
    }

    /**
     * Fetches on the caller's thread and throws any failure to the caller before the dialog is
     * shown.
     */
    public static void fetchAndShowJobLogViewerDialog(Frame frame, boolean modal, String jobName, String jobUser,
            String jobNumber, BasicIdentifier routingID) throws Exception {

        JobLogViewerDialog jlvd = new JobLogViewerDialog(frame, modal, jobName, jobUser, jobNumber, routingID);
        jlvd.fetchData();
        jlvd.showCentered();
    }

    public static void fetchAndShowJobLogViewerDialog(Dialog dialog, boolean modal, String jobName, String jobUser,
            String jobNumber, BasicIdentifier routingID) throws Exception {

        JobLogViewerDialog jlvd = new JobLogViewerDialog(dialog, modal, jobName, jobUser, jobNumber, routingID);
        jlvd.fetchData();
        jlvd.showCentered();
    }

    /**
     * Unlike fetchAndShowJobLogViewerDialog, this declares no checked exception, because fetching
     * and showing are left to the inherited fetchAndShow.
     */
    public static void showJobLogViewerDialog(Frame frame, boolean modal, String jobName, String jobUser,
            String jobNumber, BasicIdentifier routingID) {
        JobLogViewerDialog jlvd = new JobLogViewerDialog(frame, modal, jobName, jobUser, jobNumber, routingID);
        JobLogViewerDialog.fetchAndShow(jlvd);
    }

    public static void showJobLogViewerDialog(Dialog dialog, boolean modal, String jobName, String jobUser,
            String jobNumber, BasicIdentifier routingID) {
        JobLogViewerDialog jlvd = new JobLogViewerDialog(dialog, modal, jobName, jobUser, jobNumber, routingID);
        JobLogViewerDialog.fetchAndShow(jlvd);
    }

    @Override
    protected void fetchData() throws Exception {
        // The title jbInit set is replaced once by a title built from the system name resolved
        // from routingID. That name is also stored for the details dialog.
        if (!hasTitleBeenFixed) {
            hasTitleBeenFixed = true;
            systemName = SystemNameUtil.getSystemName(routingID);
            String newTitle = TitleUtil.fixTitle(JobLogViewerDialog.rbh.getText("Title"), systemName);
            this.setTitle(newTitle);
        }

        DataSet ds = null; // set to an empty data set if the job log
                           // can't be accessed (CPF2441)
        try {
            ds = producer.buildDataSet();
        } catch (ResourceUnavailableException ex) {
            String message = ex.getMessage();
            if (message != null) {
                // Only messages starting with CPF2441 are absorbed. The dialog shows the "bad"
                // card, clears minimumSize before resizing to 400 by 200, re-centres over its
                // parent, and swaps in an empty data set so the reload gives zero rows. Any other
                // message, or a null message, is rethrown.
                if (message.startsWith("CPF2441")) {
                    CardLayout l = (CardLayout) cardPanel.getLayout();
                    l.show(cardPanel, JobLogViewerDialog.rbh.getText("bad"));
                    minimumSize = null;
                    this.setSize(400, 200);
                    // The parent is the Frame or Dialog passed to the constructor, both of which
                    // are Windows.
                    WindowSizing.centerWindowOverWindow((Window) this.getParent(), this, false);
                    ds = new EmptyDataSet();
                } else {
                    throw ex;
                }
            } else {
                throw ex;
            }
        }

        // Must be set before reload, because the table reads rows through this producer; on the
        // CPF2441 path it holds the empty set.
        producer.ds = ds;
        jobLogViewerTable.reload();
    }

    private void jbInit() {
        // Gives the dialog a first title from routingID, but the setTitle call further down
        // overwrites it with the plain title until fetchData runs.
        TitleUtil.fixTitle(this, routingID);

        closeOnFailure = true;

        closeButton.setText(rbh.getStdMsg("close_verb"));
        closeButton.addActionListener(new CloseButton_actionAdapter(this));

        // The model starts with a null data set; rows reach the table through the producer and
        // reload.
        jobLogViewerTM = new JobLogViewerTM(null);
        jobLogViewerTable = new SortableTable(jobLogViewerTM);
        jobLogViewerTable.setRowSelectionAllowed(true);
        jobLogViewerTable.setColumnSelectionAllowed(false);
        producer = new JobDataSetProducer(jobName, jobUser, jobNumber, routingID,
                1);
        jobLogViewerTable.setProducer(producer);

        JTableHeader header = jobLogViewerTable.getTableHeader();
        header.setReorderingAllowed(true);

        TableUtilities.addCopyMenuToTable(jobLogViewerTable, true);
        jobLogViewerScrollPane.setPreferredSize(new Dimension(700, 400));
        jobLogViewerScrollPane.setHorizontalScrollBarPolicy(
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // Setup Popup menus
        setupPopupMenu();

        hiddenRefreshF5Button.setVisible(false);
        hiddenRefreshF5Button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                hiddenRefreshF5Button_actionPerformed();
            }
        });

        jobLogViewerScrollPane.getViewport().add(jobLogViewerTable);

        registerPopupMenu(popupMenu);

        // Close is both the default and the cancel button, and its listener also ends in
        // cancelButtonAction, so every way of closing closes the model.
        setDefaultButton(closeButton);
        setCancelButton(closeButton);
        setRefreshButton(hiddenRefreshF5Button);
        setDefaultHelp(CommonHelpManager.ID_OS400_JOBLOG_VIEWER);

        this.getContentPane().setLayout(gridBagLayout);
        setResizable(true);
        this.setTitle(rbh.getText("Title"));

        this.getContentPane().add(jobPanel,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                        new Insets(6, 6, 0, 6), 0, 0));

        // Cards are keyed by the localized "ok" and "bad" texts; fetchData must look up "bad" the
        // same way to switch cards.
        cardPanel = new JPanel(new CardLayout());
        cardPanel.add(rbh.getText("ok"), jobLogViewerScrollPane);

        JLabel badLabel = new JLabel(rbh.getMsg("unauthorized_user"), SwingConstants.CENTER);
        badLabel.setForeground(UIManager.getColor("ElraTia.errorForeground"));

        cardPanel.add(rbh.getText("bad"), badLabel);

        // Weights of 1.0 and BOTH fill give the table card all extra space. It spans two columns
        // so the Close button in column 1 of the next row lines up at its right edge.
        this.getContentPane().add(cardPanel,
                new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                        new Insets(6, 6, 6, 6), 0, 0));

        this.getContentPane().add(closeButton,
                new GridBagConstraints(1, 2, 1, 1, 10.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                        new Insets(6, 0, 6, 8), 0, 0));
    }

    /**
     * Builds the right-click menu with a Message details action at the top, followed by the copy
     * entries.
     */
    private void setupPopupMenu() {
        final HSAction msgDtails = new HSAction() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                showDetails();
            }
        };

        jobLogViewerTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent ev) {
                // Details work on a single message, so the action is enabled only when exactly one
                // row is selected.
                msgDtails.setEnabled(jobLogViewerTable.getSelectedRowCount() == 1);
            }
        });

        popupMenu = new JPopupMenu();
        popupMenu.add(msgDtails);
        popupMenu.addSeparator();

        msgDtails.setName(JobLogViewerDialog.rbh.getText("Message_details"));
        TableUtilities.addCopyMenuToTable(jobLogViewerTable, popupMenu,
                new PopupMouseListener(jobLogViewerTable, popupMenu, msgDtails),
                new PopupKeyListener(jobLogViewerTable, popupMenu, msgDtails), true);
    }

    /**
     * Does nothing when no row is selected. Otherwise it opens a modal details dialog for the
     * selected message, using a job descriptor rebuilt from name, user and number. Any failure is
     * shown in a ThrowableDialog instead of being thrown.
     */
    private void showDetails() {
        OS400MessageDetailsDialog rfd;
        try {
            int selectedRow = jobLogViewerTable.getSelectedRow();
            if (selectedRow >= 0) {
                OS400JobDescriptor jobDescriptor = new OS400JobDescriptor(jobName, jobUser, jobNumber);
                OS400Message busObj = jobLogViewerTM.getRow(selectedRow);
                rfd = new OS400MessageDetailsDialog(this, true, busObj, 2,
                        jobDescriptor);
                rfd.setSystemName(systemName);
                WindowSizing.centerWindowOverWindow(this, rfd, true);
                rfd.setVisible(true);
            }
        } catch (Exception ex) {
            ThrowableDialog.showThrowable(this, JobLogViewerDialog.rbh.getMsg("unable_retreive"), ex);
        }
    }

    /**
     * The table model is closed before the inherited cancel handling runs.
     */
    @Override
    public void cancelButtonAction() {
        jobLogViewerTM.close();
        super.cancelButtonAction();
    }

    private void closeButton_actionPerformed() {
        this.cancelButtonAction();
    }

    private void hiddenRefreshF5Button_actionPerformed() {
        jobLogViewerTable.reload();
    }

    /**
     * Forwards Close clicks to closeButton_actionPerformed, which routes through
     * cancelButtonAction.
     */
    class CloseButton_actionAdapter implements java.awt.event.ActionListener {
        JobLogViewerDialog adaptee;

        CloseButton_actionAdapter(JobLogViewerDialog adaptee) {
            this.adaptee = adaptee;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            adaptee.closeButton_actionPerformed();
        }
    }
}
