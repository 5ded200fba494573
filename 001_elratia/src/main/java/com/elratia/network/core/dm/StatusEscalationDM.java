/*
 * Declares the escalation operations for a Status: calling a user exit program by library and
 * program name, sending an alert page to a pager number, and cancelling that page.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.network.core.busobj.Status;

public interface StatusEscalationDM extends IAbstractManager {

    public static final String MANAGER_NAME = "NETWORK.StatusEscalationDM";

    public void callUserExitProgram(Status status, String libraryName, String programName, String information) throws ActionFailedException;
    /**
     * The only one of the three that returns a value, a String; all three report failure solely as
     * ActionFailedException.
     */
    public String sendAlertPage(Status status, String pagerNumber, String messageText) throws ActionFailedException;
    public void cancelAlertPage(Status status) throws ActionFailedException;
}
