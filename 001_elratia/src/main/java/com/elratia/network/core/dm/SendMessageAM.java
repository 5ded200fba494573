/*
 * Declares an action manager for administrator messages in three overloads: plain text, text with
 * a byte payload, or related object, system and product names with a byte payload.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;

public interface SendMessageAM extends IAbstractManager {

    public static final String MANAGER_NAME = "NETWORK.SendMessageAM";

    public void sendAdministratorMessage(String message) throws ResourceUnavailableException;
    public void sendAdministratorMessage(String message, byte[] data) throws ResourceUnavailableException;
    /**
     * This overload carries no free-text message; the related object, system and product names
     * travel with the data instead.
     */
    public void sendAdministratorMessage(String relatedObject, String systemName, String productName, byte[] data) throws ResourceUnavailableException;
    
}
