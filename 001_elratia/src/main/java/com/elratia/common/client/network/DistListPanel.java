/*
 * Treats each selected list entry as a distribution name and resolves it to products on the nodes
 * behind it. For each name it asks infoManager for nodes and collects them in a set, so a node
 * shared by several distributions is queried only once. Then, for each node, it lists the products
 * matching productCode and keeps those at or above minimumRelease when one is given. It records in
 * the base class flag whether any product was dropped. On a data or availability error it shows a
 * dialog and returns what was collected so far.
 */
package com.elratia.common.client.network;

import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.guide.GuideDialog;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.INetworkHostInfoManager;
import com.elratia.common.core.network.ProductProxy;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.ListSelectionModel;

public class DistListPanel extends AbstractDestinationListPanel {
   private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(DistListPanel.class.getName());

   public DistListPanel(INetworkHostInfoManager infoManager, String productCode, GuideDialog mainFrame, Map destMap) {
      this(infoManager, productCode, (String)null, mainFrame, destMap);
   }

   public DistListPanel(INetworkHostInfoManager infoManager, String productCode, String minimumRelease, GuideDialog mainFrame, Map destMap) {
      super(infoManager, productCode, minimumRelease, mainFrame, destMap);
      label.setText(rbh.getText("selection"));
   }

   /**
    * Unlike the base version, the result is not the destList entries but the products found on the
    * selected distributions' nodes. It returns null for an empty selection, but can return an
    * empty array.
    */
   public ProductProxy[] getSelectedDest() {
      if (list.isSelectionEmpty())
         return null;

      int[] selected = list.getSelectedIndices();
      String[] selectedDest = new String[selected.length];
      for (int i = 0; i < selected.length; i++)
         selectedDest[i] = destNames[selected[i]];

      // Collect all nodes belonging to the selected destinations.
      Set<ProductProxy> nodes = new HashSet<ProductProxy>();
      ProductProxy[] pp = null;
      // If one listNodes call fails, the remaining distributions are skipped and product lookup
      // continues with the nodes already gathered.
      try {
         for (int i = 0; i < selectedDest.length; i++) {
            pp = infoManager.listNodes(selectedDest[i]);
            nodes.addAll(Arrays.asList(pp));
         }
      } catch (DataException ex) {
         ThrowableDialog.showThrowable(this.getParent(), rbh.getText("error"), ex.getMessage(), ex);
      } catch (ResourceUnavailableException ex) {
         ThrowableDialog.showThrowable(this.getParent(), rbh.getText("error"), ex.getMessage(), ex);
      }

      Set<ProductProxy> prod = new HashSet<ProductProxy>();
      // Cleared on every call, so the flag describes only the latest resolution.
      setBelowMinimumReleaseNodes(false);

      try {
         for (Iterator iter = nodes.iterator(); iter.hasNext();) {
            ProductProxy nodeProxy = (ProductProxy)iter.next();
            // A failure here stops the loop over the remaining nodes; products already added are
            // still returned.
            ProductProxy[] prodProxy = infoManager.listProducts(new SystemIID(nodeProxy.getSystemIID()), productCode);

            // Keep only products at or above the minimum release, if one is given.
            if (minimumRelease == null) {
               prod.addAll(Arrays.asList(prodProxy));
            } else {
               for (int i = 0; i < prodProxy.length; i++) {
                  // A compareTo result of zero or more keeps the product, so one whose release
                  // equals the minimum is included.
                  if (prodProxy[i].getRelmod().compareTo(minimumRelease) >= 0)
                     prod.add(prodProxy[i]);
                  else
                     setBelowMinimumReleaseNodes(true);
               }
            }
         }
      } catch (DataException ex) {
         ThrowableDialog.showThrowable(this.getParent(), rbh.getText("error"), ex.getMessage(), ex);
      } catch (ResourceUnavailableException ex) {
         ThrowableDialog.showThrowable(this.getParent(), rbh.getText("error"), ex.getMessage(), ex);
      }

      // Built from a HashSet, so duplicates are merged and the order of the returned products is
      // not fixed.
      return prod.toArray(new ProductProxy[] {});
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
