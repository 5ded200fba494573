/*
 * Builds runtime status proxies for the nodes assigned to this host. Each node is joined to its
 * system by SystemIID, and names, descriptions, hardware key and address are copied over. The
 * node's state starts as DOWNLEVEL for hardware key "*CONFIGURE", otherwise OFFLINE. A node-type
 * peer in the routing table for that key turns it ONLINE. When depth has bit 0x400 set, every
 * product instance is attached to the proxy of its system. In that case an OFFLINE node whose own
 * product relmod starts with "R09" becomes DOWNLEVEL. The shorter overloads pass false for
 * includeAlternate.
 */
package com.elratia.network.module.dm;

import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.INetworkHostInfoManager;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.ProductProxy;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.network.RuntimeNodeProxy;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.RuntimeNodeInfoAM;
import com.elratia.network.core.dm.SystemObjectDM;
import com.elratia.network.peer.HostPeer;

import java.util.HashMap;

public class RuntimeNodeInfoAMImpl extends AbstractManager implements RuntimeNodeInfoAM {

    /**
     * Gives the product IID from its config, used to choose which nodes to list, and the routing
     * table searched for connected node peers.
     */
    private HostPeer host;

    public RuntimeNodeInfoAMImpl(HostPeer myhost, String suffix) {
        if (myhost == null) {
            throw new NullPointerException("The host passed in is null.");
        }
        this.host = myhost;
        setName("NETWORK.RuntimeNodeInfoAM", suffix);
    }

    @Override
    public RuntimeNodeProxy[] getNodeInfo() throws ResourceUnavailableException {
        return getNodeInfo(false);
    }

    @Override
    public RuntimeNodeProxy[] getNodeInfo(boolean includeAlternate) throws ResourceUnavailableException {
        // All three managers must be registered before any data is read; a missing one throws
        // ResourceUnavailableException.
        NodeDM nodeMgr = (NodeDM) ManagerRegistry.getManager("NETWORK.NodeDM", getSuffix());
        if (nodeMgr == null) {
            throw new ResourceUnavailableException("Node DM is not present.");
        }
        SystemObjectDM systemMgr = (SystemObjectDM) ManagerRegistry.getManager("NETWORK.SystemObjectDM", getSuffix());
        if (systemMgr == null) {
            throw new ResourceUnavailableException("Node DM is not present.");
        }
        INetworkHostInfoManager infoMgr = (INetworkHostInfoManager) ManagerRegistry.getManager("COMMON.NetworkHostInfoManager", null);
        if (infoMgr == null) {
            throw new ResourceUnavailableException("NetworkHostInfoManager is not present.", null);
        }
        Node[] nodeArray = null;
        SystemObject[] systemArray = null;

        try {
            // Only nodes listed under this host's product IID are returned, and includeAlternate
            // is passed through unchanged.
            nodeArray = nodeMgr.getListByHost(new ProductIID(host.getHostConfig().getProductIID()), includeAlternate);
        } catch (DataException ex) {
            throw new ResourceUnavailableException("Data exception when retrieving the list of nodes.", ex);
        }

        try {
            systemArray = systemMgr.getList();
        } catch (DataException ex) {
            throw new ResourceUnavailableException("Data exception when retrieving the list of systems.", ex);
        }
        // Keyed by each system's identifier, while the lookup below builds a new SystemIID from
        // the node. A match therefore depends on those two comparing equal as map keys.
        HashMap systemMap = new HashMap();
        for (int i = 0; i < systemArray.length; i++) {
            systemMap.put(systemArray[i].getIdentifier(), systemArray[i]);
        }

        // One proxy per node, in the same order as nodeArray, so the two arrays line up by index.
        RuntimeNodeProxy[] proxyArray = new RuntimeNodeProxy[nodeArray.length];

        for (int i = 0; i < nodeArray.length; i++) {
            Node node = nodeArray[i];
            RuntimeNodeProxy proxy = new RuntimeNodeProxy();
            proxyArray[i] = proxy;

            proxy.setName(node.getAliasName());
            proxy.setDescription(node.getDescription());
            proxy.setIdentifier(node.getProductIID());
            proxy.setTimeZone(node.getTimeZone());
            proxy.setSystemIID(new SystemIID(node.getSystemIID()));

            // Now get this node's system information
            SystemObject system = (SystemObject) systemMap.get(new SystemIID(node.getSystemIID()));

            // A node with no matching system keeps only its own fields; its system fields and
            // state are never set here.
            if (system != null) {
                proxy.setSystemName(system.getAliasName());
                proxy.setSystemDescription(system.getDescription());
                proxy.setHardwareIdentifier(system.getHardwareKey());
                proxy.setAddress(system.getAddress());
                if (proxyArray[i].getHardwareIdentifier().equalsIgnoreCase("*CONFIGURE")) {
                    proxyArray[i].setState(RuntimeNodeProxy.DOWNLEVEL);
                } else {
                    proxyArray[i].setState(RuntimeNodeProxy.OFFLINE);
                }
                // A node-type peer in the routing table marks the node as connected
                PeerID[] searchArray = host.searchRoutingTableFor(system.getHardwareKey(), null);
                PeerID nodePeerID = null;
                for (int j = 0; j < searchArray.length; j++) {
                    if (searchArray[j].getPeerDescriptor().getType() == PeerDescriptor.NODE) {
                        proxyArray[i].setState(RuntimeNodeProxy.ONLINE);
                    }
                }
            }
        }

        return proxyArray;
    }

    @Override
    public RuntimeNodeProxy[] getNodeInfo(int depth) throws ResourceUnavailableException {
        return getNodeInfo(depth, false);
    }

    @Override
    public RuntimeNodeProxy[] getNodeInfo(int depth, boolean includeAlternate) throws ResourceUnavailableException {
        RuntimeNodeProxy[] array = getNodeInfo(includeAlternate);

        // A plain bit test. For example, depth 0x401 attaches product info, while 0x001 returns
        // the bare node proxies.
        if ((depth & 0x400) > 0) {
            fetchProductInfo(array);
        }

        return array;
    }

    /**
     * Products are matched to nodes by SystemIID alone. If two node proxies share a system, the
     * later one replaces the earlier in the map and receives all of that system's products. A
     * product whose system has no node proxy is dropped.
     */
    private void fetchProductInfo(RuntimeNodeProxy[] nodeArray) throws ResourceUnavailableException {
        ProductInstanceDM mgr = (ProductInstanceDM) ManagerRegistry.getManager("NETWORK.ProductInstanceDM", getSuffix());
        if (mgr == null) {
            throw new ResourceUnavailableException("Product DM is not present.");
        }
        ProductInstance[] productArray = null;

        try {
            productArray = mgr.getList();
        } catch (DataException ex) {
            throw new ResourceUnavailableException("Data exception when retrieving the list of products.", ex);
        }

        HashMap map = new HashMap();
        for (int i = 0; i < nodeArray.length; i++) {
            map.put(nodeArray[i].getSystemIID(), nodeArray[i]);
        }

        for (int i = 0; i < productArray.length; i++) {
            ProductProxy proxy = ProductInstance.createProxy(productArray[i]);
            SystemIID siid = new SystemIID(productArray[i].getSystemIID());
            RuntimeNodeProxy node = (RuntimeNodeProxy) map.get(siid);
            if (node != null) {
                // Only an OFFLINE node is checked, and only against its own product, the one whose
                // IID equals the node's IID. A relmod such as "R09M05..." makes it DOWNLEVEL,
                // while "R10M01..." leaves it OFFLINE. The prefix test is case-sensitive.
                if (node.getState() == RuntimeNodeProxy.OFFLINE) {
                    if (proxy.getProductIID().equals(node.getProductIID())) {
                        if (proxy.getRelmod().startsWith("R09")) {
                            node.setState(RuntimeNodeProxy.DOWNLEVEL);
                        }
                    }
                }
                node.addProduct(proxy);
            }
        }
    }
}
