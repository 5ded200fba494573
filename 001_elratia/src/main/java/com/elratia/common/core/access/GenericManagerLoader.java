package com.elratia.common.core.access;

import com.elratia.common.core.util.RelMod;
import com.elratia.common.core.util.ValidationHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class GenericManagerLoader extends AbstractManagerLoader {

  private static final Logger logger = LogManager.getLogger(GenericManagerLoader.class);

  // The database library this loader is connected to.
  private String              libraryName;

  // Interface version of the managers.
  private RelMod              interfaceVersion;

  // Suffix of the managers
  private String              suffix = "";

  // The list of managers registered by this loader.
  private List<AbstractManager>          list;

  private  String             aspGroup;

  /**
   * The library and suffix values are set. Also, the list is initialized.
   *
   * @param libraryName
   *            java.lang.String
   * @param suffix
   *            java.lang.String
   */
  protected GenericManagerLoader(String libraryName, String suffix) {
    ValidationHelper.checkForNullAndBlank("Library", libraryName);
    logger.debug("libraryName and suffix in super GenericManagerLoader are " + libraryName + " " + suffix);
    this.libraryName = libraryName;
    // A blank suffix is stored as "", so getSuffix never returns null.
    if ((suffix != null) && (suffix.trim().length() > 0)) {
      this.suffix = suffix;
    }

    this.list = new ArrayList<AbstractManager>();
  }

  /**
   * This method gets the interface version of the managers.
   *
   * @return RelMod
   */
  public RelMod getInterfaceVersion() {
    return interfaceVersion;
  }

  /**
   * Retrieves the library name associated with this Generic Manager Loader.
   */
  public String getLibrary() {
    return this.libraryName;
  }

  /**
   * Retrieves the suffix of the managers.
   *
   */
  public String getSuffix() {
    return this.suffix;
  }

  /**
   * Returns <b>true</b> if this data manager loader will load objects in
   * Product Master mode.
   */
  protected boolean isProductMasterMode() {
    // These compare exactly and are case-sensitive; managers store upper-cased suffixes, but this
    // field keeps the case it was given.
    return this.suffix.equals("_PM");
  }

  /**
   * Returns <b>true</b> if this data manager loader is operating in data replication mode.
   */
  protected boolean isDataReplicationMode() {
    return this.suffix.equals("_DR");
  }

  /**
   * This abstract method is intended to be implemented by a subclass. It is
   * responsible for retrieving the interface version.
   *
   * @return RelMod
   * @exception com.elratia.common.core.access.ResourceUnavailableException
   */
  protected abstract RelMod retrieveInterfaceVersion() throws ResourceUnavailableException;

  /**
   * This method is passed a manager instance to be registered in the
   * ManagerRegistry. After determining the interface version number, the
   * manager is registered and added to the list.
   *
   * @param manager
   *            AbstractManager
   */
  protected final void registerManager(AbstractManager manager) {

    // The interface version is fetched once per loader and shared by all of its managers. After a
    // failure it stays UNKNOWN and is never retried.
    if (this.interfaceVersion == null) {
      try {
        this.interfaceVersion = retrieveInterfaceVersion();
      }
      catch (Exception ex) {
        logger.debug("Unable to retrieve the interface version.", ex);
        this.interfaceVersion = RelMod.UNKNOWN;
      }
    }
    manager.setInterfaceVersion(this.interfaceVersion);
    // Subclass attributes are set before registration, so the registry never exposes a manager
    // that is only partly set up.
    setAdditionalManagerAttributes(manager);
    logger.trace(" Registering Manager: " + manager.getName());
    // A manager already registered under the same name is replaced and told it was removed.
    ManagerRegistry.registerManager(manager);
    this.list.add(manager);
  }

  /**
   * A convenience method for when the manager name has no suffix. This method
   * will append the previously specified suffix onto the name of the manager
   * before registering it. If the manager name already has a suffix, the
   * manager is just registered without any additional modification. The
   * primary goal of this method is to prevent the data manager loader
   * implementations from having to know the suffix of the manager.
   *
   * @param manager
   */
  protected final void registerManagerWithSuffix(AbstractManager manager) {

    String name = manager.getName();

    // The name is checked against the raw suffix, while setName joins with "." and upper-cases it.
    // An empty suffix always matches.
    if (!name.endsWith(this.suffix)) {
      manager.setName(name, this.suffix);
      manager.setSuffix(this.suffix);
    }

    this.registerManager(manager);
  }

  /**
   * This is a method to be overridden by any subclass in order to set whatever
   * properties are needed on the manager prior to it being registered.
   *
   * @param manager
   *            AbstractManager
   */
  protected void setAdditionalManagerAttributes(AbstractManager manager) {

  }

  /**
   * This method takes each manager in the list of managers and removes it from
   * the ManagerRegistry.
   */
  @Override
  public void unloadAll() {

    for (Iterator iterator = this.list.iterator(); iterator.hasNext();) {
      IAbstractManager manager = (IAbstractManager) iterator.next();
      // Removal goes by the current name, so a manager renamed after registration may not be
      // removed.
      ManagerRegistry.removeManager(manager.getName());
    }
    this.list.clear();
  }

	public String getAspGroup() {
		return aspGroup;
	}

	public void setAspGroup(String aspGroup) {
		this.aspGroup = aspGroup;
	}

}
