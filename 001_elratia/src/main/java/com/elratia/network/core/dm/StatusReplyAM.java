/*
 * Declares an action manager for Status replies. replyToConsole sends a reply value for a Status,
 * either plainly or with a UserIdentity, and processReplyError takes a user name and raw bytes.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.network.core.busobj.Status;

public interface StatusReplyAM extends IAbstractManager {

    public static final String MANAGER_NAME = "NETWORK.StatusReplyAM";

    public void replyToConsole(Status status, String replyValue) throws ResourceUnavailableException, ActionFailedException;
    public void replyToConsole(UserIdentity user, Status status, String replyValue) throws ResourceUnavailableException, ActionFailedException;
    /**
     * Unlike the two console replies, this takes no Status, only a user name and a byte array.
     */
    public void processReplyError(String userName, byte[] data) throws ResourceUnavailableException, ActionFailedException;
}
