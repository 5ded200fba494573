/*
 * Creates or updates a host configuration XML file from seven positional command-line arguments,
 * then exits the JVM. main loads the existing file into a HostConfig through XMLReflector and
 * overwrites fields unless an argument says "*SAME" or a port is -1. It then copies the secure
 * flag and ASP group onto every auto-started service descriptor, records the certificate
 * expiration when secure mode is on, points the "network" module descriptors at the given library,
 * and writes the whole object back to the same file. The two certificate methods share the static
 * certificateExpirationDate field, so readCertificateInfo must run before that field is read.
 */
package com.elratia.network.peer;

import com.elratia.common.as400.util.CertificateUtils;
import com.elratia.common.core.service.ServiceDescriptor;
import com.elratia.common.core.xml.XMLReflector;
import com.elratia.common.core.xml.XMLUtil;
import com.elratia.common.tl.module.ModuleDescriptor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;

public class ConfigureHost {

   /**
    * Default name only; main replaces it with args[0] before the file is touched.
    */
   static final String CONFIG_FILE_DEFAULT = "hostConfig.xml";
   /**
    * Set by readCertificateInfo and read right after by getCertificateExpirationString; null means
    * no date could be obtained.
    */
   static Date certificateExpirationDate;
   static String certificateExpirationDateString;

   /**
    * Updates the host configuration file with the values given on the
    * command line.
    * 
    * @param args
    */
   public static void main(String[] args) {
      // main expects at least seven arguments: file, address, listen port, notify port, secure
      // flag, ASP group, library. A shorter array throws ArrayIndexOutOfBoundsException, and a
      // non-numeric port makes Integer.parseInt throw NumberFormatException; neither is caught.
      String configFilename = CONFIG_FILE_DEFAULT;

      // these will all be initialized from the command line parameters
      HostConfig config = null;
      Document doc = null;
      String localAddress = null;
      int listeningPort = 7473;
      int notifyPort = 4443;

      // Passing -1 as either port keeps the value already in the file.
      int SAME_PORT = -1;
      String SAME = "*SAME";
      String SYSBASE = "*SYSBAS";
      String CURUSR = "*CURUSR";
      boolean overrideHost = false;
      boolean overrideMode = false;

      Date runDate = null;
      runDate = new Date(System.currentTimeMillis());
      String useSecureString = SAME;
      boolean useSecure = false;
      String ASPGroup = SAME;
      String serviceASPGroup = CURUSR;
      String nodeProductLibrary = "RBTNETNODE";
      String hostProductLibrary = HostConfig.DEFAULT_HOST_LIBRARY;

      // parse the input arguments
      configFilename = args[0];

      System.out.println(runDate + " Config File Name: " + configFilename);

      // get the local address from the input parameters
      localAddress = args[1];

      System.out.println(runDate + " Local Address: " + localAddress);

      // get the listening port from the input parameters
      listeningPort = Integer.parseInt(args[2]);

      System.out.println(runDate + " Local Listening Port: " + listeningPort);

      // get the notify port from the input parameters
      notifyPort = Integer.parseInt(args[3]);

      System.out.println(runDate + " Local Notify Port: " + notifyPort);

      // use secure connection
      useSecureString = args[4];
      System.out.println(runDate + " Use Secure Connection: " + useSecureString);

      // ASP Group
      ASPGroup = args[5];
      // An empty ASP group argument becomes "*SYSBAS".
      if (ASPGroup.isEmpty()) {
         ASPGroup = SYSBASE;
      }
      serviceASPGroup = ASPGroup;
      // Service descriptors take the node's ASP group except for the system base, which is
      // case-insensitively mapped to "*CURUSR"; e.g. args[5] = "" gives ASPGroup "*SYSBAS" and
      // serviceASPGroup "*CURUSR".
      if (serviceASPGroup.equalsIgnoreCase(SYSBASE)) {
         serviceASPGroup = CURUSR;
         System.out.println(runDate + "Service Descriptor ASP Group *SYSBASE changed to *CURUSR");
      }

      System.out.println(runDate + " Use ASP Group: " + ASPGroup);
      System.out.println(runDate + " Use Service Descriptor ASP Group: " + serviceASPGroup);
      
      hostProductLibrary = args[6];
      System.out.println(runDate + " Use Host Product Library: " + hostProductLibrary);

      // load the existing configuration file
      File configFile = new File(configFilename);
      // Only a message is printed here; the load below then fails, config stays null and the
      // process exits with status 1.
      if (!configFile.exists() || configFile.isDirectory()) {
         String message = runDate + " Configuration file not found: " + configFilename;
         System.out.println(message);
      }
      try {
         doc = XMLUtil.loadXML(configFile.getAbsolutePath());
         // A document holding some other type makes the cast throw ClassCastException, which the
         // catch below also handles.
         config = (HostConfig) XMLReflector.readObject(doc);
      } catch (Exception ex) {
         String message = runDate + " Error loading the config file " + configFilename;
         System.out.println(message);
      }
      // Any load failure ends up here, so nothing below runs on a null config.
      if (config == null) {
         String message = runDate + " The configuration file appears to be empty  or invalid: " + configFilename;
         System.out.println(message);
         System.exit(1);
      }

      // override or make changes to existing config file
      if (!localAddress.equals(SAME)) {
         // The address test is case-sensitive, unlike the secure flag and ASP group tests below.
         config.setAddress(localAddress);
      } else {
         System.out.println(runDate + " Local Address not changed.");
      }
      // E.g. an argument of "-1" leaves the stored notification port untouched, while "4443"
      // replaces it.
      if (notifyPort != SAME_PORT) {
         config.setNotificationPort(notifyPort);
      } else {
         System.out.println(runDate + " Notification Port not changed.");
      }

      if (listeningPort != SAME_PORT) {
         config.setListenPort(listeningPort);
      } else {
         System.out.println(runDate + " Listening Port not changed.");
      }

      // Any value other than true, false or *SAME (in any case) leaves the setting unchanged and
      // prints nothing.
      if (useSecureString.equalsIgnoreCase("true")) {
         config.setUseSecure(true);
      } else if (useSecureString.equalsIgnoreCase("false")) {
         config.setUseSecure(false);
      } else if (useSecureString.equalsIgnoreCase(SAME)) {
         System.out.println(runDate + " Use Secure Connection not changed: used *SAME");
      }

      if (ASPGroup.equalsIgnoreCase(SAME)) {
         System.out.println(runDate + " ASP Group not changed: used *SAME");
      } else {
         config.setASPGroupName(ASPGroup);
      }

      /*
       * set useSecure and the ASP group on the auto-started service descriptors
       */
      if (serviceASPGroup.equalsIgnoreCase(SAME)) {
         System.out.println(runDate + " Service Descriptor ASP Group not changed: used *SAME");
      }
      // Runs after the secure flag is updated, so each auto-started descriptor receives the final
      // value, including one kept by *SAME; descriptors without auto startup are not touched.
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
            // The modified descriptor is handed back to the config after both changes.
            config.addServiceDescriptor(desc);
         }
      }
      /*
       * If useSecure is TRUE then we get the certificate date and add it to the host config
       */
      if (config.getUseSecure())
      {
          // Based on the config's resulting flag, so a secure setting kept through *SAME also
          // refreshes the stored expiration text.
          certificateExpirationDateString = getCertificateExpirationString(config.getName());
          config.setCertificateExpiration(certificateExpirationDateString);
          System.out.println(runDate + " Secure Certificate expiration date : " + certificateExpirationDateString );
      }

      /*
       * Set the library vars
       */
      config.setLibrary(hostProductLibrary);
      // With no "network" descriptor a new one is created; otherwise each existing one is removed,
      // given the new library and suffix, and added again.
      ModuleDescriptor[] networkArray = config.getModuleDescriptorsForProduct("network");
      if (networkArray.length == 0) {
         ModuleDescriptor netHostModuleDescriptor = new ModuleDescriptor();
         netHostModuleDescriptor.setProductName("network");
         netHostModuleDescriptor.setLibraryName(hostProductLibrary);
         netHostModuleDescriptor.setSuffix(hostProductLibrary);
         config.addModuleDescriptor(netHostModuleDescriptor);
      } else {
         for (int i=0; i<networkArray.length; i++) {
            config.removeModuleDescriptor(networkArray[i]);
            networkArray[i].setProductName("network");
            networkArray[i].setLibraryName(hostProductLibrary);
            networkArray[i].setSuffix(hostProductLibrary);
            config.addModuleDescriptor(networkArray[i]);
         }
      }
      try {
         // The full object is serialized and overwrites the file named by args[0].
         doc = XMLReflector.writeObject(config);
         XMLUtil.writeXML(doc, configFilename);
      } catch (Exception ex) {
         // the error is only reported
         runDate = new Date(System.currentTimeMillis());
         String message = runDate + " Error writing the config file " + configFilename;
         System.out.println(message + "\n" + ex);
      }

      // The exit status is 0 whether or not saving succeeded.
      System.exit(0);
   } // end main

   /**
    * Returns the certificate expiration for the named system as text with a four-digit year,
    * abbreviated month name and two-digit day; "No Certificate" when no date was found, or "No
    * Certificate for: " plus the name if formatting throws.
    */
   public static String getCertificateExpirationString(String system) {
      try {
         ConfigureHost.readCertificateInfo(system);
         if ( certificateExpirationDate != null ) {
            // Month names come from the JVM's default locale, so the stored text depends on where
            // this runs.
            SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MMM-dd");
            return ymd.format(certificateExpirationDate);
         }
      } catch ( Exception e ) {
         return new String("No Certificate for: " + system);
      }
      return new String("No Certificate");
   }

   /**
    * Stores the certificate date in the shared static field, swallowing any lookup exception as
    * null so callers see a missing certificate instead of an error.
    */
   static public void readCertificateInfo(String sysName)
   {
      try {
         certificateExpirationDate = CertificateUtils.getCertificateDate(sysName, false);
      } catch (Exception e) {
         certificateExpirationDate = null;
      }
   }

}
