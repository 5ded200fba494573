/*
 * Reads live system status and memory-pool figures from an IBM i host through the JTOpen
 * SystemStatus API and copies them into the application's status and pool objects. Each load
 * borrows a pooled connection for the caller's identity, builds a SystemStatus with caching on,
 * fills the target object field by field, and releases the connection in a finally block.
 * copyToProxy works on a SystemStatus the caller already holds and borrows no connection. Pool
 * data for both paths comes from the same helper pair, which turns the pool enumeration into an
 * array and then into proxy objects.
 */
package com.elratia.common.as400.access;

import com.elratia.common.as400.busobj.OS400SystemPoolProxy;
import com.elratia.common.as400.busobj.OS400SystemStatus;
import com.elratia.common.as400.busobj.OS400SystemStatusProxy;
import com.elratia.common.as400.dm.OS400SystemStatusDM;
import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.ExceptionErrorList;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.util.ValidationHelper;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.access.SystemPool;
import com.ibm.as400.access.SystemStatus;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class OS400SystemStatusDMAS400 extends AbstractAS400Manager implements OS400SystemStatusDM {
    /**
     * The pool name goes to the superclass, which supplies borrowConnection and releaseConnection;
     * a null manager name fails the check before setName runs.
     */
    public OS400SystemStatusDMAS400(final String nameOfPool,
                                    final String managerName) {
        super(nameOfPool);
        ValidationHelper.checkForNull("Manager Name", managerName);
        setName(managerName);
    }

    /**
     * Each call builds a new status object and queries the host again, so the result is never
     * shared between callers; it does the same work as getSystemStatus.
     */
    public OS400SystemStatus getOS400SystemStatus(final UserIdentity identity) throws ResourceUnavailableException {
        OS400SystemStatus os400SystemStatus = new OS400SystemStatus();
        loadSystemStatus(identity, os400SystemStatus);
        return os400SystemStatus;
    }

    /**
     * Refills the caller's object in place rather than returning a new one, so every holder of
     * that reference sees the refreshed values.
     */
    public void reloadSystemStatus(UserIdentity identity, OS400SystemStatus os400SystemStatus) throws ResourceUnavailableException {
        loadSystemStatus(identity, os400SystemStatus);
    }

    /**
     * Copies the summary figures and pool list from an already loaded SystemStatus into a proxy,
     * reusing existingProxy when one is given. Per-field RuntimeExceptions are collected so one
     * bad value does not hide the others, and they are reported together as a BadDataException.
     * Any other exception from a getter aborts the copy and surfaces as
     * ResourceUnavailableException.
     */
    public OS400SystemStatusProxy copyToProxy(SystemStatus systemStatus, OS400SystemStatusProxy existingProxy)
    throws BadDataException, ResourceUnavailableException {
        // A null source fails at once with NullPointerException rather than being recorded as a
        // field error.
        if(null == systemStatus) {
            throw new NullPointerException("The system status passed in is null.");
        }

        OS400SystemStatusProxy proxy;
        // When an existing proxy is passed, fields that copy successfully overwrite it in place,
        // even if other fields fail later.
        if(null == existingProxy) {
            proxy = new OS400SystemStatusProxy();
        }
        else {
            proxy = existingProxy;
        }

        // Collects only RuntimeExceptions from the inner try blocks; checked exceptions skip the
        // list and reach the outer catch.
        ExceptionErrorList errorList = new ExceptionErrorList();

        try {
            //Try to copy the value from the bean to the proxy
            //If an exception is thrown, add it to the exception error list
            //so that all errors can be reported at one time instead of just one at a time
            try {proxy.setCurrentUnprotectedStorageUsed(systemStatus.getCurrentUnprotectedStorageUsed());}
            catch(RuntimeException ex) {errorList.addException(ex);}
            try {proxy.setElapsedTime(systemStatus.getElapsedTime());}
            catch(RuntimeException ex) {errorList.addException(ex);}
            try {proxy.setJobsInSystem(systemStatus.getJobsInSystem());}
            catch(RuntimeException ex) {errorList.addException(ex);}
            try {proxy.setMaximumUnprotectedStorageUsed(systemStatus.getMaximumUnprotectedStorageUsed());}
            catch(RuntimeException ex) {errorList.addException(ex);}
            try {proxy.setPercentPermanentAddresses(systemStatus.getPercentPermanentAddresses());}
            catch(RuntimeException ex) {errorList.addException(ex);}
            try {proxy.setPercentProcessingUnitUsed(systemStatus.getPercentProcessingUnitUsed());}
            catch(RuntimeException ex) {errorList.addException(ex);}
            try {proxy.setPercentSystemASPUsed(systemStatus.getPercentSystemASPUsed());}
            catch(RuntimeException ex) {errorList.addException(ex);}
            try {proxy.setPercentTemporaryAddresses(systemStatus.getPercentTemporaryAddresses());}
            catch(RuntimeException ex) {errorList.addException(ex);}
            // The whole pool array is built before it is set, so a failure on any single pool
            // leaves the proxy's pool list unchanged.
            try {proxy.setOS400SystemPools(getSystemPoolProxyList(systemStatus));}
            catch(RuntimeException ex) {errorList.addException(ex);}
        }
        catch (Exception ex) {
            //Catches any exceptions thrown by the getter of the system status
            throw new ResourceUnavailableException("Error retrieving system status information.", ex);
        }

        //If there are any errors, throw an exception.
        if(errorList.getErrorCount() > 0) {
            // The partly filled proxy is attached to the exception, so callers can still read the
            // fields that copied.
            BadDataException newEx = new
                BadDataException("Error copying fields into the system status.",
                    proxy, errorList);
            // Only the first failure becomes the cause; the rest remain in the error list carried
            // by the exception.
            newEx.initCause(errorList.getExceptions()[0]);
            throw newEx;
        }

        return proxy;
    }

	/**
	 * Shared by the public load methods. It holds a connection only for the duration of this call,
	 * and all setters run inside the try so that a failing getter still leads to the connection
	 * being released.
	 */
	private void loadSystemStatus(final UserIdentity identity,
                                   OS400SystemStatus os400SystemStatus) throws ResourceUnavailableException {
        // Borrowed before the try, so if borrowing fails there is nothing for the finally block to
        // release.
        WrappedAS400       as400        = borrowConnection(identity);
        SystemStatus systemStatus = null;

        // The cast picks the SystemStatus constructor for the secure or the plain connection type,
        // depending on which wrapper the pool returned.
        if(as400 instanceof WrappedAS400Secure) {
           systemStatus = new SystemStatus((SecureAS400)as400);
        }
        else {
        	systemStatus = new SystemStatus((AS400)as400);
        }

        // With caching on, refreshCache fetches one snapshot, so all the getters below read values
        // from that single retrieval.
        systemStatus.setCaching(true);
        systemStatus.refreshCache();

        try {
            if(as400 instanceof WrappedAS400Secure) {
                os400SystemStatus.setName(((SecureAS400)as400).getSystemName());
            } else {
            	os400SystemStatus.setName(((AS400)as400).getSystemName());
            }

            os400SystemStatus.setUsersCurrentSignedOn(systemStatus.getUsersCurrentSignedOn());
            os400SystemStatus.setUsersTemporarilySignedOff(systemStatus.getUsersTemporarilySignedOff());
            os400SystemStatus.setSuspendedBySystemRequest(systemStatus.getUsersSuspendedBySystemRequest());
            os400SystemStatus.setUsersSignedOffWithPrinterOutputWaitingToPrint(systemStatus.getUsersSignedOffWithPrinterOutputWaitingToPrint());
            os400SystemStatus.setBatchJobsWaitingForMessage(systemStatus.getBatchJobsWaitingForMessage());
            os400SystemStatus.setBatchJobsRunning(systemStatus.getBatchJobsRunning());
            os400SystemStatus.setBatchJobsHeldWhileRunning(systemStatus.getBatchJobsHeldWhileRunning());
            os400SystemStatus.setBatchJobsEnding(systemStatus.getBatchJobsEnding());
            os400SystemStatus.setBatchJobsWaitingToRunOrAlreadyScheduled(systemStatus.getBatchJobsWaitingToRunOrAlreadyScheduled());
            os400SystemStatus.setBatchJobsHeldOnJobQueue(systemStatus.getBatchJobsHeldOnJobQueue());
            os400SystemStatus.setBatchJobsOnUnassignedJobQueue(systemStatus.getBatchJobsOnUnassignedJobQueue());
            os400SystemStatus.setBatchJobsEndedWithPrinterOutputWaitingToPrint(systemStatus.getBatchJobsEndedWithPrinterOutputWaitingToPrint());
            os400SystemStatus.setElapsedTime(systemStatus.getElapsedTime());
            os400SystemStatus.setRestrictedStateFlag(systemStatus.getRestrictedStateFlag());
            os400SystemStatus.setPercentProcessingUnitUsed(systemStatus.getPercentProcessingUnitUsed());
            os400SystemStatus.setJobsInSystem(systemStatus.getJobsInSystem());
            os400SystemStatus.setPercentPermanentAddresses(systemStatus.getPercentPermanentAddresses());
            os400SystemStatus.setPercentTemporaryAddresses(systemStatus.getPercentTemporaryAddresses());
            os400SystemStatus.setSystemASP(systemStatus.getSystemASP());
            os400SystemStatus.setPercentSystemASPUsed(systemStatus.getPercentSystemASPUsed());
            os400SystemStatus.setTotalAuxiliaryStorage(systemStatus.getTotalAuxiliaryStorage());
            os400SystemStatus.setCurrentUnprotectedStorageUsed(systemStatus.getCurrentUnprotectedStorageUsed());
            os400SystemStatus.setDateAndTimeStatusGathered(systemStatus.getDateAndTimeStatusGathered());
            os400SystemStatus.setMaximumUnprotectedStorageUsed(systemStatus.getMaximumUnprotectedStorageUsed());
            // The same pool helper used by copyToProxy, so both paths describe pools in the same
            // way.
            os400SystemStatus.setOS400SystemPools(getSystemPoolProxyList(systemStatus));
        }
        catch (Exception ex){
            // Any getter failure, including one from the pool helper, is rewrapped with this
            // message and the original as cause.
            String message = "Error retrieving system status information";
            throw new ResourceUnavailableException(message, ex);
        }
        finally {
            // Runs on success and on failure, returning the connection to the pool the superclass
            // manages.
            if(as400 != null) {
                releaseConnection(as400);
            }
        }
    }

    /**
     * Converts each SystemPool into an OS400SystemPoolProxy at the same index, so the output order
     * matches the order of the host's enumeration. If there are no pools, the result is a
     * zero-length array, not null.
     */
    private OS400SystemPoolProxy[] getSystemPoolProxyList(SystemStatus systemStatus) throws ResourceUnavailableException {
        SystemPool[] pools = getSystemPools(systemStatus);
        OS400SystemPoolProxy[] os400SystemPoolProxyList = new OS400SystemPoolProxy[pools.length];

        try {
            OS400SystemPoolProxy proxy = null;

            for (int i = 0; i < pools.length; i ++) {
                // A new proxy per pool, so array entries never share state.
                proxy  = new OS400SystemPoolProxy();
                proxy.setPoolIdentifier(pools[i].getPoolIdentifier());
                proxy.setPoolName(pools[i].getPoolName());
                proxy.setPoolDescription(pools[i].getDescription());
                proxy.setPoolSize(pools[i].getPoolSize());
                proxy.setReservedSize(pools[i].getReservedSize());
                proxy.setMaximumActiveThreads(pools[i].getMaximumActiveThreads());
                proxy.setActiveToIneligle(pools[i].getActiveToIneligible());
                proxy.setActiveToWait(pools[i].getActiveToWait());
                proxy.setWaitToIneligle(pools[i].getWaitToIneligible());
                proxy.setDatabaseFaults(pools[i].getDatabaseFaults());
                proxy.setDatabasePages(pools[i].getDatabasePages());
                proxy.setNonDatabaseFaults(pools[i].getNonDatabaseFaults());
                proxy.setNonDatabasePages(pools[i].getNonDatabasePages());
                proxy.setPagingOption(pools[i].getPagingOption());
                proxy.setSubsystemName(pools[i].getSubsystemName());

                os400SystemPoolProxyList[i] = proxy;
            }
        }
        catch (Exception ex) {
            // A failure on any pool discards the proxies already built; callers get either the
            // full list or an exception.
            throw new ResourceUnavailableException("Unable to get the pool proxy list.", ex);
        }

        return os400SystemPoolProxyList;
    }

    @SuppressWarnings("unchecked")
	private SystemPool[] getSystemPools(SystemStatus systemStatus) throws ResourceUnavailableException {

        SystemPool[] pools = null;

        try {
            List<Object> list = new ArrayList<Object>();
            // Drains the enumeration into a list first because its size is not known in advance,
            // then sizes the array from the list.
            Enumeration enumer = systemStatus.getSystemPools();
            while (enumer.hasMoreElements()) {
            	list.add(enumer.nextElement());
            }
            pools = new SystemPool[list.size()];
            // The array is already the exact size, so toArray fills it in place and no second
            // array is allocated.
            list.toArray(pools);
            return pools;

        }
        catch (Exception ex) {
            throw new ResourceUnavailableException("Unable to get a list of system pools.", ex);
        }
    }

    /* (non-Javadoc)
     * @see com.elratia.common.as400.dm.OS400SystemStatusDM#getSystemStatus(com.elratia.common.core.busobj.UserIdentity)
     */
    @Override
    public OS400SystemStatus getSystemStatus(final UserIdentity identity) throws ResourceUnavailableException {
        // Same behaviour as getOS400SystemStatus: a new object filled by one borrowed-connection
        // load.
        OS400SystemStatus os400SystemStatus = new OS400SystemStatus();
        loadSystemStatus(identity, os400SystemStatus);
        return os400SystemStatus;
    }
}
