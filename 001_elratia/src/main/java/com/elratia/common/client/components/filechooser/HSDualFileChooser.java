/*
 * A component that lays out two HSFileChooser panels side by side, a source on the west and a
 * target on the east, each backed by its own RemoteFileAM, with approve and cancel buttons between
 * them. showDialog wraps it in a fresh modal dialog, blocks until that dialog is disposed, and
 * returns returnValue. Cancel and window closing set CANCEL_OPTION. Approve fires an ActionEvent
 * with JFileChooser.APPROVE_SELECTION to registered listeners when the source side has a
 * selection. In the shown class only Cancel disposes the dialog.
 */
package com.elratia.common.client.components.filechooser;

import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.server.file.RemoteFile;
import com.elratia.common.server.file.RemoteFileAM;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.FileChooserUI;

public class HSDualFileChooser extends JComponent {

    private class ApproveAction extends AbstractAction {
        public void actionPerformed(final ActionEvent e) {
            // An empty source selection makes Approve do nothing.
            if (HSDualFileChooser.this.fromFileChooser.getSelectedObjects().length == 0) {
                return;
            }

            fireActionPerformed(JFileChooser.APPROVE_SELECTION);
        }
    }

    private class CancelAction extends AbstractAction {

        public CancelAction() {
            // The label comes from the shared resource bundle under the cancel_verb key.
            super(rbh.getStdMsg("cancel_verb"));
        }

        public void actionPerformed(final ActionEvent e) {
            // Cancel sets CANCEL_OPTION and disposes the dialog, so showDialog returns CANCEL_OPTION.
            HSDualFileChooser.this.returnValue = CANCEL_OPTION;
            HSDualFileChooser.this.dialog.dispose();
        }
    }

    private static final ResourceBundleHandler rbh = ResourceBundleHandler
        .getHandler(HSDualFileChooser.class);

    /**
     * Same values as JFileChooser's CANCEL_OPTION and ERROR_OPTION.
     */
    public static final int CANCEL_OPTION = 1;

    public static final int ERROR_OPTION = -1;

    private HSFileChooser fromFileChooser;

    private HSFileChooser toFileChooser;

    private JButton approveButton;

    private JButton cancelButton;

    private JDialog dialog;

    private String dialogTitle;

    /**
     * Reset to ERROR_OPTION on each showDialog, so a close by any path other than Cancel or window
     * closing returns ERROR_OPTION.
     */
    private int returnValue = ERROR_OPTION;

    public HSDualFileChooser(RemoteFileAM fromFileAM, RemoteFileAM toFileAM) {
        this.fromFileChooser = new HSFileChooser(fromFileAM);
        this.fromFileChooser.setPreferredSize(new Dimension(400, 400));
        this.toFileChooser = new HSFileChooser(toFileAM);
        this.toFileChooser.setPreferredSize(new Dimension(400, 400));

        this.approveButton = new JButton(new ApproveAction());
        this.cancelButton = new JButton(new CancelAction());

        JPanel buttonPanel = new JPanel(new GridLayout(2, 1, 0, 20));
        buttonPanel.add(this.approveButton);
        buttonPanel.add(this.cancelButton);

        // With default constraints, GridBagLayout keeps the two-button panel centred at its
        // preferred size instead of stretching it across the centre area.
        JPanel buttonPanel2 = new JPanel(new GridBagLayout());
        buttonPanel2.add(buttonPanel);

        setLayout(new BorderLayout());
        add(this.fromFileChooser, BorderLayout.WEST);
        add(this.toFileChooser, BorderLayout.EAST);
        // No constraint means BorderLayout.CENTER, between the two choosers.
        add(buttonPanel2);
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public String getDialogTitle() {
        return this.dialogTitle;
    }

    protected JDialog createDialog(Component parent) throws HeadlessException {
        // With a null parent, or one with no Frame ancestor, the owner is null and Swing supplies
        // a shared hidden owner frame.
        Frame frame = (parent instanceof Frame) ? (Frame) parent
            : (Frame) SwingUtilities.getAncestorOfClass(
                Frame.class,
                parent);

        // Modal, so setVisible(true) in showDialog blocks until the dialog is disposed or hidden.
        JDialog dlg = new JDialog(frame, this.dialogTitle, true);
        Container contentPane = dlg.getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(this, BorderLayout.CENTER);

        if (JDialog.isDefaultLookAndFeelDecorated()) {
            boolean supportsWindowDecorations = UIManager.getLookAndFeel()
                .getSupportsWindowDecorations();
            if (supportsWindowDecorations) {
                dlg.getRootPane().setWindowDecorationStyle(
                    JRootPane.FILE_CHOOSER_DIALOG);
            }
        }

        dlg.pack();
        dlg.setLocationRelativeTo(parent);

        return dlg;
    }

    public FileChooserUI getUI() {
        // Throws ClassCastException unless the installed UI is a FileChooserUI.
        return (FileChooserUI) this.ui;
    }

    public void setApproveButtonToolTipText(String toolTipText) {
        this.approveButton.setToolTipText(toolTipText);
    }

    public String getApproveButtonToolTipText() {
        return this.approveButton.getToolTipText();
    }

    public void setApproveButtonText(String approveButtonText) {
        this.approveButton.setText(approveButtonText);
    }

    public String getApproveButtonText() {
        return this.approveButton.getText();
    }

    public int showDialog(Component parent, String approveButtonText) {
        // A null text keeps the current approve button text.
        if (approveButtonText != null) {
            setApproveButtonText(approveButtonText);
        }

        this.dialog = createDialog(parent);
        this.dialog.addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                HSDualFileChooser.this.returnValue = CANCEL_OPTION;
            }
        });
        // Reset before the blocking setVisible call. Only the handlers that run while the dialog
        // is shown can change it.
        this.returnValue = ERROR_OPTION;

        this.dialog.setVisible(true);
        // JDialog hides on close by default, so the window-close path needs this dispose. A second
        // dispose after Cancel is harmless.
        this.dialog.dispose();
        this.dialog = null;
        return this.returnValue;
    }

    public int showDialog(Component parent) {
        return showDialog(parent, null);
    }

    public RemoteFile getSelectedFileFrom() {
        // Throws ArrayIndexOutOfBoundsException when nothing is selected.
        return (RemoteFile) this.fromFileChooser.getSelectedObjects()[0];
    }

    public RemoteFile getSelectedFileTo() {
        return (RemoteFile) this.toFileChooser.getSelectedObjects()[0];
    }

    public RemoteFile[] getSelectedFilesFrom() {
        // The cast works only if the chooser returns an array whose runtime type is RemoteFile[].
        return (RemoteFile[]) this.fromFileChooser.getSelectedObjects();
    }

    public RemoteFile[] getSelectedFilesTo() {
        return (RemoteFile[]) this.toFileChooser.getSelectedObjects();
    }

    public void addActionListener(ActionListener l) {
        // Uses the EventListenerList inherited from JComponent.
        this.listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        this.listenerList.remove(ActionListener.class, l);
    }

    protected void fireActionPerformed(String command) {
        // The array holds class and listener pairs. Walking from the end calls the most recently
        // added listener first. With two listeners the length is 4, so i takes the values 2 and
        // then 0.
        Object[] listeners = this.listenerList.getListenerList();
        long mostRecentEventTime = EventQueue.getMostRecentEventTime();
        int modifiers = 0;
        // Modifier keys are copied from the event now being dispatched, such as the button click
        // that triggered Approve.
        AWTEvent currentEvent = EventQueue.getCurrentEvent();
        if (currentEvent instanceof InputEvent) {
            modifiers = ((InputEvent) currentEvent).getModifiers();
        }
        else if (currentEvent instanceof ActionEvent) {
            modifiers = ((ActionEvent) currentEvent).getModifiers();
        }
        ActionEvent e = null;
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ActionListener.class) {
                // Built lazily, so no event is created without listeners, and a single instance is
                // shared by all of them.
                if (e == null) {
                    e = new ActionEvent(
                        this,
                        ActionEvent.ACTION_PERFORMED,
                        command,
                        mostRecentEventTime,
                        modifiers);
                }
                ((ActionListener) listeners[i + 1]).actionPerformed(e);
            }
        }
    }

}
