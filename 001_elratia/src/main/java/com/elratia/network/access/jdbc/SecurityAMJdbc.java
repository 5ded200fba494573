/*
 * Works out the rights a named user holds on a named secured object, drawing on the setup, role,
 * user, object header, object and OS400 profile managers given at construction. The object's
 * header is read first to learn whether it is a data or function object, which decides whether
 * full rights means RIGHTS_CHANGE or RIGHTS_USE. If security is off, or the user or their group
 * profile has all-object authority, full rights are returned at once. Otherwise the user's secured
 * role, or the role of their group profile, is found and the rights recorded for the object in
 * that role are returned, or -1 when neither name is assigned to a role.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.as400.dm.OS400ProfileDM;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.dm.UserIdentityDM;
import com.elratia.common.core.network.ObjectID;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.network.core.busobj.SecuredObject;
import com.elratia.network.core.busobj.SecuredObjectHeader;
import com.elratia.network.core.busobj.SecuredRole;
import com.elratia.network.core.busobj.SecuredUser;
import com.elratia.network.core.busobj.SecuritySetup;
import com.elratia.network.core.dm.SecuredObjectDM;
import com.elratia.network.core.dm.SecuredObjectHeaderDM;
import com.elratia.network.core.dm.SecuredRoleDM;
import com.elratia.network.core.dm.SecuredUserDM;
import com.elratia.network.core.dm.SecurityAM;
import com.elratia.network.core.dm.SecuritySetupDM;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SecurityAMJdbc extends AbstractHelpingDatabaseManager implements SecurityAM {

    private static Logger logger = LogManager.getLogger(SecurityAMJdbc.class);

    private SecuritySetupDM securitySetupDM;
    private SecuredRoleDM securedRoleDM;
    private SecuredUserDM securedUserDM;
    private SecuredObjectHeaderDM securedObjectHeaderDM;
    private SecuredObjectDM securedObjectDM;
    private OS400ProfileDM os400ProfileDM;

    /**
     * ValidationHelper.checkForNull is applied to each of the six managers before it is stored, so
     * a missing dependency is reported at construction rather than on the first rights check.
     */
    public SecurityAMJdbc(String databaseURL, String libraryName, SQLManagerHelper helper, SecuritySetupDM securitySetupDM, SecuredRoleDM securedRoleDM, SecuredUserDM securedUserDM, SecuredObjectHeaderDM securedObjectHeaderDM, SecuredObjectDM securedObjectDM, OS400ProfileDM os400ProfileDM) {
    	super(databaseURL, libraryName, helper);
        setName("NETWORK.SecurityAM");
        ValidationHelper.checkForNull("SecuritySetupDM", securitySetupDM);
        this.securitySetupDM = securitySetupDM;
        ValidationHelper.checkForNull("SecuredRoleDM", securedRoleDM);
        this.securedRoleDM = securedRoleDM;
        ValidationHelper.checkForNull("SecuredUserDM", securedUserDM);
        this.securedUserDM = securedUserDM;
        ValidationHelper.checkForNull("SecuredObjectHeaderDM", securedObjectHeaderDM);
        this.securedObjectHeaderDM = securedObjectHeaderDM;
        ValidationHelper.checkForNull("SecuredObjectDM", securedObjectDM);
        this.securedObjectDM = securedObjectDM;
        ValidationHelper.checkForNull("OS400ProfileDM", os400ProfileDM);
        this.os400ProfileDM = os400ProfileDM;
    }

    public int getRightsForUserObjectName(String userName, String securedObjectName)
	throws ResourceUnavailableException, ActionFailedException {

		SecuredRole securedRole = null;
		boolean isAdministrator = false;
		String groupProfile = null;
		UserIdentity hostUserIdentity = null;

		// find the object to determine if it is a view or node list
		SecuredObjectHeader securedObjectHeader = null;
		try {
			// The header's type drives every full-rights return below; the not-found exception
			// thrown here is caught by the surrounding catch and rewrapped with the "retrieving
			// the type" message.
			securedObjectHeader = securedObjectHeaderDM.getByName(securedObjectName);
			if (securedObjectHeader == null) {
				throw new ResourceUnavailableException("Secured Object named " + securedObjectName + " was not found.", null);
			}
		} catch (Exception e) {
			throw new ResourceUnavailableException("Error retrieving the type for Secured Object " + securedObjectName, e);
		}

		try {
			SecuritySetup securitySetup = securitySetupDM.get();
			if (securitySetup == null) {
				throw new ResourceUnavailableException("Error retriving Security Setup.", null);
			}

			// With security off, a data object gets RIGHTS_CHANGE and a function object
			// RIGHTS_USE; for any other type the method continues to the role lookup with no group
			// profile.
			if (!securitySetup.isUseSecurity()) {
				// security is turned off
				// return full rights
				if (securedObjectHeader.getType() == SecuredObjectHeader.TYPE_DATA) {
					return SecuredObject.RIGHTS_CHANGE;
				} else if (securedObjectHeader.getType() == SecuredObjectHeader.TYPE_FUNCTION) {
					return SecuredObject.RIGHTS_USE;
				}
			} else {
				// get the user's identity for this product
				try {
				    // The identity manager is found in the registry by name prefix instead of
				    // being passed to the constructor.
				    UserIdentityDM userIdentityDM = (UserIdentityDM)ManagerRegistry.getManagerStartsWith("COMMON.UserIdentityDM");
					// The host identity is looked up by the uppercased user name and kept for the
					// group profile authority check further down.
					hostUserIdentity = userIdentityDM.getIdentity(userName.toUpperCase());

					// see if the user holds all object authority
					try {
						if (os400ProfileDM.isAllObjectAuthority(hostUserIdentity)) {
							logger.debug("User " + userName + " has All Object Authority.");
							// they have full rights
							// return full rights
							if (securedObjectHeader.getType() == SecuredObjectHeader.TYPE_DATA) {
								return SecuredObject.RIGHTS_CHANGE;
							} else if (securedObjectHeader.getType() == SecuredObjectHeader.TYPE_FUNCTION) {
								return SecuredObject.RIGHTS_USE;
							}
						}
						// retrieve the group profile
						groupProfile = os400ProfileDM.getGroupProfileName(hostUserIdentity);
					} catch (Exception e) {
						throw new ResourceUnavailableException("Error retrieving the OS400 profile for " + userName, e);
					}
				} catch (Exception e) {
					// Failures from the inner block, already wrapped as OS400 profile errors, are
					// wrapped again here and once more by the outer catch, so the final exception
					// carries a chain of causes.
					throw new ResourceUnavailableException("Error retrieving the Host Identity for the User " + userName, e);
				}
			}
		} catch (Exception e1) {
			throw new ResourceUnavailableException("Error checking if Security is active.", e1);
		}

		// retrieve the user's secured role
		try {
			// The user's own name is tried first; the group profile name is tried only when no
			// secured user exists for the user.
			SecuredUser securedUser = securedUserDM.getByName(userName);
			if (securedUser == null) {
				// user is not assigned to a secured role...or is there a group profile.
				if (groupProfile != null) {
					logger.debug("User " + userName + " using Group Profile " + groupProfile + " for security checking.");
					securedUser = securedUserDM.getByName(groupProfile);
				}

				if (securedUser == null) {
					logger.debug("User " + userName + " is not assiged to a Secured Role.");
					// -1 signals that neither the user nor a group profile is assigned to a
					// secured role, as distinct from the rights values returned elsewhere.
					return -1;
				} else {
					// using the group profile
					// check for *ALLOBJ
					if (os400ProfileDM.isGroupProfileAllObjectAuthority(hostUserIdentity)) {
						logger.trace("Group profile + " + groupProfile + "has All Object Authority.");
						// they have full rights
						// return full rights
						if (securedObjectHeader.getType() == SecuredObjectHeader.TYPE_DATA) {
							return SecuredObject.RIGHTS_CHANGE;
						} else if (securedObjectHeader.getType() == SecuredObjectHeader.TYPE_FUNCTION) {
							return SecuredObject.RIGHTS_USE;
						}
					}
				}
			}

			try {
				// The role OID is stored on the secured user as a number and wrapped in an
				// ObjectID for the role lookup.
				securedRole = securedRoleDM.get(new ObjectID(securedUser.getRoleOID()));
			} catch (Exception e) {
				throw new ResourceUnavailableException("Error retrieving Secured Role " + securedUser.getRoleOID(), e);
			}
		} catch (Exception e2) {
			throw new ResourceUnavailableException("Error checking if user " + userName + " is assigned to a Secured Role.", e2);
		}

		try {
			// A role with no secured objects is treated as an error rather than as no rights.
			SecuredObject[] securedObjectList = securedObjectDM.getListByRole(securedRole.getObjectID());

			if (securedObjectList == null || securedObjectList.length == 0) {
				throw new ResourceUnavailableException("Error retrieving rights for Secured Role " + securedRole.getName(), null);
			}

			// iterate through the list of views or nodes
			for (int i=0;i<securedObjectList.length;++i) {
				// Names are compared ignoring case and the first match's rights are returned; for
				// example a role entry named "orders" matches a request for "ORDERS".
				if (securedObjectList[i].getName().equalsIgnoreCase(securedObjectName)) {
					return securedObjectList[i].getRights();
				}
			}

			// if we get here, the Secured Role did not reference the view or node list. So deny all access
			throw new ResourceUnavailableException("Secured Object named " + securedObjectName + " was not found for Secured Role named " + securedRole.getName(), null);

		} catch (Exception e2) {
			// Every failure in this block, including the not-found exceptions thrown just above,
			// is rewrapped with this message, so callers see one exception type for all rights
			// lookups.
			throw new ResourceUnavailableException("Error retrieving rights for Secured Role " + securedRole.getName(), e2);
		}
	}
}
