/*
 * Runs a background thread that repeatedly fetches packet distributions with status 2, sorts them
 * and delivers each one that is due to its destination node. The destination's release, found by
 * getNetworkRelease, picks the delivery path. R10 or later goes through
 * PacketDistributionAM.install. Anything earlier goes through sendPacketToNetwork9, which uses
 * getTranslationProgram, translate and sendDataQueueEntry to translate each element and add it to
 * the comm queue. run waits on lockObject between passes for napTime, which loadDistributions
 * recomputes; wakeup cuts the wait short, and shutdown sets shuttingDown before waking the thread
 * so the loop exits.
 */
package com.elratia.network.module;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.IWakeup;
import com.elratia.common.core.network.LegacyPacketDistributor;
import com.elratia.common.core.network.ObjectID;
import com.elratia.common.core.network.PacketDistribution;
import com.elratia.common.core.network.PacketDistributionAM;
import com.elratia.common.core.network.PacketDistributionDM;
import com.elratia.common.core.network.PacketElement;
import com.elratia.common.core.network.PacketElementDM;
import com.elratia.common.core.network.ProductIID;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.dm.HostDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.QueuedCommunicationsDM;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostPeer;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PacketDistributionMonitoringThread extends Thread implements IWakeup {
    private static Logger logger = LogManager.getLogger(PacketDistributionMonitoringThread.class);

    /**
     * Longest wait between passes, in milliseconds since it is passed to Object.wait, taken from
     * the host config; also the default horizon for the next pass.
     */
    private long sleepTime;
    /**
     * Wait actually used by run; it starts equal to sleepTime, and each loadDistributions call
     * replaces it with a whole number of seconds no greater than sleepTime.
     */
    private long napTime;
    private HostPeer hostPeer;
    /**
     * Monitor shared by run's timed wait and wakeup's notifyAll.
     */
    private Object lockObject = new Object();
    /**
     * Set only by shutdown; checked at the top of each run iteration, before waiting, and before
     * each loadDistributions pass, so a running pass stops at its next pass boundary.
     */
    private boolean shuttingDown = false;
    private PacketDistributionDM packetDistDM;
    private PacketDistributionAM packetDistAM;
    private PacketElementDM packetElementDM;
    private QueuedCommunicationsDM queuedCommunicationsDM;
    /**
     * Library from the host config, handed to the legacy translator and used as the library of
     * each comm queue entry.
     */
    private String productLibrary;
    /**
     * Selects which set of data managers NetworkMRHelper returns, here and later for the product
     * instance and host lookups.
     */
    private String suffix;
    /**
     * Wall-clock milliseconds of the latest step; refreshed before and after each slow call so a
     * reader of getLastActivityTime sees progress even during a long pass.
     */
    private long lastActivityTime;

    /**
     * The only product name getTranslationProgram accepts, matched case-sensitively.
     */
    private static final String PRODUCT_ROBOT = "ROBOT";

    /**
     * Requires the peer's config to be a HostConfig, since it is cast without a check; the data
     * managers are resolved once here for the given suffix.
     */
    public PacketDistributionMonitoringThread(HostPeer hostPeer, String suffix) {
        this.hostPeer = hostPeer;
        this.suffix = suffix;

        HostConfig config = (HostConfig) hostPeer.getConfig();
        sleepTime = config.getPacketDistributionSleepWait();
        productLibrary = config.getLibrary();

        // Used unchanged while startup is incomplete or permission is denied, because
        // loadDistributions has not adjusted it yet; after a later skipped pass, the last computed
        // value is reused.
        napTime = sleepTime;

        packetDistDM = NetworkMRHelper.getPacketDistributionDM(suffix);
        packetDistAM = NetworkMRHelper.getPacketDistributionAM(suffix);
        packetElementDM = NetworkMRHelper.getPacketElementDM(suffix);
        queuedCommunicationsDM = NetworkMRHelper.getQueuedCommunicationsDM(suffix);
    }

    /**
     * Main thread method.
     * Continually process all unprocessed (future) Packet Distributions
     */
    public void run() {
        // Never set false, so the loop ends only through the shuttingDown check.
        boolean keepRunning = true;
        Thread currentThread = Thread.currentThread();
        currentThread.setName("Packet Distribution Monitoring Thread"); //for debugging
        // Runs below the normal thread priority of 5.
        currentThread.setPriority(3);
        logger.debug("Starting Packet Distribution Monitoring Thead...");

        while (keepRunning) {
            lastActivityTime = System.currentTimeMillis();

            if (shuttingDown) {
                break;
            }

            // Don't bother looking for distributions until all the components are wired up...
            if (!hostPeer.isModuleStartupComplete()) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Packet Distribution Monitoring Thread skipped wakeup...host module startup not complete");
                }
            }

            else if (hostPeer.getHostPermissions().isAllowed("Network.PACKETS")) {
                // load all the packet distributions currently pending in the system.
                try {
                    if (logger.isTraceEnabled()) {
                        logger.trace("Looking for Packet Distributions...");
                    }
                    // Only ResourceUnavailableException is caught here; it is logged and the
                    // thread still waits and tries again on the next pass.
                    loadDistributions();
                } catch (ResourceUnavailableException ex) {
                    logger.error("Error loading Packet Distributions.", ex);
                }
            } else if (logger.isDebugEnabled()) {
                logger.debug("Packet Distribution Monitoring Thread skipped wakeup...permission denied for PACKETS on this Host");
            }

            // We aren't done yet...so sleep some more...until the next wakeup() call.
            if (!shuttingDown) {
                // An interrupt or a spurious return only ends the wait early and leads to another
                // pass; the thread stops only through shuttingDown.
                try {
                    synchronized (lockObject) {
                        lastActivityTime = System.currentTimeMillis();
                        // Returns after napTime milliseconds, or earlier when wakeup calls
                        // notifyAll.
                        lockObject.wait(napTime);
                    }
                } catch (InterruptedException ie) {
                    //take no action...just continue
                } catch (Exception ex) {
                    logger.error("Error sleeping...", ex);
                }

                logger.trace("Packet Distribution Monitoring Thread wakeup requested.");
            }
        }

        logger.warn("Stopping Packet Distribution Monitoring!");
    }

    /**
     * Lets a thread waiting in run start its next pass at once. A call made while a pass is
     * running is not remembered, so the next wait still lasts the full napTime.
     */
    public void wakeup() {
        synchronized (lockObject) {
            try {
                lockObject.notifyAll();
            } catch (Exception ex) {
                logger.error("Error waking-up Packet Distribution Monitoring Thread.", ex);
            }
        }
    }

    public void shutdown() {
        // The flag is set before notifying, so the woken thread sees it and leaves instead of
        // running another pass.
        shuttingDown = true;
        wakeup(); //shake the thread awake so it will exit
    }

    public boolean isShuttingDown() {
        return shuttingDown;
    }

    public long getLastActivityTime() {
        return lastActivityTime;
    }

    /**
     * Repeats passes until a pass processes nothing, so a distribution that becomes due during a
     * pass is picked up straight away, while one that is due but fails is tried again after the
     * wait. It also sets napTime to the time until the earliest distribution that is not yet due,
     * capped at sleepTime.
     */
    private void loadDistributions() throws ResourceUnavailableException {
        // Both timestamps are mutated through setTime; their values after the last pass drive the
        // napTime calculation at the end.
        Timestamp now = new Timestamp(0L);
        Timestamp earliestNext = new Timestamp(0L);

        now.setTime(System.currentTimeMillis());
        // Default horizon: if nothing pending is dated sooner, the next pass comes after
        // sleepTime.
        earliestNext.setTime(now.getTime() + sleepTime);

        boolean keepLooking = true;
        // Each pass fetches again, so entries moved out of status 2 by the previous pass drop out
        // and newly due ones are seen.
        while (keepLooking && !shuttingDown) {
            lastActivityTime = System.currentTimeMillis();

            boolean foundAnyToProcess = false;
            if (logger.isDebugEnabled()) {
                logger.debug("Retrieving Packet Distributions waiting to be processed.");
            }

            PacketDistribution[] waitingPacketDists = null;
            boolean includeLegacy = false;
            try {
                // Fetches every distribution with status 2, leaving out legacy ones;
                // NoDataException is the normal nothing-waiting case and, like any other error,
                // ends the pass loop.
                waitingPacketDists = packetDistDM.getListByStatus(2, includeLegacy);
            } catch (NoDataException ex) {
                if (logger.isDebugEnabled()) {
                    logger.debug("No Packet Distributions found waiting to be processed.");
                }
                keepLooking = false;
            } catch (Exception ex) {
                logger.error("Error retrieving Packet Distributions waiting to be processed.", ex);
                keepLooking = false;
            }

            // After an empty or failed fetch, napTime uses the times left by the previous pass, or
            // the initial defaults.
            if (waitingPacketDists == null || waitingPacketDists.length == 0) {
                keepLooking = false;
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("Found " + waitingPacketDists.length + " Packet Distribution(s) waiting to be processed.");
                }

                //Install-now distributions first, then ascending order of install date/time.
                Arrays.sort(waitingPacketDists,
                        new Comparator() {
                            public int compare(Object o1, Object o2) {
                                PacketDistribution pd1 = (PacketDistribution) o1;
                                PacketDistribution pd2 = (PacketDistribution) o2;

                                Timestamp t1 = pd1.getInstallDateTime();
                                Timestamp t2 = pd2.getInstallDateTime();

                                // The install-now flag decides first, and install time decides
                                // between two of the same kind. Example: A install-now at 10:05, B
                                // at 09:00, C at 09:30 sort as A, B, C.
                                if (pd1.isInstallNow() && !pd2.isInstallNow()) {
                                    return -1;
                                } else if (pd2.isInstallNow() && !pd1.isInstallNow()) {
                                    return 1;
                                } else if (t1.before(t2)) {
                                    return -1;
                                } else if (t1.after(t2)) {
                                    return 1;
                                } else {
                                    return 0;
                                }
                            }

                            // Has no effect on the sort, which calls only compare.
                            public boolean equals(Object other) {
                                return false;
                            }
                        }
                );

                // Now is taken after the fetch and sort so due checks use the current time.
                now.setTime(System.currentTimeMillis());
                logger.trace("NOW is [" + now + "]");

                // Reset each pass so an earliest time left from an earlier pass is not reused.
                earliestNext.setTime(now.getTime() + sleepTime);

                for (int i = 0; i < waitingPacketDists.length; i++) {
                    lastActivityTime = System.currentTimeMillis();

                    PacketDistribution pd = waitingPacketDists[i];

                    // Because install-now entries sort first and the rest ascend by time, the
                    // first entry not yet due means all later ones are not due either; the loop
                    // stops and that install time becomes the next wake-up target.
                    if (!pd.isInstallNow() && pd.getInstallDateTime().after(now)) {
                        if (logger.isTraceEnabled()) {
                            logger.trace("[" + (i + 1) + "/" + waitingPacketDists.length + "]: Pkt " + pd.getPacketOID() + " Dist " + pd.getObjectIDInt() + " Not time to distribute yet. (" + pd.getInstallDateTime() + ")");
                        }

                        earliestNext.setTime(pd.getInstallDateTime().getTime());
                        break;
                    } else {
                        try {
                            if (logger.isTraceEnabled()) {
                                if (pd.isInstallNow()) {
                                    logger.trace("[" + (i + 1) + "/" + waitingPacketDists.length + "]: Pkt " + pd.getPacketOID() + " Dist " + pd.getObjectIDInt() + " Time to distribute! (Install NOW selected.)");
                                } else {
                                    logger.trace("[" + (i + 1) + "/" + waitingPacketDists.length + "]: Pkt " + pd.getPacketOID() + " Dist " + pd.getObjectIDInt() + " Time to distribute! (" + pd.getInstallDateTime() + ")");
                                }
                            }
                            if (logger.isDebugEnabled()) {
                                logger.debug("Processing Packet Distrubtion with OID " + pd.getObjectIDInt() + " for Packet with OID " + pd.getPacketOID() + " to Node " + pd.getDestinationName() + " with PIID " + pd.getDestinationPIID());
                            }

                            // A null release means the destination could not be resolved. The
                            // distribution is then skipped without any change and will be fetched
                            // again after the next wait.
                            String destNetworkRelease = getNetworkRelease(pd);

                            if (destNetworkRelease != null) {
                                logger.trace("Destination node is release " + destNetworkRelease);
                                // Releases before R10 are handled by the Network 9 mechanism.
                                if (destNetworkRelease.compareTo("R10") >= 0) {
                                    lastActivityTime = System.currentTimeMillis();

                                    // If install throws, foundAnyToProcess is not set for this
                                    // entry and the catch below logs the error; later entries in
                                    // the same pass are still tried.
                                    packetDistAM.install(pd);

                                    lastActivityTime = System.currentTimeMillis();
                                } else {
                                    /*
                                     * This method handles the following steps for each packet element:
                                     *
                                     * 1. Get the translation program name for each element
                                     * 2. Call the translator and get the data
                                     * 3. Write entry to collector process
                                     */
                                    lastActivityTime = System.currentTimeMillis();

                                    sendPacketToNetwork9(pd); //add an entry to the data queue for the collector process to pick up and process

                                    lastActivityTime = System.currentTimeMillis();
                                }
                                // Marks progress so another pass runs; a pass where every due
                                // entry fails or is skipped ends the loop, and those entries wait
                                // for the next pass.
                                foundAnyToProcess = true;
                            }
                        } catch (Exception ex) {
                            logger.error("Error processing Packet Distribution", ex);
                        }
                    }
                }

                if (!foundAnyToProcess) {
                    keepLooking = false;
                }
            }
        }

        lastActivityTime = System.currentTimeMillis();

        // Gap to the earliest future install, rounded to the next whole second: 2500 ms gives
        // (2+1)*1000 = 3000, and an exact 3000 gives 4000.
        napTime = (earliestNext.getTime() - now.getTime());
        napTime = 1000 * ((napTime / 1000) + 1); //number of milliseconds (adjusted so nap is no less than 1 second)

        // Example: with sleepTime 60000 and no future entries the gap is 60000, which rounds to
        // 61000 and is cut back to 60000.
        if (napTime > sleepTime) {
            napTime = sleepTime;
        }

        if (logger.isTraceEnabled()) {
            logger.trace("Distribution thread will sleep for " + (napTime / 1000) + " seconds.");
        }
    }

    /**
     * Moves the distribution to status 3 and saves it before any element is sent, so the next
     * status-2 fetch no longer returns it even if a later step fails. An element whose translation
     * yields null is skipped. An unknown product or element type aborts the remaining elements
     * with ActionFailedException, and elements already queued stay queued.
     */
    private void sendPacketToNetwork9(PacketDistribution pd) throws ActionFailedException {
        logger.trace("Sending packet to Network 9 Node " + pd.getDestinationName());

        lastActivityTime = System.currentTimeMillis();

        try {
            logger.trace("Updating Packet Distribution Status to " + pd.getStatusString());
            pd.setStatus(3);

            packetDistDM.save(pd);
        } catch (Exception ex) {
            throw new ActionFailedException("Error updating Packet Distribution Status", ex);
        }

        // Get the packet elements for use to call translators
        PacketElement[] pe = null;

        try {
            logger.trace("Retrieving Packet Elements for Packet with OID " + pd.getPacketOID());
            pe = packetElementDM.getListByPacket(new ObjectID(pd.getPacketOID()));
        } catch (Exception ex) {
            throw new ActionFailedException("Error retrieving Packet Elements", ex);
        }

        if (pe.length > 0) {
            for (int i = 0; i < pe.length; i++) {
                PacketElement packetElement = pe[i];
                byte[] bytes = packetElement.getPayloadByteArray();

                try {
                    String pgmName = getTranslationProgram(pd.getProductName(), packetElement.getElementType());

                    //Use translator
                    byte[] packetData = translate(pgmName, bytes);

                    if (packetData != null) {

                        sendDataQueueEntry(pd.getDestinationName(), packetData);

                    }
                } catch (Exception ex) {
                    throw new ActionFailedException("Error processing Packet Elements", ex);
                }

            }
        }
    }

    // Maps a product's packet element type to its translation program; only ROBOT is supported.
    private String getTranslationProgram(String product, String elementType) {
        lastActivityTime = System.currentTimeMillis();

        // The product must match exactly, while the element type ignores case, so "calendar
        // object" maps like "Calendar Object"; anything else throws IllegalArgumentException,
        // which sendPacketToNetwork9 wraps.
        if (product.equals(PRODUCT_ROBOT)) {
            if (elementType.equalsIgnoreCase("Calendar Object")) {
                return "RBT7607";
            } else if (elementType.equalsIgnoreCase("Date Object")) {
                return "RBT7612";
            } else if (elementType.equalsIgnoreCase("Job Environment")) {
                return "RBT7613";
            } else if (elementType.equalsIgnoreCase("Library List")) {
                return "RBT7616";
            } else if (elementType.equalsIgnoreCase("OPAL Data Area")) {
                return "RBT7606";
            } else if (elementType.equalsIgnoreCase("OPAL Object")) {
                return "RBT7620";
            } else if (elementType.equalsIgnoreCase("OPAL Table")) {
                return "RBT7631";
            } else if (elementType.equalsIgnoreCase("Prerequisites")) {
                return "RBT7604";
            } else if (elementType.equalsIgnoreCase("Query Object")) {
                return "RBT7624";
            } else if (elementType.equalsIgnoreCase("Reserved Cmd Var")) {
                return "RBT7628";
            } else if (elementType.equalsIgnoreCase("Schedule Job")) {
                return "RBT7633";
            } else if (elementType.equalsIgnoreCase("Shared Command Set")) {
                return "RBT7608";
            } else {
                throw new IllegalArgumentException("Can't process packet element type " + elementType + " for product " + product);
            }

        } else {
            throw new IllegalArgumentException("Can't process packet element for product " + product);
        }
    }

    /**
     * Only program names starting with RBT are translated, by the registered manager whose name
     * starts with SCHEDULE.LegacyPacketDistributor. Any failure in the try, including when no such
     * manager was found, is logged and returns null, which the caller treats as skip this element.
     */
    private byte[] translate(String pgmName, byte[] bytes) {
        LegacyPacketDistributor lpd = null;

        lastActivityTime = System.currentTimeMillis();

        if (pgmName.startsWith("RBT")) {
            lpd = (LegacyPacketDistributor) ManagerRegistry.getManagerStartsWith("SCHEDULE.LegacyPacketDistributor");
            if (lpd == null) {
                logger.warn("Couldn't get a LegacyPacketDistributor for Robot Schedule");
            }
            try {
                // Decoding here and getBytes below both use the platform default charset.
                String stringIn = new String(bytes);
                String stringOut = lpd.translateEntry(pgmName, stringIn, productLibrary);
                return stringOut.getBytes();
            } catch (Exception ex) {
                logger.warn("Not able to translate packet entry", ex);
                return null;
            }
        } else {
            logger.warn("Couldn't get a LegacyPacketDistributor for " + pgmName);
            return null;
        }
    }

    /**
     * Adds one comm queue entry under productLibrary for the named system. Failures are logged and
     * not rethrown, so the caller goes on to the next element; the boolean result is only traced.
     */
    private void sendDataQueueEntry(String toSystem, byte[] packetData) {
        try {
            logger.debug("Sending packet data to comm queue processing file RBNMQ");

            lastActivityTime = System.currentTimeMillis();

            boolean added = queuedCommunicationsDM.addCommQueueEntry(productLibrary, toSystem, packetData);
            logger.trace(" ## System name:     " + toSystem);
            logger.trace(" ## Result of call:  " + added);
        } catch (Exception ex) {
            logger.warn("Unable to send packet data to " + toSystem, ex);
        }
    }

    /**
     * Returns the relmod of the network product that serves the destination, or null when any
     * lookup fails. When the target host SIID is -11, it goes from the destination product
     * instance to its node's product instance. Otherwise it scans the hosts from getList(true) and
     * reads the product instance of the first host whose system IID equals the target SIID.
     */
    private String getNetworkRelease(PacketDistribution pd) {

        ProductInstanceDM productInstanceDM = NetworkMRHelper.getProductInstanceDM(suffix);
        ProductIID piid = new ProductIID(pd.getDestinationPIID());
        ProductInstance productInstance = null;

        lastActivityTime = System.currentTimeMillis();

        if (pd.getTargetHostSIID() == -11) {
            // Look up the release of the network node that owns the destination product.
            try {
                productInstance = productInstanceDM.get(piid);
            } catch (Exception ex) {
                logger.debug("Couldn't find information for Product piid=" + piid.getID(), ex);
                return null;
            }

            // The destination's node product IID leads to the network node whose release decides
            // the delivery path.
            ProductIID netpiid = new ProductIID(productInstance.getNodeProductIID());
            ProductInstance netNodeInstance = null;
            try {
                netNodeInstance = productInstanceDM.get(netpiid);
                return netNodeInstance.getRelmod();
            } catch (Exception ex) {
                logger.debug("Couldn't find information for Network Node piid=" + netpiid.getID(), ex);
                return null;
            }
        } else {
            HostDM hostDM = NetworkMRHelper.getHostDM(suffix);
            Host[] host = null;
            try {
                host = hostDM.getList(true);
            } catch (Exception ex) {
                logger.debug("Couldn't find information for Network Host on system siid=" + pd.getTargetHostSIID(), ex);
                return null;
            }

            for (int i = 0; i < host.length; i++) {
                // The first matching host decides; if none matches, control falls through to the
                // log and null below.
                if (host[i].getSystemIID() == pd.getTargetHostSIID()) {
                    piid = host[i].getProductIID();
                    ProductInstance netHostInstance = null;
                    try {
                        netHostInstance = productInstanceDM.get(piid);
                        return netHostInstance.getRelmod();
                    } catch (Exception ex) {
                        logger.debug("Couldn't find information for Network Host on system siid=" + pd.getTargetHostSIID(), ex);
                        return null;
                    }
                }
            }

            logger.debug("Couldn't find information for Network Host on system siid=" + pd.getTargetHostSIID());
            return null;
        }
    }
}
