/*
 * Answers questions about a user profile, such as its group profile, job description and
 * authorities, and reads or writes the library list held in a UserIdentity. Every method may throw
 * ResourceUnavailableException.
 */
package com.elratia.common.as400.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.as400.busobj.OS400LibraryList;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;

/**
 * Contract of the OS400ProfileDM manager; the jt400-backed implementation is registered by the loaders.
 */
public interface OS400ProfileDM extends IAbstractManager {
	public String getGroupProfileName(UserIdentity identity) throws ResourceUnavailableException;

	public String getJobDescriptionName(UserIdentity identity) throws ResourceUnavailableException;

	/**
	 * Takes a job description name, which getJobDescriptionName can supply, and returns that
	 * description's ASP group as a String.
	 */
	public String getJobDescriptionASPGroup(UserIdentity identity, String jobdName) throws ResourceUnavailableException;

	public String[] getJobDescriptionLibl(UserIdentity identity, String jobdName) throws ResourceUnavailableException;

	public boolean isAllObjectAuthority(UserIdentity identity) throws ResourceUnavailableException;

	public boolean isGroupProfileAllObjectAuthority(UserIdentity identity) throws ResourceUnavailableException;

	public boolean isUserSecurityOfficer(UserIdentity identity) throws ResourceUnavailableException;

	/**
	 * Returns a UserIdentity rather than void, so the caller receives the identity that carries
	 * the loaded library list as the result.
	 */
	public UserIdentity loadLiblInUserIdentity(UserIdentity rootIdentity, OS400LibraryList libl) throws ResourceUnavailableException;

	/**
	 * Works like loadLiblInUserIdentity, but also passes an ASP group name.
	 */
	public UserIdentity updateLiblInUserIdentity(UserIdentity rootIdentity, OS400LibraryList libl, String aspGroupName) throws ResourceUnavailableException;

	public OS400LibraryList getLocalLibraryList(UserIdentity rootIdentity) throws ResourceUnavailableException;

	/**
	 * Takes the root identity, like the other library-list methods in this interface.
	 */
	public String getASPGroupName(UserIdentity rootIdentity) throws ResourceUnavailableException;
}
