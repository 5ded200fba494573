package com.elratia.network.module;

import com.elratia.common.tl.processor.CommandResponse;
import com.elratia.network.core.busobj.PerformanceMetricsRequest;

/**
 * Creates a PerformanceMetricsResponse object. This is the Response returned
 * from the Host to the Node.
 */
public class PerformanceMetricsResponse extends CommandResponse {

	/**
	 * Creates a new PerformanceMetricsResponse holding the given Requests.
	 */
	public PerformanceMetricsResponse(PerformanceMetricsRequest[] requestList) {
		// The request array is stored as given, and processResponse casts it back to
		// PerformanceMetricsRequest[]. Anything else stored here would fail that cast.
		setResponse(requestList);
	}
}
