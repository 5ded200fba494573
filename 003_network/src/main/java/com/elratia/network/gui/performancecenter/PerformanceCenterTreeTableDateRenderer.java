package com.elratia.network.gui.performancecenter;

import com.elratia.common.client.images.HSImages;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.TreePath;

public class PerformanceCenterTreeTableDateRenderer extends DefaultTableCellRenderer {

    public PerformanceCenterTreeTableDateRenderer () {
        super();
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

        // The renderer component is reused for every cell, so the icon from the previous cell must
        // be cleared before this one is drawn.
        setIcon(null);

        // in order to get the tree path for the current row...we need to
        // faux get the tree object from the treetable.
        JTree tree = ((PerformanceCenterTreeTable) table).getTree();

        TreePath treePath = tree.getPathForRow(row);

        // Expanded rows show no date; only collapsed rows and leaves carry one.
        if(((PerformanceCenterTreeTable) table).getTree().isExpanded(treePath)){
            this.setText(null); // no text when it is expanded.
        } else {
            if( value != null ){
            	
            	String date = (String)value;
            	
                this.setText(date);
                // The warning icon is only considered when the date text is non-empty and the node
                // is not a host or root node; any other node here is cast to a system node, so a
                // new node type reaching this branch would throw ClassCastException.
                Object comp = treePath.getLastPathComponent();
                
                // node is divider, folder...etc
                if(!date.isEmpty()
                        && !(comp instanceof PerformanceCenterHostTreeNode)
                        && !(comp instanceof PerformanceCenterHostTreeNode)
                        && !(comp instanceof PerformanceCenterRootTreeNode)) {
                    // must be a System
                	/**
                	 * Display the warning icon here only if the system is not connected
                	 */
                    PerformanceCenterNodeTreeNode n = (PerformanceCenterNodeTreeNode)comp;
                	if(!n.isConnected()){
                		this.setIcon(HSImages.getImage("com/elratia/network/gui/images/warning-1.png"));
                    }
                }
            } else {
            	this.setText(null);
            }
        }

        // This overrides the CENTER alignment set in the constructor, so every rendered cell ends
        // up left-aligned.
        setHorizontalAlignment(SwingConstants.LEFT);

        // The background is set explicitly on each call because the shared component would
        // otherwise keep the previous cell's colour.
        if(isSelected){
            this.setBackground(table.getSelectionBackground());
        } else {
            this.setBackground(table.getBackground());
        }

        return this;

    }
}
