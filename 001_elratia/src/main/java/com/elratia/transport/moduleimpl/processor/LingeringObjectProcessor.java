/*
 * Answers remote invocations. processObject finds the target, either a registered manager by name
 * or a bound object by ID, and invoke calls the named method by reflection. linger then swaps the
 * result for a stub where needed, and every command except an expiry notice gets a CommandResponse
 * back. An expiry notice only clears the local stub cache. The peer's remote object registry is
 * the shared state: linger binds new objects into it with a 15-minute idle timeout, and a command
 * marked finished with its object unbinds it.
 */
package com.elratia.transport.moduleimpl.processor;

import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.dataset.DataSetWithAttributes;
import com.elratia.common.core.access.dataset.ReloadableDataSet;
import com.elratia.common.core.access.dataset.ReloadableMultiCountDataSet;
import com.elratia.common.server.file.FileHandle;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.IRemoteLingeringObject;
import com.elratia.common.tl.LingeringObjectRegistry;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.access.LingeringObjectCache;
import com.elratia.common.tl.busobj.TunnelEndpointSocket;
import com.elratia.common.tl.ex.RemoteManagerNotFoundException;
import com.elratia.common.tl.processor.CommandResponse;
import com.elratia.common.tl.processor.Processable;
import com.elratia.common.tl.processor.Processor;
import com.elratia.common.tl.processor.impl.DataManagerCommand;
import com.elratia.common.tl.processor.impl.LingeringObjectCommand;
import com.elratia.common.tl.processor.impl.LingeringObjectExpiredCommand;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs the method calls that other peers make on this peer: a DataManagerCommand on a manager
 * registered here (the calls of TLManagerFactory's proxies), a LingeringObjectCommand on an object
 * bound in this peer's remote object registry (the calls of RemoteLingeringObject stubs). The result,
 * or the exception thrown, goes back in a CommandResponse. A result that must stay here (a DataSet, a
 * file handle, a tunnel endpoint) is bound in the registry and a stub for it is sent instead.
 */
public class LingeringObjectProcessor extends Processor {

    private static final Logger logger = LogManager.getLogger(LingeringObjectProcessor.class);

    /**
     * Idle milliseconds after which an object bound for a caller expires.
     */
    private static final int LINGER_TIMEOUT = 15 * 60 * 1000;

    @Override
    public String[] listCommands() {
        return new String[] { LingeringObjectCommand.class.getName(), DataManagerCommand.class.getName(),
                LingeringObjectExpiredCommand.class.getName() };
    }

    @Override
    public void processObject(HeavyweightPeer networkPeer, Envelope envelope, Processable obj) throws Exception {
        // Every routed type must be a LingeringObjectCommand; anything else is a routing error and
        // throws instead of getting a reply.
        if (!(obj instanceof LingeringObjectCommand)) {
            throw new RuntimeException("This processor cannot handle an object of type " + obj.getClass().getName());
        }

        // The object behind a stub held here has expired on its peer; no answer is owed.
        if (obj instanceof LingeringObjectExpiredCommand) {
            LingeringObjectCache.expired(((LingeringObjectCommand) obj).getObjectID());
            return;
        }

        LingeringObjectCommand cmd = (LingeringObjectCommand) obj;
        LingeringObjectRegistry registry = networkPeer.getRemoteObjectRegistry();

        // The result stays null when no method is named, so a command that only releases its
        // object still gets an empty reply.
        Object result = null;
        try {
            Object target = null;
            if (cmd instanceof DataManagerCommand) {
                String name = ((DataManagerCommand) cmd).getDataManagerName();
                target = ManagerRegistry.getManager(name);
                // The thrown exception is caught below and becomes the reply's payload; it does
                // not leave this method.
                if (target == null) {
                    throw new RemoteManagerNotFoundException(networkPeer.getPeerDescriptor(), name,
                            RemoteManagerNotFoundException.NO_PROVIDER);
                }
            } else {
                target = registry.get(cmd.getObjectID());
                if (target == null) {
                    throw new IllegalStateException("The object " + cmd.getObjectID() + " is no longer available on "
                            + networkPeer.getRemotePeerID());
                }
            }

            if (cmd.getMethodName() != null) {
                result = invoke(networkPeer, target, cmd);
                // The calling peer's ID is recorded as the owner of any object bound for this
                // result.
                result = linger(registry, result, networkPeer.getRemotePeerID(), envelope.getSource());
            }

            // The release comes after the call, so the last call on an object still runs. Manager
            // commands never unbind, because their targets come from ManagerRegistry and not from
            // the registry.
            if (!(cmd instanceof DataManagerCommand) && cmd.isFinishedWithObject()) {
                registry.remove(cmd.getObjectID());
            }
        } catch (InvocationTargetException ex) {
            // Unwraps the target method's own exception so the caller receives what that method
            // threw, not the reflection wrapper. Lookup and reflection failures are sent back as
            // they are.
            result = ex.getCause();
        } catch (Exception ex) {
            result = ex;
        }

        CommandResponse response = new CommandResponse(result);
        response.setSource(networkPeer.getRemotePeerID());
        response.setCommand(null);
        sendReplyEnvelope(networkPeer, envelope, response);
    }

    private Object invoke(HeavyweightPeer peer, Object target, LingeringObjectCommand cmd) throws Exception {
        // Null parameter types mean a no-argument method. getMethod matches public methods only,
        // inherited ones included.
        Class[] types = cmd.getParameterTypes();
        if (types == null) {
            types = new Class[0];
        }

        Object[] params = cmd.getParameters();
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                // Stub arguments get this peer as their local peer before the target receives
                // them.
                if (params[i] instanceof IRemoteLingeringObject) {
                    ((IRemoteLingeringObject) params[i]).setLocalPeer(peer);
                }
            }
        }

        Method method = target.getClass().getMethod(cmd.getMethodName(), types);
        // canAccess can be false even for a public method, for instance one declared in a
        // non-public class, so access is forced before the call.
        if (!method.canAccess(target)) {
            method.setAccessible(true);
        }
        return method.invoke(target, params);
    }

    /**
     * Swaps an object that can't travel, or must stay here, for a stub bound to it.
     */
    private Object linger(LingeringObjectRegistry registry, Object result, PeerID localID, PeerID caller) {
        // Null results and results that are already stubs pass through unchanged.
        if (result == null || result instanceof IRemoteLingeringObject) {
            return result;
        }

        RemoteLingeringObject stub = null;
        // Types are checked from the most specific down and the first match decides. A
        // ReloadableMultiCountDataSet gets its own stub even when it is also a ReloadableDataSet
        // or a DataSet. Any other type is returned as it is and sent by value.
        if (result instanceof TunnelEndpointSocket) {
            stub = new RemoteLingeringTunnelEndpointSocket(null, localID);
        } else if (result instanceof FileHandle) {
            stub = new RemoteLingeringFileHandle(null, localID);
        } else if (result instanceof ReloadableMultiCountDataSet) {
            stub = new RemoteReloadableMultiCountLingeringDataSet(null, localID);
        } else if (result instanceof ReloadableDataSet) {
            stub = new RemoteReloadableLingeringDataSet(null, localID);
        } else if (result instanceof DataSetWithAttributes) {
            stub = new RemoteDataSetWithAttributes(null, localID);
        } else if (result instanceof DataSet) {
            stub = new RemoteLingeringDataSet(null, localID);
        }

        if (stub == null) {
            return result;
        }

        // Later LingeringObjectCommands use the bound ID to reach this object. The object is owned
        // by the caller and expires after LINGER_TIMEOUT idle milliseconds.
        stub.setObjectID(registry.bindObject(result, LINGER_TIMEOUT, caller));
        return stub;
    }
}
