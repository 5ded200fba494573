package com.elratia.network.gui.mapcenter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Pairs a selectable host with the nodes that belong to it, so that deselecting the host cascades
 * to those nodes.
 */
public class SelectableHostInfo implements SelectableInfo {

   private boolean selected;
   private HostInfo hostInfo;
   /**
    * Holds SelectableNodeInfo entries; adding the same node twice keeps one entry, as judged by
    * its equals.
    */
   private Set selectableNodeInfoList = new HashSet();

   public SelectableHostInfo(HostInfo hostInfo) {
      this.hostInfo = hostInfo;
   }

   public HostInfo getHostInfo() {
      return hostInfo;
   }

   public boolean isSelected() {
      return selected;
   }

   public void setSelected(boolean selected) {
      this.selected = selected;

      // If the host is no longer selected then make sure all nodes that belong to
      // this host are no longer selected either.
      if (selected == false) {
         // Selecting the host never selects its nodes; only deselection is propagated.
         Iterator iter = selectableNodeInfoList.iterator();
         while (iter.hasNext()) {
            SelectableInfo selectableNodeInfo = (SelectableInfo) iter.next();
            selectableNodeInfo.setSelected(false);
         }
      }
   }

   public String toString() {
      return hostInfo.getAlias();
   }

   public void addSelectableNodeInfo(SelectableNodeInfo selectableNodeInfo) {
      this.selectableNodeInfoList.add(selectableNodeInfo);
   }

   @Override
   public boolean isConnected() {
      // Connection state always comes from the wrapped HostInfo.
      return hostInfo.isConnected();
   }

   @Override
   public void setConnected(boolean connected) {
      // Connection state comes from the host info, so nothing is stored here.
   }
}
