/*
 * Extends the proxy-based tree loader so that Node children in the network explorer get an icon
 * that reflects their state, plus license text and a license type. buildExplorerNode lets the
 * superclass create each node. For Node proxies, it then reads a ProductIID identifier from the
 * grandparent tree node, and that identifier scopes the later data-manager lookups.
 * setNodeLicenseInfo finds the node's host and its "NOD" common license, then writes license text
 * and type onto the Node. A failed lookup or an unmatched code type ends with "Unknown" and type
 * -1.
 */
package com.elratia.network.gui.explorer;

import com.elratia.common.as400.busobj.OS400ProductLicense;
import com.elratia.common.as400.dm.AS400MRHelper;
import com.elratia.common.as400.dm.OS400ProductLicenseDM;
import com.elratia.common.client.explorer.ExplorerNode;
import com.elratia.common.client.explorer.ProxyNodeLoader;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.DateTranslator;
import com.elratia.network.core.busobj.CommonLicense;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.dm.CommonLicenseDM;
import com.elratia.network.core.dm.HostDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.licensemanager.LicenseInstance;
import com.elratia.network.core.licensemanager.NodeLicense;

import java.text.SimpleDateFormat;

import javax.swing.tree.DefaultMutableTreeNode;

public class NodeLoader extends ProxyNodeLoader {

  /**
   * Both constructors pass straight to the superclass: this one names a data manager, and the
   * other takes a DataSetProducer.
   */
  public NodeLoader(ExplorerNode example, String dmName, boolean bottomOfTree, boolean emptyList) {
    super(example, dmName, bottomOfTree, emptyList);

  }

  public NodeLoader(ExplorerNode example, DataSetProducer dsp, boolean bottomOfTree, boolean emptyList) {
    super(example, dsp, bottomOfTree, emptyList);
  }

  protected ExplorerNode buildExplorerNode(DefaultMutableTreeNode parentNode, Proxy proxy) {
    ExplorerNode exNode = super.buildExplorerNode(parentNode, proxy);
    if (proxy instanceof Node) {
      // Assumes parentNode is not the tree root; at the root getParent() returns null and the next
      // line throws.
      DefaultMutableTreeNode pNode = (DefaultMutableTreeNode) parentNode.getParent();
      Object o = pNode.getUserObject();
      // Stays null unless the grandparent's identifier is a ProductIID, and it is passed on as-is
      // to every helper lookup below.
      BasicIdentifier bid = null;

      if (o instanceof ExplorerNode) {
        Object obj = ((ExplorerNode) o).getIdentifier();
        if (obj instanceof ProductIID) {
          bid = (BasicIdentifier) obj;
        }
      }

      // the icon depends on the node state
      switch (((Node) proxy).getState()) {
        // A disconnected node's ProductInstance is looked up by its ProductIID. A release string
        // starting with "R09" selects the down-level icon. A missing instance, a null release
        // string, any other prefix or any exception selects the unconnected icon.
        case Node.STATE_DISCONNECTED: {
          ProductInstance productInstance = null;
          ProductIID pid = proxy.getProductIID();

          try {
            ProductInstanceDM pidm = NetworkMRHelper.getProductInstanceDM(bid);
            productInstance = pidm.get(pid);
            if ((productInstance != null) && (productInstance.getRelmod() != null) && (productInstance.getRelmod().startsWith("R09"))) {
              exNode.setImageIndex(NETImageList.IMG_NODE_DOWNLEVEL);
            } else {
              exNode.setImageIndex(NETImageList.IMG_NODE_UNCONNECTED);
            }
          } catch (Exception ex) {
            exNode.setImageIndex(NETImageList.IMG_NODE_UNCONNECTED);
          }

          break;
        }

        case Node.STATE_CONNECTED:
          exNode.setImageIndex(NETImageList.IMG_NODE);
          break;
        case Node.STATE_CONNECTED_SECURE:
          exNode.setImageIndex(33);
          break;
        // Any state value not listed above gets the unknown-node icon.
        default:
          exNode.setImageIndex(NETImageList.IMG_NODE_UNKNOWN);

      }

      // Runs for every Node whatever its state, after the icon has been chosen.
      setNodeLicenseInfo((Node) proxy, bid);

    }

    return exNode;
  }

  /**
   * Resolves the host from the node's primary host PIID, then uses that host's ProductIID to reach
   * the common license manager. From there it fetches the "NOD" license for the node's SystemIID.
   */
  private void setNodeLicenseInfo(Node passedNode, BasicIdentifier bid) {
    try {
      // Get info needed to get node info
      HostDM hostDM = NetworkMRHelper.getHostDM(bid);
      Host host = hostDM.get(new ProductIID(passedNode.getPrimaryHostPIID()));
      CommonLicenseDM clDM = NetworkMRHelper.getCommonLicenseDM(host.getProductIID());

      CommonLicense commonLicense = clDM.getLicense(new SystemIID(passedNode.getSystemIID()), "NOD");
      OS400ProductLicense licenseObject = null;
      int codeType = 0;
      String expirationDate = null;

      NodeLicense nodeLicense = null;
      // A license code whose trimmed length is exactly 55 is decoded locally with NodeLicense; any
      // other length is read from the system through the OS400 product license manager. A null
      // code throws here and is caught by the outer handler.
      if (commonLicense.getLicenseCode().trim().length() == 55) {
        // Create Common License Object
        nodeLicense = new NodeLicense(commonLicense.getLicenseCode());
        codeType = nodeLicense.getLicenseType();
        // An expiration date is only formatted for types 2 and 6, because only those two texts
        // include it.
        if (codeType == 2 || codeType == 6) {
          expirationDate = DateTranslator.formatShortDate(nodeLicense.getExpirationDate());
        }
      } else {
        // otherwise read the product license from the system
        OS400ProductLicenseDM licenseDM = AS400MRHelper.getOS400ProductLicenseDM(commonLicense.getSystemIIDObject());
        licenseObject = licenseDM.getProductLicense("NOD");

        // A failure here is printed and swallowed. For example, if licenseObject is null,
        // getCodeType throws, codeType stays 0 and the node is marked invalid below.
        try {
          // Get code type
          codeType = licenseObject.getCodeType();
          if (codeType == 2 || codeType == 6) {
            SimpleDateFormat fromFormat = new SimpleDateFormat("yymmdd");
            SimpleDateFormat dateFormat = new SimpleDateFormat("mm/dd/yy");
            expirationDate = dateFormat.format(fromFormat.parse(licenseObject.getExpirationDate()));
          }
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }

      // Each listed type sets matching text and type, then returns. Types -1 and 4 show the same
      // unlicensed text but keep different type numbers. Any other value, such as 3 or 5, falls
      // through to "Unknown".
      switch (codeType) {
        case (-1):
          passedNode.setLicenseText(LicenseInstance.TYPETEXT_UNLICENSED);
          passedNode.setLicenseType(-1);
          return;
        case 0:
          passedNode.setLicenseText(LicenseInstance.TYPETEXT_INVALID);
          passedNode.setLicenseType(0);
          return;
        case 1:
          passedNode.setLicenseText(LicenseInstance.TYPETEXT_PERM);
          passedNode.setLicenseType(1);
          return;
        case 2:
          passedNode.setLicenseText(LicenseInstance.TYPETEXT_TEMPORARY + " - " + LicenseInstance.TYPETEXT_EXPIRES + expirationDate);
          passedNode.setLicenseType(2);
          return;
        case 4:
          passedNode.setLicenseText(LicenseInstance.TYPETEXT_UNLICENSED);
          passedNode.setLicenseType(4);
          return;
        case 6:
          passedNode.setLicenseText(LicenseInstance.TYPETEXT_TERM + expirationDate);
          passedNode.setLicenseType(6);
          return;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    // Reached only after an exception or an unmatched code type.
    passedNode.setLicenseText("Unknown");
    passedNode.setLicenseType(-1);
  }

}
