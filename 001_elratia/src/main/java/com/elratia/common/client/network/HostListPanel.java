/*
 * Lets the user pick hosts, using the base class's getSelectedDest, so each selected name resolves
 * directly to its own ProductProxy from the map. The class only adds label text from its own
 * resource bundle, singular or plural according to the list's selection mode.
 */
package com.elratia.common.client.network;

import com.elratia.common.client.guide.GuideDialog;
import com.elratia.common.core.network.INetworkHostInfoManager;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.util.Map;

import javax.swing.ListSelectionModel;

public class HostListPanel extends AbstractDestinationListPanel {
   private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(HostListPanel.class.getName());

   public HostListPanel(INetworkHostInfoManager infoManager, String productCode, GuideDialog mainFrame, Map destMap) {
      // Goes through the base constructor that passes a null minimum release, so no release limit
      // is stored.
      super(infoManager, productCode, mainFrame, destMap);
      label.setText(rbh.getText("selection"));
   }

   public HostListPanel(INetworkHostInfoManager infoManager, String productCode, String minimumRelease, GuideDialog mainFrame, Map destMap) {
      super(infoManager, productCode, minimumRelease, mainFrame, destMap);
      label.setText(rbh.getText("selection"));
   }

   /**
    * Only the single-selection and multiple-interval modes change the label; in
    * SINGLE_INTERVAL_SELECTION mode the previous text stays.
    */
   public void setListSelectionMode(int mode) {
      list.getSelectionModel().setSelectionMode(mode);
      if (getListSelectionMode() == ListSelectionModel.SINGLE_SELECTION) {
         label.setText(rbh.getText("selection"));
      }
      if (getListSelectionMode() == ListSelectionModel.MULTIPLE_INTERVAL_SELECTION) {
         label.setText(rbh.getText("selections"));
      }
   }
}
