package com.elratia.network.module;

import com.elratia.common.tl.processor.CommandResponse;

/**
 * Command response that carries the list of products on the Node.
 */
public class ProductListSynchronizationResponse extends CommandResponse {

	public ProductListSynchronizationResponse(Object[] productList) {
		super();
		// The array is passed through as the response payload without being copied or checked for
		// null.
		setResponse(productList);
	}

}
