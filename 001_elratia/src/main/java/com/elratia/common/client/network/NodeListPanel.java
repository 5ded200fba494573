/*
 * Destination list panel whose header label switches between singular and plural wording to match
 * the list's selection mode.
 */
package com.elratia.common.client.network;

import com.elratia.common.client.guide.GuideDialog;
import com.elratia.common.core.network.INetworkHostInfoManager;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.util.Map;

import javax.swing.ListSelectionModel;

public class NodeListPanel extends AbstractDestinationListPanel {

    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(NodeListPanel.class.getName());

    public NodeListPanel(INetworkHostInfoManager infoManager, String productCode, GuideDialog mainFrame, Map destMap) {
        super(infoManager, productCode, mainFrame, destMap);
        // New panels start with the singular label text.
        this.label.setText(rbh.getText("selection"));
    }

    public NodeListPanel(INetworkHostInfoManager infoManager, String productCode, String minimumRelease, GuideDialog mainFrame, Map destMap) {
        super(infoManager, productCode, minimumRelease, mainFrame, destMap);
        this.label.setText(rbh.getText("selection"));
    }

    /**
     * The mode is applied first and then read back to choose the label. SINGLE_INTERVAL_SELECTION
     * matches neither check and leaves the label as it was.
     */
    public void setListSelectionMode(int mode) {
        this.list.getSelectionModel().setSelectionMode(mode);
        if (this.getListSelectionMode() == ListSelectionModel.SINGLE_SELECTION) {
            this.label.setText(rbh.getText("selection"));
        }
        if (this.getListSelectionMode() == ListSelectionModel.MULTIPLE_INTERVAL_SELECTION) {
            this.label.setText(rbh.getText("selections"));
        }
    }
}
