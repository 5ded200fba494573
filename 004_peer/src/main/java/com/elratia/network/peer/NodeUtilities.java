/*
 * Copies node settings between NodeConfig, the configuration form, and Node, the business-object
 * form, in both directions. Going from config to node, a missing name or alias is looked up
 * through SystemObjectDM by system IID, and a missing description is built from the name and
 * alias. Going from node to config, both hosts are turned into PeerDescriptor objects, and the
 * primary host stands in when there is no alternate. Trace logging of the fields before and after
 * is done only when trace is enabled.
 */
package com.elratia.network.peer;

import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.dm.SystemObjectDM;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NodeUtilities {
    private static Logger logger = LogManager.getLogger(NodeUtilities.class);
    /**
     * Supplies the unknown placeholder and the node_on description format.
     */
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(NodeUtilities.class.getName());
    
	/**
	 * Builds a new Node of the given type. The name and alias come from the config, or failing
	 * that from the system object for its system IID; any exception in the lookup, including one
	 * from a null result, gives the unknown placeholder. mgr is used only when the config has no
	 * name or no alias.
	 */
	public static Node convertNodeConfigToNode(NodeConfig nodeConfig, SystemObjectDM mgr, int type) {
	    // The guard avoids building the log strings when trace is off.
	    if (logger.isTraceEnabled()) {
	        logger.trace("Converting a NodeConfig to a Node...");
	        logger.trace("Description: " + nodeConfig.getDescription());
	        logger.trace("Name: " + nodeConfig.getName());
	        logger.trace("Alias Name: " + nodeConfig.getAliasName());
	        logger.trace("ASP Group Name: " + nodeConfig.getASPGroupName());
	        logger.trace("Notification Port: " + nodeConfig.getNotificationPort());
	        logger.trace("Listening Port: " + nodeConfig.getListenPort());
	        logger.trace("Product IID: " + nodeConfig.getProductIID());
	        logger.trace("System IID: " + nodeConfig.getSystemIID());
	        logger.trace("Primary Host: " + nodeConfig.getPrimaryHost());
	        logger.trace("Alternate Host: " + nodeConfig.getAlternateHost());
	        logger.trace("Performance Metrics: " + nodeConfig.isDoPerformanceMetrics());
	        logger.trace("Performance Metrics Thresholds: " + nodeConfig.isDoPerformanceMetricsThresholds());
	    }
	                                                                               
	    Node node = new Node();
		node.setType(type);

		// Only the first address of the descriptor is used, and the descriptor must list at least
		// one address.
		if(nodeConfig.getAlternateHost() != null) {
            node.setAlternateHostAddress(nodeConfig.getAlternateHost().getAddresses()[0]);
            node.setAlternateHostPort(nodeConfig.getAlternateHost().getPort());
        }
		
		if (nodeConfig.getName() != null) {
			node.setName(nodeConfig.getName());
		} else {
    	    try {
				SystemObject object = mgr.get(new SystemIID(nodeConfig.getSystemIID()));
				node.setName(object.getName());
			} catch (Exception ex) {
				node.setName(rbh.getStdMsg("unknown"));
			}
		}
		
		// Does its own lookup rather than reusing the one done for the name, so when both are
		// missing, mgr.get is called twice. One of the two may fall back to unknown while the
		// other succeeds.
		if (nodeConfig.getAliasName() != null) {
		    node.setAliasName(nodeConfig.getAliasName());
		} else {
    	    try {
				SystemObject object = mgr.get(new SystemIID(nodeConfig.getSystemIID()));
				node.setAliasName(object.getAliasName());
			} catch (Exception ex) {
				node.setAliasName(rbh.getStdMsg("unknown"));
			}
		}

		// Must follow the name and alias steps, because the default description is formatted from
		// the values they set. A node named S1 with alias A1 gets the node_on message filled with
		// S1 and A1.
		if (nodeConfig.getDescription() != null) {
			node.setDescription(nodeConfig.getDescription());
		} else {
		    node.setDescription(rbh.getMsg("node_on", node.getName(), node.getAliasName()));
        }
		
        // These values are copied as they are, with no null or range checks.
        node.setASPGroupName(nodeConfig.getASPGroupName());
        node.setNotifyPort(nodeConfig.getNotificationPort());
		node.setPort(nodeConfig.getListenPort());
		
		// A config without a primary host leaves the node's primary address and port unset. Only
		// the first address is taken here as well.
		if (nodeConfig.getPrimaryHost() != null) {
            node.setPrimaryHostAddress(nodeConfig.getPrimaryHost().getAddresses()[0]);
            node.setPrimaryHostPort(nodeConfig.getPrimaryHost().getPort());
		}
		
        // The config's product IID is wrapped in a ProductIID object, while the system IID is
        // copied as is.
        node.setIdentifier(new ProductIID(nodeConfig.getProductIID()));	
		node.setSystemIID(nodeConfig.getSystemIID());
		node.setCollectPerformanceMetrics(nodeConfig.getDoPerformanceMetrics());
		node.setEnablePerformanceMetricsThresholds(nodeConfig.getDoPerformanceMetricsThresholds());
		node.setPerformanceMetricsCollectionInterval(nodeConfig.getPerformanceMetricsCollectionInterval());
        node.setUseSecure(nodeConfig.getUseSecure());
        node.setCertificateExpiration(nodeConfig.getCertificateExpiration());

        // Fields that were never set from the config, such as time zone and the host product IIDs,
        // are logged too, showing what the new Node holds by default.
        if (logger.isTraceEnabled()) {
            logger.trace("Converted a NodeConfig to a Node...");
            logger.trace("Description: " + node.getDescription());
            logger.trace("Name: " + node.getName());
            logger.trace("Alias Name: " + node.getAliasName());
            logger.trace("ASP Group Name: " + node.getASPGroupName());
            logger.trace("Notification Port: " + node.getNotifyPort());
            logger.trace("Listening Port: " + node.getPort());
            logger.trace("Product IID: " + node.getProductIID());
            logger.trace("System IID: " + node.getSystemIID());
            logger.trace("Time Zone: " + node.getTimeZone());
            logger.trace("Primary Host Product IID: " + node.getPrimaryHostPIID());
            logger.trace("Primary Host Address: " + node.getPrimaryHostAddress());
            logger.trace("Primary Host Port: " + node.getPrimaryHostPort());
            logger.trace("Alternate Host Product IID: " + node.getAlternateHostPIID());
            logger.trace("Alternate Host Address: " + node.getAlternateHostAddress());
            logger.trace("Alternate Host Port: " + node.getAlternateHostPort());
            logger.trace("Collect Performance Metrics: " + node.getCollectPerformanceMetrics());
            logger.trace("Enbable Performance Metrics Thresholds: " + node.getEnablePerformanceMetricsThresholds());
            logger.trace("Performance Metrics Collection Interval: " + node.getPerformanceMetricsCollectionInterval());
        }

		return node;
    }
	
	/**
	 * Builds a new NodeConfig from the node. Host product IIDs and time zone are logged but not
	 * copied, so a round trip through this method loses them.
	 */
	public static NodeConfig convertNodeToNodeConfig(Node node) {
        
	    if (logger.isTraceEnabled()) {
	        logger.trace("Converting a Node to a NodeConfig...");
	        logger.trace("Description: " + node.getDescription());
	        logger.trace("Name: " + node.getName());
	        logger.trace("Alias Name: " + node.getAliasName());
	        logger.trace("ASP Group Name: " + node.getASPGroupName());
	        logger.trace("Notification Port: " + node.getNotifyPort());
	        logger.trace("Listening Port: " + node.getPort());
	        logger.trace("Product IID: " + node.getProductIID());
	        logger.trace("System IID: " + node.getSystemIID());
	        logger.trace("Time Zone: " + node.getTimeZone());
	        logger.trace("Primary Host Product IID: " + node.getPrimaryHostPIID());
	        logger.trace("Primary Host Address: " + node.getPrimaryHostAddress());
	        logger.trace("Primary Host Port: " + node.getPrimaryHostPort());
	        logger.trace("Alternate Host Product IID: " + node.getAlternateHostPIID());
	        logger.trace("Alternate Host Address: " + node.getAlternateHostAddress());
	        logger.trace("Alternate Host Port: " + node.getAlternateHostPort());
	        logger.trace("Collect Performance Metrics: " + node.isCollectPerformanceMetrics());
	        logger.trace("Enable Performance Metrics Thresholds: " + node.isEnablePerformanceMetricsThresholds());
	        logger.trace("Performance Metrics Collection Interval: " + node.getPerformanceMetricsCollectionInterval());
	    }
	                                                                               
		NodeConfig config = new NodeConfig();

		// The config always gets an alternate host. Without an alternate address it copies the
		// primary one, so a node with primary host H and port 7000 and no alternate gets H and
		// 7000 as the alternate. Converting that config back sets the node's alternate to the
		// primary.
		PeerDescriptor alternateHost = new PeerDescriptor();
		alternateHost.setType(PeerDescriptor.HOST);
		if (node.getAlternateHostAddress() != null) {
            alternateHost.addAddress(node.getAlternateHostAddress());
            alternateHost.setPort(node.getAlternateHostPort());
		} else {
            alternateHost.addAddress(node.getPrimaryHostAddress());
            alternateHost.setPort(node.getPrimaryHostPort());
        }

        config.setAlternateHost(alternateHost);
		
		// Built even when the node has no primary address, in which case whatever
		// getPrimaryHostAddress returns is added.
		PeerDescriptor primaryHost = new PeerDescriptor();
		primaryHost.setType(PeerDescriptor.HOST);	
		primaryHost.addAddress(node.getPrimaryHostAddress());
		primaryHost.setPort(node.getPrimaryHostPort());
		config.setPrimaryHost(primaryHost);

		config.setDescription(node.getDescription());
        config.setName(node.getName());
        config.setAliasName(node.getAliasName());
        config.setASPGroupName(node.getASPGroupName());
		config.setNotificationPort(node.getNotifyPort());
		// Uses the integer form of the product IID, which matches the int that
		// convertNodeConfigToNode passes to the ProductIID constructor.
		config.setProductIID(node.getProductIIDInt());	
		config.setSystemIID(node.getSystemIID());
		config.setListenPort(node.getPort());
		config.setDoPerformanceMetrics(node.getCollectPerformanceMetrics());
		config.setDoPerformanceMetricsThresholds(node.getEnablePerformanceMetricsThresholds());
		config.setPerformanceMetricsCollectionInterval(node.getPerformanceMetricsCollectionInterval());
		config.setUseSecure(node.getUseSecure());
		config.setCertificateExpiration(node.getCertificateExpiration());

        if (logger.isTraceEnabled()) {
            logger.trace("Converted a Node to a NodeConfig...");
            logger.trace("Description: " + config.getDescription());
            logger.trace("Name: " + config.getName());
            logger.trace("Alias Name: " + config.getAliasName());
            logger.trace("ASP Group Name: " + config.getASPGroupName());
            logger.trace("Notification Port: " + config.getNotificationPort());
            logger.trace("Listening Port: " + config.getListenPort());
            logger.trace("Product IID: " + config.getProductIID());
            logger.trace("System IID: " + config.getSystemIID());
            logger.trace("Primary Host: " + config.getPrimaryHost());
            logger.trace("Alternate Host: " + config.getAlternateHost());
            logger.trace("Performance Metrics Collection: " + config.getDoPerformanceMetrics());
            logger.trace("Performance Metrics Thresholds: " + config.getDoPerformanceMetricsThresholds());
            logger.trace("Performance Metrics Collection Interval: " + config.getPerformanceMetricsCollectionInterval());
        }

        return config;
    }
}
