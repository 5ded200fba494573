/*
 * A modal dialog over a parent dialog shows a message, a looping progress bar and an optional
 * cancel button. init lays these out and starts a Swing timer that cycles the bar, since no real
 * progress is fed in. Every close runs through cancelButtonAction, which stops the timer, but only
 * the Cancel button sets the cancelled flag. A caller can therefore read isCancelled after closing
 * to tell a user cancel from a call to finished().
 */
package com.elratia.network.gui.explorer;

import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

public class ActionProgressDialog extends HSJDialog {
    private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ActionProgressDialog.class);

    private JButton cancelButton = new JButton(rbh.getStdMsg("cancel_verb"));

    private JProgressBar progressBar = new JProgressBar();

    /**
     * Set only by the Cancel button's listener and never reset, so a cancel stays reported.
     */
    private boolean cancelled;

    private JLabel textMessage = new JLabel();

    private Timer timer = null;
    private boolean allowCancel;

    public ActionProgressDialog(JDialog window, String title, String message, boolean allowCancel) {
        super(window, true);

        setTitle(title);
        // init runs first because it registers and places the button, which setAllowCancel may
        // then hide.
        init();
        setTextMessage(message);
        setAllowCancel(allowCancel);
    }

    public ActionProgressDialog(JDialog window, String title, String message) {
        this(window, title, message, true);
    }

    public void setTextMessage(String msg) {
        textMessage.setText(msg);
    }

    public void setAllowCancel(boolean allowCancel) {
        this.allowCancel = allowCancel;
        if (cancelButton != null) {
            cancelButton.setEnabled(allowCancel);
            cancelButton.setVisible(allowCancel);
        }
    }

    private void init() {
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The flag is set before the dialog closes, so code that reads isCancelled after
                // closing sees it.
                cancelled = true;
                cancelButtonAction();
            }
        });
        setDefaultButton(cancelButton);
        setCancelButton(cancelButton);

        // The pointer shows a wait cursor over the dialog; the button's own listener below
        // switches back to the default cursor over the button so it still looks clickable.
        addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            }

            public void mouseExited(MouseEvent e) {
                setCursor(Cursor.getDefaultCursor());
            }
        });

        cancelButton.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                setCursor(Cursor.getDefaultCursor());
            }

            public void mouseExited(MouseEvent e) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            }
        });

        setMinimumSize(new Dimension(300, 150));

        getContentPane().setLayout(new GridBagLayout());

        getContentPane().add(textMessage,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                        new Insets(6, 6, 6, 6), 0, 0));

        getContentPane().add(progressBar,
                new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                        new Insets(6, 6, 6, 6), 0, 0));

        getContentPane().add(cancelButton,
                new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
                        new Insets(6, 6, 6, 6), 0, 0));

        // Each 200 ms tick adds 5, and a bar at 100 restarts from 0, so values run 5, 10 ... 100,
        // then 5 again: one sweep takes 20 ticks, about 4 seconds.
        timer = new Timer(200, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int currentValue = progressBar.getValue();

                if (currentValue == 100) {
                    currentValue = 0;
                }

                progressBar.setValue(currentValue + 5);
            }
        });

        // The timer starts in the constructor, before the dialog is shown, and runs until
        // cancelButtonAction stops it.
        timer.start();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Closes the dialog without touching the cancelled flag, so isCancelled stays false after a
     * normal finish.
     */
    public void finished() {
        cancelButtonAction();
    }

    /**
     * The Cancel button, finished() and the close box all close through here, so the progress
     * timer stops with the dialog.
     */
    public void cancelButtonAction() {
        timer.stop();
        super.cancelButtonAction();
    }
}
