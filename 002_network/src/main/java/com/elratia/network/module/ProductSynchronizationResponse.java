package com.elratia.network.module;

import com.elratia.common.tl.processor.CommandResponse;

/**
 * The Response class for ProductSynchronizationCommands.
 *
 */
public class ProductSynchronizationResponse extends CommandResponse
{

	/** 
	 * Empty constructor.
	 */
	public ProductSynchronizationResponse()
	{
	}
}
