/*
 * Loads the product instances installed on a node as its tree children, and decorates each one
 * with an icon and a popup menu chosen by product code. getDataSet asks the product instance data
 * manager for the list belonging to the parent node's ProductIID. buildExplorerNode then lets the
 * superclass create each child and styles those whose proxy is a ProductInstance.
 */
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
    // Only ProductInstance proxies are styled; any other proxy keeps the superclass's icon and
    // popup.
    if ((Object) proxy instanceof ProductInstance) {
      setIconsAndPopups(exNode, proxy);
    }

    return exNode;
  }

  /**
   * Codes are compared ignoring case, so "usr" matches "USR". User-exit products get the
   * application icon and the application popup; every other code gets the product popup. A null
   * product code throws. The same node that was passed in is returned.
   */
  private ExplorerNode setIconsAndPopups(ExplorerNode exNode, Proxy proxy) {
    ProductInstance productInstance = (ProductInstance) (Object) proxy;

    // user exit products get their own icon and popup menu
    if (productInstance.getProductCode().equalsIgnoreCase("USR")) {
      exNode.setImageIndex(NETImageList.IMG_USER_APPLICATION);

      exNode.setPopupIndex(NETPopupList.POPUP_NODE_APPLICATIONS);
    } else {
      if (productInstance.getProductCode().equalsIgnoreCase("ALR")) {
        exNode.setImageIndex(NETImageList.IMG_PRODUCT_ALERT);
      } else if (productInstance.getProductCode().equalsIgnoreCase("AT")) {
        exNode.setImageIndex(NETImageList.IMG_PRODUCT_AUTOTUNE);
      } else if (productInstance.getProductCode().equalsIgnoreCase("RCL")) {
        exNode.setImageIndex(NETImageList.IMG_PRODUCT_CLIENT);
      } else if (productInstance.getProductCode().equalsIgnoreCase("CON")) {
        exNode.setImageIndex(NETImageList.IMG_PRODUCT_CONSOLE);
      } else if (productInstance.getProductCode().equalsIgnoreCase("LPR")) {
        exNode.setImageIndex(NETImageList.IMG_PRODUCT_LPAR);
      } else if (productInstance.getProductCode().equalsIgnoreCase("MTR")) {
        exNode.setImageIndex(NETImageList.IMG_PRODUCT_MONITOR);
      } else if (productInstance.getProductCode().equalsIgnoreCase("RPY")) {
        exNode.setImageIndex(NETImageList.IMG_PRODUCT_REPLAY);
      } else if (productInstance.getProductCode().equalsIgnoreCase("REP")) {
        exNode.setImageIndex(NETImageList.IMG_PRODUCT_REPORTS);
      } else if (productInstance.getProductCode().equalsIgnoreCase("RBS")) {
        exNode.setImageIndex(NETImageList.IMG_PRODUCT_SAVE);
      } else if (productInstance.getProductCode().equalsIgnoreCase("RBT")) {
        exNode.setImageIndex(NETImageList.IMG_PRODUCT_SCHEDULE);
      } else if (productInstance.getProductCode().equalsIgnoreCase("RSE")) {
        exNode.setImageIndex(NETImageList.IMG_PRODUCT_SECURITY);
      } else if (productInstance.getProductCode().equalsIgnoreCase("SPC")) {
        exNode.setImageIndex(NETImageList.IMG_PRODUCT_SPACE);
      } else if (productInstance.getProductCode().equalsIgnoreCase("TRN")) {
        exNode.setImageIndex(NETImageList.IMG_PRODUCT_TRANSFORM);
      } else if (productInstance.getProductCode().equalsIgnoreCase("TRP")) {
        exNode.setImageIndex(NETImageList.IMG_PRODUCT_TRAPPER);
      } else if (productInstance.getProductCode().equalsIgnoreCase("UPS")) {
        exNode.setImageIndex(NETImageList.IMG_PRODUCT_UPS);
      } else {
        // Any code not listed above, for example an empty string, gets the default product icon.
        exNode.setImageIndex(NETImageList.IMG_PRODUCT_DEFAULT);
      }
      exNode.setPopupIndex(NETPopupList.POPUP_NODE_PRODUCTS);
    }

    return exNode;
  }

  /**
   * Finds the data manager whose name starts with getDmName(), within the scope of the parent's
   * identifier; the cast requires it to be a ProductInstanceDM. Any exception from the listing
   * call returns null instead of propagating, but the registry lookup can still throw
   * ResourceUnavailableException.
   */
  protected DataSet getDataSet(DefaultMutableTreeNode parentNode) throws ResourceUnavailableException {
    BasicIdentifier id = getBasicIdentifier(parentNode);
    // The parent tree node's user object must be an ExplorerNode whose proxy is non-null.
    ExplorerNode parentExNode = (ExplorerNode) parentNode.getUserObject();

    parentExNode.getProxy().getProductIID();

    ProductInstanceDM dm = (ProductInstanceDM) ManagerRegistry.getManagerStartsWith(id, getDmName());

    try {
      return (DataSet) new ArrayDataSet(dm.getListByNode(parentExNode.getProxy().getProductIID(), true));
    } catch (Exception ex) {
      return null;
    }
  }

}
