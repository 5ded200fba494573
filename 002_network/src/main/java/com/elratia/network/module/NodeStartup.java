/*
 * Brings a network node up around a given NodePeer and owns every background worker it starts. The
 * constructor registers the node and host info managers and a login handler, and writes the system
 * and product instance IDs to the configuration data area. It then starts workers in a fixed
 * order, some gated by configuration flags and some by whether a product has instances on this
 * system. Each start method can be called again later: it replaces its worker only when none
 * exists or the old one has died without being told to shut down, and it hands the new worker to
 * the notification and health monitors if they exist. Workers started before those two monitors
 * reach them through their constructors instead, and the constructor ends by checking for a
 * shutdown request made during startup.
 */
package com.elratia.network.module;

import com.elratia.common.as400.access.AS400LoginHandlerAM;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.dm.ILoginHandlerAM;
import com.elratia.common.core.network.IProductMetricsDM;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.processor.CommandResponse;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.dm.DiskPerformanceMetricsDM;
import com.elratia.network.core.dm.IConfigurationDataAreaManager;
import com.elratia.network.core.dm.IShutdownDataAreaManager;
import com.elratia.network.core.dm.MemoryPerformanceMetricsDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.SystemPerformanceMetricsDM;
import com.elratia.network.module.dm.NetworkHostInfoManager;
import com.elratia.network.module.dm.NetworkNodeInfoManager;
import com.elratia.network.peer.NodeConfig;
import com.elratia.network.peer.NodePeer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The main Node startup class...it starts the necessary monitoring threads
 * depending on the configuration/installed products.
 */
public class NodeStartup {
    private static Logger logger = LogManager.getLogger(NodeStartup.class);

    /**
     * Passed to every worker this class creates; also used after startup to send pending statuses
     * and, on an early shutdown request, to reach the host and shut the peer down.
     */
    private NodePeer nodePeer;
    /**
     * Taken from the peer in the constructor; its flags decide which optional workers start, and
     * it supplies the instance IDs and the response wait used when disconnecting.
     */
    private NodeConfig config;

    private StatusMonitoringThread statusThread;
    /**
     * Handed to every product metrics collection thread when that thread is built, so it must be
     * started first; it stays null when product metrics are disabled in the configuration.
     */
    private ProductMetricsMonitoringThread productMetricsThread;
    /**
     * Handed to the performance collection and summarization threads, which the constructor starts
     * right after this one.
     */
    private PerformanceMetricsMonitoringThread performanceMetricsThread;
    /**
     * The console merge monitor is a Runnable run by the plain Thread in consoleMergeThread; the
     * restart guard tests that wrapper's liveness, and the health monitor receives both objects.
     */
    private ConsoleMergeRequestMonitoringThread consoleMergeRequestThread = null;
    private Thread consoleMergeThread = null;
    /**
     * Same pairing as the console fields: a Runnable monitor plus the Thread that runs it, both
     * null until Reports is found installed.
     */
    private ReportsMergeRequestMonitoringThread reportsMergeRequestThread = null;
    private Thread reportsMergeThread = null;
    /**
     * Unlike the console and reports monitors, this one is started directly and follows the same
     * restart guard as the other workers.
     */
    private ScheduleMergeRequestMonitoringThread scheduleMergeRequestThread = null;
    private LegacyDQProcessingThread legacyDQProcessingThread;
    private NodeValidationServerThread nodeValidationServerThread;
    private LegacyPacketStatusThread legacyPacketStatusThread;
    /**
     * One product metrics collector per product; each stays null when product metrics are
     * disabled, and all but the network one also stay null when their product has no instance on
     * this system.
     */
    private ProductMetricsDataCollectionThread networkProductMetricsDataCollectionThread = null;
    private ProductMetricsDataCollectionThread consoleProductMetricsDataCollectionThread = null;
    private ProductMetricsDataCollectionThread scheduleProductMetricsDataCollectionThread = null;
    private ProductMetricsDataCollectionThread saveProductMetricsDataCollectionThread = null;
    private ProductMetricsDataCollectionThread reportsProductMetricsDataCollectionThread = null;
    /**
     * The collection and summarization threads are both built from the same three performance
     * metrics managers and both link to performanceMetricsThread.
     */
    private PerformanceMetricsDataCollectionThread performanceMetricsDataCollectionThread = null;
    private PerformanceMetricsDataSummarizationThread performanceMetricsDataSummarizationThread = null;
    /**
     * Created after most workers so its constructor receives them; workers restarted later reach
     * it through setters, which the start methods call only when this field is non-null.
     */
    private NodeNotificationServerThread notificationThread;
    /**
     * Created last and at most once; its constructor receives every other worker, both merge
     * wrapper threads and this object.
     */
    private NodeHealthMonitoringThread healthMonitoringThread;
    /**
     * Copy of the configured library, used as the key suffix for registry lookups and passed to
     * every worker and helper this class creates.
     */
    private String suffix;

    /**
     * Constructor.
     * 
     * @param nodePeer
     *            the Node Peer monitoring the Network Node
     */
    public NodeStartup(NodePeer nodePeer) {
        logger.info("The Network Node is starting up...");
        // A null peer stops construction before any manager is registered or any thread started.
        if (nodePeer == null) {
            throw new NullPointerException("Node Peer passed in is null.");
        }

        this.nodePeer = nodePeer;
        // The cast requires the peer's configuration to be a NodeConfig; any other type throws
        // ClassCastException here and the node never starts.
        this.config = (NodeConfig) nodePeer.getConfig();

        // The suffix is fixed here, before anything below uses it, and it never changes afterward.
        String library = config.getLibraryOrDefault();
        suffix = library;

        // Both info managers are registered before any lookup or worker start below, so they are
        // already in the registry when those run.
        IAbstractManager mgr = new NetworkNodeInfoManager(nodePeer, library);
        ManagerRegistry.registerManager(mgr);

        mgr = new NetworkHostInfoManager(nodePeer, library);
        ManagerRegistry.registerManager(mgr);

        // A failure to register the login handler is logged and startup continues with every other
        // step unaffected.
        try {
            startLoginHandler();
        } catch (Exception ex) {
            logger.error(
                    "Unable to startup the user authentication component.\nGUI users may not be able to start/stop nodes and get node server information.",
                    ex);
        }

        // Update the RBNCONFIG data area with this Node's Configuration
        try {
            logger.debug("Updating RBNCONFIG with Node Configuration.");
            // Any exception from the lookup, the cast or either save is logged and startup goes
            // on; the system ID is saved before the product ID, so a failure on the second save
            // leaves only the first one written.
            IConfigurationDataAreaManager dataAreaDM = (IConfigurationDataAreaManager) ManagerRegistry
                    .getManager("NETWORK.IConfigurationDataAreaManagerDM", suffix);

            dataAreaDM.saveSystemInstanceID(new SystemIID(config.getSystemIID()));
            dataAreaDM.saveProductInstanceID(new ProductIID(config.getProductIID()));
        } catch (Exception ex) {
            logger.error("Error updating the Node Configuration Data Area.", ex);
        }

        // Start Threads

        if (config.isDoStatuses()) {
            // Started before the notification and health monitors so the running thread is passed
            // to their constructors.
            startStatusMonitoring();
        } else {
            logger.warn(
                    "Status Monitoring will not be started!  This feature was overridden in the Node Configuration.");
        }

        // Monitoring starts before collection because each collector is linked to
        // productMetricsThread when it is built; with the flag off, both steps are skipped and
        // that field stays null.
        if (config.isDoProductMetrics()) {
            startProductMetricsMonitoring();
            startProductMetricsDataCollection();
        } else {
            logger.warn(
                    "Product Metrics Monitoring will not be started!  This feature was overridden in the Node Configuration.");
        }

        // Performance Metrics monitoring always runs
        startPerformanceMetricsMonitoring();
        // Collection and summarization follow monitoring for the same reason: both are linked to
        // performanceMetricsThread at construction.
        startPerformanceMetricsDataCollection();
        startPerformanceMetricsDataSummarization();

        // Node validation has no configuration flag and always gets a start attempt.
        startNodeValidation();

        if (config.isDoEnterpriseStatusSupport()) {
            // The legacy DQ processing thread is gated by the enterprise status flag, not by a
            // legacy flag of its own.
            startLegacyStatusMonitoring();
        } else {
            logger.warn(
                    "Enterprise Status Monitoring will not be started!  This feature was overridden in the Node Configuration.");
        }

        if (config.isDoLegacyPacketStatuses()) {
            startLegacyPacketStatusMonitoring();
        } else {
            logger.warn(
                    "Legacy Packet Status Monitoring will not be started!  This feature was overridden in the Node Configuration.");
        }

        // Merge monitoring has no configuration flag; each of the three monitors checks for its
        // own product's installation instead.
        startMergeMonitoring();

        // Started after every worker it takes in its constructor; workers skipped because of
        // configuration or a missing product are passed as null.
        startNotification();

        if (config.isDoNetworkHealthMonitoring()) {
            // Last to start, so every field it receives already holds its final startup value;
            // because this monitor and the notification thread were null until now, no setter call
            // in the earlier start methods ran during construction.
            startNetworkHealthMonitor();
        } else {
            logger.warn(
                    "Network Health Monitoring will not be started!  This feature was overridden in the Node Configuration.");
        }

        // This is logged before pending statuses go out and before the shutdown check, so it does
        // not mean the node will keep running.
        logger.info("The Network Node startup completed.");

        // Send any pending statuses.
        nodePeer.sendPendingStatuses();

        // Check if a shutdown of the node was requested while the node was starting up
        IShutdownDataAreaManager shutdownDM = NetworkMRHelper.getShutdownDataAreaManager(suffix);

        // Defaults to false, so an error while reading the shutdown flag leaves the node running.
        boolean shutdownNode = false;
        try {
            shutdownNode = shutdownDM.isShutdownNode();
        } catch (Exception ex) {
            logger.error("Error checking if the Node should shutdown.", ex);
        }

        if (shutdownNode) {
            logger.warn("A shutdown of the Node was requested while the Node was starting...the Node will now shutdown!");

            // The host is told first, while the peer is still connected, then every worker is
            // stopped, and only then is the peer itself shut down.
            sendDisconnectingCommand();
            shutdown();

            nodePeer.shutdownNodePeer(false);
        }
    }

    /**
     * Start all the collection threads for Product Metric data.
     */
    public void startProductMetricsDataCollection() {
        // This order decides which collector starts first; each call checks its own product and
        // catches its own errors, so one missing or failing product does not keep the rest from
        // starting.
        startScheduleProductMetricsDataCollection();
        startConsoleProductMetricsDataCollection();
        startNetworkProductMetricsDataCollection();
        startSaveProductMetricsDataCollection();
        startReportsProductMetricsDataCollection();
    }

    /**
     * Start the Data Collection thread for Console's Product Metric data.
     */
    public void startConsoleProductMetricsDataCollection() {
        // Builds a new collector only if none exists, or if the old one is no longer alive and was
        // not asked to shut down. Example: a thread that ended by itself has isAlive false and
        // isShuttingDown false, so the condition is true and a replacement starts; a thread
        // stopped through shutdown() is not replaced.
        if (consoleProductMetricsDataCollectionThread == null || (
                !consoleProductMetricsDataCollectionThread.isAlive() && !consoleProductMetricsDataCollectionThread.isShuttingDown())) {
            logger.debug("Checking for Robot Console Installation...");
            // Installation is looked up again on every call rather than cached, so a later call
            // picks up a product installed after startup.
            if (!isProductInstalled("CON")) {
                logger.debug(
                        "Robot Console is not installed...Product Metrics Data Collection will not be started for this product");
            } else {
                logger.info("Starting Robot Console Product Metrics Data Collection...");
                try {
                    // Looked up by name alone; any exception from here through start() is logged
                    // and swallowed, so the node carries on without this collector.
                    IProductMetricsDM metricsDM = (IProductMetricsDM) ManagerRegistry.getManagerOrFail("CONSOLE.ConcreteProductMetricsDM");

                    consoleProductMetricsDataCollectionThread = new ProductMetricsDataCollectionThread(nodePeer, "CON", "CONSOLE",
                            metricsDM, suffix);
                    // Links the collector to productMetricsThread as it stands at this moment,
                    // which is null if product metrics monitoring was never started.
                    consoleProductMetricsDataCollectionThread.setProductMetricsMonitoringThread(productMetricsThread);
                    consoleProductMetricsDataCollectionThread.start();

                    // Only calls made after construction reach these setters, since both monitors
                    // are null while the constructor runs; they point the monitors at the
                    // replacement collector.
                    if (notificationThread != null) {
                        notificationThread.setConsoleProductMetricsDataCollectionThread(consoleProductMetricsDataCollectionThread);
                    }

                    if (healthMonitoringThread != null) {
                        healthMonitoringThread.setConsoleProductMetricsDataCollectionThread(consoleProductMetricsDataCollectionThread);
                    }
                } catch (Exception ex) {
                    logger.error("Error Starting Robot Console Product Metrics Data Collection!", ex);
                }
            }
        }
    }

    /**
     * Start the Data Collection thread for Network's Product Metric data.
     */
    public void startNetworkProductMetricsDataCollection() {
        // Unlike the other product collectors there is no installation check, so this collector
        // starts whenever the guard passes.
        if (networkProductMetricsDataCollectionThread == null || (
                !networkProductMetricsDataCollectionThread.isAlive() && !networkProductMetricsDataCollectionThread.isShuttingDown())) {
            logger.info("Starting Robot Network Product Metrics Data Collection...");
            try {
                // This is the only product metrics lookup that includes the suffix; the console,
                // schedule, save and reports lookups pass the name alone.
                IProductMetricsDM metricsDM = (IProductMetricsDM) ManagerRegistry.getManagerOrFail("NETWORK.ConcreteProductMetricsDM", suffix);

                // Built with codes NOD and NETNODE, which appear nowhere else in this class, not
                // even in an installation check.
                networkProductMetricsDataCollectionThread = new ProductMetricsDataCollectionThread(nodePeer, "NOD", "NETNODE",
                        metricsDM, suffix);
                networkProductMetricsDataCollectionThread.setProductMetricsMonitoringThread(productMetricsThread);
                networkProductMetricsDataCollectionThread.start();

                if (notificationThread != null) {
                    notificationThread.setNetworkProductMetricsDataCollectionThread(networkProductMetricsDataCollectionThread);
                }

                if (healthMonitoringThread != null) {
                    healthMonitoringThread.setNetworkProductMetricsDataCollectionThread(networkProductMetricsDataCollectionThread);
                }
            } catch (Exception ex) {
                logger.error("Error Starting Robot Network Product Metrics Data Collection!", ex);
            }
        }
    }

    /**
     * Start the Data Collection thread for Schedule's Product Metric data.
     */
    public void startScheduleProductMetricsDataCollection() {
        if (scheduleProductMetricsDataCollectionThread == null || (
                !scheduleProductMetricsDataCollectionThread.isAlive() && !scheduleProductMetricsDataCollectionThread.isShuttingDown())) {
            logger.debug("Checking for Robot Schedule Installation...");
            // Schedule is checked under code RBT, the same code its merge monitor checks, so the
            // two checks run independently of each other.
            if (!isProductInstalled("RBT")) {
                logger.debug(
                        "Robot Schedule is not installed...Product Metrics Data Collection will not be started for this product");
            } else {
                logger.info("Starting Robot Schedule Product Metrics Data Collection...");
                try {
                    IProductMetricsDM metricsDM = (IProductMetricsDM) ManagerRegistry.getManagerOrFail("SCHEDULE.ConcreteProductMetricsDM");

                    // If the constructor throws, the field keeps its previous value; the catch
                    // below only logs.
                    scheduleProductMetricsDataCollectionThread = new ProductMetricsDataCollectionThread(nodePeer, "RBT",
                            "SCHEDULE", metricsDM, suffix);
                    scheduleProductMetricsDataCollectionThread.setProductMetricsMonitoringThread(productMetricsThread);
                    scheduleProductMetricsDataCollectionThread.start();

                    if (notificationThread != null) {
                        notificationThread.setScheduleProductMetricsDataCollectionThread(scheduleProductMetricsDataCollectionThread);
                    }

                    if (healthMonitoringThread != null) {
                        healthMonitoringThread.setScheduleProductMetricsDataCollectionThread(scheduleProductMetricsDataCollectionThread);
                    }
                } catch (Exception ex) {
                    logger.error("Error Starting Robot Schedule Product Metrics Data Collection!", ex);
                }
            }
        }
    }

    /**
     * Start the Data Collection thread for Save's Product Metric data.
     */
    public void startSaveProductMetricsDataCollection() {
        if (saveProductMetricsDataCollectionThread == null || (
                !saveProductMetricsDataCollectionThread.isAlive() && !saveProductMetricsDataCollectionThread.isShuttingDown())) {
            logger.debug("Checking for Robot Save Installation...");
            // Save is checked under RBS; it has a metrics collector but no merge monitor in this
            // class.
            if (!isProductInstalled("RBS")) {
                logger.debug(
                        "Robot Save is not installed...Product Metrics Data Collection will not be started for this product");
            } else {
                logger.info("Starting Robot Save Product Metrics Data Collection...");
                try {
                    IProductMetricsDM metricsDM = (IProductMetricsDM) ManagerRegistry.getManagerOrFail("SAVE.ConcreteProductMetricsDM");

                    saveProductMetricsDataCollectionThread = new ProductMetricsDataCollectionThread(nodePeer, "RBS", "SAVE",
                            metricsDM, suffix);
                    saveProductMetricsDataCollectionThread.setProductMetricsMonitoringThread(productMetricsThread);
                    saveProductMetricsDataCollectionThread.start();

                    if (notificationThread != null) {
                        notificationThread.setSaveProductMetricsDataCollectionThread(saveProductMetricsDataCollectionThread);
                    }

                    if (healthMonitoringThread != null) {
                        healthMonitoringThread.setSaveProductMetricsDataCollectionThread(saveProductMetricsDataCollectionThread);
                    }
                } catch (Exception ex) {
                    logger.error("Error Starting Robot Save Product Metrics Data Collection!", ex);
                }
            }
        }
    }

    /**
     * Start the Data Collection thread for Reports's Product Metric data.
     */
    public void startReportsProductMetricsDataCollection() {
        if (reportsProductMetricsDataCollectionThread == null || (
                !reportsProductMetricsDataCollectionThread.isAlive() && !reportsProductMetricsDataCollectionThread.isShuttingDown())) {
            logger.debug("Checking for Robot Reports Installation...");
            // REP is also checked by the reports merge monitor; each start method does its own
            // check.
            if (!isProductInstalled("REP")) {
                logger.debug(
                        "Robot Reports is not installed...Product Metrics Data Collection will not be started for this product");
            } else {
                logger.info("Starting Robot Reports Product Metrics Data Collection...");
                try {
                    IProductMetricsDM metricsDM = (IProductMetricsDM) ManagerRegistry.getManagerOrFail("REPORTS.ConcreteProductMetricsDM");

                    reportsProductMetricsDataCollectionThread = new ProductMetricsDataCollectionThread(nodePeer, "REP", "REPORTS",
                            metricsDM, suffix);
                    reportsProductMetricsDataCollectionThread.setProductMetricsMonitoringThread(productMetricsThread);
                    reportsProductMetricsDataCollectionThread.start();

                    if (notificationThread != null) {
                        notificationThread.setReportsProductMetricsDataCollectionThread(reportsProductMetricsDataCollectionThread);
                    }

                    if (healthMonitoringThread != null) {
                        healthMonitoringThread.setReportsProductMetricsDataCollectionThread(reportsProductMetricsDataCollectionThread);
                    }
                } catch (Exception ex) {
                    logger.error("Error Starting Robot Reports Product Metrics Data Collection!", ex);
                }
            }
        }
    }

    /**
     * Start the Data Collection thread for Performance Metric data.
     */
    public void startPerformanceMetricsDataCollection() {
        // No configuration flag or installation check applies; the constructor always calls this.
        if (performanceMetricsDataCollectionThread == null || (
                !performanceMetricsDataCollectionThread.isAlive() && !performanceMetricsDataCollectionThread.isShuttingDown())) {
            logger.info("Starting Performance Metrics Data Collection...");
            try {
                // Managers are found by name prefix, not by name plus suffix; summarization
                // repeats the same three lookups, so both threads get whatever the registry
                // returns for these prefixes.
                SystemPerformanceMetricsDM systemMetricsDM = (SystemPerformanceMetricsDM) ManagerRegistry.getManagerStartsWith(
                        "NETWORK.SystemPerformanceMetricsDM");
                MemoryPerformanceMetricsDM memoryMetricsDM = (MemoryPerformanceMetricsDM) ManagerRegistry.getManagerStartsWith(
                        "NETWORK.MemoryPerformanceMetricsDM");
                DiskPerformanceMetricsDM diskMetricsDM = (DiskPerformanceMetricsDM) ManagerRegistry.getManagerStartsWith(
                        "NETWORK.DiskPerformanceMetricsDM");

                performanceMetricsDataCollectionThread = new PerformanceMetricsDataCollectionThread(nodePeer, systemMetricsDM,
                        memoryMetricsDM, diskMetricsDM, suffix);
                // Links to performanceMetricsThread as it is now; a later restart of that monitor
                // does not update this collector.
                performanceMetricsDataCollectionThread.setPerformanceMetricsMonitoringThread(performanceMetricsThread);
                performanceMetricsDataCollectionThread.start();

                if (notificationThread != null) {
                    notificationThread.setPerformanceMetricsDataCollectionThread(performanceMetricsDataCollectionThread);
                }

                if (healthMonitoringThread != null) {
                    healthMonitoringThread.setPerformanceMetricsDataCollectionThread(performanceMetricsDataCollectionThread);
                }
            } catch (Exception ex) {
                logger.error("Error Starting Performance Metrics Data Collection!", ex);
            }
        }
    }

    /**
     * Start the Data Summarization thread for Performance Metric data.
     */
    public void startPerformanceMetricsDataSummarization() {
        // Same guard as the collectors: replace only a missing thread or one that died without
        // being shut down.
        if (performanceMetricsDataSummarizationThread == null || (
                !performanceMetricsDataSummarizationThread.isAlive() && !performanceMetricsDataSummarizationThread.isShuttingDown())) {
            logger.info("Starting Performance Metrics Summarization Collection...");
            try {
                SystemPerformanceMetricsDM systemMetricsDM = (SystemPerformanceMetricsDM) ManagerRegistry.getManagerStartsWith(
                        "NETWORK.SystemPerformanceMetricsDM");
                MemoryPerformanceMetricsDM memoryMetricsDM = (MemoryPerformanceMetricsDM) ManagerRegistry.getManagerStartsWith(
                        "NETWORK.MemoryPerformanceMetricsDM");
                DiskPerformanceMetricsDM diskMetricsDM = (DiskPerformanceMetricsDM) ManagerRegistry.getManagerStartsWith(
                        "NETWORK.DiskPerformanceMetricsDM");

                performanceMetricsDataSummarizationThread = new PerformanceMetricsDataSummarizationThread(nodePeer, systemMetricsDM,
                        memoryMetricsDM, diskMetricsDM, suffix);
                // Linked to the same performance monitor as the collection thread.
                performanceMetricsDataSummarizationThread.setPerformanceMetricsMonitoringThread(performanceMetricsThread);
                performanceMetricsDataSummarizationThread.start();

                if (notificationThread != null) {
                    notificationThread.setPerformanceMetricsDataSummarizationThread(performanceMetricsDataSummarizationThread);
                }

                if (healthMonitoringThread != null) {
                    healthMonitoringThread.setPerformanceMetricsDataSummarizationThread(performanceMetricsDataSummarizationThread);
                }
            } catch (Exception ex) {
                logger.error("Error Starting Performance Metrics Data Summarization!", ex);
            }
        }
    }

    /**
     * Start the thread to Monitor Status changes.
     */
    public void startStatusMonitoring() {
        // && binds tighter than ||, so this reads the same as the bracketed guards elsewhere:
        // start when the field is null, or when the thread is dead and not shutting down.
        if (statusThread == null || !statusThread.isAlive() && !statusThread.isShuttingDown()) {
            logger.info("Starting Status Monitoring...");
            try {
                statusThread = new StatusMonitoringThread(nodePeer, suffix);
                statusThread.start();

                // Both monitors are told about a restarted status thread; during construction both
                // are still null and they get it through their constructors.
                if (healthMonitoringThread != null) {
                    healthMonitoringThread.setStatusMonitoringThread(statusThread);
                }

                if (notificationThread != null) {
                    notificationThread.setStatusMonitoringThread(statusThread);
                }
            } catch (Exception ex) {
                logger.error("Error Starting Status Monitoring!", ex);
            }
        }
    }

    /**
     * Start the thread to Monitor Product Metrics.
     */
    public void startProductMetricsMonitoring() {
        if (productMetricsThread == null || !productMetricsThread.isAlive() && !productMetricsThread.isShuttingDown()) {
            logger.info("Starting Product Metrics Monitoring...");
            try {
                productMetricsThread = new ProductMetricsMonitoringThread(nodePeer, suffix);
                productMetricsThread.start();

                // Only the health monitor learns of a new product metrics monitor; the
                // notification server never receives this thread, and collectors already running
                // keep the reference they were built with.
                if (healthMonitoringThread != null) {
                    healthMonitoringThread.setProductMetricsMonitoringThread(productMetricsThread);
                }
            } catch (Exception ex) {
                logger.error("Error Starting Product Metrics Monitoring!", ex);
            }
        }
    }

    /**
     * Start the thread to Monitor Performance Metrics.
     */
    public void startPerformanceMetricsMonitoring() {
        if (performanceMetricsThread == null || !performanceMetricsThread.isAlive() && !performanceMetricsThread.isShuttingDown()) {
            logger.info("Starting Performance Metrics Monitoring...");
            try {
                performanceMetricsThread = new PerformanceMetricsMonitoringThread(nodePeer, suffix);
                performanceMetricsThread.start();

                // As with product metrics, only the health monitor is updated; the collection and
                // summarization threads keep their earlier reference.
                if (healthMonitoringThread != null) {
                    healthMonitoringThread.setPerformanceMetricsMonitoringThread(performanceMetricsThread);
                }
            } catch (Exception ex) {
                logger.error("Error Starting Performance Metrics Monitoring!", ex);
            }
        }
    }

    /**
     * Start the Legacy DQ Processing Thread.
     */
    public void startLegacyStatusMonitoring() {
        if (legacyDQProcessingThread == null || !legacyDQProcessingThread.isAlive() && !legacyDQProcessingThread.isShuttingDown()) {
            try {
                // Any exception here is logged and the field may be left null, which the health
                // and notification monitors then receive as null.
                legacyDQProcessingThread = new LegacyDQProcessingThread(nodePeer, suffix);
                legacyDQProcessingThread.start();

                if (healthMonitoringThread != null) {
                    healthMonitoringThread.setLegacyDQProcessingThread(legacyDQProcessingThread);
                }

                if (notificationThread != null) {
                    notificationThread.setLegacyDQProcessingThread(legacyDQProcessingThread);
                }
            } catch (Exception ex) {
                logger.error("Error Starting Legacy Status Processing!", ex);
            }
        }
    }

    /**
     * Start the Legacy Packet Status Monitoring Thread.
     */
    public void startLegacyPacketStatusMonitoring() {
        // This message is logged on every call, even when the guard then leaves a running thread
        // in place.
        logger.info("Starting Legacy Packet Status Monitoring...");
        // Same guard as the other workers; a running thread or one being shut down is left alone.
        if (legacyPacketStatusThread == null || !legacyPacketStatusThread.isAlive() && !legacyPacketStatusThread.isShuttingDown()) {
            try {
                legacyPacketStatusThread = new LegacyPacketStatusThread(nodePeer, suffix);
                legacyPacketStatusThread.start();

                if (healthMonitoringThread != null) {
                    healthMonitoringThread.setLegacyPacketStatusThread(legacyPacketStatusThread);
                }

                if (notificationThread != null) {
                    notificationThread.setLegacyPacketStatusThread(legacyPacketStatusThread);
                }
            } catch (Exception ex) {
                logger.error("Error Starting Legacy Packet Status Monitoring!", ex);
            }
        }
    }

    /**
     * Start all the merge monitoring threads.
     */
    public void startMergeMonitoring() {
        startConsoleMergeMonitoring();
        startReportsMergeMonitoring();
        startScheduleMergeMonitoring();
    }

    /**
     * Start the thread to Monitor Console merges.
     */
    public void startConsoleMergeMonitoring() {
        // Unlike most guards, this one restarts whenever the wrapper Thread is missing or has
        // ended and does not consult a shutting-down state, so a call made after the wrapper ends
        // replaces the monitor even if shutdown() was called.
        if (consoleMergeRequestThread == null || consoleMergeThread == null || (
                consoleMergeThread != null && !consoleMergeThread.isAlive())) {
            logger.debug("Checking for Robot Console Installation...");
            if (!isProductInstalled("CON")) {
                logger.debug(
                        "Robot Console is not installed...Merge Request Monitoring will not be started for this product");
            } else {
                logger.info("Starting Robot Console Merge Request Monitoring...");
                try {
                    consoleMergeRequestThread = new ConsoleMergeRequestMonitoringThread(nodePeer, suffix);
                    // The monitor is a Runnable run by a new Thread; the name set below labels
                    // that Thread in thread dumps and in log output.
                    consoleMergeThread = new Thread(consoleMergeRequestThread);
                    consoleMergeThread.setName("Console Merge Request Monitoring Thread");
                    consoleMergeThread.start();

                    // Register the monitor as a manager
                    try {
                        // Registered in the manager registry alongside its thread; a failed
                        // registration only logs a warning, drops the exception and leaves the
                        // monitor running.
                        ManagerRegistry.registerManager(consoleMergeRequestThread);
                    } catch (Exception ex) {
                        logger.warn(
                                "Error registering the ConsoleMergeRequestMonitoringThread as the ConsoleMergeRequestMonitorAM.");
                    }

                    if (notificationThread != null) {
                        notificationThread.setConsoleMergeRequestMonitoringThread(consoleMergeRequestThread);
                    }

                    if (healthMonitoringThread != null) {
                        // The health monitor receives both the Runnable and the Thread that runs
                        // it.
                        healthMonitoringThread.setConsoleMergeRequestMonitoringThread(consoleMergeRequestThread, consoleMergeThread);
                    }
                } catch (Exception ex) {
                    logger.error("Error Starting Robot Console Merge Request Monitoring!", ex);
                }
            }
        }
    }

    /**
     * Start the thread that listens for Node Validation requests.
     */
    public void startNodeValidation() {
        // Same guard as the other workers; the restart below updates the health monitor but not
        // the notification server, which keeps the instance it was built with.
        if (nodeValidationServerThread == null || !nodeValidationServerThread.isAlive() && !nodeValidationServerThread.isShuttingDown()) {
            logger.info("Starting Node Validation Monitoring...");
            try {
                nodeValidationServerThread = new NodeValidationServerThread(nodePeer, suffix);
                nodeValidationServerThread.start();

                if (healthMonitoringThread != null) {
                    healthMonitoringThread.setNodeValidationServerThread(nodeValidationServerThread);
                }
            } catch (Exception ex) {
                logger.error("Error Starting Node Validation Monitoring!", ex);
            }
        }
    }

    /**
     * Start the thread to Monitor Schedule merges.
     */
    public void startScheduleMergeMonitoring() {
        // Standard guard, since this monitor is itself a thread with isAlive and isShuttingDown.
        if (scheduleMergeRequestThread == null || !scheduleMergeRequestThread.isAlive() && !scheduleMergeRequestThread.isShuttingDown()) {
            logger.debug("Checking for Robot Schedule Installation...");
            if (!isProductInstalled("RBT")) {
                logger.debug(
                        "Robot Schedule is not installed...Merge Request Monitoring will not be started for this product");
            } else {
                logger.info("Starting Robot Schedule Merge Request Monitoring...");
                try {
                    scheduleMergeRequestThread = new ScheduleMergeRequestMonitoringThread(nodePeer, suffix);
                    scheduleMergeRequestThread.start();

                    if (notificationThread != null) {
                        notificationThread.setScheduleMergeRequestMonitoringThread(scheduleMergeRequestThread);
                    }

                    if (healthMonitoringThread != null) {
                        healthMonitoringThread.setScheduleMergeRequestMonitoringThread(scheduleMergeRequestThread);
                    }
                } catch (Exception ex) {
                    logger.error("Error Starting Robot Schedule Merge Request Monitoring!", ex);
                }
            }
        }
    }

    /**
     * Start the thread to Monitor Reports merges.
     */
    public void startReportsMergeMonitoring() {
        // Same wrapper-based guard as the console monitor: replacement depends only on whether
        // reportsMergeThread is missing or has ended.
        if (reportsMergeRequestThread == null || reportsMergeThread == null || (
                reportsMergeThread != null && !reportsMergeThread.isAlive())) {
            logger.debug("Checking for Robot Reports Installation...");
            if (!isProductInstalled("REP")) {
                logger.debug(
                        "Robot Reports is not installed...Merge Request Monitoring will not be started for this product");
            } else {
                logger.info("Starting Robot Reports Merge Request Monitoring...");
                try {
                    reportsMergeRequestThread = new ReportsMergeRequestMonitoringThread(nodePeer, suffix);
                    // As with the console monitor, the Runnable is run by a separate named Thread
                    // rather than started itself.
                    reportsMergeThread = new Thread(reportsMergeRequestThread);

                    reportsMergeThread.setName("Reports Merge Request Monitoring Thread");
                    reportsMergeThread.start();

                    // Register the monitor as a manager
                    try {
                        // A failed registration is only warned about; the monitor thread is
                        // already running at this point and keeps running.
                        ManagerRegistry.registerManager(reportsMergeRequestThread);
                    } catch (Exception ex) {
                        logger.warn(
                                "Error registering the ReportsMergeRequestMonitoringThread as the ReportsMergeRequestMonitorAM.");
                    }

                    if (notificationThread != null) {
                        notificationThread.setReportsMergeRequestMonitoringThread(reportsMergeRequestThread);
                    }

                    if (healthMonitoringThread != null) {
                        // The health monitor receives both the Runnable and its wrapper Thread.
                        healthMonitoringThread.setReportsMergeRequestMonitoringThread(reportsMergeRequestThread, reportsMergeThread);
                    }
                } catch (Exception ex) {
                    logger.error("Error Starting Robot Reports Merge Request Monitoring!", ex);
                }
            }
        }
    }

    /**
     * Send a command to the Host that we are disconnecting.
     */
    private void sendDisconnectingCommand() {
        // With no current host, nothing is sent and nothing is logged.
        PeerDescriptor hostDescriptor = nodePeer.getCurrentHost();

        if (hostDescriptor != null) {
            if (logger.isDebugEnabled()) {
                logger.debug(
                        "Sending a Peer Disconnecting Command to the Host: " + hostDescriptor.findName() + ":" + hostDescriptor.getPort());
            }

            Envelope env = new Envelope();
            Envelope responseEnv = new Envelope();
            // response stays null unless a reply arrives, which sends timeouts and send errors to
            // the error branch at the end.
            CommandResponse response = null;
            try {
                PeerDisconnectingCommand cmd = new PeerDisconnectingCommand();
                // The source is this node's remote peer ID and the destination the current host's
                // peer ID.
                cmd.setSource(nodePeer.getRemotePeerID());

                env.setDestination(nodePeer.getCurrentHostPeerID());
                env.setPayload(cmd);

                // Blocks for up to the configured command response wait; a null result is treated
                // as a timeout.
                responseEnv = nodePeer.sendEnvelopeAndWait(env, config.getCommandResponseWait());

                if (responseEnv != null) {
                    // If the payload is not a CommandResponse, the cast throws ClassCastException,
                    // which the catch below logs.
                    response = (CommandResponse) responseEnv.getPayload();
                } else {
                    logger.error("A timeout occurred while waiting for a Peer Disconnecting Response!");
                    logger.info("This timeout can be avoided by one of the following methods:");
                    logger.info("  Increase the Configuration's CommandResponseWait to be a larger value.");
                }
            } catch (Exception ex) {
                logger.error("Error sending the Peer Disconnecting Command to the Host.", ex);
            }

            // Process any response that was received from the Host
            if (response != null && response instanceof PeerDisconnectingResponse) {
                // The suffix is set on the processor before the response is handled.
                PeerDisconnectingProcessor processor = new PeerDisconnectingProcessor();
                processor.setSuffix(suffix);
                processor.processResponse(nodePeer, responseEnv, (PeerDisconnectingResponse) response);
            } else {
                // Also reached after a timeout or a send error, since response is null in both
                // cases.
                logger.error("Response received from the Host is not a valid Peer Disconnecting Response.");
            }
        }
    }

    /**
     * Return a boolean value indicating whether or not the product is installed on this system.
     * 
     * @param productCode
     *            the product code of the product that this system is checking for
     * @return true if the product is installed false if not
     */
    private boolean isProductInstalled(String productCode) {
        // Instances are looked up for the product code on this node's system instance ID, which
        // comes from the configuration on every call.
        ProductInstanceDM productInstanceDM = NetworkMRHelper.getProductInstanceDM(suffix);
        SystemIID siid = new SystemIID(config.getSystemIID());

        // Retrieve the product instances for the product code on this system instance id.
        try {
            ProductInstance[] pi = productInstanceDM.getListByProductCodeSystem(productCode, siid);

            // We have at least one valid product instance
            if (pi != null && pi.length > 0) {
                // A non-empty array means installed; a null or empty result falls through to the
                // final false.
                return true;
            }
        } catch (Exception ex) {
            // A lookup error counts as not installed, so the caller skips the product instead of
            // failing its start method.
            logger.debug("Could not determine whether " + productCode
                    + " is installed on System with System Instance ID " + siid.getID(), ex);
            return false;
        }

        if (logger.isDebugEnabled()) {
            logger.debug(
                    "Product " + productCode + " is not installed on System with System Instance ID " + siid.getID());
        }
        return false;
    }

    /**
     * Start the thread to Monitor Notifications.
     */
    public void startNotification() {
        // Same guard as the other workers; a restart builds a new server from the current field
        // values.
        if (notificationThread == null || !notificationThread.isAlive() && !notificationThread.isShuttingDown()) {
            logger.info("Starting Notification Monitoring...");
            try {
                // Built with whatever the fields hold now; fields still null are passed as null,
                // and later start calls fill them in through setters.
                notificationThread = new NodeNotificationServerThread(nodePeer, suffix, statusThread, legacyDQProcessingThread,
                        consoleMergeRequestThread, reportsMergeRequestThread, scheduleMergeRequestThread, legacyPacketStatusThread,
                        nodeValidationServerThread, scheduleProductMetricsDataCollectionThread,
                        consoleProductMetricsDataCollectionThread, networkProductMetricsDataCollectionThread,
                        saveProductMetricsDataCollectionThread, reportsProductMetricsDataCollectionThread,
                        performanceMetricsDataCollectionThread, performanceMetricsDataSummarizationThread);

                notificationThread.start();

                // The health monitor learns of a restarted notification server; during
                // construction it is still null.
                if (healthMonitoringThread != null) {
                    healthMonitoringThread.setNodeNotificationServerThread(notificationThread);
                }
            } catch (Exception ex) {
                logger.error("Error Starting Notification Monitoring!", ex);
            }
        }
    }

    /**
     * Start the thread to Monitor the Network Health.
     */
    public void startNetworkHealthMonitor() {
        // Only a null field allows a start, so once created, a health monitor that dies is never
        // replaced by this method.
        if (healthMonitoringThread == null) {
            logger.info("Starting Network Health Monitoring...");
            try {
                // The argument order must match the monitor's constructor; each merge monitor is
                // followed by its wrapper Thread, and this object is passed last.
                healthMonitoringThread = new NodeHealthMonitoringThread(nodePeer, suffix, statusThread, productMetricsThread,
                        performanceMetricsThread, legacyDQProcessingThread, consoleMergeRequestThread, consoleMergeThread,
                        reportsMergeRequestThread, reportsMergeThread, scheduleMergeRequestThread, legacyPacketStatusThread,
                        notificationThread, nodeValidationServerThread, scheduleProductMetricsDataCollectionThread,
                        consoleProductMetricsDataCollectionThread, networkProductMetricsDataCollectionThread,
                        saveProductMetricsDataCollectionThread, reportsProductMetricsDataCollectionThread,
                        performanceMetricsDataCollectionThread, performanceMetricsDataSummarizationThread, this);

                healthMonitoringThread.start();
            } catch (Exception ex) {
                logger.error("Error Starting Network Health Monitoring!", ex);
            }
        }
    }

    /**
     * Register the AS400 User Authentication login handler.
     */
    private void startLoginHandler() {
        ILoginHandlerAM loginHandler = null;

        // A login handler built for localhost is registered; any exception propagates to the
        // constructor, which logs it.
        AS400LoginHandlerAM am = new AS400LoginHandlerAM("localhost");

        if (am != null) {
            ManagerRegistry.registerManager(am);
        }
    }

    /**
     * Shutdown all threads associated with this node.
     */
    public void shutdown() {
        // The health monitor, which holds references to every other worker and to this object, is
        // stopped first.
        if (healthMonitoringThread != null) {
            healthMonitoringThread.shutdown();
        }
        // Each field is checked for null because disabled features and uninstalled products leave
        // theirs unset; no field is cleared afterward, so the stopped objects stay referenced
        // here.
        if (statusThread != null) {
            statusThread.shutdown();
        }
        if (productMetricsThread != null) {
            productMetricsThread.shutdown();
        }
        if (performanceMetricsThread != null) {
            performanceMetricsThread.shutdown();
        }
        if (legacyDQProcessingThread != null) {
            legacyDQProcessingThread.shutdown();
        }
        // The console and reports monitors are told to stop through their Runnables; their wrapper
        // Thread objects are not touched here.
        if (consoleMergeRequestThread != null) {
            consoleMergeRequestThread.shutdown();
        }
        if (reportsMergeRequestThread != null) {
            reportsMergeRequestThread.shutdown();
        }
        if (scheduleMergeRequestThread != null) {
            scheduleMergeRequestThread.shutdown();
        }
        if (consoleProductMetricsDataCollectionThread != null) {
            consoleProductMetricsDataCollectionThread.shutdown();
        }
        if (scheduleProductMetricsDataCollectionThread != null) {
            scheduleProductMetricsDataCollectionThread.shutdown();
        }
        if (networkProductMetricsDataCollectionThread != null) {
            networkProductMetricsDataCollectionThread.shutdown();
        }
        if (reportsProductMetricsDataCollectionThread != null) {
            reportsProductMetricsDataCollectionThread.shutdown();
        }
        if (saveProductMetricsDataCollectionThread != null) {
            saveProductMetricsDataCollectionThread.shutdown();
        }
        // Collection and summarization are stopped after performanceMetricsThread, which both of
        // them were linked to when built.
        if (performanceMetricsDataCollectionThread != null) {
            performanceMetricsDataCollectionThread.shutdown();
        }
        if (performanceMetricsDataSummarizationThread != null) {
            performanceMetricsDataSummarizationThread.shutdown();
        }
        if (legacyPacketStatusThread != null) {
            legacyPacketStatusThread.shutdown();
        }
        if (nodeValidationServerThread != null) {
            nodeValidationServerThread.shutdown();
        }

        // Shut down the notification thread last.
        if (notificationThread != null) {
            notificationThread.shutdown();
        }
    }
}
