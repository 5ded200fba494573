/*
 * Connects ProductStatusCounterDM to the IProductMetricsDM interface. getMetrics takes a
 * connection from this manager's own database URL, passes it with the time range to
 * productStatusCounterDM.getProductMetrics, copies the results into a list and returns them as an
 * array. The connection is closed in a finally block.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractDatabaseManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.IProductMetricsDM;
import com.elratia.common.core.network.ProductMetrics;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.network.core.dm.ProductStatusCounterDM;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NetworkProductMetricsDMJdbc extends AbstractDatabaseManager implements IProductMetricsDM {

    public static final String MANAGER_NAME = "NETWORK.ConcreteProductMetricsDM";
    private static Logger logger = LogManager.getLogger(NetworkProductMetricsDMJdbc.class);

    private ProductStatusCounterDM productStatusCounterDM;

    public NetworkProductMetricsDMJdbc(String databaseURL, String managerName, ProductStatusCounterDM productStatusCounterDM) {
        super(databaseURL);
        ValidationHelper.checkForNull("ProductStatusCounterDM", productStatusCounterDM);
        setName(managerName);
        this.productStatusCounterDM = productStatusCounterDM;
    }

    @Override
    public ProductMetrics[] getMetrics(Timestamp fromTime, Timestamp toTime) throws ResourceUnavailableException {

        List<ProductMetrics> metrics = new ArrayList<ProductMetrics>();

        // The connection is taken before the try block, so a failure here is thrown directly. Once
        // a connection is held, closeEm closes it on every path.
        Connection con = getConnectionOrFail();

        try {
            // Call the Network DM method of getProductMetrics to return an
            // array of ProductMetrics Business Objects
            ProductMetrics[] pm = null;

            // Get the Network Product Metrics
            pm = productStatusCounterDM.getProductMetrics(con, fromTime, toTime);
            // A null or empty result leaves the list empty, so the caller gets a zero-length array
            // and never null.
            if (pm != null && pm.length > 0) {
                for (ProductMetrics m : pm) {
                    metrics.add(m);
                }
            }

        } finally {
            closeEm(con, null, null);
        }

        logger.debug("getMetrics() returning " + metrics.size() + " Network product metrics");
        // Passing a zero-length array makes toArray allocate a ProductMetrics[] of exactly the
        // list's size.
        return metrics.toArray(new ProductMetrics[0]);

    }
}
