/*
 * Product metrics for a time window are gathered by opening one connection and handing it to the
 * ProductStatusCounterDM. Whatever array that call returns is copied into a fresh result array.
 * This class owns the connection and closes it in the finally block, whether or not the counter
 * call throws.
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

/**
 * This class is used to return metrics about the Network products, as provided by the product status counters.
 *
 */
public class NetworkProductMetricsDMJdbc extends AbstractDatabaseManager implements IProductMetricsDM {
	public static final String MANAGER_NAME="NETWORK.ConcreteProductMetricsDM";
	private static Logger logger = LogManager.getLogger(NetworkProductMetricsDMJdbc.class);

	private ProductStatusCounterDM productStatusCounterDM;

	public NetworkProductMetricsDMJdbc(String databaseURL, String managerName, ProductStatusCounterDM productStatusCounterDM)
	{
		super(databaseURL);
		// The counter source is validated before the name and field are set.
		ValidationHelper.checkForNull("ProductStatusCounterDM", productStatusCounterDM);
		this.setName(managerName);
		this.productStatusCounterDM = productStatusCounterDM;
    }

	@Override
	public ProductMetrics[] getMetrics(Timestamp fromTime, Timestamp toTime) throws ResourceUnavailableException {
		List<ProductMetrics> metrics = new ArrayList<>();
		// The connection is obtained before the try, so a failure here leaves nothing open to
		// close.
		Connection con = getConnectionOrFail();
		try
		{
			ProductMetrics[] pm = null;
			pm = productStatusCounterDM.getProductMetrics(con, fromTime, toTime);
			// A null or empty array yields an empty result rather than null, and the debug log
			// then reports 0.
			if (pm != null && pm.length > 0) {
				for (ProductMetrics m : pm) {
					metrics.add(m);
				}
			}
		}
		finally
		{
			AbstractDatabaseManager.closeEm(con, null, null);
		}

		logger.debug("getMetrics() returning " + metrics.size() + " Network product metrics");
		return metrics.toArray(new ProductMetrics[0]);
	}
}
