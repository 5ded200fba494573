/*
 * Drains a queue of fixed-layout legacy data queue records on an AS400 and turns each record into
 * network actions. loadCommQueueEntries pads each converted record to 4096 characters and passes
 * it to processDataQueueData. That method builds a LegacyDQEntry through getLegacyDQEntry and a
 * layout parser, then picks a registered ILegacyDQParser by the entry's type. An entry becomes a
 * command sent to a remote node peer, a row in a queue file for nodes below release 10, or status
 * and data replication requests sent to the current host. A true result deletes the entry from the
 * queue and false leaves it for the next pass, while disconnectedNodesMap records nodes that
 * failed during the current pass.
 */
package com.elratia.network.module.dm;

import com.elratia.common.as400.access.AbstractAS400Manager;
import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.CachingDataSet;
import com.elratia.common.core.monitor.StatisticsDM;
import com.elratia.common.core.network.DataReplicationRequest;
import com.elratia.common.core.network.LegacyDQEntry;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.StatusMessage;
import com.elratia.common.core.network.StatusMessageAM;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.Convert;
import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.RelMod;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.console.CrossSystemRedirectionCommand;
import com.elratia.common.tl.console.CrossSystemUpdateCommand;
import com.elratia.common.tl.console.ReplyHistoryCommand;
import com.elratia.common.tl.ex.EnvelopeException;
import com.elratia.common.tl.ex.NotConnectedException;
import com.elratia.common.tl.ex.NotUniqueException;
import com.elratia.common.tl.ex.UndeliverableEnvelopeException;
import com.elratia.common.tl.monitor.MonitorThresholdCommand;
import com.elratia.common.tl.network.ILegacyDQParser;
import com.elratia.common.tl.processor.CommandResponse;
import com.elratia.common.tl.schedule.CrossSystemReactivityCommand;
import com.elratia.network.core.busobj.CommQueueRequest;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.Status;
import com.elratia.network.core.busobj.StatusRequest;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.common.StatusCommand;
import com.elratia.network.core.dm.CharConverterAM;
import com.elratia.network.core.dm.CommQueueRequestDM;
import com.elratia.network.core.dm.DependentReactiveJobStatusDM;
import com.elratia.network.core.dm.LegacyDQProcessingAM;
import com.elratia.network.core.dm.LegacyDQProcessingThreadDM;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.QueuedCommunicationsDM;
import com.elratia.network.module.LegacyDQProcessingThread;
import com.elratia.network.module.StatusAcknowledgementCommand;
import com.elratia.network.module.StatusAcknowledgementProcessor;
import com.elratia.network.module.StatusAcknowledgementResponse;
import com.elratia.network.module.StatusProcessor;
import com.elratia.network.module.StatusReplyErrorCommand;
import com.elratia.network.module.StatusReplyErrorProcessor;
import com.elratia.network.module.StatusReplyErrorResponse;
import com.elratia.network.module.StatusResponse;
import com.elratia.network.peer.HostPeer;
import com.elratia.network.peer.NodeConfig;
import com.elratia.network.peer.NodePeer;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements the legacy queue manager on the AS400 base manager. Instances keep state between
 * calls in two maps, so one instance's passes share the escalation cache and the per-pass
 * disconnected-node list.
 */
public class LegacyDQProcessingAMAS400 extends AbstractAS400Manager implements LegacyDQProcessingAM {

	/**
	 * Caches escalation flags per node and severity under keys of the form trimmed system name, a
	 * dot, then 100, 200 or 300, for example "SYS1.200". It is created lazily in
	 * isSendMonitorStatus and nothing in this class clears it.
	 */
	private HashMap<String, Boolean> monitorFlagsMap;
	/**
	 * Names of target systems whose sends failed during the current pass, stored as both key and
	 * value. loadCommQueueEntries clears it at the start of every pass. The type 2 and type 4
	 * branches check it, so later entries for a failed node return false and stay queued rather
	 * than waiting on the same dead peer again.
	 */
	private HashMap<String, String> disconnectedNodesMap;
	/**
	 * Sentinel returned by getLegacyDQEntry for records that need no work. processDataQueueData
	 * compares against it with ==, so only this exact instance means consume and delete; an
	 * equal-looking entry built elsewhere would not match.
	 */
	private static final LegacyDQEntry NULL_DQ_ENTRY = new LegacyDQEntry(new byte[0], new String(), 0);
	/**
	 * Holds MAX_DATA_SIZE space characters, built once in the constructor and appended to every
	 * converted record so that fixed substring offsets never run past the end.
	 */
	private String bigEmptyString = null;
	/**
	 * Length every converted record is padded or cut to. The status data windows in
	 * getLegacyDQEntry end at or before it, for example offset 59 plus size 4037 is exactly 4096.
	 */
	private static final int MAX_DATA_SIZE = 4096;

	private static Logger logger = LogManager.getLogger(LegacyDQProcessingAMAS400.class);

	public LegacyDQProcessingAMAS400(String pool, String networkLibrary) {
		super(pool, networkLibrary);
		this.setName("NETWORK.LegacyDQProcessingAM");

		// Setup the big empty string once and save the results for reuse...
		byte[] byteArray = new byte[MAX_DATA_SIZE];
		// Byte 32 is the space character in ASCII-compatible charsets, so new String on this array
		// gives 4096 spaces to use as padding.
		Arrays.fill(byteArray, (byte) 32);
		bigEmptyString = new String(byteArray);

	}

	/**
	 * Runs one polling pass over the communications queue. Any exception from loadCommQueueEntries
	 * is logged and swallowed here, so a failing pass does not propagate to the thread that calls
	 * this on each poll.
	 */
	@Override
	public void processCommQueueEntries(LegacyDQProcessingThreadDM monitor,
			DependentReactiveJobStatusDM dependentReactiveJobStatusDM, QueuedCommunicationsDM queuedCommunicationsDM,
			CommQueueRequestDM cqManager, CharConverterAM charConverterAM, boolean isNodeOnPrimary, boolean isHost,
			String prodLib, int waitTime) {

		ProductInstanceDM productInstanceDM = (ProductInstanceDM) ManagerRegistry
				.getManagerStartsWith("NETWORK.ProductInstanceDM");
		WrappedAS400 sharedAs400 = null;
		try {

			logger.debug("Looking for Communications Queue Entries...");
			loadCommQueueEntries(monitor, dependentReactiveJobStatusDM, queuedCommunicationsDM, cqManager,
					charConverterAM, isNodeOnPrimary, isHost, waitTime);

		} catch (Exception ex) {
			logger.error("Error loading Communications Queue Entries.", ex);
		}

		if (sharedAs400 != null) {
			try {
				if (logger.isTraceEnabled()) {
					logger.trace("About to close the shared AS400.");
				}
				sharedAs400.close();
			} catch (ResourceUnavailableException ex) {
				logger.debug("Could not close the connection.");
			}
		}

	}

	/**
	 * Loads every queued request, processes each one in list order, then deletes only those whose
	 * processing returned true or threw. Entries that returned false are left in the queue and are
	 * seen again on the next pass.
	 */
	private void loadCommQueueEntries(LegacyDQProcessingThreadDM monitor,
			DependentReactiveJobStatusDM dependentReactiveJobStatusDM, QueuedCommunicationsDM queuedCommunicationsDM,
			CommQueueRequestDM cqManager, CharConverterAM charConverterAM, boolean isNodeOnPrimary, boolean isHost,
			int waitTime) {

		DataSet cgEntries = null;
		int count = 0;
		int processedCount = 0;
		int unProcessedCount = 0;
		int j = 0;
		int k = 0;

		try {
			try {
				// If the list cannot be read the method returns at once; the finally block then
				// finds cgEntries null and closes nothing.
				cgEntries = cqManager.getList();
			} catch (ResourceUnavailableException ex) {
				logger.error("Unable to process Communication Queue Entries");
				return;
			}
			// The CachingDataSet wrapper supplies the size and the indexed get used by the loop
			// below.
			CachingDataSet cds = new CachingDataSet(cgEntries);
			count = cds.size();

			// Both work arrays are sized to the full count because every entry lands in exactly
			// one of them; j and k are the next free slot in each.
			CommQueueRequest[] workProcessedList = new CommQueueRequest[count];
			CommQueueRequest[] workUnProcessedList = new CommQueueRequest[count];

			if (logger.isDebugEnabled()) {
				if (count > 0) {
					logger.debug("Found " + count + " Communications Queue Entries.");
				} else {
					logger.debug("No Communications Queue Entries were found.");
					return;
				}
			}

			// Resetting the map here limits a node's skipped state to one pass, so a node that
			// failed last pass is tried again now.
			if (disconnectedNodesMap == null) {
				disconnectedNodesMap = new HashMap<String, String>();
			} else {
				disconnectedNodesMap.clear();
			}

			for (int i = 0; i < count; i++) {

				// Activity is stamped before each entry. On shutdown the loop breaks, and entries
				// not yet visited are in neither list, so they are not deleted and remain queued.
				monitor.updateLastActivityTime();
				if (monitor.isShuttingDown()) {
					logger.info("Shutdown Requested.");
					break;
				}
				boolean processed = false;

				if (logger.isDebugEnabled()) {
					logger.debug("Processing Communications Queue Entry #" + (i + 1) + " of #" + count);
				}

				CommQueueRequest o = (CommQueueRequest) cds.get(i);

				String dataString = "";
				try {
					// The entry's own CCSID selects the character conversion. If conversion
					// throws, dataString stays "" and becomes 4096 spaces after padding below.
					dataString = charConverterAM.byteArrayToString(o.getData(), o.getCCSID());
					logger.trace("DataString = " + dataString);
				} catch (Exception ex) {
					logger.error("Error converting Communications Queue Entry #" + (i + 1), ex);
					processed = true;
				}

				// Pads then cuts to exactly 4096 characters. For example "ABC" becomes "ABC"
				// followed by 4093 spaces, and a 5000-character string loses its last 904
				// characters.
				dataString = (dataString + bigEmptyString).substring(0, MAX_DATA_SIZE);
				if (logger.isDebugEnabled()) {
					logger.debug("Communications Queue Entry #" + (i + 1) + " is:  " + dataString);
				}

				// Builds a two-digit hex dump only at trace level. A byte of -1 becomes 255 and
				// prints "ff"; a byte of 10 prints "a" and is padded to "0a".
				if (logger.isTraceEnabled()) {
					byte[] dataBytes = o.getData();
					StringBuffer hexString = new StringBuffer();
					for (int x = 0; x < dataBytes.length; x++) {
						int z = dataBytes[x];
						if (z < 0)
							z += 256;
						String s = Integer.toHexString(z);
						if (s.length() < 2) {
							hexString.append('0');
						}
						hexString.append(s);
					}
					logger.trace("Communications Queue Entry #" + (i + 1) + " hex value is:  " + hexString);
				}

				// The raw bytes are copied into a buffer of at least 4096 bytes, so the byte-offset
				// reads in the parsers (such as 244..251 or 100..103) land on zero bytes instead of
				// running past a short array. Longer data gets a buffer of its own length.
				byte[] dataBytes = new byte[Math.max(MAX_DATA_SIZE, o.getData().length)];
				// Only the original length is copied, so any bytes beyond it up to 4096 stay zero.
				System.arraycopy(o.getData(), 0, dataBytes, 0, o.getData().length);
				try {
					// Any Throwable, including the ResourceUnavailableException raised when a
					// parser is not registered, marks the entry processed, so it is deleted
					// instead of retried.
					processed = processDataQueueData(monitor, dependentReactiveJobStatusDM, queuedCommunicationsDM,
							charConverterAM, isNodeOnPrimary, dataString, dataBytes, o.getBinaryData(), o.getCCSID(),
							isHost, waitTime);
				} catch (Throwable ex) {
					logger.error("Error processing Communications Queue Entry #" + (i + 1), ex);
					processed = true;
				}

				// The processed flag decides the entry's fate: processed entries are collected for
				// deletion and the rest stay in the queue.
				if (processed) {
					workProcessedList[j] = o;
					logger.trace("Processed entry with oid = " + o.getObjectIDInt());
					j++;
					processedCount++;
				} else {
					workUnProcessedList[k] = o;
					k++;
					unProcessedCount++;
				}
			} // for end
			logger.debug("Creating lists of unprocessed & processed Communications Queue Entries.");
			logger.debug("Processed CQ Entries = " + processedCount);
			logger.debug("UnProcessed CQ Entries = " + unProcessedCount);
			// Copies the filled prefix of each work array into arrays of exact size. For example
			// with 5 entries and 3 processed, processedList gets workProcessedList[0..2] and
			// unProcessedList gets workUnProcessedList[0..1].
			CommQueueRequest[] processedList = new CommQueueRequest[processedCount];
			CommQueueRequest[] unProcessedList = new CommQueueRequest[unProcessedCount];

			// Unprocessed entries are only logged; they are not deleted, which is what leaves them
			// in the queue to be sent again next pass.
			for (int i = 0; i < unProcessedCount; i++) {
				if (workUnProcessedList[i] != null) {
					unProcessedList[i] = workUnProcessedList[i];
					logger.warn("Communications Queue Entry " + unProcessedList[i].getObjectIDInt()
							+ " has not been processed by the Host.  The request will be re-sent.");
				}
			}

			for (int i = 0; i < processedCount; i++) {
				if (workProcessedList[i] != null) {
					processedList[i] = workProcessedList[i];
					if (logger.isDebugEnabled()) {
						logger.debug("Communications Queue Entry " + processedList[i].getObjectIDInt()
								+ " has been processed.");
					}
				}
			}
			try {
				if (processedCount > 0) {
					// Deletion runs once for the whole batch and is skipped when nothing was
					// processed. If it throws, all processed entries stay in the queue and will be
					// handled again next pass.
					cqManager.deleteByList(processedList);

				}
				if (logger.isDebugEnabled()) {
					logger.debug("Deleted " + processedCount + " Communications Queue Entries.");
				}
			} catch (Exception ex) {
				logger.error("Error deleting Communications Queue Entries.  Entries may be re-processed. Processed "
						+ processedCount + " entries.", ex);
			}

		} catch (Exception ex) {
			logger.error("An error occurred retrieving Communications Queue Entries.", ex);
		} finally {
			// Runs on every exit path, including the early returns and the shutdown break, so the
			// data set is closed once the pass ends.
			if (cgEntries != null) {
				try {
					cgEntries.close();
				} catch (DataSetException ex) {
					logger.debug("Unable to close the CQ Entries data set.");
				}
			}
		}
	}

	/**
	 * Appends raw entry bytes for a target system to the dependent status file through the given
	 * manager; used for targets below release 10 in processCrossSystemReactivity.
	 */
	@Override
	public boolean addDependentStatusEntry(DependentReactiveJobStatusDM dependentReactiveJobStatusDM,
			String productLibrary, String toSystem, byte[] byteArray) {
		return dependentReactiveJobStatusDM.addDependentStatusEntry(productLibrary, toSystem, byteArray);
	}

	/**
	 * Appends raw entry bytes for a target system to the queued communications file; used by the
	 * console reply, update and redirection paths for targets below release 10.
	 */
	@Override
	public boolean addCommQueueEntry(QueuedCommunicationsDM queuedCommunicationsDM, String prodLibrary, String toSystem,
			byte[] byteArray) {
		return queuedCommunicationsDM.addCommQueueEntry(prodLibrary, toSystem, byteArray);
	}

	/**
	 * Handles one padded record and returns whether it may be deleted from the queue. It first
	 * builds the entry, then dispatches on type to a parser found by registry key, and finally
	 * creates data replication and status requests when the entry's flags ask for them. Types 4
	 * and 5 and failing type 2 sends can return early.
	 */
	public boolean processDataQueueData(LegacyDQProcessingThreadDM monitor,
			DependentReactiveJobStatusDM dependentReactiveJobStatusDM, QueuedCommunicationsDM queuedCommunicationsDM,
			CharConverterAM charConverterAM, boolean isNodeOnPrimary, String dataString, byte[] data, byte[] binaryData,
			int dataCCSID, boolean isHost, int waitTime) throws ResourceUnavailableException {

		int type = -1;

		LegacyDQEntry dqe = null;

		try {
			// A null entry means the record could not be parsed or had an unknown file name, so
			// false keeps it queued; the NULL_DQ_ENTRY sentinel marks END and NETPRDPOLL records,
			// which are consumed with true.
			dqe = getLegacyDQEntry(monitor, charConverterAM, data, dataString, dataCCSID, binaryData);

			if (dqe == null) {
				logger.error(
						"Unable to create Data Queue Entry from Data Queue Data...  Request cannot be processed at this time!");
				return false;
			}
			if (dqe == NULL_DQ_ENTRY) {
				logger.debug("Consuming a Data Queue Entry that requires no further processing.");
				return true;
			}
		} catch (Exception ex) {
			logger.warn("Error creating Data Queue Entry from Data Queue Data...  Request cannot be processed at this time!",
					ex);
			return false;
		}

		ILegacyDQParser mgr = null;
		type = dqe.getType();
		logger.debug("Data Queue entry type is: " + dqe.getTypeString());
		if ((type == 4) || (type == 3)) {
			// Console: 4 = cross-system function, 3 = status
			mgr = (ILegacyDQParser) ManagerRegistry.getManager("CONSOLE_DQParser");
			// A missing parser throws out of this method; loadCommQueueEntries catches it as a
			// Throwable and counts the entry processed, so it is deleted.
			if (mgr == null) {
				String errorMessage = "Unable to get a Robot Console Legacy DQ Parser Manager - Product may not be installed!";
				logger.error(errorMessage);
				throw new ResourceUnavailableException(errorMessage);
			}
			// The registry returns a shared parser, so its library name is set from the monitor's
			// product library on every entry before use.
			mgr.setLibraryName(monitor.getProductLibrary("CON"));
			logger.trace("LegacyDQProcessingThread: Using parser CONSOLE_DQParser");
			if (type == 4) {
				// A node marked disconnected earlier in this pass is not contacted again; false
				// keeps the entry for the next pass.
				if (disconnectedNodesMap != null && disconnectedNodesMap.containsKey(dqe.getToSystem())) {
					logger.warn("Unable to process Robot Console Cross-System Message Redirection request...Node "
							+ dqe.getToSystem() + " is not connected!");
					return false;
				}
				try {
					boolean processed = false;
					// Type 4 returns here with the dispatch result and never reaches the status or
					// replication step below.
					processed = proccessCrossSystemFunction(monitor, queuedCommunicationsDM, mgr, dqe, waitTime);
					return processed;
				} catch (ActionFailedException ex) {
					logger.warn(
							"Unable to process Robot Console Cross-System Message Redirection request at this time!",
							ex);
					return false;
				} catch (Exception ex) {
					logger.error("Error processing Robot Console Cross-System Message Redirection request!", ex);
					return false;
				}
			}
			if (type == 3) {
				// Type 3 falls through after this, and because getLegacyDQEntry marks every type 3
				// entry as needing data replication, the replication result decides its outcome.
				processConsoleStatusLegacyDQ(monitor, dqe, mgr);
			}
		} else if ((type == 2) || (type == 1)) {
			// Schedule: 2 = cross-system reactivity, 1 = status
			mgr = (ILegacyDQParser) ManagerRegistry.getManager("SCHEDULE_DQParser");
			if (mgr == null) {
				String errorMessage = "Unable to get a Robot Schedule Legacy DQ Parser Manager - Product may not be installed!";
				logger.error(errorMessage);
				throw new ResourceUnavailableException(errorMessage);
			}
			mgr.setLibraryName(monitor.getProductLibrary("RBT"));
			if (type == 2) {
				logger.debug("Data Queue Entry is a Robot Schedule Cross-System Reactivity request");
				if (disconnectedNodesMap != null && disconnectedNodesMap.containsKey(dqe.getToSystem())) {
					logger.warn("Unable to process Robot Schedule Cross-System Reactivity request...Node "
							+ dqe.getToSystem() + " is not connected!");
					return false;
				}
				try {
					// On normal return the entry falls through; type 2 needs neither status nor
					// replication, so it returns true and is deleted. Only an exception here
					// records the node as disconnected and returns false.
					processCrossSystemReactivity(monitor, dependentReactiveJobStatusDM, mgr, dqe, waitTime);
				} catch (ActionFailedException ex) {
					logger.warn("Unable to process Robot Schedule Cross-System Reactivity request at this time!", ex);
					// The map may still be null when processDataQueueData is called before any
					// pass has created it, so it is created on demand here and in the other
					// failure paths.
					if (disconnectedNodesMap == null) {
						disconnectedNodesMap = new HashMap<String, String>();
					}
					disconnectedNodesMap.put(dqe.getToSystem(), dqe.getToSystem());
					return false;
				} catch (Exception ex) {
					logger.error("Error processing Robot Schedule Cross-System Reactivity request!", ex);
					if (disconnectedNodesMap == null) {
						disconnectedNodesMap = new HashMap<String, String>();
					}
					disconnectedNodesMap.put(dqe.getToSystem(), dqe.getToSystem());
					return false;
				}
			}
			if (type == 1) {
				logger.debug("Data Queue Entry is a Robot Schedule Status");
			}
		} else if (type == 5) {
			// Monitor statistic
			if (isHost || isNodeOnPrimary) {

				mgr = (ILegacyDQParser) ManagerRegistry.getManager("MONITOR_DQParser");
				if (mgr == null) {
					String errorMessage = "Unable to get a Robot Monitor Legacy DQ Parser Manager - Product may not be installed!";
					logger.error(errorMessage);
					throw new ResourceUnavailableException(errorMessage);
				}
				mgr.setLibraryName(monitor.getProductLibrary("MTR"));
				logger.debug("Data Queue Entry is a Robot Monitor Statistic");
				try {
					// processMonitorData can switch statusRequired to true when the node escalates
					// the command's severity, which makes the status step below send a status
					// request.
					processMonitorData(monitor, charConverterAM, mgr, dqe);
				} catch (Exception ex) {
					logger.error("Error processing Robot Monitor Statistic request!", ex);
					return false;
				}

			} else {
				logger.debug(
						"Node is not connected to primary host...   Cannot process Robot Monitor statistics.");
				return false;
			}
		} else if (type == 6) {
			// SAVE status
			mgr = (ILegacyDQParser) ManagerRegistry.getManager("SAVE_DQParser");
			if (mgr == null) {
				String errorMessage = "Unable to get a Robot SAVE Legacy DQ Parser Manager - Product may not be installed!";
				logger.error(errorMessage);
				throw new ResourceUnavailableException(errorMessage);
			}
			mgr.setLibraryName(monitor.getProductLibrary("RBS"));
			logger.debug("Data Queue Entry is a Robot SAVE Status");
		} else if (type == 0) {
			// Network status
			mgr = (ILegacyDQParser) ManagerRegistry.getManager("NETWORK_DQParser");
			logger.debug("Data Queue Entry is a Robot Network Status");
		} else {
			// Any type outside 0 to 6 returns true, so the entry is deleted rather than retried.
			logger.warn("Legacy Data Queue Entry has UNKNOWN type...unable to parse Data Queue Entry.");
			logger.debug("Legacy Data Queue Entry record data: " + dqe.getRecordData());
			return true;
		}

		// Entries needing neither status nor replication, for example type 2 and successful type 5
		// without escalation, are done and may be deleted.
		if ((!dqe.isStatusRequired()) && (!dqe.isDataReplicationRequired())) {
			logger.debug("No status is required...");
			return true;
		}

		// The result follows these cases: replication only returns the replication result; status
		// only returns true after the send attempt, since createStatusRequests logs its own
		// failures; both returns the replication result; an exception in either returns false.
		boolean processed = false;
		if (dqe.isDataReplicationRequired()) {
			try {
				logger.debug("Attempting to create data replication requests...");
				processed = createDataReplicationRequests(monitor, mgr, dqe, isHost);
			} catch (Exception ex) {
				logger.error("Error creating Data Replication Request for Data Queue Entry!", ex);
				return false;
			}
		}

		if (dqe.isStatusRequired()) {
			try {
				logger.debug("Attempting to create status requests...");
				createStatusRequests(monitor, mgr, dqe, waitTime);
				if (!dqe.isDataReplicationRequired()) {
					processed = true;
				}
			} catch (Exception ex) {
				logger.error("Error creating Status Request for Data Queue Entry!", ex);
				return false;
			}
		}
		return processed;
	}

	/**
	 * Feeds a monitor statistic record to the statistics manager, writes the threshold command's
	 * flags back into the status data, and escalates to a status when the node's flags allow it.
	 * Errors are logged and never thrown; a failed command parse stops the method early.
	 */
	private void processMonitorData(LegacyDQProcessingThreadDM monitor, CharConverterAM charConverterAM,
			ILegacyDQParser mgr, LegacyDQEntry dqe) {
		StatisticsDM statisticsDM = (StatisticsDM) ManagerRegistry.getManager("MONITOR.StatisticsDM");
		try {
			// Statistics are recorded first, so they are kept even when the threshold command
			// below cannot be built.
			statisticsDM.process(dqe.getRecordData());
		} catch (Exception ex) {
			logger.error("Error processing Robot Monitor statistic.", ex);
		}
		MonitorThresholdCommand cmd = null;
		try {
			// Without a threshold command there are no flags or severity, so the method stops
			// before updating the record and before PC graph processing.
			cmd = (MonitorThresholdCommand) mgr.getCommand(dqe);
		} catch (Exception ex) {
			logger.debug("Couldn't get MonitorThresholdCommand.", ex);
			return;
		}

		if (logger.isTraceEnabled()) {
			logger.trace("Current dataqueue record data is " + dqe.getStatusDataAsString().substring(0, 69));
		}

		// Update dqe dataqueue record with flags
		String rcd = dqe.getStatusDataAsString();
		// Replaces the nine characters at positions 60 through 68 with the flags string. A
		// nine-character flags string leaves the record length unchanged; any other length shifts
		// every later offset.
		String updRcd = rcd.substring(0, 60) + cmd.getFlags() + rcd.substring(69);
		dqe.setStatusDataAsString(updRcd);
		try {
			// The edited string is converted back with the entry's CCSID into the status data
			// bytes, so the byte and string forms of the status data agree.
			dqe.setStatusData(charConverterAM.stringToByteArray(dqe.getStatusDataAsString(), dqe.getStatusData(),
					dqe.getCcsid()));
		} catch (Exception ex) {
			logger.error("Error converting Monitor Status data", ex);
		}

		if (logger.isTraceEnabled()) {
			logger.trace("Updated dataqueue record data to " + dqe.getStatusDataAsString().substring(0, 69));
		}

		int severity_value = 0;
		String message = cmd.getMessageText();
		String messageID = cmd.getMessageID();
		String severity = cmd.getSeverity(); // I, W, or A
		String statusSeverity = null; // 30, 20, 10
		String messageSeverity = null; // IN, WR, AT

		if ("I".equals(severity)) {
			severity_value = 100;
			statusSeverity = "30";
			messageSeverity = "IN";
		} else if ("W".equals(severity)) {
			severity_value = 200;
			statusSeverity = "20";
			messageSeverity = "WR";
		} else if ("A".equals(severity)) {
			severity_value = 300;
			statusSeverity = "10";
			messageSeverity = "AT";
		}

		// An unrecognised severity leaves severity_value at 0, so no escalation happens and
		// processPCGraph still runs with a null message severity.
		if (severity_value > 0) {
			if (logger.isTraceEnabled()) {
				logger.trace("Monitor wants to send message " + message + " with severity " + statusSeverity
						+ " and message severity " + messageSeverity);
			}

			// Escalation puts the monitor message into the long description and sets
			// statusRequired, which drives the status request later in processDataQueueData.
			if (isSendMonitorStatus(monitor, dqe.getFromSystem(), severity_value) == true) {
				dqe.setLongDescription(message);
				dqe.setStatusSeverity(statusSeverity);
				dqe.setStatusRequired(true);
			} else {
				if (logger.isTraceEnabled()) {
					logger.trace("...but Node isn't escalating those statuses.");
				}
			}
		}

		try {
			statisticsDM.processPCGraph(dqe, messageSeverity, message, messageID);
		} catch (Exception ex) {
			logger.error("Error sending data to PC Graphing", ex);
		}

	}

	/**
	 * Delivers a console cross-system reply to the target node. Nodes at release 10 or later get a
	 * ReplyHistoryCommand over the peer network; older nodes get the raw entry bytes through
	 * addCommQueueEntry. A null RelMod does nothing, and the caller then counts the entry handled.
	 */
	private void processCrossSystemReply(LegacyDQProcessingThreadDM monitor,
			QueuedCommunicationsDM queuedCommunicationsDM, ILegacyDQParser mgr, LegacyDQEntry dqe, int responseWaitTime)
					throws ActionFailedException {
		RelMod nodeRelMod = monitor.getNodeRelMod(dqe.getToSystem(), "CON");
		if (nodeRelMod != null) {
			logger.debug("Target Node version is " + nodeRelMod);
			// The release number alone chooses between a direct peer command and the queue file
			// path.
			if (nodeRelMod.getRelease() >= 10) {
				SystemObject so = null;
				try {
					so = monitor.getSystemObjectByName(dqe.getToSystem());
				} catch (Exception ex) {
					logger.warn("Error determining destination for Robot Console Cross-System Message Reply.", ex);
				}
				if (so == null) {
					logger.error("Couldn't find an address for target of Robot Console Cross-System Message Reply");
					return;
				}

				// The system object gives the address and the node gives the port; both are needed
				// to build the PeerDescriptor used for the routing lookup.
				Node nd = monitor.getNodeBySystem(new SystemIID(so.getSystemIID()));
				if (nd == null) {
					logger.debug("Couldn't find instance of Node on the target system.");
					return;
				}

				ReplyHistoryCommand cmd = null;
				try {
					cmd = (ReplyHistoryCommand) mgr.getCommand(dqe);
				} catch (Exception ex) {
					logger.error("Error getting Robot Console Cross-System Message Reply Command.", ex);
				}
				if (cmd == null) {
					logger.error("Error parsing a Robot Console Cross-System Message Reply Command.");
					return;
				}

				CommandResponse response = null;

				Envelope commandEnvelope = new Envelope();
				PeerDescriptor dest = new PeerDescriptor();

				dest.addAddress(so.getAddress());
				dest.setType(PeerDescriptor.NODE);
				dest.setPort(nd.getPort());

				PeerID peerID = null;
				try {
					// A not-connected peer records the node as disconnected and throws, which
					// makes the caller return false; a non-unique match only logs and returns,
					// which the caller treats as success.
					peerID = monitor.getLocalPeer().findPeer(dest);
				} catch (NotConnectedException ex) {
					String errorText = "Unable to process Robot Console Cross-System Message Reply Command...Node "
							+ dqe.getToSystem() + " is not connected!";
					logger.debug(errorText, ex);
					if (disconnectedNodesMap == null) {
						disconnectedNodesMap = new HashMap<String, String>();
					}
					disconnectedNodesMap.put(dqe.getToSystem(), dqe.getToSystem());
					throw new ActionFailedException(errorText, ex);
				} catch (NotUniqueException ex) {
					logger.debug("Found multiple matches for " + dest + " in the routing table.");
					return;
				}
				commandEnvelope.setDestination(peerID);

				try {
					logger.debug("Sending a Robot Console Cross-System Message Reply Command to " + dest.findName()
							+ ":" + dest.getPort() + ". ");
					// The command carries the local peer's remote ID as its source so the
					// receiving node knows where to answer.
					cmd.setSource(monitor.getLocalPeer().getRemotePeerID());
					commandEnvelope.setPayload(cmd);
					monitor.updateLastActivityTime();
					// Activity is stamped before and after this blocking wait, which can last up
					// to responseWaitTime.
					Envelope responseEnvelope = monitor.getLocalPeer().sendEnvelopeAndWait(commandEnvelope,
							responseWaitTime);
					monitor.updateLastActivityTime();
					// A null envelope means the wait timed out; this path only logs, so the method
					// returns normally and the entry counts as handled.
					if (responseEnvelope != null) {
						response = (CommandResponse) responseEnvelope.getPayload();
					} else {
						logger.error("A timeout occurred while waiting for a Robot Console Cross-System Message Reply Response!");
						logger.info("This timeout can be avoided by the following method:");
						logger.info("  Increase the Configuration's EnterpriseStatusResponseWait to be a larger value.");
					}
				} catch (EnvelopeException ex) {
					String errorText = "Unable to send Robot Console Cross-System Message Reply Command...Node "
							+ dqe.getToSystem() + " is not connected!";
					logger.warn(errorText, ex);
					throw new ActionFailedException(errorText, ex);
				} catch (Exception ex) {
					String errorText = "Unable to send Robot Console Cross-System Message Reply Command...Node "
							+ dqe.getToSystem() + " is not connected!";
					logger.warn(errorText, ex);
					throw new ActionFailedException(errorText, ex);
				}
			} else {
				String toSystem = null;
				try {
					logger.debug(
							"Sending Robot Console Cross-System Message Reply information to comm queue processing file RBNMQ");
					try {
						toSystem = dqe.getToSystem();
					} catch (Exception ex) {
						logger.warn("Error determining destination for Robot Console Cross-System Message Reply.", ex);
					}
					// toSystem stays null if getToSystem throws, and the raw bytes are still
					// handed to addCommQueueEntry with the inherited productLibrary.
					boolean added = addCommQueueEntry(queuedCommunicationsDM, productLibrary, toSystem,
							dqe.getByteData());
					if (logger.isTraceEnabled()) {
						logger.trace(" ## System name:     " + toSystem);
						logger.trace(" ## Result of call:  " + added);
					}
				} catch (Exception ex) {
					logger.warn("Unable to send Robot Console Cross-System Message Reply information to " + toSystem,
							ex);
				}
			}
		}
	}

	/**
	 * Decides whether a monitor status of the given severity (100, 200 or 300) should be escalated
	 * for a node. The first lookup for a node loads the three escalation flags from the node's
	 * monitor product instance and caches all three; later calls answer from the cache.
	 */
	private boolean isSendMonitorStatus(LegacyDQProcessingThreadDM monitor, String systemName, int severity) {

		boolean sendIt = false;
		SystemObject so = null;
		try {
			so = monitor.getSystemObjectByName(systemName);
		} catch (Exception ex) {
			logger.error("Error retrieving the Sytem Object for the Node " + systemName, ex);
		}

		// Without a system object there is no SystemIID to find the product instance, so false is
		// returned and nothing is cached, meaning the lookup is retried next time.
		if (so == null) {
			logger.debug("Unable to retrieve the Sytem Object for the Node " + systemName + "...");
			logger.debug("Error determining whether to send status for Robot Monitor Severity " + severity);
			return false;
		}

		// For system name " SYS1 " and severity 200 the key is "SYS1.200", the same form the
		// caching loop below writes.
		String mapKey = systemName.trim() + "." + severity;

		if (monitorFlagsMap == null) {
			monitorFlagsMap = new HashMap<String, Boolean>();
		} else if (monitorFlagsMap.containsKey(mapKey)) {
			return monitorFlagsMap.get(mapKey).booleanValue();
		}

		ProductInstance prod = null;
		try {

			ProductInstanceDM prodInstDM = (ProductInstanceDM) ManagerRegistry
					.getManagerStartsWith("NETWORK.ProductInstanceDM");
			// Looks up instances with product code "MTR" on the node's system and uses the first
			// one; none found returns false without caching.
			ProductInstance[] prods = prodInstDM.getListByProductCodeSystem("MTR",
					new SystemIID(so.getSystemIID()));
			if ((prods != null) && (prods.length > 0)) {
				prod = prods[0];
			} else {
				logger.error("Unable to retrieve the Robot Monitor Product Instance for the node with SytemIID "
						+ so.getSystemIID());
				return false;
			}
		} catch (Exception ex) {
			logger.error("Error retrieving the Robot Monitor Product Instance for the node with SytemIID "
					+ so.getSystemIID(), ex);
			return false;
		}

		boolean[] flags = new boolean[3];
		if (prod != null) {
			flags[0] = prod.getEscalateInformational();
			flags[1] = prod.getEscalateWarning();
			flags[2] = prod.getEscalateAttention();
		}

		// Cache the flags under the same severity values used for the lookup (100, 200, 300)
		for (int i = 0; i < flags.length; i++) {
			monitorFlagsMap.put(systemName.trim() + "." + ((i + 1) * 100), new Boolean(flags[i]));
		}

		// Only 100, 200 and 300 have flags; any other severity logs an error and returns false,
		// though the flags were still cached above.
		switch (severity) {
		case 100:
			sendIt = flags[0];
			break;
		case 200:
			sendIt = flags[1];
			break;
		case 300:
			sendIt = flags[2];
			break;
		default:
			logger.error("Error determining whether to send status for Robot Monitor Severity " + severity);
		}

		return sendIt;
	}

	/**
	 * Delivers a schedule cross-system reactivity to the target node. Release 10 or later sends a
	 * CrossSystemReactivityCommand over the peer network and waits; older nodes get the raw bytes
	 * through addDependentStatusEntry. A null RelMod does nothing and returns normally.
	 */
	private void processCrossSystemReactivity(LegacyDQProcessingThreadDM monitor,
			DependentReactiveJobStatusDM dependentReactiveJobStatusDM, ILegacyDQParser mgr, LegacyDQEntry dqe,
			int waitTime) throws ActionFailedException {

		RelMod nodeRelMod = monitor.getNodeRelMod(dqe.getToSystem(), "RBT");
		if (nodeRelMod != null) {
			logger.debug("Target Node version is " + nodeRelMod);
			if (nodeRelMod.getRelease() >= 10) {
				SystemObject so = null;
				try {
					so = monitor.getSystemObjectByName(dqe.getToSystem());
				} catch (Exception ex) {
					logger.warn("Error determining destination for Robot Schedule Cross-System Reactivity.", ex);
				}
				if (so == null) {
					logger.error("Couldn't find an address for target of Robot Schedule Cross-System Reactivity.");
					return;
				}

				Node nd = monitor.getNodeBySystem(new SystemIID(so.getSystemIID()));
				if (nd == null) {
					logger.debug("Couldn't find instance of Node on the target system.");
					return;
				}

				CrossSystemReactivityCommand cmd = null;
				try {
					cmd = (CrossSystemReactivityCommand) mgr.getCommand(dqe);
				} catch (Exception ex) {
					logger.error("Error getting a Robot Schedule Cross-System Reactivity Command.", ex);
				}
				if (cmd == null) {
					logger.error("Error parsing a Robot Schedule Cross-System Reactivity Command.");
					return;
				}

				CommandResponse response = null;

				Envelope commandEnvelope = new Envelope();
				PeerDescriptor dest = new PeerDescriptor();

				dest.addAddress(so.getAddress());
				dest.setType(PeerDescriptor.NODE);
				dest.setPort(nd.getPort());

				PeerID peerID;
				try {
					// Every peer lookup failure becomes an ActionFailedException, which
					// processDataQueueData turns into a disconnected mark and a false result.
					peerID = monitor.getLocalPeer().findPeer(dest);
				} catch (NotConnectedException ex) {
					String errorText = "Unable to process Robot Schedule Cross-System Reactivity request...Node "
							+ dqe.getToSystem() + " is not connected!";
					logger.debug(errorText, ex);
					throw new ActionFailedException(errorText, ex);
				} catch (NotUniqueException ex) {
					logger.error("Found multiple matches for " + dest + " in the routing table.");
					String errorText = "Unable to process Robot Schedule Cross-System Reactivity request...more then one Node nanmed "
							+ dqe.getToSystem() + " is not connected!";
					logger.error(errorText, ex);
					throw new ActionFailedException(errorText, ex);
				} catch (Exception ex) {
					String errorText = "Unable to process Robot Schedule Cross-System Reactivity request.";
					logger.debug(errorText, ex);
					throw new ActionFailedException(errorText, ex);
				}

				commandEnvelope.setDestination(peerID);

				try {
					logger.debug("Sending a Robot Schedule Cross-System Reactivity Command to " + dest.findName() + ":"
							+ dest.getPort() + ". ");

					cmd.setSource(monitor.getLocalPeer().getRemotePeerID());
					commandEnvelope.setPayload(cmd);
					monitor.updateLastActivityTime();
					Envelope responseEnvelope = monitor.getLocalPeer().sendEnvelopeAndWait(commandEnvelope,
							waitTime);
					monitor.updateLastActivityTime();
					// The timeout exception is thrown inside this try, so it is handled by the
					// catch below like any other send failure.
					if (responseEnvelope == null) {
						String errorText = "A timeout occurred while waiting for a Robot Schedule Cross-System Reactivity Response!";
						logger.error(errorText);
						logger.info("This timeout can be avoided by the following method:");
						logger.info("  Increase the Node Configuration's EnterpriseStatusResponseWait to be a larger value.");
						throw new ActionFailedException(errorText);
					}

					response = (CommandResponse) responseEnvelope.getPayload();

					logger.debug("Received a Robot Schedule Cross System Reactivity Response from "
							+ responseEnvelope.getSource().getPeerDescriptor().toString() + ".");

					logger.debug("Robot Schedule Cross System Reactivity Processing completed.");
				} catch (Exception ex) {
					String errorText = "Unable to send a Robot Schedule Cross-System Reactivity Command to " + dest;
					logger.warn(errorText, ex);
					String statusData = "";
					// Completion code "F" gives a message about starting a remote group member of
					// a named group; any other code reports that code with the dependent job's
					// name and number.
					if (Equal.isEqual(cmd.getXSysReact().getCompletionCode(), "F")) {
						statusData = "Starting the remote group member "
								+ cmd.getXSysReact().getDependentJobName().trim() + " from group "
								+ cmd.getXSysReact().getGroupName().trim();
					} else {
						statusData = "Reporting the status " + cmd.getXSysReact().getCompletionCode() + " for job "
								+ cmd.getXSysReact().getDependentJobName().trim() + " ("
								+ cmd.getXSysReact().getDependentJobNumber() + ")";
					}

					String disclaimer = " may or may not have been successful.";

					String statusMessage = "A communication error occurred while sending Schedule data to System "
							+ cmd.getXSysReact().getDependentSystem().trim() + " from System "
							+ cmd.getXSysReact().getSystemCurrentlyOn().trim() + " - " + statusData.trim()
							+ disclaimer;

					logger.warn(statusMessage);
					logger.warn("Status data - " + dqe.getStatusDataAsString());
					sendStatusMessage(statusMessage);
					if (disconnectedNodesMap == null) {
						disconnectedNodesMap = new HashMap<String, String>();
					}
					disconnectedNodesMap.put(dqe.getToSystem(), dqe.getToSystem());
				}
			} else {
				String toSystem = null;
				try {
					logger.debug(
							"Sending Robot Schedule Cross-System Reactivity information to dependent status processing file RBNDP");
					try {
						toSystem = dqe.getToSystem();
					} catch (Exception ex) {
						logger.warn("Error determining destination for Robot Schedule Cross-System Reactivity.", ex);
					}
					// For nodes below release 10 the whole entry byte data goes to the dependent
					// status file, addressed by the target system name.
					boolean added = addDependentStatusEntry(dependentReactiveJobStatusDM, productLibrary, toSystem,
							dqe.getByteData());
					if (logger.isTraceEnabled()) {
						logger.trace(" ## System name:     " + toSystem);
						logger.trace(" ## Result of call:  " + added);
					}
				} catch (Exception ex) {
					logger.warn("Unable to send Robot Schedule Cross-System Reactivity information to " + toSystem, ex);
				}
			}
		}
	}

	/**
	 * Routes a type 4 console entry by file name prefix: RBCSL, RBCDT and RBCMR go to redirection,
	 * RBCTS to update, and every other name to reply. Any exception yields false so the entry
	 * stays queued; a normal return yields true.
	 */
	private boolean proccessCrossSystemFunction(LegacyDQProcessingThreadDM monitor,
			QueuedCommunicationsDM queuedCommunicationsDM, ILegacyDQParser mgr, LegacyDQEntry dqe, int waitTime)
					throws ActionFailedException {
		if (dqe.getFileName().startsWith("RBCSL") || (dqe.getFileName().startsWith("RBCDT"))
				|| (dqe.getFileName().startsWith("RBCMR"))) {
			logger.debug("Data Queue Entry is a Robot Console Cross-System Message Redirection request");
			try {
				processCrossSystemRedirection(monitor, queuedCommunicationsDM, mgr, dqe);
			} catch (ActionFailedException ex) {
				logger.warn("Unable to process Robot Console Cross-System Message Redirection request at this time!",
						ex);
				return false;
			} catch (Exception ex) {
				logger.error("Error processing Robot Console Cross-System Message Redirection request!", ex);
				return false;
			}
		} else if (dqe.getFileName().startsWith("RBCTS")) {
			logger.debug("Data Queue Entry is a Robot Console Cross-System Update request");
			try {
				processCrossSystemUpdate(monitor, queuedCommunicationsDM, mgr, dqe);
			} catch (Exception ex) {
				logger.error("Error processing Robot Console Cross-System Update request!", ex);
				return false;
			}
		} else {
			logger.debug("Data Queue Entry is a Robot Console Cross-System Message Reply request");
			try {
				processCrossSystemReply(monitor, queuedCommunicationsDM, mgr, dqe, waitTime);
			} catch (Exception ex) {
				logger.error("Error processing Robot Console Cross-System Message Reply request!", ex);
				return false;
			}
		}
		return true;
	}

	/**
	 * Prepares a type 3 console status before status and replication requests are built. The
	 * parser's status key replaces the parsed key when it is not null, and its reply-required
	 * answer is stored. RBCRH and RBCRHSAMTH files then send an acknowledgement and RBCRE files
	 * send a reply error. All failures are logged and swallowed.
	 */
	private void processConsoleStatusLegacyDQ(LegacyDQProcessingThreadDM monitor, LegacyDQEntry dqe,
			ILegacyDQParser mgr) {
		logger.debug("Data Queue Entry is a Robot Console Status");
		String statusKey = null;
		try {
			// If the parser throws, statusKey stays null, the entry keeps the key set by the
			// layout parser, and the acknowledgement or reply error below is sent with a null key.
			statusKey = mgr.getStatusKey(dqe);
		} catch (Exception ex) {
			logger.error("Error setting Status Key", ex);
		}
		if (statusKey != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("Updating Status Key to " + statusKey);
			}
			dqe.setStatusKey(statusKey);
		}

		boolean statusReplyRequired = false;
		try {
			statusReplyRequired = mgr.isStatusReplyRequired(dqe);
		} catch (Exception ex) {
			logger.error("Error determining if a status reply is required", ex);
		}
		dqe.setStatusReplyRequired(statusReplyRequired);

		// File names are trimmed before comparing because some parsers store the 10-character name
		// with trailing spaces.
		if (dqe.getFileName().trim().equalsIgnoreCase("RBCRH")
				|| dqe.getFileName().trim().equalsIgnoreCase("RBCRHSAMTH")) {
			String replyValue = null;
			try {
				replyValue = mgr.getReplyValue(dqe);
			} catch (Exception ex) {
				logger.error("Error determining reply value", ex);
			}

			try {
				sendStatusAcknowledgementCommand(monitor, statusKey, dqe.getBinaryData(), replyValue);
			} catch (Exception ex) {
				logger.error("Error sending a Status Acknowledgement for the Robot Console Status.", ex);
			}
		} else if (dqe.getFileName().trim().equalsIgnoreCase("RBCRE")) {
			try {
				sendStatusReplyErrorCommand(monitor, statusKey, dqe.getBinaryData());
			} catch (Exception ex) {
				logger.error("Error sending a Status Reply Error for the Robot Console Status.", ex);
			}
		}
	}

	/**
	 * Asks the parser for replication requests and hands them to the monitor, whose boolean
	 * becomes the entry's result in processDataQueueData. A parse failure passes a null list on to
	 * the monitor.
	 */
	private boolean createDataReplicationRequests(LegacyDQProcessingThreadDM monitor, ILegacyDQParser mgr,
			LegacyDQEntry dqe, boolean isHost) {
		DataReplicationRequest[] requestList = null;

		try {
			requestList = mgr.getDataReplicationRequests(dqe, isHost);
		} catch (Exception ex) {
			logger.error("Error parsing Data Replication Requests from Data Queue.", ex);
		}
		return monitor.processDataReplicationRequests(requestList);
	}

	/**
	 * Builds at most one status request for the entry and sends it in a StatusCommand to the
	 * current host, waiting up to waitTime. All failures are logged here and never thrown, so the
	 * caller cannot tell a failed send from a successful one.
	 */
	private void createStatusRequests(LegacyDQProcessingThreadDM monitor, ILegacyDQParser mgr, LegacyDQEntry dqe,
			int waitTime) {
		StatusRequest[] requestList = null;

		try {
			requestList = getStatusRequests(monitor, dqe);
		} catch (Exception ex) {
			logger.error("Error parsing Status Requests from Data Queue.", ex);
		}

		// getStatusRequests returns null or an empty array when no request could be built, in
		// which case nothing is sent.
		if ((requestList == null) || (requestList.length <= 0)) {
			return;
		}

		CommandResponse response = null;
		Envelope responseEnvelope = null;

		StatusCommand cmd = new StatusCommand();
		cmd.setSource(monitor.getLocalPeer().getRemotePeerID());
		cmd.setStatusRequests(requestList);

		Envelope commandEnvelope = new Envelope();
		HeavyweightPeer localPeer = monitor.getLocalPeer();
		// A HostPeer sends to its own remote peer ID and a NodePeer sends to its current host; a
		// peer of neither type leaves the envelope without a destination.
		if (localPeer instanceof HostPeer) {
			commandEnvelope.setDestination(localPeer.getRemotePeerID());
			if (logger.isDebugEnabled()) {
				PeerDescriptor pd = localPeer.getRemotePeerID().getPeerDescriptor();
				logger.debug("Sending " + requestList.length + " Status Request(s) to current Host: "
						+ pd.findName() + ":" + pd.getPort() + ". ");
			}
		}

		if (localPeer instanceof NodePeer) {
			NodePeer nodePeer = (NodePeer) localPeer;
			PeerID peerID = nodePeer.getCurrentHostPeerID();
			PeerDescriptor pd = peerID.getPeerDescriptor();
			commandEnvelope.setDestination(peerID);
			if (logger.isDebugEnabled()) {
				logger.debug("Sending " + requestList.length + " Status Request(s) to current Host: "
						+ pd.findName() + ":" + pd.getPort() + ". ");
			}
		}

		try {
			commandEnvelope.setPayload(cmd);
			monitor.updateLastActivityTime();
			responseEnvelope = localPeer.sendEnvelopeAndWait(commandEnvelope, waitTime);
			monitor.updateLastActivityTime();
			// If the wait returns no envelope, reading its payload fails inside this try, so
			// response stays null and the timeout branch below logs.
			response = (CommandResponse) responseEnvelope.getPayload();
		} catch (Exception ex) {
			logger.error("Error sending Status Request(s) to the Host.", ex);
		}
		if (response != null) {
			// Only a StatusResponse is applied, through a StatusProcessor given this manager's
			// suffix; other response types are ignored.
			if ((response instanceof StatusResponse) && (monitor.getLocalPeer() instanceof HeavyweightPeer)) {
				StatusProcessor stsProcessor = new StatusProcessor();
				stsProcessor.setSuffix(getSuffix());
				StatusResponse stsResp = (StatusResponse) response;
				HeavyweightPeer netPeer = monitor.getLocalPeer();
				stsProcessor.processResponse(netPeer, responseEnvelope, stsResp);
			}
		} else {
			logger.error("A timeout occurred while waiting for a Status Response!");
			logger.info("This timeout can be avoided by the following method:");
			logger.info("  Increase the Configuration's EnterpriseStatusResponseWait to be a larger value.");
		}
	}

	/**
	 * Sends a StatusAcknowledgementCommand marked as acknowledged by "CONSOLE", carrying the
	 * status key, binary data and reply value, to the current host. The wait uses the monitor's
	 * response wait time rather than the pass's waitTime. Failures are logged only.
	 */
	private void sendStatusAcknowledgementCommand(LegacyDQProcessingThreadDM monitor, String statusKey,
			byte[] binaryData, String replyValue) {
		CommandResponse response = null;
		Envelope responseEnvelope = null;

		HeavyweightPeer localPeer = monitor.getLocalPeer();

		StatusAcknowledgementCommand cmd = new StatusAcknowledgementCommand();
		cmd.setSource(localPeer.getRemotePeerID());
		cmd.setStatusKey(statusKey);
		cmd.setAcknowledgedBy("CONSOLE");
		cmd.setBinaryData(binaryData);
		cmd.setReply(replyValue);

		Envelope commandEnvelope = new Envelope();
		if (localPeer instanceof HostPeer) {
			commandEnvelope.setDestination(localPeer.getRemotePeerID());
			if (logger.isDebugEnabled()) {
				PeerDescriptor pd = localPeer.getRemotePeerID().getPeerDescriptor();
				logger.debug("Sending a Status Acknowledgement Request to the current Host: " + pd.findName() + ":"
						+ pd.getPort() + ". ");
			}
		}
		if (localPeer instanceof NodePeer) {
			NodePeer nodePeer = (NodePeer) localPeer;
			PeerID peerID = nodePeer.getCurrentHostPeerID();
			commandEnvelope.setDestination(peerID);
			PeerDescriptor pd = peerID.getPeerDescriptor();
			if (logger.isDebugEnabled()) {
				logger.debug("Sending a Status Acknowledgement Request from NodePeer to the current Host: "
						+ pd.findName() + ":" + pd.getPort() + ". ");
			}
		}
		try {
			commandEnvelope.setPayload(cmd);
			monitor.updateLastActivityTime();
			responseEnvelope = localPeer.sendEnvelopeAndWait(commandEnvelope, monitor.getResponseWaitTime());
			monitor.updateLastActivityTime();
			response = (CommandResponse) responseEnvelope.getPayload();
		} catch (Exception ex) {
			logger.error("Error sending Acknowledgement Request to the Host.", ex);
		}

		if (response != null) {
			if (response instanceof StatusAcknowledgementResponse) {
				StatusAcknowledgementProcessor processor = new StatusAcknowledgementProcessor();
				processor.processResponse(localPeer, responseEnvelope, (StatusAcknowledgementResponse) response);
			} else {
				logger.error("A timeout occurred while waiting for a Status Acknowledgement Response!");
				logger.info("This timeout can be avoided by the following method:");
				logger.info("  Increase the Configuration's EnterpriseStatusResponseWait to be a larger value.");
			}
		}
	}

	/**
	 * Returns an array holding the one request built by the thread's own DQ parser, or null when
	 * the entry needs no status or a host cannot find the originating node. A parser failure is
	 * logged at debug and gives an empty array.
	 */
	private StatusRequest[] getStatusRequests(LegacyDQProcessingThreadDM monitor, LegacyDQEntry dqe) {

		Vector<StatusRequest> v = new Vector<StatusRequest>();
		SystemIID systemIID = null;
		ProductIID netPIID = null;
		HeavyweightPeer localPeer = monitor.getLocalPeer();

		if (dqe.isStatusRequired()) {
			String systemName = dqe.getFromSystem();
			SystemObject so = monitor.getSystemObjectByName(systemName);
			if (so != null) {
				systemIID = new SystemIID(so.getSystemIID());
			}
			if (localPeer instanceof HostPeer) {
				Node originatingNode = monitor.getNodeBySystem(systemIID);
				if (originatingNode == null) {
					logger.error("Couldn't find instance of Node on the originating system.");
					return null;
				}

				netPIID = originatingNode.getProductIID();
			}

			if (localPeer instanceof NodePeer) {
				// On a node the product IID always comes from the node config, and the system IID
				// falls back to the config's when the source system was not found or resolved to
				// ID 0.
				NodeConfig cfg = (NodeConfig) ((NodePeer) localPeer).getConfig();
				netPIID = new ProductIID(cfg.getProductIID());
				if ((systemIID == null) || (systemIID.getID() == 0)) {
					systemIID = new SystemIID(cfg.getSystemIID());
				}
			}

			try {
				// The monitor is cast to LegacyDQProcessingThread to reach its parser, so this
				// path needs that concrete monitor type; the type-specific mgr is not used here.
				StatusRequest request = ((LegacyDQProcessingThread) monitor).getDQParser().getStatusRequest(so, dqe,
						systemIID, netPIID);
				if (request != null) {
					v.addElement(request);
				} else {
					logger.error("Unable to create Status Request for Data Queue Entry " + dqe.toString());
				}
			} catch (Exception ex) {
				logger.debug("Failed trying to getStatusRequest", ex);
			}
		} else {
			return null;
		}
		return v.toArray(new StatusRequest[0]);

	}

	/**
	 * Sends a StatusReplyErrorCommand with the status key and binary data to the current host,
	 * using the same destination choice as the other host-bound commands. Only a
	 * StatusReplyErrorResponse is processed; no response logs a timeout.
	 */
	private void sendStatusReplyErrorCommand(LegacyDQProcessingThreadDM monitor, String statusKey, byte[] binaryData) {
		CommandResponse response = null;
		Envelope responseEnvelope = null;
		HeavyweightPeer localPeer = monitor.getLocalPeer();

		StatusReplyErrorCommand cmd = new StatusReplyErrorCommand();
		cmd.setSource(localPeer.getRemotePeerID());
		cmd.setStatusKey(statusKey);
		cmd.setBinaryData(binaryData);

		Envelope commandEnvelope = new Envelope();
		if (localPeer instanceof HostPeer) {
			commandEnvelope.setDestination(localPeer.getRemotePeerID());
			if (logger.isDebugEnabled()) {
				PeerDescriptor pd = localPeer.getRemotePeerID().getPeerDescriptor();
				logger.debug("Sending a Status Reply Error Request to the current Host: " + pd.findName() + ":"
						+ pd.getPort() + ". ");
			}
		}
		if (localPeer instanceof NodePeer) {
			NodePeer nodePeer = (NodePeer) localPeer;
			PeerID peerID = nodePeer.getCurrentHostPeerID();
			commandEnvelope.setDestination(peerID);
			PeerDescriptor pd = peerID.getPeerDescriptor();
			if (logger.isDebugEnabled()) {
				logger.debug("Sending a Status Reply Error Request to the current Host: " + pd.findName() + ":"
						+ pd.getPort() + ". ");
			}
		}
		try {
			commandEnvelope.setPayload(cmd);
			monitor.updateLastActivityTime();
			responseEnvelope = localPeer.sendEnvelopeAndWait(commandEnvelope, monitor.getResponseWaitTime());
			monitor.updateLastActivityTime();
			response = (CommandResponse) responseEnvelope.getPayload();
		} catch (Exception ex) {
			logger.error("Error sending Reply Error Request to the Host.", ex);
		}

		if (response != null) {
			if (response instanceof StatusReplyErrorResponse) {
				StatusReplyErrorProcessor processor = new StatusReplyErrorProcessor();
				processor.processResponse(localPeer, responseEnvelope, (StatusReplyErrorResponse) response);
			}
		} else {
			logger.error("A timeout occurred while waiting for a Status Reply Error Response!");
			logger.info("This timeout can be avoided by the following method:");
			logger.info("  Increase the Configuration's EnterpriseStatusResponseWait to be a larger value.");
		}
	}

	/**
	 * Delivers a console cross-system update. Release 10 or later resolves the target's address
	 * and port and calls sendCrossSystemUpdateCommand; older nodes get the raw bytes through
	 * addCommQueueEntry. Only the peer send can throw out of this method.
	 */
	public void processCrossSystemUpdate(LegacyDQProcessingThreadDM monitor,
			QueuedCommunicationsDM queuedCommunicationsDM, ILegacyDQParser mgr, LegacyDQEntry dqe)
					throws ActionFailedException {
		RelMod nodeRelMod = monitor.getNodeRelMod(dqe.getToSystem(), "CON");
		if (nodeRelMod != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("Target Node version is " + nodeRelMod.getRelease());
			}
			if (nodeRelMod.getRelease() >= 10) {
				SystemObject so = null;
				try {
					so = monitor.getSystemObjectByName(dqe.getToSystem());
				} catch (Exception ex) {
					logger.warn("Error determining destination for Robot Console Cross-System Update.", ex);
				}
				if (so == null) {
					logger.error("Couldn't find an address for target of Robot Console Cross-System Update");
					return;
				}

				Node nd = monitor.getNodeBySystem(new SystemIID(so.getSystemIID()));
				if (nd == null) {
					logger.error("Couldn't find instance of Node on the target system.");
					return;
				}

				try {
					// The ActionFailedException from the send is rethrown with a new message;
					// proccessCrossSystemFunction turns it into a false result.
					sendCrossSystemUpdateCommand(monitor, so.getAddress(), nd.getPort(), mgr, dqe);
				} catch (ActionFailedException ex) {
					String errorText = "Unable to send Robot Console Cross-System Message Reply Command...Node "
							+ dqe.getToSystem() + " is not connected!";
					logger.warn(errorText, ex);
					throw new ActionFailedException(errorText, ex);
				}

			} else {

				String toSystem = null;
				try {
					if (logger.isDebugEnabled()) {
						logger.debug(
								"Sending Robot Console Cross-System Update  to comm queue processing file RBNMQ");
					}
					try {
						toSystem = dqe.getToSystem();
					} catch (Exception ex) {
						logger.error("Error determining destination for Robot Console Cross-System Update.", ex);
						return;
					}
					// Queue file errors are logged and the method returns normally, so the caller
					// still counts the entry handled.
					boolean added = addCommQueueEntry(queuedCommunicationsDM, productLibrary, toSystem,
							dqe.getByteData());
					if (logger.isTraceEnabled()) {
						logger.trace(" ## System name:     " + toSystem);
						logger.trace(" ## Result of call:  " + added);
					}
					return;
				} catch (Exception ex) {
					logger.error("Unable to send Robot Console Cross-System Update to " + toSystem, ex);
					return;
				}
			}
		}
	}

	/**
	 * Parses a CrossSystemUpdateCommand from the entry and sends it to the node at the given
	 * address and port, waiting for a reply. A parse failure or a non-unique route only logs and
	 * returns; a not-connected route marks the node disconnected and throws; any send error
	 * throws; a timeout only logs.
	 */
	private void sendCrossSystemUpdateCommand(LegacyDQProcessingThreadDM monitor, String address, int port,
			ILegacyDQParser mgr, LegacyDQEntry dqe) throws ActionFailedException {
		HeavyweightPeer localPeer = monitor.getLocalPeer();
		CrossSystemUpdateCommand cmd = null;
		try {
			cmd = (CrossSystemUpdateCommand) mgr.getCommand(dqe);
		} catch (Exception ex) {
			logger.error("Error getting Robot Console Cross-System Update Command.", ex);
		}
		if (cmd == null) {
			logger.error("Error parsing a Robot Console Cross-System Update Command.");
			return;
		}

		CommandResponse response = null;

		Envelope commandEnvelope = new Envelope();
		PeerDescriptor dest = new PeerDescriptor();

		dest.addAddress(address);
		dest.setType(PeerDescriptor.NODE);
		dest.setPort(port);

		PeerID peerID = null;
		try {
			peerID = localPeer.findPeer(dest);
		} catch (NotConnectedException ex) {
			String errorText = "Unable to process Robot Console Cross-System Update Command...Node "
					+ dqe.getToSystem() + " is not connected!";
			logger.debug(errorText, ex);
			if (disconnectedNodesMap == null) {
				disconnectedNodesMap = new HashMap<String, String>();
			}
			disconnectedNodesMap.put(dqe.getToSystem(), dqe.getToSystem());
			throw new ActionFailedException(errorText, ex);
		} catch (NotUniqueException ex) {
			logger.warn("Found multiple matches for " + dest + " in the routing table.");
			return;
		}

		commandEnvelope.setDestination(peerID);

		try {
			logger.debug(
					"Sending a Robot Console Cross-System Update Command to " + dest.findName() + ":" + dest.getPort() + ". ");

			cmd.setSource(localPeer.getRemotePeerID());
			commandEnvelope.setPayload(cmd);
			monitor.updateLastActivityTime();
			Envelope responseEnvelope = localPeer.sendEnvelopeAndWait(commandEnvelope,
					monitor.getResponseWaitTime());
			monitor.updateLastActivityTime();
			if (responseEnvelope != null) {
				response = (CommandResponse) responseEnvelope.getPayload();
			} else {
				logger.error("A timeout occurred while waiting for a Robot Console Cross-System Update Response!");
				logger.info("This timeout can be avoided by the following method:");
				logger.info("  Increase the Configuration's EnterpriseStatusResponseWait to be a larger value.");
			}
		} catch (EnvelopeException ex) {
			String errorText = "Unable to process Robot Console Cross-System Update Command...Node "
					+ dqe.getToSystem() + " is not connected!";
			logger.debug(errorText, ex);
			throw new ActionFailedException(errorText, ex);
		} catch (Exception ex) {
			String errorText = "Unable to process Robot Console Cross-System Update Command...Node "
					+ dqe.getToSystem() + " is not connected!";
			logger.debug(errorText, ex);
			throw new ActionFailedException(errorText, ex);
		}
	}

	/**
	 * Delivers a console cross-system message redirection. Release 10 or later resolves the target
	 * and calls sendCrossSystemRedirectionCommand, converting any failure into
	 * ActionFailedException; older nodes get the raw bytes through addCommQueueEntry, where errors
	 * are only logged.
	 */
	public void processCrossSystemRedirection(LegacyDQProcessingThreadDM monitor,
			QueuedCommunicationsDM queuedCommunicationsDM, ILegacyDQParser mgr, LegacyDQEntry dqe)
					throws ActionFailedException {
		RelMod nodeRelMod = monitor.getNodeRelMod(dqe.getToSystem(), "CON");
		if (nodeRelMod != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("Target Node version is " + nodeRelMod.getRelease());
			}
			if (nodeRelMod.getRelease() >= 10) {
				SystemObject so = null;
				try {
					so = monitor.getSystemObjectByName(dqe.getToSystem());
				} catch (Exception ex) {
					logger.warn("Error determining destination for Robot Console Cross-System Message Redirection.",
							ex);
				}
				if (so == null) {
					logger.error(
							"Couldn't find an address for target of Robot Console Cross-System Message Redirection");
					return;
				}

				Node nd = monitor.getNodeBySystem(new SystemIID(so.getSystemIID()));
				if (nd == null) {
					logger.error("Couldn't find instance of Node on the target system.");
					return;
				}

				try {
					sendCrossSystemRedirectionCommand(monitor, so.getAddress(), nd.getPort(), mgr, dqe);
				} catch (ActionFailedException ex) {
					String errorText = "Unable to process Robot Console Cross-System Message Redirection request...Node "
							+ dqe.getToSystem() + " is not connected!";
					logger.debug(errorText, ex);
					throw new ActionFailedException(errorText, ex);
				} catch (Exception ex) {
					String errorText = "Unable to process Robot Console Cross-System Message Redirection request...Node "
							+ dqe.getToSystem() + " is not connected!";
					logger.debug(errorText, ex);
					throw new ActionFailedException(errorText, ex);
				}

			} else {

				String toSystem = null;
				try {
					if (logger.isDebugEnabled()) {
						logger.debug(
								"Sending Robot Console Cross-System Message Redirection information to comm queue processing file RBNMQ");
					}
					try {
						toSystem = dqe.getToSystem();
					} catch (Exception ex) {
						logger.error(
								"Error determining destination for Robot Console Cross-System Message Redirection.",
								ex);
						return;
					}
					boolean added = addCommQueueEntry(queuedCommunicationsDM, productLibrary, toSystem,
							dqe.getByteData());
					if (logger.isTraceEnabled()) {
						logger.trace(" ## System name:     " + toSystem);
						logger.trace(" ## Result of call:  " + added);
					}
					return;
				} catch (Exception ex) {
					logger.error(
							"Unable to send Robot Console Cross-System Message Redirection information to "
									+ toSystem,
							ex);
					return;
				}
			}
		}
	}

	/**
	 * Parses a CrossSystemRedirectionCommand and sends it to the node at the given address and
	 * port. A not-connected route marks the node disconnected and throws, while other lookup
	 * failures apart from a non-unique route throw too.
	 */
	private void sendCrossSystemRedirectionCommand(LegacyDQProcessingThreadDM monitor, String address, int port,
			ILegacyDQParser mgr, LegacyDQEntry dqe) throws ActionFailedException {
		HeavyweightPeer localPeer = monitor.getLocalPeer();
		CrossSystemRedirectionCommand cmd = null;
		try {
			cmd = (CrossSystemRedirectionCommand) mgr.getCommand(dqe);
		} catch (Exception ex) {
			logger.error("Error getting Robot Console Cross-System Message Redirection Command.", ex);
		}
		if (cmd == null) {
			// For RBCDT files a null command is logged only at debug, since the parser has
			// consumed the message data without producing a command; for other files it is an
			// error. Both return without sending.
			if (dqe.getFileName().startsWith("RBCDT")) {
				logger.debug("Parsed message data for a Robot Console Cross-System Message Redirection Command.");
			} else {
				logger.error("Error parsing a Robot Console Cross-System Message Redirection Command.");
			}
			return;
		}

		CommandResponse response = null;

		Envelope commandEnvelope = new Envelope();
		PeerDescriptor dest = new PeerDescriptor();

		dest.addAddress(address);
		dest.setType(PeerDescriptor.NODE);
		dest.setPort(port);

		PeerID peerID = null;
		try {
			peerID = localPeer.findPeer(dest);
		} catch (NotConnectedException ex) {
			String errorText = "Unable to send Robot Console Cross-System Message Redirection request...Node "
					+ dqe.getToSystem() + " is not connected!";
			logger.debug(errorText, ex);
			if (disconnectedNodesMap == null) {
				disconnectedNodesMap = new HashMap<String, String>();
			}
			disconnectedNodesMap.put(dqe.getToSystem(), dqe.getToSystem());
			throw new ActionFailedException(errorText, ex);
		} catch (NotUniqueException ex) {
			logger.debug("Found multiple matches for " + dest + " in the routing table.");
			String errorText = "Unable to send Robot Console Cross-System Message Redirection request...more then one Node nanmed "
					+ dqe.getToSystem() + " is not connected!";
			logger.error(errorText, ex);
			return;
		} catch (Exception ex) {
			String errorText = "Unable to process Robot Console Cross-System Message Redirection request.";
			logger.debug(errorText, ex);
			throw new ActionFailedException(errorText, ex);
		}

		commandEnvelope.setDestination(peerID);

		try {
			logger.debug(
					"Sending a Robot Console Cross-System Message Redirection Command to " + dest.findName() + ":"
							+ dest.getPort() + ". ");

			cmd.setSource(localPeer.getRemotePeerID());
			commandEnvelope.setPayload(cmd);
			monitor.updateLastActivityTime();
			Envelope responseEnvelope = localPeer.sendEnvelopeAndWait(commandEnvelope,
					monitor.getResponseWaitTime());
			monitor.updateLastActivityTime();
			if (responseEnvelope != null) {
				response = (CommandResponse) responseEnvelope.getPayload();

				logger.debug("Received a Robot Console Cross-System Message Redirection Response from "
						+ responseEnvelope.getSource().getPeerDescriptor().toString() + ".");

				logger.debug("Robot Console Cross-System Message Redirection Processing completed.");
			} else {
				logger.error(
						"A timeout occurred while waiting for a Robot Console Cross-System Redirection Response!");
				logger.info("This timeout can be avoided by the following method:");
				logger.info("  Increase the Configuration's EnterpriseStatusResponseWait to be a larger value.");
			}

		} catch (UndeliverableEnvelopeException ex) {
			String errorText = "Unable to send a Robot Console Cross-System Message Redirection Command to " + dest;
			logger.debug(errorText, ex);
			throw new ActionFailedException(errorText, ex);
		} catch (Exception ex) {
			logger.error("Unable to send Robot Console Cross-System Message Redirection Command to " + dest, ex);
		}
	}

	/**
	 * Builds a LegacyDQEntry from the padded record string and its bytes. It picks a layout from
	 * fixed positions, derives the type from the file name, cuts out the status data window, runs
	 * the layout parser, and sets the status and replication flags. It returns NULL_DQ_ENTRY for
	 * records to skip and null for unknown file names or parser failures.
	 */
	private LegacyDQEntry getLegacyDQEntry(LegacyDQProcessingThreadDM monitor, CharConverterAM charConverterAM,
			byte[] byteData, String recordData, int ccsid, byte[] binaryData) {

		// "END" at positions 0 to 2 and "NETPRDPOLL" at positions 59 to 68 both mark records to
		// consume without further work.
		if (recordData.substring(0, 3).equals("END")) {

			return NULL_DQ_ENTRY;

		}

		if (recordData.substring(59, 69).equals("NETPRDPOLL")) {

			return NULL_DQ_ENTRY;

		}

		LegacyDQEntry dqe = new LegacyDQEntry(byteData, recordData, ccsid);
		String plainOldStatus = recordData.substring(0, 6);
		String autotuneStatusFile = recordData.substring(16, 26).trim();

		// A record starting "STATUS" whose file name at 16 to 25 starts with "ATSTS" uses the
		// STATUS layout and is always type 0.
		if (plainOldStatus.equals("STATUS") && autotuneStatusFile.startsWith("ATSTS")) {

			dqe.setFormat("STATUS");
			dqe.setFileName(recordData.substring(16, 26).trim());
			dqe.setType(0);

		} else {

			String format = recordData.substring(0, 6).trim();

			// The RBNSM2 to RBNSM5 layouts keep the file name at 39 to 48; every other record is
			// treated as RBNSMD with the file name at 16 to 25.
			if (format.equals("RBNSM2") || format.equals("RBNSM3") || format.equals("RBNSM4")
					|| format.equals("RBNSM5")) {

				dqe.setFormat(format);

				dqe.setFileName(recordData.substring(39, 49).trim());

			} else {

				dqe.setFormat("RBNSMD");

				dqe.setFileName(recordData.substring(16, 26).trim());

			}

			// The entry type is derived from the file name
			if (dqe.getFileName().trim().endsWith("99")) {

				// The "99" suffix is tested first, so a name such as "DEPAB99" becomes type 4 and
				// never reaches the DEP test below.
				dqe.setType(4);

			} else if (dqe.getFileName().startsWith("DEP")) {

				dqe.setType(2);

			} else if (dqe.getFileName().startsWith("RBTMSG")) {

				dqe.setType(1);

			} else if (dqe.getFileName().startsWith("RBC")) {

				dqe.setType(3);

			} else if (dqe.getFileName().startsWith("RMDTAQ")) {

				dqe.setType(5);

			} else if (dqe.getFileName().startsWith("RBSMR")) {

				dqe.setType(6);

			} else if (dqe.getFileName().startsWith("RBNUS")) {

				dqe.setType(0);

			} else if (dqe.getFileName().startsWith("RBUHF")) {

				dqe.setType(0);

			} else {

				// An unrecognised file name gives null, which processDataQueueData reports as not
				// processed, so the record stays queued.
				dqe.setType(-1);

				return null;

			}

		}

		if (dqe.getType() == 4) {

			dqe.setProductName("CONSOLE");

			// To System
			dqe.setToSystem(recordData.substring(16, 24).trim());

			StringBuffer sb = new StringBuffer(recordData);
			sb.replace(16, 26, "CONSOLE   ");
			dqe.setRecordData(new String(recordData));
			// The raw bytes are kept on type 4 entries because the paths for nodes below release
			// 10 forward them unchanged to the queue files.
			dqe.setByteData(byteData);

		} else if (dqe.getFormat().equals("RBNSMD")) {

			// The target system's position depends on the layout: 109 to 116 for RBNSMD and 132 to
			// 139 for RBNSM2 and RBNSM4; RBNSM3, RBNSM5 and STATUS carry none.
			dqe.setProductName(recordData.substring(6, 16).trim());
			dqe.setToSystem(recordData.substring(109, 117).trim());

		} else if (dqe.getFormat().equals("RBNSM2") || dqe.getFormat().equals("RBNSM4")) {

			dqe.setProductName(recordData.substring(16, 26).trim());
			dqe.setToSystem(recordData.substring(132, 140).trim());

		} else if (dqe.getFormat().equals("RBNSM3") || dqe.getFormat().equals("RBNSM5")) {

			dqe.setProductName(recordData.substring(16, 26).trim());
			dqe.setToSystem(null);

		} else if (dqe.getFormat().equals("STATUS")) {

			dqe.setProductName(recordData.substring(6, 16).trim());
			dqe.setToSystem(null);

		}

		try {
			int size = 0;
			int offset = 0;

			// Each layout has its own status data window. RBNSMD is 4037 characters from 36, or
			// 3688 from 56 for NODLIM records; RBNSM2 and RBNSM4 are 4037 from 59, ending exactly
			// at 4096; RBNSM3, RBNSM5 and STATUS end at 3744. Type 4 RBNSMD entries use the 36 or
			// 56 window too.
			if (dqe.getFormat().equals("RBNSMD")) {

				if (recordData.substring(0, 6).equals("NODLIM")) {

					size = 3688;
					offset = 56;

				} else {

					size = 4037;
					offset = 36;

				}

			} else if (dqe.getFormat().equals("RBNSM2") || dqe.getFormat().equals("RBNSM4")) {

				size = 4037;
				offset = 59;

			} else if (dqe.getFormat().equals("RBNSM3") || dqe.getFormat().equals("RBNSM5")) {

				size = 3685;
				offset = 59;

			} else if (dqe.getFormat().equals("STATUS")) {

				size = 3688;
				offset = 56;

			}

			logger.trace("Status data starts at offset " + offset + " and has a length of " + size);

			byte[] statusData = new byte[size];

			// The copy also stops at the end of the byte array, leaving any remaining status bytes
			// zero.
			for (int i = 0; (i < statusData.length && i + offset < byteData.length); i++) {

				statusData[i] = byteData[i + offset];

			}

			dqe.setStatusData(statusData);
			dqe.setStatusDataAsString(recordData.substring(offset, offset + size));

		} catch (Exception ex) {

			logger.warn("Error parsing Status Data.", ex);

		}

		// Binary data is attached only when present and non-empty, so an empty array leaves the
		// entry's binary data unchanged.
		if ((binaryData != null) && (binaryData.length > 0)) {

			dqe.setBinaryData(binaryData);

		}

		try {

			// Now parse the LegacyDQEntry
			if (dqe.getFormat().equals("RBNSMD")) {

				parseSMDFormat(dqe, recordData, byteData);

			} else if (dqe.getFormat().equals("RBNSM2") || dqe.getFormat().equals("RBNSM4")) {

				parseSM2Format(dqe, recordData, byteData);

			} else if (dqe.getFormat().equals("RBNSM3") || dqe.getFormat().equals("RBNSM5")) {

				parseSM3Format(dqe, recordData);

			} else if (dqe.getFormat().equals("STATUS")) {

				parsePOSFormat(dqe, recordData);

			}

		} catch (Exception ex) {

			// A parser exception returns null, so the record stays in the queue for the next pass.
			logger.error("Unable to parse LegacyData Queue Entry.", ex);

			return null;

		}

		// Left-pads the status time with zeros to six characters, for example "930" becomes
		// "000930".
		if (dqe.getStatusTime().length() < 6) {

			StringBuffer sb = new StringBuffer(dqe.getStatusTime());

			while (sb.length() < 6) {

				sb.insert(0, "0");

			}

			dqe.setStatusTime(sb.toString());
		}

		// Retrieve ProductCode for ProductName
		dqe.setProductCode(monitor.getProductCodeForName(dqe.getProductName()));

		// Set boolean values for "is..."
		int type = dqe.getType();
		// Status is required for types 0, 1 and 6 and for type 3 files named exactly RBCSL or
		// RBCMR. Type 0 here includes NODLIM records forced to type 0 by the layout parsers.
		if ((type == 0) || (type == 1) || (type == 6)
				|| ((type == 3) && (dqe.getFileName().trim().equals("RBCSL")))
				|| ((type == 3) && (dqe.getFileName().trim().equals("RBCMR")))
				|| (type == -1)) {
			dqe.setStatusRequired(true);
		} else {
			dqe.setStatusRequired(false);
		}

		// Types 3, 1 and 5 need data replication, so their outcome in processDataQueueData depends
		// on the monitor's replication result.
		if ((type == 3) || (type == 1) || (type == 5)) {
			dqe.setDataReplicationRequired(true);
		} else {
			dqe.setDataReplicationRequired(false);
		}

		if (logger.isTraceEnabled()) {
			logger.trace("Entry has Format: " + dqe.getFormat());
			logger.trace("Entry has Type: " + dqe.getTypeString());
			logger.trace("Entry has Record Type: " + dqe.getRecordType());
			logger.trace("Entry has Product Name: " + dqe.getProductName());
			logger.trace("Entry has Product Code: " + dqe.getProductCode());
			logger.trace("Entry has RelMod: " + dqe.getRelMod());
			logger.trace("Entry has File Name: " + dqe.getFileName());
			logger.trace("Entry has From-System: " + dqe.getFromSystem());
			logger.trace("Entry has To-System: " + dqe.getToSystem());
			logger.trace("Entry has CCSID: " + dqe.getCcsid());
			logger.trace("Entry has Status Date: " + dqe.getStatusDate());
			logger.trace("Entry has Status Time: " + dqe.getStatusTime());
			logger.trace("Entry has Status Required: " + dqe.isStatusRequired());
			logger.trace("Entry has Status Key: " + dqe.getStatusKey());
			logger.trace("Entry has Status Data: " + dqe.getStatusDataAsString().trim());
			String binaryString = null;
			if ((dqe.getBinaryData() != null) && (dqe.getBinaryData().length > 0)) {
				binaryString = new String(dqe.getBinaryData());
			}
			logger.trace("Entry has Binary Data: " + binaryString);
			logger.trace("Entry has Data Replication Required: " + dqe.isDataReplicationRequired());
		}

		return dqe;

	}

	/**
	 * Fills an RBNSMD entry from fixed positions: record type, source system, severity, a status
	 * key chosen by file name, job fields, date, time and long description. NODLIM records are
	 * forced to type 0 with severity "20" and an empty key.
	 */
	private LegacyDQEntry parseSMDFormat(LegacyDQEntry legacyDQEntry, String recordData, byte[] byteData) {

		legacyDQEntry.setRecordType(recordData.substring(0, 6));
		legacyDQEntry.setRelMod("             ");
		legacyDQEntry.setFromSystem(recordData.substring(26, 34).trim());

		if (legacyDQEntry.getRecordType().equals("NODLIM")) {

			legacyDQEntry.setType(0);
			legacyDQEntry.setStatusSeverity("20");
			legacyDQEntry.setStatusKey("");
		} else {

			legacyDQEntry.setStatusSeverity(Status.getStatusCodeFromShortText(recordData.substring(34, 36)));

			if (legacyDQEntry.getFileName().startsWith("RBTMSG")) {

				// The RBTMSG key joins five slices of 8, 6, 12, 1 and 10 characters into 37
				// characters; RMDTAQ joins 8, 6 and 6 into 20; all other files use the 60
				// characters at 169 to 228.
				legacyDQEntry.setStatusKey(recordData.substring(176, 184) + recordData.substring(139, 145) + recordData.substring(46, 58) + recordData.substring(58, 59)
						+ recordData.substring(129, 139));

				logger.debug("Set Robot Schedule data queue entry status key to [" + legacyDQEntry.getStatusKey() + "]");

			} else if (legacyDQEntry.getFileName().startsWith("RMDTAQ")) {

				legacyDQEntry.setStatusKey(recordData.substring(26, 34) + recordData.substring(37, 43) + recordData.substring(43, 49));

				logger.debug("Set Robot Monitor data queue entry status key to [" + legacyDQEntry.getStatusKey() + "]");

			} else {

				legacyDQEntry.setStatusKey(recordData.substring(169, 229));

				logger.debug("Set Robot Network data queue entry status key to [" + legacyDQEntry.getStatusKey() + "]");

			}

		}

		// Job number, name and user sit at different positions for monitor product names, RBTMSG
		// files and everything else.
		if (legacyDQEntry.getProductName().startsWith("MONITOR")) {

			legacyDQEntry.setJobNumber(recordData.substring(229, 235));
			legacyDQEntry.setJobName(recordData.substring(235, 245));
			legacyDQEntry.setJobUser(recordData.substring(245, 255));

		} else if (legacyDQEntry.getFileName().startsWith("RBTMSG")) {

			legacyDQEntry.setJobNumber(recordData.substring(139, 145));
			legacyDQEntry.setJobName(recordData.substring(119, 129));
			legacyDQEntry.setJobUser(recordData.substring(129, 139));

		} else {

			legacyDQEntry.setJobNumber(recordData.substring(111, 117));
			legacyDQEntry.setJobName(recordData.substring(91, 101));
			legacyDQEntry.setJobUser(recordData.substring(101, 111));

		}

		// For RBNUS files the date and time come from four bytes each at offsets 244 and 248,
		// unpacked by Convert.unpackBytes to six digits; failures fall back to the current date or
		// time.
		if (legacyDQEntry.getFileName().trim().equals("RBNUS")) {

			if (logger.isTraceEnabled()) {
				logger.trace("Date/Time determined from byteData");
				logger.trace("dateOffset = 244");
				logger.trace("dateLength = 6");
				logger.trace("timeOffset = 248");
			}

			try {
				byte[] bytes = new byte[4];
				for (int i = 0; i < 4; i++) {
					bytes[i] = byteData[244 + i];
				}
				legacyDQEntry.setStatusDate(Convert.unpackBytes(bytes, 6, 0).toString());
			} catch (Exception ex) {
				logger.debug("Couldn't parse date from data.", ex);
				// Couldn't parse date from data, set it to today's date
				legacyDQEntry.setStatusDate(getCurrentDateString());
			}
			try {
				byte[] bytes = new byte[4];
				for (int i = 0; i < 4; i++) {
					bytes[i] = byteData[248 + i];
				}
				legacyDQEntry.setStatusTime(Convert.unpackBytes(bytes, 6, 0).toString());
			} catch (Exception ex) {
				logger.debug("Couldn't parse time from data.", ex);
				legacyDQEntry.setStatusTime(getCurrentTimeString());
			}

			legacyDQEntry.setLongDescription(recordData.substring(36, 244));
		} else {

			// Every file other than RBNUS gets the current date and time, because its record
			// carries none at these positions.
			legacyDQEntry.setStatusTime(getCurrentTimeString());
			legacyDQEntry.setStatusDate(getCurrentDateString());

			logger.trace("Date/Time set to current values.");

			if (legacyDQEntry.getFileName().startsWith("RBTMSG")) {

				// The RBTMSG description is the trimmed text at 36 to 45, a hyphen, then the 60
				// characters at 59 to 118.
				StringBuffer sb = new StringBuffer(132);
				sb.append(recordData.substring(36, 46).trim());
				sb.append('-');
				sb.append(recordData.substring(59, 119));
				legacyDQEntry.setLongDescription(new String(sb));

			} else if (legacyDQEntry.getRecordType().equals("NODLIM")) {

				legacyDQEntry.setLongDescription(recordData.substring(56, 232).trim());

			} else {

				legacyDQEntry.setLongDescription(recordData.substring(109, 232));
			}
		}
		return legacyDQEntry;
	}

	/**
	 * Fills an RBNSM2 or RBNSM4 entry. The file name is reset to the untrimmed 10 characters at 39
	 * to 48, which is why later equality checks trim it. Source system, status key, description,
	 * job fields, date and time positions all depend on the file name prefix and product name.
	 */
	private void parseSM2Format(LegacyDQEntry legacyDQEntry, String recordData, byte[] byteData) {

		legacyDQEntry.setRecordType(recordData.substring(10, 16));
		legacyDQEntry.setRelMod(recordData.substring(26, 39));
		legacyDQEntry.setFileName(recordData.substring(39, 49));

		// RBCTS, RBCDT and RBCRH files keep the source system at 59 to 66 instead of 49 to 56.
		if (legacyDQEntry.getFileName().startsWith("RBCTS") || legacyDQEntry.getFileName().startsWith("RBCDT")
				|| legacyDQEntry.getFileName().startsWith("RBCRH")) {
			legacyDQEntry.setFromSystem(recordData.substring(59, 67).trim());
		} else {
			legacyDQEntry.setFromSystem(recordData.substring(49, 57).trim());
		}
		legacyDQEntry.setStatusSeverity(Status.getStatusCodeFromShortText(recordData.substring(57, 59)));

		if (legacyDQEntry.getFileName().startsWith("RBSMR")) {

			legacyDQEntry.setStatusKey(recordData.substring(126, 132) + recordData.substring(77, 87));

			logger.debug("Set Robot SAVE data queue entry status key to [" + legacyDQEntry.getStatusKey() + "]");

			legacyDQEntry.setLongDescription(recordData.substring(155, 215));

		} else if (legacyDQEntry.getFileName().startsWith("RBCMR")) {

			// The message text is trimmed and its last character dropped, so "Hello." becomes
			// "Hello".
			String messageText = recordData.substring(206, 462).trim();
			messageText = messageText.substring(0, messageText.length() - 1);
			legacyDQEntry.setLongDescription(messageText);

			// The RBCMR key joins eight slices of 10, 4, 10, 10, 6, 6, 6 and 10 characters into 62
			// characters, one of them taken from positions 3565 to 3570.
			legacyDQEntry.setStatusKey(recordData.substring(75, 85) + recordData.substring(103, 107)
					+ recordData.substring(93, 103) + recordData.substring(112, 122) + recordData.substring(87, 93)
					+ recordData.substring(128, 134) + recordData.substring(3565, 3571)
					+ recordData.substring(134, 144));

		} else {

			legacyDQEntry.setStatusKey(recordData.substring(192, 252));
			legacyDQEntry.setLongDescription(recordData.substring(132, 255));

		}

		// Set Job Related Data
		if (legacyDQEntry.getProductName().startsWith("MONITOR")) {

			legacyDQEntry.setJobNumber(recordData.substring(252, 258));
			legacyDQEntry.setJobName(recordData.substring(258, 268));
			legacyDQEntry.setJobUser(recordData.substring(268, 278));

		} else if (legacyDQEntry.getProductName().startsWith("ROBOTSAV")) {

			legacyDQEntry.setJobNumber(recordData.substring(126, 132));
			legacyDQEntry.setJobName(recordData.substring(132, 142));
			legacyDQEntry.setJobUser(recordData.substring(223, 233));

		} else if (legacyDQEntry.getFileName().startsWith("RBCMR")) {

			legacyDQEntry.setJobNumber(recordData.substring(69, 75));
			legacyDQEntry.setJobName(recordData.substring(59, 69));
			legacyDQEntry.setJobUser(recordData.substring(194, 204));

		} else {

			legacyDQEntry.setJobNumber(recordData.substring(134, 140));
			legacyDQEntry.setJobName(recordData.substring(114, 124));
			legacyDQEntry.setJobUser(recordData.substring(124, 134));

		}

		// NODLIM overrides the type derived from the file name, and because this runs before the
		// flags are set, such entries end up needing status.
		if (legacyDQEntry.getRecordType().equals("NODLIM")) {

			legacyDQEntry.setType(0);
			legacyDQEntry.setStatusSeverity("20");

		}

		// RBUHF dates are read as text from 92 to 93, 95 to 96 and 98 to 99, skipping the
		// separators at 94 and 97, so "ab-cd-ef" gives "abcdef".
		if (legacyDQEntry.getFileName().trim().equals("RBUHF")) {

			legacyDQEntry.setStatusDate(
					recordData.substring(92, 94) + recordData.substring(95, 97) + recordData.substring(98, 100));

			try {
				byte[] bytes = new byte[4];
				for (int i = 0; i < 4; i++) {
					bytes[i] = byteData[100 + i];
				}
				legacyDQEntry.setStatusTime(Convert.unpackBytes(bytes, 6, 0).toString());
			} catch (Exception ex) {
				logger.debug("Error parsing time from Robot UPS data...using current time.", ex);
				// Couldn't parse time from data, set it to current time
				legacyDQEntry.setStatusTime(getCurrentTimeString());
			}

			legacyDQEntry.setLongDescription(recordData.substring(107, 146));

		} else if (legacyDQEntry.getFileName().startsWith("RBCMR")) {

			legacyDQEntry.setStatusDate(recordData.substring(87, 93));

			legacyDQEntry.setStatusTime(recordData.substring(128, 134));

		} else {

			// Default date and time bytes sit at 89 and 93; RBCRH moves them to 72 and 76, RBSMR
			// to 69 and 73 with a seven-digit date, and RBCRE to 83 and 87.
			int dateOffset = 89;
			int timeOffset = 93;
			int dateLength = 6;

			if (legacyDQEntry.getFileName().startsWith("RBCRH")) {

				dateOffset = 72;
				timeOffset = 76;

			}

			if (legacyDQEntry.getFileName().startsWith("RBSMR")) {

				dateOffset = 69;
				dateLength = 7;
				timeOffset = 73;
			}

			if (legacyDQEntry.getFileName().startsWith("RBCRE")) {

				dateOffset = 83;
				dateLength = 6;
				timeOffset = 87;

			}

			try {
				byte[] bytes = new byte[4];
				for (int i = 0; i < 4; i++) {
					bytes[i] = byteData[dateOffset + i];
				}
				legacyDQEntry.setStatusDate(Convert.unpackBytes(bytes, dateLength, 0).toString());
			} catch (Exception ex) {
				logger.warn("Error parsing the date from data...using the current date.", ex);
				// Couldn't parse date from data, set it to today's date
				legacyDQEntry.setStatusDate(getCurrentDateString());
			}
			try {
				byte[] bytes = new byte[4];
				for (int i = 0; i < 4; i++) {
					bytes[i] = byteData[timeOffset + i];
				}
				legacyDQEntry.setStatusTime(Convert.unpackBytes(bytes, 6, 0).toString());
			} catch (Exception ex) {
				logger.warn("Error parsing the time from data...using the current time", ex);
				// Couldn't parse time from data, set it to current time
				legacyDQEntry.setStatusTime(getCurrentTimeString());
			}
		}
	}

	/**
	 * Fills an RBNSM3 or RBNSM5 entry from text positions only; no byte unpacking is needed
	 * because date and time are stored as characters. RBCSL files use different description and
	 * job positions and take the source system from 75 to 82.
	 */
	private void parseSM3Format(LegacyDQEntry legacyDQEntry, String recordData) {

		legacyDQEntry.setRecordType(recordData.substring(10, 16));
		legacyDQEntry.setRelMod(recordData.substring(26, 39));
		legacyDQEntry.setStatusDate(recordData.substring(87, 93));
		legacyDQEntry.setStatusTime(recordData.substring(128, 134));
		legacyDQEntry.setFromSystem(recordData.substring(49, 57).trim());
		legacyDQEntry.setStatusSeverity(Status.getStatusCodeFromShortText(recordData.substring(57, 59)));

		if (legacyDQEntry.getFileName().trim().equals("RBCSL")) {

			legacyDQEntry.setLongDescription(recordData.substring(206, 462));
			legacyDQEntry.setJobNumber(recordData.substring(69, 75));
			legacyDQEntry.setJobName(recordData.substring(59, 69));
			legacyDQEntry.setJobUser(recordData.substring(194, 204));

			legacyDQEntry.setFromSystem(recordData.substring(75, 83).trim());

		} else {

			legacyDQEntry.setLongDescription(recordData.substring(132, 255));
			legacyDQEntry.setJobNumber(recordData.substring(134, 140));
			legacyDQEntry.setJobName(recordData.substring(114, 124));
			legacyDQEntry.setJobUser(recordData.substring(124, 134));

		}
		// The status key uses the same eight-slice, 62-character layout as RBCMR entries in
		// parseSM2Format.
		legacyDQEntry.setStatusKey(recordData.substring(75, 85) + recordData.substring(103, 107)
				+ recordData.substring(93, 103) + recordData.substring(112, 122) + recordData.substring(87, 93)
				+ recordData.substring(128, 134) + recordData.substring(3565, 3571) + recordData.substring(134, 144));

	}

	/**
	 * Fills a STATUS layout entry from text positions, with blank job fields and a fixed blank
	 * RelMod of 13 spaces.
	 */
	private void parsePOSFormat(LegacyDQEntry legacyDQEntry, String recordData) {

		legacyDQEntry.setRecordType(recordData.substring(0, 6));
		legacyDQEntry.setRelMod("             ");
		legacyDQEntry.setFromSystem(recordData.substring(26, 34).trim());
		legacyDQEntry.setStatusSeverity(Status.getStatusCodeFromShortText(recordData.substring(34, 36)));
		legacyDQEntry.setJobNumber("      ");
		legacyDQEntry.setJobName("          ");
		legacyDQEntry.setJobUser("          ");
		legacyDQEntry.setStatusDate(recordData.substring(37, 43));
		legacyDQEntry.setStatusTime(recordData.substring(43, 49));

		StringBuffer sb = new StringBuffer(132);

		// The description is the trimmed code at 49 to 55, " - ", then the trimmed text at 56 to
		// 176, so "CODE123" and "disk full" give "CODE123 - disk full".
		sb.append(recordData.substring(49, 56).trim());
		sb.append(' ');
		sb.append('-');
		sb.append(' ');
		sb.append(recordData.substring(56, 177).trim());

		legacyDQEntry.setLongDescription(new String(sb));

		// RBTMSG files build the key from four slices totalling 27 characters; others use the 60
		// characters at 36 to 95.
		if (legacyDQEntry.getFileName().startsWith("RBTMSG")) {

			legacyDQEntry.setStatusKey(
					recordData.substring(139, 145) + recordData.substring(46, 58) + recordData.substring(58, 59)
							+ recordData.substring(176, 184));

		} else {

			legacyDQEntry.setStatusKey(recordData.substring(36, 96));

		}

	}

	/**
	 * Returns the current local time as HHmmss with each part zero-padded to two digits, for
	 * example 9:05:03 gives "090503".
	 */
	public String getCurrentTimeString() {
		GregorianCalendar calendar = new GregorianCalendar();
		Timestamp currentDateTime = new Timestamp(0);
		currentDateTime.setTime(System.currentTimeMillis());
		calendar.setTime(currentDateTime);

		StringBuffer sb = new StringBuffer();

		int hour = calendar.get(GregorianCalendar.HOUR_OF_DAY);
		if (hour < 10) {
			sb.append("0");
		}
		sb.append(hour);

		int minute = calendar.get(GregorianCalendar.MINUTE);
		if (minute < 10) {
			sb.append("0");
		}
		sb.append(minute);

		int second = calendar.get(GregorianCalendar.SECOND);
		if (second < 10) {
			sb.append("0");
		}
		sb.append(second);

		return sb.toString();
	}

	/**
	 * Returns the current local date as yyMMdd. The year is taken modulo 100 and the zero-based
	 * Calendar month is increased by one, so the first month of a year ending in 05 starts "0501".
	 */
	public String getCurrentDateString() {
		GregorianCalendar calendar = new GregorianCalendar();
		Timestamp currentDateTime = new Timestamp(0);
		currentDateTime.setTime(System.currentTimeMillis());
		calendar.setTime(currentDateTime);

		StringBuffer sb = new StringBuffer();

		int year = calendar.get(GregorianCalendar.YEAR) % 100;
		if (year < 10) {
			sb.append("0");
		}
		sb.append(year);

		int month = calendar.get(GregorianCalendar.MONTH) + 1;
		if (month < 10) {
			sb.append("0");
		}
		sb.append(month);

		int day = calendar.get(GregorianCalendar.DATE);
		if (day < 10) {
			sb.append("0");
		}
		sb.append(day);

		return sb.toString();
	}

	/**
	 * Sends a text as a StatusMessage with application "ROBOT" and severity 3, which the debug
	 * text calls an attention status. getManagerOrFail is used for the lookup, and a failed send
	 * is only logged.
	 */
	private void sendStatusMessage(String statusMessage) {
		String application = "ROBOT";
		int severity = 3;
		StatusMessageAM statusMesssageAM = (StatusMessageAM) ManagerRegistry
				.getManagerOrFail("NETWORK.StatusMessageAM");
		logger.debug("Creating an Attention Status with the text:  " + statusMessage);
		StatusMessage status = new StatusMessage(application, severity, statusMessage);
		try {
			statusMesssageAM.sendStatusMessage(status);
		} catch (Exception ex) {
			logger.error("Error sending the Status Message to the Host ", ex);
		}
	}
}
