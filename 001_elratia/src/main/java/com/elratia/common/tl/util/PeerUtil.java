package com.elratia.common.tl.util;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.tl.ex.RemoteManagerNotFoundException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PeerUtil {

    private static final Logger logger = LogManager.getLogger(PeerUtil.class);

    /**
     * This will return whether a particular machine is responding to our connection and
     * has a peer active on it.
     * @param id BasicIdentifier of the machine to ping.
     * @return boolean If the machine is responding.
     */
    public static boolean pingPeer(BasicIdentifier id) {

        ValidationHelper.checkForNull("Basic Identifier", id);

        boolean retval = false;
        try {
            // A manager found under this prefix for the machine is taken as proof the peer is up;
            // a null result counts as not responding.
            IAbstractManager dm = ManagerRegistry.getManagerStartsWith(id, "PEER.PeerInfoManager");
            retval = (dm != null);
        } catch (RemoteManagerNotFoundException e) {
            //Ignore, to short circuit out of try block.
        } catch (Exception ex) {
            // Any other failure is also reported as not responding, logged only at trace level.
            retval = false;
            logger.trace("Unexpected error occurred while attempting to ping.", ex);
        }

        return retval;
    }
}
