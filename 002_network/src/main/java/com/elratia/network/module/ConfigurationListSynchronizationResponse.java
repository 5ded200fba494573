package com.elratia.network.module;

import com.elratia.common.tl.processor.CommandResponse;

public class ConfigurationListSynchronizationResponse extends CommandResponse {

    /**
     * The Configurations.
     * @param configurationList an Array of Configurations (Host and Node) objects.     
     */
    public ConfigurationListSynchronizationResponse(Object[] configurationList) {
        // Stored as the response body; receivers cast it back to Object[].
        this.setResponse(configurationList);        
    }
}
