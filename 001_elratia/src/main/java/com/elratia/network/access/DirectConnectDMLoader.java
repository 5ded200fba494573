/*
 * Starts a five-connection AS400 object pool and a JDBC pool, both pointed at the local system,
 * and then loads four sets of data managers over them in a fixed order. The order is common PCML
 * managers, then host-mode network AS400 managers, then common JDBC managers, then network JDBC
 * managers. The product library name is read through the AS400 pool and handed to both network
 * loaders, so the AS400 side must succeed before any JDBC loading begins. loadManagers turns any
 * failure into a RuntimeException. unLoadManagers unloads whichever of the four loaders were
 * created.
 */
package com.elratia.network.access;

import com.elratia.common.access.CommonJDBCLoader;
import com.elratia.common.access.service.JdbcServiceDescriptor;
import com.elratia.common.access.service.JdbcServiceStarter;
import com.elratia.common.as400.access.CommonPCMLLoader;
import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.dm.AS400MRHelper;
import com.elratia.common.as400.dm.ILibraryManager;
import com.elratia.common.as400.service.AS400ServiceDescriptor;
import com.elratia.common.as400.service.AS400ServiceStarter;
import com.elratia.common.core.access.ManagerLoader;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.encryption.DESUtils;
import com.elratia.common.core.service.ServiceException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DirectConnectDMLoader {

    private static Logger logger =
        LogManager.getLogger(DirectConnectDMLoader.class);

    /**
     * One cap shared by both pools: the AS400 descriptor and the JDBC descriptor each get
     * setMaxConnections(5).
     */
    private final int maxConnections = 5;

    private static final String system = "LOCALHOST";
    private static final String user = "";
    private static final String password = "";
    /**
     * The trailing pool name matches the JDBC service name set in loadManagers, and both JDBC
     * loaders reach the started pool through this URL.
     */
    private static String DB_URL = "jdbc:apache:commons:dbcp:DB_POOL";

    /**
     * Key that ties together the AS400 pool started in loadManagers, the PCML loader, the library
     * manager lookup and the network AS400 loader.
     */
    public final static String AS400_POOL_NAME = "AS400_POOL";
    public final static String APPLICATION_NAME = "COMMON";

    /**
     * Handed unchanged to both network loaders; the common loaders do not receive it.
     */
    private String dmSuffix = "";

    private CommonPCMLLoader commonPcmlLoader = null;
    private CommonJDBCLoader commonJdbcDMLoader = null;

    private ManagerLoader as400Loader = null;
    private ManagerLoader jdbcLoader = null;

    private WrappedAS400 as400;

    public DirectConnectDMLoader(String dmSuffix) {
        this.dmSuffix = dmSuffix;
    }

    /**
     * With a null group, the AS400 descriptor gets no ASP group, and the JDBC descriptor falls
     * back to "*CURUSR".
     */
    public void loadManagers(boolean useSecure) {
        logger.debug("Loading AS400 Managers with no ASP Group Name.");
        loadManagers(useSecure, null);
    }

    /**
     * The steps must run in this order: each loader needs its pool started first, and the JDBC
     * loaders need the library name found through the AS400 pool. When a step fails, loaders that
     * were already created keep their loaded managers. unLoadManagers can still release them
     * because it skips only null loaders.
     */
    public void loadManagers(boolean useSecure, String aspGroupName) {

        try {
            logger.debug("Loading AS400 Managers.");

            // setup the AS400 connection pool
            AS400ServiceDescriptor as400SrvDesc = new AS400ServiceDescriptor();
            as400SrvDesc.setIPAddress(system);
            as400SrvDesc.setUsername(user);
            as400SrvDesc.setEncryptedPassword(password);
            as400SrvDesc.setName(AS400_POOL_NAME);
            as400SrvDesc.setAutoStartup(false);
            as400SrvDesc.setMaxConnections(maxConnections);
            as400SrvDesc.setUseSecure(useSecure);
            if (aspGroupName != null)
                as400SrvDesc.setASPGroupName(aspGroupName);

            AS400ServiceStarter as400starter = new AS400ServiceStarter();

            try {
                // A start failure is rewrapped here as ResourceUnavailableException, which the
                // outer catch then turns into a RuntimeException.
                as400starter.startService(as400SrvDesc);
            } catch (ServiceException ex) {
                String errorTxt = "Error starting up AS400 Object pool.";
                throw new ResourceUnavailableException(errorTxt, ex);
            }

            if (commonPcmlLoader != null) {
                commonPcmlLoader = null;
            }

            // Each call replaces the field with a new loader bound to the pool that was just
            // started.
            commonPcmlLoader = new CommonPCMLLoader(AS400_POOL_NAME, null);
            commonPcmlLoader.loadAll();

            /*
             * Before we create the Manager Loader to load all the rest of the data
             * managers, we must have a library name.
             */

            ILibraryManager libDM =
                AS400MRHelper.getLibraryManager(AS400_POOL_NAME);

            // This one library name is passed to both NetworkAS400DMLoader and
            // NetworkJDBCDMLoader.
            String library = libDM.getLibraryName("RBN");
            logger.trace("Using host product library: " + library);

            // Host mode makes the loader read its interface version from the host release data
            // area.
            as400Loader =
                new NetworkAS400DMLoader(AS400_POOL_NAME, library, dmSuffix,
                    NetworkAS400DMLoader.NETWORK_HOST_MODE);

            as400Loader.loadAll();

            // Now initialize the JDBC connections
            logger.debug("Loading JDBC Managers.");

            // we have to init this...
            DESUtils.init("bah-humbug!");

            JdbcServiceDescriptor sd = new JdbcServiceDescriptor();

            sd.setName("DB_POOL");
            sd.setDriverClassname("com.ibm.db2.jdbc.app.DB2Driver");
            // The same useSecure flag also went to the AS400 descriptor, so both pools follow one
            // setting; only the JDBC URL gains secure=true.
            if (useSecure) {
                logger.debug("Using secure connection for JDBC");
                sd.setUrl("jdbc:db2:LOCALHOST;prompt=false;translate binary=true;secure=true");
            } else {
                sd.setUrl("jdbc:db2:LOCALHOST;prompt=false;translate binary=true");
            }
            sd.setMaxConnections(maxConnections);
            sd.setAutoCommit(true);
            if (aspGroupName != null)
                sd.setASPGroupName(aspGroupName);
            else
                sd.setASPGroupName("*CURUSR");

            JdbcServiceStarter jdbcStarter;
            jdbcStarter = new JdbcServiceStarter();
            jdbcStarter.startService(sd);

            // Both JDBC loaders reach connections through DB_URL, which resolves to the pool
            // started just above.
            commonJdbcDMLoader = new CommonJDBCLoader(DB_URL);
            commonJdbcDMLoader.loadAll();

            jdbcLoader = new NetworkJDBCDMLoader(DB_URL, library, dmSuffix);
            jdbcLoader.loadAll();

        } catch (ResourceUnavailableException ruex) {
            throw new RuntimeException("Error initializing data managers.",
                ruex);
        } catch (Exception ruex) {
            throw new RuntimeException("Error initializing data managers.",
                ruex);
        }
    }

    /**
     * Order is network AS400, network JDBC, common PCML, then common JDBC. The fields are not
     * cleared, so a later call hands the same loaders to unloadAll again.
     */
    public void unLoadManagers() {
        unloadManager(as400Loader);
        unloadManager(jdbcLoader);
        unloadManager(commonPcmlLoader);
        unloadManager(commonJdbcDMLoader);
    }

    /**
     * A failure is logged at info level and swallowed, so one failing loader does not stop the
     * loaders after it from being unloaded.
     */
    private void unloadManager(ManagerLoader loader) {
        if (loader != null) {
            try {
                loader.unloadAll();
            } catch (ResourceUnavailableException ruex) {
                logger.info("Error unloading data managers.", ruex);
            }
        }
    }
}
