package com.elratia.network.gui.mapcenter;

/**
 * A node entry in the map selection tree: the node with the selectable host it belongs to, its
 * selection and connection state. Two entries are equal when they hold the same host and node.
 */
public class SelectableNodeInfo implements SelectableInfo {

   private boolean selected;
   private boolean connected;
   private SelectableHostInfo selectableHostInfo;
   private NodeInfo nodeInfo;

   public SelectableNodeInfo(SelectableHostInfo selectableHostInfo, NodeInfo nodeInfo) {
      this.selectableHostInfo = selectableHostInfo;
      this.nodeInfo = nodeInfo;
   }

   public NodeInfo getNodeInfo() {
      return nodeInfo;
   }

   public HostInfo getHostInfo() {
      return selectableHostInfo.getHostInfo();
   }

   public boolean isSelected() {
      return selected;
   }

   public void setSelected(boolean selected) {
      this.selected = selected;
   }

   public boolean isConnected() {
      return connected;
   }

   public void setConnected(boolean connected) {
      this.connected = connected;
   }

   public String toString() {
      return nodeInfo.toString();
   }

   public boolean equals(Object o) {
      if (!(o instanceof SelectableNodeInfo)) {
         return false;
      }
      SelectableNodeInfo other = (SelectableNodeInfo) o;
      return getHostInfo().equals(other.getHostInfo()) && nodeInfo.equals(other.nodeInfo);
   }

   public int hashCode() {
      return nodeInfo.hashCode();
   }
}
