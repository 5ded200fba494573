/*
 * Creates or updates a node configuration XML file from eleven positional command-line arguments,
 * then exits the JVM. main keeps every argument in static fields, and when the file does not exist
 * generateNewConfig first writes a default NodeConfig using some of those fields. The file, new or
 * existing, is then loaded into a NodeConfig. Primary and alternate host peers, ports, address,
 * secure flag and ASP group are then replaced unless an argument is "*SAME" or a port is -1. The
 * auto-started service descriptors are updated and the result is written back to the same file.
 * The certificate methods share the static certificateExpirationDate field.
 */
package com.elratia.network.peer;

import com.elratia.common.access.service.JdbcServiceDescriptor;
import com.elratia.common.as400.service.AS400ServiceDescriptor;
import com.elratia.common.as400.util.CertificateUtils;
import com.elratia.common.core.service.ServiceDescriptor;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.core.xml.ObjectPair;
import com.elratia.common.core.xml.XMLReflector;
import com.elratia.common.core.xml.XMLUtil;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.module.ModuleDescriptor;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;

public class ConfigureNode {

   /**
    * Default name only; main replaces it with args[0] before any file access.
    */
   static final String CONFIG_FILE_DEFAULT = "nodeConfig.xml";

   private static String configFilename = CONFIG_FILE_DEFAULT;

   // these will all be initialized from the command line parameters
   private static NodeConfig config = null;
   private static Document doc = null;

   /**
    * These starting values are replaced by args[1] through args[4] before use.
    */
   private static String alternateHostAddress = null;
   private static int alternateHostPort = 7474;
   private static String primaryHostAddress = null;
   private static int primaryHostPort = 7474;

   /**
    * Read by generateNewConfig as well as main, so it must be assigned from args[5] before a new
    * file is generated.
    */
   private static String localAddress = null;
   private static int listeningPort = NodeConfig.DEFAULT_LISTENING_PORT;
   private static int notifyPort = NodeConfig.DEFAULT_NOTIFICATION_PORT;

   /**
    * main takes the override branch only when overrideMode is true, and then writes just
    * overrideHost; nothing else in the config changes.
    */
   private static boolean overrideHost = false;
   private static boolean overrideMode = false;

   /**
    * Timestamp prefixed to every progress message; refreshed before the host updates and after a
    * write failure.
    */
   private static Date runDate = null;

   /**
    * Sentinel argument value meaning keep what the file already holds.
    */
   private static String SAME = "*SAME";
   private static String SYSBASE = "*SYSBAS";
   private static String CURUSR = "*CURUSR";
   private static String useSecureString = SAME;
   private static boolean useSecure = false;
   private static String ASPGroup = SAME;
   private static String serviceASPGroup = CURUSR;
   /**
    * Read by generateNewConfig for the "network" module descriptor, so args[10] must be stored
    * first.
    */
   private static String nodeProductLibrary = NodeConfig.DEFAULT_NODE_LIBRARY;
   
   /**
    * Written by readCertificateInfo and read immediately after by getCertificateExpirationString.
    */
   static Date certificateExpirationDate;
   static String certificateExpirationDateString;

   /**
    * Creates or updates the node configuration file with the values given on
    * the command line.
    * 
    * @param args
    */
   public static void main(String[] args) {
      /*
       * these will all be initialized from the command line parameters
       */
      runDate = new Date(System.currentTimeMillis());

      // parse the input arguments
      configFilename = args[0];

      // main expects at least eleven arguments; a shorter array throws
      // ArrayIndexOutOfBoundsException and a non-numeric port throws NumberFormatException, both
      // uncaught.
      System.out.println(runDate + " Config File Name: " + configFilename);

      primaryHostAddress = args[1];

      System.out.println(runDate + " Primary Host Address: " + primaryHostAddress);

      primaryHostPort = Integer.parseInt(args[2]);

      System.out.println(runDate + " Primary Host Port: " + primaryHostPort);

      alternateHostAddress = args[3];

      System.out.println(runDate + " Alternate Host Address: " + alternateHostAddress);

      alternateHostPort = Integer.parseInt(args[4]);

      System.out.println(runDate + " Alternate Host Port: " + alternateHostPort);

      // get the local address from the input parameters
      localAddress = args[5];

      System.out.println(runDate + " Local Address: " + localAddress);

      // get the listening port from the input parameters
      listeningPort = Integer.parseInt(args[6]);

      System.out.println(runDate + " Local Listening Port: " + listeningPort);

      // get the notify port from the input parameters
      notifyPort = Integer.parseInt(args[7]);

      System.out.println(runDate + " Local Notify Port: " + notifyPort);

      // use secure connection
      useSecureString = args[8];
      System.out.println(runDate + " Use Secure Connection: " + useSecureString);

      // ASP Group
      ASPGroup = args[9];
      // An empty ASP group argument becomes "*SYSBAS".
      if (ASPGroup.isEmpty()) {
         ASPGroup = SYSBASE;
      }
      serviceASPGroup = ASPGroup;
      // Case-insensitive: "*sysbas" also maps service descriptors to "*CURUSR".
      if (serviceASPGroup.equalsIgnoreCase(SYSBASE)) {
         serviceASPGroup = CURUSR;
         System.out.println(runDate + "Service Descriptor ASP Group *SYSBASE changed to *CURUSR");
      }

      System.out.println(runDate + " Use ASP Group: " + ASPGroup);
      System.out.println(runDate + " Use Service Descriptor ASP Group: " + serviceASPGroup);
      
      // Must precede generateNewConfig below, which copies this library into the new module
      // descriptor.
      nodeProductLibrary = args[10];
      System.out.println(runDate + " Use Node Product Library: " + nodeProductLibrary);

      /*
       * Generate a new config Or Open the existing config and replace the data...
       */
      File nodeConfigFile = new File(configFilename);
      // A missing file is first written with defaults so the single load path below handles both
      // cases.
      if (!nodeConfigFile.exists()) {
         System.out.println("Generating new configuration file named " + configFilename);
         // The returned object is replaced by the load below; if generation failed it returns null
         // and the load also fails, leading to exit status 1.
         config= generateNewConfig(configFilename); // the new file is then loaded and updated below
      }
      // Only reported; loading a directory fails and config ends up null.
      if (nodeConfigFile.isDirectory()) {
         System.out.println(configFilename + " is not a valid configuration file. It is a directory.");
      }
      try {
         doc = XMLUtil.loadXML(nodeConfigFile.getAbsolutePath());
         // A document of another type throws ClassCastException, caught with the other load
         // errors.
         config = (NodeConfig) XMLReflector.readObject(doc);
      } catch (Exception ex) {
         String message = runDate + " Error loading the config file " + configFilename;
         System.out.println(message);
      }
      // Every load failure converges here, so the code below never sees a null config.
      if (config == null) {
         String message = runDate + " The configuration file appears to be empty  or invalid: " + configFilename;
         System.out.println(message);
         System.exit(1);
      }

      if (overrideMode) {
         config.setOverrideHost(overrideHost);
      } else {
         // Normal path: the override flag is cleared and the supplied values are applied.
         config.setOverrideHost(false);
         int SAME_PORT = -1;
         String SAME = "*SAME";
         // With *SAME the existing primary host must already hold at least one address, since its
         // first one is copied.
         PeerDescriptor primaryHostPeer = config.getPrimaryHost(); // the current host, used for *SAME values
         PeerDescriptor newHostPeer = new PeerDescriptor();

         runDate = new Date(System.currentTimeMillis());
         // get the host address from the input parameters
         if (!primaryHostAddress.equals(SAME)) {
            newHostPeer.addAddress(primaryHostAddress);
         } else {
            // Only the first existing address survives; any further addresses on the old peer are
            // not carried over.
            newHostPeer.addAddress(primaryHostPeer.getAddresses()[0]);
            System.out.println(runDate + " Primary Host Address not changed: used *SAME");
         }

         // get the host port from the input parameters

         if (primaryHostPort != SAME_PORT) {
            // E.g. "-1" copies the old peer's port, while "7474" sets 7474.
            newHostPeer.setPort(primaryHostPort);
         } else {
            newHostPeer.setPort(primaryHostPeer.getPort());
            System.out.println(runDate + " Primary Host Port not changed: used *SAME");
         }

         // A fresh peer replaces the old one, so only address, port and type are carried.
         newHostPeer.setType(PeerDescriptor.HOST);
         config.setPrimaryHost(newHostPeer);

         // getting alternate host for new or replacement
         PeerDescriptor alternateHostPeer = config.getAlternateHost(); // the current alternate host, used for *SAME values
         PeerDescriptor newAlternateHostPeer = new PeerDescriptor();

         // get the alternateHost address from the input parameters
         if (!alternateHostAddress.equals(SAME)) {
            // "*NONE" stores a single space as the alternate address; *SAME copies the first
            // existing one.
            if (alternateHostAddress.equals("*NONE")) {
               newAlternateHostPeer.addAddress(" ");
            } else {
               newAlternateHostPeer.addAddress(alternateHostAddress);
            }
         } else {
            // Requires the existing config to have an alternate host with at least one address.
            newAlternateHostPeer.addAddress(alternateHostPeer.getAddresses()[0]);
            System.out.println(runDate + " AlternateHost Host Address not changed: used *SAME");
         }

         // get the host port from the input parameters
         
         if (alternateHostPort != SAME_PORT) {
            newAlternateHostPeer.setPort(alternateHostPort);
         } else {
            newAlternateHostPeer.setPort(alternateHostPeer.getPort());
            System.out.println(runDate + " AlternateHost Host Port not changed: used *SAME");
         }
        // The alternate is always marked as a host peer, even when its address is the "*NONE"
        // space.
        newAlternateHostPeer.setType(PeerDescriptor.HOST);
        config.setAlternateHost(newAlternateHostPeer);

         // get the notify port from the input parameters
         if (notifyPort != SAME_PORT) {
            config.setNotificationPort(notifyPort);
         } else {
            System.out.println(runDate + " Notification Port not changed: used *SAME");
         }

         // get the listening port from the input parameters
         if (listeningPort != SAME_PORT) {
            config.setListenPort(listeningPort);
         } else {
            System.out.println(runDate + " Listening Port not changed: used *SAME");
         }
         // get the local address from the input parameters
         config.setAddress(localAddress);
            if (!config.getDoProductMetrics()) {
               config.setDoProductMetrics(false);
            }
            // Fills a missing summarization time with the same value generateNewConfig writes for
            // new files.
            if (config.getPerformanceMetricsDataSummarizationTime() == null)
            {
               config.setPerformanceMetricsDataSummarizationTime("2330");
            }

            // Values other than true, false or *SAME (in any case) change nothing and print
            // nothing.
            if (useSecureString.equalsIgnoreCase("true")) {
               config.setUseSecure(true);
            } else if (useSecureString.equalsIgnoreCase("false")) {
               config.setUseSecure(false);
            } else if (useSecureString.equalsIgnoreCase(SAME)) {
               System.out.println(runDate + " Use Secure Connection not changed: used *SAME");
            }

            // Case-insensitive, so "*same" also leaves the node ASP group unchanged.
            if (ASPGroup.equalsIgnoreCase(SAME)) {
               System.out.println(runDate + " ASP Group not changed: used *SAME");
            } else {
               config.setASPGroupName(ASPGroup);
            }
         
            /*
             * If setting useSecure TRUE then we get the certificate date and add it to the node config
             */
            if (useSecureString.equalsIgnoreCase("true"))
            {
                // Only an explicit "true" argument refreshes the expiration text; a secure setting
                // kept through *SAME leaves the stored value as it was.
                certificateExpirationDateString = getCertificateExpirationString(config.getName());
                config.setCertificateExpiration(certificateExpirationDateString);
                System.out.println(runDate + " Secure Certificate expiration date : " + certificateExpirationDateString );
            }


            // When the group is *SAME the auto-started descriptors keep their ASP group but still
            // take the node's useSecure value.
            if (serviceASPGroup.equalsIgnoreCase(SAME)) {
               System.out.println(runDate + " Service Descriptor ASP Group not changed: used *SAME");
            }
            // Runs after the secure flag update, so each auto-started descriptor receives the
            // resulting value; descriptors that do not start automatically are left alone.
            ServiceDescriptor[] array = config.getServiceDescriptors();
            for (int i = 0; i < array.length; i++) {
               if (array[i].getAutoStartup()) {
                  ServiceDescriptor desc = config.getServiceDescriptor(array[i].getName());
                  System.out.println(runDate + " " + array[i].getName() + " setting useSecure to : " + config.getUseSecure());
                  desc.setUseSecure(config.getUseSecure());
                  if (!serviceASPGroup.equalsIgnoreCase(SAME)) {
                     System.out.println(runDate + " " + array[i].getName() + " setting Service AspGroup to : " + serviceASPGroup);
                     desc.setASPGroupName(serviceASPGroup);
                  }
                  config.addServiceDescriptor(desc);
               }
            }
      }

      // the configuration file is saved
      try {
         // Saves the entire object over the file named by args[0]; a failure is printed but the
         // exit status below stays 0.
         doc = XMLReflector.writeObject(config);
         XMLUtil.writeXML(doc, configFilename);
      } catch (Exception ex) {
         // the error is only reported
         runDate = new Date(System.currentTimeMillis());
         String message = runDate + " Error writing the config file " + configFilename;
         System.out.println(message + "\n" + ex);
      }

      System.exit(0);
   } // end main

   /**
    * Returns the expiration as text with a four-digit year, default-locale month abbreviation and
    * two-digit day, or "No Certificate" when no date was found, or "No Certificate for: " plus the
    * name if something throws.
    */
   public static String getCertificateExpirationString(String system) {
       try {
           ConfigureNode.readCertificateInfo(system);
           
           if ( certificateExpirationDate != null ) 
           {
               SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MMM-dd");
               return ymd.format(certificateExpirationDate);
           }
       } catch ( Exception e ) {
           return new String("No Certificate for: " + system);
       }
       return new String("No Certificate");
   }
   
   /**
    * Stores the looked-up date in the shared static field and turns any exception into null.
    */
   static public void readCertificateInfo(String sysName)
   {
      try {
         certificateExpirationDate = CertificateUtils.getCertificateDate(sysName, false);
      } catch (Exception e) {
         certificateExpirationDate = null;
      }
   }
   
   /**
    * Builds a default NodeConfig and writes it to the given file, returning the object or null if
    * the write failed. It reads the static localAddress and nodeProductLibrary, so main must set
    * both first.
    */
   private static NodeConfig generateNewConfig(String configFilename) {
      NodeConfig nodeConfig = new NodeConfig();

      nodeConfig.setBacklogDirectory("backlog");
      // Explicitly sets the default listening port; the argument value is applied later by main.
      nodeConfig.setListenPort(NodeConfig.DEFAULT_LISTENING_PORT); // ensure this is set as the default
      nodeConfig.addLog4jSetting(new ObjectPair("log4j.rootLogger", "INFO, R"));
      nodeConfig.setOverrideHost(false);

      nodeConfig.setDoStatuses(true);
      nodeConfig.setDoEnterpriseStatusSupport(true);
      nodeConfig.setDoLegacyPacketStatuses(true);
      nodeConfig.setDoProductMetrics(false);
      nodeConfig.setLibrary(NodeConfig.DEFAULT_NODE_LIBRARY);

      // COMPUTERNAME is read from the environment, so name and alias are null where that variable
      // is not set.
      nodeConfig.setName(System.getenv().get("COMPUTERNAME"));
      nodeConfig.setAliasName(System.getenv().get("COMPUTERNAME"));

      // A null or blank local address makes the check throw, and the machine's own address from
      // InetAddress.getLocalHost is used instead.
      try {
         ValidationHelper.checkForNullAndBlank("Node Address", localAddress);
      } catch (Exception e) {
         try {
            InetAddress addr = InetAddress.getLocalHost();
            localAddress = addr.getHostAddress();
         } catch (UnknownHostException ex) {
            // On failure only a message is printed and localAddress keeps its current value.
            System.out.println("Unable to resolve the IP address of this Node.  Please reconfigure, specifying the local address. For more information, run './configNode -h'.");
         }
      }
      nodeConfig.setAddress(localAddress);

      nodeConfig.setDescription("Robot Network Node on " + nodeConfig.getAliasName());
      // Each default value is read from its getter and written back through its setter, so every
      // timing value is set on the object before serialization.
      nodeConfig.setReplicationResponseWait(nodeConfig.getReplicationResponseWait());
      nodeConfig.setStatusSleepWait(nodeConfig.getStatusSleepWait());
      nodeConfig.setStatusResponseWait(nodeConfig.getStatusResponseWait());
      nodeConfig.setStatusBlockSize(nodeConfig.getStatusBlockSize());
      nodeConfig.setEnterpriseStatusSleepWait(nodeConfig.getEnterpriseStatusSleepWait());
      nodeConfig.setEnterpriseStatusResponseWait(nodeConfig.getEnterpriseStatusResponseWait());
      nodeConfig.setLegacyPacketStatusSleepWait(nodeConfig.getLegacyPacketStatusSleepWait());
      nodeConfig.setCommandResponseWait(nodeConfig.getCommandResponseWait());
      nodeConfig.setShutdownCommandResponseWait(nodeConfig.getShutdownCommandResponseWait());
      nodeConfig.setUseSecure(false);
      // New files start non-secure; main refreshes this text only when "true" is passed.
      nodeConfig.setCertificateExpiration("No Certificate");

      // on OS/400 add the product module descriptors and the service descriptors (jdbc, as400)
      ModuleDescriptor netNodeModuleDescriptor = new ModuleDescriptor();

      netNodeModuleDescriptor.setProductName("network");

      // Only when the JVM reports the OS/400 operating system are product modules, the JDBC pool,
      // the AS400 pool and the node library added.
      if ("OS/400".equals(System.getProperty("os.name"))) {
         ModuleDescriptor md = new ModuleDescriptor();
         md.setProductName("reports");
         md.setLibraryName("RBTREPLIB");
         md.setParameter(new ObjectPair("MergeLibrary", "REPMRGLIB"));
         nodeConfig.addModuleDescriptor(md);
         
         md = new ModuleDescriptor();
         md.setProductName("console");
         md.setLibraryName("RBTCONLIB");
         md.setParameter(new ObjectPair("MergeLibrary", "RBCMRGLIB"));
         nodeConfig.addModuleDescriptor(md);
         
         md = new ModuleDescriptor();
         md.setProductName("schedule");
         md.setLibraryName("ROBOTLIB");
         nodeConfig.addModuleDescriptor(md);

         md = new ModuleDescriptor();
         md.setProductName("save");
         md.setLibraryName("RBSPGMLIB");
         nodeConfig.addModuleDescriptor(md);

         md = new ModuleDescriptor();
         md.setProductName("monitor");
         md.setLibraryName("RBTMTRLIB");
         nodeConfig.addModuleDescriptor(md);

         // Auto-started JDBC pool for the local DB2 driver; main later updates its secure flag and
         // ASP group because it starts automatically.
         JdbcServiceDescriptor jsd = new JdbcServiceDescriptor();
         jsd.setName("DB_POOL");
         jsd.setAutoStartup(true);
         jsd.setAutoCommit(true);
         jsd.setDriverClassname("com.ibm.db2.jdbc.app.DB2Driver");
         jsd.setMaxConnections(-1);
         jsd.setSwapToRBTUSER(false);
         jsd.setTestQuery("select 1 from RBTSYSLIB.RSLOP");
         jsd.setRetryCount(3);
         jsd.setRetryDelay(200);
         jsd.setUrl("jdbc:db2:localhost;use block insert=true");
         jsd.setMaxIdleConnections(-1);
         jsd.setMinEvictableIdleTimeMillis(-1L);
         jsd.setSchemaName("");
         jsd.setUseSecure(false);
         jsd.setASPGroupName(CURUSR);
         nodeConfig.addServiceDescriptor(jsd);

         // Second auto-started pool, also updated by main's descriptor loop.
         AS400ServiceDescriptor asd = new AS400ServiceDescriptor();
         asd.setName("AS400_POOL");
         asd.setAutoStartup(true);
         asd.setMaxConnections(-1);
         asd.setIPAddress("localhost");
         asd.setProhibitSwapping(false);
         asd.setDirectConnectPool(false);
         asd.setCleanSystemLibraryList(true);
         asd.setUseSecure(false);
         asd.setASPGroupName(CURUSR);
         nodeConfig.addServiceDescriptor(asd);

         // On OS/400 the node library from args[10] is used both as the module library and the
         // config library, replacing the default set earlier.
         netNodeModuleDescriptor.setLibraryName(nodeProductLibrary);
         nodeConfig.setLibrary(nodeProductLibrary);
      } else {
         // Assume UNIX or LINUX or WINDOWS.
         netNodeModuleDescriptor.setParameter(new ObjectPair("baseDir", "/opt/elratia/network/node"));
         // COMPUTERNAME is set on Windows only; an ObjectPair takes no null value.
         netNodeModuleDescriptor.setParameter(new ObjectPair("systemName", System.getenv().getOrDefault("COMPUTERNAME", "")));
      }
      // The suffix is set on every platform, so non-OS/400 descriptors also carry the library
      // argument.
      netNodeModuleDescriptor.setSuffix(nodeProductLibrary);
      nodeConfig.addModuleDescriptor(netNodeModuleDescriptor);

      // add a transport module
      ModuleDescriptor transportModuleDescriptor = new ModuleDescriptor();
      transportModuleDescriptor.setProductName("transport");
      nodeConfig.addModuleDescriptor(transportModuleDescriptor);

      // Metrics collection and summaries are all switched on for new files.
      nodeConfig.setDoPerformanceMetrics(true);
      nodeConfig.setCollectingDiskPerformanceMetrics(true);
      nodeConfig.setCollectingMemoryPerformanceMetrics(true);
      nodeConfig.setCollectingSystemPerformanceMetrics(true);
      nodeConfig.setPerformanceMetricsDataSummarizationTime("2330");
      nodeConfig.setCollectingDiskPerformanceSummaries(true);
      nodeConfig.setCollectingMemoryPerformanceSummaries(true);
      nodeConfig.setCollectingSystemPerformanceSummaries(true);

      // the configuration file is saved
      try {
         Document document = XMLReflector.writeObject(nodeConfig);
         XMLUtil.writeXML(document, configFilename);
         return nodeConfig;
      } catch (Exception ex) {
         String message = "Error occurred creating the node config file " + configFilename;
         System.out.println(message + "\n" + ex);
         // A null return makes the following load in main fail, so the run ends with status 1.
         return null;
      }
   }
}
