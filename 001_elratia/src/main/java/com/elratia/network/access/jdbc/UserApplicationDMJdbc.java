/*
 * Stores and reads user applications through the JDBC helper base class, and limits reads to
 * records whose type is "U". Lookups by identifier and by name turn a missing result into
 * NoDataException. Saving first validates the object. When alert paging is on, it then checks the
 * escalation device with the recipient access manager, and it refuses a name already held by a
 * different record. The overloads that take a Connection let a caller share its connection, while
 * the single-argument overloads pass null instead.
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
import com.elratia.common.core.filter.FilterFieldConstants;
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
	
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(UserApplicationDMJdbc.class.getName());
	private final static Logger logger = LogManager.getLogger(UserApplicationDMJdbc.class);
	
	/**
	 * May be null, and then every save with alert paging switched on fails with
	 * IllegalStateException.
	 */
	private RecipientAM recipientAM;
	
	/**
     * Constructor
     * 
	 * @param databaseURL database url
	 * @param libraryName library name
	 * @param helper sql manager helper
	 * @param recipientAM recipient access manager
	 */
	public UserApplicationDMJdbc(String databaseURL, String libraryName, SQLManagerHelper helper, RecipientAM recipientAM) {
        
		super(databaseURL, libraryName, helper);
		setName("NETWORK.UserApplicationDM");
		this.recipientAM = recipientAM;
    }

    public void delete(UserApplication userApplication) throws ResourceUnavailableException, DataException {
        super.delete(userApplication);
    }

    public UserApplication get(ObjectID oid) throws ResourceUnavailableException, DataException {

    	// A probe object carrying only the identifier is handed to the base class, which returns
    	// null when nothing matches.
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
        // The "U" type restriction goes both on the probe object and into a "getType" search
        // property, the same form getByName and getDataSet use.
        userApplication.setType("U");

        Properties props = new Properties();
        props.setProperty("getType", "U");

        @SuppressWarnings("unchecked")
		UserApplication[] userApplicationList = (UserApplication[]) super.search(userApplication, props);

        return userApplicationList;
    }

    @Override
    public UserApplication getByName(Connection con, String name) throws ResourceUnavailableException, DataException {

    	UserApplication userApplication = new UserApplication();
    	userApplication.setName(name);

        Properties props = new Properties();
        props.setProperty("getName", name);
        // The name and the "U" type both restrict the search, so an application of another type
        // with the same name is not found here.
        props.setProperty("getType", "U");

        @SuppressWarnings("unchecked")
		UserApplication[] userApplicationList = (UserApplication[]) super.search(con, userApplication, props);
        if (userApplicationList == null || userApplicationList.length == 0) {
            throw new NoDataException("User Application was not found for Name " + name + ".");
        }

        // If several records share the name, only the first one the search returns is used.
        return userApplicationList[0];
    }

    @Override
    public UserApplication getByName(String name) throws ResourceUnavailableException, DataException {
        return getByName((Connection) null, name);
    }

    public UserApplication save(Connection con, UserApplication userApplication) throws ResourceUnavailableException, DataException, IllegalStateException {

    	// Validation runs before any database access, so an invalid object fails before the device
    	// check and the name lookup.
    	userApplication.validate();

    	if (userApplication.isSendAlertPage()) {
    		validateAlertDeviceExistence(userApplication);
    	}

        // The name must not already be used by another user application.
        if (isNameUnique(userApplication)) {
            // The object returned is whatever the base class hands back, not necessarily the
            // argument.
            UserApplication savedApplication = (UserApplication) super.save(con, userApplication);
            return savedApplication;
        } else {
            // The message comes from the "already_exists" resource key, filled in with the
            // clashing name.
            throw new ExistsAlreadyException(rbh.getMsg("already_exists", userApplication.getName()));
        }
    }

    public UserApplication save(UserApplication userApplication) throws ResourceUnavailableException, DataException, IllegalStateException {
        return save(null, userApplication);
    }

    /**
     * Determine if the name of the specified user application is unique or if
     * another one with the same name already exists.
     *
     * @param userApplication The user application
     *
     * @return True if the user application name is truly unique
     * @throws ResourceUnavailableException
     * @throws DataException
     */
    private boolean isNameUnique(UserApplication userApplication) throws ResourceUnavailableException, DataException {

    	try {
    		// This lookup uses no connection, so it does not run on the connection passed to save.
    		UserApplication existingApplication = getByName(userApplication.getName());
    		// If the name belongs to the same record, this is an update and passes. For example,
    		// saving record 7 named "Billing" when "Billing" already belongs to record 7 returns
    		// true, but if it belongs to record 9 the save is refused.
    		if (existingApplication.getObjectIDInt() == userApplication.getObjectIDInt()) {
    			return true; // Must be OK to allow updates of this specific existing object.
    		}
    		else {
    			return false;
    		}
        } catch (NoDataException ex) {
            // If the getByName call results in a NoDataException than
            // we know that nothing matches the name specified and
            // thus our name is unique.
            return true;
        }
    }

	/**
	 * @param userApplication user application to check alert device for
	 * @throws ResourceUnavailableException resource unavailable exception
	 * @throws IllegalStateException illegal state exception
	 */
	private void validateAlertDeviceExistence(UserApplication userApplication) throws ResourceUnavailableException,
			IllegalStateException {
		
		  // Only the escalation device name is checked, and it is passed to the recipient manager
		  // as is.
		  String alertDeviceName = userApplication.getEscalateDevice();
		  if (this.recipientAM != null) {
			  if (!this.recipientAM.validateRecipient(alertDeviceName)) {
				  throw new IllegalStateException(rbh.getMsg("invalid_alert_device", alertDeviceName));
			  }
		  }
		  else {
			  // Without a recipient manager the device cannot be checked, so paging applications
			  // cannot be saved at all.
			  throw new IllegalStateException("Robot ALERT is not installed.");
		  }
	}

    public DataSet getDataSet(UserIdentity userID, DataFilter filter, SortField sort) throws DataSetException, ResourceUnavailableException {

    	DataSet dataSet = null;
    	int size = 0;

    	try {
    		if (filter == null) {
    			// A new filter is created when none is given, so the type criterion can always be
    			// added. A filter the caller passes in is changed in place, so reusing it adds
    			// another "getType" criterion on each call.
    			filter = new DataFilter ();
    		}
    		
    		filter.addCriteria(new FilterCriteria("getType", "U", FilterFieldConstants.OPERATOR_EQUALS));
			
    		// A blank UserApplication tells the base class which record kind to query.
    		dataSet = super.getDataSet( new UserApplication(), filter, sort);
    		size = dataSet.size();
    	} catch(Exception ex) {
    		// Any exception raised while adding the criterion or querying is wrapped here, so
    		// callers receive ResourceUnavailableException with the cause attached.
    		throw new ResourceUnavailableException("Unable to obtain a DataSet. ", ex);
    	}
    	
    	return dataSet;	    	
    }
}
