package com.elratia.common.client.alert;

import com.elratia.common.client.components.ProxyFinder;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.alert.Recipient;
import com.elratia.common.core.alert.RecipientDM;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Window;

public abstract class RecipientFinder {
	private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(RecipientFinder.class);

	/**
	 * Shows a pop-up list of Recipients (groups or devices). If one is selected,
	 * it returns an object representing the selected Recipient.
	 * @param parentWindow
	 * @param id
	 * @return selected Recipient (group or device) or null if canceled.
	 */
	public static Recipient findRecipient(Window parentWindow, BasicIdentifier id) {
		RecipientFinderTableModel tm = new RecipientFinderTableModel();

		RecipientDM dm = CommonMRHelper.getRecipientDM(id);

	    // Starts sorted on the name field, the same field constant that column 1 sorts on.
	    SortField initialSort = new GenericSortField(Proxy.SORT_NAME,
	                                        		 SortField.SORT_ASCENDING);

	    // The cast assumes the recipient data manager also implements DataSetProducer; if it does
	    // not, the cast throws ClassCastException.
	    ProxyFinder finder = ProxyFinder.createFinder(parentWindow, rbh.getText("title"), (DataSetProducer) dm, tm, initialSort);

	    // Returns null when the finder is canceled.
	    return (Recipient) finder.showFinder();
	}
}
