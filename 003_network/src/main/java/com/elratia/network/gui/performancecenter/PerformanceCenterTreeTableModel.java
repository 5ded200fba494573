/*
 * Defines the columns of the performance tree table and hands them to the DynamicTreeTableModel
 * base, together with the names of the getter and setter used for each column on a node. The four
 * arrays are parallel: index i gives one column's title, getter, setter and class. They must
 * therefore keep the same length and order. Only column 0, the name, is editable, and only for
 * folder-like node types.
 */
package com.elratia.network.gui.performancecenter;

import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.PerformanceMetrics;
import com.elratia.network.gui.performancecenter.treetable.DynamicTreeTableModel;
import com.elratia.network.gui.performancecenter.treetable.TreeTableModel;

import java.sql.Date;

public class PerformanceCenterTreeTableModel extends DynamicTreeTableModel {

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceCenterTreeTableModel.class);
	
    /**
     * The first title is empty because that column shows the tree itself.
     */
    private final static String[] columnNames = {
            "",
            PerformanceMetrics.SYSTEM_CPU_PERCENT_USED_TEXT,
            PerformanceMetrics.DISK_PERCENT_SYSTEM_ASP_USED_TEXT, 
            PerformanceMetrics.MEMORY_DB_FAULTS_TEXT,
            PerformanceMetrics.MEMORY_NON_DB_FAULTS_TEXT, 
            rbh.getText("avg_inter_resp_time"),
            rbh.getText("last_update_date_time") };

    private final static String[] methodNames = {
            "getName",
            "getCpuPercentage", 
            "getAspPercentage",
            "getDbFaults", 
            "getNonDbFaults", 
            "getResponseTime",
            "getLastUpdated" };

    private final static String[] setterMethodNames = {
            "setName",
            "setCpuPercentage", 
            "setAspPercentage",
            "setDbFaults", 
            "setNonDbFaults", 
            "setResponseTime",
            "setLastUpdated"  };

    /**
     * Column 0 is declared as TreeTableModel.class, which marks the tree column; the last column
     * uses java.sql.Date as imported above.
     */
    private final static Class[] classes = { TreeTableModel.class, String.class, String.class, 
            String.class, String.class, String.class, Date.class };

    public PerformanceCenterTreeTableModel(PerformanceCenterFolderTreeNode root) {

    	// call superConstructor
        super(root, columnNames, methodNames, setterMethodNames,  classes);
    }

    /*
     * 
     * @see
     * com.elratia.network.gui.performancecenter.treetable.TreeTableModel
     * #isCellEditable(java.lang.Object, int)
     */
    @Override
    public boolean isCellEditable(Object node, int column) {
    	
    	// the user can rename anything that represent a folder or node
    	if( 
    		column==0 && 
    		(
    			node instanceof PerformanceCenterFolderTreeNode      ||
    			node instanceof PerformanceCenterHostTreeNode		 || 
    			node instanceof PerformanceCenterNodeGroupTreeNode   || 
    			node instanceof PerformanceCenterNodeGroupsTreeNode  || 
    			node instanceof PerformanceCenterNodesTreeNode
    		)
    	   ) {
			// Column 0 maps to getName/setName, so returning true lets a folder, host, node group,
			// node groups or nodes row be renamed.
			return true;
    	}
    	// All metric columns are read-only, and so is column 0 for any other node type.
    	return false; 
    }
}
