package com.elratia.common.tl.access;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.Identifiable;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.tl.Peer;
import com.elratia.common.tl.PeerID;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Routes each call on a manager interface to a destination chosen per call. Names in
 * hostMethodArray go to the single host; everything else goes where the identifier in the
 * parameters resolves.
 */
public class TLInvocationDelegator extends TLInvocationHandler
{
    private Map<String, String> hostMethodMap;
    private DestinationCache cache;
    private String interfaceName;

    public TLInvocationDelegator(Peer localPeer, String interfaceName, String[] hostMethodArray)
    {
        super(localPeer);

        this.interfaceName = interfaceName;

        hostMethodMap = new HashMap<String, String>();
        for (int i = 0; i < hostMethodArray.length; i++)
        {
            // Only the keys are used; the value is a placeholder.
            hostMethodMap.put(hostMethodArray[i], "hi");
        }

        cache = new DestinationCache();
    }

    public Object invoke(Object proxy, Method method, Object[] params) throws Throwable
    {
        //
        // Since this dynamic proxy is only going to be used to stand in for implementers of
        // IAbstractManager, the proxy class should be one of these.
        //
        if (!(proxy instanceof IAbstractManager))
        {
            throw new IllegalArgumentException("The proxy class " + proxy.getClass().getName()
                    + " that was passed in is not valid - it must be an IAbstractManager "
                    + "implementation.");
        }

        //
        // Note that we have to check the method names here instead of via instanceof because
        // 'proxy' above is always going to be the dynamic proxy instance that was created by the
        // application, and there is not a one-to-one mapping of proxy instances to invocation
        // handlers.
        //
        if ("getName".equals(method.getName()))
        {
            // Answered locally and never sent to a peer.
            return interfaceName;
        }
        else if ("managerRemoved".equals(method.getName()))
        {
            // Clear the cache so that later calls look up fresh destinations.
            cache.clear();
            return null;
        }

        // Host methods need exactly one host in the routing table. Zero or several hosts raise
        // ResourceUnavailableException.
        if (hostMethodMap.containsKey(method.getName()))
        {
            // Find my Host peer.
            PeerID[] hostArray = localPeer.getHostsFromRoutingTable();
            if (hostArray.length == 0)
            {
                throw new ResourceUnavailableException(
                        "The local peer does not have any hosts in its routing table.", null);
            }
            if (hostArray.length > 1)
            {
                throw new ResourceUnavailableException("The local peer is " + " connected to "
                        + hostArray.length + " hosts.", null);
            }

            // Figure out which library/data directory to send this command to.
            String managerName = figureOutManagerName("HOST");

            // Send it to the only host in the routing table.
            return doInvoke(hostArray[0], managerName, proxy, method, params);
        }
        else
        {
            // Find the identifier in the parameters.
            BasicIdentifier id = findIdentifier(params, null);
            if (id == null)
            {
                throw new IllegalArgumentException(
                        "Unable to locate an identifier within the parameters.");
            }

            // This is a reference comparison with the constant, so only that instance is rejected
            // here.
            if (id == ProductIID.HOST_PIID)
            {
                // Their method was here but the identifier was for the entire Host. That's not
                // gonna fly.
                throw new IllegalStateException("The identifier specified a Host, but the method "
                        + method + " is on a Node.");
            }

            DestinationCache.CacheValue productInfo = null;
            productInfo = cache.lookupIdentifier(localPeer, id);
            if (productInfo == null)
            {
                throw new NullPointerException("Unable to lookup the info for "
                        + " identifier " + id);
            }

            // Figure out which library/data directory to send this command to.
            String managerName = figureOutManagerName(productInfo.getLibraryName());

            // Send it.
            return doInvoke(productInfo.getPeerID(), managerName, proxy, method, params);
        }
    }

    //
    // Implementation methods
    //

    protected String figureOutManagerName(String libraryName)
    {
        // For example, interface "Store" with library "_PM" gives "Store._PM", and a null library
        // gives "Store".
        if (libraryName == null)
        {
            return interfaceName;
        }

        return interfaceName + "." + libraryName;
    }

    /**
     * With no specific type, the first non-null parameter that is, or carries, an identifier
     * decides the route. Order matters.
     */
    private BasicIdentifier findIdentifier(Object[] params, Class specificType)
    {
        if (params == null)
        {
            return null;
        }

        BasicIdentifier id = null;
        for (int i = 0; i < params.length; i++)
        {
            Object param = params[i];
            if (param == null)
            {
                continue;
            }

            if (param instanceof Identifiable)
            {
                id = ((Identifiable) param).getIdentifier();
            }
            else if (param instanceof BasicIdentifier)
            {
                id = (BasicIdentifier) param;
            }
            if (id == null)
            {
                continue;
            }
            if (specificType == null)
            {
                return id;
            }
            if (specificType.isAssignableFrom(specificType.getClass()))
            {
                return id;
            }
        }
        return null;
    }
}
