package com.elratia.network.core.busobj;

import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.util.TargetVersionInfo;

/**
 * Base class for the network proxies (nodes, hosts, product masters, performance and status
 * summaries); adds the network version details to the version information of the common Proxy.
 */
public class NetworkProxy extends Proxy {

    private static final long serialVersionUID = -4478180915932518003L;

    @Override
    protected void fillInVersion(TargetVersionInfo myVersion) {
        // The common details are filled in first, and the network details are then added to the
        // same object.
        super.fillInVersion(myVersion);
        NetworkVersionedObject.staticFillInVersion(myVersion);
    }
}
