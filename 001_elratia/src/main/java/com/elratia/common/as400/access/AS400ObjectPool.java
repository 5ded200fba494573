package com.elratia.common.as400.access;

import com.elratia.common.as400.service.AS400ServiceDescriptor;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.Job;
import com.ibm.as400.access.SecureAS400;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A GenericObjectPool over the factory that also records the server job behind each borrowed
 * connection.
 */
public class AS400ObjectPool extends GenericObjectPool {
    private static Logger logger = LogManager.getLogger(AS400ObjectPool.class);

    private AS400ConnectionFactory factory;
    private Map<WrappedAS400, String> jobMap; // Job number/user/name keyed by connection
    private AS400ServiceDescriptor descriptor;
    private boolean useSecure = false;

    public AS400ObjectPool(AS400ConnectionFactory factory) {
        super(factory);
        this.factory = factory;
        jobMap = new HashMap<WrappedAS400, String>();
    }

    /**
     * The flag is kept on the pool, so it also applies to later calls of borrowObject() without
     * the argument.
     */
    public Object borrowObject(boolean useSecure) throws Exception {
        this.useSecure = useSecure;

        return borrowObject();
    }

    @Override
    public Object borrowObject() throws Exception {
        WrappedAS400 as400 = null;

        // A failed secure borrow clears the flag, so later borrowObject() calls take the
        // non-secure branch.
        if (this.useSecure) {
            try {
                as400 = (WrappedAS400Secure) super.borrowObject();
            } catch (Exception ex) {
                // This means we can not establish a secure connection with the system.
                this.useSecure = false;

                logger.debug("Unable to obtain a secure AS400 connection." + ex);
                throw new ResourceUnavailableException("Unable to obtain a secure AS400 connection.", ex);
            }
        } else {
            as400 = (WrappedAS400NonSecure) super.borrowObject();
        }

        // Points the connection back at this pool.
        as400.setPool(this);

        // Decide whether to override the default ASP assigned in the factory
        if (descriptor != null && descriptor.getASPGroupName() != null
                && !descriptor.getASPGroupName().equals("*CURUSR")) {
            // If the service descriptor is explicit about how to handle the ASP group, we should override
            // whatever the connection pool defaults to.
            as400.setASPGroup(descriptor.getASPGroupName());

            if (descriptor.getASPGroupName().equals("*NONE")) {
            }
        } // else do nothing. Pool will use it's connection factories defaults for ASP Group.

        // Map this one; 2 selects the jobs of the command server
        Job[] jobArray = null;

        if (as400 instanceof WrappedAS400Secure)
            jobArray = ((SecureAS400) as400).getJobs(2);
        else
            jobArray = ((AS400) as400).getJobs(2);

        // A job is recorded only when exactly one is found. Zero or several leave the connection
        // unmapped, and getJobs does not list it.
        if (jobArray != null && jobArray.length == 1)
            synchronized (this.jobMap) {
                // Record the server job as <jobnumber>/<user>/<jobname>.
                this.jobMap.put(as400, jobArray[0].getNumber() + "/" + jobArray[0].getUser() + "/" + jobArray[0].getName());
            }

        return as400;
    }

    @Override
    public void invalidateObject(Object object) throws Exception {
        // The mapping is removed first, so getJobs stops listing the connection even if the
        // disconnect fails.
        synchronized (this.jobMap) {
            this.jobMap.remove(object);
        }

        WrappedAS400 con = null;

        if (object instanceof WrappedAS400Secure) {
            con = (WrappedAS400Secure) object;

            // Only connected objects are disconnected and closed. All errors are swallowed so
            // super.invalidateObject always runs.
            if (((SecureAS400) con).isConnected()) {
                try {
                    ((SecureAS400) con).disconnectAllServices();
                } catch (Throwable t) {
                    // We don't care if we reached this point be software exception or otherwise
                }

                try {
                    con.close();
                } catch (Throwable t) {
                    // We don't care.
                }
            }
        } else {
            con = (WrappedAS400NonSecure) object;

            if (((AS400) con).isConnected()) {
                try {
                    ((AS400) con).disconnectAllServices();
                } catch (Throwable t) {
                    // We don't care if we reached this point be software exception or otherwise
                }

                try {
                    con.close();
                } catch (Throwable t) {
                    // We don't care.
                }
            }
        }

        super.invalidateObject(object);
    }

    /**
     * Returns a copy taken under the lock. The order follows the HashMap and is not stable.
     */
    public String[] getJobs() {
        synchronized (this.jobMap) {
            String[] array = new String[this.jobMap.size()];
            this.jobMap.values().toArray(array);
            return array;
        }
    }

    public AS400ConnectionFactory getFactory() {
        return this.factory;
    }

    public AS400ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(AS400ServiceDescriptor descriptor) {
        this.descriptor = descriptor;
    }
}
