/*
 * Carries one sub-response per synchronized list (system objects, configurations, products,
 * network profiles) inside a single CommandResponse. The fields stay null until
 * FullConfigurationSynchronizationProcessor fills them through the setters; the getters return
 * whatever was stored without checks.
 */
package com.elratia.network.module;

import com.elratia.common.tl.processor.CommandResponse;

public class FullConfigurationSynchronizationResponse
	extends CommandResponse
{
	private SystemListSynchronizationResponse systemObjectResponse;
	private ConfigurationListSynchronizationResponse configResponse;
	private ProductListSynchronizationResponse productListResponse;
	private NetworkProfileListSynchronizationResponse profileListResponse;


	public FullConfigurationSynchronizationResponse()
	{
		super();
		// The wrapped response is set to this object itself, so a receiver that reads the generic
		// response value gets the whole bundle rather than a separate payload.
		this.setResponse(this);
	}


	public ConfigurationListSynchronizationResponse getConfigResponse()
	{
		return configResponse;
	}


	public ProductListSynchronizationResponse getProductListResponse()
	{
		return productListResponse;
	}


	public NetworkProfileListSynchronizationResponse getProfileListResponse()
	{
		return profileListResponse;
	}


	public SystemListSynchronizationResponse getSystemObjectResponse()
	{
		return systemObjectResponse;
	}


	public void setConfigResponse(ConfigurationListSynchronizationResponse configResponse)
	{
		this.configResponse = configResponse;
	}


	public void setProductListResponse(ProductListSynchronizationResponse productListResponse)
	{
		this.productListResponse = productListResponse;
	}


	public void setProfileListResponse(NetworkProfileListSynchronizationResponse profileListResponse)
	{
		this.profileListResponse = profileListResponse;
	}


	public void setSystemObjectResponse(SystemListSynchronizationResponse systemObjectResponse)
	{
		this.systemObjectResponse = systemObjectResponse;
	}
}
