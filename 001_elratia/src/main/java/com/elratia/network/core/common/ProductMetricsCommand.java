package com.elratia.network.core.common;

import com.elratia.common.tl.processor.Command;
import com.elratia.network.core.busobj.ProductMetricsRequest;

/**
 * This class is responsible for to sending <code>ProductMetricsRequests</code>
 * within the application architecture.
 * 
 *
 */
public class ProductMetricsCommand extends Command
{
	/**
	 * This <code>private</code> member variable holds an object of type
	 * <code>ProductMetricsRequest</code>
	 * 
	 * @see ProductMetricsRequest
	 */
	private ProductMetricsRequest[] productMetricsRequests;

	/**
	 * This method retrieves an object of type
	 * <code>ProductMetricsRequest</code>.
	 * 
	 * @return ProductMetricsRequest[]
	 */
	public ProductMetricsRequest[] getProductMetricsRequests()
	{
		// Returns the stored array itself, or null if it was never set.
		return productMetricsRequests;
	}

	/**
	 * This method sets an object of type
	 * <code>ProductMetricsRequest</code>
	 */
	public void setProductMetricsRequests(ProductMetricsRequest[] productMetricsRequests)
	{
		// Keeps the caller's array reference; later changes to that array show up here.
		this.productMetricsRequests = productMetricsRequests;
	}
}
