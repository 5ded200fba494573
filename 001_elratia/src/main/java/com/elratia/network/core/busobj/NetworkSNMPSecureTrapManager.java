package com.elratia.network.core.busobj;

/**
 * Secure (SNMPv3-capable) trap manager of a product: a NetworkSNMPTrapManager kept in its own table,
 * equal only to another secure trap manager.
 */
public class NetworkSNMPSecureTrapManager extends NetworkSNMPTrapManager {

    private static final long serialVersionUID = -6075620347196823817L;

    public boolean equals(Object o) {
        // Requires the other object to be secure too, so this never equals a plain trap manager.
        return o instanceof NetworkSNMPSecureTrapManager && super.equals(o);
    }
}
