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

/**
 * Decides the rights value a user has on a named secured object, from security setup, OS/400
 * authority, and secured roles.
 */
public class SecurityAMJdbc extends AbstractHelpingDatabaseManager implements SecurityAM {
	private static Logger logger = LogManager.getLogger(SecurityAMJdbc.class);
	private SecuritySetupDM securitySetupDM;
	private SecuredRoleDM securedRoleDM;
	private SecuredUserDM securedUserDM;
	private SecuredObjectHeaderDM securedObjectHeaderDM;
	private SecuredObjectDM securedObjectDM;
	private OS400ProfileDM os400ProfileDM;

	// Constructor
	public SecurityAMJdbc(final String url, final String libraryName, final SQLManagerHelper helper,
			final SecuritySetupDM securitySetupDM, final SecuredRoleDM securedRoleDM,
			final SecuredUserDM securedUserDM, final SecuredObjectHeaderDM securedObjectHeaderDM,
			final SecuredObjectDM securedObjectDM, final OS400ProfileDM os400ProfileDM) {
		super(url, libraryName, helper);
		setName("NETWORK.SecurityAM");

		// Every collaborator is required; a null argument is rejected at construction rather than
		// on first use.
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

	/**
	 * Returns 2 for a type 1 object or 4 for a type 2 object with full rights, -1 when neither the
	 * user nor its group profile has a secured role, or the rights stored for the role; every
	 * other failure becomes ResourceUnavailableException.
	 */
	@Override
	public int getRightsForUserObjectName(final String userName, final String securedObjectName)
			throws ResourceUnavailableException, ActionFailedException {
		SecuredRole securedRole = null;
		boolean isAdministrator = false;
		String groupProfile = null;

		UserIdentity hostUserIdentity = null;

		/*
		 * First, we must get the Secured Object Header for the Secured Object to determine its type. The full rights
		 * differ by type.
		 */
		SecuredObjectHeader securedObjectHeader = null;
		try {
			securedObjectHeader = securedObjectHeaderDM.getByName(securedObjectName);
			// This exception is caught just below and rewrapped, so callers see the outer message
			// with this one as its cause.
			if (securedObjectHeader == null) {
				throw new ResourceUnavailableException("Secured Object named " + securedObjectName + " was not found.",
						null);
			}

		} catch (final Exception ex) {
			throw new ResourceUnavailableException("Error retrieving the type for Secured Object " + securedObjectName,
					ex);
		}

		/*
		 * Next we see if security is turned on. If not, the person gets full rights.
		 */
		try {
			SecuritySetup securitySetup = securitySetupDM.get();
			if (securitySetup == null) {
				throw new ResourceUnavailableException("Error retriving Security Setup.", null);
			}

			// With security off, only types 1 and 2 return early; any other type falls through to
			// the role checks.
			if (!securitySetup.isUseSecurity()) {
				if (securedObjectHeader.getType() == 1) {
					// Full rights for type 1 objects
					return 2;
				}

				if (securedObjectHeader.getType() == 2) {
					// Full rights for type 2 objects
					return 4;
				}

			} else {
				/*
				 * Security is turned on. First, we must determine if this user has All Object Authority. If so, we can
				 * bypass the next checks. For that we need the OS/400 profile of the user.
				 */
				try {
					UserIdentityDM userIdentityDM = (UserIdentityDM) ManagerRegistry
							.getManagerStartsWith("COMMON.UserIdentityDM");
					// User names are upper-cased for the host identity lookup; a null userName
					// throws here.
					hostUserIdentity = userIdentityDM.getIdentity(userName.toUpperCase());

					// If User has All Object Authority, full rights
					try {
						if (os400ProfileDM.isAllObjectAuthority(hostUserIdentity)) {
							logger.debug("User " + userName + " has All Object Authority.");

							if (securedObjectHeader.getType() == 1) {
								// Full rights for type 1 objects
								return 2;
							}

							if (securedObjectHeader.getType() == 2) {
								// Full rights for type 2 objects
								return 4;
							}
						}

						// The Group Profile is used below when the user has no Secured Role of its own.
						groupProfile = os400ProfileDM.getGroupProfileName(hostUserIdentity);

					} catch (final Exception ex) {
						throw new ResourceUnavailableException(
								"Error retrieving the OS400 profile for " + userName, ex);
					}
				} catch (final Exception ex) {
					throw new ResourceUnavailableException(
							"Error retrieving the Host Identity for the User " + userName, ex);
				}
			}

		} catch (final Exception ex) {
			// The nested catches wrap each other, so one failure may arrive wrapped three times.
			throw new ResourceUnavailableException("Error checking if Security is active.", ex);

		}

		/*
		 * If we get this far, the person does not have All Object Authority. Therefore, we must check for a Secured
		 * Role and Rights.
		 */
		try {
			// getByName upper-cases the name itself, so no conversion is needed here.
			SecuredUser securedUser = securedUserDM.getByName(userName);
			if (securedUser == null) {
				// The group profile stays null when security is off, so that path never falls back
				// to a group.
				if (groupProfile != null) {
					logger.debug("User " + userName + " using Group Profile " + groupProfile
							+ " for security checking.");
					securedUser = securedUserDM.getByName(groupProfile);
				}

				if (securedUser == null) {
					logger.debug("User " + userName + " is not assiged to a Secured Role.");
					return -1;

				} else {
					// If the group profile of the user has All Object Authority,
					// the user gets full rights.
					if (os400ProfileDM.isGroupProfileAllObjectAuthority(hostUserIdentity)) {
						logger.trace("Group profile + " + groupProfile + "has All Object Authority.");
						if (securedObjectHeader.getType() == 1) {
							// Full rights for type 1 objects
							return 2;
						}

						if (securedObjectHeader.getType() == 2) {
							// Full rights for type 2 objects
							return 4;
						}
					}
				}
			}

			try {
				// The role is looked up by the OID stored on the secured user or on its group
				// profile.
				securedRole = securedRoleDM.get(new ObjectID(securedUser.getRoleOID()));
			} catch (Exception ex) {
				throw new ResourceUnavailableException("Error retrieving Secured Role " + securedUser.getRoleOID(), ex);
			}

		} catch (Exception ex) {
			throw new ResourceUnavailableException("Error checking if user " + userName
					+ " is assigned to a Secured Role.", ex);
		}

		// We now have the Secured Role for the user
		// We must now find the rights assigned for the requested Secured Object
		try {
			SecuredObject[] securedObjectList = securedObjectDM.getListByRole(securedRole.getObjectID());
			// A role with no secured objects is treated as an error, not as having no rights.
			if (securedObjectList == null || securedObjectList.length == 0) {
				throw new ResourceUnavailableException(
						"Error retrieving rights for Secured Role " + securedRole.getName(), null);
			}

			for (int i = 0; i < securedObjectList.length; i++) {
				// Object names are matched without regard to case.
				if (securedObjectList[i].getName().equalsIgnoreCase(securedObjectName)) {
					return securedObjectList[i].getRights();
				}
			}

			throw new ResourceUnavailableException("Secured Object named " + securedObjectName
					+ " was not found for Secured Role named " + securedRole.getName(), null);
		} catch (Exception ex) {
			// If securedRole is null, building this message itself throws NullPointerException.
			throw new ResourceUnavailableException("Error retrieving rights for Secured Role " + securedRole.getName(),
					ex);
		}
	}
}
