/*
 * Base info object for tree graph cells that adds a data manager name and three clamped status
 * counts to the inherited cell object. The counts feed getMaxSeverity, which picks the highest
 * non-empty level, and getStatusCountString, which appends their sum to a label only while the
 * inherited connected flag is set. getDataSet resolves a DataSetProducer by system IID and the
 * stored name, then fetches a data set for the current user.
 */
package com.elratia.network.gui.mapcenter;

import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.gui.mapcenter.treegraph.HSTreeGraphCellObject;

public class TreeNodeInfo extends HSTreeGraphCellObject {

   private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(TreeNodeInfo.class.getName());

   private String dmName;
   private int infoStatusCount;
   private int warningStatusCount;
   private int attentionStatusCount;

   public void setDmName(String dmName) {
      this.dmName = dmName;
   }

   public String getDmName() {
      return dmName;
   }

   public Proxy getProxy() {
      return proxy;
   }

   /**
    * Returns null when no name is set; a DataSetException is wrapped in a
    * ResourceUnavailableException carrying a bundle message.
    */
   protected DataSet getDataSet() throws ResourceUnavailableException {
      if (dmName != null) {
         DataSetProducer localDsp = (DataSetProducer) ManagerRegistry.getManagerStartsWith(systemIID, dmName);
         try {
            return localDsp.getDataSet(CurrentUser.getInstance().getIdentity(), null, null);
         } catch (DataSetException dse) {
            String msg = rbh.getMsg("error_dataset");
            throw new ResourceUnavailableException(msg, dse);
         }
      }
      return null;
   }

   /**
    * The highest level wins: counts of info 4, warning 1, attention 0 give 2, and all zero gives
    * 0.
    */
   public int getMaxSeverity() {
      if (this.getAttentionStatusCount() > 0) return 3;
      else if (this.getWarningStatusCount() > 0)
         return 2;
      else if (this.getInfoStatusCount() > 0) return 1;

      return 0;
   }

   @Override
   public String[] doNotInvoke() {
      return new String[] { "getProxy", "getConnected", "getStatusCountString", "getInfoStatusCount", "getWarningStatusCount",
                            "getAttentionStatusCount", "getTotalStatusCount", "getMaxSeverity" };
   }

   /**
    * Counts of 2, 1 and 0 on a connected node turn "Core" into "Core (3)"; a zero total or a
    * disconnected node returns the input unchanged.
    */
   protected String getStatusCountString(String inputString) {
      int statusCount = this.getTotalStatusCount();
      if (statusCount > 0 && connected) {
         return inputString + " (" + statusCount + ")";
      } else {
         return inputString;
      }
   }

   public int getInfoStatusCount() {
      return infoStatusCount;
   }

   /**
    * Negative counts are stored as 0, so the total and the severity never see negatives from these
    * setters.
    */
   public void setInfoStatusCount(int infoStatusCountIn) {
      if (infoStatusCountIn < 0)
         infoStatusCount = 0;
      else
         infoStatusCount = infoStatusCountIn;
   }

   public int getWarningStatusCount() {
      return warningStatusCount;
   }

   public void setWarningStatusCount(int warningStatusCountIn) {
      if (warningStatusCountIn < 0)
         warningStatusCount = 0;
      else
         warningStatusCount = warningStatusCountIn;
   }

   public int getAttentionStatusCount() {
      return attentionStatusCount;
   }

   public void setAttentionStatusCount(int attentionStatusCountIn) {
      if (attentionStatusCountIn < 0)
         attentionStatusCount = 0;
      else
         attentionStatusCount = attentionStatusCountIn;
   }

   public int getTotalStatusCount() {
      return (infoStatusCount + warningStatusCount + attentionStatusCount);
   }

}
