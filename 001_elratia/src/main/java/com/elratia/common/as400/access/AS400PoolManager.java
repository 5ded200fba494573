package com.elratia.common.as400.access;

import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.util.ValidationHelper;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.SecureAS400;

import java.util.Collection;
import java.util.Hashtable;

import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.PoolableObjectFactory;

/**
 * Manager of object pools. This class allows an application to register object pools and then later retrieve them.
 * 
 */
public class AS400PoolManager {
    /**
     * Hashtable methods lock on the table itself, which is the same monitor createTempPool takes
     * around its name check and register.
     */
    private Hashtable<String, ObjectPool> poolTable; // Hashtable that keeps the object pools
    private static AS400PoolManager theInstance; // Singleton pattern

    /**
     * Constructor. Automatically creates a hashtable to hold registered entries.
     */
    private AS400PoolManager() {
        theInstance = this;

        poolTable = new Hashtable<String, ObjectPool>();
    }

    /**
     * Interface for getting the single (global) instance of this singleton class.
     * 
     * @return The single instance.
     */
    public static AS400PoolManager getInstance() {
        // The instance is created on the first call, and the constructor stores itself in
        // theInstance.
        if (theInstance == null) {
            new AS400PoolManager();
        }
        return theInstance;
    }

    /**
     * Retrieve a registered object pool
     * 
     * @param name The name to use as the key for retrieving the desired object pool
     * @return The object pool retrieved from the Hashtable
     */
    public ObjectPool getPool(String name) {
        return poolTable.get(name);
    }

    /**
     * Register an object pool by putting it in the Hashtable.
     * 
     * @param name The name to use as the key for the object pool
     * @param pool The object pool to be put in the Hashtable
     */
    public void registerPool(String name, ObjectPool pool) {
        if (pool == null)
            throw new NullPointerException("The pool passed in was null.");

        if (name == null)
            throw new NullPointerException("The name passed in was null.");

        // Registering an existing name replaces the previous pool without closing it.
        poolTable.put(name, pool);
    }

    /**
     * Retrieve all the names of the registered object pools. These can be used to retrieve the pools.
     * 
     * @return Object pools already added to this manager.
     */
    public Collection getPoolNames() {
        // The key set is a live view backed by the table, so later registrations and removals show
        // through.
        return poolTable.keySet();
    }

    /**
     * Retrieve all the registered object pools.
     * 
     * @return Object pools already added to this manager. These can also be closed.
     */
    public Collection getPools() {
        return poolTable.values();
    }

    /**
     * Unregister a pool.
     * 
     * @param name Name used to register this pool.
     * @return The formerly registered pool, now removed.
     */
    public ObjectPool removePool(String name) throws Exception {
        // The name must be registered. For an unknown name remove returns null, and close() then
        // throws NullPointerException.
        ObjectPool pool = poolTable.remove(name);
        // Closing a temporary pool disconnects its one connection.
        pool.close();
        return pool;
    }

    /**
     * Create an object pool with a single, non-secure AS/400 connection on it. After you pass this pool to a business object, you
     * should remove this pool from the AS400PoolManager. All connections to the AS/400 will be removed at that time.
     * 
     * @param systemName The AS400 system name
     * @param user An AS400 user
     * @param password The AS400 password
     * @return A unique reference to the pool for use in later retrievals by the BusinessObject. This handle will be a
     *         concatenation of the AS/400 system name and the current system time in milliseconds. (So that it is very
     *         unlikely that users will step on each other.)
     */
    public static String createTempPool(String systemName, String user, String password) throws ResourceUnavailableException {
        // Defaults to a non-secure connection.
        return createTempPool(systemName, user, password, false);
    }

    /**
     * Create an object pool with a single AS/400 connection on it. After you pass this pool to a business object, you
     * should remove this pool from the AS400PoolManager. All connections to the AS/400 will be removed at that time.
     * 
     * @param systemName The AS400 system name
     * @param user An AS400 user
     * @param password The AS400 password
     * @param useSecure true if secure connections should be used.
     * @return A unique reference to the pool for use in later retrievals by the BusinessObject. This handle will be a
     *         concatenation of the AS/400 system name and the current system time in milliseconds. (So that it is very
     *         unlikely that users will step on each other.)
     */
    public static String createTempPool(String systemName, String user, String password, boolean useSecure)
            throws ResourceUnavailableException {
        return createTempPool(systemName, user, password, null, null, useSecure);
    }

    /**
     * Create an object pool with a single AS/400 connection on it. After you pass this pool to a business object, you
     * should remove this pool from the AS400PoolManager. All connections to the AS/400 will be removed at that time.
     * 
     * @param systemName The AS400 system name
     * @param user An AS400 user
     * @param password The AS400 password
     * @param aspGroup The ASP group for the connection
     * @param library The product library
     * @param useSecure true if secure connections should be used.
     * @return A unique reference to the pool for use in later retrievals by the BusinessObject. This handle will be a
     *         concatenation of the AS/400 system name and the current system time in milliseconds. (So that it is very
     *         unlikely that users will step on each other.)
     */
    public static String createTempPool(String systemName, String user, String password, String aspGroup, String library,
            boolean useSecure) throws ResourceUnavailableException {
        ValidationHelper.checkForNull("System name", systemName);
        ValidationHelper.checkForNull("User name", user);
        ValidationHelper.checkForNull("User password", password);

        // Create a factory that builds one connection
        AS400ConnectionFactory factory = new AS400ConnectionFactory(systemName, user, password, useSecure);
        factory.setAspGroup(aspGroup);
        factory.setProductLibrary(library);
        factory.setUseSecure(useSecure);

        try {
            ValidationHelper.checkForNull("Factory name", factory);

            // makeObject signs on and sets up the library list right away, so bad credentials or
            // library errors fail here before any pool is registered.
            WrappedAS400 w400 = (WrappedAS400) factory.makeObject(); // Forces the connection to be created
            ValidationHelper.checkForNull("Wrapped w400", w400);

            TempAS400ObjectPool pool = new TempAS400ObjectPool(w400);
            ValidationHelper.checkForNull("Pool", pool);
            // Points the connection at its one-object pool instead of a factory-backed one.
            w400.setPool(pool);

            AS400PoolManager manager = getInstance();
            // The name is the upper-cased system name followed by the millisecond stamp. For
            // example, "sys1" with stamp 5000 gives "SYS15000". If that is taken, "SYS15001" is
            // tried next.
            long stamp = System.currentTimeMillis();
            String name;
            // Holding the table's monitor makes the containsKey check and the put a single step,
            // so two calls in the same millisecond get different names.
            synchronized (manager.poolTable) {
                while (manager.poolTable.containsKey(name = systemName.toUpperCase() + stamp))
                    stamp++;
                manager.registerPool(name, pool);
            }

            return name;
        } catch (Exception ex) {
            // ResourceUnavailableException passes through unchanged, and anything else is wrapped.
            if (ex instanceof ResourceUnavailableException)
                throw (ResourceUnavailableException) ex;

            throw new ResourceUnavailableException("Unable to create a connection pool.", ex);
        }
    }

    /**
     * Ugly hack class that is an AS400ObjectPool that always gives out a single object. The close() method should close the object
     * that this "pool" is managing.
     * 
     * 
     */
    static class TempAS400ObjectPool extends AS400ObjectPool {
        /**
         * Hands out one prebuilt connection and has no factory, so operations that would create,
         * clear or invalidate objects throw UnsupportedOperationException.
         */
        WrappedAS400 as400;

        /**
         * Constructor.
         * 
         * @param as400 The only object this pool will every provide you.
         */
        TempAS400ObjectPool(WrappedAS400 as400) {
            // Null factory: this pool never creates objects through the base class.
            super(null);
            this.as400 = as400;
        }

        @Override
        public void addObject() {
            throw new UnsupportedOperationException("Not implemented.");
        }

        @Override
        public Object borrowObject() {
            // Every borrower gets the same instance. The ASP override and job mapping in
            // AS400ObjectPool.borrowObject never run here.
            return this.as400;
        }

        @Override
        public void clear() {
            throw new UnsupportedOperationException("Not implemented.");
        }

        @Override
        public void close() {
            // Disconnects the connection but leaves the pool registered; removePool both
            // unregisters and closes.
            if (this.as400 instanceof WrappedAS400Secure)
                ((SecureAS400) this.as400).disconnectAllServices();
            else
                ((AS400) this.as400).disconnectAllServices();
        }

        @Override
        public int getNumActive() {
            // The single connection is always reported as in use and never idle.
            return 1;
        }

        @Override
        public int getNumIdle() {
            return 0;
        }

        @Override
        public void invalidateObject(Object obj) {
            throw new UnsupportedOperationException("Not implemented.");
        }

        @Override
        public void returnObject(Object obj) {
            // Intentionally blank.
        }

        @Override
        public void setFactory(PoolableObjectFactory factory) {
            throw new UnsupportedOperationException("Not implemented.");
        }
    }
}
