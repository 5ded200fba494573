package com.elratia.common.core.access.dataset;

import com.elratia.common.core.access.DataSetException;

/**
 * Thrown once a data set has been closed; CachingDataSet also uses it to mark itself closed.
 */
public class DataSetClosedException extends DataSetException {

    /**
     * Constructor that allows specification of a detail message.
     * 
     * @param message The detail message.
     */
    public DataSetClosedException(String message) {
        super(message);
    }
    
    /**
     * Constructor allowing the specification of a detail message and a separate
     * exception to hold the cause.
     * 
     * @param message The detail message.
     * @param throwable The cause of the exception.
     */
    public DataSetClosedException(String message, Throwable throwable) {
        super(message, throwable);
    }
    
}
