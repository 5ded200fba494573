package com.elratia.common.core.network;

import com.elratia.common.core.access.ActionFailedException;

/**
 * Answers one line of a notification request with one line of response. Products register one as
 * "&lt;PRODUCT&gt;.ProductProtocolAM" to answer the "APP:" requests meant for them.
 */
public interface ProductProtocol {

	public String serviceRequest(String request) throws ActionFailedException;
}
