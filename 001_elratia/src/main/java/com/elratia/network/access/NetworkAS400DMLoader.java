/*
 * Loads the network data managers and action managers that run over one named AS400 pool against
 * one library. loadAll first reads an interface version from a data area, and the data area's name
 * depends on whether the loader runs in host or node mode. If that version is not exactly R13M00,
 * loadAll throws before registering anything. It then builds each manager and registers it, most
 * through registerManagerWithSuffix and three through plain registerManager. Nearly every
 * construction is wrapped so that a failure is logged at debug level and loading continues with
 * the next manager. The three data-area managers are not wrapped, so their failures end the whole
 * load.
 */
package com.elratia.network.access;

import com.elratia.common.as400.access.RelModDMAS400;
import com.elratia.common.core.access.GenericManagerLoader;
import com.elratia.common.core.access.InterfaceVersionMismatch;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.util.RelMod;
import com.elratia.network.access.as400.CharConverterAMAS400;
import com.elratia.network.access.as400.CollectionServicesAMAS400;
import com.elratia.network.access.as400.CommonAMAS400;
import com.elratia.network.access.as400.ConfigurationDataAreaDMAS400;
import com.elratia.network.access.as400.ConfigureNodeAMAS400;
import com.elratia.network.access.as400.DeleteNodeAMAS400;
import com.elratia.network.access.as400.DependentReactiveJobStatusDMAS400;
import com.elratia.network.access.as400.LegacyPacketDistributionAMAS400;
import com.elratia.network.access.as400.NetworkConsoleReplyDMAS400;
import com.elratia.network.access.as400.NetworkDateDMAS400;
import com.elratia.network.access.as400.NodeControlAMAS400;
import com.elratia.network.access.as400.NodeLicenseDataAreaDMAS400;
import com.elratia.network.access.as400.PerformanceMetricsCollectorAMAS400;
import com.elratia.network.access.as400.QueuedCommunicationsDMAS400;
import com.elratia.network.access.as400.ReportAMAS400;
import com.elratia.network.access.as400.SendMessageAMAS400;
import com.elratia.network.access.as400.ShutdownDataAreaDMAS400;
import com.elratia.network.access.as400.SpooledReportAMAS400;
import com.elratia.network.access.as400.StatusAcknowledgeAMAS400;
import com.elratia.network.access.as400.StatusDeleteDMAS400;
import com.elratia.network.access.as400.StatusEscalationDMAS400;
import com.elratia.network.access.as400.StatusReplyAMAS400;
import com.elratia.network.access.as400.UserProfileAMAS400;
import com.elratia.network.access.as400.ValidateHostAMAS400;
import com.elratia.network.access.as400.ValidateNodeAMAS400;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NetworkAS400DMLoader extends GenericManagerLoader {

    private static Logger logger =
        LogManager.getLogger(NetworkAS400DMLoader.class);

    /**
     * Compared with equals in loadAll, so any different release is refused, whether it is older or
     * newer.
     */
    public static final RelMod REQUIRED_IVER_REL_MOD = RelMod.parse("R13M00");
    /**
     * Given to every manager built in loadAll except NodeControlAMAS400, which receives only the
     * library.
     */
    private String poolName;
    /**
     * Only NETWORK_NODE_MODE changes behaviour; any other int, including values outside 0 and 1,
     * selects the host data area.
     */
    private int networkMode;

    // Network modes
    // Host mode
    public final static int NETWORK_HOST_MODE = 0;
    // Node mode
    public final static int NETWORK_NODE_MODE = 1;

    private static final String HOST_RELMOD_DATAAREA_NAME = "NETRELMOD";
    private static final String NODE_RELMOD_DATAAREA_NAME = "NODRELMOD";

    /**
     * libraryName and suffix go to GenericManagerLoader; this class keeps only the pool name and
     * the mode.
     */
    public NetworkAS400DMLoader(String poolName, String libraryName,
        String suffix, int networkMode) {
        super(libraryName, suffix);
        this.poolName = poolName;
        this.networkMode = networkMode;
    }

    /**
     * Builds a short-lived RelModDMAS400 on the mode's data area and asks it for the version; this
     * instance is never registered. Construction failures and read failures are both logged at
     * debug and rethrown as ResourceUnavailableException, with different messages, so the caller
     * can tell which step failed.
     */
    protected RelMod retrieveInterfaceVersion()
        throws ResourceUnavailableException {
        RelModDMAS400 relModDM = null;

        try {
            relModDM =
                new RelModDMAS400(getLibrary(), poolName,
                    getNetworkRelmodDataAreaName(), "NETIVER",
                    "NETWORK.RelModDM");
        } catch (Exception ex) {
            String errorText = "Unable to create an instance of RelModDM";
            logger.debug(errorText, ex);
            throw new ResourceUnavailableException(errorText, ex);
        }

        try {
            return relModDM.retrieveInterfaceVersion();
        } catch (Exception ex) {
            String errorText = "Error retrieving interface version for NETWORK";
            logger.debug(errorText, ex);
            throw new ResourceUnavailableException(errorText, ex);
        }
    }

    @Override
    public void loadAll() throws ResourceUnavailableException {
        // The version check comes first, so a read failure or a mismatch leaves the loader with
        // nothing registered.
        RelMod rm = retrieveInterfaceVersion();

        // In node mode, for example, the version comes from NODRELMOD; any value other than R13M00
        // raises InterfaceVersionMismatch naming the library and both versions.
        if (!rm.equals(REQUIRED_IVER_REL_MOD)) {
            throw new InterfaceVersionMismatch("Unable to use library "
                    + getLibrary() + ". This module expects version "
                    + REQUIRED_IVER_REL_MOD + " but the library is version "
                    + rm);
        }

        logger.debug("Loading all Robot Network AS400 Data Managers.");

        // A second RelModDMAS400 on the same data area is built for registration; unlike during
        // the check, a failure here is only logged.
        RelModDMAS400 relModDM = null;

        try {
            relModDM =
                new RelModDMAS400(getLibrary(), poolName,
                    getNetworkRelmodDataAreaName(), "NETIVER",
                    "NETWORK.RelModDM");
            registerManagerWithSuffix(relModDM);
        } catch (Exception ex) {
            logger.debug("Unable to create an instance of RelModDM", ex);
        }

        // From here each wrapped manager follows one pattern: construct it, register it, and on
        // any exception log at debug and move on. loadAll can therefore return normally even when
        // most managers failed to load.
        CharConverterAMAS400 charConverterAMAS400 = null;

        try {
            charConverterAMAS400 = new CharConverterAMAS400(poolName);
            registerManagerWithSuffix(charConverterAMAS400);
        } catch (Exception ex) {
            logger.debug("Unable to create an instance of CharConverterAM", ex);
        }

        // These three data-area managers are built outside any try. An exception from one of them
        // propagates out of loadAll, keeps every later manager from being registered, and leaves
        // the earlier ones registered.
        ConfigurationDataAreaDMAS400 dataAreaDM =
            new ConfigurationDataAreaDMAS400(poolName, getLibrary());
        registerManagerWithSuffix(dataAreaDM);

        NodeLicenseDataAreaDMAS400 nodeLicenseDataAreaDM =
            new NodeLicenseDataAreaDMAS400(poolName, getLibrary());
        registerManagerWithSuffix(nodeLicenseDataAreaDM);

        ShutdownDataAreaDMAS400 shutdownDataAreaDM =
            new ShutdownDataAreaDMAS400(poolName, getLibrary());
        registerManagerWithSuffix(shutdownDataAreaDM);

        // Wrapping resumes here, so failures from this point on no longer stop the rest of the
        // load.
        ConfigureNodeAMAS400 configureNodeAm = null;

        try {
            configureNodeAm = new ConfigureNodeAMAS400(poolName, getLibrary());
            registerManagerWithSuffix(configureNodeAm);
        } catch (Exception ex) {
            logger.debug("Unable to create an instance of ConfigureNodeAM", ex);
        }

        // Like the char converter, queued communications, report and spooled report managers, this
        // one is built from the pool name alone, without the library.
        DependentReactiveJobStatusDMAS400 dependentReactiveJobStatusDM = null;

        try {
            dependentReactiveJobStatusDM =
                new DependentReactiveJobStatusDMAS400(poolName);
            registerManagerWithSuffix(dependentReactiveJobStatusDM);
        } catch (Exception ex) {
            logger.debug("Unable to create an instance of DependentReactiveJobStatusDM",
                ex);
        }

        LegacyPacketDistributionAMAS400 legacyPacketDistributionAM = null;

        try {
            legacyPacketDistributionAM =
                new LegacyPacketDistributionAMAS400(poolName, getLibrary());
            registerManagerWithSuffix(legacyPacketDistributionAM);
        } catch (Exception ex) {
            logger.debug("Unable to create an instance of LegacyPacketDistributionAM",
                ex);
        }

        NetworkConsoleReplyDMAS400 networkConsoleReplyManager = null;

        try {
            networkConsoleReplyManager =
                new NetworkConsoleReplyDMAS400(poolName, getLibrary());
            // Registered with registerManager rather than registerManagerWithSuffix; the date
            // manager and node control manager below are registered the same way.
            registerManager(networkConsoleReplyManager);
        } catch (Exception ex) {
            logger.debug("Unable to create an instance of NetworkConsoleReplyManager",
                ex);
        }

        NetworkDateDMAS400 networkDateManager = null;

        try {
            networkDateManager = new NetworkDateDMAS400(poolName, getLibrary());
            registerManager(networkDateManager);
        } catch (Exception ex) {
            logger.debug("Unable to create an instance of NetworkDateManager",
                ex);
        }

        QueuedCommunicationsDMAS400 queuedCommunicationsDM = null;

        try {
            queuedCommunicationsDM = new QueuedCommunicationsDMAS400(poolName);
            registerManagerWithSuffix(queuedCommunicationsDM);
        } catch (Exception ex) {
            logger.debug("Unable to create an instance of QueuedCommunicationsDM",
                ex);
        }

        ReportAMAS400 reportAM = null;

        try {
            reportAM = new ReportAMAS400(poolName);
            registerManagerWithSuffix(reportAM);
        } catch (Exception ex) {
            logger.debug("Unable to create an instance of ReportAM", ex);
        }

        SendMessageAMAS400 messageAM = null;

        try {
            messageAM = new SendMessageAMAS400(poolName, getLibrary());
            registerManagerWithSuffix(messageAM);
        } catch (Exception ex) {
            logger.debug("Unable to create an instance of SendMessageAMAS400",
                ex);
        }

        SpooledReportAMAS400 spooledReportAM = null;

        try {
            spooledReportAM = new SpooledReportAMAS400(poolName);
            registerManagerWithSuffix(spooledReportAM);
        } catch (Exception ex) {
            logger.debug("Unable to create an instance of SpooledReportAM", ex);
        }

        StatusAcknowledgeAMAS400 statusAcknowledgeAM = null;

        try {
            statusAcknowledgeAM =
                new StatusAcknowledgeAMAS400(poolName, getLibrary());
            registerManagerWithSuffix(statusAcknowledgeAM);
        } catch (Exception ex) {
            logger.debug("Unable to create an instance of StatusAcknowledgeAM",
                ex);
        }

        StatusEscalationDMAS400 statusEscalationDM = null;

        try {
            statusEscalationDM =
                new StatusEscalationDMAS400(poolName, getLibrary());
            registerManagerWithSuffix(statusEscalationDM);
        } catch (Exception ex) {
            logger.debug("Unable to create an instance of StatusEscalationDM",
                ex);
        }

        StatusDeleteDMAS400 statusDeleteDM = null;

        try {
            statusDeleteDM = new StatusDeleteDMAS400(poolName, getLibrary());
            registerManagerWithSuffix(statusDeleteDM);
        } catch (Exception ex) {
            logger.debug("Unable to create an instance of StatusDeleteDM", ex);
        }

        StatusReplyAMAS400 statusReplyAM = null;

        try {
            statusReplyAM = new StatusReplyAMAS400(poolName, getLibrary());
            registerManagerWithSuffix(statusReplyAM);
        } catch (Exception ex) {
            logger.debug("Unable to create an instance of StatusReplyAM", ex);
        }

        ValidateHostAMAS400 validateHostAM = null;

        try {
            validateHostAM = new ValidateHostAMAS400(poolName, getLibrary());
            registerManagerWithSuffix(validateHostAM);
        } catch (Exception ex) {
            logger.debug("Unable to create an instance of ValidateHostAM", ex);
        }

        ValidateNodeAMAS400 validateNodeAM = null;

        try {
            validateNodeAM = new ValidateNodeAMAS400(poolName, getLibrary());
            registerManagerWithSuffix(validateNodeAM);
        } catch (Exception ex) {
            logger.debug("Unable to create an instance of ValidateNodeAM", ex);
        }

        NodeControlAMAS400 nodeControlAm = null;

        try {
            // Built from the library alone; unlike its neighbours it is given no pool name.
            nodeControlAm = new NodeControlAMAS400(getLibrary());
            registerManager(nodeControlAm);
        } catch (Exception ex) {
            logger.debug("Unable to create an instance of NodeControlAM", ex);
        }

        UserProfileAMAS400 userProfileAM = null;

        try {
            userProfileAM = new UserProfileAMAS400(poolName, getLibrary());
            registerManagerWithSuffix(userProfileAM);
        } catch (Exception ex) {
            logger.debug("Unable to create an instance of UserProfileAM", ex);
        }

        CommonAMAS400 commonAM = null;

        try {
            commonAM = new CommonAMAS400(poolName, getLibrary());
            registerManagerWithSuffix(commonAM);
        } catch (Exception ex) {
            logger.debug("Unable to create an instance of CommonAM", ex);
        }

        CollectionServicesAMAS400 collectionServicesAM = null;

        try {
            collectionServicesAM =
                new CollectionServicesAMAS400(poolName, getLibrary());
            registerManagerWithSuffix(collectionServicesAM);
        } catch (Exception ex) {
            logger.debug("Unable to create an instance of CollectionServicesAM",
                ex);
        }

        PerformanceMetricsCollectorAMAS400 performanceMetricsCollectorAM = null;

        try {
            performanceMetricsCollectorAM =
                new PerformanceMetricsCollectorAMAS400(poolName, getLibrary());
            registerManagerWithSuffix(performanceMetricsCollectorAM);
        } catch (Exception ex) {
            logger.debug("Unable to create an instance of PerformanceMetricsCollectorAM",
                ex);
        }

        DeleteNodeAMAS400 deleteNodeAM = null;

        try {
            deleteNodeAM = new DeleteNodeAMAS400(poolName, getLibrary());
            registerManagerWithSuffix(deleteNodeAM);
        } catch (Exception ex) {
            logger.debug("Unable to create an instance of DeleteNodeAM", ex);
        }

    }

    /**
     * Both RelModDMAS400 constructions use this name, so the version check and the registered
     * manager read the same data area. Node mode yields NODRELMOD, and every other mode value
     * yields NETRELMOD.
     */
    private String getNetworkRelmodDataAreaName() {

        if (networkMode == NETWORK_NODE_MODE)
            return NODE_RELMOD_DATAAREA_NAME;
        else
            return HOST_RELMOD_DATAAREA_NAME;
    }
}
