package com.elratia.common.core.access.dataset;

/**
 * Told by a NotifyingDataSetProducer when a new DataSet was loaded or loading failed.
 */
public interface NotifyingDSPListener {

	/**
	 * Called both after a new DataSet was loaded and after loading failed.
	 */
	public void newDataSetAvailable(NotifyingDSPEvent ev);
}
