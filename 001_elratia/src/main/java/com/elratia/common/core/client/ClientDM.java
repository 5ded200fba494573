package com.elratia.common.core.client;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.dataset.SortableDataSetProducer;

/**
 * Reads the clients (ClientProxy, Client) of a system; registered as "COMMON.ClientDM".
 */
public interface ClientDM extends IAbstractManager, SortableDataSetProducer<ClientProxy> {
}
