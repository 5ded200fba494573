/*
 * Keeps one process-wide table from object IDs to weak references of lingering remote objects, so
 * being registered does not keep them alive. bind records a stub when a remote call returns one.
 * expired removes the entry and, if the object is still reachable and is an
 * IRemoteLingeringObject, marks it expired.
 */
package com.elratia.common.tl.access;

import com.elratia.common.tl.IRemoteLingeringObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LingeringObjectCache
{
    private static final Logger logger = LogManager.getLogger(LingeringObjectCache.class);

    private HashMap<String, WeakReference> cache;

    private static LingeringObjectCache instance = new LingeringObjectCache();

    private LingeringObjectCache()
    {
        cache = new HashMap<String, WeakReference>();
    }

    public static void bind(String objectID, Object object)
    {
        synchronized (instance.cache)
        {
            logger.trace("Server side object bound: " + objectID);
            // A second bind with the same ID replaces the earlier reference.
            instance.cache.put(objectID, new WeakReference(object));
        }
    }

    public static void expired(String objectID)
    {
        WeakReference ref = null;

        synchronized (instance.cache)
        {
            logger.trace("Server side object has expired: " + objectID);
            // The entry is taken out under the lock, but setExpired is called only after the lock
            // is released.
            ref = instance.cache.remove(objectID);
        }

        if (ref != null)
        {
            Object o = ref.get();
            // A reference already cleared by the garbage collector makes this a no-op, and any
            // exception from setExpired is swallowed.
            if (o != null && o instanceof IRemoteLingeringObject)
            {
                try
                {
                    ((IRemoteLingeringObject) o).setExpired(true);
                }
                catch (Exception e)
                {
                    /* Don't care */
                }
            }
        }
    }
}
