/*
 * Checks that the packet distribution thread waits before retrying a distribution it could not
 * hand on. The test registers proxy managers through the helpers of
 * StatusAcknowledgementMonitoringThreadTest. getListByStatus always returns one due distribution,
 * and ProductInstanceDM.get always throws NoDataException, so the release of the destination
 * cannot be resolved. The thread runs for one second with a 60-second sleep wait, so more than one
 * fetch means it looped without waiting.
 */
package com.elratia.network.module;

import static com.elratia.network.module.StatusAcknowledgementMonitoringThreadTest.hostPeer;
import static com.elratia.network.module.StatusAcknowledgementMonitoringThreadTest.register;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.network.PacketDistribution;
import com.elratia.common.core.network.PacketDistributionAM;
import com.elratia.common.core.network.PacketDistributionDM;
import com.elratia.common.core.network.PacketElementDM;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.QueuedCommunicationsDM;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostPeer;

import java.sql.Timestamp;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * The Host's packet distribution thread hands each due distribution on and waits before it looks
 * again at one it could not hand on.
 */
class PacketDistributionMonitoringThreadTest {

    /**
     * Must equal the helper's suffix, because register always appends that class's SUFFIX to the
     * manager names.
     */
    private static final String SUFFIX = StatusAcknowledgementMonitoringThreadTest.SUFFIX;

    /**
     * The names without suffix. Each proxy is registered under one of them, and the finally block
     * removes it with the suffix appended.
     */
    private static final String[] MANAGERS = { "NETWORK.PacketDistributionDM", "NETWORK.PacketDistributionAM",
            "NETWORK.PacketElementDM", "NETWORK.QueuedCommunicationsDM", "NETWORK.ProductInstanceDM" };

    @Test
    void dueDistributionWhoseDestinationIsUnknownIsNotFetchedAgainBeforeTheWait() throws Exception {
        AtomicInteger fetches = new AtomicInteger();
        // Each call builds a fresh distribution and counts one fetch. Every other method returns
        // null.
        register(PacketDistributionDM.class, MANAGERS[0], (p, m, a) -> {
            if (!m.getName().equals("getListByStatus")) {
                return null;
            }
            PacketDistribution pd = new PacketDistribution();
            pd.setStatus(PacketDistribution.STATUS_NOT_PROCESSED);
            pd.setInstallNow(true);
            // Time 0 is the epoch, so the install time is always in the past and, with install now
            // set, the distribution is due.
            pd.setInstallDateTime(new Timestamp(0L));
            pd.setTargetHostSIID(-11);
            pd.setDestinationPIID(4711);
            fetches.incrementAndGet();
            return new PacketDistribution[] { pd };
        });
        register(PacketDistributionAM.class, MANAGERS[1], (p, m, a) -> null);
        register(PacketElementDM.class, MANAGERS[2], (p, m, a) -> null);
        register(QueuedCommunicationsDM.class, MANAGERS[3], (p, m, a) -> null);
        // the destination product is not known, so its release cannot be resolved
        register(ProductInstanceDM.class, MANAGERS[4], (p, m, a) -> {
            if (m.getName().equals("get")) {
                throw new NoDataException("none");
            }
            return null;
        });

        HostConfig config = new HostConfig();
        config.setLibrary(SUFFIX);
        // 60000 ms against a 1000 ms observation window: the one expected fetch is the first pass,
        // and a second pass within the window would mean the thread skipped the wait.
        config.setPacketDistributionSleepWait(60000);
        HostPeer hostPeer = hostPeer(config);
        hostPeer.getHostPermissions().addPermission("Network.PACKETS");
        hostPeer.setModuleStartupComplete(true);

        PacketDistributionMonitoringThread monitor = new PacketDistributionMonitoringThread(hostPeer, SUFFIX);
        monitor.start();
        try {
            Thread.sleep(1000);
        } finally {
            // Stop and wait up to 5 seconds before the proxies are removed, so the thread does not
            // reach the registry after cleanup. Cleanup is in finally, so later tests do not find
            // these managers.
            monitor.shutdown();
            monitor.join(5000);
            for (String name : MANAGERS) {
                ManagerRegistry.removeManager(name + "." + SUFFIX);
            }
        }

        assertEquals(1, fetches.get());
    }
}
