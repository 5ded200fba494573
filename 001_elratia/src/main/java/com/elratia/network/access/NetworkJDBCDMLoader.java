/*
 * Constructs the network area's JDBC-backed data and access managers and registers them with the
 * loader's suffix. All of them share one SQLManagerHelper built from the dbmap.xml mapping
 * resource. loadAll builds the helper first, then creates managers in dependency order, so that
 * each manager passed into a constructor (node, product instance, product defaults, packet element
 * and distribution, security, status) already exists. Several collaborators come from
 * ManagerRegistry; a failed getManagerOrFail lookup ends loading partway through. Once every
 * manager exists, a few packet distribution links that could not be passed to constructors are
 * set. retrieveInterfaceVersion asks the NETWORK.RelModDM registered under the same suffix for the
 * interface version.
 */
package com.elratia.network.access;

import com.elratia.common.access.AbstractDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.access.server.UserIdentityDMJdbc;
import com.elratia.common.as400.dm.OS400ProfileDM;
import com.elratia.common.core.access.GenericManagerLoader;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.alert.RecipientAM;
import com.elratia.common.core.dm.RelModDM;
import com.elratia.common.core.util.RelMod;
import com.elratia.network.access.jdbc.CommQueueRequestDMJdbc;
import com.elratia.network.access.jdbc.CommonLicenseDMJdbc;
import com.elratia.network.access.jdbc.DiskPerformanceMetricsDMJdbc;
import com.elratia.network.access.jdbc.DistributionListDMJdbc;
import com.elratia.network.access.jdbc.HostDMJdbc;
import com.elratia.network.access.jdbc.HostDataReplicationRequestDMJdbc;
import com.elratia.network.access.jdbc.HostVisibilityDMJdbc;
import com.elratia.network.access.jdbc.IDHistoryDMJdbc;
import com.elratia.network.access.jdbc.LegacyPacketDataDMJdbc;
import com.elratia.network.access.jdbc.MemoryPerformanceMetricsDMJdbc;
import com.elratia.network.access.jdbc.NetworkProductMetricsDMJdbc;
import com.elratia.network.access.jdbc.NetworkProfileDMJdbc;
import com.elratia.network.access.jdbc.NetworkSNMPSecureTrapManagerDMJdbc;
import com.elratia.network.access.jdbc.NetworkSNMPTrapManagerDMJdbc;
import com.elratia.network.access.jdbc.NodeDMJdbc;
import com.elratia.network.access.jdbc.PacketAMJdbc;
import com.elratia.network.access.jdbc.PacketDMJdbc;
import com.elratia.network.access.jdbc.PacketDistributionAMJdbc;
import com.elratia.network.access.jdbc.PacketDistributionBeforeImageDMJdbc;
import com.elratia.network.access.jdbc.PacketDistributionDMJdbc;
import com.elratia.network.access.jdbc.PacketDistributionHistoryDMJdbc;
import com.elratia.network.access.jdbc.PacketElementAMJdbc;
import com.elratia.network.access.jdbc.PacketElementDMJdbc;
import com.elratia.network.access.jdbc.PerformanceMetricsDMJdbc;
import com.elratia.network.access.jdbc.PerformanceMetricsRequestDMJdbc;
import com.elratia.network.access.jdbc.PerformanceMetricsThresholdDMJdbc;
import com.elratia.network.access.jdbc.ProductDefaultsDMJdbc;
import com.elratia.network.access.jdbc.ProductInstanceDMJdbc;
import com.elratia.network.access.jdbc.ProductMasterDMJdbc;
import com.elratia.network.access.jdbc.ProductMetricsDMJdbc;
import com.elratia.network.access.jdbc.ProductMetricsRequestDMJdbc;
import com.elratia.network.access.jdbc.ProductRecordTranslationDMJdbc;
import com.elratia.network.access.jdbc.ProductStatusCounterDMJdbc;
import com.elratia.network.access.jdbc.SNMPSecureTrapRequestDMJdbc;
import com.elratia.network.access.jdbc.SNMPTrapRequestDMJdbc;
import com.elratia.network.access.jdbc.SecuredObjectDMJdbc;
import com.elratia.network.access.jdbc.SecuredObjectHeaderDMJdbc;
import com.elratia.network.access.jdbc.SecuredRoleDMJdbc;
import com.elratia.network.access.jdbc.SecuredUserDMJdbc;
import com.elratia.network.access.jdbc.SecurityAMJdbc;
import com.elratia.network.access.jdbc.SecuritySetupDMJdbc;
import com.elratia.network.access.jdbc.StatusAMJdbc;
import com.elratia.network.access.jdbc.StatusAcknowledgementRequestDMJdbc;
import com.elratia.network.access.jdbc.StatusDMJdbc;
import com.elratia.network.access.jdbc.StatusHistoryDMJdbc;
import com.elratia.network.access.jdbc.StatusRequestDMJdbc;
import com.elratia.network.access.jdbc.SystemObjectDMJdbc;
import com.elratia.network.access.jdbc.SystemPerformanceMetricsDMJdbc;
import com.elratia.network.access.jdbc.UserApplicationDMJdbc;
import com.elratia.network.core.dm.CharConverterAM;
import com.elratia.network.core.dm.CommonAM;
import com.elratia.network.core.dm.DataReplicationInsertHelperDM;
import com.elratia.network.core.dm.LegacyPacketDistributionAM;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NetworkJDBCDMLoader extends GenericManagerLoader {
   private static Logger logger = LogManager.getLogger( NetworkJDBCDMLoader.class );

   /**
    * Classpath location of the SQL mapping XML; loadAll resolves it through this class's class
    * loader when it creates the shared SQLManagerHelper.
    */
   public static final String XML_MAPPING_RESOURCENAME = "com/elratia/network/access/dbmap.xml";

   /**
    * Connection URL given unchanged to every JDBC manager built in loadAll; the library name and
    * suffix are held by GenericManagerLoader and read back through getLibrary() and getSuffix().
    */
   private String url;

   /**
    * Only stores configuration: library and suffix go to the superclass and the URL is kept here.
    * No manager is built until loadAll runs.
    */
   public NetworkJDBCDMLoader( String url, String libraryName, String suffix )
   {
      super( libraryName, suffix );
      this.url = url;
   }

   /**
    * Uses two separate try blocks so the error text shows whether the RelModDM lookup failed or
    * the version query itself failed. Either way the exception is logged at debug level and
    * rethrown as ResourceUnavailableException with the original cause attached.
    */
   protected RelMod retrieveInterfaceVersion()
   throws ResourceUnavailableException
   {
      RelModDM relModDM = null;
      try
      {
         // The lookup is qualified by this loader's suffix, so it only finds a RelModDM registered
         // under that same suffix.
         relModDM = (RelModDM)ManagerRegistry.getManagerOrFail("NETWORK.RelModDM", getSuffix());
      }
      catch (Exception ex)
      {
         String errorText = "Unable to create an instance of RelModDM";
         logger.debug( errorText, ex );
         throw new ResourceUnavailableException( errorText, ex );
      }

      try
      {
         return relModDM.retrieveInterfaceVersion();
      }
      catch (Exception ex)
      {
         String errorText = "Error retrieving interface version for NETWORK";
         logger.debug( errorText, ex );
         throw new ResourceUnavailableException( errorText, ex );
      }
   }

   /**
    * Order matters throughout: each manager handed to another manager's constructor is created and
    * registered first. Managers registered before a failing getManagerOrFail lookup have already
    * been passed to registerManagerWithSuffix when the exception leaves this method.
    */
   @Override
   public void loadAll() throws ResourceUnavailableException
   {
      logger.debug( "Loading all Robot Network JDBC Data Managers." );
      AbstractDatabaseManager manager;
      PacketDistributionAMJdbc packetDistributionAM;
      ProductInstanceDMJdbc productInstanceDM;

      SQLManagerHelper sqlHelper = null;
      try
      {
         // An IOException here is converted before any manager is constructed, so a bad or missing
         // mapping file stops loading with nothing registered.
         sqlHelper = new SQLManagerHelper( XML_MAPPING_RESOURCENAME, true, this.getClass().getClassLoader() );
      }
      catch (IOException ex)
      {
         throw new ResourceUnavailableException( "Unable to create a SQLManagerHelper. There may be a problem with the XML file?", ex );
      }

      // Optional collaborator: if the lookup throws, the failure is only logged at debug level and
      // the variable stays null. That null is passed to HostDataReplicationRequestDMJdbc below.
      DataReplicationInsertHelperDM dataReplicationInsertHelperDM = null;
      String managerName = "NETWORK.DataReplicationInsertHelperDM";
      try
      {
         dataReplicationInsertHelperDM = (DataReplicationInsertHelperDM)ManagerRegistry.getManager(managerName, this.getSuffix());
      }
      catch (Exception ex)
      {
         logger.debug( "There isn't a Data Replication Helper available for " + managerName, ex );
      }

      registerManagerWithSuffix( new CommonLicenseDMJdbc( url, getLibrary(), sqlHelper ) );

      registerManagerWithSuffix( new CommQueueRequestDMJdbc( url, getLibrary(), sqlHelper ) );

      manager = new DistributionListDMJdbc( url, getLibrary(), sqlHelper );
      registerManagerWithSuffix( manager );

      registerManagerWithSuffix( new HostDMJdbc( url, getLibrary(), sqlHelper ) );

      // This manager receives the data replication helper in place of sqlHelper, the only one here
      // built that way.
      manager = new HostDataReplicationRequestDMJdbc( url, getLibrary(), dataReplicationInsertHelperDM );
      registerManagerWithSuffix( manager );

      registerManagerWithSuffix( new HostVisibilityDMJdbc( url, getLibrary(), sqlHelper ) );

      registerManagerWithSuffix( new IDHistoryDMJdbc( url, getLibrary(), sqlHelper ) );

      registerManagerWithSuffix( new LegacyPacketDataDMJdbc( url, getLibrary(), sqlHelper ) );

      // Kept in a local because NetworkProfileDMJdbc, PacketDistributionDMJdbc and StatusDMJdbc
      // take it as a constructor argument, and packetDistributionAM receives it through a setter
      // at the end.
      NodeDMJdbc nodeDM = new NodeDMJdbc( url, getLibrary(), sqlHelper );
      registerManagerWithSuffix( nodeDM );

      registerManagerWithSuffix( new NetworkProfileDMJdbc( url, getLibrary(), sqlHelper, nodeDM ) );

      // Kept for PacketDistributionDMJdbc's constructor and for the setter call on
      // packetDistributionAM after all managers are built.
      productInstanceDM = new ProductInstanceDMJdbc( url, getLibrary(), sqlHelper );
      registerManagerWithSuffix( productInstanceDM );

      // Looked up with no suffix and with getManager rather than getManagerOrFail, outside any try
      // block. The same reference is shared by ProductDefaultsDMJdbc and UserApplicationDMJdbc.
      RecipientAM recipientAM = (RecipientAM)ManagerRegistry.getManager( "COMMON.RecipientAM" );
      ProductDefaultsDMJdbc productDefaultsDM = new ProductDefaultsDMJdbc( url, getLibrary(), sqlHelper, recipientAM );
      registerManagerWithSuffix( productDefaultsDM );

      PacketElementAMJdbc packetElementAM = new PacketElementAMJdbc( url, getLibrary(), sqlHelper );
      registerManagerWithSuffix( packetElementAM );

      PacketElementDMJdbc packetElementDM = new PacketElementDMJdbc( url, getLibrary(), sqlHelper );
      registerManagerWithSuffix( packetElementDM );

      // Needs productInstanceDM, nodeDM and productDefaultsDM, so those three must be created
      // above this line. Its PacketDM cannot be passed here because PacketDMJdbc itself needs this
      // object, so it is set at the end of loadAll.
      PacketDistributionDMJdbc packetDistributionDM = new PacketDistributionDMJdbc( url, getLibrary(), sqlHelper, productInstanceDM, nodeDM, productDefaultsDM );
      registerManagerWithSuffix( packetDistributionDM );

      // Takes the element and distribution managers built just above, which is why it comes after
      // both.
      PacketDMJdbc packetDM = new PacketDMJdbc( url, getLibrary(), sqlHelper, packetElementDM, packetDistributionDM );
      registerManagerWithSuffix( packetDM );

      PacketDistributionBeforeImageDMJdbc packetDistBeforeImageDM = new PacketDistributionBeforeImageDMJdbc( url, getLibrary(), sqlHelper );
      registerManagerWithSuffix( packetDistBeforeImageDM );

      PacketDistributionHistoryDMJdbc packetDistributionHistoryDM = new PacketDistributionHistoryDMJdbc( url, getLibrary(), sqlHelper );
      registerManagerWithSuffix( packetDistributionHistoryDM );

      // Brings together the packet, distribution, element, before-image and history managers. Its
      // node and product instance managers are supplied later through setters rather than here.
      packetDistributionAM = new PacketDistributionAMJdbc( url, getLibrary(), sqlHelper, packetDM, packetDistributionDM,
            packetElementDM, packetDistBeforeImageDM, packetDistributionHistoryDM );
      registerManagerWithSuffix( packetDistributionAM );

      // This instance is the one handed to PacketAMJdbc below.
      ProductRecordTranslationDMJdbc productRecordTranslationDM = new ProductRecordTranslationDMJdbc( url, getLibrary(), sqlHelper );
      registerManagerWithSuffix( productRecordTranslationDM );

      // Both lookups use getManagerOrFail with this suffix; if either manager is absent, loading
      // stops before PacketAMJdbc is created.
      CharConverterAM charConverterAM = (CharConverterAM)ManagerRegistry.getManagerOrFail( "NETWORK.CharConverterAM", getSuffix() );
      LegacyPacketDistributionAM legacyPacketDistributionAM = (LegacyPacketDistributionAM)ManagerRegistry.getManagerOrFail( "NETWORK.LegacyPacketDistributionAM", getSuffix() );

      // Depends on most of the packet managers built above plus the two registry lookups, so it
      // must follow all of them.
      manager = new PacketAMJdbc( url, getLibrary(), sqlHelper, packetDM, packetElementDM, packetDistributionDM,
            packetDistributionAM, packetDistributionHistoryDM, productRecordTranslationDM, charConverterAM, legacyPacketDistributionAM );
      registerManagerWithSuffix( manager );

      // ------------------------------------------------------------------------------------------------------
      // Product Metrics Data Managers (from Product Master)
      // ------------------------------------------------------------------------------------------------------
      manager = new ProductMasterDMJdbc( url, getLibrary() );
      // Unlike most managers in this method, ProductMasterDMJdbc is built with only the URL and
      // library, with no sqlHelper.
      registerManagerWithSuffix( manager );

      registerManagerWithSuffix( new ProductRecordTranslationDMJdbc( url, getLibrary(), sqlHelper ) );

      // ------------------------------------------------------------------------------------------------------
      // Securities
      // ------------------------------------------------------------------------------------------------------
      
      SecuredObjectHeaderDMJdbc securedObjectHeaderDM = new SecuredObjectHeaderDMJdbc( url, getLibrary(), sqlHelper );
      // The header manager is created first because SecuredObjectDMJdbc takes it as a constructor
      // argument.
      registerManagerWithSuffix( securedObjectHeaderDM );      

      SecuredObjectDMJdbc securedObjectDM = new SecuredObjectDMJdbc( url, getLibrary(), sqlHelper, securedObjectHeaderDM );
      registerManagerWithSuffix( securedObjectDM );      

      SecuredRoleDMJdbc securedRoleDM = new SecuredRoleDMJdbc( url, getLibrary(), sqlHelper );
      registerManagerWithSuffix( securedRoleDM );      

      SecuredUserDMJdbc securedUserDM = new SecuredUserDMJdbc( url, getLibrary(), sqlHelper );
      registerManagerWithSuffix( securedUserDM );      

      SecuritySetupDMJdbc securitySetupDM = new SecuritySetupDMJdbc( url, getLibrary(), sqlHelper );
      registerManagerWithSuffix( securitySetupDM );      

      // Looked up with a null suffix rather than getSuffix(). Because getManagerOrFail is used, a
      // missing profile manager ends loading here.
      OS400ProfileDM os400ProfileDM = (OS400ProfileDM)ManagerRegistry.getManagerOrFail("COMMON.OS400ProfileDM", null);
      // SecurityAMJdbc receives all five security managers created above plus the profile manager,
      // so it must come after each of them.
      registerManagerWithSuffix( new SecurityAMJdbc( url, getLibrary(), sqlHelper,
            securitySetupDM, securedRoleDM, securedUserDM,
            securedObjectHeaderDM, securedObjectDM, os400ProfileDM) );      
      
      // ------------------------------------------------------------------------------------------------------
      // Trap managers
      // ------------------------------------------------------------------------------------------------------
      registerManagerWithSuffix( new NetworkSNMPTrapManagerDMJdbc(url, getLibrary(), sqlHelper) );
      // These trap and request managers take only the URL, library and sqlHelper and no other
      // manager.
      registerManagerWithSuffix( new NetworkSNMPSecureTrapManagerDMJdbc(url, getLibrary(), sqlHelper) );
      registerManagerWithSuffix( new SNMPTrapRequestDMJdbc(url, getLibrary(), sqlHelper) );
      registerManagerWithSuffix( new SNMPSecureTrapRequestDMJdbc(url, getLibrary(), sqlHelper) );
      registerManagerWithSuffix( new StatusAcknowledgementRequestDMJdbc(url, getLibrary(), sqlHelper) );
      
      // ------------------------------------------------------------------------------------------------------
      // StatusAMJdbc
      // ------------------------------------------------------------------------------------------------------
      UserApplicationDMJdbc userApplicationDM = new UserApplicationDMJdbc( url, getLibrary(), sqlHelper, recipientAM );
      // Built before StatusDMJdbc and StatusAMJdbc, which both take it. It shares recipientAM with
      // ProductDefaultsDMJdbc.
      registerManagerWithSuffix( userApplicationDM );
      
      // Requires productDefaultsDM, userApplicationDM and nodeDM, all created earlier in this
      // method.
      StatusDMJdbc statusDM = new StatusDMJdbc(url, getLibrary(), sqlHelper, productDefaultsDM, userApplicationDM, nodeDM);
      registerManagerWithSuffix( statusDM );
      
      // Kept in a local for the StatusAMJdbc constructor below.
      StatusHistoryDMJdbc statusHistoryDM = new StatusHistoryDMJdbc(url, getLibrary(), sqlHelper);
      registerManagerWithSuffix( statusHistoryDM );
      
      registerManagerWithSuffix( new StatusRequestDMJdbc(url, getLibrary(), sqlHelper) );
      
      // Each metrics manager in this group is given only the URL, library and sqlHelper.
      registerManagerWithSuffix( new ProductMetricsRequestDMJdbc(url, getLibrary(), sqlHelper) );
      registerManagerWithSuffix( new ProductMetricsDMJdbc(url, getLibrary(), sqlHelper) );
      registerManagerWithSuffix( new PerformanceMetricsRequestDMJdbc(url, getLibrary(), sqlHelper) );
      registerManagerWithSuffix( new PerformanceMetricsDMJdbc(url, getLibrary(), sqlHelper) );
      registerManagerWithSuffix( new DiskPerformanceMetricsDMJdbc(url, getLibrary(), sqlHelper) );
      registerManagerWithSuffix( new SystemPerformanceMetricsDMJdbc(url, getLibrary(), sqlHelper) );
      registerManagerWithSuffix( new MemoryPerformanceMetricsDMJdbc(url, getLibrary(), sqlHelper) );
      registerManagerWithSuffix( new PerformanceMetricsThresholdDMJdbc(url, getLibrary(), sqlHelper) );

      // ------------------------------------------------------------------------------------------------------
      // Product Status
      // ------------------------------------------------------------------------------------------------------
      ProductStatusCounterDMJdbc productStatusCounterDM = new ProductStatusCounterDMJdbc( url, getLibrary(), sqlHelper );
      // Kept for NetworkProductMetricsDMJdbc, which is created only in the environment check near
      // the end.
      registerManagerWithSuffix( productStatusCounterDM );

      // ------------------------------------------------------------------------------------------------------
      // System Monitors
      // ------------------------------------------------------------------------------------------------------
      registerManagerWithSuffix( new SystemObjectDMJdbc(url, getLibrary(), sqlHelper) );
      
      // ------------------------------------------------------------------------------------------------------
      // User Identity
      // ------------------------------------------------------------------------------------------------------
      UserIdentityDMJdbc userIdentityManager = new UserIdentityDMJdbc(url, getLibrary(), "RBNIDD", "IDD");
      // Given a fixed COMMON registry name, then registered with registerManager instead of
      // registerManagerWithSuffix, unlike the other managers in this method.
      userIdentityManager.setName("COMMON.UserIdentityDM");
      registerManager( userIdentityManager );
      
      // ------------------------------------------------------------------------------------------------------
      // Status Distribution
      // ------------------------------------------------------------------------------------------------------
      CommonAM commonAM = (CommonAM)ManagerRegistry.getManagerOrFail("NETWORK.CommonAM", this.getSuffix());
      
      // commonAM comes from a suffix-qualified getManagerOrFail lookup, so StatusAMJdbc is reached
      // only if that manager is registered. It reuses the status, defaults, history and user
      // application managers built above.
      registerManagerWithSuffix( new StatusAMJdbc( url, getLibrary(), sqlHelper, statusDM, 
            productDefaultsDM, statusHistoryDM, userApplicationDM, commonAM) );
      
      // The product metrics manager is created only when getEnvironment() returns 2; for any other
      // value it is not built.
      if (getEnvironment() == 2) {
    	  // Receives the URL and an explicit manager name in place of a library, together with the
    	  // status counter manager.
    	  manager = new NetworkProductMetricsDMJdbc(url, "NETWORK.ConcreteProductMetricsDM", productStatusCounterDM);
    	  registerManagerWithSuffix(manager);
      }
      
      // ------------------------------------------------------------------------------------------------------
      // Cross references set after all managers have been constructed
      // ------------------------------------------------------------------------------------------------------
      packetDistributionDM.setPacketDM( packetDM );
      // The node and product instance managers reach packetDistributionAM through these setters
      // rather than its constructor. The calls must stay after its construction.
      packetDistributionAM.setNodeDM( nodeDM );
      packetDistributionAM.setProductInstanceDM( productInstanceDM );
   }
}
