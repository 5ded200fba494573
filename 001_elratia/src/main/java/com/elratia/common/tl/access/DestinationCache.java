/*
 * Maps identifiers to the peer and library name that a call for them should go to, and keeps the
 * answers in a map shared by all callers. lookupIdentifier is the entry point. It answers from the
 * map when it can; otherwise it tries checkHostProduct for the four host-resident product
 * identifiers, then resolveIdentifier, which searches the local routing table before asking each
 * gateway in turn. Each lookup runs while holding the map's lock, remote queries included, so
 * concurrent lookups on one cache run one at a time. clear() drops all entries so that later
 * lookups resolve afresh.
 */
package com.elratia.common.tl.access;

import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.RoutableBasicIdentifier;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.tl.Peer;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.dm.IPeerInfoManager;
import com.elratia.common.tl.ex.RemoteManagerNotFoundException;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class DestinationCache
{
    private static final Logger logger = LogManager.getLogger(DestinationCache.class);

    /**
     * Keyed by the identifier itself, so hits depend on the identifier's equals and hashCode;
     * lookupIdentifier synchronises on this map object for every access it makes.
     */
    private Map<BasicIdentifier, CacheValue> cache;

    DestinationCache()
    {
        cache = new HashMap<BasicIdentifier, CacheValue>();
    }

    //
    // Implementation methods
    //

    void clear()
    {
        cache.clear();
    }

    /**
     * Returns a cached or freshly resolved destination and never returns null: an identifier that
     * cannot be resolved throws RemoteManagerNotFoundException instead. A null id throws
     * NullPointerException before the lock is taken.
     */
    CacheValue lookupIdentifier(Peer localPeer, BasicIdentifier id)
            throws ResourceUnavailableException
    {
        if (id == null)
        {
            throw new NullPointerException("The identifier passed in is null.");
        }

        CacheValue peerInfo = null;

        synchronized (cache)
        {
            peerInfo = cache.get(id);
            if (peerInfo != null)
            {
                return peerInfo;
            }
            else
            {
                // If the destination is one of the host-resident products, use the single
                // gateway in the routing table.
                if (id instanceof ProductIID)
                {
                    // Host-product answers are returned without being stored, so each such lookup
                    // rereads the gateway list and fails again if the routing table no longer
                    // holds exactly one gateway.
                    peerInfo = checkHostProduct(localPeer, (ProductIID) id);
                    if (peerInfo != null)
                    {
                        return peerInfo;
                    }
                }

                if (peerInfo == null)
                {
                    peerInfo = resolveIdentifier(localPeer, id);
                }

                if (peerInfo == null)
                {
                    throw new RemoteManagerNotFoundException(null, id.toString(), 3);
                }
                // Only results from resolveIdentifier reach the map, and only non-null ones.
                cache.put(id, peerInfo);
            }
        }

        return peerInfo;
    }

    //
    // Host products are routed to the only gateway in the routing table; the suffix selects
    // the product's library. Fails if there is not exactly one gateway.
    //
    private CacheValue checkHostProduct(Peer localPeer, ProductIID identifier)
            throws ResourceUnavailableException
    {
        // Matching uses reference equality, so only these exact constant instances count; any
        // other ProductIID object falls through and gets null.
        if (identifier == ProductIID.HOST_PIID
                || identifier == ProductIID.PRODUCT_MASTER_PIID
                || identifier == ProductIID.DATA_REPLICATION_PIID
                || identifier == ProductIID.HOST_PRODUCT_INSTANCE_PIID)
        {
            PeerID[] hostArray = localPeer.getGatewaysFromRoutingTable();
            // Zero gateways and two or more gateways both fail here; for example, three gateways
            // give the message ending "3 hosts found."
            if (hostArray.length != 1)
            {
                throw new RemoteManagerNotFoundException(null,
                        "Unable to determine which Host to use. " + hostArray.length
                                + " hosts found.", null);
            }

            // HOST_PIID keeps this empty suffix, while the other three get "_PM", "_DR" or "_HPI";
            // for example, PRODUCT_MASTER_PIID with the single gateway G yields a value of G and
            // "_PM".
            String suffix = "";
            if (identifier == ProductIID.PRODUCT_MASTER_PIID)
            {
                suffix = "_PM";
            }
            else if (identifier == ProductIID.DATA_REPLICATION_PIID)
            {
                suffix = "_DR";
            }
            else if (identifier == ProductIID.HOST_PRODUCT_INSTANCE_PIID)
            {
                suffix = "_HPI";
            }

            return new CacheValue(hostArray[0], suffix);
        }

        return null;
    }

    private CacheValue resolveIdentifier(Peer localPeer, BasicIdentifier identifier)
            throws ResourceUnavailableException
    {
        // If it's an instance of RoutableBasicIdentifier, then we can look in the local
        // routing table and if it's there, we don't have to ask any remote systems.
        if (identifier instanceof RoutableBasicIdentifier)
        {
            RoutableBasicIdentifier ri = (RoutableBasicIdentifier) identifier;
            // A local match uses the first peer found with no library name, and no remote peer is
            // asked.
            PeerID[] matches = localPeer.searchRoutingTableFor(ri.getHardwareHash(),
                    ri.getInstanceIdentifier());
            if (matches.length > 0)
            {
                return new CacheValue(matches[0], null);
            }
        }

        // Gateways are the fallback for every identifier not matched locally, including
        // identifiers that are not routable.
        PeerID[] hostArray = localPeer.getGatewaysFromRoutingTable();
        if (hostArray.length == 0)
        {
            throw new RemoteManagerNotFoundException(null,
                    "The local peer does not have any hosts in its routing table.", null);
        }

        IPeerInfoManager hostMgr = null;
        PeerID bestMatch = null;
        for (int i = 0; i < hostArray.length; i++)
        {
            PeerID hostID = hostArray[i];
            try
            {
                // Each gateway is queried through a proxy to its "PEER.PeerInfoManager" with
                // priority -1. The first non-null answer stops the loop, so later gateways are
                // asked only when earlier ones return null or fail.
                hostMgr = (IPeerInfoManager) TLManagerFactory.createProxy(IPeerInfoManager.class,
                        localPeer, hostID, "PEER.PeerInfoManager", -1);
                bestMatch = hostMgr.resolveIdentifier(identifier);
                if (bestMatch != null)
                {
                    break;
                }
            }
            catch (Exception ex)
            {
                // Just report it and try asking the next one.
                logger.debug("Error when asking host " + hostID.getPeerDescriptor().findName()
                        + " for info about " + identifier, ex);
            }
        }

        if (bestMatch != null)
        {
            // The library name is the matched peer's instance identifier as a string, or null when
            // it has none.
            Object o = bestMatch.getInstanceIdentifier();
            String s = null;
            if (o != null)
            {
                s = o.toString();
            }
            return new CacheValue(bestMatch, s);
        }

        // Null here means no gateway knew the identifier; lookupIdentifier turns this into an
        // exception.
        return null;
    }

    //
    // Inner classes
    //

    class CacheValue
    {
        /**
         * The peer that the call is sent to; the delegator passes it to doInvoke as the
         * destination.
         */
        PeerID descriptor;
        /**
         * The delegator appends this after a dot to the interface name to choose the remote
         * manager; null means the bare interface name is used.
         */
        String libraryName;

        CacheValue(PeerID who, String where)
        {
            descriptor = who;
            libraryName = where;
        }

        public PeerID getPeerID()
        {
            return descriptor;
        }

        public String getLibraryName()
        {
            return libraryName;
        }
    }
}
