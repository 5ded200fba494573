/*
 * Wraps a SpoolFileLineDataPanel for one spooled file in a dialog with a single Close button,
 * titled with the file's job number, user and name, spooled file name and number. Both
 * constructors store the parent, routing ID and file, then run init. init builds the panel before
 * jbInit because jbInit asks the panel for its refresh button and preferred size. The panel's
 * closePanel runs whether the dialog is closed from the window frame or through the Close button.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400SpooledFile;
import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.util.CommonHelpManager;
import com.elratia.common.client.util.TitleUtil;
import com.elratia.common.client.util.WindowSizing;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;

public class SpoolFileLineDataDialog extends HSJDialog {

    private static ResourceBundleHandler rbh = ResourceBundleHandler
            .getHandler(SpoolFileLineDataDialog.class.getName());

    /**
     * Used only to centre the dialog over its parent once the layout is done.
     */
    private Window parent;
    private OS400SpooledFile fullSpooledFile;

    private JButton btnClose = new JButton();
    private SpoolFileLineDataPanel splfPanel = null;

    private BasicIdentifier routingID;

    public SpoolFileLineDataDialog(JFrame myParent, BasicIdentifier routingID,
            OS400SpooledFile fullSpooledFile) {
        super(myParent, true);
        parent = myParent;
        this.routingID = routingID;
        this.fullSpooledFile = fullSpooledFile;
        init();
    }

    public SpoolFileLineDataDialog(JDialog myParent, BasicIdentifier routingID,
            OS400SpooledFile fullSpooledFile) {
        super(myParent, true);
        parent = myParent;
        this.routingID = routingID;
        this.fullSpooledFile = fullSpooledFile;
        init();
    }

    private void init() {

        setDefaultHelp(CommonHelpManager.ID_SPOOL_FILE_LINE_DATA);

        // Must exist before jbInit runs, since jbInit reads its refresh button and preferred size.
        splfPanel = new SpoolFileLineDataPanel(this, routingID,
                fullSpooledFile, null);

        String myTitle = rbh.getText("view_spooled_file");
        // Gives a suffix such as " (123456/USER/JOB FILE 1)": job number, user and job name joined
        // by slashes, then the spooled file name and number.
        String splfID = " ("
                + fullSpooledFile.getJobNumber()
                + "/"
                + fullSpooledFile.getJobUser()
                + "/"
                + fullSpooledFile.getJobName()
                + " "
                + fullSpooledFile.getSpooledFileName()
                + " "
                + fullSpooledFile.getSpooledFileNumber()
                + ")";
        setTitle(myTitle + splfID);

        TitleUtil.fixTitle(this, routingID);

        jbInit();

        // Closing from the window frame does not go through cancelButtonAction, so the panel is
        // closed here as well.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent ev) {
                splfPanel.closePanel();
            }
        });
    }

    private void jbInit() {
        setMinimumSize(new Dimension(600, 400));

        btnClose.setText(rbh.getStdMsg("close_verb"));
        // Registered as both default and cancel button; its click listener calls
        // cancelButtonAction, which closes the panel before the inherited close runs.
        setDefaultButton(btnClose);
        setCancelButton(btnClose);
        setRefreshButton(splfPanel.getRefreshButton());

        btnClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButtonAction();
            }
        });

        setLayout(new GridBagLayout());

        getContentPane().add(
                splfPanel,
                new GridBagConstraints(0, 0, 1, 1, 1.0d, 1.0d,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0), 0, 0));

        getContentPane().add(
                btnClose,
                new GridBagConstraints(0, 1, 1, 1, 1.0d, 0.0d,
                        GridBagConstraints.EAST, GridBagConstraints.NONE,
                        new Insets(4, 4, 4, 4), 0, 0));

        // pack lays out the components, then setSize replaces the packed size with the panel's
        // preferred size, which Window still keeps at or above the 600 by 400 minimum, before the
        // dialog is centred.
        pack();

        setSize(splfPanel.getPreferredSize());
        WindowSizing.centerWindowOverWindow(parent, this, false);
    }

    @Override
    public void cancelButtonAction() {
        splfPanel.closePanel();
        super.cancelButtonAction();
    }
}
