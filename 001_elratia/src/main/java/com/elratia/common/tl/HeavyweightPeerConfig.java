package com.elratia.common.tl;

import com.elratia.common.core.busobj.CommonVersionedObject;
import com.elratia.common.core.service.ServiceDescriptor;
import com.elratia.common.core.xml.ObjectPair;
import com.elratia.common.core.xml.XMLSerializable;
import com.elratia.common.tl.module.ModuleDescriptor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * This is the object used to store the configuration data for the HeavyweightPeer.
 */
public class HeavyweightPeerConfig extends CommonVersionedObject implements XMLSerializable
{
   /**
    * Defaults to 0 until set; setListenPort does no range check.
    */
   private int listenPort;

   private Hashtable<String, ServiceDescriptor> serviceTable;

   private ArrayList<ModuleDescriptor> moduleList;

   private String backlogDirectory;

   /**
    * Changing this value breaks deserialization of configs serialized with the current one.
    */
   private static final long serialVersionUID = 5748595661866936928L;

   private String encryptedPassword;

   private Properties log4jprops;

   /**
    * The constructor initializes some data structure.
    */
   public HeavyweightPeerConfig()
   {
      _internalInit();
   }

   /**
    * Convenience method to have one place where instance fields are initialized to their default values.
    */
   private void _internalInit()
   {
      this.serviceTable = new Hashtable<String, ServiceDescriptor>();
      this.moduleList = new ArrayList<ModuleDescriptor>();
      this.log4jprops = new Properties();

      // The default goes through the setter, so the same non-null, non-blank rule applies to it.
      setBacklogDirectory("backlog");
   }

   /**
    * Adds a Log4j setting to the list of properties passed on to Log4j. The key of the pair is the
    * fully-qualified setting name and the value is the actual value of that setting.
    * 
    * @param pair
    *           The pair to add to the list.
    */
   public void addLog4jSetting(ObjectPair pair)
   {
      Object key = pair.getKey();
      Object value = pair.getValue();

      // Properties rejects null keys and values, so both are checked here with clearer messages.
      // Values are stored as strings, and a repeated key replaces the earlier value.
      if (key == null)
      {
         throw new java.lang.NullPointerException("The key is null.");
      }
      if (value == null)
      {
         throw new java.lang.NullPointerException("The value is null.");
      }

      log4jprops.put(key.toString(), value.toString());
   }

   /**
    * This will add a <i>ModuleDescriptor</i> to the list of modules.
    * 
    * @param desc
    *           ModuleDescriptor The <i>ModuleDescriptor</i> to be added.
    */
   public void addModuleDescriptor(ModuleDescriptor desc)
   {
      // Duplicates are allowed, and insertion order is the order getModuleDescriptors returns.
      moduleList.add(desc);
   }

   /**
    * This will add a <i>ServiceDescriptor</i> to the list of services.
    * 
    * @param desc
    *           ServiceDescriptor The <i>ServiceDescriptor</i> to be used to create the service.
    */
   public void addServiceDescriptor(ServiceDescriptor desc)
   {
      // A null desc throws at getName. A descriptor with an existing name replaces the earlier
      // one.
      if (desc.getName() == null)
      {
         throw new java.lang.NullPointerException("The descriptor's name is null.");
      }
      serviceTable.put(desc.getName(), desc);
   }

   /**
    * Lists the public convenience methods that should not be invoked.
    * 
    * @return a string array consisting of the names of the methods that should not be invoked
    */
   public String[] doNotInvoke()
   {
      // Only getLog4jProperties is listed; getLog4jSettings exposes the same settings as
      // ObjectPair[].
      String[] x =
      {
         "getLog4jProperties"
      };
      return x;
   }

   public String getBacklogDirectory()
   {
      return backlogDirectory;
   }

   /**
    * This will return the <i>encryptedPassword</i> of this instance.
    * 
    * @return String The <i>encryptedPassword</i> of this instance.
    */
   public String getEncryptedPassword()
   {
      return encryptedPassword;
   }

   /**
    * This will return the port to listen on.
    * 
    * @return int The port to listen on.
    */
   public int getListenPort()
   {
      return listenPort;
   }

   /**
    * This will return a Properties object containing the Log4j configuration.
    * 
    * @return Properties The properties as a Properties object.
    */
   public Properties getLog4jProperties()
   {
      // Returns the live Properties object, so changes made through it change this config.
      return log4jprops;
   }

   /**
    * This will return an array of the properties as ObjectPair objects.
    * 
    * @return ObjectPair[] An array of ObjectPair objects containing all of the properties.
    */
   public ObjectPair[] getLog4jSettings()
   {
      return ObjectPair.toArray(log4jprops);
   }

   /**
    * This will return all configured <i>ModuleDescriptor</i> objects.
    * 
    * @return ModuleDescriptor An array of <i>ModuleDescriptor</i> objects.
    */
   public ModuleDescriptor[] getModuleDescriptors()
   {
      // Returns a copy in insertion order; changing the array does not change the list.
      ModuleDescriptor[] array = new ModuleDescriptor[moduleList.size()];

      moduleList.toArray(array);

      return array;
   }

   /**
    * This will return the the <i>ModuleDescriptor</i> objects for the given product. An empty array will be
    * returned is there are no modules for the product.
    * 
    * @param productName
    *           The product name for which the module descriptors are needed.
    * @return array of <i>ModuleDescriptor</i> objects for the given product.
    */
   public ModuleDescriptor[] getModuleDescriptorsForProduct(String productName)
   {
      ModuleDescriptor[] allDesc = getModuleDescriptors();

      ArrayList<ModuleDescriptor> l = new ArrayList<ModuleDescriptor>();

      for (int i = 0; i < allDesc.length; i++)
      {
         // A null productName throws NullPointerException. Matching ignores case, and descriptors
         // with a null product name never match.
         if (productName.equalsIgnoreCase(allDesc[i].getProductName()))
            l.add(allDesc[i]);
      }

      ModuleDescriptor[] array = new ModuleDescriptor[l.size()];

      l.toArray(array);

      return array;
   }

   /**
    * This will return the <i>ServiceDescriptor</i> associated with the requested service. If there is no
    * <i>ServiceDescriptor</i> with the supplied name then a <i>null</i> value will be returned.
    * 
    * @param serviceName
    *           The name of the service whose <i>ServiceDescriptor</i> will be returned,
    * @return the <i>ServiceDescriptor</i>assocaited with the given service name.
    */
   public ServiceDescriptor getServiceDescriptor(String serviceName)
   {
      // Returns null for an unknown name; a null name throws from Hashtable.get.
      return serviceTable.get(serviceName);
   }

   /**
    * This will return an array of <i>ServiceDesctiptor</i> objects.
    * 
    * @return ServiceDescriptor[] The <i>ServiceDescriptor</i> objects that have been defined.
    */
   public ServiceDescriptor[] getServiceDescriptors()
   {
      // Hashtable order is unspecified, so callers must not rely on the order of this array.
      ServiceDescriptor[] array = new ServiceDescriptor[serviceTable.size()];
      Enumeration enume = serviceTable.elements();
      int i = 0;

      while (enume.hasMoreElements())
      {
         array[i] = (ServiceDescriptor) enume.nextElement();
         i++;
      }

      return array;
   }

   /**
    * This will set the <i>listenPort</i> ot this instance.
    * 
    * @param listenPort
    *           int The <i>listenPort</i> ot this instance.
    */
   public void setListenPort(int listenPort)
   {
      this.listenPort = listenPort;
   }

   /**
    * This removes a Log4j setting from the list of properties. The key is the fully-qualified setting name.
    * 
    * @param key
    *           The key to remove from the list.
    */
   public void removeLog4jSetting(String key)
   {
      log4jprops.remove(key);
   }

   /**
    * This will remove a <i>ServiceDescriptor</i> from the list of services.
    * 
    * @param serviceName
    *           The name of the service associated with the <i>ServiceDescriptor</i> to be removed.
    */
   public void removeService(String serviceName)
   {
      // Checked explicitly for a clearer message; removing an unknown name does nothing.
      if (serviceName == null)
      {
         throw new java.lang.NullPointerException("The service name passed in is null.");
      }
      serviceTable.remove(serviceName);
   }

   public void removeAllModuleDescriptors()
   {
      moduleList.clear();
   }

   /**
    * This will remove a <i>ModuleDescriptor</i> from a list of <i>ModuleDescriptor</i> objects.
    * 
    * @param desc
    *           The <i>ModuleDescriptor</i> object to be removed.
    * @return boolean True if the <i>ModuleDescriptor</i> was removed, false if it was not present in the
    *         list.
    */
   public boolean removeModuleDescriptor(ModuleDescriptor desc)
   {
      // Removes only the first element that is equal to desc.
      return moduleList.remove(desc);
   }

   public void setBacklogDirectory(String dir)
   {
      // Null and empty names are rejected, but whitespace-only names are accepted.
      if (dir == null)
      {
         throw new java.lang.NullPointerException("The directory name passed in is null.");
      }
      if (dir.length() == 0)
      {
         throw new java.lang.IllegalArgumentException("The directory name passed in is blank.");
      }

      backlogDirectory = dir;
   }

   /**
    * This will set the <i>encryptedPassword</i> of this instance.
    * 
    * @param encryptedPassword
    *           The <i>encryptedPassword</i> of this instance.
    */
   public void setEncryptedPassword(String encryptedPassword)
   {
      // Stored exactly as given; this class does no encryption or decryption.
      this.encryptedPassword = encryptedPassword;
   }

}
