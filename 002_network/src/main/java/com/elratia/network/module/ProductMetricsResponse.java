/*
 * Returns the node's request array to it as the response payload, each request flagged processed
 * or not by the host.
 */
package com.elratia.network.module;

import com.elratia.common.tl.processor.CommandResponse;
import com.elratia.network.core.busobj.ProductMetricsRequest;

// Command sent:  ProductMetricsCommand
// Response received:  ProductMetricsResponse


public class ProductMetricsResponse extends CommandResponse
{

  public ProductMetricsResponse(ProductMetricsRequest[] requestList)
  {
    setResponse(requestList);
  }
}
