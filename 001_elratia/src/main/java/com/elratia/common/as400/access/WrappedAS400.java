package com.elratia.common.as400.access;

import com.elratia.common.as400.busobj.OS400LibraryList;
import com.elratia.common.core.access.ResourceUnavailableException;

/**
 * Lets secure and non-secure connections be handled through one type. ValidateAS400Connection
 * casts implementations to SecureAS400 or AS400 before running commands.
 */
public interface WrappedAS400
{
    void setIsClosed(boolean isClosed);

    void close() throws ResourceUnavailableException;

    // Tells a one-time connection apart from a static one.
    boolean isOneTimeUse();

    // This method sets the one time use attribute.
    public void setOneTimeUse(boolean isOneTimeUse);

    // Sets up the library list using the supplied libl object.
    void setupUserLibl(OS400LibraryList libl) throws ResourceUnavailableException;

    // Returns the name of the ASP group used by this connection.
    String getAspGroup();

    // Sets the ASP group to use for IBM i calls made through this connection.
    void setASPGroup(String aspGroup) throws ResourceUnavailableException;

    // Removes the product library from the system part of the library list
    // for the given ASP group.
    void cleanSystemLibl(String prodLibrary, String aspGroup) throws ResourceUnavailableException;

    // Overrides the jt400 communication path CCSID with the given ccsid.
    void setAs400ObjectOverrideCcsid(int ccsid);

    int getCcsid();

    /**
     * Paired with setCommandServerCcsidToRestore. It holds a CCSID value set on the connection for
     * later use.
     */
    int getCommandServerCcsidToRestore();

    void setCommandServerCcsidToRestore(int ccsid);

    String getSysLibrary();

    void setSysLibrary(String sysLibrary);

    void setPool(AS400ObjectPool pool);

    AS400ObjectPool getPool();
}
