/*
 * Shows the messages of one message queue, named by queue, library and routing ID, in a sortable
 * read-only table inside a dialog. Each static entry point builds the dialog, whose constructor
 * runs jbInit to wire the table model, a data-set producer, the popup menu and a two-card panel.
 * The dialog then either calls fetchData directly, so exceptions reach the caller, or is handed to
 * the inherited fetchAndShow. fetchData retitles once with the system name, builds a data set
 * through the producer, stores it back on the producer and reloads the table. Closing closes the
 * table model before the inherited cancel action runs.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400Message;
import com.elratia.common.client.components.FetchDialog;
import com.elratia.common.client.components.HSAction;
import com.elratia.common.client.components.table.SortableTable;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.images.HSImages;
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
import java.awt.Panel;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;

public class MessageQueueViewerDialog extends FetchDialog {
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(MessageQueueViewerDialog.class.getName());
    private JScrollPane viewerScrollPane = new JScrollPane();
    private SortableTable messageQueueTable;
    private JButton closeButton = new JButton();
    private JButton hiddenRefreshF5Button = new JButton();
    private Panel panel = new Panel();

    private String messageQueue;
    private String messageQueueLibrary;
    private BasicIdentifier routingID;
    private JPopupMenu popupMenu;
    private GridBagLayout gridBagLayout = new GridBagLayout();

    /**
     * Shared by the table, showDetails (row lookup) and cancelButtonAction (closing).
     */
    MessageQueueViewerTM messageQueueTM = null;
    /**
     * Created in jbInit and given to the table; fetchData stores each built data set in its ds
     * field before reloading.
     */
    MessageQueueDataSetProducer producer = null;
    /**
     * Starts false, so only the first fetchData looks up the system name and retitles the dialog;
     * later calls skip it.
     */
    boolean hasTitleBeenFixed;
    /**
     * Null until the first fetchData; then passed to each details dialog.
     */
    private String systemName;

    /**
     * Holds two cards keyed by the resource texts "ok" (the table) and "bad" (the error label).
     */
    private JPanel cardPanel;

    /**
     * Builds and packs the window only; no data is fetched until fetchData runs.
     */
    private MessageQueueViewerDialog(Dialog parent, boolean modal, String messageQueue, String messageQueueLibrary, BasicIdentifier routingID) {
        super(parent, rbh.getMsg("title",messageQueueLibrary, messageQueue), modal);
        this.messageQueue = messageQueue;
        this.messageQueueLibrary = messageQueueLibrary;
        this.routingID = routingID;

        jbInit();
        pack();
    }

    private MessageQueueViewerDialog(Frame parent, boolean modal, String messageQueue, String messageQueueLibrary, BasicIdentifier routingID) {
        super(parent, rbh.getMsg("title", messageQueueLibrary, messageQueue), modal);
        this.messageQueue = messageQueue;
        this.messageQueueLibrary = messageQueueLibrary;
        this.routingID = routingID;

        jbInit();
        pack();
    }

    /**
     * Fetches before showing, so a fetch failure is thrown to the caller and the dialog is never
     * shown.
     */
    public static void fetchAndShowMessageQueueViewerDialog(Frame parent, boolean modal, String messageQueue, String messageQueueLibrary, BasicIdentifier routingID) throws Exception {
        MessageQueueViewerDialog mqvd = new MessageQueueViewerDialog(parent, modal, messageQueue, messageQueueLibrary, routingID);
        mqvd.fetchData();
        mqvd.showCentered();
        return;
    }

    public static void fetchAndShowMessageQueueViewerDialog(Dialog parent, boolean modal, String messageQueue, String messageQueueLibrary, BasicIdentifier routingID) throws Exception {
        MessageQueueViewerDialog mqvd = new MessageQueueViewerDialog(parent, modal, messageQueue, messageQueueLibrary, routingID);
        mqvd.fetchData();
        mqvd.showCentered();
        return;
    }

    /**
     * Unlike the fetchAndShow variants, declares no checked exception; fetching and display are
     * left to the inherited fetchAndShow.
     */
    public static void showMessageQueueViewerDialog(Frame parent, boolean modal, String messageQueue, String messageQueueLibrary, BasicIdentifier routingID) {
        MessageQueueViewerDialog jlvd = new MessageQueueViewerDialog(parent, modal, messageQueue, messageQueueLibrary, routingID);
        fetchAndShow(jlvd);
        return;
    }

    public static void showMessageQueueViewerDialog(Dialog parent, boolean modal, String messageQueue, String messageQueueLibrary, BasicIdentifier routingID) {
        MessageQueueViewerDialog mqvd = new MessageQueueViewerDialog(parent, modal, messageQueue, messageQueueLibrary, routingID);
        fetchAndShow(mqvd);
        return;
    }

    protected void fetchData() throws Exception {
        if (!hasTitleBeenFixed) {
            hasTitleBeenFixed = true;
            systemName = SystemNameUtil.getSystemName(routingID);
            String newTitle = TitleUtil.fixTitle(rbh.getMsg("title",messageQueueLibrary, messageQueue), systemName);
            this.setTitle(newTitle);
        }
        DataSet ds = null;
        try {
            // The producer was built in jbInit, so jbInit must have run before this call.
            ds = producer.buildDataSet();
        } catch (ResourceUnavailableException ex) {
            // check message id
            String message = ex.getMessage();
            // Only a failure whose message begins with CPF2441 is absorbed; a null message or any
            // other text, such as one starting CPF9801, is rethrown unchanged.
            if (message == null || !message.startsWith("CPF2441")) {
                throw ex;
            }

            // Swaps the table card for the error label instead of failing the dialog.
            CardLayout l = (CardLayout)cardPanel.getLayout();
            l.show(cardPanel, rbh.getText("bad"));
            // The inherited minimumSize is cleared before shrinking the window to 400 by 200, and
            // the window is then recentred over its parent.
            minimumSize = null;
            setSize(400, 200);
            WindowSizing.centerWindowOverWindow((Window)getParent(), this, false);
            // An empty set lets the reload below proceed with zero rows.
            ds = (DataSet)new EmptyDataSet();
        }

        // The table received this producer in jbInit; the new set is stored on it before the table
        // reloads.
        producer.ds = ds;
        messageQueueTable.reload();
    }

    /**
     * Builds the components and layout; called once from each constructor before pack.
     */
    private void jbInit() {
        TitleUtil.fixTitle(this, routingID);
        this.closeOnFailure = true;
        closeButton.setText(rbh.getStdMsg("close_verb"));
        closeButton.addActionListener(new CloseButton_actionAdapter(this));
        // The model starts with no data set; rows arrive only when the table reloads through the
        // producer.
        messageQueueTM = new MessageQueueViewerTM(null);
        messageQueueTable = new SortableTable(messageQueueTM);
        messageQueueTable.setRowSelectionAllowed(true);
        messageQueueTable.setColumnSelectionAllowed(false);

        producer = new MessageQueueDataSetProducer(messageQueue, messageQueueLibrary, routingID);
        messageQueueTable.setProducer(producer);

        JTableHeader header = messageQueueTable.getTableHeader();
        header.setReorderingAllowed(true);

        TableUtilities.addCopyMenuToTable(messageQueueTable, true);
        viewerScrollPane.setPreferredSize(new Dimension(700, 400));
        viewerScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        setupPopupMenu();
        // Never shown; registered below as the refresh button so the refresh action reloads the
        // table directly, without fetchData's retitling or CPF2441 handling.
        hiddenRefreshF5Button.setVisible(false);
        hiddenRefreshF5Button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                hiddenRefreshF5Button_actionPerformed();
            }
        });
        viewerScrollPane.getViewport().add(messageQueueTable);
        this.registerPopupMenu(popupMenu);
        this.setDefaultButton(closeButton); // Default
        this.setCancelButton(closeButton); // Cancel & Escape
        this.setRefreshButton(hiddenRefreshF5Button);
        this.setDefaultHelp(CommonHelpManager.ID_OS400_MESSAGE_QUEUE_VIEWER);
        this.getContentPane().setLayout(gridBagLayout);
        this.setResizable(true);
        // Plain title without the system name; the first fetchData replaces it.
        this.setTitle(rbh.getMsg("title", messageQueueLibrary, messageQueue));
        this.getContentPane().add(panel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 0, 6), 0, 0));

        cardPanel = new JPanel(new CardLayout());
        cardPanel.add(rbh.getText("ok"), viewerScrollPane);
        // The error card shows this literal text in the colour stored under the UIManager key
        // ElraTia.errorForeground.
        JLabel badLabel = new JLabel("unauthorized_user", JLabel.CENTER);
        badLabel.setForeground(UIManager.getColor("ElraTia.errorForeground"));
        cardPanel.add(rbh.getText("bad"), badLabel);

        // Spans two grid columns and takes all spare space, so the table or error label grows with
        // the window.
        this.getContentPane().add(cardPanel, new GridBagConstraints(0, 1, 2, 1, 1.0,
                1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));

        // Sits in the second column of the last row, anchored east, so it stays at the right edge.
        this.getContentPane().add(closeButton, new GridBagConstraints(1, 2, 1, 1, 10.0, 0.0
               ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 0, 6, 8), 0, 0));
    }

    /**
     * The details action is enabled only when exactly one row is selected; the listener
     * re-evaluates this on every selection change.
     */
    private void setupPopupMenu() {
        final HSAction msgDtails = new HSAction() {
           public void actionPerformed(ActionEvent ae) {
              showDetails();
           }
        };


        messageQueueTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
           public void valueChanged(ListSelectionEvent ev) {
              msgDtails.setEnabled(messageQueueTable.getSelectedRowCount() == 1);
           }
        });

        popupMenu = new JPopupMenu();
        msgDtails.setSmallIcon(HSImages.getImage("com/elratia/common/client/images/empty_action_16.gif"));
        msgDtails.setName(rbh.getText("Message_details"));
        // Takes the first character of the resource text, so an empty text would throw
        // StringIndexOutOfBoundsException.
        msgDtails.setMnemonicKey(rbh.getText("Message_details_mnemonic").charAt(0));
        popupMenu.add(msgDtails);

        popupMenu.addSeparator();

        // The copy entries follow the separator; the mouse and key listeners are given the popup
        // and the details action.
        TableUtilities.addCopyMenuToTable(messageQueueTable, popupMenu, new PopupMouseListener(messageQueueTable,
                        popupMenu,msgDtails), new PopupKeyListener(messageQueueTable, popupMenu,msgDtails), true);
    }

    /**
     * Uses getSelectedRow, the lowest selected index or -1 when nothing is selected, so no
     * selection opens nothing. Any failure while building or showing the modal details dialog is
     * reported in a ThrowableDialog rather than thrown.
     */
    private void showDetails() {
        try {
            int selectedRow = messageQueueTable.getSelectedRow();
            if (selectedRow >= 0) {
               OS400Message busObj = messageQueueTM.getRow(selectedRow);
               OS400MessageDetailsDialog rfd = new OS400MessageDetailsDialog(this, true, busObj, 1);
               rfd.setSystemName(systemName);
               WindowSizing.centerWindowOverWindow(this, rfd, true);
               rfd.setVisible(true);
            }
        } catch (Exception ex) {
           ThrowableDialog.showThrowable(this, rbh.getMsg("unable_retreive"), ex);
        }
    }

    /**
     * Both the close button and the dialog's cancel path come here; the model is closed before the
     * inherited cancel handling.
     */
    public void cancelButtonAction() {
        messageQueueTM.close();
        super.cancelButtonAction();
    }

    private void closeButton_actionPerformed() {
        this.cancelButtonAction();
    }

    /**
     * Forwards close-button clicks to the enclosing dialog's closeButton_actionPerformed.
     */
    class CloseButton_actionAdapter implements java.awt.event.ActionListener {
        MessageQueueViewerDialog adaptee;

        CloseButton_actionAdapter(MessageQueueViewerDialog adaptee) {
            this.adaptee = adaptee;
        }

        public void actionPerformed(ActionEvent e) {
            adaptee.closeButton_actionPerformed();
        }
    }

    /**
     * Reloads through the producer without calling fetchData.
     */
    private void hiddenRefreshF5Button_actionPerformed() {
        messageQueueTable.reload();
    }
}
