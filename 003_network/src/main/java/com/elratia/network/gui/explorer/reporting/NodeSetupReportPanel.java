/*
 * Report-selection panel for the RBN402J report, which has no user-set criteria. It keeps a
 * NodeSetupReportInfo and lays out only an empty filler. updateReportDefinition leaves the info
 * untouched and, when processOutput is true, asks it to validate against the current user's
 * identity.
 */
package com.elratia.network.gui.explorer.reporting;

import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.reporting.AbstractReportInfo;
import com.elratia.network.core.reporting.NodeSetupReportInfo;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NodeSetupReportPanel extends AbstractReportPanel {

    private static Logger logger = LogManager.getLogger(NodeSetupReportPanel.class);
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(NodeSetupReportPanel.class.getName());
    private NodeSetupReportInfo reportInfo = null;
    private GridBagLayout gbMain = new GridBagLayout();
    private Border border1;
    private TitledBorder titledBorder1;
    private JPanel pnlFiller = new JPanel();

    public NodeSetupReportPanel(AbstractReportInfo ari) {
        // Only RBN402J is accepted; other names throw with the report name before the cast to
        // NodeSetupReportInfo, avoiding a ClassCastException.
        if (ari.getName().equals("RBN402J")) {
            this.reportInfo = (NodeSetupReportInfo) ari;
        } else {
            throw new IllegalArgumentException(rbh.getStdMsg("incorrect_report_error", ari.getName()));
        }
        try {
            jbInit();
        } catch (Exception ex) {
            // A failure in jbInit is only logged at debug level, so construction still succeeds
            // and may leave the panel without its filler.
            logger.debug("Error creating dialog.", ex);
        }
    }

    void jbInit() throws Exception {
        border1 = new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(165, 163, 151));
        titledBorder1 = new TitledBorder(border1, rbh.getStdMsg("report_selection"));
        this.setLayout(gbMain);

        this.add(pnlFiller, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        loadReportInfo();
    }

    private void loadReportInfo() {
    }

    public AbstractReportInfo getReportInfo() {
        return reportInfo;
    }

    public void updateReportDefinition(boolean processOutput) throws IllegalArgumentException, ResourceUnavailableException {

        // Passing false makes this a no-op, because there are no controls to copy into the info.
        if (processOutput) {
            reportInfo.validate(CurrentUser.getInstance().getIdentity());
        }
    }

    /**
     * Only the panel's own state changes; it has no child inputs to keep in step.
     */
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
    }
}
