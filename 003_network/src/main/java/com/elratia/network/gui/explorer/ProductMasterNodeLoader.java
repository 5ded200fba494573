/*
 * Builds explorer tree nodes from proxies. Each node is given the
 * NETPopupList.POPUP_PRODUCT_MASTERS_NO_EXPLORER popup unless its description is one of six Robot
 * Console or Robot Schedule spellings; those nodes keep whatever popup ExplorerNode sets.
 */
package com.elratia.network.gui.explorer;

import com.elratia.common.client.explorer.ExplorerNode;
import com.elratia.common.client.explorer.ExplorerNodeLoader;
import com.elratia.common.client.explorer.ProxyNodeLoader;
import com.elratia.common.core.busobj.Proxy;

import javax.swing.tree.DefaultMutableTreeNode;

public class ProductMasterNodeLoader extends ProxyNodeLoader implements ExplorerNodeLoader {
   private ExplorerNode example;

   public ProductMasterNodeLoader(ExplorerNode example, String dmName, boolean bottomOfTree, boolean emptyList) {
      super(example, dmName, bottomOfTree, emptyList);
      this.example = example;
   }

   @Override
   protected ExplorerNode buildExplorerNode(DefaultMutableTreeNode parentNode, Proxy proxy) {
      ExplorerNode node;

      node = new ExplorerNode(proxy, this.example, parentNode);
      // The matches are exact and case-sensitive. For example, "robot console" is not in the list,
      // so that node still gets the product-masters popup.
      if (!(node.getDescription().equals("Robot Console")
            || node.getDescription().equals("Robot CONSOLE")
            || node.getDescription().equals("Robot/CONSOLE")
            || node.getDescription().equals("Robot Schedule")
            || node.getDescription().equals("Robot SCHEDULE")
            || node.getDescription().equals("Robot/SCHEDULE")))
         node.setPopupIndex(NETPopupList.POPUP_PRODUCT_MASTERS_NO_EXPLORER);
      return node;
   }
}
