/*
 * Shows a read-only summary of everything the node guide has collected and saves the node. jbInit
 * builds labelled value rows for the node's address and ports, the guide's install path, the host
 * and the alternate host, wraps them in a scroll pane and fills them through setInitialValues. The
 * values come from the guide's node, host and alternate host ConnectionInfo objects plus the
 * notification port and path held on the guide itself. performAction with code 3 calls saveData,
 * which asks the guide to save and turns a ResourceUnavailableException into an unchecked
 * RuntimeException. Nothing on this panel is editable, so updateJobFromGUI does nothing.
 */
package com.elratia.network.gui.guide;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.components.DataLabel;
import com.elratia.common.client.components.HSJTextArea;
import com.elratia.common.client.guide.GuideControl;
import com.elratia.common.client.guide.GuideDialog;
import com.elratia.common.client.guide.GuideStepPanel;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Confirmation step of the node guide.
 */
public class NodeStep050_ConfirmationPanel extends GuideStepPanel {
    /**
     * Resource handler keyed by this class's name; row captions for the hosts come from its step
     * texts, the others from shared messages.
     */
    private static ResourceBundleHandler rbh = ResourceBundleHandler
            .getHandler(NodeStep050_ConfirmationPanel.class.getName());

    /**
     * Eight display-only labels; setInitialValues rewrites each of them on every refresh.
     */
    private DataLabel fldAddress = new DataLabel();
    private DataLabel fldPort = new DataLabel();
    private DataLabel fldAltHost = new DataLabel();
    private DataLabel fldAltHostPort = new DataLabel();
    private DataLabel fldHost = new DataLabel();
    private DataLabel fldHostPort = new DataLabel();
    private DataLabel fldNfyPort = new DataLabel();
    private DataLabel fldPath = new DataLabel();

    public NodeStep050_ConfirmationPanel(GuideDialog mainFrame, GuideControl control, int ID) {
        super(mainFrame, control, ID);
        // Marks this step as one that saves, set before init so the panel is built with that flag
        // already in place.
        this.setHasSave(true);
        init();
    }

    private void init() {
        this.setStepDescription(rbh.getText("desc"));
        this.setStepName(rbh.getText("name"));
        this.initPanel();
    }

    protected void jbInit() {

        JLabel lblAddress = new JLabel(rbh.getStdMsg("address"));
        JLabel lblPort = new JLabel(rbh.getStdMsg("listening_port") + ":");
        JLabel lblNfyPort = new JLabel(rbh.getStdMsg("notification_port") + ":");
        JLabel lblPath = new JLabel(rbh.getStdMsg("install_path"));

        // Built with the step name, but that text is replaced by the description a few lines
        // below.
        HSJTextArea lblDesc = new HSJTextArea(this.getStepName());

        JPanel jp = new JPanel();
        jp.setLayout(new GridBagLayout());
        this.getStepPanel().setLayout(new GridBagLayout());

        lblDesc.setOpaque(false);
        lblDesc.setEditable(false);
        lblDesc.setText(this.getStepDescription());
        lblDesc.setLineWrap(true);
        // One row here, against three on the input steps, since the summary needs the room.
        lblDesc.setRows(1);
        lblDesc.setWrapStyleWord(true);
        lblDesc.setFocusable(false);

        jp.add(lblDesc, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));

        jp.add(lblAddress, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 16, 6, 6), 0,
                0));
        jp.add(fldAddress, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0,
                0));

        jp.add(lblPort, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(6, 16, 6, 6), 0, 0));
        jp.add(fldPort, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        jp.add(lblNfyPort, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(6, 16, 6, 6), 0, 0));
        jp.add(fldNfyPort, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        jp.add(lblPath, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(6, 16, 6, 6), 0, 0));
        // Spans three columns with horizontal fill, so a long install path gets the full width.
        jp.add(fldPath, new GridBagConstraints(1, 5, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
        
        jp.add(new JLabel(rbh.getText("host")), new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 16, 6, 6), 0, 0));

        jp.add(fldHost, new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        // The same host_port caption labels both the host and alternate host port rows; the deeper
        // 26-pixel indent sets them under their host rows.
        jp.add(new JLabel(rbh.getText("host_port")), new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 26, 6, 6), 0, 0));

        jp.add(fldHostPort, new GridBagConstraints(1, 7, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
 
        jp.add(new JLabel(rbh.getText("alt_host")), new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 16, 6, 6), 0, 0));
        
        jp.add(fldAltHost, new GridBagConstraints(1, 8, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        jp.add(new JLabel(rbh.getText("host_port")), new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 26, 6, 6), 0, 0));


        // The only vertical weight on this panel sits on the last row, taking the spare height so
        // the rows stay at the top without a filler panel.
        jp.add(fldAltHostPort, new GridBagConstraints(1, 9, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        // Add the scrollpane to the step panel.
        JScrollPane sjp = new JScrollPane(jp);
        // The scroll pane lets the nine rows scroll when the dialog is smaller than the summary.
        this.getStepPanel().add(sjp, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        // Same sources as refresh, filled once the labels are in place.
        this.setInitialValues(this.getGuide().getNode(), this.getGuide().getHost(), this
                .getGuide().getAltHost());
    }

    public void performAction(int action) {
        // Only action code 3 saves; every other code is ignored by this step.
        if (action == 3) {
            saveData();
        }
    }

    /**
     * Save the node through the guide
     */
    private void saveData() {
        // Kept for the same sequence as the input steps, though this panel writes nothing into the
        // node.
        updateJobFromGUI(this.getGuide().getNode());

        try {
            // Throws ResourceUnavailableException when the save cannot be done; the catch below
            // handles it.
            this.getGuide().save();
        } catch (ResourceUnavailableException exc) {
            // Wrapped with a localized message so the failure reaches the caller of performAction
            // as an unchecked exception, with the cause kept.
            throw new RuntimeException(rbh.getStdMsg("error_msg"), exc);
        }
    }

    /**
     * Nothing to populate; this panel only displays the data
     */
    public void updateJobFromGUI(ConnectionInfo ci) {
        // Deliberately empty: the summary shows data but never changes it.
        ;
    }

    public void enableSubPanel(boolean enable) {
        ;// Nothing to enable or disable on this panel.
    }

    public NodeGuide getGuide() {
        return (NodeGuide) getGuideControl();
    }

    /**
     * Re-reads all three ConnectionInfo objects, so edits made on earlier steps show up when the
     * user returns here.
     */
    public void refresh() {
        setInitialValues(getGuide().getNode(), getGuide().getHost(), getGuide().getAltHost());
    }

    /**
     * Display initial values in the GUI based on the data in the node and its hosts
     */
    public void setInitialValues(ConnectionInfo ci, ConnectionInfo ciHost, ConnectionInfo ciAltHost) {
        fldAddress.setText(ci.getSystemName());
        // Ports are shown as plain decimal text without the four-digit pattern the spinners use.
        fldPort.setText(Integer.toString(ci.getPort()));
        fldHost.setText(ciHost.getSystemName());
        fldHostPort.setText(Integer.toString(ciHost.getPort()));

        fldAltHost.setText(ciAltHost.getSystemName());

        // The label is read back after being set, so a name of only spaces counts as empty: "  "
        // shows the none_defined message with a blank port, while a name such as "srv2" shows its
        // port, e.g. 7473.
        if (fldAltHost.getText().trim().length() > 0)
            fldAltHostPort.setText(Integer.toString(ciAltHost.getPort()));
        else {
            fldAltHost.setText(rbh.getStdMsg("none_defined"));
            // The port is cleared so an undefined alternate host shows no number beside it.
            fldAltHostPort.setText("");
        }

        // The notification port and install path come from the guide, not from any ConnectionInfo.
        fldNfyPort.setText(Integer.toString(this.getGuide().getNotifyPort()));
        fldPath.setText(this.getGuide().getPath());
    }
}
