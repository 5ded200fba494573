/*
 * Builds the node guide step that collects an alternate host's address and port, following the
 * same path as the host step but using the guide's alternate host ConnectionInfo. init sets the
 * step's texts and calls initPanel; jbInit lays out the address field and port spinner and then
 * calls refresh. On performAction code 0, saveData passes the alternate host to updateJobFromGUI,
 * which stores the port and the trimmed address. Two things differ from the host step: a refresh
 * keeps an address the user has already typed, and saving does not call
 * validateAliasAndSystemName. A blank address is what the confirmation step reports as no
 * alternate host.
 */
package com.elratia.network.gui.guide;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.components.HSJTextArea;
import com.elratia.common.client.components.HSJTextField;
import com.elratia.common.client.components.NumberSpinner;
import com.elratia.common.client.guide.GuideControl;
import com.elratia.common.client.guide.GuideDialog;
import com.elratia.common.client.guide.GuideStepPanel;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Used in Add Node Guide
 */
public class NodeStep040_AltHostInfo extends GuideStepPanel {
    /**
     * Resource handler keyed by this class's name, giving the step texts and the label messages.
     */
    private static ResourceBundleHandler rbh = ResourceBundleHandler
            .getHandler(NodeStep040_AltHostInfo.class.getName());

    /**
     * Created with the object, so the blank check in setInitialValues sees an empty field on the
     * first refresh.
     */
    private HSJTextField fldAddress = new HSJTextField();

    private NumberSpinner spnPort = null;

    /**
     * Receives a lowered bevel border in jbInit and is then handed to the guide.
     */
    private JLabel lblStatus = new JLabel();

    public NodeStep040_AltHostInfo(GuideDialog mainFrame, GuideControl control, int ID) {
        super(mainFrame, control, ID);
        init();
    }

    private void init() {
        this.setStepDescription(rbh.getText("desc"));
        this.setStepName(rbh.getText("name"));
        this.initPanel();
    }

    protected void jbInit() {

        lblStatus.setBorder(BorderFactory.createLoweredBevelBorder());
        // The label goes to the guide's setNotChecked; this panel does not add it to its own
        // layout.
        this.getGuide().setNotChecked(lblStatus);

        JLabel lblAddress = new JLabel(rbh.getStdMsg("address"));
        JLabel lblPort = new JLabel(rbh.getStdMsg("port"));

        // Starts at 7474, but refresh then replaces that with the stored port or with 7473 when
        // the stored port is out of range.
        spnPort = new NumberSpinner(rbh.getStdMsg("port_name"), 7474L, 1025L,
                65535L, 1L, true);
        spnPort.setNumberFormat( new DecimalFormat("0000"));

        HSJTextArea lblDesc = new HSJTextArea();

        JPanel jp = new JPanel();
        jp.setLayout(new GridBagLayout());
        // The step panel needs a GridBagLayout because jp is added to it with GridBagConstraints.
        this.getStepPanel().setLayout(new GridBagLayout());

        // -----------------------------------------------
        // Add the components to the Panel
        // -----------------------------------------------
        lblDesc.setOpaque(false);
        lblDesc.setEditable(false);
        lblDesc.setText(this.getStepDescription());
        lblDesc.setLineWrap(true);
        lblDesc.setRows(3);
        lblDesc.setWrapStyleWord(true);
        lblDesc.setFocusable(false);

        // Fifteen columns sets the field's preferred width; with fill NONE the grid does not
        // stretch it.
        fldAddress.setColumns(15);

        jp.add(lblDesc, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(12, 0, 6, 6), 0, 0));
        jp.add(lblAddress, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(12, 26, 6, 6), 0, 0));
        jp.add(lblPort, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(12, 26, 6, 6), 0, 0));
        jp.add(spnPort, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(12, 6, 6, 6), 0, 0));

        // Grid position, not order of adding, places the address on row 2 above the port.
        jp.add(fldAddress, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(12, 6, 6, 6), 0, 0));

        // Add a space filler so that the content sits up at the top.
        jp.add(new JPanel(), new GridBagConstraints(2, 4, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));

        this.getStepPanel().add(jp, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));

        // Layout is revalidated before refresh loads values and focus moves to the address field.
        jp.revalidate();
        this.refresh();
        fldAddress.requestFocus();

    }

    /**
     * Only action code 0 saves; other codes leave the alternate host untouched.
     */
    public void performAction(int action) {
        if (action == 0) {
            saveData();
        }
    }

    /**
     * Place the data from the GUI in the alternate host's connection info
     */
    private void saveData() {
        updateJobFromGUI(this.getGuide().getAltHost());
    }

    /**
     * Populate the data objects with information from the GUI
     */
    public void updateJobFromGUI(ConnectionInfo ci) {
        // The spinner value is stored even when the address is blank, so an undefined alternate
        // host still carries a port.
        int val = spnPort.getValueAsInt();
        ci.setPort(val);

        // Same 1025 to 65535 bounds as the spinner.
        ci.validatePort(1025, 65535);

        // Name and alias get the same trimmed text; an address of only spaces becomes an empty
        // string in both.
        ci.setSystemName(fldAddress.getText().trim());
        ci.setSystemAlias(fldAddress.getText().trim());
    }

    /**
     * Ignores the flag and only moves focus to the address field.
     */
    public void enableSubPanel(boolean enable) {
        fldAddress.requestFocus();
    }

    public NodeGuide getGuide() {
        return (NodeGuide) getGuideControl();
    }

    public void refresh() {
        // Reloads from the guide's alternate host; the address is filled only while the field is
        // blank, so returning to this step keeps what the user typed.
        setInitialValues(getGuide().getAltHost());
    }

    /**
     * Display initial values in the GUI based on the data in the alternate host
     */
    public void setInitialValues(ConnectionInfo ci) {
        // set the destination
        if (fldAddress == null || fldAddress.getText().trim().length() == 0)
            fldAddress.setText(ci.getSystemName());

        // A stored port below 1025 or above 65535, such as 0, appears as 7473; a port in range is
        // shown as stored.
        if (ci.getPort() < 1025 || ci.getPort() > 65535)
            spnPort.setValue(new Integer(7473));
        else
            spnPort.setValue(new Integer(ci.getPort()));

        // Focus returns to the address field after each reload.
        fldAddress.requestFocus();
    }
}
