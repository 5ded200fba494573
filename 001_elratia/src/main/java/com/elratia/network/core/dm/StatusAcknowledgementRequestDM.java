/*
 * Declares the data-manager contract for StatusAcknowledgementRequest records: a batch read,
 * single save and delete, and a bulk delete. Its read and delete methods have the same signatures
 * as those in StatusRequestDM.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.network.core.busobj.StatusAcknowledgementRequest;

/**
 *  This provides the avenue for processing all DB requests for Status Acknowledgement requests.
 */
public interface StatusAcknowledgementRequestDM extends IAbstractManager {

    public static final String MANAGER_NAME = "NETWORK.StatusAcknowledgementRequestDM";
    
    /**
     * The argument is a per-system count, not a total, so one batch may hold up to that many
     * requests from each system. Missing or malformed data raises NoDataException or
     * BadDataException.
     */
    public StatusAcknowledgementRequest[] getList(int numberOfStatusesFromEachSystem) throws BadDataException, NoDataException, ResourceUnavailableException;
    public StatusAcknowledgementRequest save(StatusAcknowledgementRequest ackRequest) throws ResourceUnavailableException, DataException;
    public void delete(StatusAcknowledgementRequest ackRequest) throws ResourceUnavailableException, DataException;
    /**
     * Returns an int and declares only ResourceUnavailableException, so the bulk delete raises no
     * per-record data errors.
     */
    public int deleteByList(StatusAcknowledgementRequest[] ackRequests) throws ResourceUnavailableException;
}
