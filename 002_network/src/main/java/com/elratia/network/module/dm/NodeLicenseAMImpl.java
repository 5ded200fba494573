/*
 * Stores a node license and asks the host peer to re-check node licenses. saveAndNotify saves
 * through the common license data manager and starts the re-check only after the save succeeds.
 * notifyHost starts the same re-check without saving anything.
 */
package com.elratia.network.module.dm;

import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.network.core.busobj.CommonLicense;
import com.elratia.network.core.dm.CommonLicenseDM;
import com.elratia.network.core.dm.NodeLicenseAM;
import com.elratia.network.peer.HostPeer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NodeLicenseAMImpl extends AbstractManager implements NodeLicenseAM {

    private static Logger logger = LogManager.getLogger(NodeLicenseAMImpl.class);

    private HostPeer hostPeer;

    public NodeLicenseAMImpl(HostPeer hostPeer, String suffix) {
        if (hostPeer == null) {
            throw new NullPointerException("The Host Peer passed in is null.");
        }
        this.hostPeer = hostPeer;
        this.setName("NETWORK.NodeLicenseAM", suffix);
    }

    @Override
    public CommonLicense saveAndNotify(CommonLicense nodeLicense) throws ResourceUnavailableException, ActionFailedException {
        // get dm
        CommonLicenseDM commonLicenseDM = (CommonLicenseDM) ManagerRegistry.getManager("Network.CommonLicenseDM", this.getSuffix());
        // No registered license manager means ResourceUnavailableException, thrown before any save
        // is attempted.
        if (commonLicenseDM == null) {
            throw new ResourceUnavailableException("CommonLicense DM is not present.", null);
        }

        // save license in DB
        try {
            commonLicenseDM.save(nodeLicense);
        }
        catch (Exception ex) {
            // A save failure is logged and wrapped in ActionFailedException, so the host is not
            // asked to re-check in that case.
            String errorText = "Error saving Node License.";
            logger.error(errorText, ex);
            throw new ActionFailedException(errorText, ex);
        }

        // have the host re-check the node licenses
        hostPeer.checkNodeLicenses();
        
        // The argument itself is returned; any value produced by the data manager's save is not
        // used.
        return nodeLicense;
    }

    @Override
    public void notifyHost() {
        // have the host re-check the node licenses
        hostPeer.checkNodeLicenses();
    }
}
