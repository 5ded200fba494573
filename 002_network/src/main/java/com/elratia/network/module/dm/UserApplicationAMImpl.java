/*
 * Keeps a user application record and its per-node product instances in step. Saving a new
 * application (object ID 0) stores it, then builds one "USR" product instance for each node that
 * the node DM lists. Each instance gets a random product instance ID, checked against the local
 * store and against every visible Host through the host peer. Saving an existing application whose
 * name, description or location changed renames the instances found under the old name. Deleting
 * removes the record, then deletes the "USR" instances under its name. Failures on single
 * instances are logged at debug level and skipped, so the save or delete of the application itself
 * still stands.
 */
package com.elratia.network.module.dm;

import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.ex.NotConnectedException;
import com.elratia.common.tl.ex.NotUniqueException;
import com.elratia.common.tl.processor.CommandResponse;
import com.elratia.network.core.busobj.HostVisibility;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.UserApplication;
import com.elratia.network.core.dm.HostVisibilityDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.ProductInstanceAM;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.UserApplicationAM;
import com.elratia.network.core.dm.UserApplicationDM;
import com.elratia.network.module.InstanceIDVerificationCommand;
import com.elratia.network.module.InstanceIDVerificationResponse;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostPeer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Every manager used below is looked up from the registry with this manager's suffix on each call,
 * so all of them must be registered under the same suffix.
 */
public class UserApplicationAMImpl extends AbstractManager implements UserApplicationAM {

  private static Logger logger = LogManager.getLogger(UserApplicationAMImpl.class);
  /**
   * Used only for remote ID verification. The constructor sets it once and rejects null, so the
   * verification code never checks it again.
   */
  private HostPeer hostPeer = null;

  public UserApplicationAMImpl(HostPeer hostPeer, String suffix) {

    if (hostPeer == null) {

      throw new NullPointerException("The Host Peer passed in is null.");
    }

    this.hostPeer = hostPeer;
    // The suffix stored here is what getSuffix returns later, so it decides which set of
    // registered managers the methods below reach.
    setName("NETWORK.UserApplicationAM", suffix);
  }

  /*
   * @see com.elratia.network.core.dm.UserApplicationAM#deleteAndNotify(com.elratia.network.core.busobj.UserApplication)
   */
  @Override
  public void deleteAndNotify(UserApplication userApplication)
      throws ResourceUnavailableException, ActionFailedException {

    UserApplicationDM userApplicationDM = null;
    userApplicationDM =
        (UserApplicationDM) ManagerRegistry.getManager("NETWORK.UserApplicationDM", getSuffix());

    // The application DM is checked before anything is deleted, so a missing DM leaves both the
    // record and its instances untouched.
    if (userApplicationDM == null) {

      throw new ResourceUnavailableException("User Application DM is not present.", null);
    }

    // A failed delete is wrapped and rethrown here, so no product instances are removed when the
    // application record could not be.
    try {

      userApplicationDM.delete(userApplication);
    } catch (Exception ex) {

      String errorText = "Error deleting User Application.";

      logger.error(errorText, ex);

      throw new ActionFailedException(errorText, ex);
    }

    ProductInstanceDM productInstanceDM = null;
    // These two managers are not null-checked. A missing one raises an exception inside the try
    // blocks below, where it is only logged, so the method still returns normally once the record
    // is gone.
    productInstanceDM =
        (ProductInstanceDM) ManagerRegistry.getManager("NETWORK.ProductInstanceDM", getSuffix());
    ProductInstanceAM productInstanceAM = null;
    productInstanceAM =
        (ProductInstanceAM) ManagerRegistry.getManager("NETWORK.ProductInstanceAM", getSuffix());
    ProductInstance[] userApplicationInstances = null;

    try {

      // Instances are matched by the application's name, and only the "USR" instances among them
      // are deleted.
      userApplicationInstances = productInstanceDM.getListByName(userApplication.getName());

      if (userApplicationInstances != null && userApplicationInstances.length > 0) {

        for (int i = 0; i < userApplicationInstances.length; i++) {

          if (!"USR".equals(userApplicationInstances[i].getProductCode())) {

            continue;
          }

          // A failure on one instance is logged and the loop moves on, so one bad instance does
          // not keep the others from being deleted.
          try {

            productInstanceAM.deleteAndNotify(userApplicationInstances[i]);
          } catch (Exception ex) {

            logger.debug(
                "Unable to delete and notify Node of deleted User Application Instance "
                    + userApplicationInstances[i].getProductIIDInt(),
                ex);
          }
        }
      }
    } catch (Exception ex) {

      logger.debug(
          "Error retieving list of Product Instances for User Application "
              + userApplication.getName(),
          ex);
    }
  }

  /*
   * @see com.elratia.network.core.dm.UserApplicationAM#saveAndNotify(com.elratia.network.core.busobj.UserApplication)
   */
  @Override
  public UserApplication saveAndNotify(UserApplication userApplication)
      throws ResourceUnavailableException, ActionFailedException, DataException {

    // Both flags are decided before the save, because the change check needs the stored copy,
    // which the save replaces.
    boolean createNodeInstances = false;
    boolean updateNodeInstances = false;
    String existingApplicationName = null;
    UserApplicationDM userApplicationDM = null;
    userApplicationDM =
        (UserApplicationDM) ManagerRegistry.getManager("NETWORK.UserApplicationDM", getSuffix());

    if (userApplicationDM == null) {

      throw new ResourceUnavailableException("User Application DM is not present.", null);
    }

    /*
     * If this User Application doesn't exist yet then we need to create Node
     * Instances of this new application.
     */
    if (userApplication.getObjectIDInt() == 0) {

      createNodeInstances = true;
    } else {

      /*
       * Since this exists already we need to look for the name, description or
       * location to be changed so that we can update all the Node Instances.
       */
      UserApplication existingUserApplication = null;

      try {

        // A failed lookup stops the method before saving, so an application is never saved without
        // its stored state being compared first.
        existingUserApplication = userApplicationDM.get(userApplication.getObjectID());
      } catch (Exception ex) {

        throw new ResourceUnavailableException(
            "Error checking if User Application already exists.", ex);
      }

      // If no stored copy comes back, neither flag is set and the application is only saved.
      if (existingUserApplication != null) {

        // The comparison ignores case. Renaming "Backup" to "BACKUP" saves the new name but leaves
        // the instances alone. Changing "Backup" to "Backups" sets the flag and keeps "Backup" as
        // the lookup key.
        if ((!existingUserApplication.getName().equalsIgnoreCase(userApplication.getName()))
            || (!existingUserApplication
                .getDescription()
                .equalsIgnoreCase(userApplication.getDescription()))
            || (!existingUserApplication
                .getLocation()
                .equalsIgnoreCase(userApplication.getLocation()))) {

          updateNodeInstances = true;
          // The old name is kept because instances are found by name, and until they are updated
          // they still carry it.
          existingApplicationName = existingUserApplication.getName();
        }
      }
    }

    /*
     * Save the User Application.
     */
    userApplication = userApplicationDM.save(userApplication);

    if (createNodeInstances) {

      createNodeInstances(userApplication);
    }

    // Both conditions hold together, because existingApplicationName is set only where
    // updateNodeInstances is set.
    if (updateNodeInstances && existingApplicationName != null) {

      updateNodeInstances(existingApplicationName, userApplication);
    }

    return userApplication;
  }

  /**
   * This method spawns a Node Instance of the given User Application for every Node.
   */
  private void createNodeInstances(UserApplication userApplication) {

    // A missing node DM makes getList throw, and the outer catch only logs it, so in that case no
    // instances are created.
    NodeDM nodeDM = (NodeDM) ManagerRegistry.getManager("NETWORK.NodeDM", getSuffix());
    ProductInstanceAM productInstanceAM = NetworkMRHelper.getProductInstanceAM(getSuffix());
    Node[] nodeList = null;

    try {

      nodeList = nodeDM.getList(false, false);

      if (nodeList != null && nodeList.length > 0) {

        for (int i = 0; i < nodeList.length; i++) {

          // This call sits outside the inner try. An IllegalStateException from ID verification
          // reaches the outer catch and ends the loop, so later nodes get no instance.
          ProductInstance applicationProductInstance =
              createApplicationProductInstance(userApplication, nodeList[i]);

          // Each node's save is tried on its own: a failure is logged and the next node still gets
          // its instance.
          try {

            productInstanceAM.saveAndNotify(applicationProductInstance);
          } catch (Exception ex) {

            logger.debug(
                "Unable to save and notify Node of new User Application Instance "
                    + applicationProductInstance.getProductIIDInt(),
                ex);
          }
        }
      }
    } catch (Exception ex) {

      logger.debug("Error retieving list of Nodes", ex);
    }
  }

  /**
   * This method updates the name, description, and location for all Node
   * Instances for the given User Application.
   */
  private void updateNodeInstances(String applicationName, UserApplication userApplication) {

    ProductInstanceDM productInstanceDM = NetworkMRHelper.getProductInstanceDM(getSuffix());
    ProductInstanceAM productInstanceAM = NetworkMRHelper.getProductInstanceAM(getSuffix());
    ProductInstance[] applicationProductInstanceList = null;

    try {

      // Instances are matched by the old name only, with no product code filter. Any instance with
      // that name is updated, not just the "USR" ones.
      applicationProductInstanceList = productInstanceDM.getListByName(applicationName);

      if (applicationProductInstanceList != null && applicationProductInstanceList.length > 0) {

        for (int i = 0; i < applicationProductInstanceList.length; i++) {

          try {

            // The fetched objects are changed in place and then saved through the action manager,
            // not the data manager, so each change goes through saveAndNotify.
            applicationProductInstanceList[i].setName(userApplication.getName());
            applicationProductInstanceList[i].setDescription(userApplication.getDescription());
            applicationProductInstanceList[i].setLocation(userApplication.getLocation());
            productInstanceAM.saveAndNotify(applicationProductInstanceList[i]);
          } catch (Exception ex) {

            logger.debug(
                "Unable to save and notify Node of modified User Application Instance "
                    + applicationProductInstanceList[i].getProductIIDInt(),
                ex);
          }
        }
      }
    } catch (Exception ex) {

      logger.debug("Error retieving list of Nodes", ex);
    }
  }

  /**
   * The "USR" product code set below is the one deleteAndNotify filters on. Instances built here
   * are therefore the ones removed when the application is deleted.
   */
  private ProductInstance createApplicationProductInstance(
      UserApplication userApplication, Node node) {

    ProductInstance applictionProductInstance = new ProductInstance();
    applictionProductInstance.setSystemIID(node.getSystemIID());
    applictionProductInstance.setNodeProductIID(node.getProductIIDInt());
    applictionProductInstance.setName(userApplication.getName());
    applictionProductInstance.setDescription(userApplication.getDescription());
    applictionProductInstance.setLocation(userApplication.getLocation());
    applictionProductInstance.setRelmod("");
    applictionProductInstance.setProductCode("USR");
    applictionProductInstance.setEscalateAttention(true);
    applictionProductInstance.setEscalateInformational(false);
    applictionProductInstance.setEscalateWarning(true);

    boolean valid = false;

    // Keeps drawing random IDs until one is not used locally or on any visible Host. The loop has
    // no upper bound; it ends when verifyPIIDUniqueness accepts an ID or throws after an
    // unexpected local lookup failure.
    do {

      int generatedID = ProductInstance.generateProductIID();

      if (logger.isDebugEnabled()) {

        logger.debug(
            "Generated PIID "
                + generatedID
                + " for User Application "
                + userApplication.getName());
      }

      // The ID is set on the instance before the check, because verifyPIIDUniqueness reads it from
      // the instance and the remote Hosts receive the instance itself.
      applictionProductInstance.setIdentifier(new ProductIID(generatedID));
      valid = verifyPIIDUniqueness(hostPeer, applictionProductInstance);
    } while (valid == false);

    return applictionProductInstance;
  }

  /*
   * Checks that the Product Instance ID is not in use on this Host or on any
   * visible Host.
   */
  protected boolean verifyPIIDUniqueness(HostPeer hostPeer, ProductInstance productInstance) {

    logger.debug(
        "Checking if Product Instance ID "
            + productInstance.getProductIID()
            + " is already in use on this Host.");

    ProductInstanceDM productInstanceDM = NetworkMRHelper.getProductInstanceDM(getSuffix());

    // A successful get means the ID is already taken. Only NoDataException lets the check go on to
    // the remote Hosts; a DataException rejects the ID and any other failure is thrown.
    try {

      productInstanceDM.get(productInstance.getProductIID());

      logger.debug(
          "Product Instance ID " + productInstance.getProductIID() + " already exists.");

      return false;
    } catch (NoDataException ndex) {

      logger.debug(
          "Product Instance ID "
              + productInstance.getProductIID()
              + " does not exist on this Host.");
    } catch (DataException dex) {

      logger.debug(
          "Product Instance ID " + productInstance.getProductIID() + " already exists on this Host");

      return false;
    } catch (Exception ex) {

      logger.warn("An error occured while checking Product Instance ID existance.", ex);

      throw new IllegalStateException(
          "An error occured while checking Product Instance ID existance.", ex);
    }

    // valid stays true unless a Host reports the ID. With an empty visibility list, the local
    // check alone decides.
    boolean valid = true;
    HostVisibilityDM visbilityDM = NetworkMRHelper.getHostVisibilityDM(getSuffix());
    HostVisibility[] visibilityList = null;

    try {

      // If getList returns null, reading its length throws, and the last catch below turns that
      // into true.
      visibilityList = visbilityDM.getList();

      for (int i = 0; i < visibilityList.length; i++) {

        if (logger.isDebugEnabled()) {

          logger.debug(
              "Checking if Product Instance ID "
                  + productInstance.getProductIID()
                  + " exists on Host "
                  + visibilityList[i].getHostAddress()
                  + ":"
                  + visibilityList[i].getHostPort());
        }

        // An unreachable, silent or oddly answering Host yields false here and so does not block
        // the ID. Only a positive answer from a Host rejects it.
        boolean exists =
            sendVerificationCommand(
                hostPeer,
                visibilityList[i].getHostAddress(),
                visibilityList[i].getHostPort(),
                productInstance);

        if (exists) {

          if (logger.isDebugEnabled()) {

            logger.debug(
                "Product Instance ID "
                    + productInstance.getProductIID()
                    + " already exists on the Host "
                    + visibilityList[i].getHostAddress()
                    + ":"
                    + visibilityList[i].getHostPort());
          }

          valid = false;
          break;
        } else {

          if (logger.isDebugEnabled()) {

            logger.debug(
                "Product Instance ID "
                    + productInstance.getProductIID()
                    + " does not exists on the Host "
                    + visibilityList[i].getHostAddress()
                    + ":"
                    + visibilityList[i].getHostPort());
          }
        }
      }
    } catch (NoDataException ndex) {

      // NoDataException and any unexpected failure both accept the ID, while DataException rejects
      // it and makes the caller draw another.
      return true;
    } catch (DataException dex) {

      return false;
    } catch (Exception ex) {

      return true;
    }

    return valid;
  }

  /*
   * Returns true only if the remote Host reports that the object already exists.
   */
  private boolean sendVerificationCommand(
      HostPeer hostPeer, String hostAddress, int hostPort, Object verifyObject) {

    // This stays false unless a verification response arrives that carries a non-null result.
    boolean exists = false;
    // The descriptor names the Host by port, HOST type and address so that findPeer can resolve it
    // to a peer ID in the routing table.
    PeerDescriptor remoteHostDescriptor = new PeerDescriptor();
    remoteHostDescriptor.setPort(hostPort);
    remoteHostDescriptor.setType(PeerDescriptor.HOST);
    remoteHostDescriptor.addAddress(hostAddress);

    PeerID peerID = null;

    try {

      // Neither an unconnected Host nor several matching entries count as the ID existing, so both
      // return false without sending anything.
      peerID = hostPeer.findPeer(remoteHostDescriptor);
    } catch (NotConnectedException nex) {

      logger.debug(
          "Unable to send an Instance ID Verification Request to the Host "
              + hostAddress
              + ":"
              + hostPort
              + "...Host is not connected at this time.");

      return false;
    } catch (NotUniqueException nuex) {

      logger.debug("Found multiple matches for " + remoteHostDescriptor + " in the routing table.");

      return false;
    }

    // The config is read only for getCommandResponseWait, which sets how long the send below waits
    // for an answer.
    HostConfig config = (HostConfig) (Object) hostPeer.getConfig();

    logger.debug(
        "Sending a Instance ID Verification Request to the Host " + hostAddress + ":" + hostPort);

    CommandResponse response = null;

    /*
     * Create the envelopes to send to the Host.
     */
    Envelope env = new Envelope();
    Envelope responseEnv = null;

    try {

      /*
       * Create the Instance ID Verification Command.
       */
      InstanceIDVerificationCommand command = new InstanceIDVerificationCommand();

      // The command carries a one-element array holding the whole instance, not just its ID.
      Object[] verifyList = new Object[1];
      verifyList[0] = verifyObject;

      command.setVerifyObjects(verifyList);
      command.setSource(hostPeer.getRemotePeerID());

      env.setDestination(peerID);
      env.setPayload(command);

      // A null envelope returned here is treated as a timeout. The response then stays null, and
      // the check below logs it as invalid and returns false.
      responseEnv = hostPeer.sendEnvelopeAndWait(env, config.getCommandResponseWait());

      /*
       * The payload of the response Envelope is the Command Response.
       */
      if (responseEnv != null) {

        response = (CommandResponse) responseEnv.getPayload();
      } else {

        logger.error("A timeout occurred while waiting for a Instance ID Verification Response!");
        logger.info("This timeout can be avoided by one of the following methods:");
        logger.info("  Increase the Host Configuration's CommandResponseWait to be a larger value.");
      }
    } catch (Exception ex) {

      logger.error("Error sending an Instance ID Verification Command to the Host.", ex);

      return false;
    }

    // Any payload that is not an InstanceIDVerificationResponse, including a null one, counts as
    // "not found" rather than as an error to the caller.
    if (response != null && response instanceof InstanceIDVerificationResponse) {

      if (logger.isDebugEnabled()) {

        logger.debug(
            "Received an Instance ID Verification Response from the Host "
                + responseEnv.getSource().getPeerDescriptor().findName()
                + ":"
                + responseEnv.getSource().getPeerDescriptor().getPort());
      }

      // Only whether the response content is null matters: any non-null value means the Host
      // already uses the ID, whatever the value holds.
      if (response.getResponse() != null) {

        exists = true;
      }
    } else {

      logger.error("Response received from the Host is not a valid Instance ID Verification Response.");

      return false;
    }

    return exists;
  }
}
