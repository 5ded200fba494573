/*
 * Wraps the objects whose instance IDs clashed as the response payload;
 * InstanceIDVerificationProcessor sends null here when none clashed.
 */
package com.elratia.network.module;

import com.elratia.common.tl.processor.CommandResponse;

/**
 *
 * @see com.elratia.common.tl.processor.CommandResponse
 */
public class InstanceIDVerificationResponse extends CommandResponse {

    /**
     * Stand-alone Constructor
     */
    public InstanceIDVerificationResponse(Object[] idsExists) {
        setResponse(idsExists);
    }
}
