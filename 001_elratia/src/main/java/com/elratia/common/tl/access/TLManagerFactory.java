package com.elratia.common.tl.access;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.tl.Peer;
import com.elratia.common.tl.PeerID;

import java.lang.reflect.Proxy;

/**
 * Builds dynamic proxies for IAbstractManager interfaces. The proxy is created before the type
 * check, so a wrong interface fails with ClassCastException after creation.
 */
public abstract class TLManagerFactory
{
    //
    // Creator methods
    //

    /**
     * Create a dynamic proxy stub for an interface of the type passed in. This method will
     * generate and return a dynamic proxy instance that implements the interface passed in as the
     * first parameter. The interface passed in must extend IAbstractManager. Once the
     * proxy is returned, invoking methods on it will result in a request being sent to the peer
     * indicated by 'remotePeerDescriptor'. The TLInvocationHandler used for the proxy will have method
     * names and parameters marshalled and sent to the remote peer. If the command executed at the
     * remote peer generates a normal return, the result from the call will be returned from the
     * dynamic proxy. If an exception is thrown, that exception is re-thrown or wrapped.
     */
    public static IAbstractManager createProxy(Class yourManagerInterface, Peer localPeer,
            PeerID remotePeerDescriptor, String remoteDataManagerName)
    {
        // Uses envelope priority 0.
        return createProxy(yourManagerInterface, localPeer, remotePeerDescriptor,
                remoteDataManagerName, 0);
    }

    /**
     * Create a dynamic proxy stub for an interface of the type passed in. This method will
     * generate and return a dynamic proxy instance that implements the interface passed in as the
     * first parameter. The interface passed in must extend IAbstractManager. Once the
     * proxy is returned, invoking methods on it will result in a request being sent to the peer
     * indicated by 'remotePeerDescriptor'. The TLInvocationHandler used for the proxy will have method
     * names and parameters marshalled and sent to the remote peer. If the command executed at the
     * remote peer generates a normal return, the result from the call will be returned from the
     * dynamic proxy. If an exception is thrown, that exception is re-thrown or wrapped.
     */
    public static IAbstractManager createProxy(Class yourManagerInterface, Peer localPeer,
            PeerID remotePeerDescriptor, String remoteDataManagerName, int priority)
    {
        TLInvocationHandler handler = new TLInvocationHandler(localPeer, remotePeerDescriptor,
                remoteDataManagerName, priority);
        // The proxy lives in the interface's class loader, so that loader must see the interface.
        Object obj = Proxy.newProxyInstance(yourManagerInterface.getClassLoader(), new Class[]
        { yourManagerInterface }, handler);
        // This fails when the interface doesn't extend IAbstractManager.
        if (obj instanceof IAbstractManager)
        {
            return (IAbstractManager) obj;
        }
        else
        {
            throw new ClassCastException("The class passed in, " + yourManagerInterface.getName()
                    + " is not an implementation of IAbstractManager.");
        }
    }

    /**
     * Create a delegating dynamic proxy for an interface of the type passed in. The interface
     * passed in must extend IAbstractManager. Methods named in 'hostMethods' are sent to the
     * single host in the routing table; other calls are routed by the identifier found in
     * their parameters.
     */
    public static IAbstractManager createDelegator(Class yourManagerInterface, Peer localPeer,
            String interfaceName, String[] hostMethods)
    {
        // A fresh delegator, and with it an empty destination cache, is created for every proxy.
        // Proxies never share cached routes.
        TLInvocationDelegator delegator = new TLInvocationDelegator(localPeer, interfaceName,
                hostMethods);
        Object obj = Proxy.newProxyInstance(yourManagerInterface.getClassLoader(), new Class[]
        { yourManagerInterface }, delegator);
        // The delegator itself also rejects calls on proxies that aren't IAbstractManager.
        if (obj instanceof IAbstractManager)
        {
            return (IAbstractManager) obj;
        }
        else
        {
            throw new ClassCastException("The class passed in, " + yourManagerInterface.getName()
                    + " is not an implementation of IAbstractManager.");
        }
    }
}
