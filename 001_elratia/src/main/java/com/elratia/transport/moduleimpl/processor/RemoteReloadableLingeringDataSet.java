/*
 * Client-side proxy for a data set held on a remote peer, adding reload: it makes a blocking
 * "reload" call through invokeMethod, stores the returned count locally with setSize and returns
 * it. Any RuntimeException from the call becomes a DataSetException.
 */
package com.elratia.transport.moduleimpl.processor;

import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.ReloadableDataSet;
import com.elratia.common.tl.PeerID;

public class RemoteReloadableLingeringDataSet extends RemoteLingeringDataSet implements ReloadableDataSet {

	/**
	 * The serial ID of this object.
	 */
	private static final long serialVersionUID = 6500143704458943333L;

	/**
	 * Default constructor for serialization.
	 */
	public RemoteReloadableLingeringDataSet() {
	}

	/**
	 * Constructor.
	 *
	 * @param id
	 *            String
	 * @param remotePeerID
	 *            PeerID
	 */
	public RemoteReloadableLingeringDataSet(final String id, final PeerID remotePeerID) {

		super(id, remotePeerID);
		this.size = -1;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.elratia.common.core.access.dataset.ReloadableDataSet#reload()
	 */
	public int reload() throws DataSetException, ResourceUnavailableException {

		checkIfExpired();

		try {
			// The three-argument invokeMethod waits for the reply and keeps the remote object
			// bound; send errors and exceptions thrown remotely both arrive here as
			// RuntimeException.
			Integer integer = (Integer) invokeMethod("reload", new Class[] {}, new Object[] {});

			int newSize = integer.intValue();
			setSize(newSize);
			return newSize;
		} catch (RuntimeException ex) {
			checkIfDataSetException(ex);

			throw new DataSetException("Unable to reload the remote DataSet", ex);
		}
	}

}
