package com.elratia.common.core.access;

import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.network.ProductIID;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Main class for storing and retrieving DataManager objects. Only one instance
 * of this class per JVM is allowed.
 */
public class ManagerRegistry {
  private Hashtable<String, IAbstractManager> managerTable;

  private static ManagerRegistryPlugin plugin;

  private static ManagerRegistry theInstance;

  /**
   * Prevent other classes from instantiating ManagerRegistry objects.
   */
  private ManagerRegistry() {
    super();

    // The instance is published from the constructor; getInstance is not synchronized.
    theInstance = this;

    managerTable = new Hashtable<>();
  }

  /**
   * Returns the instance of the ManagerRegistry
   */
  private static ManagerRegistry getInstance() {
    if (theInstance == null) {
      new ManagerRegistry();
    }

    return theInstance;
  }

  /**
   * Uses the IID to find a data manager based on its starting name (as is done
   * through the getManagerStartsWith method). If the IID is null or 0 then this
   * method <b>ONLY</b> checks the local client for a matching manager.
   */
  public static IAbstractManager getManagerStartsWith(BasicIdentifier id, String prefix) {
    return getManagerStartsWith(id, prefix, null);
  }

  /**
   * Uses the IID to find a data manager based on its starting name (as is done
   * through the getManagerStartsWith method). If the IID is null or 0 then this
   * method <b>ONLY</b> checks the local client for a matching manager.
   */
  public static IAbstractManager getManagerStartsWith(BasicIdentifier id, String prefix, ClassLoader classloader) {
    if (id == null) {
      return getManagerStartsWith(prefix);
    }
    else if (id instanceof ProductIID && ((ProductIID) id).getID() == 0) {
      return getManagerStartsWith(prefix);
    }
    else {
      // A non-local ID needs a plug-in; without one this throws ManagerPlugInException.
      if (plugin == null) {
        throw new ManagerPlugInException("There is no plug-in available to search for the data manager " + id + ":"
            + prefix);
      }

      return plugin.lookupManager(id, prefix, classloader);
    }
  }

  /**
   * Method for returning a registered DataManager based on the name passed in.
   *
   * @param name
   *            The unique name of the base level class in the DataManager
   *            hierarchy that is requested.
   *
   * @return DataManager The manager of the name requested, or null.
   */
  public static IAbstractManager getManager(String name) {
    return getInstance().internalGetManager(name);
  }

  /**
   * Method for returning a registered DataManager based on the base name and
   * suffix passed in.
   *
   * @param name
   *            The unique name of the base level class in the DataManager
   *            hierarchy that is requested.
   * @param suffix
   *            The suffix of the DataManager that is requested.
   *
   * @return DataManager The manager of the name and suffix requested, or null.
   */
  public static IAbstractManager getManager(String name, String suffix) {
    String s = name;

    if (suffix != null && suffix.length() > 0) {
      // The suffix is used as given and not upper-cased, so it must match the case stored by
      // AbstractManager.
      s = s + '.' + suffix;
    }

    return getManager(s);
  }

  /**
   * Returns a registered DataManager based on the name passed in. If the
   * DataManager requested is not registered, a ManagerNotFoundException will be
   * thrown.
   *
   * @param name
   *            The unique name of the base level class in the DataManager
   *            hierarchy that is requested.
   *
   * @return DataManager The manager of the name requested.
   */
  public static IAbstractManager getManagerOrFail(String name) {
    IAbstractManager mgr = getManager(name);

    if (mgr == null) {
      throw new ManagerNotFoundException(name);
    }
    else {
      return mgr;
    }
  }

  /**
   * Returns a registered DataManager based on the base name and suffix passed
   * in. If the DataManager requested is not registered, a
   * ManagerNotFoundException will be thrown.
   *
   * @param name
   *            The unique name of the base level class in the DataManager
   *            hierarchy that is requested.
   * @param suffix
   *            The suffix of the DataManager that is requested.
   *
   * @return DataManager The manager of the name and suffix requested.
   */
  public static IAbstractManager getManagerOrFail(String name, String suffix) {
    String s = name;

    if (suffix != null && suffix.length() > 0) {
      s = s + '.' + suffix;
    }

    return getManagerOrFail(s);
  }

  /**
   * Gets any IAbstractManager who's name exactly equals the one specified. If
   * not found then the IAbstractManager starting with
   * "<<name specified>>." is returned. If none is found a
   * ManagerNotFoundException is thrown; if more than 1 is found a
   * ManagerNotUniqueException is thrown.
   *
   * @param name
   *            The name of the manager.
   *
   * @return IAbstractManager The manager matching the name requested.
   */
  public static IAbstractManager getManagerStartsWith(String name) {
    IAbstractManager ret = null;

    ret = getManager(name);

    if (ret != null) {
      return ret;
    }

    // A trailing dot is added, so "GBS" matches "GBS.PM" but not "GBSX". An empty name becomes "."
    // and matches only names that start with a dot.
    if (!name.endsWith(".")) {
      name += ".";
    }

    Iterator<IAbstractManager> iterator = getManagers().iterator();

    int i = 0;

    while (iterator.hasNext()) {
      IAbstractManager mgr = iterator.next();

      if (mgr.getName().startsWith(name)) {
        ret = mgr;
        i++;
      }
    }

    // The name in the exception includes the added dot.
    if (i == 0) {
      throw new ManagerNotFoundException(name);
    }
    else if (i > 1) {
      throw new ManagerNotUniqueException(name);
    }

    return ret;
  }

  /**
   * Actually does the work of getting the manager requested.
   *
   * @param name
   *            The unique name of the base level class in the DataManager
   *            hierarchy that is requested.
   *
   * @return DataManager The manager of the name requested, or null.
   */
  private IAbstractManager internalGetManager(String name) {
    return managerTable.get(name);
  }

  /**
   * Registers a DataManager under the name included within it.
   *
   * @param manager
   *            The DataManager to register.
   */
  public static void registerManager(IAbstractManager manager) {
    getInstance().internalRegisterManager(manager);
  }

  /**
   * Registers a DataManager under the name included within it. A manager
   * previously registered under the same name is notified of its removal.
   *
   * @param manager
   *            The DataManager to register.
   */
  private void internalRegisterManager(IAbstractManager manager) {
    if (manager == null) {
      throw new NullPointerException("The manager passed in was null.");
    }

    // Registration replaces any entry with the same name; the displaced manager gets
    // managerRemoved.
    IAbstractManager mgr = managerTable.put(manager.getName(), manager);

    if (mgr != null) {
      mgr.managerRemoved();
    }
  }

  /**
   * Provides access to all of the registered managers.
   */
  public static Collection<IAbstractManager> getManagers() {
    return getInstance().internalGetManagers();
  }

  /**
   * Provides access to all of the registered managers.
   */
  private Collection<IAbstractManager> internalGetManagers() {
    Collection<IAbstractManager> collection;

    synchronized (managerTable) {
      // This is a live view of the table, not a snapshot, so iterating it while managers register
      // can fail.
      collection = Collections.unmodifiableCollection(managerTable.values());
    }

    return collection;
  }

  /**
   * Removes the manager specified.
   *
   * @param name
   *            The name of the manager to remove.
   */
  public static IAbstractManager removeManager(String name) {
    return getInstance().internalRemoveManager(name);
  }

  /**
   * Removes the manager specified.
   *
   * @param name
   *            The name of the manager to remove.
   */
  private IAbstractManager internalRemoveManager(String name) {
    IAbstractManager mgr = null;

    synchronized (managerTable) {
      mgr = managerTable.remove(name);
    }

    if (mgr != null) {
      mgr.managerRemoved();
    }

    return mgr;
  }

  /**
   * Removes all managers in the JVM.
   */
  public void removeAll() {
    // The empty prefix matches every name.
    this.removeAll("");
  }

  /**
   * Removes all managers in the JVM with the specified prefix.
   */
  public static void removeAll(String prefix) {
    getInstance().internalRemoveAll(prefix);
  }

  /**
   * Removes all managers in the JVM with the given starting value of their
   * name.
   */
  private void internalRemoveAll(String prefix) {
    if (prefix == null) {
      throw new NullPointerException("Prefix cannot be null.");
    }

    String name;

    synchronized (managerTable) {
      // This removes by key while enumerating Hashtable keys; Hashtable enumerations are not
      // fail-fast.
      for (Enumeration enume = managerTable.keys(); enume.hasMoreElements();) {
        name = (String) enume.nextElement();

        if (name.startsWith(prefix)) {
          internalRemoveManager(name);
        }
      }
    }
  }

  public static void setPlugin(ManagerRegistryPlugin plugin) {
    ManagerRegistry.plugin = plugin;
  }

  public static ManagerRegistryPlugin getPlugin() {
    return ManagerRegistry.plugin;
  }

}
