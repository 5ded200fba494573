package com.incors.plaf;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A cache of value objects which memorise values using {@link SoftReference}s.
 * The most recently read values are additionally kept in a small hard cache.
 * <p>
 * Entries whose values have been collected are removed from the map with the
 * help of a {@link ReferenceQueue}.
 */
public class SoftCache extends AbstractMap {
    /**
     * Values are stored as SoftValue references; the keys are held strongly.
     */
    private final Map map = new HashMap();
    private final HardCache hardCache;
    /** referenceQueue to store the collected values */
    private final ReferenceQueue queue = new ReferenceQueue();

    /**
     * Creates a SoftCache with default HardCache size of 100
     */
    public SoftCache() {
        // By default, the 100 most recently read values are kept strongly reachable.
        this(100);
    }

    /**
     * Creates a SoftCache with the specified number of references to
     * retain with hard (strong references).
     *
     * @param hardCacheSize number of references to maintain "hard"
     *                      references to, 0 for no hard cache
     */
    public SoftCache(int hardCacheSize) {
        // 0 disables the hard cache, so values are held only softly.
        if (hardCacheSize < 0) {
            throw new IllegalArgumentException("Argument hardCacheSize cannot be negative");
        }
        if (hardCacheSize > 0) {
            this.hardCache = new HardCache(hardCacheSize);
        } else {
            this.hardCache = null;
        }
    }

    /**
     * Returns object from cache with the specified key.
     *
     * @param key the requested keys
     * @return the variant associated to key if found else null
     */
    public Object get(Object key) {
        Object result = null;
        SoftReference softRet = (SoftReference)map.get(key);
        if (softRet != null) {
            result = softRet.get();
            if (result == null) {
                // A cleared reference is dropped on read, so get returns null for values already
                // collected.
                map.remove(key);
            } else {
                // We need to add the found entry to the hard cache too
                if (hardCache != null) {
                    // Holding the value in the ring buffer stops it from being collected while it
                    // is among the latest reads.
                    hardCache.add(result);
                }
            }
        }

        return result;
    }

    /**
     * We define our own subclass of SoftReference which contains not only the value
     * but also the key. This is necessary, since we need the key in order
     * to remove the value from map when it's gone.
     */
    private static class SoftValue extends SoftReference {
        private final Object key; //always make keys "hard" references

        /**
         * @param value value
         * @param key key
         * @param queue the ReferenceQueue
         */
        private SoftValue(Object value, Object key, ReferenceQueue queue) {
            super(value, queue);
            this.key = key;
        }
    }

    /**
     * removes all entries whose values were wiped out
     */
    private void processQueue() {
        SoftValue sv = null;
        // Only SoftValue instances are registered with this queue, so the cast holds.
        while ((sv = (SoftValue)queue.poll()) != null) {
            map.remove(sv.key);
        }
    }

    /**
     * inserts or replaces a value in the cache
     *
     * @param key   access key of the variant
     * @param value the value to be stored
     * @return the previous reference stored for the key, or null
     */
    public Object put(Object key, Object value) {
        processQueue(); // throw out old values

        Object result = null;
        // The returned previous value is the SoftValue wrapper, not the cached object.
        result = map.put(key, new SoftValue(value, key, queue));

        return result;
    }

    /**
     * removes the corresponding value from the cache
     *
     * @param key the key of the value to remove
     * @return the removed reference, or null
     */
    public Object remove(Object key) {
        processQueue(); // throw out old values
        // The result is the SoftValue wrapper, not the cached object.
        Object result = map.remove(key);

        return result;
    }

    public void clear() {
        if (hardCache != null) {
            hardCache.clear();
        }
        processQueue(); // throw out old values
        map.clear();
    }

    /**
     * get number of cached values
     *
     * @return total number of caches values
     */
    public int size() {
        processQueue(); // throw out old values
        return map.size();
    }

    /**
     * Not supported.
     *
     * @throws UnsupportedOperationException always
     */
    public Set entrySet() {
        // Because entrySet is unsupported, AbstractMap methods built on it, such as containsKey,
        // throw.
        throw new UnsupportedOperationException();
    }

    /**
     * This class is used to keep a strong reference to N things.
     * It is a ring buffer that overwrites the oldest entry.
     */
    private final static class HardCache {
        private final Object[] cachedObjects;
        private int lastIndex = -1;

        public HardCache(int hardSize) {
            this.cachedObjects = new Object[hardSize];
        }

        public void add(Object object) {
            // Wraps to slot 0 after the last slot, so with size 3 the writes go to slots 0, 1, 2,
            // 0, and so on.
            if (lastIndex >= cachedObjects.length - 1) {
                lastIndex = 0;
            } else {
                lastIndex++;
            }
            cachedObjects[lastIndex] = object;
        }

        public void clear() {
            // lastIndex is not reset, so the next add continues from where the ring buffer left
            // off.
            Arrays.fill(cachedObjects, null);
        }
    }
}
