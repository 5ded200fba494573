/*
 * Remote data-set proxy that, beyond reloading, fetches an array of counts. getCounts makes a
 * blocking "getCounts" call on the remote object and returns the int array as received. Any
 * RuntimeException from the call is wrapped in a DataSetException.
 */
package com.elratia.transport.moduleimpl.processor;

import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.ReloadableMultiCountDataSet;
import com.elratia.common.tl.PeerID;

public class RemoteReloadableMultiCountLingeringDataSet extends RemoteReloadableLingeringDataSet implements ReloadableMultiCountDataSet {

	/**
	 * The serial ID of this object.
	 */
	private static final long serialVersionUID = 6500143704458949335L;

	/**
	 * Default constructor for serialization.
	 */
	public RemoteReloadableMultiCountLingeringDataSet() {
	}

	/**
	 * Constructor.
	 *
	 * @param id
	 *            String
	 * @param remotePeerID
	 *            PeerID
	 */
	public RemoteReloadableMultiCountLingeringDataSet(final String id, final PeerID remotePeerID) {

		super(id, remotePeerID);
		// This is the same -1 size the superclass constructor already sets. getCounts never
		// changes it; only reload stores a size.
		this.size = -1;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.elratia.common.core.access.dataset.ReloadableMultiCountDataSet#getCounts()
	 */
	public int[] getCounts() throws DataSetException, ResourceUnavailableException {

		checkIfExpired();

		try {
			int[] integer = (int[]) invokeMethod("getCounts", new Class[] {}, new Object[] {});

			return integer;
		} catch (RuntimeException ex) {
			// Runs before wrapping, so checkIfDataSetException sees the RuntimeException that
			// invokeMethod raised for a send failure or a remote Throwable.
			checkIfDataSetException(ex);

			throw new DataSetException("Unable to invoke getCounts()", ex);
		}
	}
}
