/*
 * Declares queries and settings for collection services: whether they are active and up to date,
 * the library name in use, and a collection interval in seconds that can be read and written.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;

public interface CollectionServicesAM extends IAbstractManager
{
    public static final String MANAGER_NAME = "NETWORK.CollectionServicesAM";

    public static final String IBM_DEFAULT_LIBRARY = "QPFRDATA";

    /**
     * Status codes are held as the strings "1" and "0", while isActive itself returns a boolean
     * rather than one of these strings.
     */
    public static final String STATUS_ACTIVE = "1";

    public static final String STATUS_INACTIVE = "0";

    public boolean isActive() throws ActionFailedException;

    public String getLibraryName() throws ActionFailedException;

    public void setCollectionInterval(int intervalSeconds) throws ResourceUnavailableException, ActionFailedException;

    public int getCollectionInterval() throws ResourceUnavailableException, ActionFailedException;

    /**
     * Retrieve the up-to-date status for collection services on the host system.
     * 
     * @return <code>true</code> if collection services is up-to-date.
     * @throws ActionFailedException
     */
    public boolean isUpToDate() throws ActionFailedException;
}
