package com.elratia.network.module;

import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.ProductMetrics;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.module.EnvelopeProcessingException;
import com.elratia.common.tl.processor.Processable;
import com.elratia.common.tl.processor.Processor;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.ProductMetricsRequest;
import com.elratia.network.core.common.ProductMetricsCommand;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.ProductMetricsDM;
import com.elratia.network.core.dm.ProductMetricsRequestDM;
import com.elratia.network.core.util.DateUtil;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostPeer;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProductMetricsProcessor extends Processor
{
  private static Logger logger = LogManager.getLogger(ProductMetricsProcessor.class);

  // COMMAND:   NODE --> HOST
  // RESPONSE:  HOST --> NODE
  private HostPeer hostPeer;

  // Use the same date for the metrics read at the same time
  private java.sql.Timestamp hostDateTime = new Timestamp(0L);


  public String[] listCommands()
  {
    return new String[] { ProductMetricsCommand.class.getName() , ProductMetricsResponse.class.getName() };
  }


  // Host Type ONLY!!!
  protected void processCommand(HeavyweightPeer networkPeer, Envelope envelope, ProductMetricsCommand command)
  {
    // The cast assumes a host peer; a command arriving at a node peer throws ClassCastException.
    hostPeer = (HostPeer) networkPeer;

    if (command == null)
    {
      throw new NullPointerException("The Command object is null.");
    }

    String peerAddress = envelope.getSource().getPeerDescriptor().findName();
    int peerPort = envelope.getSource().getPeerDescriptor().getPort();


    ProductMetricsRequest[] requestList = command.getProductMetricsRequests();

    if (logger.isDebugEnabled())
    {
      logger.debug("Received " + requestList.length + " ProductMetrics Requests from " + peerAddress + ":" + peerPort);
    }

    // Process the metrics only if the Host is licensed for Product Metrics
    if (hostPeer.getHostPermissions().isAllowed("Network.PRODUCT_METRICS"))
    {
      ProductMetricsDM dm = NetworkMRHelper.getProductMetricsDM(getSuffix());
      HostConfig config = (HostConfig) hostPeer.getConfig();

      // Without a host config, -1 stands in as the host product IID.
      ProductIID hostPIID = new ProductIID(-1);
      if (config != null)
      {
        hostPIID = new ProductIID(config.getProductIID());
      }

      try
      {
        // Metrics are saved only when the DM is reachable; a ResourceUnavailableException leaves
        // every request unmarked, so the response below reports them all as not processed.
        getProductMetricsFromRequests(dm, requestList, hostPIID);
      }
      catch (ResourceUnavailableException ex)
      {
        // Just log the fact that we can't process the metrics right now.
        logger.debug("Error creating Product Metrics from Product Metrics Requests.", ex);
      }
    }
    else
    {
      logger.debug("The Host is not licensed for Product Metrics.");
    }

    // Send the response back
    try
    {
      if (logger.isDebugEnabled())
      {
        logger.debug("Sending a ProductMetrics Response to " + envelope.getSource() + " for " + requestList.length + " ProductMetrics Requests.");
      }

      // The same request array is returned, carrying the processed flags set by
      // getProductMetricsFromRequests.
      ProductMetricsResponse response = new ProductMetricsResponse(requestList);
      response.setSource(networkPeer.getRemotePeerID());
      response.setCommand(command);

      Envelope env = new Envelope();
      env.setPayload(response);
      env.setDestination(envelope.getSource());
      // Linking to the incoming envelope's ID lets the node pair this response with its command.
      env.setResponseToEnvelopeID(envelope.getArbitraryID());
      networkPeer.sendEnvelope(env);
    }
    catch (Exception ex)
    {
      logger.error("Error sending a ProductMetrics Response to " + envelope.getSource(), ex);
    }
  }


  // Pass in the array of Requests, and this will collect and persist the data
  // and will mark each Request object as "having been processed" or not.
  // It returns the set of Product Metrics that were actually created from the Requests.
  public ProductMetrics[] getProductMetricsFromRequests(ProductMetricsDM dm, ProductMetricsRequest[] requestList, ProductIID hostPrdIID) throws ResourceUnavailableException
  {
    if (requestList == null)
    {
      return new ProductMetrics[0];
    }

    List<ProductMetrics> metrics = new ArrayList<ProductMetrics>();
    // The connection stays null; save is handed null and works out its own connection.
    Connection con = null;

    try
    {

      // Use the same date for the metrics read at the same time
      hostDateTime.setTime(System.currentTimeMillis());

      for (int i = 0; i < requestList.length; i++)
      {
        ProductMetrics pm = null;

        try
        {
          pm = loadProductMetricsFromRequest(requestList[i], hostPrdIID);
        }
        catch (Exception ex)
        {
          logger.debug("Unable to create Product Metrics object.", ex);
        }

        if (pm != null)
        {
          try
          {
            // Only a successful save marks the request processed and adds it to the result; any
            // failure marks it false so the node logs it.
            dm.save(con, pm);
            if (logger.isDebugEnabled())
            {
              logger.trace("Processed ProductMetricsRequest for OID: " + requestList[i].getObjectIDInt());
            }
            requestList[i].setProcessedByHost(true);
            metrics.add(pm);
          }
          catch (Exception ex)
          {
            logger.debug("ProductMetricsRequest for OID: " + requestList[i].getObjectIDInt() + " could not be processed.", ex);
            requestList[i].setProcessedByHost(false);
          }
        }
        else
        {
          logger.debug("ProductMetricsRequest for OID: " + requestList[i].getObjectIDInt() + " could not be processed.");
          requestList[i].setProcessedByHost(false);
        }
      }

    }
    catch (Exception ex)
    {
      logger.debug("Error processing the product metrics.", ex);
    }

    // An empty array, never null, is returned when nothing was saved or the list was null.
    if (metrics.size() > 0)
    {
      logger.debug("Returning " + metrics.size() + " product metrics...");
  
      return metrics.toArray(new ProductMetrics[0]);
    }

    return new ProductMetrics[0];
  }


  // Create a Product Metrics object from a Product Metrics Request object.
  // The product data comes from the Product Instance DM; if that lookup fails,
  // the object is returned without it.
  private ProductMetrics loadProductMetricsFromRequest(ProductMetricsRequest request, ProductIID hostProdIID)
  {
    logger.trace("Loading Product Metrics from Request.");
    ProductMetrics pm = new ProductMetrics();
    pm.setNodeDateTime(request.getNodeDateTime());
    pm.setHostDateTime(hostDateTime);
    pm.setCollectionDate(DateUtil.getDateFromTimestamp(request.getNodeDateTime()));

    try
    {
      ProductInstanceDM productInstanceDM = NetworkMRHelper.getProductInstanceDM(getSuffix());
      logger.trace("Looking up Product Instance for product iid " + request.getSourceProductIID());

      // Retrieve the Product Instance and get info about it from there.
      ProductInstance productInstance = productInstanceDM.get(new ProductIID(request.getSourceProductIID()));

      pm.setProductCode(productInstance.getProductCode());
      logger.trace("The product code of Product Metrics has been set to " + pm.getProductCode());

      // For a node product the instance is its own node; for other products the owning node IID is
      // taken from the instance.
      if (pm.getProductCode().equals("NOD"))
      {
        pm.setNodeSourceProductIID(productInstance.getProductIIDInt());
      }
      else
      {
        // if the source is not the node, then the node is the nodeSourceProductIID
        pm.setNodeSourceProductIID(productInstance.getNodeProductIID());
      }

    }
    catch (Exception e) // FIXME - be more precise
    {
      logger.debug("Error loading Product Instance data into Product Metrics.", e);
    }

    // These fields come straight from the request, so they are set even when the lookup above
    // fails.
    pm.setSourceProductIID(request.getSourceProductIID());
    pm.setMetricsData(request.getMetricsData());
    pm.setMetricsKey(request.getMetricsKey());

    return pm;
  }


  // Node Type ONLY!!!
  public void processResponse(HeavyweightPeer networkPeer, Envelope envelope, ProductMetricsResponse response)
  {
    if (response == null)
    {
      throw new NullPointerException("The Response object is null.");
    }

    ProductMetricsRequest[] requestList = (ProductMetricsRequest[]) response.getResponse();

    // The null check and early return run only with debug logging on; otherwise the loop and
    // delete guards below handle a null list.
    if (logger.isDebugEnabled())
    {
      if (requestList != null)
      {
        logger.debug("Received " + requestList.length + " Product Metrics Responses from the Host: " + envelope.getSource().getPeerDescriptor().findName() + ":" + envelope.getSource().getPeerDescriptor().getPort() + ". ");
      }
      else
      {
        logger.error("Received null response list.   Product Metrics Responses from the Host: " + envelope.getSource().getPeerDescriptor().findName() + ":" + envelope.getSource().getPeerDescriptor().getPort() + ". ");
        return;
      }
    }

    for (int i = 0; requestList != null && i < requestList.length; i++)
    {
      ProductMetricsRequest request = requestList[i];
      // Requests the host could not process are logged in full because they are deleted below and
      // their data is lost.
      if (!request.isProcessedByHost())
      {
        String errMsg = "Product Metrics Request " + request.getObjectIDInt() + " has not been processed by the Host. The request will be deleted.\n  The product instance ID is " + request.getProductIIDInt() + "\n  The Node Date/Time is " + request.getNodeDateTime() + "\n  The key is " + request.getMetricsKey() + "\n  The data is " + request.getMetricsData();
        logger.error(errMsg);
      }
    }

    // even if it didn't get processed at the Host, the bottom line is that the NODE has
    // received them, so they need to be deleted

    try
    {
      // delete the request from the DB
      if ((requestList != null) && (requestList.length > 0))
      {
        if (logger.isDebugEnabled())
        {
          logger.debug("Requested to Delete " + requestList.length + " processed Product Metrics Requests.");
        }

        ProductMetricsRequestDM dm = NetworkMRHelper.getProductMetricsRequestDM(getSuffix());
        // The whole list is deleted, processed or not. A delete failure leaves the rows, so they
        // may be sent again and saved twice.
        int actDeleted = dm.deleteByList(requestList);

        if (logger.isDebugEnabled())
        {
          logger.debug("Deleted " + actDeleted + " of " + requestList.length + " processed Product Metrics Requests.");
        }
      }
      else
      {
        logger.debug("No Product Metrics Requests found to remove.");
      }
    }
    catch (Exception ex)
    {
      // Okay, just log the fact that we failed.  Worst case is that we reprocess the request next time around
      logger.error("Error deleting processed Product Metrics Request.  Request may be re-processed.", ex);
    }
  }


  /**
   * Dispatches on payload type; any other type is rejected with EnvelopeProcessingException.
   */
  public void processObject(HeavyweightPeer networkPeer, Envelope envelope, Processable object) throws EnvelopeProcessingException
  {
    if (object instanceof ProductMetricsCommand)
    {
      processCommand(networkPeer, envelope, (ProductMetricsCommand) object);
    }
    else if (object instanceof ProductMetricsResponse)
    {
      processResponse(networkPeer, envelope, (ProductMetricsResponse) object);
    }
    else
    {
      throw new EnvelopeProcessingException("This processor cannot handle an object of type " + object.getClass().getName());
    }
  }

}
