/*
 * Builds an OS400Server description of the system behind a pooled connection. getServerInfo and
 * getBasicServerInfo each create an empty OS400Server and fill it through loadServerStatus. That
 * method reads system status, three system values, the OS release and auxiliary storage; when
 * deepFetch is set, it also calls two programs in the configured library through the shared pcml
 * object to get PTF IDs and processor data. Failures of individual lookups are logged and
 * collected rather than stopping the load; if any were collected, a BadDataException carrying the
 * partly filled server is thrown, which the public methods wrap in an IOException. Work on pcml is
 * synchronized on it because the system and program path are set on that shared object before each
 * call.
 */
package com.elratia.common.as400.access;

import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.ExceptionErrorList;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.server.busobj.OS400Server;
import com.elratia.common.server.busobj.Server;
import com.elratia.common.server.dm.ServerInfoDM;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.ErrorCompletingRequestException;
import com.ibm.as400.access.ObjectDoesNotExistException;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.access.SystemStatus;
import com.ibm.as400.data.PcmlException;

import java.io.IOException;
import java.text.NumberFormat;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>Title: OS400ServerInfoDMAS400</p>
 * <p>Description: The entry point for retrieving all system information.</p>
 */

public class OS400ServerInfoDMAS400 extends AbstractProgramCallManager implements ServerInfoDM {
	
	private static final Logger logger = LogManager.getLogger(OS400ServerInfoDMAS400.class);

	private static final String PCML_FILE = "com.elratia.common.as400.access.OS400ServerInfoDMAS400";
	private static final String PTF_LIST_PGM_NAME = "RSL070";
	/**
	 * Fixed width of one PTF ID in the program's output, used to slice it.
	 */
	private static final int PTFID_LENGTH = 7;
	private static final String PROC_INF_PGM_NAME = "RSL071";
	/**
	 * Fixed width of one processor entry in the program's output.
	 */
	private static final int PROC_INF_LENGTH = 8;
	/**
	 * Upper bound applied to the reported processor count before the info array is sized.
	 */
	private static final int MAX_PROCESSORS = 256;
	private static final String OS_400_NAME = "OS/400";
	/**
	 * Library that holds both programs; it is used to build each program path and is replaced by
	 * the constructor argument when that argument is not null.
	 */
	private String library = "*LIBL";
	/**
	 * Reads system values through the same named pool as this manager.
	 */
	private SystemValueManager svMgr;
	
	/**
	 * Constructor for OS400ServerInfoDMAS400.
	 * @param nameOfPool - A String value specifying the name of the connection pool that will be sourcing the connection.
	 */
	public OS400ServerInfoDMAS400(String nameOfPool, String library, String managerName) throws PcmlException {
		// The library is also handed to the superclass; a null library leaves the local field at
		// *LIBL.
		super(PCML_FILE, nameOfPool, library, null);
		if (library != null)
			this.library = library;
		ValidationHelper.checkForNull("Manager Name", managerName);
		setName(managerName);
		svMgr = new SystemValueManager(nameOfPool);
	}

	/**
	 * Uses a deep fetch; a BadDataException also surfaces as an IOException, so the partly filled
	 * server can only be reached through its cause.
	 */
	public Server getServerInfo(UserIdentity identity) throws IOException {
		try {
			OS400Server os400Server = new OS400Server();
			
			loadServerStatus(identity, os400Server, true);
			
			return os400Server;
		}
		catch (Exception ex) {
			IOException ioex = new IOException("Unable to retrieve system info.");
			ioex.initCause(ex);
			throw ioex;
		}
	}
	
	/**
	 * Skips the PTF and processor program calls, so the processor count falls back to 1 and the
	 * type to *UNKNOWN.
	 */
	public OS400Server getBasicServerInfo(UserIdentity identity) throws IOException {
		try {
			OS400Server os400Server = new OS400Server();
			
			loadServerStatus(identity, os400Server, false);
			
			return os400Server;
		}
		catch (Exception ex) {
			IOException ioex = new IOException("Unable to retrieve system info.");
			ioex.initCause(ex);
			throw ioex;
		}
	}
	
	private void loadServerStatus(UserIdentity identity, OS400Server os400Server, boolean deepFetch) throws ResourceUnavailableException, BadDataException {
		// Borrowed before the try, so if borrowing throws there is nothing to release.
		WrappedAS400 as400 = borrowConnection(identity);
		try {
		
		SystemStatus systemStatus = null;
		if (as400 instanceof WrappedAS400Secure)
			systemStatus = new SystemStatus((SecureAS400)as400);
		else
			systemStatus = new SystemStatus((AS400)as400);
		
		systemStatus.setCaching(true);
		// With caching on, refreshCache loads the status once, and the storage getter below reads
		// the cached data.
		systemStatus.refreshCache();
		
		os400Server.setName(OS_400_NAME);
		
		os400Server.setHardwareSerialNumber((String)svMgr.getSystemValue("QSRLNBR"));
		os400Server.setModel((String)svMgr.getSystemValue("QMODEL"));
		os400Server.setProcessorFeatureCode((String)svMgr.getSystemValue("QPRCFEAT"));
		
		ExceptionErrorList eeList = new ExceptionErrorList();
		
		String osVersion;
		try {
			Integer vrmData = null;
			if (as400 instanceof WrappedAS400Secure)
				vrmData =((SecureAS400)as400).getVRM();
			else
				vrmData = ((AS400)as400).getVRM();
			
			int version = vrmData.intValue();
			
			StringBuffer vrm = new StringBuffer();
			vrm.append("V");
			// Splits the packed release into its parts; for example 0x00070500 gives 7, then 5,
			// then 0, which yields "V7R5M0".
			vrm.append((version & 0xffff0000) >> 16);
			vrm.append("R");
			vrm.append((version & 0x0000ff00) >> 8);
			vrm.append("M");
			vrm.append(version & 0x000000ff);
			
			osVersion = vrm.toString();
		}
		catch (IOException ex) {
		    logger.debug("Couldn't get OSVersion", ex);
 			// The version falls back to *UNKNOWN and the error is recorded, and the load carries
 			// on.
 			osVersion = "*UNKNOWN";
			eeList.addException(ex);
		}
		catch (AS400SecurityException ex) {
		    logger.debug("Couldn't get OSVersion", ex);
 			osVersion = "*UNKNOWN";
			eeList.addException(ex);
		}
		
		os400Server.setOSVersion(osVersion);
		
		// Retrieve the total auxiliary storage.
		try {
			int memoryInMB = systemStatus.getTotalAuxiliaryStorage();
			// Formatted with the default locale's grouping; for example 1234567 becomes "1,234,567
			// MB" in an English locale.
			os400Server.setPhysicalMemory(NumberFormat.getInstance().format(memoryInMB) + " MB");
		}
		catch (ObjectDoesNotExistException ex) {
		    logger.debug("Couldn't get Total Auxiliary Storage", ex);
			eeList.addException(ex);
		}
		catch (IOException ex) {
		    logger.debug("Couldn't get Total Auxiliary Storage", ex);
			eeList.addException(ex);
		}
		catch (InterruptedException ex) {
		    logger.debug("Couldn't get Total Auxiliary Storage", ex);
			eeList.addException(ex);
		}
		catch (ErrorCompletingRequestException ex) {
		    logger.debug("Couldn't get Total Auxiliary Storage", ex);
			eeList.addException(ex);
		}
		catch (AS400SecurityException ex) {
		    logger.debug("Couldn't get Total Auxiliary Storage", ex);
			eeList.addException(ex);
		}
		catch (NullPointerException ex) {
		    logger.debug("Couldn't get Total Auxiliary Storage", ex);
			eeList.addException(ex);
		}
		
		String[] ptfs = null;
			
		if (deepFetch) {
			// Retrieve the PTF level information
			try {
				ptfs = getPTFs(as400);
			}
			catch (ResourceUnavailableException ex) {
			    logger.debug("Couldn't get the PTF Levels", ex);
				// A one-element message array is stored in place of the PTF list, and the error is
				// still recorded.
				ptfs = new String[1];
				ptfs[0] = "Could not retrieve PTF Levels";
				eeList.addException(ex);
			}
			os400Server.setPTFLevel(ptfs);
		}
		
		ProcInfo pi = null;
		
		if (deepFetch) {
			try {
				pi = getProcInfo(as400);
			}
			catch (ResourceUnavailableException ex) {
				// We'll leave pi as null to trigger the default behavior.
				eeList.addException(ex);
			}
		}
		
		// pi is null both on a basic fetch and when the processor call failed, so both cases get
		// the same defaults.
		if (pi != null) {
			os400Server.setNumberOfProcessors(pi.getCount());
			os400Server.setProcessorType(pi.getInfo());
		}
		else {
			os400Server.setNumberOfProcessors(1);
			os400Server.setProcessorType(new String[]{"*UNKNOWN"});
		}
		
		// Thrown only after every field has been set, so the exception carries all the data that
		// could be loaded.
		if (eeList.getErrorCount() > 0)
			throw new BadDataException("Could not load all data for OS400Server", os400Server, eeList);
		}
		finally {
			// The connection is released on every path, including when an exception is thrown.
			if (as400 != null)
				releaseConnection(as400);
		}
	}
	
	private String[] getPTFs(WrappedAS400 as400) throws ResourceUnavailableException {
		String[] ptfIDs;
		
		try {
			synchronized(pcml) {
				if (as400 instanceof WrappedAS400Secure)
					pcml.setSystem((SecureAS400)as400);
				else
					pcml.setSystem((AS400)as400);
				
				// For example, library "MYLIB" gives "/QSYS.LIB/MYLIB.LIB/RSL070.PGM".
				String path = "/QSYS.LIB/" + library.trim() + ".LIB/" + PTF_LIST_PGM_NAME + ".PGM";
				
				pcml.setPath(PTF_LIST_PGM_NAME, path);
				doCall(PTF_LIST_PGM_NAME);
					
				String ptfs = (String)pcml.getValue(PTF_LIST_PGM_NAME + ".ptfs");
				
				// Trailing blanks are trimmed before the integer division; for example 21
				// characters give 3 IDs, and a partial ID at the end is dropped.
				int numPtfs = (ptfs.trim().length() / PTFID_LENGTH);
				
				ptfIDs = new String[numPtfs];
				
				for (int i = 0; i < numPtfs; i++)
					ptfIDs[i] = ptfs.substring(i * PTFID_LENGTH, (i+1) * PTFID_LENGTH);
			}
		}
		catch (Exception ex) {
			String errorText = "Error retrieving PTFs.";
			throw new ResourceUnavailableException(errorText, ex);
		}
		return ptfIDs;
	}
	
	private ProcInfo getProcInfo(WrappedAS400 as400) throws ResourceUnavailableException {
		int count;
		
		try {
			synchronized(pcml) {
				if (as400 instanceof WrappedAS400Secure)
					pcml.setSystem((SecureAS400)as400);
				else
					pcml.setSystem((AS400)as400);
				
				String path = "/QSYS.LIB/" + library.trim() + ".LIB/" + PROC_INF_PGM_NAME + ".PGM";
				
				pcml.setPath(PROC_INF_PGM_NAME, path);
				doCall(PROC_INF_PGM_NAME);
				count = pcml.getIntValue(PROC_INF_PGM_NAME + ".count");
				
				logger.trace("getProcInfo: Processor count " + count);
				
				// The count is capped at 256, so at most that many entries are sliced.
				if (count > MAX_PROCESSORS)
					count = MAX_PROCESSORS;
				
				String allInfo  = (String)pcml.getValue(PROC_INF_PGM_NAME + ".info");
				int length = allInfo.length();
				
				logger.trace("getProcInfo: allInfo " + allInfo);
				logger.trace("getProcInfo: length " + length);
				
				if (count > 0 && allInfo != null)
				{
					String[] info = new String[count];
					for (int i = 0; i < count; i++)
					{
						// When the text runs out, the last entry takes the remainder and the loop
						// stops, leaving any later entries null; for example, count 3 with length
						// 20 gives [0,8), [8,16) and [16,20).
						if(((i+1) * PROC_INF_LENGTH) > length){
							info[i] = allInfo.substring(i * PROC_INF_LENGTH);
							break;
						}
						else{	
							info[i] = allInfo.substring(i * PROC_INF_LENGTH, (i+1) * PROC_INF_LENGTH);
						}
					}
					if(allInfo == null || info == null)
					{
						info = new String[1];
						info[0] = "Not Available";
						logger.debug("The processor information could not be retrieved.");
					}
					
					return new ProcInfo(count, info);
				}
				else {
					// A count of zero or less becomes an exception here, which the outer catch
					// wraps again.
					String errorText = "Error retrieving processor information.";
					throw new ResourceUnavailableException(errorText);
				}
			}
		}
		catch (Exception ex) {
			String errorText = "Error retrieving processor information.";
			throw new ResourceUnavailableException(errorText, ex);
		}
	}
	
	/**
	 * Pairs the capped processor count with the sliced entries; the count can exceed the number of
	 * filled entries.
	 */
	class ProcInfo {
		final int count;
		final String[] info;
		
		public ProcInfo(int count, String[] info) {
			this.count = count;
			this.info = info;
		}
		
		public int getCount() {
			return count;
		}
		
		public String[] getInfo() {
			return info;
		}
	}
}
