/*
 * Tree root whose name is kept as the node's user object and returned by getName.
 */
package com.elratia.network.gui.performancecenter;

public class PerformanceCenterRootTreeNode extends PerformanceCenterFolderTreeNode {

   public PerformanceCenterRootTreeNode(String rootName) {
      super();
      setUserObject(rootName);
   }

   @Override
   public String getName() {
      return (String) getUserObject();
   }
}
