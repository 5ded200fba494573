/*
 * Declares saving of three configuration values: the SystemIID, the ProductIID and a notification
 * port number. Each save fails only with ResourceUnavailableException.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;

public interface IConfigurationDataAreaManager extends IAbstractManager
{
    /**
     * The constant here is called NAME rather than MANAGER_NAME, and its value ends in DM although
     * the interface name does not.
     */
    public static final String NAME = "NETWORK.IConfigurationDataAreaManagerDM";

    public void saveSystemInstanceID(SystemIID systemIID) throws ResourceUnavailableException;

    public void saveProductInstanceID(ProductIID productIID) throws ResourceUnavailableException;

    public void saveNotificationPort(int port) throws ResourceUnavailableException;
}
