/*
 * Provides JDBC-backed storage for user applications, handing persistence to the inherited
 * helper-based database manager and limiting list, name and data-set lookups to records of type
 * "U". Reads go through get, getList, getByName and getDataSet. Writes go through save, which
 * validates the object, checks the escalation device with the injected recipient manager when
 * alert paging is on, and rejects a name held by another record. Overloads without a Connection
 * pass null to their Connection variants.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ExistsAlreadyException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.alert.RecipientAM;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterCriteria;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.ObjectID;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.UserApplication;
import com.elratia.network.core.dm.UserApplicationDM;

import java.sql.Connection;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UserApplicationDMJdbc extends AbstractHelpingDatabaseManager implements UserApplicationDM {

  /**
   * Supplies the localized already_exists and invalid_alert_device messages used by save.
   */
  private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(UserApplicationDMJdbc.class.getName());

  private static final Logger logger = LogManager.getLogger(UserApplicationDMJdbc.class);

  /**
   * May be null, in which case saving an application with alert paging enabled always fails.
   */
  private RecipientAM recipientAM;

  public UserApplicationDMJdbc(String databaseURL, String libraryName, SQLManagerHelper helper, RecipientAM recipientAM) {
    super(databaseURL, libraryName, helper);
    this.setName("NETWORK.UserApplicationDM");
    this.recipientAM = recipientAM;
  }

  @Override
  public void delete(UserApplication userApplication) throws ResourceUnavailableException, DataException {
    super.delete(userApplication);
  }

  @Override
  public UserApplication get(ObjectID oid) throws ResourceUnavailableException, DataException {
    // The probe carries only the identifier; a null result from the inherited lookup becomes
    // NoDataException.
    UserApplication userApplication = new UserApplication();
    userApplication.setIdentifier(oid);

    userApplication = (UserApplication) super.get(userApplication);

    if (userApplication == null) {
      throw new NoDataException("User Application was not found for OID " + oid + ".");
    }

    return userApplication;
  }

  @Override
  public UserApplication[] getList() throws ResourceUnavailableException, DataException {
    UserApplication userApplication = new UserApplication();
    // The type is set on the probe and also passed as a getType search property.
    userApplication.setType("U");

    Properties props = new Properties();
    props.setProperty("getType", "U");

    UserApplication[] userApplicationList = (UserApplication[]) super.search(userApplication, props);
    return userApplicationList;
  }

  @Override
  public UserApplication getByName(Connection c, String name) throws ResourceUnavailableException, DataException {
    UserApplication userApplication = new UserApplication();
    userApplication.setName(name);

    Properties props = new Properties();
    props.setProperty("getName", name);
    props.setProperty("getType", "U");

    // c is null when called through the single-argument overload.
    UserApplication[] userApplicationList = (UserApplication[]) super.search(c,userApplication, props);

    if (userApplicationList == null || userApplicationList.length == 0) {
      throw new NoDataException("User Application was not found for Name " + name + ".");
    }

    // When several records share the name, only the first returned by the search is used.
    return userApplicationList[0];
  }

  @Override
  public UserApplication getByName(String name) throws ResourceUnavailableException, DataException {
    return getByName(null,name);
  }

  @Override
  public UserApplication save(Connection c, UserApplication userApplication) throws ResourceUnavailableException, DataException, IllegalStateException {
    // Validation and the device check both run before the uniqueness query, so failing objects
    // never reach the database.
    userApplication.validate();
    if (userApplication.isSendAlertPage()) {
      validateAlertDeviceExistence(userApplication);
    }

    // The uniqueness check calls getByName without a connection, so it does not run on c.
    if (isNameUnique(userApplication)) {
      UserApplication savedApplication = (UserApplication) super.save(c,userApplication);
      return savedApplication;
    }

    throw new ExistsAlreadyException(rbh.getMsg("already_exists", userApplication.getName()));
  }

  @Override
  public UserApplication save(UserApplication userApplication) throws ResourceUnavailableException, DataException, IllegalStateException {
    return save(null,userApplication);
  }

  // This is a helper method to determine if a user application name is unique.
  private boolean isNameUnique(UserApplication userApplication) throws ResourceUnavailableException, DataException {
    try {
      UserApplication existingApplication = getByName(userApplication.getName());
      // Lets a record keep its own name when updated: saving id 7 named X where X belongs to id 7
      // returns true, but if X belongs to id 9 it returns false and save throws
      // ExistsAlreadyException.
      if (existingApplication.getObjectIDInt() == userApplication.getObjectIDInt()) {
        return true;
      }

      return false;
    } catch (NoDataException ex) {
      return true;
    }
  }

  private void validateAlertDeviceExistence(UserApplication userApplication) throws ResourceUnavailableException, IllegalStateException {
    String alertDeviceName = userApplication.getEscalateDevice();

    // A missing recipient manager is treated as an error rather than skipping the check.
    if (recipientAM != null) {
      if (recipientAM.validateRecipient(alertDeviceName) == false) {
        throw new IllegalStateException(rbh.getMsg("invalid_alert_device", alertDeviceName));
      }
      return;
    }

    throw new IllegalStateException("Robot ALERT is not installed.");
  }

  @Override
  public DataSet getDataSet(UserIdentity userIdentity, DataFilter filter, SortField sortField)
      throws DataSetException, ResourceUnavailableException {
    DataSet dataSet = null;
    int size = 0;

    try {
      // A null filter is replaced so the type criterion can always be added; a non-null caller
      // filter gains the criterion in place.
      if (filter == null) {
        filter = new DataFilter();
      }
      filter.addCriteria(new FilterCriteria("getType", "U", 0));

      dataSet = super.getDataSet(new UserApplication(), filter, sortField);
      size = dataSet.size();
    } catch (Exception e) {
      throw new ResourceUnavailableException("Unable to obtain a DataSet. ", e);
    }

    return dataSet;
  }
}
