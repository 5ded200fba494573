package com.elratia.network.core.dm;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.network.IWakeup;
import com.elratia.common.core.network.ProductIID;
import com.elratia.network.core.busobj.Product;
import com.elratia.network.core.busobj.Status;
import com.elratia.network.core.busobj.StatusRequest;
import com.elratia.network.core.util.AlreadyAcknowledgedException;
import com.elratia.network.core.util.NotAssignedException;

/**
 *  This Action Manager is responsible for processing status acknowledgement requests.
 */
public interface StatusAM extends IAbstractManager {

    /**
     * Lookup key for this manager, so it must stay unique among the registered manager names.
     */
    public static final String MANAGER_NAME = "NETWORK.StatusAM";
    
    /**
     * Escalation types for the escalateType argument of escalate; the value 5 marks an automatic
     * escalation.
     */
    public static final int ESCALATE_TYPE_AUTO = 5;
    /**
     * The value 6 marks a manual escalation.
     */
    public static final int ESCALATE_TYPE_MANUAL = 6;
    
    /**
     * Registers the thread that is to be woken through IWakeup.
     */
    public void setThreadToNotify(IWakeup wakeThread);

    public void acknowledge(Status status, String userName) throws ResourceUnavailableException, AlreadyAcknowledgedException,
                                                                   ActionFailedException;
    /**
     * Acknowledges only the statuses at the given indices and returns an int array.
     */
    public int[] acknowledge(Status[] statuses, int[] indices, String userName) throws ResourceUnavailableException, AlreadyAcknowledgedException,
                                                                                      ActionFailedException;
    /**
     * Acknowledges every status in the array and returns a single int.
     */
    public int  acknowledge(Status[] statuses, String userName) throws ResourceUnavailableException, AlreadyAcknowledgedException,
                                                                      ActionFailedException;

    /**
     * The escalateType argument is expected to be ESCALATE_TYPE_AUTO or ESCALATE_TYPE_MANUAL.
     */
    public void escalate(Status status, int escalateType) throws ResourceUnavailableException, ActionFailedException;
    /**
     * The array form returns an int, whereas the single-status form returns nothing.
     */
    public int  escalate(Status[] statuses, int escalateType) throws ResourceUnavailableException, ActionFailedException;

    // The reply command should create the ACK request and then escalate the status
    public void reply(Status status, String replyValue, String userName, boolean sendNotification) throws ResourceUnavailableException, ActionFailedException, AlreadyAcknowledgedException;
    /**
     * Works only on the statuses at the given indices and returns an int array.
     */
    public int[] reply(Status[] statuses, int[] indices, String replyValue, String userName, boolean sendNotification) throws ResourceUnavailableException, ActionFailedException, AlreadyAcknowledgedException;
    /**
     * Works on every status in the array and returns a single int.
     */
    public int reply(Status[] statuses, String replyValue, String userName, boolean sendNotification) throws ResourceUnavailableException, ActionFailedException, AlreadyAcknowledgedException;

    /**
     * This overload takes the UserIdentity of the user who is acting on the statuses.
     */
    public int[] reply(UserIdentity user, Status[] statuses, int[] indices, String replyValue, String userName, boolean sendNotification)
                        throws ResourceUnavailableException, ActionFailedException, AlreadyAcknowledgedException;
    /**
     * Works on every status in the array on behalf of the given user, as opposed to the indices
     * form above.
     */
    public int reply(UserIdentity user, Status[] statuses, String replyValue, String userName, boolean sendNotification) throws ResourceUnavailableException, ActionFailedException, AlreadyAcknowledgedException;

    /*  This internal reply command simply creates the ACK request for the status, but doesn't mark it to escalate */
    public void replyInternal(Status status, String replyValue, String userName, boolean sendNotification) throws ResourceUnavailableException, ActionFailedException, AlreadyAcknowledgedException;

    /*  These just make sure that the object and user exist on the system that the status's product resides on */
    public String chkObjectExistenceAndAuthority(String userName, String password, String objectName, UserIdentity identity) throws ResourceUnavailableException;
    /**
     * Checks that the object exists, given its type, rather than checking the user's authority
     * over it.
     */
    public String chkObjectExistence(String userName, String password, String objectName, String objectType) throws ResourceUnavailableException;
    
    /*   These calls will attempt to assign a user to a status on the system that the product is installed on */
    public void assign(String authorizedUser, String assigneeUser, Status status) throws ResourceUnavailableException, ActionFailedException;
    /**
     * This overload names the object that is being assigned by both its name and its type.
     */
    public void assign(String authorizedUser, String assigneeUser, String objectName, String objectType, Status status) throws ResourceUnavailableException, ActionFailedException;
    /**
     * Assigns only the statuses at the given indices.
     */
    public int[] assign(String authorizedUser, String assigneeUser, Status[] statuses, int[] indices) throws ResourceUnavailableException, ActionFailedException;
    /**
     * This overload also takes a status reference and the identity of the user who is acting.
     */
    public int[] assign(String authorizedUser, String assigneeUser, String objectName, String objectType, Status[] statuses, int[] indices, int statusReference, UserIdentity identity) throws ResourceUnavailableException, ActionFailedException;
    
    /*   These calls will attempt to unassign a user to a status on the system that the product is installed on */
    public void unassign(String authorizedUser, Status status) throws ResourceUnavailableException, ActionFailedException, NotAssignedException;
    /**
     * Unassigning may throw NotAssignedException when a status has no user assigned to it.
     */
    public int[] unassign(String authorizedUser, Status[] statuses, int[] indices) throws ResourceUnavailableException, ActionFailedException, NotAssignedException;
    
    /*  This method determines if a particular instance of the status needs to be escalated or not */
    public boolean isStatusEscalatable(Status status, Product product) throws ResourceUnavailableException;

    /* Converts a StatusRequest array into a Status array */
    public Status[] getStatusesFromStatusRequests(StatusDM statusDM, StatusRequest[] statusRequests, ProductIID productIID) throws ResourceUnavailableException;

    /* This method just tells the product on the remote system to update the associated ticket */
    public void updateTicketNotes(Status status, String userName, String password, int objectReference) throws ResourceUnavailableException, ActionFailedException;
}
