/*
 * Answers questions about the OS/400 user profile behind a pooled connection, and stores a
 * resolved library list and ASP group on a user identity. Most public queries borrow a connection
 * for the caller's identity and release it in a finally block. To find the signed-on user, they
 * load the first job the connection reports and read one of its values as the profile name, then
 * load that User profile. loadLiblInUserIdentity runs the private job-description helpers in order
 * on one borrowed connection: description name, then its ASP group, then its initial library list.
 * It then writes both attributes through updateLiblInUserIdentity, and getLocalLibraryList and
 * getASPGroupName read them back through getIdentity.
 */
package com.elratia.common.as400.access;

import com.elratia.common.as400.busobj.OS400LibraryList;
import com.elratia.common.as400.dm.ILibraryManager;
import com.elratia.common.as400.dm.OS400ProfileDM;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.InstalledProduct;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.util.ValidationHelper;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.Job;
import com.ibm.as400.access.JobDescription;
import com.ibm.as400.access.QSYSObjectPathName;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.access.SystemValue;
import com.ibm.as400.access.User;

/**
 * Connection borrowing, release and identity lookup come from AbstractAS400Manager; the pool name
 * given to the constructor selects the pool.
 */
public class OS400ProfileDMAS400 extends AbstractAS400Manager implements OS400ProfileDM {

	/**
	 * The pool name goes to the superclass, and the manager name is validated before it becomes
	 * this manager's name.
	 */
	public OS400ProfileDMAS400(String nameOfPool, String managerName) {
		super(nameOfPool);
		ValidationHelper.checkForNull("Manager Name", managerName);
		setName(managerName);
	}

	@Override
	public String getGroupProfileName(UserIdentity identity) throws ResourceUnavailableException {
		// Declared outside the try so the finally block can release it; it stays null if borrowing
		// fails, which skips the release.
		WrappedAS400 as400 = null;
		String groupName = null;
		String username = null;
		
		try {
			as400 = borrowConnection(identity);
			Job[] jobList = null;
			// The wrapper is tested for the secure subclass so that it is cast to SecureAS400 or
			// AS400; the same two-way cast recurs throughout both files.
			if (as400 instanceof WrappedAS400Secure)
				jobList = ((SecureAS400)as400).getJobs(2);
			else
				jobList = ((AS400)as400).getJobs(2);
		
			jobList[0].loadInformation(); // only need once.
			// The String read from the job becomes the name of the User profile loaded below.
			username = (String)jobList[0].getValue(305);
	
			User profile = new User();
	
			if (as400 instanceof WrappedAS400Secure)
				profile.setSystem((SecureAS400)as400);
			else
				profile.setSystem((AS400)as400);
	
			profile.setName(username);
			// Fetches the profile's attributes from the system; the getters below read what this
			// call loaded.
			profile.loadUserInformation();
						
			groupName = profile.getGroupProfileName().trim();
			// A group name of *NONE, compared case-insensitively, is returned as null, so callers
			// test null for "no group profile".
			if (groupName != null && groupName.equalsIgnoreCase("*NONE"))
				return null;
			else
				return groupName;
		}
		catch (Exception ex) {
			// Every failure is wrapped, including one before the job value is read; in that case
			// the message shows null for the user.
			throw new ResourceUnavailableException("Unable to retrieve profile information for user " + username, ex);
		}
		finally {
			if (as400 != null)
				releaseConnection(as400);
		}
	}
	
	@Override
	public String getJobDescriptionName(UserIdentity identity) throws ResourceUnavailableException {
		WrappedAS400 as400 = null;
		
		try {
			as400 = borrowConnection(identity);
			// Delegates to the private overload so the same lookup can also run on a connection
			// that the caller already holds.
			return getJobDescriptionName(as400);	
		}
		finally {
			if (as400 != null)
				releaseConnection(as400);
		}
	}
	
	/**
	 * Does not borrow or release; the caller owns the connection, so loadLiblInUserIdentity can
	 * run several lookups on one connection.
	 */
	private String getJobDescriptionName(WrappedAS400 as400) throws ResourceUnavailableException {
		String jobdName = null;
		String username = null;
		
		try {
			Job[] jobList = null;
			if (as400 instanceof WrappedAS400Secure)
				jobList = ((SecureAS400)as400).getJobs(2);
			else
				jobList = ((AS400)as400).getJobs(2);
		
			jobList[0].loadInformation(); // only need once.
			username = (String)jobList[0].getValue(305);
	
			User profile = new User();
	
			if (as400 instanceof WrappedAS400Secure)
				profile.setSystem((SecureAS400)as400);
			else
				profile.setSystem((AS400)as400);
	
			profile.setName(username);
			profile.loadUserInformation();
						
			// The trimmed name is what loadLiblInUserIdentity passes on as jobdName to the ASP
			// group and library list helpers.
			jobdName = profile.getJobDescription().trim();
			
			return jobdName;
		}
		catch (Exception ex) {
			throw new ResourceUnavailableException("Unable to retrieve profile information for user " + username, ex);
		}
	}

	@Override
	public String getJobDescriptionASPGroup(UserIdentity identity, String jobdName) throws ResourceUnavailableException {
		WrappedAS400 as400 = null;
		
		try {
			as400 = borrowConnection(identity);
			return getJobDescriptionASPGroup(jobdName, as400);
		}
		finally {
			if (as400 != null)
				releaseConnection(as400);
		}
		
	}
	
	/**
	 * jobdName is parsed by QSYSObjectPathName, so it has to be in integrated file system path
	 * form for the job description to be found.
	 */
	private String getJobDescriptionASPGroup(String jobdName, WrappedAS400 as400) throws ResourceUnavailableException {
		String aspGroup = null;
		String username = null;
		
		try {
			JobDescription jobd = null;
			if (as400 instanceof WrappedAS400Secure)
				jobd = new JobDescription((SecureAS400)as400, new QSYSObjectPathName(jobdName));
			else
				jobd = new JobDescription((AS400)as400, new QSYSObjectPathName(jobdName));
			
			// Loads the job description's attributes from the system before the ASP group names
			// are read.
			jobd.refresh();
			
			String[] aspGroupInfo = jobd.getInitialASPGroupNames();
			
			// Only the first initial ASP group name is returned; a null or empty array gives null.
			if (aspGroupInfo == null || aspGroupInfo.length == 0)
				aspGroup = null;
			else
				aspGroup = aspGroupInfo[0];
			
			return aspGroup;
		}
		catch (Exception ex) {
			throw new ResourceUnavailableException("Unable to retrieve profile information for user " + username, ex);
		}
	}

	@Override
	public String[] getJobDescriptionLibl(UserIdentity identity, String jobdName) throws ResourceUnavailableException {
		WrappedAS400 as400 = null;
		
		try {
			as400 = borrowConnection(identity);
			return getJobDescriptionLibl(jobdName, as400);
		}
		finally {
			if (as400 != null)
				releaseConnection(as400);
		}
		
	}
	
	private String[] getJobDescriptionLibl(String jobdName, WrappedAS400 as400) throws ResourceUnavailableException {
		String[] libl = null;
		String username = null;
		
		try {
			JobDescription jobd = null;
			if (as400 instanceof WrappedAS400Secure)
				jobd = new JobDescription((SecureAS400)as400, new QSYSObjectPathName(jobdName));
			else
				jobd = new JobDescription((AS400)as400, new QSYSObjectPathName(jobdName));
			
			libl = jobd.getInitialLibraryList();
			
			// If the JOBD lib list is *SYSVAL (*SYSVAL shows up as the first element in the array), retrieve the system value.
			if (libl != null) {
				if (libl[0].trim().equals("*SYSVAL")) {
					SystemValue sysval = null;
					
					if (as400 instanceof WrappedAS400Secure)
						sysval = new SystemValue((SecureAS400)as400, "QUSRLIBL");
					else
						sysval = new SystemValue((AS400)as400, "QUSRLIBL");
					
					// The whole array is replaced by the QUSRLIBL value, so any entries after the
					// *SYSVAL marker are not kept.
					libl = (String[])sysval.getValue();
				}
				
				// Library names get 'padded' with blanks, so they have to be trimmed.
				for (int i=0; i<libl.length; i++) 
					libl[i] = libl[i].trim();
			}
			
			// Returns null when the description reports no initial library list.
			return libl;
		}
		catch (Exception ex) {
			throw new ResourceUnavailableException("Unable to retrieve profile information for user " + username, ex);
		}
	}

	@Override
	public boolean isAllObjectAuthority(UserIdentity identity) throws ResourceUnavailableException {
		WrappedAS400 as400 = null;
		// Stays false unless a special authority matches, including when the profile has none.
		boolean hasAllObject = false;
		String username = null;
		
		try {
			as400 = borrowConnection(identity);
			Job[] jobList = null;
			if (as400 instanceof WrappedAS400Secure)
				jobList = ((SecureAS400)as400).getJobs(2);
			else
				jobList = ((AS400)as400).getJobs(2);
		
			jobList[0].loadInformation(); // only need once.
			username = (String)jobList[0].getValue(305);
	
			User profile = new User();
	
			if (as400 instanceof WrappedAS400Secure)
				profile.setSystem((SecureAS400)as400);
			else
				profile.setSystem((AS400)as400);
	
			profile.setName(username);
			profile.loadUserInformation();
	
			String[] specialAuthorities = profile.getSpecialAuthority();
	
			if (specialAuthorities != null && specialAuthorities.length > 0) {
				for (int i=0; i < specialAuthorities.length; i++) {
					// The comparison with the toolbox constant ignores case, and the loop stops at
					// the first match.
					if (specialAuthorities[i].equalsIgnoreCase(User.SPECIAL_AUTHORITY_ALL_OBJECT)) {
						hasAllObject = true;
						break;
					}
				}
			}
		}
		catch (Exception ex) {
			throw new ResourceUnavailableException("Unable to retrieve profile information for user " + username, ex);
		}
		finally {
			if (as400 != null)
				releaseConnection(as400);
		} // END TRY
		
		return hasAllObject;
	}

	@Override
	public boolean isGroupProfileAllObjectAuthority(UserIdentity identity) throws ResourceUnavailableException {
		WrappedAS400 as400 = null;
		boolean hasAllObject = false;
		String username = null;
		
		try {
			// This connection is used to load the group profile, while getGroupProfileName borrows
			// and releases a connection of its own to find the group's name.
			as400 = borrowConnection(identity);
			
			// Here username holds the group profile name; null means the user has no group, and
			// the method then returns false.
			username = getGroupProfileName(identity);
			
			if (username != null) {
				User profile = new User();
		
				if (as400 instanceof WrappedAS400Secure)
					profile.setSystem((SecureAS400)as400);
				else
					profile.setSystem((AS400)as400);
		
				profile.setName(username);
				profile.loadUserInformation();
		
				String[] specialAuthorities = profile.getSpecialAuthority();
		
				if (specialAuthorities != null && specialAuthorities.length > 0) {
					for (int i=0; i < specialAuthorities.length; i++) {
						if (specialAuthorities[i].equalsIgnoreCase(User.SPECIAL_AUTHORITY_ALL_OBJECT)) {
							hasAllObject = true;
							break;
						}
					}
				}
			}
		}
		catch (Exception ex) {
			throw new ResourceUnavailableException("Unable to retrieve profile information for user " + username, ex);
		}
		finally {
			if (as400 != null)
				releaseConnection(as400);
		} // END TRY
		
		return hasAllObject;
	}

	@Override
	public boolean isUserSecurityOfficer(UserIdentity identity) throws ResourceUnavailableException {
		WrappedAS400 as400 = null;
		boolean isSecOfr = false;
		String username = null;
		
		try {
			as400 = borrowConnection(identity);
			Job[] jobList = null;
			if (as400 instanceof WrappedAS400Secure)
				jobList = ((SecureAS400)as400).getJobs(2);
			else
				jobList = ((AS400)as400).getJobs(2);
		
			jobList[0].loadInformation(); // only need once.
			username = (String)jobList[0].getValue(305);
	
			User profile = new User();
	
			if (as400 instanceof WrappedAS400Secure)
				profile.setSystem((SecureAS400)as400);
			else
				profile.setSystem((AS400)as400);
	
			profile.setName(username);
			profile.loadUserInformation();
			
			String userClass = profile.getUserClassName();
			// The class name must equal "*SECOFR" exactly, including case, for the result to be
			// true.
			if (userClass.equals("*SECOFR"))
				isSecOfr = true;
			
		}
		catch (Exception ex) {
			throw new ResourceUnavailableException("Unable to retrieve profile information for user " + username, ex);
		}
		finally {
			if (as400 != null)
				releaseConnection(as400);
		} // END TRY
		
		return isSecOfr;
	}

	/**
	 * Compares the instance library registered for the product under the job description's ASP
	 * group with the one registered under the identity's current ASP group. If both are found and
	 * they differ, libl is stored unchanged together with the identity's own ASP group. Otherwise,
	 * the description's libraries are appended to libl and stored with the description's ASP
	 * group. For example, if the description's group maps to library X and the identity's group
	 * maps to Y, the identity keeps its group and no libraries are added.
	 */
	@Override
	public UserIdentity loadLiblInUserIdentity(UserIdentity rootIdentity, OS400LibraryList libl) throws ResourceUnavailableException {
		WrappedAS400 as400 = null;
		
		try {
			as400 = borrowConnection(rootIdentity);
			
			String jobdName = getJobDescriptionName(as400);
			String aspGroupName = getJobDescriptionASPGroup(jobdName, as400);
			String[] userLibl = getJobDescriptionLibl(jobdName, as400);
			
			String jobdInstanceLib = null;
			String currentInstanceLib = null;
			String currentASPGroup = null;
			
			try {
				// Any Throwable from the registry or the library lookup is treated as "no
				// registered library", which skips the comparison below.
				ILibraryManager libMan = (ILibraryManager)ManagerRegistry.getManagerStartsWith("COMMON.AS400LibraryManager");
				String prdCode = InstalledProduct.getApplCode(1);

				jobdInstanceLib = libMan.getRegisteredLibraryName(prdCode, aspGroupName);
			}
			catch (Throwable t) {
				jobdInstanceLib = null;
			}
			
			if (jobdInstanceLib != null) {	
				try {
					ILibraryManager libMan = (ILibraryManager)ManagerRegistry.getManagerStartsWith("COMMON.AS400LibraryManager");
					String prdCode = InstalledProduct.getApplCode(1);
					
					currentASPGroup = rootIdentity.getAspGroup();
					// *SYSBAS and *NONE are both looked up under the empty group name.
					if (currentASPGroup.equals("*SYSBAS") || currentASPGroup.equals("*NONE"))
						currentASPGroup = "";
					
					currentInstanceLib = libMan.getRegisteredLibraryName(prdCode, currentASPGroup);
				}
				catch (Throwable t) {
					currentInstanceLib = null;
				}
				
				if (currentInstanceLib != null && !currentInstanceLib.equals(jobdInstanceLib)) {
					return updateLiblInUserIdentity(rootIdentity, libl, rootIdentity.getAspGroup());
				}
			
			}
			
			// Appends to the caller's list object in place and in the description's order, so the
			// caller sees the added libraries too.
			for (int i=0; i<userLibl.length; i++) 
				libl.addLibrary(userLibl[i].trim());
						
			return updateLiblInUserIdentity(rootIdentity, libl, aspGroupName);			
		}
		finally {
			if (as400 != null)
				releaseConnection(as400);
		}
		
	}
	
	@Override
	public UserIdentity updateLiblInUserIdentity(UserIdentity rootIdentity, OS400LibraryList libl, String aspGroupName) throws ResourceUnavailableException {
		// The attributes go on the identity chosen by getIdentity, yet the root identity is
		// returned to the caller.
		UserIdentity local = getIdentity(rootIdentity);
		
		local.setAttribute("os400.library_list", libl);
		local.setAttribute("os400.asp_group", aspGroupName);
		
		return rootIdentity;
	}
	
	/* (non-Javadoc)
	 * @see com.elratia.common.as400.dm.OS400ProfileDM#getLocalLibraryList(com.elratia.common.core.busobj.UserIdentity)
	 */
	@Override
	public OS400LibraryList getLocalLibraryList(UserIdentity rootIdentity) throws ResourceUnavailableException {
		UserIdentity local = getIdentity(rootIdentity);
			
		// Reads the attribute written by updateLiblInUserIdentity, on the same identity that
		// getIdentity chose when it was written.
		return (OS400LibraryList)local.getAttribute("os400.library_list");
	}
	
	@Override
	public String getASPGroupName(UserIdentity rootIdentity) throws ResourceUnavailableException {
		UserIdentity local = getIdentity(rootIdentity);
		
		return (String)local.getAttribute("os400.asp_group");
	}

	
	/**
	 * The root identity itself holds the attributes when it is the no-user marker or when the pool
	 * uses direct connections; otherwise findIdentity supplies the identity to use.
	 */
	private UserIdentity getIdentity(UserIdentity rootIdentity) throws ResourceUnavailableException {
		UserIdentity local = rootIdentity;
		
		AS400ObjectPool pool = (AS400ObjectPool)AS400PoolManager.getInstance().getPool(poolName);
		
		if (!rootIdentity.equals(UserIdentity.NO_USER_SPECIFIED)) {
			if (!pool.getDescriptor().getDirectConnectPool())
				local = findIdentity(rootIdentity);
		}
		
		return local;
	}
	
}
