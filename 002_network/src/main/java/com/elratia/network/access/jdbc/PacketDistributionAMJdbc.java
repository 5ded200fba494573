/*
 * Drives stored packet distributions through install, reverse, resend and install date/time
 * changes, and records each step as Packet History entries. install and reverse both lead into
 * process, which builds a request from the stored packet, its elements and the destination product
 * instance. process then finds a product-specific PacketInstaller in the ManagerRegistry, runs it,
 * logs its feedback and saves the resulting status. Failures inside process go through
 * logFailureAndChangeStatus, which writes history rows and, except for a reverse, saves status 7.
 * changeInstallDateTime and resend save the distribution and then call wakeup on the registered
 * IWakeup, if any; legacy packets are handed to a separate legacy access manager.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.Feedback;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.network.IWakeup;
import com.elratia.common.core.network.ObjectID;
import com.elratia.common.core.network.Packet;
import com.elratia.common.core.network.PacketActionException;
import com.elratia.common.core.network.PacketDM;
import com.elratia.common.core.network.PacketDistribution;
import com.elratia.common.core.network.PacketDistributionAM;
import com.elratia.common.core.network.PacketDistributionBeforeImageDM;
import com.elratia.common.core.network.PacketDistributionDM;
import com.elratia.common.core.network.PacketDistributionHistory;
import com.elratia.common.core.network.PacketDistributionHistoryDM;
import com.elratia.common.core.network.PacketDistributionRequest;
import com.elratia.common.core.network.PacketElement;
import com.elratia.common.core.network.PacketElementDM;
import com.elratia.common.core.network.PacketInstaller;
import com.elratia.common.core.network.PacketProcessException;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.MessageUtil;
import com.elratia.common.core.util.NowTimestamp;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.TextFolder;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductDefaults;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.dm.HostDM;
import com.elratia.network.core.dm.LegacyPacketDistributionAM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.ProductDefaultsDM;
import com.elratia.network.core.dm.ProductInstanceDM;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * JDBC implementation of Packet Distribution Access Manager.
 */
public class PacketDistributionAMJdbc extends AbstractHelpingDatabaseManager implements PacketDistributionAM {
   
   /**
    * Supplies the localized texts for "reverse_requested", "resend_attempted" and "unknown", used
    * for history descriptions and as the fallback user name.
    */
   private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PacketDistributionAMJdbc.class.getName());
   private static final Logger logger = LogManager.getLogger(PacketDistributionAMJdbc.class);
	
   /**
    * SimpleDateFormat is not thread-safe, so these shared static instances are only used while
    * holding their lock.
    */
   private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
   /**
    * YYMMDD gives six digits and HHMM gives four; these are the date and time strings passed to
    * the legacy manager when a legacy packet's install time changes.
    */
   private static final SimpleDateFormat YYMMDD = new SimpleDateFormat("yyMMdd");
   private static final SimpleDateFormat HHMM = new SimpleDateFormat("HHmm");

   /**
    * Width given to TextFolder when the install-time change text is split; each non-blank piece
    * becomes its own history row.
    */
   private static final int MAX_DESC_LENGTH = 50;
   
   private PacketDM packetDM;
   private PacketDistributionDM packetDistributionDM;
   private PacketElementDM packetElementDM;
   private PacketDistributionBeforeImageDM packetDistBeforeImageDM;
   private PacketDistributionHistoryDM packetDistHistoryDM;
   /**
    * May stay null after construction; changeInstallDateTime fetches one from NetworkMRHelper on
    * first legacy use and keeps it in this field.
    */
   private LegacyPacketDistributionAM legacyPacketDistAM;
   /**
    * Set only through setNodeDM and read only on the legacy path of changeInstallDateTime; if it
    * is unset there, the resulting exception is wrapped in ActionFailedException.
    */
   private NodeDM nodeDM;
   /**
    * Like nodeDM, used only on the legacy path of changeInstallDateTime; getVersion and
    * getUserName fetch their own ProductInstanceDM instead.
    */
   private ProductInstanceDM prodInstDM;
   
   /**
    * Optional; woken only after changeInstallDateTime or resend has saved the distribution, never
    * by install or reverse.
    */
   private IWakeup threadToNotify;

   /**
    * Takes the database connection data and the five data managers that every operation needs; the
    * legacy manager, NodeDM and ProductInstanceDM come later through setters.
    */
   public PacketDistributionAMJdbc(String databaseURL,
                                   String library, 
                                   SQLManagerHelper helper,
                                   PacketDM packetDM,
                                   PacketDistributionDM packetDistributionDM,
                                   PacketElementDM packetElementDM,
                                   PacketDistributionBeforeImageDM packetDistBeforeImageDM,
                                   PacketDistributionHistoryDM packetDistHistoryDM) {
      
      super(databaseURL, library, helper);
      this.packetDM = packetDM;
      this.packetDistributionDM = packetDistributionDM;
      this.packetElementDM = packetElementDM;
      this.packetDistBeforeImageDM = packetDistBeforeImageDM;
      this.packetDistHistoryDM = packetDistHistoryDM;
      
      setName("NETWORK.PacketDistributionAM");
   }
   
   public void setLegacyPacketDistributionAM(LegacyPacketDistributionAM legacyPacketDistributionAM) {
      this.legacyPacketDistAM = legacyPacketDistributionAM;
   }
   
   public void setNodeDM(NodeDM nodeDM) {
      this.nodeDM = nodeDM;
   }
   
   public void setProductInstanceDM(ProductInstanceDM prodInstDM) {
      this.prodInstDM = prodInstDM;
   }

   @Override
   public void setThreadToNotify(IWakeup threadToNotify) {
      this.threadToNotify = threadToNotify;
   }

   @Override
   public void install(PacketDistribution pd) throws ActionFailedException {

      ValidationHelper.checkForNull("Packet Distribution", pd); 

      pd.setStatus(3);
      try {
         packetDistributionDM.save(pd);
      } catch (Exception ex) {
         throw new ActionFailedException(ex.getMessage(), ex);
      }
      logger.trace("Set packet distribution status to " + pd.getStatusString());

      // 1 = install action
      process(pd, 1);
   }

   @Override
   public void reverse(PacketDistribution pd, UserIdentity userID) throws PacketActionException, 
                                                                          ActionFailedException {

      ValidationHelper.checkForNull("Packet Distribution", pd); 
      ValidationHelper.checkForNull("User Identity", userID);

      validateForReverse(pd);
   
      PacketDistributionHistory pdh = new PacketDistributionHistory();
      pdh.setPacketDistributionOID(pd.getObjectIDInt());
      pdh.setOccurrenceUser(getUserName(userID, pd));
      pdh.setOccurrenceDateTime(new Timestamp(System.currentTimeMillis()));
      pdh.setOccurrenceDescription(rbh.getMsg("reverse_requested"));
      
      try {
         packetDistHistoryDM.save(pdh);
      } catch (Exception ex) {
         throw new ActionFailedException(ex.getMessage(), ex);
      }
   
      // 2 = reverse action
      process(pd, 2);
   }

   /**
    * Each step records its own failure through logFailureAndChangeStatus and then throws. A
    * failure reported by the installer, through feedback errors or a PacketProcessException, is
    * recorded but lets the method return normally, so callers learn of it only through status and
    * history.
    */
   private void process(PacketDistribution pd, int requestAction) throws ActionFailedException {

      PacketDistributionRequest req = new PacketDistributionRequest();
      logger.trace("Created a packet distribution request");
   
      // Get the packet itself for some information.
      try {
         // Any exception from this lookup or from the request setters is recorded as a failure.
         // getVersion never throws, so a missing product instance only leaves the release empty.
         Packet packet = packetDM.get(new ObjectID(pd.getPacketOID()));

         req.setPacketOID(pd.getPacketOID());
         req.setPacketDistributionOID(pd.getObjectIDInt());
         req.setPacketType(packet.getType());
         req.setProductHeaderOID(packet.getProductHeaderOID());
         req.setProductIID(pd.getDestinationPIID()); // Satellite ProductInstance Info
         req.setProductRelease(getVersion(pd.getDestinationPIID())); // Satellite ProductInstance Info
         req.setAction(requestAction);
         req.setTargetHostOID(pd.getTargetHostSIID());

         if (logger.isTraceEnabled()) {
            logger.trace("Packet OID is              [" + req.getPacketOID() + "]");
            logger.trace("Packet distribution OID is [" + req.getPacketDistributionOID() + "]");
            logger.trace("Packet type is             [" + packet.getTypeString() + "]");
            logger.trace("Product is                 [" + req.getProductHeaderOID() + "]");
            logger.trace("Dest prod instance is      [" + req.getProductIID() + "]");
            logger.trace("Dest prod version is       [" + req.getProductRelease() + "]");
            logger.trace("Action is                  [" + req.getActionString() + "(" + req.getAction() + ")]");
            logger.trace("Target Host is             [" + req.getTargetHostSIID() + "]");
            // Any target host SIID other than -11 is traced as host-to-host. getUserName treats
            // -11 as a signal to derive the host from the destination node.
            if (req.getTargetHostSIID() != -11)
               logger.trace("This is a Host-to-Host packet.");
         }

      } catch (Exception ex) {
         
         String errorText = "Could not create distribution request.";
         logFailureAndChangeStatus(pd, ex, requestAction, errorText);
         throw new ActionFailedException(errorText, ex);
      }

      // Get the packet elements.
      PacketElement[] elemList = null;
      try {
         // NoDataException is not a failure: elemList stays null and the request goes out with no
         // payload set.
         elemList = packetElementDM.getListByPacket(new ObjectID(pd.getPacketOID()));
      } catch (NoDataException e) {
         // Ok - there could be no elements.
      } catch (Exception ex) {
         
         String errorText = "Could not find packet elements.";
         logFailureAndChangeStatus(pd, ex, requestAction, errorText);
         throw new ActionFailedException(errorText, ex);
      }
      
      if (elemList != null && elemList.length > 0) {
         
         logger.trace("Found " + elemList.length + " packet elements.");
         
         // One byte array per element, in the order getListByPacket returned them; for example
         // three elements fill payload[0] to payload[2].
         byte[][] payload = new byte[elemList.length][];
         
         for (int j = 0; j < elemList.length; j++) {
            
            if (logger.isTraceEnabled()) {
               logger.trace("...[" + (j + 1) + "/" + elemList.length + "]: " + 
                            elemList[j].getElementType() + " - " + 
                            elemList[j].getDescription());
            }
            
            payload[j] = elemList[j].getPayloadByteArray();   
         }
         
         req.setPayload(payload);
      } else {
         logger.trace("Did not find any packet elements.");
      }
   
      // Find the right plugin.
      ProductDefaultsDM pdDM = NetworkMRHelper.getProductDefaultsDM(getSuffix());
      PacketInstaller pi = null;
      ProductDefaults prodDefaults = null;
      
      try {
         prodDefaults = pdDM.get(new ObjectID(req.getProductHeaderOID()));
         logger.trace("This is a packet for product " + prodDefaults.getName().trim() + ".");
         logger.trace("Looking for a packet installer called " + prodDefaults.getName().trim() + "_PacketInstaller");         
         // The installer is the first registered manager whose name starts with the trimmed
         // product name plus "_PacketInstaller". For product name "ABC " the prefix is
         // "ABC_PacketInstaller". A null product from pdDM.get fails on getName and is caught
         // below.
         pi = (PacketInstaller) ManagerRegistry.getManagerStartsWith(
                                      prodDefaults.getName().trim() + "_PacketInstaller");
      } catch (Exception ex) {
         String errorText = "Error while trying to locate the packet installer for this product.";
         logFailureAndChangeStatus(pd, ex, requestAction, errorText);
         throw new ActionFailedException(errorText, ex);
      }
   
      // A missing installer is not an exception, so the failure is recorded without a throwable.
      // prodDefaults is non-null here because any failure to read it was caught above.
      if (pi == null) {
         String errorText = MessageUtil.formatMsg("Could not locate a packet installer for product {0}.", 
                                                  prodDefaults.getName().trim());
         logFailureAndChangeStatus(pd, null, requestAction, errorText);
         logger.trace(errorText);
         throw new ActionFailedException(errorText);
      } else {
         logger.trace("Found packet installer.");
      }
      
      logger.trace("Processing packet distribution.");
      Feedback feedback = null;
      PacketProcessException caughtException = null;
   
      try {
         // Make the call that actually processes the package.
         feedback = pi.process(req, packetDistBeforeImageDM);
         if (feedback == null) {
            feedback = new Feedback();
         }
         
         boolean throwupOnPurposeForDebug = false;
         if (throwupOnPurposeForDebug) {
            throw new PacketProcessException("The packet was successful, but we are throwing this for debug.", feedback);
         }

      } catch (PacketProcessException ex) {
         // Only PacketProcessException is caught, and its feedback is kept. Any other exception
         // from the installer leaves process with no history row and no status change.
         caughtException = ex;
         feedback = ex.getFeedback();
         if (feedback == null) {
            feedback = new Feedback();
         }
      } 
      
      // Either signal is enough: a thrown PacketProcessException counts as failure even when its
      // feedback has no errors.
      boolean distributionFailed = feedback.hasErrors() || caughtException != null;
      
      try {
         // Feedback is logged on both outcomes. If logging fails, ActionFailedException is thrown
         // before any status is changed.
         packetDistHistoryDM.logFeedback(pd.getObjectIDInt(), feedback);
      } catch (ResourceUnavailableException ex) {
         String errorText;
         if (distributionFailed) {
            errorText = "The packet distribution failed and an error occurred while trying to record entries in Packet History.";
         } else {
            errorText = "The packet distribution was processed successfully, but an error occurred while trying to record the entries in Packet History.";
         }
         throw new ActionFailedException(errorText, ex);
      }

      // The status text only tells whether warnings came with the errors. caughtException is null
      // when only the feedback had errors, and then no throwable is logged.
      if (distributionFailed) {
         
         String statusText;
         if (feedback.hasWarnings()) {
            statusText = "The packet distribution has errors and warnings.";
         } else {
            statusText = "The packet distribution has errors.";
         }

         logFailureAndChangeStatus(pd, caughtException, requestAction, statusText);

      } else {

         try {
            // The success history row is written before the new status is saved, so a failed save
            // still leaves that row in place.
            logSuccessEntry(req);
         } catch (ResourceUnavailableException ex) {
            throw new ActionFailedException("", ex);
         }

         // A successful reverse (action 2) gets status 11 and an install gets status 5.
         if (requestAction == 2) {
            pd.setStatus(11);
         } else {
            pd.setStatus(5);
         }

         try {
            packetDistributionDM.save(pd);
            logger.trace(MessageUtil.formatMsg("Set packet distribution status to {0}.", pd.getStatusString().trim()));
         } catch (Exception ex) {
            throw new ActionFailedException(MessageUtil.formatMsg("The packet distribution was processed successfully, but an error occurred while trying to set the status to {0}.", 
                                                                  pd.getStatusString().trim()), ex);
         }
         
         if (feedback.hasWarnings()) {
         }
      }
   }

   private void logSuccessEntry(PacketDistributionRequest request) throws ResourceUnavailableException {
      
      String msg;
      int requestAction = request.getAction();
      int packetType = request.getPacketType();
      
      switch (requestAction) {
         
         case 2:
            if (packetType == 2) {
               msg = "Delete distribution reversed successfully.";
            } else {
               msg = "Update distribution reversed successfully.";
            }
            break;
            
         case 1:
            if (packetType == 2) {
               msg = "Delete distribution completed successfully.";
            } else {
               msg = "Update distribution completed successfully.";
            }
            break;
            
         default:
            msg = "Distribution successful.";
            break;
      }
      
      int pdOid = request.getPacketDistributionOID();
      packetDistHistoryDM.logEntry(pdOid, msg);
   }

   /**
    * Writes the given message, then the cause if there is one, then a fixed "failed" line. If any
    * of these writes fails, it throws using the original cause when present, otherwise the history
    * exception, and leaves the status untouched. A reverse (action 2) never changes status here,
    * while any other action saves status 7.
    */
   private void logFailureAndChangeStatus(PacketDistribution pd, 
                                          Throwable cause, 
                                          int requestAction,
                                          String messageText) throws ActionFailedException {
   
      int pdOid = pd.getObjectIDInt();

      try {
         packetDistHistoryDM.logEntry(pdOid, messageText);
         
         if (cause != null) {
            packetDistHistoryDM.logThrowable(pdOid, cause);
         }

         packetDistHistoryDM.logEntry(pdOid, "The packet distribution failed.");

      } catch (ResourceUnavailableException ex) {
         
         Throwable t = cause;
         if (cause == null) {
            t = ex;
         }
         
         throw new ActionFailedException("The packet distribution failed. " +
                                         "Also, an error occurred while trying to record entries in Packet History.", 
                                         t);
      }
      
      if (requestAction != 2) {
         pd.setStatus(7);
         
         try {
            packetDistributionDM.save(pd);
         } catch (Exception ex) {
            throw new ActionFailedException(MessageUtil.formatMsg("The packet distribution failed. " + 
                                                                  "However, an error occurred while trying to set the status to {0}.", 
                                                   pd.getStatusString().trim()), ex);
         }
      }
   }
   
   /**
    * Fetches a fresh ProductInstanceDM for each call and returns the instance's relmod. Any
    * exception, including one from a null instance, is logged at debug level and gives "".
    */
   private String getVersion(int piid) {
   
      ProductInstanceDM productInstanceDM = NetworkMRHelper.getProductInstanceDM(getSuffix());
      ProductInstance productInstance;
      try {
         productInstance = productInstanceDM.get(new ProductIID(piid));
         return productInstance.getRelmod();
      } catch (Exception ex) {
         logger.debug("Couldn't get product with piid=" + piid, ex);
         return "";
      }
   }
   
   @Override
   public void validateForReverse(PacketDistribution pd) 
                                          throws PacketActionException,
                                                 ActionFailedException 
   {
      try {
         packetDistBeforeImageDM.get(pd.getObjectID());
      } catch (DataException ex) {
         // Nothing found is acceptable.
      } catch (ResourceUnavailableException ex) {
         logger.error("PacketDistributionAMJdbc was unable to access Packet Distribution Before Image", ex);
         throw new ActionFailedException("Unable to access packet distribution before image", ex);
      }
   }

   @Override
   public void changeInstallDateTime(PacketDistribution pd, Timestamp installDateTime, UserIdentity userID)
                                                          throws PacketActionException,
                                                                 ActionFailedException
   {
      // Only a distribution in status 2 is changed; any other status returns quietly with no error
      // and no history row.
      if (pd.getStatus() != 2) {
         if (logger.isTraceEnabled()) {
            logger.trace("Not updating install date/time for packet distribution " + 
                         pd.getPacketOID() + ":" + pd.getDestinationPIID() + 
                         " - Status: " + pd.getStatusString());
         }
         return;
      }

      // Read once and reused as the occurrence time of every history row this call writes.
      Timestamp now = new Timestamp(0);
      now.setTime(System.currentTimeMillis());
      // A NowTimestamp skips the past-time check. Any other timestamp earlier than now is rejected
      // with code -1 before anything is read or saved.
      if (!(installDateTime instanceof NowTimestamp) && (installDateTime.before(now))) {
         throw new PacketActionException("Cannot change install date/time to earlier than current date/time.",
                                         null, -1);
      }
      
      // Resolved before the legacy branch, so the legacy manager receives the same user name.
      String user = getUserName(userID, pd);
      
      try {

         Packet p = packetDM.get(new ObjectID(pd.getPacketOID()));

         // A legacy packet is routed to the legacy manager by packet name and target node alias.
         // The alias comes from destination instance to node product IID to node, and the call
         // returns without saving, writing history or waking the thread.
         if (p.isLegacy()) {
         
            String packet = p.getName();

            ProductIID piid = new ProductIID(pd.getDestinationPIID());
            ProductIID nodePiid = new ProductIID(prodInstDM.get(piid).getNodeProductIID());
            String toSystem = nodeDM.get(nodePiid).getAliasName();
            
            if (legacyPacketDistAM == null) {
               legacyPacketDistAM = NetworkMRHelper.getLegacyPacketDistributionAM(getSuffix());
            }
            
            if (installDateTime instanceof NowTimestamp) {
               legacyPacketDistAM.installNow(packet, toSystem, user);
            } else {
               String date;
               String time;
               // Each shared formatter is locked separately because SimpleDateFormat keeps mutable
               // state.
               synchronized (YYMMDD) {
                  date = YYMMDD.format(installDateTime);
               }
               synchronized (HHMM) {
                  time = HHMM.format(installDateTime);
               }
               legacyPacketDistAM.changeInstallDateTime(packet, toSystem, date, time, user);
            }
            
            return;
         }
      } catch (Exception ex) {
         // Wraps every failure from the packet lookup and the legacy path, including a missing
         // nodeDM or prodInstDM.
         throw new ActionFailedException(ex.getMessage(), ex);
      }

      // Anything after this is for non-legacy packets.
      
      Timestamp oldInstallDateTime = pd.getInstallDateTime();
      
      String text;
      // The text gives the old and new times as yyyy/MM/dd HH:mm, or "INSTALL NOW" for a
      // NowTimestamp. oldInstallDateTime is read before the setters below replace it.
      synchronized (sdf) {
         if (installDateTime instanceof NowTimestamp) {
            text = "Changed install date/time from " + sdf.format(oldInstallDateTime) +
                   " to INSTALL NOW.";
         } else {
            text = "Changed install date/time from " + sdf.format(oldInstallDateTime) + " to " +
                   sdf.format(installDateTime) + ".";
         }
      }
      
      try {
         // Both fields are set before the save; an IllegalArgumentException from either setter
         // ends the call before anything is saved.
         pd.setInstallDateTime(installDateTime);
         pd.setInstallNow(installDateTime instanceof NowTimestamp);
      } catch (IllegalArgumentException ex) {
         throw new ActionFailedException(ex.getMessage(), ex);
      }
      
      try {
         packetDistributionDM.save(pd);
      } catch (Exception ex) {
         throw new ActionFailedException(ex.getMessage(), ex);
      }

      int objectIDInt = pd.getObjectIDInt();
      
      try {
         // The distribution is already saved at this point, so a failure while writing history
         // leaves the new time in place but may leave the history rows incomplete.
         TextFolder tf = new TextFolder(text, MAX_DESC_LENGTH);
         
         while (tf.hasNext()) {
            String desc = tf.nextString();
            
            if (desc == null || desc.trim().equals("")) {
               // Two possible reasons:
               //  1. No more strings to get. (tf.hasNext() was true)
               //  2. Does not make sense to log blank description.
               continue;
            }

            PacketDistributionHistory pdh = new PacketDistributionHistory();
            pdh.setPacketDistributionOID(objectIDInt);
            pdh.setOccurrenceUser(user);
            pdh.setOccurrenceDateTime(now);
            pdh.setOccurrenceDescription(desc);
            packetDistHistoryDM.save(pdh);
            
            user = "";  // user goes on first history entry only
         }
      } catch (Exception ex) {
         throw new ActionFailedException(ex.getMessage(), ex);
      }

      // Wakeup happens only after the save and every history row have succeeded.
      if (threadToNotify != null) {
         threadToNotify.wakeup();
      }
   }
   
   @Override
   public void resend(PacketDistribution pd, UserIdentity userID) throws PacketActionException, 
                                                                          ActionFailedException
   {
      // Only statuses 7, 11 and 5, the values process and logFailureAndChangeStatus save, can be
      // resent; any other status throws PacketActionException with code 4.
      if (pd.getStatus() != 7 &&
          pd.getStatus() != 11 &&
          pd.getStatus() != 5)
      {
         throw new PacketActionException(4);
      }
      
      PacketDistributionHistory pdh = new PacketDistributionHistory();
      pdh.setPacketDistributionOID(pd.getObjectIDInt());
      pdh.setOccurrenceUser(getUserName(userID, pd));
      pdh.setOccurrenceDateTime(new Timestamp(System.currentTimeMillis()));
      pdh.setOccurrenceDescription(rbh.getMsg("resend_attempted"));
      
      try {
         packetDistHistoryDM.save(pdh);
      } catch (Exception ex) {
         throw new ActionFailedException(ex.getMessage(), ex);
      }
      
      // Status 2 is also the only status whose install time changeInstallDateTime will change.
      pd.setStatus(2);
      
      try {
         packetDistributionDM.save(pd);
      } catch (Exception ex) {
         throw new ActionFailedException(ex.getMessage(), ex);
      }
      
      if (threadToNotify != null) {
         threadToNotify.wakeup();
      }
   }
   
   /**
    * Resolves the name of the user on the distribution's target system, which is used in history
    * rows. Three failures each return the localized "unknown" text instead of throwing: the host
    * lookup, a missing identity for that system, or a blank name.
    */
   private String getUserName(UserIdentity userID, PacketDistribution pd) {
      
      int targetSystem = pd.getTargetHostSIID();
      
      // For -11, the system IID comes from the primary host of the node that owns the destination
      // product instance: instance to node to host.
      if (targetSystem == -11) {
         
         // Get the target host. This is the primary
         // host of the node to which the packet is going.
         
         try {
            ProductInstanceDM piDM = NetworkMRHelper.getProductInstanceDM(getSuffix());
            // This local variable hides the nodeDM field, which is not used in this method.
            NodeDM nodeDM = NetworkMRHelper.getNodeDM(getSuffix());
            HostDM hostDM = NetworkMRHelper.getHostDM(getSuffix());

            ProductInstance prod = piDM.get(new ProductIID(pd.getDestinationPIID()));
            Node node = nodeDM.get(new ProductIID(prod.getNodeProductIID()));
            
            int targetHostPIID = node.getPrimaryHostPIID();
            
            Host host = hostDM.get(new ProductIID(targetHostPIID));
            targetSystem = host.getSystemIID();
            
         } catch (Exception ex) {
            logger.debug("Unable to determine Host SIID for packet distribution", ex);
            return rbh.getMsg("unknown");
         }
         
      } 
      
      // The system IID in decimal is the key into the identity; for example system 42 is looked up
      // as "42".
      String serverName = Integer.toString(targetSystem);
      
      UserIdentity targetUser = userID.getIdentity(serverName);
      if (targetUser == null) {
         logger.debug("Unable to determine user identity for server " + serverName);
         return rbh.getMsg("unknown");
      }
      
      String userName = targetUser.getName();
      if (userName == null || userName.trim().length() == 0) {
         logger.debug("User name is null or blank for server " + serverName);
         return rbh.getMsg("unknown");
      }
      
      return userName;
   }
}
