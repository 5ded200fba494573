package com.elratia.common.core.access;

import com.elratia.common.core.util.RelMod;
import com.elratia.common.core.util.ValidationHelper;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base implementation of IAbstractManager (data manager). This class
 * includes support for recording the manager's name, suffix, and version
 * information.
 */
public abstract class AbstractManager implements IAbstractManager {
  private static final Logger logger = LogManager.getLogger(AbstractManager.class);

  private String               name, suffix;

  // Manager version number
  private RelMod               managerVersion;

  // Interface version number
  private RelMod               interfaceVersion;

  /**
   * Gets the Manager's full name (base name + suffix, if any).
   */
  @Override
  public final String getName() {
    return name;
  }

  /**
   * Sets the Manager's name attribute.
   */
  public final void setName(String newName) {
    setName(newName, null);
  }

  /**
   * Sets the full name of the data manager (base name + suffix).
   *
   * @param newName
   * @param suffix
   */
  public final void setName(String newName, String suffix) {

    // A null or empty suffix leaves any earlier suffix field unchanged and stores the name as
    // given.
    if (suffix == null || suffix.length() == 0) {
      this.name = newName;
    }
    else {
      // The suffix is upper-cased before it is joined, so "pm" gives the name "base.PM".
      this.suffix = suffix.toUpperCase();
      this.name = newName + "." + this.suffix;
    }
  }
  /**
   * Returns the set suffix.
   *
   * @return String
   */
  public String getSuffix() {
    return suffix;
  }

  /**
   * No-op in this implementation.
   */
  @Override
  public void managerRemoved() {
  }

  /**
   * Returns the version of this manager. If the version has not been set, this
   * method will attempt to guess the version based on the interface name. If
   * the interface name cannot be found, a version of (0,0) is returned.
   */
  @Override
  public RelMod getManagerVersion() {
    // The guessed version is cached, so reflection runs at most once per instance unless
    // setManagerVersion replaces it.
    if (managerVersion != null) {
      return managerVersion;
    }

    managerVersion = guessManagerVersion();

    return managerVersion;
  }

  /**
   * Sets the version of this manager object.
   */
  protected void setManagerVersion(RelMod version) {
    ValidationHelper.checkForNull("Manager version", version);
    managerVersion = version;
  }

  private RelMod guessManagerVersion() {
    // Example: a class named com.elratia.foo.X yields the interface
    // com.elratia.foo.core.FooGlobals. Fewer than three name parts gives (0,0).
    StringTokenizer st = new StringTokenizer(this.getClass().getName(), ".", false);
    if (st.countTokens() < 3)
      return new RelMod(0, 0);

    // Skip com.<company>
    st.nextToken();
    st.nextToken();

    String productname = st.nextToken();
    char firstChar = productname.charAt(0);

    StringBuffer sb = new StringBuffer();
    sb.append("com.elratia.");
    sb.append(productname);
    sb.append(".core.");
    sb.append(Character.toUpperCase(firstChar));
    sb.append(productname.substring(1));
    sb.append("Globals");
    String interfaceClassName = sb.toString();

    try {
      // Any failure here, such as a missing class, a missing field or a non-Integer value, falls
      // back to version (0,0) and is only logged at debug level.
      Class clazz = this.getClass().getClassLoader().loadClass(interfaceClassName);
      Field field = clazz.getDeclaredField("MANAGER_VERSION");
      Integer integer = (Integer) field.get(null);
      return RelMod.parse(integer.intValue());
    }
    catch (Exception ex) {
      logger.debug("Unable to lookup a manager version.", ex);
      return new RelMod(0, 0);
    }
  }

  /**
   * Gets the version number of the data manager interface.
   */
  @Override
  public RelMod getInterfaceVersion() {
    if (interfaceVersion == null) {
      interfaceVersion = new RelMod(0, 0);
    }
    return interfaceVersion;
  }

  /**
   * Sets the version number of the manager interface.
   */
  public void setInterfaceVersion(RelMod version) {
    ValidationHelper.checkForNull("Interface version", version);
    this.interfaceVersion = version;
  }

  public void setSuffix(String suffix) {
    if (suffix == null) {
      this.suffix = null;
    }
    else {
      this.suffix = suffix.toUpperCase();
    }
  }

  /**
   * Closes quietly, ignoring null and swallowing any exception thrown by close.
   */
  public static void close(Closeable thing) {
    if (thing != null) {
      try {
        thing.close();
      }
      catch (Exception e) {
        // do nothing
      }
    }
  }

}
