/*
 * Implements a peer whose behaviour comes from configuration. Services are started through
 * ServiceStarter classes created by reflection, jar modules are found on disk and receive incoming
 * envelopes, and envelopes that cannot be delivered are kept on disk in one durable queue per
 * destination. Startup has to run in order: backlog queues first, then services (which creates the
 * service table), then modules, and startup fails if no transport module loads. Incoming payloads
 * are deserialized with a class resolver that falls back to the loaded modules, then go to the
 * first module that accepts them. Backlogs are drained by background threads, started by
 * peer-connect events and by a periodic sweep, and the monitor of backlogTable coordinates
 * senders, drainers and queue removal.
 */
package com.elratia.common.tl;

import com.elratia.common.core.busobj.CommonVersionedObject;
import com.elratia.common.core.encryption.EncryptUtil;
import com.elratia.common.core.event.GenericEvent;
import com.elratia.common.core.event.SimpleEventListener;
import com.elratia.common.core.service.Service;
import com.elratia.common.core.service.ServiceDescriptor;
import com.elratia.common.core.service.ServiceException;
import com.elratia.common.core.service.ServiceStarter;
import com.elratia.common.core.util.DurableQueue;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.TargetVersionInfo;
import com.elratia.common.core.util.ThreadSession;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.core.util.VersionedObjectOutputStream;
import com.elratia.common.core.xml.XMLReflector;
import com.elratia.common.core.xml.XMLUtil;
import com.elratia.common.tl.event.PeerConnectEvent;
import com.elratia.common.tl.event.PeerStartupCompletedEvent;
import com.elratia.common.tl.ex.EnvelopeException;
import com.elratia.common.tl.ex.PeerStartupException;
import com.elratia.common.tl.ex.SocketStartupException;
import com.elratia.common.tl.ex.UndeliverableEnvelopeException;
import com.elratia.common.tl.module.GenericJarModule;
import com.elratia.common.tl.module.Module;
import com.elratia.common.tl.module.ModuleDescriptor;
import com.elratia.common.tl.module.ModuleException;
import com.elratia.common.tl.module.ModuleInfo;
import com.elratia.common.tl.processor.Processable;
import com.elratia.common.tl.processor.impl.NoEnvelopeProcessorResponse;
import com.elratia.common.tl.processor.impl.ThrowableCommandResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.transform.TransformerException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A very full featured Peer implementation. This Peer implementation provides
 * XML-based configuration, jar module loading/unloading, and Service
 * start/stop/configuration.
 */

public abstract class HeavyweightPeer extends Peer {
   private static final Logger logger = LogManager.getLogger(HeavyweightPeer.class);

   /**
    * Sentinel path: when configPath equals this value, saveConfig returns without writing
    * anything.
    */
   public static final String NO_CONFIG_PATH = "_none_";
   private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(HeavyweightPeer.class);

   /**
    * Modules in the order they were added; processEnvelope and resolveClass search them in this
    * order, so an earlier module wins when several could handle a payload or class.
    */
   protected Vector<Module> moduleList; // of Module objects
   protected HeavyweightPeerConfig config;
   protected String configPath;
   /**
    * Created only by startServices, so getService, isServiceRunning and stopService can throw
    * NullPointerException if they are called before startup.
    */
   protected Hashtable<String, Service> serviceTable; // Service name -> Service
                                                      // object
   private HashMap<PeerID, DurableQueue> backlogTable; // PeerID -> Queue
   /**
    * Filled by setTargetInfo and cleared per peer in removePeerFromRoutingTable;
    * serializeEnvelopePayload reads it to choose a versioned output stream.
    */
   private Map<PeerID, TargetVersionInfo> versionCache; // PeerID ->
                                                        // TargetVersionInfo
   private List<DurableQueue> queuesBeingProcessed;
   /**
    * Passed to every ServiceStarter in startService; it is null unless useEncryption was called
    * first.
    */
   protected EncryptUtil encryptUtil;

   // Version information of the local code.
   private TargetVersionInfo versionInfo;

   /**
    * Rejects a null config only after the superclass constructor has run, then creates the
    * backlog, version and module collections and records the local code version.
    */
   public HeavyweightPeer(PeerDescriptor descriptor, Serializable instanceIdentifier, HeavyweightPeerConfig config)
         throws PeerStartupException {
      super(descriptor, instanceIdentifier);

      if (config == null) {
         throw new NullPointerException("The configuration passed in is null.");
      }

      backlogTable = new HashMap<PeerID, DurableQueue>();
      versionCache = new HashMap<PeerID, TargetVersionInfo>();
      queuesBeingProcessed = new ArrayList<DurableQueue>();

      moduleList = new Vector<Module>();

      this.config = config;

      versionInfo = new TargetVersionInfo();
      // versionInfo describes the local code, filled from static version data; getVersionInfo
      // returns this same instance.
      CommonVersionedObject.staticFillInVersion(versionInfo);

      initLog4j();

      // A PeerConnectEvent immediately tries to drain the backlog queue kept for the peer that
      // just connected.
      addListener(new SimpleEventListener() {
         @Override
         public void serviceEvent(GenericEvent ev) {
            if (ev instanceof PeerConnectEvent) {
               PeerID who = ((PeerConnectEvent) ev).getPeerID();
               processBacklog(who);
            }
         }
      });

   }

   protected void addModule(Module module) {
      moduleList.add(module);
   }

   /**
    * Only records the descriptor in the config; the service runs once startService is called, or
    * at startup when the descriptor is marked auto-start.
    */
   public void addService(ServiceDescriptor descriptor) {
      config.addServiceDescriptor(descriptor);
   }

   /*
    * @param envelope The Envelope to be deserialized @return Processable The
    * deserialized envelope
    */
   @Override
   protected Processable deserializeEnvelope(Envelope envelope) throws ClassNotFoundException, IOException {

      // The bytes are read through MyObjectInputStream so that classes missing from this peer's
      // class loader can still come from loaded modules; the result is also stored on the envelope
      // via setDeserializedPayload.
      byte[] b = envelope.getPayloadBytes();
      ByteArrayInputStream byteIn = new ByteArrayInputStream(b);
      MyObjectInputStream in = new MyObjectInputStream(byteIn);
      // The filter is installed before readObject because ObjectInputStream rejects a filter once
      // reading has begun.
      in.setObjectInputFilter(XMLReflector.SERIALIZATION_FILTER);
      Processable object = (Processable) in.readObject();
      envelope.setDeserializedPayload(object);
      in.close();
      return object;
   }

   /**
    * Returns null when moduleName matches no jar or when any exception occurs while searching; a
    * null name throws instead.
    */
   protected String findModuleJar(String moduleName) {
      if (moduleName == null) {
         throw new NullPointerException("The module name passed in was null.");
      }

      // For moduleName "Transport" the prefix is "transport-module", so a file named
      // transport-module2.0.jar matches; the startsWith test on the file name is case-sensitive.
      final String prefix = moduleName.toLowerCase() + "-module";

      try {
         File localDir = new File(".");
         // When this system property is non-empty, the search moves to that subdirectory of the
         // working directory; otherwise the working directory itself is searched.
         String moduleDir = System.getProperty("elratia.module.dir");
         if (moduleDir != null && moduleDir.length() > 0) {
            localDir = new File(localDir.getAbsolutePath() + File.separator + moduleDir);
         }
         File[] fileArray = localDir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
               if (name.startsWith(prefix) && name.endsWith(".jar")) {
                  return true;
               } else {
                  return false;
               }
            }
         });

         // listFiles returns null when the directory is missing or cannot be read, which is
         // treated the same as finding no match.
         if (fileArray == null || fileArray.length == 0) {
            return null;
         }

         if (fileArray.length == 1) {
            return fileArray[0].getAbsolutePath();
         }

         // With several candidates the names are sorted as plain strings and the last one is
         // returned; for example transport-module1.0.jar and transport-module2.0.jar give the 2.0
         // path. The comparison is by characters, not by version numbers.
         Arrays.sort(fileArray, new Comparator<File>() {
            public int compare(File f1, File f2) {
               String s1 = f1.getName();
               String s2 = f2.getName();

               return s1.compareTo(s2);
            }
         });

         File newestFile = fileArray[fileArray.length - 1];
         return newestFile.getAbsolutePath();
      } catch (Exception e) {
         // Return null on any error.
         return null;
      }
   }

   /**
    * Matches descriptors by identity (==), not equals, and returns the first module bound to that
    * exact object, or null.
    */
   protected Module findModuleUsingDescriptor(ModuleDescriptor desc) {
      Module[] array = listModules();
      for (int i = 0; i < array.length; i++) {
         if (array[i].getDescriptor() == desc) {
            Module mod = array[i];
            array[i] = null;
            return mod;
         }
      }

      return null;
   }

   /**
    * Queues a PeerStartupCompletedEvent through addEvent for the peer's listeners.
    */
   protected void firePeerStartupEvent() {
      PeerStartupCompletedEvent ev = new PeerStartupCompletedEvent();
      addEvent(ev);
   }

   public HeavyweightPeerConfig getConfig() {
      return config;
   }

   public String getConfigPath() {
      return configPath;
   }

   public Service getService(String serviceName) {
      return serviceTable.get(serviceName);
   }

   public TargetVersionInfo getVersionInfo() {
      return versionInfo;
   }

   /**
    * Adds the modules, services and config sections to the status page; any other section name
    * goes to the superclass.
    */
   @Override
   protected String getHtmlSection(String section) {
      if ("modules".equals(section)) {
         return getModuleHTML();
      } else if ("services".equals(section)) {
         return getServicesHTML();
      } else if ("config".equals(section)) {
         return getConfigHTML();
      } else {
         return super.getHtmlSection(section);
      }
   }

   /**
    * Builds one table row per loaded module; when none are loaded the table is replaced by
    * "None.".
    */
   private String getModuleHTML() {
      StringBuffer sb = new StringBuffer();

      sb.append("<h2>Loaded modules:</h2>\n");
      Module[] moduleArray = listModules();
      if (moduleArray.length == 0) {
         sb.append("None.");
      } else {
         sb.append("<table border=\"1\" bordercolor=\"gray\" cellspacing=\"0\"><tr>\n");
         sb.append("<td><b>Product</b></td>\n");
         sb.append("<td><b>Library</b></td>\n");
         sb.append("<td><b>Version</b></td>\n");
         sb.append("<td><b>Build</b></td>\n");
         sb.append("<td><b>File</b></td></tr>\n");

         for (int i = 0; i < moduleArray.length; i++) {
            Module module = moduleArray[i];
            moduleArray[i] = null;

            ModuleDescriptor md = module.getDescriptor();
            ModuleInfo mi = null;

            if (module instanceof GenericJarModule) {
               GenericJarModule jarModule = (GenericJarModule) module;
               mi = jarModule.getInfo();
            } else {
               // Modules that are not jar modules get a ModuleInfo built from the descriptor's
               // product name and specific version, with a placeholder file named NA.
               mi = new ModuleInfo(md.getProductName(), new File("NA"), md.getSpecificVersion());
            }

            sb.append("<tr><td>\n");
            sb.append(md.getProductName());
            sb.append("</td><td>\n");
            sb.append(nullToBlank(md.getLibraryName()));
            sb.append("</td><td>\n");
            sb.append(mi.getVersion());
            sb.append("</td><td>\n");
            sb.append(mi.getBuildDate() + " @ " + mi.getBuildTime());
            sb.append("</td><td>\n");

            // A null file from ModuleInfo is shown as "unknown".
            File file = mi.getFile();
            String filename = "unknown";
            if (file != null) {
               filename = file.getName();
            }

            sb.append(filename);
            sb.append("</td></tr>\n");
         }
         sb.append("</table>");
      }

      return sb.toString();
   }

   /**
    * Lists every configured service descriptor, including services that were never started; those
    * show "Unable to use" because getService finds no entry for them.
    */
   private String getServicesHTML() {
      StringBuffer sb = new StringBuffer();

      sb.append("<h2>Services:</h2>");

      ServiceDescriptor[] serviceArray = listServices();
      if (serviceArray.length == 0) {
         sb.append("None.");
      }

      for (int i = 0; i < serviceArray.length; i++) {
         ServiceDescriptor serviceDescriptor = serviceArray[i];
         String serviceName = serviceDescriptor.getName();
         Service service = getService(serviceName);
         String statusString = "Unable to use";

         if (service != null) {
            statusString = Service.getStatusString(service.getStatus());
            statusString += " : " + service.toString();
         }

         sb.append(serviceName + ": " + statusString + "<br>");
      }

      return sb.toString();
   }

   /**
    * Serializes the config to XML text and escapes angle brackets, adding a line break after each
    * '>' so the tags are easy to read inside the pre block. Any exception leaves s null, which
    * gives "Not available.".
    */
   protected String getConfigHTML() {
      String s = null;

      try {
         s = XMLUtil.documentToString(XMLReflector.writeObject(config));
         s = s.replaceAll("<", "&lt;").replaceAll(">", "&gt;<br>");
      } catch (Exception e) {
      }
      if (s == null) {
         return "Not available.";
      }

      return "<h2>Configuration:</h2>\n<pre>" + s + "</pre>";
   }

   /**
    * Only an exact, case-sensitive name match decides the result. A name that matches only when
    * case is ignored still returns false and is just logged at debug level; for example, asking
    * for "Web" when only "web" runs gives false. Descriptors whose service was not started are
    * skipped.
    */
   public boolean isServiceRunning(String name) {
      if (name == null) {
         throw new NullPointerException("The service name passed in is null.");
      }

      ServiceDescriptor[] array = listServices();
      if (array == null || array.length == 0) {
         return false;
      }

      boolean foundCaseMismatch = false;
      for (int i = 0; i < array.length; i++) {
         String serviceName = array[i].getName();

         if (serviceName != null) {
            Service service = getService(serviceName);
            if (service != null) {
               if (name.equals(serviceName)) {
                  // Status 1 means running.
                  if (service.getStatus() == 1) {
                     return true;
                  } else {
                     return false;
                  }
               } else if (name.equalsIgnoreCase(serviceName)) {
                  foundCaseMismatch = true;
               }
            }
         }
      }

      if (foundCaseMismatch) {
         logger.debug("Could not find a service called " + name
               + " however, there is a Service with the same name but the cases mismatch.");
      }

      return false;
   }

   protected void initLog4j() {
      logger.info(rbh.getText("loggingConfigured"));
   }

   /**
    * Reloads a product from a changed jar. The jar's module name selects every descriptor for that
    * product, and each descriptor without a specific version gets its own new GenericJarModule
    * started through useModule, which replaces the module bound to that descriptor. Descriptors
    * with a specific version keep their current module.
    */
   public void jarFileUpdated(String filename) throws IOException, ModuleException {
      GenericJarModule newModule = new GenericJarModule(filename);

      String name = newModule.getName();

      ModuleDescriptor[] descArray = getConfig().getModuleDescriptorsForProduct(name);
      for (int i = 0; i < descArray.length; i++) {
         /*
          * If the ModuleDescriptor does not have its version set, then it is a "normal" ModuleDescriptor where we want
          * to load the latest version for this product. Any ModuleDescriptor that has a Version set is ignored, since
          * the newest jar might not be the version this system is meant to use.
          */

         String version = descArray[i].getSpecificVersion();
         if (version == null || version.length() == 0) {

            // The first pass reuses the instance created above to read the name; later passes need
            // a new instance because useModule has already started the previous one for another
            // descriptor.
            if (newModule == null) {
               newModule = new GenericJarModule(filename);
            }

            useModule(newModule, descArray[i]);

            newModule = null; // Make sure we use a brand new instance in the
                              // loop.
         }
      }
   }

   /**
    * Returns a copy of the list as an array, so callers can walk it while modules are added or
    * removed.
    */
   public Module[] listModules() {
      Module[] array = new Module[moduleList.size()];
      moduleList.toArray(array);
      return array;
   }

   /**
    * Read directly from the config, so the array lists configured descriptors, not the services
    * that are running.
    */
   public ServiceDescriptor[] listServices() {
      return config.getServiceDescriptors();
   }

   /**
    * Adds a default transport descriptor when none is configured, then loads every configured
    * module, logging and skipping any that fail. Afterwards a loaded module named transport (in
    * any case) must exist; otherwise startup fails with PeerStartupException.
    */
   protected void loadAllDefinedModules() throws PeerStartupException {
      ModuleDescriptor[] transportArray = getConfig().getModuleDescriptorsForProduct("transport");

      if (transportArray.length == 0) {
         ModuleDescriptor desc = new ModuleDescriptor();
         desc.setProductName("transport");
         config.addModuleDescriptor(desc);
      }

      ModuleDescriptor[] array = getConfig().getModuleDescriptors();
      for (int i = 0; i < array.length; i++) {
         ModuleDescriptor desc = array[i];

         try {
            loadAndUse(desc);
         } catch (Exception ex) {
            logger.warn(rbh.getMsg("badModule", desc.getProductName(), desc.getLibraryName()), ex);
         }
      }

      // Checks the names of loaded modules rather than descriptors, so a transport descriptor
      // whose jar failed to load leads to the fatal error below.
      Module[] moduleArray = listModules();
      for (int i = 0; i < moduleArray.length; i++) {
         String name = moduleArray[i].getName();
         moduleArray[i] = null;
         if ("transport".equalsIgnoreCase(name)) {
            // We have the transport module
            return;
         }
      }

      String reallyBadError = rbh.getText("noTLModule");
      logger.fatal(reallyBadError);
      throw new PeerStartupException(reallyBadError);
   }

   /**
    * Rebuilds backlogTable from the .q files in the backlog directory: empty queues are deleted,
    * and the others are keyed by the destination of their first envelope. The WandererThread
    * starts only when the directory already existed; if it is not configured or was just created
    * the method returns first, and backlogs are then drained only on peer-connect events.
    */
   private void loadBacklogQueues() {
      // Simple configurations keep no backlog queue.
      if (config instanceof SimpleConfig) {
         return;
      }

      String backlogDir = config.getBacklogDirectory();
      if (backlogDir == null) {
         logger.debug("Warning: The configuration file is missing the Backlog Queue Directory.");
         logger.debug("Backlog events will not be processed.");
         return;
      }

      File dir = new File(backlogDir);
      if (!dir.exists()) {
         boolean ok = dir.mkdir();
         if (!ok) {
            logger.debug("Unable to create backlog-queue directory " + dir.getAbsolutePath());
         }
         return;
      }

      File[] fileArray = dir.listFiles(new FilenameFilter() {
         public boolean accept(File directory, String name) {
            return name.endsWith(".q");
         }
      });

      if (fileArray.length == 0) {
         logger.trace("No message backlog queues present.");
      }

      for (int i = 0; i < fileArray.length; i++) {
         try {
            DurableQueue queue = new DurableQueue(fileArray[i].getAbsolutePath());
            // The head envelope's destination becomes the key; sendAndGuaranteeDelivery only
            // pushes envelopes into the queue held for their own destination, so the head stands
            // for the whole file.
            Envelope env = (Envelope) queue.peek();
            if (env == null) {
               nukeQueue(queue);
            } else {
               logger.trace("Found backlogged messages for peer " + env.getDestination());
               putDataQueue(env.getDestination(), queue);
            }
         } catch (IOException ex) {
            // A queue file that cannot be opened or read stays on disk but is not tracked.
            logger.debug(
                  "Error reading data from backlog queue " + fileArray[i].getAbsolutePath() + "\nThe queued up messages will be lost.");
         }
      }

      // A daemon thread, so it does not keep the JVM running; it sweeps all queues once a minute.
      Thread t = new Thread(new WandererThread());
      t.setDaemon(true);
      t.start();
   }

   /**
    * Replaces any queue already stored for that peer, so with two files for one destination the
    * one read later is the one tracked.
    */
   private void putDataQueue(PeerID peerID, DurableQueue queue) {
      synchronized (backlogTable) {
         backlogTable.put(peerID, queue);
      }
   }

   /**
    * Without a specific version the jar is the matching name that sorts last. With one, the name
    * is built directly: product Transport and version 2.1 give transport-module2.1.jar, relative
    * to the working directory unless elratia.module.dir is set. The file must exist, be readable
    * and not be a directory before the module is started.
    */
   protected void loadAndUse(ModuleDescriptor desc) throws IOException, ModuleException {
      String jarfilename = null;

      String name = desc.getProductName();
      String version = desc.getSpecificVersion();

      if (version == null || version.length() == 0) {
         jarfilename = findModuleJar(name);

         if (jarfilename == null) {
            throw new FileNotFoundException(rbh.getMsg("moduleFileMissing", name));
         }
      } else {
         jarfilename = name.toLowerCase() + "-module" + version + ".jar";
         String moduleDir = System.getProperty("elratia.module.dir");
         if (moduleDir != null && moduleDir.length() > 0) {
            jarfilename = new File(".").getAbsolutePath() + File.separator + moduleDir + File.separator + jarfilename;
         }
      }

      File f = new File(jarfilename);
      if (!f.exists() || f.isDirectory() || !f.canRead()) {
         throw new FileNotFoundException(rbh.getMsg("fileNotFound", name, f.getAbsolutePath()));
      }

      GenericJarModule realModule = new GenericJarModule(jarfilename);
      useModule(realModule, desc);
   }

   /**
    * Clears, closes and deletes the queue file, then drops the queue from backlogTable. IO errors
    * from clear and close are ignored so the delete and the table removal still run.
    */
   private void nukeQueue(DurableQueue queue) {
      synchronized (backlogTable) {
         synchronized (queue) {
            try {
               queue.clear();
            } catch (IOException e) {
            }

            try {
               queue.close();
            } catch (IOException e) {
            }

            File f = new File(queue.getFilename());
            boolean ok = f.delete();
            if (!ok) {
               logger.debug("Unable to delete backlog queue file " + f.getAbsolutePath());
            }

            // Searches the values because the caller holds only the queue, not its key; only the
            // first entry holding this exact queue is removed.
            Iterator iterator = backlogTable.values().iterator();
            while (iterator.hasNext()) {
               if (iterator.next() == queue) {
                  iterator.remove();
                  break;
               }
            }
         }
      }
   }

   /**
    * Starts a daemon BacklogProcessorThread for the peer's queue unless the queue is missing,
    * empty or already being drained. It is called from the PeerConnectEvent listener and from the
    * WandererThread sweep.
    */
   private void processBacklog(PeerID key) {
      DurableQueue queue = null;
      synchronized (backlogTable) {
         queue = backlogTable.get(key);
         if (queue == null) {
            return;
         }

         if (queue.isEmpty()) {
            return;
         }

         // Nested inside the backlogTable lock. The drainer removes its queue from
         // queuesBeingProcessed in a finally block, which lets a later call start a new drainer.
         synchronized (queuesBeingProcessed) {
            if (!queuesBeingProcessed.contains(queue)) {
               queuesBeingProcessed.add(queue);
               Thread t = new Thread(new BacklogProcessorThread(queue));
               t.setDaemon(true);
               t.start();
            }
         }
      }
   }

   /**
    * Gets the payload object, deserializing it when needed, and gives the envelope to the first
    * module whose canHandle accepts it. A failure in deserializing or processing is reported back
    * through sendExceptionResponse. When no module accepts it, a NoEnvelopeProcessorResponse is
    * sent to the source instead.
    */
   @Override
   protected void processEnvelope(Envelope envelope) {
      Processable obj = null;
      try {
         // State 16 means the payload is still serialized.
         if (envelope.getPayloadState() == 16) {
            obj = deserializeEnvelope(envelope);
         } else {
            obj = envelope.getPayload();
         }
      } catch (Throwable t) {
         logger.trace(rbh.getMsg("szFailed", envelope.getPayloadClassname()), t);
         sendExceptionResponse(envelope, t);
         return;
      }

      Module[] array = listModules();
      for (int i = 0; i < array.length; i++) {
         Module module = array[i];
         array[i] = null;

         if (module.canHandle(envelope, obj)) {
            try {
               // The sender's locale is set in a thread session for the module call, and the
               // finally block ends the session whether processing succeeds or fails.
               ThreadSession.getOrCreateSession().setLocale(envelope.getSenderLocale());
               module.processEnvelope(envelope, obj);
            } catch (Throwable t) {
               logger.debug("Module " + module + " couldn't handle an envelope containing " + envelope.getPayloadClassname(), t);

               sendExceptionResponse(envelope, t);
            } finally {
               ThreadSession.endSession();
            }
            // Only one module handles an envelope, even if later modules could also accept it.
            return;
         }
      }

      logger.debug("There is no module present that can handle a " + envelope.getPayloadClassname());
      NoEnvelopeProcessorResponse response = new NoEnvelopeProcessorResponse(
            rbh.getMsg("noModuleForPayload", envelope.getPayloadClassname()));
      response.setSource(getRemotePeerID());

      // The reply is linked to the request by setting the original envelope's arbitrary ID as its
      // response-to ID.
      Envelope env = new Envelope();
      env.setDestination(envelope.getSource());
      env.setResponseToEnvelopeID(envelope.getArbitraryID());

      try {
         env.setPayload(response);
         sendEnvelope(env);
      } catch (Exception ex) {
         logger.debug("Unable to send an exception response to " + envelope.getSource(), ex);
      }
   }

   /**
    * Under the list's lock, removes modules bound to this exact descriptor object and shuts them
    * down, returning true right after the first shutdown that succeeds. A module whose shutdown
    * throws is still removed and the search continues, so the result can be false even though a
    * module was taken out.
    */
   protected boolean removeModule(ModuleDescriptor desc) {
      synchronized (moduleList) {
         Iterator iterator = moduleList.iterator();
         while (iterator.hasNext()) {
            Module module = (Module) iterator.next();
            if (desc == module.getDescriptor()) {
               iterator.remove();

               try {
                  module.shutdown();
                  return true;
               } catch (ModuleException ex) {
                  logger.debug("Module " + module.getName() + " threw exception in shutdown.", ex);
               }
            }
         }
      } // synchronized

      return false;
   }

   public void removeService(String serviceName) {
      config.removeService(serviceName);
   }

   /**
    * Writes the config as XML to configPath while holding the config's monitor. A null path
    * throws, and the NO_CONFIG_PATH sentinel skips the write. A TransformerException is wrapped in
    * an IOException that keeps it as the cause.
    */
   public void saveConfig() throws IOException {
      if (configPath == null) {
         throw new NullPointerException("The configuration path is null.");
      }

      if (NO_CONFIG_PATH.equals(configPath)) {
         return;
      }

      synchronized (config) {
         try {
            XMLUtil.writeXML(XMLReflector.writeObject(config), configPath);
         } catch (TransformerException ex) {
            IOException ioex = new IOException("Unable to convert the configuration into XML");
            ioex.initCause(ex);
            throw ioex;
         }
      }
   }

   public void setConfigPath(String path) {
      configPath = path;
   }

   /**
    * A failing service stops startup before any module is loaded; the module step itself throws
    * when no transport module results.
    */
   public void startup() throws PeerStartupException {
      loadBacklogQueues();

      try {
         startServices();
      } catch (ServiceException ex) {
         throw new PeerStartupException("One of the required services failed to load.", ex);
      }

      loadAllDefinedModules();
   }

   /**
    * Shuts down all modules, then stops every configured service, logging service errors instead
    * of passing them on, and finally calls the superclass shutdown.
    */
   @Override
   public void shutdown() {
      Module[] moduleArray = listModules();
      for (int i = 0; i < moduleArray.length; i++) {
         ModuleDescriptor removeMe = moduleArray[i].getDescriptor();
         moduleArray[i] = null;
         removeModule(removeMe);
      }

      // stopService returns early for services that are not running, so those descriptors only
      // produce a debug log.
      ServiceDescriptor[] serviceArray = listServices();
      for (int i = 0; i < serviceArray.length; i++) {
         String serviceName = serviceArray[i].getName();
         try {
            stopService(serviceName);
         } catch (ServiceException ex) {
            logger.debug("Error shutting down Service " + serviceName, ex);
         }
      }

      super.shutdown();
   }

   /**
    * Delivers now if possible and otherwise stores the envelope in the destination's durable
    * queue. When a non-empty backlog already exists, the envelope is appended without a send
    * attempt, so it does not overtake older envelopes. Failures to enqueue throw
    * UndeliverableEnvelopeException.
    */
   public void sendAndGuaranteeDelivery(Envelope envelope) throws EnvelopeException {
      if (envelope == null) {
         throw new NullPointerException("The envelope passed in is null.");
      }

      PeerID destination = envelope.getDestination();
      if (destination == null) {
         throw new NullPointerException("The envelope doesn't have a destination - it's null.");
      }

      DurableQueue queue = null;
      synchronized (backlogTable) {
         // While a backlog exists, new envelopes join the end of it.
         queue = backlogTable.get(destination);
         if (queue != null && !queue.isEmpty()) {
            try {
               queue.push(envelope);
               return;
            } catch (IOException ex) {
               throw new UndeliverableEnvelopeException("Unable to enqueue an envelope onto a durable queue.", envelope,
                     ex);
            }
         }
      }

      // The send runs outside the backlogTable lock, so other threads that use the table are not
      // held up while it is in progress.
      try {
         sendEnvelope(envelope);
         return;
      } catch (EnvelopeException ex1) {
         synchronized (backlogTable) {
            // Looked up again because another thread may have created a queue while the lock was
            // released for the send.
            queue = backlogTable.get(destination);
            if (queue == null) {
               // Filename example: backlog directory q, destination text "a b:1" and time 1000
               // give q/a_b_1_1000.q; the timestamp keeps later files for the same peer apart.
               StringBuffer sb2 = new StringBuffer();
               sb2.append(config.getBacklogDirectory());
               sb2.append('/');
               sb2.append(destination.toString().replace(' ', '_').replace(':', '_'));
               sb2.append('_');
               sb2.append(System.currentTimeMillis());
               sb2.append(".q");
               String filename = sb2.toString();
               try {
                  queue = new DurableQueue(filename);
                  queue.push(envelope);
                  backlogTable.put(destination, queue);
                  return;
               } catch (IOException ex3) {
                  throw new UndeliverableEnvelopeException(
                        "Unable to create a durable queue using filename " + filename, envelope, ex3);
               }
            } else {
               try {
                  queue.push(envelope);
               } catch (IOException ex) {
                  throw new UndeliverableEnvelopeException("Unable to enqueue an envelope onto a durable queue.",
                        envelope, ex);
               }
            }
         }
      }
   }

   /**
    * Serializes the payload first when bit 0x10 of the payload state is clear (0x10 is the value
    * 16 that processEnvelope treats as serialized), then passes the envelope to the superclass. If
    * serialization fails, the payload is replaced by a ThrowableCommandResponse that is serialized
    * and sent as a best effort, and UndeliverableEnvelopeException is thrown in either case.
    */
   @Override
   public Envelope sendEnvelopeAndWait(Envelope envelope, int howLong) throws EnvelopeException {
      ValidationHelper.checkForNull("Envelope", envelope);
      PeerID destination = envelope.getDestination();
      ValidationHelper.checkForNull("Destination address", destination);

      if ((envelope.getPayloadState() & 0x10) == 0) {
         try {
            serializeEnvelopePayload(envelope);
         } catch (IOException ex) {
            ThrowableCommandResponse problem = new ThrowableCommandResponse(ex);
            envelope.setPayload(problem);
            try {
               serializeEnvelopePayload(envelope);
               sendEnvelope(envelope);
            } catch (IOException e) {
            }

            throw new UndeliverableEnvelopeException("Unable to serialize the envelope's payload", envelope, ex);
         }
      }

      return super.sendEnvelopeAndWait(envelope, howLong);
   }

   /**
    * Records the remote peer's code version, so later payloads to that peer are written with
    * VersionedObjectOutputStream.
    */
   public void setTargetInfo(PeerID peer, TargetVersionInfo info) {
      synchronized (versionCache) {
         versionCache.put(peer, info);
      }
   }

   public TargetVersionInfo getTargetInfo(PeerID peer) {
      synchronized (versionCache) {
         return versionCache.get(peer);
      }
   }

   /**
    * Also drops the peer's cached version info, so payloads to that peer use a plain stream until
    * setTargetInfo is called again.
    */
   @Override
   void removePeerFromRoutingTable(PeerID peerID) {
      super.removePeerFromRoutingTable(peerID);

      synchronized (versionCache) {
         versionCache.remove(peerID);
      }
   }

   /**
    * Does nothing when no deserialized payload is present. Otherwise it writes the payload with a
    * stream matched to the destination's cached version when one is known, or with a plain
    * ObjectOutputStream, and stores the bytes and the payload's class name on the envelope.
    */
   private void serializeEnvelopePayload(Envelope envelope) throws IOException {
      Object obj = envelope.deserializedPayload;
      if (obj == null) {
         return;
      }

      PeerID destination = envelope.getDestination();

      TargetVersionInfo remoteVersion = getTargetInfo(destination);
      ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
      ObjectOutputStream objectOut = null;
      if (remoteVersion != null) {
         objectOut = new VersionedObjectOutputStream(byteOut, remoteVersion);
      } else {
         objectOut = new ObjectOutputStream(byteOut);
      }
      objectOut.writeObject(obj);
      // Closing the object stream flushes its buffered data into byteOut before toByteArray reads
      // it.
      objectOut.close();
      byteOut.close();

      envelope.setPayloadBytes(byteOut.toByteArray(), obj.getClass().getName());
   }

   public Service startService(String serviceName) throws ServiceException {
      return this.startService(serviceName, false);
   }

   /**
    * Looks up the descriptor, creates its ServiceStarter by reflection through the no-argument
    * constructor, passes in the peer's EncryptUtil, starts the service and records it in
    * serviceTable under the descriptor's name, replacing any entry with that name. Failures to
    * load or create the class become ServiceException.
    */
   public Service startService(String serviceName, boolean useSecure) throws ServiceException {
      logger.debug("Starting service: " + serviceName + " with secure: " + useSecure);

      ServiceDescriptor desc = config.getServiceDescriptor(serviceName);
      String classname = desc.getStarterClassname();

      ServiceStarter starter = null;
      try {
         Class c = Class.forName(classname);
         starter = (ServiceStarter) c.newInstance();
      } catch (Exception ex) {
         throw new ServiceException("Unable to load the ServiceStarter " + classname, ex);
      }

      starter.useEncryption(encryptUtil);

      Service service = starter.startService(desc);
      serviceTable.put(desc.getName(), service);

      return service;
   }

   /**
    * Creates a new serviceTable, discarding earlier entries, then starts only the descriptors
    * marked for auto-start; the first ServiceException ends the loop and is passed on.
    */
   protected void startServices() throws ServiceException {
      serviceTable = new Hashtable<String, Service>();

      ServiceDescriptor[] array = config.getServiceDescriptors();
      for (int i = 0; i < array.length; i++) {
         if (array[i].getAutoStartup()) {
            startService(array[i].getName(), array[i].getUseSecure());
         }
      }
   }

   /**
    * Returns quietly for a null name or for a service that is not in serviceTable. The stop is
    * done by a newly created instance of the configured starter class, not by the one that started
    * the service, and the entry is then removed.
    */
   public void stopService(String serviceName) throws ServiceException {
      if (serviceName == null) {
         logger.debug("Unable to stop service.  Service name is null.");
         return;
      }

      Service service = getService(serviceName);
      if (service == null) {
         logger.debug("Service named " + serviceName + " was not started.");
         return;
      }

      ServiceDescriptor desc = config.getServiceDescriptor(serviceName);
      String classname = desc.getStarterClassname();

      ServiceStarter starter = null;
      try {
         Class c = Class.forName(classname);
         starter = (ServiceStarter) c.newInstance();
      } catch (Exception ex) {
         throw new ServiceException("Unable to load the ServiceStarter " + classname, ex);
      }

      starter.stopService(service);

      serviceTable.remove(desc.getName());
   }

   /**
    * Returns early when the configured port already equals the requested one. Otherwise the socket
    * is switched through the superclass first, so a SocketStartupException leaves the config
    * unchanged; then the new port is stored and saved, and a failed save is only logged.
    */
   @Override
   public void switchListenPort(int port) throws SocketStartupException {
      if (config != null && config.getListenPort() == port) {
         return;
      }

      super.switchListenPort(port);

      if (config == null) {
         return;
      }

      config.setListenPort(port);

      try {
         this.saveConfig();
      } catch (IOException ex) {
         logger.warn("Unable to update the config file with the new listen port number.", ex);
      }
   }

   /**
    * Must be called before startService for the starters to receive the encrypter.
    */
   public void useEncryption(EncryptUtil encrypter) {
      encryptUtil = encrypter;
   }

   /**
    * Shuts down the module bound to this descriptor before starting the new one, so a failed
    * startup leaves the descriptor with no module. Throwables other than ModuleException are
    * wrapped in one with a localized message, and the module is added only after a successful
    * startup.
    */
   protected void useModule(Module module, ModuleDescriptor desc) throws ModuleException {
      removeModule(desc);

      try {
         module.startup(this, desc);
      } catch (ModuleException ex) {
         // Let module exceptions just go through!
         throw ex;
      } catch (Throwable t) {
         throw new ModuleException(rbh.getMsg("moduleStartupFailed", module.getName()), t);
      }

      addModule(module);
   }

   /**
    * Resolves classes the normal way first, then asks each loaded module in list order; modules
    * that return null or throw are skipped, and the first class found is used.
    */
   class MyObjectInputStream extends ObjectInputStream {
      public MyObjectInputStream(InputStream in) throws IOException {
         super(in);
      }

      @Override
      protected Class<?> resolveClass(ObjectStreamClass osc) throws IOException, ClassNotFoundException {
         Class theClass = null;

         try {
            theClass = super.resolveClass(osc);
            return theClass;
         } catch (ClassNotFoundException e) {
            // Great. Maybe we can still grab this class
            // from some loaded module.
         }

         Module[] array = listModules();
         for (int i = 0; i < array.length; i++) {
            try {
               theClass = array[i].loadClass(osc.getName());

               if (theClass == null) {
                  continue;
               }

               array[i] = null;
               return theClass;
            } catch (Exception e) {
            }
         }

         // Now we're really in big trouble.
         throw new ClassNotFoundException("None of the loaded modules contains class " + osc.getName());
      }
   }

   /**
    * Loops without end: every 60 seconds it copies the backlog keys and calls processBacklog for
    * each, which restarts drainers that stopped after a failed send. An interrupt only cuts a
    * sleep short.
    */
   class WandererThread implements Runnable {
      @Override
      public void run() {
         Thread t = Thread.currentThread();
         t.setName("WandererThread");
         t.setPriority(3);

         while (true) {
            Iterator iterator = null;
            synchronized (backlogTable) {
               // The keys are copied under the lock, so processBacklog runs without holding it
               // during the walk, and removals during the sweep do not break the iterator.
               iterator = new ArrayList<PeerID>(backlogTable.keySet()).iterator();
            }
            while (iterator.hasNext()) {
               PeerID key = (PeerID) iterator.next();
               processBacklog(key);
            }

            // Go to bed and try again in 60 seconds.
            try {
               Thread.sleep(60000);
            } catch (InterruptedException e) {
            }
         }
      }
   }

   /**
    * Drains one queue in order by peeking, sending and then popping, so an envelope leaves the
    * queue only after sendEnvelope returns. A failed send ends the thread with that envelope still
    * at the head, where it waits for the next processBacklog.
    */
   class BacklogProcessorThread implements Runnable {
      private DurableQueue queue;

      BacklogProcessorThread(DurableQueue q) {
         queue = q;
      }

      @Override
      public void run() {
         try {
            Thread currentThread = Thread.currentThread();
            currentThread.setName("BacklogProcessorThread");
            currentThread.setPriority(3);

            // Counts consecutive peek failures; the count resets on every successful peek, and the
            // eleventh failure in a row deletes the whole queue.
            int consecutiveFailureCount = 0;
            Envelope envelope = null;
            PeerID destination = null;
   
            while (!queue.isEmpty()) {
               // Peek at the first item in the queue.
   
               envelope = null;
               try {
                  envelope = (Envelope) queue.peek();
                  consecutiveFailureCount = 0;
   
                  // The destination is read once, from the first envelope, and is used only to
                  // name the thread.
                  if (destination == null) {
                     destination = envelope.getDestination();
                     currentThread.setName("BacklogProcessorThread for " + destination);
                  }
               } catch (IOException ex) {
                  if (++consecutiveFailureCount > 10) {
                     // Uh oh. There's an envelope that we're never going to get
                     // to. Drop all the messages in the queue
                     logger.debug("The queue '" + queue.getFilename() + "' contains errors.\nThe queued up messages will be lost.",
                           ex);
                     nukeQueue(queue);
                     return;
                  }
                  continue;
               }
   
               try {
                  sendEnvelope(envelope);
               } catch (EnvelopeException ex) {
                  // Failed to send this one - stop until the peer
                  // reconnects.
                  return;
               }
   
               // Pop the one off the queue we just delivered.
               try {
                  // If the pop fails after a successful send, the envelope stays at the head and
                  // is sent again on the next pass.
                  queue.pop();
               } catch (IOException ex) {
                  // This certainly shouldn't happen assuming the previous peek
                  // worked.
                  logger.debug("An envelope was successfully 'peeked' from the backlog queue, but couldn't be 'popped'.", ex);
               }
            }
         } finally {
            // Runs on every exit path, including the early returns, so the queue can get a new
            // drainer later.
            synchronized (queuesBeingProcessed) {
               queuesBeingProcessed.remove(queue);
            }
         }
      }
   }
}
