/*
 * Wraps an OS400MessageDetailsPanel in a resizable dialog with a single right-aligned Close
 * button. Each constructor stores the message, display mode and optional job descriptor before
 * calling jbInit, because jbInit picks the panel constructor by whether jobDescriptor is set. pack
 * then sizes the window to fit the panel. An exception during construction is logged and shown in
 * a ThrowableDialog instead of propagating, so the caller still gets a dialog object, which may be
 * only partly built. Close goes through HSJDialog's cancelButtonAction.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400JobDescriptor;
import com.elratia.common.as400.busobj.OS400Message;
import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.CommonHelpManager;
import com.elratia.common.client.util.TitleUtil;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OS400MessageDetailsDialog
        extends HSJDialog {

    // Message display modes.
    public static final int CONSOLE = 0;
    /**
     * These mode codes are passed unchanged into the details panel, which hands them on to its
     * table model.
     */
    public static final int MSGQ = 1;
    public static final int JOBLOG = 2;
    public static final int HISTORYLOG = 4;

    private JPanel dialogButtonsPanel = new JPanel();
    private FlowLayout dialogButtonsLayout = new FlowLayout();
    private OS400Message busObj;
    private int displayMode;
    /**
     * Stays null unless one of the five-argument constructors is used; jbInit reads it to choose
     * the panel constructor.
     */
    private OS400JobDescriptor jobDescriptor = null;
    private JButton closeButton = new JButton();

    private static final Logger logger = LogManager.getLogger(OS400MessageDetailsDialog.class);

    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(OS400MessageDetailsDialog.class.getName());

    /**
     * The fields must be assigned before jbInit, since jbInit builds the panel from busObj,
     * displayMode and jobDescriptor.
     */
    public OS400MessageDetailsDialog(Dialog dialog, boolean modal, OS400Message busObj, int displayMode) {
        super(dialog, modal);
        try {
            this.busObj = busObj;
            this.displayMode = displayMode;
            jbInit();
            pack();
        } catch (Exception ex) {
            String errorText = "Exception initializing OS400MessageDetailsDialog.";
            logger.error(errorText, ex);
            ThrowableDialog.showThrowable(this, rbh.getText("Title"), ex.getMessage(), ex);
        }
    }

    public OS400MessageDetailsDialog(Frame frame, boolean modal, OS400Message busObj, int displayMode) {
        super(frame, modal);
        try {
            this.busObj = busObj;
            this.displayMode = displayMode;
            jbInit();
            pack();
        } catch (Exception ex) {
            String errorText = "Exception initializing OS400MessageDetailsDialog.";
            logger.error(errorText, ex);
            ThrowableDialog.showThrowable(this, rbh.getText("Title"), ex.getMessage(), ex);
        }
    }

    public OS400MessageDetailsDialog(Frame frame, boolean modal, OS400Message busObj, int displayMode,
            OS400JobDescriptor jobDescriptor) {
        super(frame, modal);
        try {
            this.busObj = busObj;
            this.displayMode = displayMode;
            this.jobDescriptor = jobDescriptor;
            jbInit();
            pack();
        } catch (Exception ex) {
            String errorText = "Exception initializing OS400MessageDetailsDialog.";
            logger.error(errorText, ex);
            ThrowableDialog.showThrowable(this, rbh.getText("Title"), ex.getMessage(), ex);
        }
    }

    public OS400MessageDetailsDialog(Dialog dialog, boolean modal, OS400Message busObj, int displayMode,
            OS400JobDescriptor jobDescriptor) {
        super(dialog, modal);
        try {
            this.busObj = busObj;
            this.displayMode = displayMode;
            this.jobDescriptor = jobDescriptor;
            jbInit();
            pack();
        } catch (Exception ex) {
            String errorText = "Exception initializing OS400MessageDetailsDialog.";
            logger.error(errorText, ex);
            ThrowableDialog.showThrowable(this, rbh.getText("Title"), ex.getMessage(), ex);
        }
    }

    /**
     * Leaves busObj null and displayMode 0, and jbInit still builds the details panel from those
     * values.
     */
    public OS400MessageDetailsDialog() {
        try {
            jbInit();
            pack();
        } catch (Exception ex) {
            String errorText = "Exception initializing OS400MessageDetailsDialog.";
            logger.error(errorText, ex);
            ThrowableDialog.showThrowable(this, rbh.getText("Title"), ex.getMessage(), ex);
        }
    }

    private void jbInit() {

        setTitle(rbh.getText("Title"));
        // The same button is registered as both the default and the cancel button, so either
        // action leads to the same close path.
        setDefaultButton(closeButton);
        setCancelButton(closeButton);
        setDefaultHelp(CommonHelpManager.ID_OS400_MESSAGE_DETAILS);

        closeButton.setText(rbh.getStdMsg("close_verb"));
        closeButton.addActionListener(new CloseButton_actionAdapter(this));
        // The buttons panel is right-aligned with 6-pixel gaps on every side of the button.
        dialogButtonsLayout.setAlignment(FlowLayout.RIGHT);
        dialogButtonsLayout.setHgap(6);
        dialogButtonsLayout.setVgap(6);
        dialogButtonsPanel.setLayout(dialogButtonsLayout);
        dialogButtonsPanel.add(closeButton, null);

        OS400MessageDetailsPanel os400MessageDetailsPanel;
        // The three-argument panel constructor passes the job descriptor to the table model; the
        // two-argument one leaves job info unset.
        if (jobDescriptor != null)
            os400MessageDetailsPanel = new OS400MessageDetailsPanel(busObj, displayMode, jobDescriptor);
        else
            os400MessageDetailsPanel = new OS400MessageDetailsPanel(busObj, displayMode);
        // CENTER gives the details panel all the space left when the dialog is resized, while the
        // button row in SOUTH keeps its preferred height.
        getContentPane().add(os400MessageDetailsPanel, BorderLayout.CENTER);

        getContentPane().add(dialogButtonsPanel, BorderLayout.SOUTH);

        setResizable(true);
        setCancelButton(closeButton);
        setDefaultButton(closeButton);
    }

    /**
     * Routes Close through cancelButtonAction, so clicking it behaves the same as the dialog's
     * cancel path.
     */
    private void closeButton_actionPerformed() {
        cancelButtonAction();
    }

    /**
     * Forwards button clicks to the dialog instance passed in, which lets the private close
     * handler be reached from this listener.
     */
    class CloseButton_actionAdapter
            implements ActionListener {

        OS400MessageDetailsDialog adaptee;

        CloseButton_actionAdapter(OS400MessageDetailsDialog adaptee) {
            this.adaptee = adaptee;
        }

        public void actionPerformed(ActionEvent e) {
            adaptee.closeButton_actionPerformed();
        }
    }

    /**
     * Rebuilds the title from the base resource title each time, so repeated calls replace the
     * system name instead of stacking it; jbInit sets the plain title, so this has effect only
     * when called after construction.
     */
    public void setSystemName(String systemName) {
        String newTitle = TitleUtil.fixTitle(rbh.getText("Title"), systemName);
        this.setTitle(newTitle);
    }
}
