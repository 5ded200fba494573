/*
 * Handles requests from a host to give an already stored product instance a fresh identifier, and
 * the replies to those requests. For a command, it loads the stored product by the received ID and
 * draws random IDs until one passes the uniqueness check. It then replaces the stored record and
 * moves the status, packet, distribution, before-image, master and metrics references from the old
 * ID to the new one. Host and node products also have their configuration and dependents moved.
 * The sender is then answered with both product versions, a re-registration event is queued and,
 * after a successful save, a synchronize-list command goes out. Responses are only logged.
 */
package com.elratia.network.module;

import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.network.PacketDM;
import com.elratia.common.core.network.PacketDistributionBeforeImageDM;
import com.elratia.common.core.network.PacketDistributionDM;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.module.EnvelopeProcessingException;
import com.elratia.common.tl.processor.Processable;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.dm.HostDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.ProductMasterDM;
import com.elratia.network.core.dm.ProductMetricsDM;
import com.elratia.network.core.dm.StatusDM;
import com.elratia.network.core.util.ReRegistrationEvent;
import com.elratia.network.peer.HostPeer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The helpers called here without a definition (getSuffix, verifyPIIDUniqueness,
 * logIDHistoryEvent, the synchronization senders) come from RegistrationProcessor or its
 * ancestors.
 */
public class ProductReRegistrationProcessor extends RegistrationProcessor
{
  private static Logger logger = LogManager.getLogger(ProductReRegistrationProcessor.class);
  /**
   * Reassigned on every command and read by the host, node and response helpers, so those helpers
   * rely on processCommand having run first in the same call.
   */
  private HostPeer hostPeer;

  /**
   * Names both the command and its response, so this one processor handles the request on the
   * receiving side and the reply on the sending side.
   */
  @Override
  public String[] listCommands()
  {
    return new String[]{ProductReRegistrationCommand.class.getName(),
                        ProductReRegistrationResponse.class.getName() };
  }

  /**
   * Throws on a null command. Answers the sender with a null registered product when the product
   * is unknown or re-registration fails, and sends no answer at all when the lookup fails for
   * another reason.
   */
  protected void processCommand(HeavyweightPeer networkPeer, Envelope envelope, ProductReRegistrationCommand command)
  {
    if (command == null)
    {
      throw new NullPointerException("The Command object is null.");
    }

    boolean productRegistered = false;
    // A peer that is not a HostPeer fails here with a ClassCastException before anything is read
    // or written.
    hostPeer = (HostPeer)networkPeer;

    String sourceAddress = envelope.getSource().getPeerDescriptor().findName();
    int sourcePort = envelope.getSource().getPeerDescriptor().getPort();

    if (logger.isDebugEnabled())
    {
      logger.debug("Received a Product Re-Registration Request from the Host " + sourceAddress + ":" + sourcePort + ".");
    }

    ProductInstance receivedProduct = command.getProductInstance();
    ProductIID receivedProductIID = receivedProduct.getProductIID();

    logReceivedProduct(receivedProduct);

    // Check if the Product Instance is already registered, if so, re-register it
    ProductInstanceDM productInstanceDM = NetworkMRHelper.getProductInstanceDM(getSuffix());

    try
    {
      // A product that is not stored surfaces as NoDataException, which the outer catch answers
      // with a null registered product.
      ProductInstance existingProduct = productInstanceDM.get(receivedProductIID);

      // The existing record is fetched by the received ID, so existingProductIID holds that same
      // ID; once the loop below replaces the identifier on existingProduct itself, this variable
      // is set to the new one.
      ProductIID existingProductIID = existingProduct.getProductIID();

      if (logger.isDebugEnabled())
      {
        logger.debug("Product " + receivedProduct.getName() + " is already registered with Product Instance ID " + existingProductIID.getID());
      }

      // Check the uniqueness of the Product Instance ID
      boolean valid = false;

      // Each candidate is written onto existingProduct before checking, because the uniqueness
      // check takes the product itself. For example, if 42 is already in use and 88 is not, the
      // loop ends with 88 set on the product.
      while (!valid)
      {
        int generatedID = ProductInstance.generateProductIID();

        logger.debug("Generated Product Instance ID " + generatedID + " for Product " + existingProduct.getName());

        // Setting the new Product Instance ID
        existingProduct.setIdentifier(new ProductIID(generatedID));

        valid = verifyPIIDUniqueness(hostPeer, existingProduct);
      }

      // Re-read after the loop, so from here on this holds the new ID, for example 88, while
      // receivedProductIID still holds the old one, for example 17.
      existingProductIID = existingProduct.getProductIID();

      try
      {
        // The received object still carries the old ID, while existingProduct already carries the
        // new one.
        productInstanceDM.delete(receivedProduct);

        // The old record was just deleted, so the object is flagged as not persistent before it is
        // saved under the new ID.
        existingProduct.setPersistent(false);
        productInstanceDM.save(existingProduct);

        // This is set before the dependent updates, so the synchronize-list command below is still
        // sent if a later step throws into the catch.
        productRegistered = true;

        if (logger.isDebugEnabled())
        {
          logger.debug("Logging Product Instance ID change from " + receivedProductIID.getID() +
                       " to Product Instance ID "  + existingProductIID.getID());
        }

        logIDHistoryEvent(1, receivedProductIID, existingProductIID);

        if (logger.isDebugEnabled())
        {
          logger.debug("Updating all Statuses for Product Instance ID " + receivedProductIID.getID() + " to Product Instance ID "  + existingProductIID.getID());
        }

        StatusDM statusDM = NetworkMRHelper.getStatusDM(getSuffix());

        // Each dependent update has its own try, so a failure in one table is logged and the
        // remaining tables are still moved, for example every status row for 17 becomes 88.
        try
        {
          statusDM.updateNodeProductProductIID(receivedProductIID, existingProductIID);
        }
        catch (Exception ex)
        {
          logger.error("Error updating Statuses.", ex);
        }

        if (logger.isDebugEnabled())
        {
          logger.debug("Updating all Packets for Product Instance ID " + receivedProductIID.getID() + " to Product Instance ID "  + existingProductIID.getID());
        }

        PacketDM packetDM = NetworkMRHelper.getPacketDM(getSuffix());

        try
        {
          packetDM.updateProductIID(receivedProductIID, existingProductIID);
        }
        catch (Exception ex)
        {
          logger.error("Error updating Packets.", ex);
        }

        if (logger.isDebugEnabled())
        {
          logger.debug("Updating all Packet Distributions for Product Instance ID " + receivedProductIID.getID() + " to Product Instance ID "  + existingProductIID.getID());
        }

        PacketDistributionDM packetDistributionDM = NetworkMRHelper.getPacketDistributionDM(getSuffix());

        try
        {
          packetDistributionDM.updateProductIID(receivedProductIID, existingProductIID);
        }
        catch (Exception ex)
        {
          logger.error("Error updating Packet Distributions.", ex);
        }

        if (logger.isDebugEnabled())
        {
          logger.debug("Updating all Packet Distributions Before Images for Product Instance ID " + receivedProductIID.getID() + " to Product Instance ID "  + existingProductIID.getID());
        }

        PacketDistributionBeforeImageDM packetDistributionBeforeImageDM = NetworkMRHelper.getPacketDistributionBeforeImageDM(getSuffix());

        try
        {
          packetDistributionBeforeImageDM.updateProductIID(receivedProductIID, existingProductIID);
        }
        catch (Exception ex)
        {
          logger.error("Error updating Packet Distribution Before Images.", ex);
        }

        if (logger.isDebugEnabled())
        {
          logger.debug("Updating all Product Master records for Product Instance ID " + receivedProductIID.getID() + " to Product Instance ID "  + existingProductIID.getID());
        }

        ProductMasterDM productMasterDM = NetworkMRHelper.getProductMasterDM(getSuffix());

        try
        {
          productMasterDM.updateProductMasterProductIID(receivedProductIID, existingProductIID);
        }
        catch (Exception ex)
        {
          logger.error("Error updating Product Master records.", ex);
        }

        if (logger.isDebugEnabled())
        {
          logger.debug("Updating all Product Metrics for Product Instance ID " + receivedProductIID.getID() + " to Product Instance ID "  + existingProductIID.getID());
        }

        ProductMetricsDM productMetricsDM = NetworkMRHelper.getProductMetricsDM(getSuffix());

        try
        {
          productMetricsDM.updateSourceProductIID(receivedProductIID, existingProductIID);
        }
        catch (Exception ex)
        {
          logger.error("Error updating Procuct Metrics.", ex);
        }

        // Re-Register Host Specific data
        if (existingProduct.getProductCode().equalsIgnoreCase("RBN"))
        {
          reRegisterHost(receivedProductIID, existingProductIID);
        }

        // Re-Register Node Specific data
        if (existingProduct.getProductCode().equalsIgnoreCase("NOD"))
        {
          reRegisterNode(receivedProductIID, existingProductIID);
        }

        if (logger.isDebugEnabled())
        {
          logger.debug("Re-Registered Product " + existingProduct.getName() + " with Product Instance ID " + receivedProductIID.getID() +
                       " with a new Product Instance ID " + existingProductIID.getID());
        }

        // The answer carries both the product as received, with the old ID, and the stored product
        // with the new ID.
        sendReRegistrationResponse(envelope, receivedProduct, existingProduct);

        if (logger.isDebugEnabled())
        {
          logger.debug("Sending Re-Registration Event for Old Product Instance ID: " + receivedProductIID.getID() +
                       " and New Product Instance ID: " + existingProductIID.getID());
        }

        // The event pairs the old and new IDs and is queued only after the response has been sent.
        hostPeer.addEvent(new ReRegistrationEvent(receivedProductIID, existingProductIID));
      }
      catch (Exception ex)
      {
        logger.error("Error re-registering Product.", ex);

        // A null registered product in the reply signals that re-registration failed after the
        // product was found.
        sendReRegistrationResponse(envelope, receivedProduct, null);
      }
    }
    catch (NoDataException ex)
    {
      // The product is not stored, so the reply carries no registered product.
      sendReRegistrationResponse(envelope, receivedProduct, null);
    }
    catch (Exception ex)
    {
      // Lookup errors other than a missing record are only logged, and the sender gets no reply.
      logger.error("Error checking Product existence.  Name is " + receivedProduct.getName() +
                   " with Product Instance ID " + receivedProductIID.getID(), ex);
    }

    // This is reached only after the new record was saved. For all failure paths above,
    // productRegistered stays false.
    if (productRegistered)
    {
      sendSynchronizeListCommand(hostPeer, command.getIgnoreHost(), 1);
    }
  }

  /**
   * Moves the host record from the old ID to the new one, then repoints the nodes that name it as
   * primary or alternate, and the statuses that reference it. If the host cannot be loaded,
   * nothing else is done.
   */
  private void reRegisterHost(ProductIID oldHostPIID, ProductIID newHostPIID)
  {
    if (logger.isDebugEnabled())
    {
      logger.debug("Updating the Host configuration from Product Instance ID " + oldHostPIID.getID() +
                   " to the new Product Instance ID " + newHostPIID.getID());
    }

    HostDM hostDM = NetworkMRHelper.getHostDM(getSuffix());
    Host host = null;

    try
    {
      host = hostDM.get(oldHostPIID);

      try
      {
        // If the delete fails, host is still set, so the code below still saves it under the new
        // ID.
        hostDM.delete(host);

        host.setPersistent(false);
      }
      catch (Exception ex)
      {
        logger.error("Error deleting existing Host Configuration.", ex);
      }
    }
    catch (Exception ex)
    {
      logger.error("Error retrieving Host Configuration.", ex);
    }

    if (host != null)
    {
      host.setIdentifier(newHostPIID);

      try
      {
        hostDM.save(host);
      }
      catch (Exception ex)
      {
        logger.error("Error saving Host Configuration.", ex);
      }

      // Send Host Synchronization Command
      sendHostSynchronizationCommand(hostPeer, host);

      if (logger.isDebugEnabled())
      {
        logger.debug("Updating all Node's for Primary Host Product Instance ID " + oldHostPIID.getID() + " to Primary Host Product Instance ID "  + newHostPIID.getID());
      }

      NodeDM nodeDM = NetworkMRHelper.getNodeDM(getSuffix());
      Node[] nodeList = null;

      try
      {
        // NoDataException means the host has no nodes and is ignored, leaving nodeList null.
        nodeList = nodeDM.getListByHost(oldHostPIID, true);
      }
      catch (NoDataException ex) {}
      catch (Exception ex)
      {
        logger.error("Error retrieving Node list.", ex);
      }

      if (nodeList != null)
      {
        for (int i = 0; i < nodeList.length; i++)
        {
          Node node = nodeList[i];

          // The primary and alternate fields are checked separately, so a node that names the old
          // host in both fields gets both replaced.
          if (node.getPrimaryHostPIID() == oldHostPIID.getID())
          {
            node.setPrimaryHostPIID(newHostPIID.getID());
          }

          if (node.getAlternateHostPIID() == oldHostPIID.getID())
          {
            node.setAlternateHostPIID(newHostPIID.getID());
          }

          try
          {
            // Every listed node is saved, even when neither field matched.
            nodeDM.save(node);
          }
          catch (Exception ex)
          {
            logger.error("Error updating Node Configuration.", ex);
          }
        }
      }

      if (logger.isDebugEnabled())
      {
        logger.debug("Updating all Statuses for Host Product Instance ID " + oldHostPIID.getID() + " to Host Product Instance ID "  + newHostPIID.getID());
      }

      StatusDM statusDM = NetworkMRHelper.getStatusDM(getSuffix());

      try
      {
        // A failure here is only logged, because the host and nodes have already been saved.
        statusDM.updateHostProductIID(oldHostPIID, newHostPIID);
      }
      catch (Exception ex)
      {
        logger.error("Error updating Statuses' Host Product Instance ID.", ex);
      }
    }
  }

  /**
   * Mirrors reRegisterHost for a node. It moves the node record, then reassigns the products under
   * the node and the statuses that reference it. If the node cannot be loaded, nothing else is
   * done.
   */
  private void reRegisterNode(ProductIID oldNodePIID, ProductIID newNodePIID)
  {
    if (logger.isDebugEnabled())
    {
      logger.debug("Updating the Node configuration from Product Instance ID " + oldNodePIID.getID() +
                   " to the new Product Instance ID " + newNodePIID.getID());
    }

    NodeDM nodeDM = NetworkMRHelper.getNodeDM(getSuffix());
    Node node = null;

    try
    {
      node = nodeDM.get(oldNodePIID);

      try
      {
        // As with the host, a failed delete still leaves node set, so it is saved under the new ID
        // below.
        nodeDM.delete(node);
        node.setPersistent(false);
      }
      catch (Exception ex)
      {
        logger.error("Error deleting existing Node Configuration.", ex);
      }
    }
    catch (Exception ex)
    {
      logger.error("Error retrieving Node Configuration.", ex);
    }

    if (node != null)
    {
      node.setIdentifier(newNodePIID);

      try
      {
        nodeDM.save(node);
      }
      catch (Exception ex)
      {
        logger.error("Error saving Node Configuration.", ex);
      }

      // Send Node Synchronization Command
      sendNodeSynchronizationCommand(hostPeer, node, true);

      if (logger.isDebugEnabled())
      {
        logger.debug("Updating all Products for Node Product Instance ID " + oldNodePIID.getID() + " to Node Product Instance ID "  + newNodePIID.getID());
      }

      ProductInstanceDM productInstanceDM = NetworkMRHelper.getProductInstanceDM(getSuffix());
      ProductInstance[] productInstanceList = null;

      try
      {
        // NoDataException means the node has no products, so the list stays null and the loop is
        // skipped.
        productInstanceList = productInstanceDM.getListByNode(oldNodePIID);
      }
      catch (NoDataException ex) {}
      catch (Exception ex)
      {
        logger.error("Error retrieving product list.", ex);
      }

      if (productInstanceList != null)
      {
        for (int i = 0; i < productInstanceList.length; i++)
        {
          ProductInstance productInstance = productInstanceList[i];

          // Each product listed under the old node is given the new node ID and saved on its own,
          // so one failed save does not stop the rest.
          productInstance.setNodeProductIID(newNodePIID.getID());

          try
          {
            productInstanceDM.save(productInstance);
          }
          catch (Exception ex)
          {
            logger.error("Error updating Product.", ex);
          }
        }
      }

      if (logger.isDebugEnabled())
      {
        logger.debug("Updating all Statuses for Node Product Instance ID " + oldNodePIID.getID() + " to Node Product Instance ID "  + newNodePIID.getID());
      }

      StatusDM statusDM = NetworkMRHelper.getStatusDM(getSuffix());

      try
      {
        statusDM.updateNodeProductIID(oldNodePIID, newNodePIID);
      }
      catch (Exception ex)
      {
        logger.error("Error updating Statuses' Node Product Instance ID.", ex);
      }
    }
  }

  /**
   * Passing null as registeredProductInstance is how the failure paths report that no new ID was
   * assigned.
   */
  private void sendReRegistrationResponse(Envelope originalEnv, ProductInstance originalProductInstance, ProductInstance registeredProductInstance)
  {
    if (logger.isDebugEnabled())
    {
      logger.debug("Sending a Product Re-Registration Response to " + originalEnv.getSource().getPeerDescriptor().findName() +
                   ":" + originalEnv.getSource().getPeerDescriptor().getPort());
    }

    Envelope env = new Envelope();

    try
    {
      ProductReRegistrationResponse response = new ProductReRegistrationResponse();
      response.setOriginalProductInstance(originalProductInstance);
      response.setRegisteredProductInstance(registeredProductInstance);
      response.setSource(hostPeer.getRemotePeerID());
      response.setCommand(response);

      env.setPayload(response);
      // The reply goes back to the envelope's source and is tied to the request through its
      // arbitrary ID.
      env.setDestination(originalEnv.getSource());
      env.setResponseToEnvelopeID(originalEnv.getArbitraryID());

      hostPeer.sendEnvelope(env);
    }
    catch (Exception ex)
    {
      // Send errors are logged and swallowed, so the callers continue as if the reply went out.
      logger.error("Error sending a Product Re-Registration Response to " + env.getSource(), ex);
    }
  }

  /**
   * Only logs the outcome and changes no stored data. A null response is rejected.
   */
  protected void processResponse(HeavyweightPeer networkPeer, Envelope envelope, ProductReRegistrationResponse response)
  {
    if (response == null)
    {
      throw new NullPointerException("The Response object is null.");
    }

    ProductInstance originalProductInstance = response.getOriginalProductInstance();
    ProductInstance registeredProductInstance = response.getRegisteredProductInstance();

    if (logger.isDebugEnabled())
    {
      logger.debug("Received a Product Re-Registration Response for " + originalProductInstance.getName());
      // The registered product is null when the re-registration failed
      logger.debug("Product " + originalProductInstance.getName() + " with Product Instance ID " + originalProductInstance.getProductIID() +
                   " was Re-Registered with Product Instance ID " +
                   (registeredProductInstance == null ? null : registeredProductInstance.getProductIID()));
      logger.debug("Product Re-Registration completed");
    }
  }

  /**
   * Routes by the concrete type. Any other Processable raises EnvelopeProcessingException.
   */
  @Override
  public void processObject(HeavyweightPeer networkPeer, Envelope envelope, Processable object)
      throws EnvelopeProcessingException
  {
    if (object instanceof ProductReRegistrationCommand)
    {
      processCommand(networkPeer, envelope, (ProductReRegistrationCommand)object);

      return;
    }

    if (object instanceof ProductReRegistrationResponse)
    {
      processResponse(networkPeer, envelope, (ProductReRegistrationResponse)object);

      return;
    }

    throw new EnvelopeProcessingException("This processor cannot handle an object of type " + object.getClass().getName());
  }
}
