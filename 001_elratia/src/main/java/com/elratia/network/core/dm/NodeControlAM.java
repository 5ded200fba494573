package com.elratia.network.core.dm;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.NotAuthorizedException;

import javax.security.auth.login.LoginException;

/**
 * Starts, stops and restarts remote nodes through the local node; every call may fail on
 * authorization or login.
 */
public interface NodeControlAM extends IAbstractManager
{
   // Used to store and reference this class in the local repository.
   public static final String MANAGER_NAME = "NETWORK.NodeControlAM";

   /**
    * Starts the specified network node on the specified system via the local
    * node. This method is used to start two processes running, the first is
    * responsible for sending a start signal to the other node while the second
    * is responsible for verifying that a connection is actually made.
    *
    * @param nodeName The name of the network node to start.
    * @param systemName The name of the system it is running on.
    * @param jobName The name of the subsystem's job to start.
    *
    */
   public void startNode(String nodeName, String systemName, String jobName)
      throws ActionFailedException, NotAuthorizedException, LoginException;

   /**
    * Stops the specified network node running on the specified system via the
    * local node.
    *
    * @param nodeName The name of the network node to stop.
    * @param systemName The name of the system it is running on.
    * @param jobName The name of the subsystem's job to stop.
    *
    */
   public void stopNode(String nodeName, String systemName, String jobName)
      throws ActionFailedException, NotAuthorizedException, LoginException;

   /**
    * Restarts the specified network node running on the specified system via
    * the local node.
    *
    * @param nodeName The name of the network node to restart.
    * @param systemName The name of the system it is running on.
    * @param jobName The name of the subsystem's job to restart.
    *
    */
   public void resetNode(String nodeName, String systemName, String jobName)
      throws ActionFailedException, NotAuthorizedException, LoginException;

   /**
    * Starts the specified network node on the specified system via the local
    * node. This method is used to start two processes running, the first is
    * responsible for sending a start signal to the other node while the second
    * is responsible for verifying that a connection is actually made.
    *
    * @param nodeName The name of the network node to start.
    * @param systemName The name of the system it is running on.
    * @param jobName The name of the subsystem's job to start.
    * @param immediateMode Indicates if the start should be started in immediate mode or not
    *
    */
   public void startNode(String nodeName, String systemName, String jobName, boolean immediateMode)
      throws ActionFailedException, NotAuthorizedException, LoginException;

   /**
    * Stops the specified network node running on the specified system via the
    * local node.
    *
    * @param nodeName The name of the network node to stop.
    * @param systemName The name of the system it is running on.
    * @param jobName The name of the subsystem's job to stop.
    * @param immediateMode Indicates if the stop should be stopped in immediate mode or not
    *
    */
   public void stopNode(String nodeName, String systemName, String jobName, boolean immediateMode)
      throws ActionFailedException, NotAuthorizedException, LoginException;

   /**
    * Restarts the specified network node running on the specified system via
    * the local node.
    *
    * @param nodeName The name of the network node to restart.
    * @param systemName The name of the system it is running on.
    * @param jobName The name of the subsystem's job to restart.
    * @param immediateMode Indicates if the reset should be started in immediate mode or not
    *
    */
   public void resetNode(String nodeName, String systemName, String jobName, boolean immediateMode)
      throws ActionFailedException, NotAuthorizedException, LoginException;


}
