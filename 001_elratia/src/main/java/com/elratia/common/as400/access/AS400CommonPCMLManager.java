/*
 * Runs lookups for the system name and the partition number through a PCML document. The instance
 * methods borrow a pooled connection, lock the shared document, point it at that connection, and
 * hand off to private static helpers. The public static variants build a new document for a
 * caller-supplied connection, so they share no lock or cache with instances. The partition helper
 * reads the value from the OS400System of a registry manager whose name starts with
 * "COMMON.OS400SupportDM".
 */
package com.elratia.common.as400.access;

import com.elratia.common.as400.busobj.OS400System;
import com.elratia.common.as400.dm.IAS400CommonPCMLManager;
import com.elratia.common.as400.dm.OS400SupportDM;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.util.ValidationHelper;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.data.PcmlException;
import com.ibm.as400.data.ProgramCallDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AS400CommonPCMLManager extends AbstractProgramCallManager implements IAS400CommonPCMLManager {
    private static final Logger logger = LogManager.getLogger(AS400CommonPCMLManager.class);

    /**
     * Null until the first successful instance lookup of the system name; after that,
     * retrieveSystemName returns it without borrowing a connection.
     */
    private String cachedName;

    /**
     * Resource name of the PCML definition, loaded through this class's class loader.
     */
    private static final String PCML_RESOURCE = "com.elratia.common.as400.access.common";

    /**
     * AS400CommonPCMLManager constructor.
     * 
     * @param nameOfThisManager The name of this manager.
     * @param nameOfPool The name of the pool this manager will use to get AS400 connections.
     * @throws PcmlException
     */
    public AS400CommonPCMLManager(String nameOfThisManager, String nameOfPool) throws PcmlException {
        super(PCML_RESOURCE, nameOfPool);
        this.setName(nameOfThisManager);
    }

    @Override
    public int retrievePartitionNumber() throws ResourceUnavailableException {
        WrappedAS400 as400 = null;

        try {
            // The document is shared by all callers and setSystem changes it, so the borrow,
            // setSystem and call run under one lock. Without it, another thread could swap the
            // system between setSystem and the program call.
            synchronized (this.pcml) {
                as400 = this.borrowConnection();

                // The wrapper is cast to the toolbox class it extends, so the document runs its
                // programs on the borrowed connection.
                if (as400 instanceof WrappedAS400Secure)
                    this.pcml.setSystem((SecureAS400) as400);
                else
                    this.pcml.setSystem((AS400) as400);

                return retrievePartitionNumber(this.pcml);
            }
        } catch (ResourceUnavailableException ex) {
            // Rethrown as it is so it is not wrapped a second time; any other exception is wrapped
            // with the partition message.
            throw ex;
        } catch (Exception ex) {
            throw new ResourceUnavailableException("Unable to retrieve the partition number.", ex);
        } finally {
            // Null when borrowConnection threw, so nothing is returned to the pool in that case.
            if (as400 != null)
                this.releaseConnection(as400);
        }
    }

    @Override
    public String retrieveSystemName() throws ResourceUnavailableException {
        if (this.cachedName != null)
            return this.cachedName;

        WrappedAS400 as400 = null;

        try {
            synchronized (this.pcml) {
                as400 = this.borrowConnection();

                if (as400 instanceof WrappedAS400Secure)
                    this.pcml.setSystem((SecureAS400) as400);
                else
                    this.pcml.setSystem((AS400) as400);

                this.cachedName = AS400CommonPCMLManager.retrieveSystemName(this.pcml);

                return this.cachedName;
            }
        } finally {
            if (as400 != null)
                this.releaseConnection(as400);
        }
    }

    public static String retrieveSystemName(AS400 as400) throws ResourceUnavailableException {
        ValidationHelper.checkForNull("As400", as400);
        ProgramCallDocument pcml = null;

        try {
            // A fresh document is built on each call, so nothing is cached for callers of this
            // static variant.
            pcml = new ProgramCallDocument(as400, PCML_RESOURCE, AS400CommonPCMLManager.class.getClassLoader());
        } catch (Exception ex) {
            throw new ResourceUnavailableException("Unable to load the PCML resource.", ex);
        }

        return AS400CommonPCMLManager.retrieveSystemName(pcml);
    }

    private static String retrieveSystemName(ProgramCallDocument pcml) throws ResourceUnavailableException {
        try {
            // Calls program RSL0010 and returns its "sysname" output as a string.
            Object value = AbstractProgramCallManager.doCallAndReturn(pcml, "RSL0010", "sysname");
            return value.toString();
        } catch (ResourceUnavailableException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new ResourceUnavailableException("Unable to retrieve the system name.", ex);
        }
    }

    public static int retrievePartitionNumber(WrappedAS400 as400) throws ResourceUnavailableException {
        ValidationHelper.checkForNull("As400", as400);

        if (as400 == null)
            throw new IllegalArgumentException("The AS400 passed in is null.");

        ProgramCallDocument pcml = null;
        try {
            if (as400 instanceof WrappedAS400Secure)
                pcml = new ProgramCallDocument((SecureAS400) as400, PCML_RESOURCE,
                        AS400CommonPCMLManager.class.getClassLoader());
            else
                pcml = new ProgramCallDocument((AS400) as400, PCML_RESOURCE,
                        AS400CommonPCMLManager.class.getClassLoader());
        } catch (Exception ex) {
            throw new ResourceUnavailableException("Unable to load the PCML resource.", ex);
        }

        return AS400CommonPCMLManager.retrievePartitionNumber(pcml);
    }

    private static int retrievePartitionNumber(ProgramCallDocument pcml) throws ResourceUnavailableException {
        try {
            // Any exception here, including a ResourceUnavailableException, a failed cast or a
            // null manager, is wrapped in a new ResourceUnavailableException.
            OS400SupportDM os400SupportPCML = (OS400SupportDM) ManagerRegistry
                    .getManagerStartsWith("COMMON.OS400SupportDM");
            OS400System os400 = os400SupportPCML.getOS400System();
            int partition = os400.getPartition();

            // The guard skips building the message string when trace logging is off.
            if (logger.isTraceEnabled())
                logger.trace("Partition retrieved: " + partition);

            return partition;
        } catch (Exception ex) {
            throw new ResourceUnavailableException("Unable to retrieve the partition number.", ex);
        }
    }
}
