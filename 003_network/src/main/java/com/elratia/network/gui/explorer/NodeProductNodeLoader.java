package com.elratia.network.gui.explorer;

import com.elratia.common.client.explorer.ExplorerNode;
import com.elratia.common.client.explorer.ProxyNodeLoader;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.ArrayDataSet;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.dm.ProductInstanceDM;

import javax.swing.tree.DefaultMutableTreeNode;

public class NodeProductNodeLoader extends ProxyNodeLoader {

  public NodeProductNodeLoader(ExplorerNode example, String dmName, boolean bottomOfTree, boolean emptyList) {
    super(example, dmName, bottomOfTree, emptyList);

  }

  public NodeProductNodeLoader(ExplorerNode example, DataSetProducer dsp, boolean bottomOfTree, boolean emptyList) {
    super(example, dsp, bottomOfTree, emptyList);
  }

  protected ExplorerNode buildExplorerNode(DefaultMutableTreeNode parentNode, Proxy proxy) {
    ExplorerNode exNode = super.buildExplorerNode(parentNode, proxy);
    if ((Object) proxy instanceof ProductInstance) {
      setIconsAndPopups(exNode, proxy);
    }

    return exNode;
  }

  /**
   * The product code is compared ignoring case, and a null code throws NullPointerException. "USR"
   * gets its own icon and popup 66. Any other code gets popup 65, with an icon from the list, or 5
   * if the code is not listed.
   */
  private ExplorerNode setIconsAndPopups(ExplorerNode exNode, Proxy proxy) {
    ProductInstance productInstance = (ProductInstance) (Object) proxy;

    // user exit products get their own icon and popup menu
    if (productInstance.getProductCode().equalsIgnoreCase("USR")) {
      exNode.setImageIndex(11);

      exNode.setPopupIndex(66);
    } else {
      if (productInstance.getProductCode().equalsIgnoreCase("ALR")) {
        exNode.setImageIndex(16);
      } else if (productInstance.getProductCode().equalsIgnoreCase("AT")) {
        exNode.setImageIndex(17);
      } else if (productInstance.getProductCode().equalsIgnoreCase("RCL")) {
        exNode.setImageIndex(18);
      } else if (productInstance.getProductCode().equalsIgnoreCase("CON")) {
        exNode.setImageIndex(19);
      } else if (productInstance.getProductCode().equalsIgnoreCase("LPR")) {
        exNode.setImageIndex(20);
      } else if (productInstance.getProductCode().equalsIgnoreCase("MTR")) {
        exNode.setImageIndex(21);
      } else if (productInstance.getProductCode().equalsIgnoreCase("RPY")) {
        exNode.setImageIndex(22);
      } else if (productInstance.getProductCode().equalsIgnoreCase("REP")) {
        exNode.setImageIndex(23);
      } else if (productInstance.getProductCode().equalsIgnoreCase("RBS")) {
        exNode.setImageIndex(24);
      } else if (productInstance.getProductCode().equalsIgnoreCase("RBT")) {
        exNode.setImageIndex(25);
      } else if (productInstance.getProductCode().equalsIgnoreCase("RSE")) {
        exNode.setImageIndex(26);
      } else if (productInstance.getProductCode().equalsIgnoreCase("SPC")) {
        exNode.setImageIndex(27);
      } else if (productInstance.getProductCode().equalsIgnoreCase("TRN")) {
        // The icon indexes for TRN and TRP are not in code order: TRN uses 29 and TRP uses 28.
        exNode.setImageIndex(29);
      } else if (productInstance.getProductCode().equalsIgnoreCase("TRP")) {
        exNode.setImageIndex(28);
      } else if (productInstance.getProductCode().equalsIgnoreCase("UPS")) {
        exNode.setImageIndex(30);
      } else {
        exNode.setImageIndex(5);
      }
      exNode.setPopupIndex(65);
    }

    return exNode;
  }

  /**
   * Lists the product instances of the parent node's ProductIID. Any failure in the list call
   * returns null instead of throwing.
   */
  protected DataSet getDataSet(DefaultMutableTreeNode parentNode) throws ResourceUnavailableException {
    BasicIdentifier id = getBasicIdentifier(parentNode);
    ExplorerNode parentExNode = (ExplorerNode) parentNode.getUserObject();

    // The return value is discarded, but this line still throws NullPointerException early if the
    // parent has no proxy.
    parentExNode.getProxy().getProductIID();

    ProductInstanceDM dm = (ProductInstanceDM) ManagerRegistry.getManagerStartsWith(id, getDmName());

    try {
      return (DataSet) new ArrayDataSet(dm.getListByNode(parentExNode.getProxy().getProductIID(), true));
    } catch (Exception ex) {
      return null;
    }
  }

}
