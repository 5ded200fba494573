/*
 * Keeps a per-thread session holding a Locale and a TargetVersionInfo in a static map keyed by
 * Thread, with every map access synchronized on that map. getOrCreateSession first drops entries
 * of dead threads and then lazily builds a session with defaults; getSession only reads, and
 * endSession removes the current thread's entry.
 */
package com.elratia.common.core.util;

import com.elratia.common.core.busobj.CommonVersionedObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class ThreadSession {

    private static final Map<Thread, ThreadSession> map = new HashMap<>();

    private Locale locale;
    private TargetVersionInfo versionInfo;

    /**
     * New sessions start with the JVM default locale and version info filled in by
     * CommonVersionedObject.staticFillInVersion.
     */
    private ThreadSession() {
        locale = Locale.getDefault();
        versionInfo = new TargetVersionInfo();

        CommonVersionedObject.staticFillInVersion(versionInfo);
    }

    /**
     * End this thread's ThreadSession. If this thread doesn't have a ThreadSession, then
     * do nothing.
     */
    public static void endSession() {
        Thread thread = Thread.currentThread();

        synchronized (map) {
            map.remove(thread);
        }
    }

    /**
     * Returns null when the current thread has no session; unlike getOrCreateSession it neither
     * creates one nor purges.
     */
    public static ThreadSession getSession() {
        Thread thread = Thread.currentThread();

        ThreadSession session;
        synchronized (map) {
            session = map.get(thread);
        }

        return session;
    }

    public static ThreadSession getOrCreateSession() {
        Thread thread = Thread.currentThread();

        ThreadSession session = null;
        synchronized (map) {
            // Drop sessions of threads that have died.
            purge();

            session = map.get(thread);

            if (session == null) {
                session = new ThreadSession();

                map.put(thread, session);
            }
        }

        return session;
    }

    /**
     * The caller must hold the lock on map; removing through the iterator avoids a
     * ConcurrentModificationException while scanning.
     */
    private static void purge() {
        Iterator iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            Thread thread = (Thread) iterator.next();

            if (!thread.isAlive()) {
                iterator.remove();
            }
        }
    }

    public Locale getLocale() {
        return locale;
    }

    public TargetVersionInfo getVersionInfo() {
        return versionInfo;
    }

    public void setLocale(Locale locale) {
        ValidationHelper.checkForNull("Locale", locale);

        this.locale = locale;
    }

    /**
     * Stores the given instance itself, so later changes to it show through this session.
     */
    public void setVersionInfo(TargetVersionInfo versionInfo) {
        ValidationHelper.checkForNull("Version Info", versionInfo);

        this.versionInfo = versionInfo;
    }

}
