/*
 * Gives a pooled SecureAS400 connection the same lifecycle and job setup as a plain connection.
 * close returns it to the AS400ObjectPool unless it is marked one-time-use, in which case its
 * services are disconnected. cleanSystemLibl runs RSL042 from the named library and stores that
 * library and the override. A return code of 4 makes each later setupUserLibl call run RSL044
 * after CHGLIBL. setASPGroup maps the requested group and runs SETASPGRP. All program parameters
 * are 10-byte text fields encoded with getCcsid, which honours as400ObjectOverrideCcsid when it is
 * nonzero.
 */
package com.elratia.common.as400.access;

import com.elratia.common.as400.busobj.OS400LibraryList;
import com.elratia.common.as400.ex.CommandExecutionMessage;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.util.ValidationHelper;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.ObjectDoesNotExistException;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.security.auth.ProfileTokenCredential;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WrappedAS400Secure extends SecureAS400 implements WrappedAS400
{
	private static final Logger logger = LogManager.getLogger(WrappedAS400Secure.class);
	private AS400ObjectPool pool;

	protected String sysLibOverride = null;
	protected String rbtsyslib = null;
	/**
	 * Only cleanSystemLibl changes this, and only to false. Once false, it stays false and keeps
	 * the RSL044 step active in setupUserLibl.
	 */
	protected boolean sysLibInQSYSLIBL = true;
	boolean isClosed;
	private boolean isOneTimeUse;
	private String aspGroup;
	/**
	 * Zero is read as "not set" by getCcsid.
	 */
	private int as400ObjectOverrideCcsid;
	private int commandServerCcsidToRestore;

	public WrappedAS400Secure(String system, String username)
	{
		super(system, username);
	}

	public WrappedAS400Secure(String system, String username, String password)
	{
		super(system, username, password);
	}

	public WrappedAS400Secure(String system, ProfileTokenCredential profileToken)
	{
		super(system, profileToken);
	}

	/**
	 * This method returns the AS400 object back to the pool. <strong>Note
	 * Bene:</strong> do not use this AS400 anymore after the call of this
	 * method.
	 * 
	 * jt400's AS400.close() declares no checked exception, so a failure to return the object is
	 * thrown as an IllegalStateException around the ResourceUnavailableException.
	 */
	public void close()
	{
		// Second and later calls return after logging. isClosed stays true even if returning the
		// object to the pool fails below.
		if (isClosed)
		{
			AbstractAS400Manager.logCaller(this, "already closed");
			return;
		}

		isClosed = true;

		// On this path the object is disconnected instead of pooled, and pool is never used.
		if (isOneTimeUse == true)
		{
			AbstractAS400Manager.logCaller(this, "one-time-use closed");
			this.disconnectAllServices();

			return;
		}
		ResourceUnavailableException badThing = null;
		ResourceUnavailableException anotherBadThing = null;

		try
		{
			AbstractAS400Manager.logCaller(this, "secure released");
			pool.returnObject(this);
		}
		catch (Exception ex)
		{
			logger.debug("Unable to return an AS400 object to the pool.", ex);
			// Either way, the caller receives an IllegalStateException that wraps a
			// ResourceUnavailableException with the same message.
			if (ex instanceof ResourceUnavailableException)
				anotherBadThing = (ResourceUnavailableException) ex;
			else
				anotherBadThing = new ResourceUnavailableException("Error returning an AS400 object to the pool.", ex);
		}

		if (anotherBadThing != null)
			throw new IllegalStateException(anotherBadThing.getMessage(), anotherBadThing);

		if (badThing != null)
			throw new IllegalStateException(badThing.getMessage(), badThing);
	}

	public boolean isOneTimeUse()
	{
		return isOneTimeUse;
	}

	public void setOneTimeUse(boolean isOneTimeUse)
	{
		this.isOneTimeUse = isOneTimeUse;
	}

	public void setupUserLibl(OS400LibraryList libl) throws ResourceUnavailableException
	{
		ValidationHelper.checkForNull("LibraryList", libl);

		String chgliblCmd = "CHGLIBL LIBL("+ libl.getLibrariesAsParameter() + ") CURLIB(*CRTDFT)";
		ResourceUnavailableException badThing = null;

		try
		{
			CommandCall cmdCall = new CommandCall(this);

			// A failed CHGLIBL is remembered rather than thrown at once. The optional RSL044 call
			// below still happens, and then the stored error is thrown.
			boolean result = AbstractAS400Manager.runCommand(chgliblCmd, cmdCall, this);

			if (result == false)
			{
				StringBuffer sb = new StringBuffer();
				sb.append("Unable to override User Library List: ");
				sb.append(chgliblCmd);
				sb.append(" \n");

				CommandExecutionMessage[] messages = AbstractAS400Manager.extractMessages(cmdCall, this);
				sb.append(AbstractAS400Manager.messagesToString(messages));

				badThing = new ResourceUnavailableException(sb.toString(), null);
			}
		}
		catch (Exception ex)
		{
			badThing = new ResourceUnavailableException("Unable to override User Library List.", ex);
		}

		// True until cleanSystemLibl sees code 4, so without that earlier call this block never
		// runs.
		if (sysLibInQSYSLIBL == false)
		{
			try
			{
				ProgramCall pc = new ProgramCall(this);

				pc.setProgram("/QSYS.LIB/" + rbtsyslib + ".LIB/RSL044.PGM");
				ProgramParameter[] parms = new ProgramParameter[3];

				parms[0] = new ProgramParameter(1, getStringParm(rbtsyslib));
				parms[1] = new ProgramParameter(1, getStringParm(sysLibOverride));
				parms[2] = new ProgramParameter(1, getStringParm("          "));

				pc.setParameterList(parms);

				if (!pc.run())
				{
					StringBuffer sb = new StringBuffer();
					sb.append("Unable to set system library on server job.");
					sb.append(" \n");

					sb.append(AbstractAS400Manager.messagesToString(pc.getMessageList()));
					logger.trace(sb.toString());
				}
			}
			catch (Throwable ex)
			{
				// RSL044 errors are swallowed at trace level. Only a CHGLIBL failure can make this
				// method throw.
				logger.trace("Error calling program RSL044", ex);
			}

		}

		if (badThing != null)
			throw badThing;
	}

	/**
	 * Returns the ASP group name.
	 * 
	 * @return the ASP group name.
	 */
	public String getAspGroup()
	{
		return aspGroup;
	}

	/**
	 * Set the appropriate ASP Group.
	 * @param aspGroupName
	 * @throws ResourceUnavailableException
	 */
	public void setASPGroup(String aspGroupName) throws ResourceUnavailableException
	{
		// Worked cases: null gives *CURUSR, "*SYSBAS" gives *NONE, and "*CURUSR" after an earlier
		// "GRP1" keeps GRP1, so the command becomes SETASPGRP ASPGRP(GRP1).
		if (aspGroupName == null)
			aspGroup = "*CURUSR";
		else if ("*SYSBAS".equals(aspGroupName))
			aspGroup = "*NONE";
		else if ("*CURUSR".equals(aspGroupName))
		{
			if (aspGroup == null)
				aspGroup = aspGroupName;
		}
		else
			aspGroup = aspGroupName;

		// The mapped group is already stored at this point, so a failing command still leaves
		// getAspGroup returning it.
		String chgliblCmd = "SETASPGRP ASPGRP("+ aspGroup + ")";
		ResourceUnavailableException badThing = null;

		try
		{
			CommandCall cmdCall = new CommandCall(this);

			boolean result = AbstractAS400Manager.runCommand(chgliblCmd, cmdCall, this);

			if (result == false)
			{
				StringBuffer sb = new StringBuffer();
				sb.append("Unable to set the ASP Group: ");
				sb.append(chgliblCmd);
				sb.append(" \n");

				CommandExecutionMessage[] messages = AbstractAS400Manager.extractMessages(cmdCall, this);
				sb.append(AbstractAS400Manager.messagesToString(messages));

				badThing = new ResourceUnavailableException(sb.toString(), null);
			}
		}
		catch (Exception ex)
		{
			badThing = new ResourceUnavailableException("An error occurred while trying to set the ASP Group.", ex);
		}

		if (badThing != null)
			throw badThing;
	}

	public void cleanSystemLibl(String rbtsyslib, String syslibOverride) throws ResourceUnavailableException
	{
		if (rbtsyslib == null)
			throw new NullPointerException("The library name passed in is null.");

		// Saved before RSL042 runs, so a failed call still changes the library returned by
		// getSysLibrary.
		this.rbtsyslib = rbtsyslib;

		ResourceUnavailableException badThing = null;

		try
		{
			ProgramCall pc = new ProgramCall(this);

			pc.setProgram("/QSYS.LIB/" + rbtsyslib + ".LIB/RSL042.PGM");
			ProgramParameter[] parms = new ProgramParameter[3];

			parms[0] = new ProgramParameter(1, getStringParm(rbtsyslib));
			parms[1] = new ProgramParameter(1, getStringParm(syslibOverride));
			// The third parameter is the only one with room for output: 10 bytes holding the
			// return code.
			parms[2] = new ProgramParameter(1, getStringParm("          "), 10);

			pc.setParameterList(parms);

			if (!pc.run())
			{
				StringBuffer sb = new StringBuffer();
				sb.append("Unable to clean up system library on server job.");
				sb.append(" \n");

				sb.append(AbstractAS400Manager.messagesToString(pc.getMessageList()));

				badThing = new ResourceUnavailableException(sb.toString(), null);
			}
			else
			{
				// Reads the output with AS400Text's default CCSID. Only a trimmed "4" changes
				// sysLibInQSYSLIBL.
				AS400Text tc = new AS400Text(10);

				String returnCode = (String) tc.toObject(parms[2].getOutputData());

				if (returnCode != null)
					if (returnCode.trim().equals("4"))
						sysLibInQSYSLIBL = false;
			}
		}
		catch (ObjectDoesNotExistException odnee)
		{
			// A missing RSL042 is not treated as an error. The method completes normally and
			// stores the override.
			logger.debug("Robot/SYSLIB is not installed or needs to be updated on this system.");
		}
		catch (Exception ex)
		{
			badThing = new ResourceUnavailableException("Unable to override the system library list.", ex);
		}

		if (badThing != null)
			throw badThing;

		// Skipped whenever badThing is thrown, so sysLibOverride changes only when no error was
		// recorded.
		this.sysLibOverride = syslibOverride;
	}

	/**
	 * Builds a 10-byte field in the CCSID from getCcsid, so an override set through
	 * setAs400ObjectOverrideCcsid applies to these program parameters.
	 */
	private byte[] getStringParm(String parm)
	{
		int ccsid = this.getCcsid();
		AS400Text text8 = new AS400Text(10, ccsid, this);
		byte[] fmt = new byte[10];
		text8.toBytes(parm, fmt, 0);
		return fmt;
	}

	public void setPool(AS400ObjectPool pool)
	{
		this.pool = pool;
	}

	public AS400ObjectPool getPool()
	{
		return pool;
	}

	public void setAs400ObjectOverrideCcsid(int as400ObjectOverrideCcsid)
	{
		this.as400ObjectOverrideCcsid = as400ObjectOverrideCcsid;
	}
	
	@Override
	public int getCcsid() {
		if (as400ObjectOverrideCcsid != 0) {
			return as400ObjectOverrideCcsid;
		}
		return super.getCcsid();
	}

	public int getCommandServerCcsidToRestore() {
		return commandServerCcsidToRestore;
	}

	public void setCommandServerCcsidToRestore(int commandServerCcsidToRestore) {
		this.commandServerCcsidToRestore = commandServerCcsidToRestore;
	}

	public String getSysLibrary()
	{
		return this.rbtsyslib;
	}

	public void setSysLibrary(String syslib)
	{
		this.rbtsyslib = syslib;
	}

	/**
	 * Resetting to false makes close run its full path again instead of logging "already closed".
	 */
	public void setIsClosed(boolean isClosed) {
		this.isClosed = isClosed;
	}
}
