package com.elratia.network.module;

import com.elratia.common.tl.processor.CommandResponse;
import com.elratia.network.core.busobj.ProductInstance;

public class ProductRegistrationResponse extends CommandResponse
{
	/**
	 * Constructs the Response with the registered Product Instance.
	 * 
	 * @param productInstance
	 *            The Product Instance object.
	 */
	public ProductRegistrationResponse(ProductInstance productInstance)
	{
		// The registered instance becomes the Response payload, which processResponse casts back
		// to ProductInstance.
		setResponse(productInstance);	
	}
}
