package com.elratia.transport.moduleimpl.processor;

import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.dataset.DataSetWithAttributes;
import com.elratia.common.tl.PeerID;

/**
 * <p>
 * A remote DataSet that provides remote attribute accessor and mutator
 * methods for any attributes associated with the DataSet.
 * </p>
 */

public class RemoteDataSetWithAttributes extends RemoteLingeringDataSet implements DataSetWithAttributes {

    private static final long serialVersionUID = 7890143704458949335L;

    /**
     * Create a new RemoteDataSetWithAttributes object.
     */
    public RemoteDataSetWithAttributes() {
        super();
    }

    /**
     * Create a new RemoteDataSetWithAttributes object.
     *
     * @param id A unique identifier for this object.
     * @param remotePeerID The source of this object.
     */
    public RemoteDataSetWithAttributes(String id, PeerID remotePeerID) {
        super(id, remotePeerID);
        // Marks the size as unknown so the first size() call fetches it from the remote DataSet;
        // the superclass constructor already does the same.
        size = -1;
    }

    /**
     * Get an attribute from the remote DataSet with the given key.
     *
     * @param key The key of the desired attribute.
     *
     * @return The attribute with the given key, as returned by the remote DataSet.
     */
    public Object getAttribute(String key) throws DataSetException {
        // A closed or expired handle fails at once with DataSetClosedException, without a remote
        // call.
        checkIfExpired();

        try {
            Object value = invokeMethod("getAttribute", new Class[] { String.class }, new Object[] { key });

            return value;
        } catch (RuntimeException ex) {
            // A DataSetException raised remotely arrives wrapped in a RuntimeException; it is
            // rethrown as is, and only other failures are wrapped in a new DataSetException.
            checkIfDataSetException(ex);

            throw new DataSetException("Unable to retrieve the attribute from the remote DataSet", ex);
        }
    }

    /**
     * Set an attribute on the remote DataSet with the given key.
     *
     * @param key The key of the desired attribute.
     * @param value The value of the attribute.
     */
    public void setAttribute(String key, Object value) throws DataSetException {
        checkIfExpired();

        try {
            invokeMethod("setAttribute", new Class[] { String.class, Object.class }, new Object[] { key, value });
        } catch (RuntimeException ex) {
            checkIfDataSetException(ex);

            throw new DataSetException("Unable to set the attribute on the remote DataSet", ex);
        }
    }

    /**
     * Clear all attributes on the remote DataSet.
     */
    public void clearAttributes() throws DataSetException {
        checkIfExpired();

        try {
            // Empty type and argument arrays select the remote no-argument method.
            invokeMethod("clearAttributes", new Class[] {}, new Object[] {});
        } catch (RuntimeException ex) {
            checkIfDataSetException(ex);

            throw new DataSetException("Unable to clear the attribute on the remote DataSet", ex);
        }
    }
}
