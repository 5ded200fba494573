/*
 * Shows a proxy finder window listing clients from the ClientDM for the given identifier, and
 * returns the chosen entry as a ClientProxy. The DM is cast to DataSetProducer to feed the finder,
 * ClientFinderTM supplies the columns, and the list starts sorted by name ascending.
 */
package com.elratia.common.client.client;

import com.elratia.common.client.components.ProxyFinder;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.client.ClientDM;
import com.elratia.common.core.client.ClientProxy;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Window;

public abstract class ClientFinder {

    private final static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ClientFinder.class);

    public static ClientProxy findClient(Window parentWindow, BasicIdentifier id) {

	ClientFinderTM tm = new ClientFinderTM();
	ClientDM dm = CommonMRHelper.getClientDM(id);
	SortField initialSort = new GenericSortField(Proxy.SORT_NAME, SortField.SORT_ASCENDING);
	ProxyFinder finder = ProxyFinder.createFinder(parentWindow, rbh.getText("title"), (DataSetProducer) dm, tm,
		initialSort);

	// The finder's result is cast, so it must be a ClientProxy or null.
	return (ClientProxy) finder.showFinder();
    }

}
