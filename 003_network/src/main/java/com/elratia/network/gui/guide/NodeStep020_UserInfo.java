/*
 * Builds the node guide step that collects the node's listening port and its notification port.
 * The constructor runs init, which sets the step's name and description from the resource bundle
 * and then calls initPanel. jbInit lays out two spinners and ends with refresh, which loads the
 * node's current port and the guide's notification port. When performAction receives code 0,
 * saveData writes the listening port into the node's ConnectionInfo but the notification port back
 * onto the guide, so the two values are stored in different places.
 */
package com.elratia.network.gui.guide;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.components.HSJTextArea;
import com.elratia.common.client.components.NumberSpinner;
import com.elratia.common.client.guide.GuideControl;
import com.elratia.common.client.guide.GuideDialog;
import com.elratia.common.client.guide.GuideStepPanel;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Step of the node guide where the user sets the node's listening port and notification port.
 */
public class NodeStep020_UserInfo extends GuideStepPanel {
    /**
     * Resource handler keyed by this class's name; it supplies the step's own texts and the shared
     * messages used for labels.
     */
    private static ResourceBundleHandler rbh = ResourceBundleHandler
            .getHandler(NodeStep020_UserInfo.class.getName());
    /**
     * Both spinners are created in jbInit, so they stay null until the panel has been built;
     * refresh and updateJobFromGUI read them directly.
     */
    private NumberSpinner spnPort = null;
    private NumberSpinner spnNfyPort = null;

    public NodeStep020_UserInfo(GuideDialog mainFrame, GuideControl control, int ID) {
        super(mainFrame, control, ID);
        init();
    }

    private void init() {
        this.setStepDescription(rbh.getText("desc"));
        this.setStepName(rbh.getText("name"));
        this.initPanel();
    }

    protected void jbInit() {
        HSJTextArea lblDesc = new HSJTextArea(this.getStepDescription());
        JLabel lblPort = new JLabel(rbh.getStdMsg("listening_port") + ":");
        JLabel lblNfyPort = new JLabel(rbh.getStdMsg("notification_port") + ":");
        // Starts at 7473 and accepts 1025 to 65535 in steps of 1, the same bounds that
        // updateJobFromGUI passes to validatePort and that setInitialValues checks.
        spnPort = new NumberSpinner(rbh.getStdMsg("listening_port"),
                7473L, 1025L, 65535L,
                1L, true);
        // The four-digit pattern never pads a value here, since every port from 1025 up already
        // has four or five digits.
        spnPort.setNumberFormat( new DecimalFormat("0000"));
        spnNfyPort = new NumberSpinner(rbh.getStdMsg("notification_port"),
                7473L, 1025L, 65535L, 1L,
                true);
        spnNfyPort.setNumberFormat( new DecimalFormat("0000"));

        JPanel jp = new JPanel();
        jp.setLayout(new GridBagLayout());

        // -----------------------------------------------
        // Add the components to the Panel
        // -----------------------------------------------
        lblDesc.setOpaque(false);
        lblDesc.setEditable(false);
        lblDesc.setLineWrap(true);
        lblDesc.setRows(3);
        lblDesc.setWrapStyleWord(true);
        lblDesc.setFocusable(false);

        // The description spans both columns of row 1; labels sit in column 1 and spinners in
        // column 2 of rows 2 and 3.
        jp.add(lblDesc, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(12, 0, 6, 6), 0, 0));
        jp.add(lblPort, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(12, 26, 6, 6), 0, 0));
        jp.add(lblNfyPort, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(12, 26, 6, 6), 0, 0));
        jp.add(spnNfyPort, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(12, 6, 6, 6), 0, 0));

        // Add a space filler so that the content sits up at the top.
        jp.add(new JPanel(), new GridBagConstraints(2, 4, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        jp.add(spnPort, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(12, 6, 6, 6), 0, 0));

        this.getStepPanel().add(jp, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        // refresh must come after both spinners are created, because setInitialValues writes into
        // them.
        this.refresh();
        spnPort.requestFocus();

    }

    /**
     * Only action code 0 saves; every other code is ignored by this step.
     */
    public void performAction(int action) {
        if (action == 0) {
            saveData();
        }
    }

    /**
     * Place the data from the GUI in the node's connection info
     */
    private void saveData() {
        updateJobFromGUI(this.getGuide().getNode());
    }

    /**
     * Populate the data objects with information from the GUI
     */
    public void updateJobFromGUI(ConnectionInfo ci) {
        ci.setPort(spnPort.getValueAsInt());
        // Checked against the same 1025 to 65535 bounds the spinner enforces.
        ci.validatePort(1025, 65535);
        // The notification port is kept on the guide rather than in the ConnectionInfo, so
        // setInitialValues and the confirmation step read it back from the guide.
        this.getGuide().setNotifyPort(spnNfyPort.getValueAsInt());
    }

    public void enableSubPanel(boolean enable) {
        ;// Nothing to enable or disable on this panel.
    }

    /**
     * Casts the guide control, so a control that is not a NodeGuide makes every call through this
     * method throw ClassCastException.
     */
    public NodeGuide getGuide() {
        return (NodeGuide) getGuideControl();
    }

    public void refresh() {
        // Reloads from the guide's node; a stored port outside 1025 to 65535, such as 0 or 80, is
        // shown as 7473 instead.
        setInitialValues(getGuide().getNode());
    }

    /**
     * Display initial values in the GUI based on the data in the node
     */
    public void setInitialValues(ConnectionInfo ci) {
        // Set the port
        if (ci.getPort() < 1025 || ci.getPort() > 65535)
            spnPort.setValue(new Integer(7473));
        else
            spnPort.setValue(new Integer(ci.getPort()));

        // Unlike the listening port, the notification port is handed to the spinner without a
        // range check.
        spnNfyPort.setValue(new Integer(this.getGuide().getNotifyPort()));
    }

}
