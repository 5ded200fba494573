/*
 * Chooses a status icon for one tree-table cell by looking up the tree path of the cell's row.
 * Expanded rows show no icon. A String value is parsed as a numeric status code and mapped to one
 * of four icons. Any other value falls back to the row's node, which shows the connection icon
 * only when it is connected, is not the node-groups entry and has collected statistics. The
 * background follows the selection state on every call.
 */
package com.elratia.network.gui.performancecenter;

import com.elratia.common.client.images.HSImages;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.TreePath;

public class PerformanceCenterTreeTableMetricRenderer extends
        DefaultTableCellRenderer {

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceCenterTreeTableMetricRenderer.class);

    /**
     * This is the localized name of the node-groups entry; a node with exactly this name never
     * gets the connection icon.
     */
    private String nodeGroups = rbh.getText("node_groups");

    /**
     * This is the localized placeholder for the last-update text; a node whose last update equals
     * it has no statistics and gets no icon.
     */
    private String noStatisticsCollected = rbh.getText("no_statistics_collected");

    @Override
	public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

        // in order to get the tree path for the current row...we need to
        // faux get the tree object from the treetable.
        JTree tree = ((PerformanceCenterTreeTable) table).getTree();

        // The table row index is used directly as the tree row index, so table rows and visible
        // tree rows must stay aligned.
        TreePath treePath = tree.getPathForRow(row);

        if (((PerformanceCenterTreeTable) table).getTree().isExpanded(treePath)) {
            this.setIcon(null); // no icon when it is expanded.
        } else {

            // String values are status codes such as "0", "10", "20" or "30"; Integer.valueOf
            // parses them, so "20" selects the warning-1 icon.
            if (value instanceof String) {

            	// sets the system resources status icon
            	int statusType = Integer.valueOf((String)value);
            	
        		switch (statusType) {
        		case 0:
        			this.setIcon(HSImages.getImage("com/elratia/network/gui/images/connection_valid_16.png"));
        			break;
        		case 10:
        			this.setIcon(HSImages.getImage("com/elratia/network/gui/images/attention.png"));
        			break;
        		case 20:
        			this.setIcon(HSImages.getImage("com/elratia/network/gui/images/warning-1.png"));
        			break;
        		case 30:
        			this.setIcon(HSImages.getImage("com/elratia/network/gui/images/information-2.png"));
        			break;
        		// Any unlisted code, e.g. 5 or 40, shows the same icon as code 0.
        		default:
        			this.setIcon(HSImages.getImage("com/elratia/network/gui/images/connection_valid_16.png"));
        			break;
        		}
            
            } else {

                this.setIcon(null);

                // For a non-String value the icon depends on the last component of the row's tree
                // path, which this branch casts to a node tree node.
                Object comp = treePath.getLastPathComponent();

                PerformanceCenterNodeTreeNode n = (PerformanceCenterNodeTreeNode) comp;

                if (n.isConnected() && !n.getName().equals(nodeGroups)
                        && !n.getLastUpdated().equals(noStatisticsCollected)) {
                    // set the icon
                    this.setIcon(HSImages.getImage("com/elratia/network/gui/images/connection_valid_16.png"));
                } else {
                    this.setIcon(null);
                }
            }

        }

        // The renderer is one shared component, so its background must be reset on every call or
        // the previous cell's color would remain.
        if (isSelected) {
            this.setBackground(table.getSelectionBackground());
        } else {
            this.setBackground(table.getBackground());
        }
        
        return this;

    }
    
    /**
     * Cell content is centered horizontally.
     */
    public PerformanceCenterTreeTableMetricRenderer(){
        super();
        setHorizontalAlignment(SwingConstants.CENTER);
    }
}
