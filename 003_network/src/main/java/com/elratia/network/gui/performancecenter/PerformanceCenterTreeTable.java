/*
 * Extends the tree table so its tree column draws each node with an icon and label chosen by node
 * type. Every column present at construction gets a header renderer that wraps the table header's
 * default renderer.
 */
package com.elratia.network.gui.performancecenter;

import com.elratia.common.client.images.HSImages;
import com.elratia.network.gui.performancecenter.treetable.JTreeTable;
import com.elratia.network.gui.performancecenter.treetable.TreeTableModel;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultTreeCellRenderer;

public class PerformanceCenterTreeTable extends JTreeTable {

   public PerformanceCenterTreeTable(TreeTableModel treeTableModel) {
      super(treeTableModel);
      // tree is the tree component held by JTreeTable; its renderer draws the hierarchical column.
      this.tree.setCellRenderer(new PerformanceCenterTreeNodeRenderer());
      // Runs once, so only columns that exist at construction get the wrapping header renderer.
      for (int i = 0; i < getColumnModel().getColumnCount(); ++i) {
         TableColumn column = getColumnModel().getColumn(i);
         column.setHeaderRenderer(new PerformanceCenterTreeTableHeaderRenderer(getTableHeader().getDefaultRenderer()));
      }
   }

   private class PerformanceCenterTreeNodeRenderer extends DefaultTreeCellRenderer {

      @Override
      public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
                                                    boolean expanded, boolean leaf, int row, boolean hasFocus) {
         // DefaultTreeCellRenderer returns itself, so the setIcon and setText calls below change
         // c, which already has its selection colors and default text set.
         Component c = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
         // The first displayed row always gets the document icon, whatever its node type.
         if (row == 0) {
            setIcon(HSImages.getImage("com/elratia/network/gui/images/document.png")); //$NON-NLS-1$
            if (value instanceof PerformanceCenterNodeTreeNode) {
               setText(((PerformanceCenterNodeTreeNode) value).getName());
            } else if (value instanceof PerformanceCenterFolderTreeNode) {
               setText(((PerformanceCenterFolderTreeNode) value).getName());
            }
         } else {
            // The checks run in order and the first match wins, so the order matters wherever one
            // of these node types is a subclass of another.
            if (value instanceof PerformanceCenterNodeGroupsTreeNode) {
               setIcon(HSImages.getImage("com/elratia/network/gui/images/distribution_lists-1.png"));
            } else if (value instanceof PerformanceCenterNodeGroupTreeNode) {
               setIcon(HSImages.getImage("com/elratia/network/gui/images/distribution_list-1.png"));
            } else if (value instanceof PerformanceCenterNodesTreeNode) {
               setIcon(HSImages.getImage("com/elratia/network/gui/images/node-group.png"));
            } else if (value instanceof PerformanceCenterHostTreeNode) {
               // A host's icon depends on whether its user object has a proxy: the plain host icon
               // when it does, the not-connected icon when it is null.
               PerformanceCenterTreeTableObject userObject = (PerformanceCenterTreeTableObject) ((PerformanceCenterHostTreeNode) value).getUserObject();
               if (userObject.getProxy() != null) {
                  setIcon(HSImages.getImage("com/elratia/network/gui/images/host.png"));
               } else {
                  setIcon(HSImages.getImage("com/elratia/network/gui/images/host-not-connected-16.png"));
               }
            } else {
               // Any value that matched none of the earlier types is cast to
               // PerformanceCenterNodeTreeNode, so rows past the first must hold only these node
               // types.
               boolean connected = ((PerformanceCenterNodeTreeNode) value).isConnected();
               if (connected)
                  setIcon(HSImages.getImage("com/elratia/network/gui/images/node_indiv.png"));
               else
                  setIcon(HSImages.getImage("com/elratia/network/gui/images/node_indiv_not_connected.png"));
            }
            // Only node and folder types get their text from getName; every other type keeps the
            // text set by the superclass call.
            if (value instanceof PerformanceCenterNodeTreeNode) {
               setText(((PerformanceCenterNodeTreeNode) value).getName());
            } else if (value instanceof PerformanceCenterFolderTreeNode) {
               setText(((PerformanceCenterFolderTreeNode) value).getName());
            }
         }

         return c;
      }

   }
}
