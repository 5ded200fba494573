/*
 * Turns method calls on a dynamic proxy into DataManagerCommand envelopes sent to a remote peer,
 * and turns the reply into a return value or an exception. invoke forwards to doInvoke with the
 * fixed destination given to the public constructor; subclasses built with the protected
 * constructor pick a destination per call and call doInvoke themselves. doInvoke sends the
 * envelope and waits up to TIMEOUT. It registers any returned lingering objects with
 * LingeringObjectCache and routes failures through handleThrownObject, which maps each one onto an
 * exception the called method may throw. The results of getName and getInterfaceVersion are cached
 * per handler after the first reply.
 */
package com.elratia.common.tl.access;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.util.HSJvmProperties;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.IRemoteLingeringObject;
import com.elratia.common.tl.Peer;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.ex.EnvelopeException;
import com.elratia.common.tl.ex.PeerDisconnectedException;
import com.elratia.common.tl.ex.PeerResourceDisconnectedException;
import com.elratia.common.tl.ex.RuntimePeerDisconnectedException;
import com.elratia.common.tl.processor.CommandResponse;
import com.elratia.common.tl.processor.impl.DataManagerCommand;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TLInvocationHandler implements InvocationHandler
{
    private static final Logger logger = LogManager.getLogger(TLInvocationHandler.class);

    /**
     * How long to wait for a reply, in milliseconds; fixed when the class loads.
     */
    private static final int TIMEOUT;

    protected Peer localPeer;
    private PeerID remotePeerID;
    private String remoteDataManagerName;
    private int envelopePriority;
    /**
     * Filled from the first String reply to getName and the first Integer reply to
     * getInterfaceVersion; later calls to those methods return these values without contacting the
     * peer.
     */
    private String cachedName;
    private Integer cachedVersion;

    static
    {
        // The setting is in seconds and is multiplied as a long. For example, 30 becomes 30000,
        // while zero or a negative value falls back to 5 * 60 * 1000 = 300000, which is five
        // minutes.
        long l = HSJvmProperties.getTLTimeout() * 1000L;
        if (l < 1)
        {
            l = 5 * 60 * 1000;
        }
        TIMEOUT = (int) l;
    }

    /**
     * Leaves the remote peer and manager name unset, so users of this constructor must pass their
     * own destination to doInvoke rather than rely on invoke; the envelope priority stays 0.
     */
    protected TLInvocationHandler(Peer localPeer)
    {
        if (localPeer == null)
        {
            throw new NullPointerException("The local peer passed in is null.");
        }
        this.localPeer = localPeer;
    }

    public TLInvocationHandler(Peer localPeer, PeerID remoteDescriptor, String name,
            int envelopePriority)
    {
        this(localPeer);

        if (remoteDescriptor == null)
        {
            throw new NullPointerException("The remote peer passed in is null.");
        }
        remotePeerID = remoteDescriptor;
        remoteDataManagerName = name;
        this.envelopePriority = envelopePriority;
    }

    public Object invoke(Object proxy, Method method, Object[] params) throws Throwable
    {
        return doInvoke(remotePeerID, remoteDataManagerName, proxy, method, params);
    }

    protected Object doInvoke(PeerID who, String dataManagerName, Object proxy, Method method,
            Object[] params) throws Throwable
    {
        // A null peer, destination or manager name throws NullPointerException before anything is
        // sent.
        if (localPeer == null)
        {
            throw new NullPointerException("The local peer is null.");
        }
        if (who == null)
        {
            throw new NullPointerException("The remote peer descriptor is null.");
        }
        if (dataManagerName == null)
        {
            throw new NullPointerException("The remote DataManager name is null.");
        }

        String methodName = method.getName();

        // managerRemoved on an IAbstractManager proxy is answered locally with null and never
        // reaches the peer.
        if (method.getName().equals("managerRemoved") && (proxy instanceof IAbstractManager))
        {
            logger.debug("TLInvocationHandler blocking a 'managerRemoved' call on "
                    + "virtual proxy " + proxy);
            return null; // All implementers' managerRemoved methods return null.
        }
        else if (methodName.equals("getName"))
        {
            if (cachedName != null)
            {
                return cachedName;
            }
        }
        else if (methodName.equals("getInterfaceVersion"))
        {
            if (cachedVersion != null)
            {
                return cachedVersion;
            }
        }

        // The message is built only when trace logging is on; File arguments are shown by absolute
        // path and other arguments by toString.
        if (logger.isTraceEnabled())
        {
            StringBuffer sb = new StringBuffer("Invoking ");
            sb.append(methodName);
            sb.append("(");
            if (params == null || (params.length == 0))
            {
                sb.append("NULL");
            }
            else
            {
                for (int i = 0; i < params.length; ++i)
                {
                    if (i > 0)
                    {
                        sb.append(",  ");
                    }
                    if (params[i] == null)
                    {
                        sb.append("null"); // Avoid NPE on null parameter.
                    }
                    else
                    {
                        sb.append(params[i].getClass().getName()); // e.g., "java.lang.Integer"
                        sb.append("= ");
                        if (params[i] instanceof File)
                        {
                            sb.append(((File) params[i]).getAbsolutePath());
                        }
                        else
                        {
                            sb.append(params[i]);
                        }
                    }
                }
            }
            sb.append(")");
            sb.append(" on peer.DM " + who + "." + dataManagerName);
            logger.trace(sb.toString());
        }

        Envelope env = new Envelope();
        env.setDestination(who);
        env.setPriority(envelopePriority);
        // The command carries the manager name, the method name, the declared parameter types and
        // the arguments, with the local peer's own remote ID as its source.
        DataManagerCommand cmd = new DataManagerCommand(dataManagerName, methodName,
                method.getParameterTypes(), params);
        cmd.setSource(localPeer.getRemotePeerID());

        Envelope returnEnvelope = null;
        CommandResponse response = null;

        env.setPayload(cmd);
        env.setPriority(envelopePriority);

        try
        {
            // Blocks for up to TIMEOUT milliseconds. A send failure goes to handleThrownObject,
            // which always throws, so execution never continues past the catch.
            returnEnvelope = localPeer.sendEnvelopeAndWait(env, TIMEOUT);
        }
        catch (EnvelopeException ex)
        {
            handleThrownObject(method, ex);
        }

        if (returnEnvelope == null)
        {
            // A null return envelope is treated as a timeout.
            throw new RuntimeException("Timeout while waiting for a response from peer " + who);
        }

        response = (CommandResponse) returnEnvelope.getPayload();
        if (response == null)
        {
            // A null payload is returned as null, which is how void methods come back.
            logger.debug("Remote DataManager exec got a null Response back.");
            return null; // If the method "returns void", this gets passed but can be safely ignored
                         // by the caller.
        }

        Object obj = response.getResponse();
        // A Throwable in the response is a remote failure and is rethrown through
        // handleThrownObject; it is never returned.
        if (obj != null && obj instanceof Throwable)
        {
            handleThrownObject(method, (Throwable) obj);
        }

        if (obj instanceof IRemoteLingeringObject)
        {
            // Returned stubs get the local peer attached and are registered by object ID, so a
            // later expired call for that ID can mark them expired.
            IRemoteLingeringObject stub = (IRemoteLingeringObject) obj;
            stub.setLocalPeer(localPeer);
            LingeringObjectCache.bind(stub.getObjectID(), stub);
        }

        if (methodName.equals("getName") && obj instanceof String)
        {
            cachedName = (String) obj;
        }
        else if (methodName.equals("getInterfaceVersion") && obj instanceof Integer)
        {
            cachedVersion = (Integer) obj;
        }

        return obj;
    }

    /**
     * Always throws. A dynamic proxy wraps an undeclared checked exception in
     * UndeclaredThrowableException, so this method picks a type the called method can throw.
     * Runtime exceptions and instances of a declared type pass through unchanged. Otherwise the
     * failure is wrapped in ResourceUnavailableException when the method declares that class or a
     * supertype, and in RuntimeException when it does not. For example, a checked exception from a
     * method declaring throws Exception is rethrown as it is, but one from a method declaring
     * nothing arrives wrapped in RuntimeException.
     */
    private void handleThrownObject(Method method, Throwable obj) throws Throwable
    {
        if (obj instanceof RuntimeException)
        {
            throw ((RuntimeException) obj);
        }

        Throwable toBeThrown = obj;
        Class<? extends Throwable> throwClass = obj.getClass();
        Class[] throwArray = method.getExceptionTypes();

        boolean allowRUE = false;
        for (int i = 0; i < throwArray.length; i++)
        {
            // If the thrown object is one of the types that our implementer says can be thrown,
            // then just throw it.
            if (throwArray[i].isAssignableFrom(throwClass))
            {
                throw toBeThrown;
            }
            // Set when a declared type is ResourceUnavailableException or one of its supertypes,
            // meaning that throwing one would be legal.
            if (throwArray[i].isAssignableFrom(ResourceUnavailableException.class))
            {
                allowRUE = true;
            }
        }

        //
        // We have a special case for PeerDisconnectedException...
        //

        if (obj instanceof PeerDisconnectedException)
        {
            // A disconnect not already matched by a declared type becomes
            // PeerResourceDisconnectedException when the method may throw
            // ResourceUnavailableException, and RuntimePeerDisconnectedException otherwise.
            if (allowRUE)
            {
                throw new PeerResourceDisconnectedException(obj.getMessage(), obj);
            }

            throw new RuntimePeerDisconnectedException(obj.getMessage(), obj);
        }

        //
        // If RUE is legal to throw, then throw it.
        //

        if (allowRUE)
        {
            throw new ResourceUnavailableException(toBeThrown.getMessage(), toBeThrown);
        }

        //
        // The method only allowed RuntimeExceptions to be thrown, so lets oblige.
        //

        if (toBeThrown instanceof RuntimeException)
        {
            throw (RuntimeException) toBeThrown;
        }

        throw new RuntimeException(toBeThrown.getMessage(), toBeThrown);
    }
}
