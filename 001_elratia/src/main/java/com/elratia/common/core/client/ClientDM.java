package com.elratia.common.core.client;

import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.SortableDataSetProducer;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;

/**
 * Reads the clients (ClientProxy, Client) of a system; registered as "COMMON.ClientDM".
 */
public interface ClientDM extends IAbstractManager, SortableDataSetProducer<ClientProxy> {

	public ClientProxy getClientProxy(String name) throws NoDataException, ResourceUnavailableException;

	public Client getClient(String name) throws NoDataException, ResourceUnavailableException;

	public DataSet getClientList(DataFilter filter, SortField sort) throws ResourceUnavailableException;
}
