/*
 * Replaces the performance metrics thresholds of one system, both in the local store and on the
 * node serving that system, and also deletes single thresholds in both places. saveAndNotify
 * deletes every stored threshold for the system and saves the new list. It then finds the
 * "NETNODE" product instance for that system and repeats the same delete-and-save on that node's
 * threshold manager. deleteAndNotify deletes locally, then deletes through the manager registered
 * for the threshold's own system IID. In both methods the local change stays in place when the
 * node step fails, and that failure is raised as an exception.
 */
package com.elratia.network.module.dm;

import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.SystemIID;
import com.elratia.network.core.busobj.PerformanceMetricsThreshold;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.dm.PerformanceMetricsThresholdAM;
import com.elratia.network.core.dm.PerformanceMetricsThresholdDM;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.peer.HostPeer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PerformanceMetricsThresholdAMImpl extends AbstractManager implements PerformanceMetricsThresholdAM {

    private static Logger logger = LogManager.getLogger(PerformanceMetricsThresholdAMImpl.class);

    private HostPeer hostPeer;

    public PerformanceMetricsThresholdAMImpl(HostPeer hostPeer, String suffix) {
        if (hostPeer == null) {
            throw new NullPointerException("The Host Peer passed in is null.");
        }

        this.hostPeer = hostPeer;
        this.setName("NETWORK.PerformanceMetricsThresholdAM", suffix);
    }
    
    /**
     * A null list does nothing at all. An empty list clears the system's thresholds, both locally
     * and on the node.
     */
    @Override
    public void saveAndNotify(int systemIIDint, PerformanceMetricsThreshold[] pmtList) throws ResourceUnavailableException,
            ActionFailedException {
        if (pmtList != null) {
            // get dm
            PerformanceMetricsThresholdDM dm = (PerformanceMetricsThresholdDM) ManagerRegistry
                    .getManager("NETWORK.PerformanceMetricsThresholdDM", getSuffix());
            if (dm == null)
                throw new ResourceUnavailableException("PerformanceMetricsThreshold DM is not present.", null);

            // save properties
            try {
                // Deleting before saving makes the call a full replacement: stored thresholds A,
                // B, C with a new list B, D leave exactly B and D. A failure at any step stops the
                // loop and is rethrown as ActionFailedException.
                dm.deleteAll(systemIIDint);

                for (int i = 0; i < pmtList.length; i++) {
                    dm.save(pmtList[i]);
                }
            }
            catch (Exception ex) {
                String errorText = "Error saving  performance metrics thresholds.";
                logger.error(errorText, ex);
                throw new ActionFailedException(errorText, ex);
            }

            // now notify the node of the save
            ProductInstanceDM prddm = (ProductInstanceDM) ManagerRegistry.getManagerStartsWith("NETWORK.ProductInstanceDM");
            ProductInstance[] prdArray = null;
            try {
                prdArray = prddm.getListByNameSystem("NETNODE", new SystemIID(systemIIDint));
            }
            catch (DataException e) {
                // The lookup failure is only logged. prdArray stays null, which leads to the
                // ResourceUnavailableException below.
                logger.debug("Unable to find node with instance ID " + systemIIDint, e);
            }
            
            PerformanceMetricsThresholdDM remoteDM = null;
            // Only the first matching product instance is used to locate the node's threshold
            // manager.
            if (prdArray != null && prdArray.length > 0)
                remoteDM = (PerformanceMetricsThresholdDM) ManagerRegistry.getManagerStartsWith(prdArray[0].getProductIID(),
                        "NETWORK.PerformanceMetricsThresholdDM");
            if (remoteDM == null)
                throw new ResourceUnavailableException("PerformanceMetricsThresholdDM is not present on the Node.", null);

            try {
                // The node gets the same delete-then-save sequence, so it ends up with the same
                // list as the local store.
                remoteDM.deleteAll(systemIIDint);

                for (int j = 0; j < pmtList.length; j++) {
                    remoteDM.save(pmtList[j]);
                }
            }
            catch (Exception ex) {
                String errorText = "Error synchronizing performance metrics thresholds.";
                logger.error(errorText, ex);
                throw new ActionFailedException(errorText, ex);
            }
        }
    }

    @Override
    public void deleteAndNotify(PerformanceMetricsThreshold pmt) throws ResourceUnavailableException, ActionFailedException {
        // get dm
        PerformanceMetricsThresholdDM dm = (PerformanceMetricsThresholdDM) ManagerRegistry.getManager("NETWORK.PerformanceMetricsThresholdDM",
                getSuffix());
        if (dm == null)
            throw new ResourceUnavailableException("PerformanceMetricsThreshold DM is not present.", null);

        // delete properties
        try {
            // A local delete failure is logged and wrapped, and in that case the node is not
            // contacted.
            dm.delete(pmt);
        }
        catch (Exception ex) {
            String errorText = "Error deleting Performance Metrics Threshold.";
            logger.error(errorText, ex);
            throw new ActionFailedException(errorText, ex);
        }

        // get node dm
        PerformanceMetricsThresholdDM remoteDM = (PerformanceMetricsThresholdDM) ManagerRegistry.getManagerStartsWith(new SystemIID(pmt
                .getSystemIID()), "NETWORK.PerformanceMetricsThresholdDM");
        if (remoteDM == null)
            throw new ResourceUnavailableException("PerformanceMetricsThreshold DM is not present on the Node.", null);

        try {
            remoteDM.delete(pmt);
        }
        catch (Exception ex) {
            String errorText = "Error synchronizing performance metrics threshold deletions.";
            logger.error(errorText, ex);
            throw new ActionFailedException(errorText, ex);
        }
    }
}
