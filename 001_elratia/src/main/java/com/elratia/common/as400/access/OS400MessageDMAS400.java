/*
 * Reads IBM i messages and sends new ones through the IBM Toolbox for Java. Job log and message
 * queue reads wrap a Toolbox JobLog or MessageQueue in a MessageDataSet. History log (QHST) reads
 * and message sends instead call a program through the shared pcml document inherited from
 * AbstractProgramCallManager. Each public method borrows a connection for the given identity and
 * casts it to SecureAS400 or AS400, depending on whether it is a WrappedAS400Secure. Program calls
 * set the system, path and inputs and then read outputs inside one synchronized block on pcml. On
 * failure the reads close the borrowed connection, while sending releases it in finally.
 */
package com.elratia.common.as400.access;

import com.elratia.common.as400.busobj.OS400Job;
import com.elratia.common.as400.busobj.OS400MessageSendInfo;
import com.elratia.common.as400.dataset.JobLogSource;
import com.elratia.common.as400.dataset.MessageDataSet;
import com.elratia.common.as400.dataset.MessageQueueSource;
import com.elratia.common.as400.dataset.QHSTDataSet;
import com.elratia.common.as400.dm.OS400MessageDM;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.util.DateTranslator;
import com.elratia.common.core.util.ValidationHelper;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.JobLog;
import com.ibm.as400.access.MessageQueue;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.data.PcmlException;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OS400MessageDMAS400 extends AbstractProgramCallManager implements OS400MessageDM {
	/**
	 * Handed to the superclass constructor as its first argument, together with the pool name and
	 * library.
	 */
	private static final String PCML_FILE = "com.elratia.common.as400.access.OS400MessageDMAS400";

	/**
	 * Serves both as the program entry name that prefixes every parameter name (RSL3041.beginDate
	 * and so on) and as the object name in the program path.
	 */
	private static final String QHST_PROGRAM_NAME = "RSL3041";
	private static final String QSYS_LIBRARY_NAME = "QSYS";

	private static final String QMHSNDM = "QMHSNDM";

	private static final String LIBL = "*LIBL";
	/**
	 * Stays *LIBL unless the constructor gets a non-null library; it is used for the QHST program
	 * path and passed on to QHSTDataSet.
	 */
	private String library = LIBL;

	private static final Logger logger = LogManager.getLogger(OS400MessageDMAS400.class);

	/**
	 * Creates a new instance of OS400MessageDMAS400
	 */
	public OS400MessageDMAS400(String nameOfPool, String library, String managerName) throws PcmlException {
		// The raw library argument goes to the superclass even when it is null; only this class's
		// own field falls back to *LIBL.
		super(PCML_FILE, nameOfPool, library, null);

		ValidationHelper.checkForNull("Manager Name", managerName);
		super.setName(managerName);
		if (library != null)
			this.library = library;
	}

	/**
	 * Method to return DataSet populated with messages from a given joblog.
	 */
	@Override
	public DataSet getFromJobLog(UserIdentity identity, String jobName, String jobUser, String jobNumber)
			throws ResourceUnavailableException, DataException {

		// Each job identifier is null-checked and then trimmed before use, so a padded value such
		// as "QPADEV0001  " is sent as "QPADEV0001".
		if (jobName == null)
			throw new NullPointerException("The job name passed in is null.");
		String workJobName = jobName.trim();

		if (jobUser == null)
			throw new NullPointerException("The job user passed in is null.");
		String workJobUser = jobUser.trim();

		if (jobNumber == null)
			throw new NullPointerException("The job number passed in is null.");
		String workJobNumber = jobNumber.trim();

		// Stays null if borrowConnection throws; the close in the catch then fails inside its own
		// try, so the original exception still decides the error type.
		WrappedAS400 as400 = null;

		DataSet ds = null;
		try {
			as400 = borrowConnection(identity);

			JobLog jobLog = null;
			// When the call succeeds the cast shows the wrapper itself is the system object, so
			// the JobLog runs on the borrowed connection.
			if (as400 instanceof WrappedAS400Secure)
				jobLog = new JobLog((SecureAS400) as400, workJobName, workJobUser, workJobNumber);
			else
				jobLog = new JobLog((AS400) as400, workJobName, workJobUser, workJobNumber);

			logger.trace(
					"Retrieving messages from joblog for job " + workJobNumber + "/" + workJobUser + "/" + workJobName);
			// On success the connection is neither closed nor released here; the JobLog handed to
			// the data set was built on it.
			ds = MessageDataSet.createDataSet(new JobLogSource(jobLog));

			return ds;

		} catch (Exception ex) {
			try {
				as400.close();
			} catch (Exception e) {
			}
			// Job log failures arrive wrapped, so the message text is read from the cause when present; a
			// CPF2443 or CPF3C53 in that text is reported as NoDataException, and any other text
			// as ResourceUnavailableException.
			Throwable source = ex.getCause() != null ? ex.getCause() : ex;
			// Falls back to toString when the exception carries no message, so the CPF code search
			// never works on null.
			String errorText = source.getMessage() != null ? source.getMessage() : source.toString();
			if (errorText.indexOf("CPF2443") > -1 || errorText.indexOf("CPF3C53") > -1) {
				throw new NoDataException(errorText);
			} else {
				throw new ResourceUnavailableException(errorText, ex);
			}
		}
	}

	/**
	 * Method to return DataSet populated with messages from a given joblog.
	 */
	@Override
	public DataSet getFromJobLog(UserIdentity identity, OS400Job job)
			throws ResourceUnavailableException, DataException {

		String jobName = job.getJobName();
		// The job user is taken from the job's current user.
		String jobUser = job.getCurrentUser();
		String jobNumber = job.getJobNumber();
		return getFromJobLog(identity, jobName, jobUser, jobNumber);
	}

	/**
	 * Method to return DataSet populated with messages from QHST for a given OS400Job object.
	 */
	@Override
	public DataSet getQHST(UserIdentity identity, OS400Job job) throws ResourceUnavailableException {

		String jobName = job.getJobName();
		String jobUser = job.getCurrentUser();
		String jobNumber = job.getJobNumber();
		return getQHST(identity, jobName, jobUser, jobNumber);
	}

	/**
	 * Method to return DataSet populated with messages from QHST.
	 */
	@Override
	public DataSet getQHST(UserIdentity identity, String jobName, String jobUser, String jobNumber)
			throws ResourceUnavailableException {

		WrappedAS400 as400 = null;
		try {
			as400 = borrowConnection(identity);

			logger.trace("Building QHST index for job " + jobNumber + "/" + jobUser + "/" + jobName + ".");

			int size = -1;
			// The lock keeps other threads from resetting the shared document's system, path or
			// inputs between setPath and the numIndexed read.
			synchronized (pcml) {
				if (as400 instanceof WrappedAS400Secure)
					pcml.setSystem((SecureAS400) as400);
				else
					pcml.setSystem((AS400) as400);

				String path = "/" + QSYS_LIBRARY_NAME + ".LIB/" + library.trim() + ".LIB/" + QHST_PROGRAM_NAME + ".PGM";
				pcml.setPath(QHST_PROGRAM_NAME, path);

				// This overload sends zero for all four date and time inputs and fills only the
				// job fields.
				pcml.setIntValue(QHST_PROGRAM_NAME + ".beginDate", 0);
				pcml.setIntValue(QHST_PROGRAM_NAME + ".beginTime", 0);
				pcml.setIntValue(QHST_PROGRAM_NAME + ".endDate", 0);
				pcml.setIntValue(QHST_PROGRAM_NAME + ".endTime", 0);
				pcml.setValue(QHST_PROGRAM_NAME + ".jobNumber", jobNumber);
				pcml.setValue(QHST_PROGRAM_NAME + ".jobUser", jobUser);
				pcml.setValue(QHST_PROGRAM_NAME + ".jobName", jobName);
				pcml.setValue(QHST_PROGRAM_NAME + ".curUser", " ");

				doCall(QHST_PROGRAM_NAME);

				// The count the program reports, the same pcml and the connection go to
				// QHSTDataSet; the return sits inside the lock, so the data set is built before
				// another call can touch pcml.
				size = pcml.getIntValue(QHST_PROGRAM_NAME + ".numIndexed");
				logger.trace("Number of records indexed: " + size);

				return QHSTDataSet.createDataSet(as400, pcml, size, library);
			}
		} catch (Exception ex) {
			try {
				as400.close();
			} catch (Exception e) {
			}
			String errorText = "Error retrieving QHST entries.";
			throw new ResourceUnavailableException(errorText, ex);
		}
	}

	/**
	 * Method to return DataSet populated with messages from QHST over a specified time period.
	 */
	@Override
	public DataSet getQHST(UserIdentity identity, Date beginDate, Date endDate)
			throws ResourceUnavailableException {

		// Sends a single blank for job name, user and number, so only the time range is filled in.
		return getQHST(identity, beginDate, endDate, " ", " ", " ");
	}

	/**
	 * Method to return DataSet populated with messages from QHST over a specified time period.
	 */
	@Override
	public DataSet getQHST(UserIdentity identity, Date beginDate, Date endDate, String jobName,
			String jobUser, String jobNumber)
			throws ResourceUnavailableException {

		WrappedAS400 as400 = null;
		try {
			as400 = borrowConnection(identity);

			logger.trace("Building QHST index from " + beginDate + " to " + endDate);
			// packDate and packTime return digit strings; a time shorter than six characters gets
			// one leading zero, e.g. "93015" becomes "093015".
			String startDate = DateTranslator.packDate(beginDate);
			String startTime = DateTranslator.packTime(beginDate, 1);
			if (startTime.length() < 6)
				startTime = "0" + startTime.trim();
			String stopDate = DateTranslator.packDate(endDate);
			String stopTime = DateTranslator.packTime(endDate, 1);
			if (stopTime.length() < 6)
				stopTime = "0" + stopTime.trim();

			int size = -1;
			synchronized (pcml) {
				if (as400 instanceof WrappedAS400Secure)
					pcml.setSystem((SecureAS400) as400);
				else
					pcml.setSystem((AS400) as400);

				String path = "/" + QSYS_LIBRARY_NAME + ".LIB/" + library.trim() + ".LIB/" + QHST_PROGRAM_NAME + ".PGM";
				pcml.setPath(QHST_PROGRAM_NAME, path);

				// A non-numeric packed value makes parseInt throw, which is reported as
				// ResourceUnavailableException.
				pcml.setIntValue(QHST_PROGRAM_NAME + ".beginDate", Integer.parseInt(startDate));
				pcml.setIntValue(QHST_PROGRAM_NAME + ".beginTime", Integer.parseInt(startTime));
				pcml.setIntValue(QHST_PROGRAM_NAME + ".endDate", Integer.parseInt(stopDate));
				pcml.setIntValue(QHST_PROGRAM_NAME + ".endTime", Integer.parseInt(stopTime));
				pcml.setValue(QHST_PROGRAM_NAME + ".jobNumber", jobNumber);
				pcml.setValue(QHST_PROGRAM_NAME + ".jobUser", jobUser);
				pcml.setValue(QHST_PROGRAM_NAME + ".jobName", jobName);
				pcml.setValue(QHST_PROGRAM_NAME + ".curUser", " ");

				doCall(QHST_PROGRAM_NAME);

				size = pcml.getIntValue(QHST_PROGRAM_NAME + ".numIndexed");
				return QHSTDataSet.createDataSet(as400, pcml, size, library);
			}
		} catch (Exception ex) {
			try {
				as400.close();
			} catch (Exception e) {
			}
			String errorText = "Error retrieving QHST entries.";
			throw new ResourceUnavailableException(errorText, ex);
		}
	}

	/**
	 * Method to return DataSet populated with messages from a given MessageQueue
	 */
	@Override
	public DataSet getFromMessageQueue(UserIdentity identity, String messageQueueName, String messageQueueLibrary)
			throws ResourceUnavailableException {
		// Converts library and queue name into an IFS path (see buildPath) before the path-based
		// overload runs.
		String path = buildPath(messageQueueLibrary, messageQueueName);
		return getFromMessageQueue(identity, path);
	}

	/**
	 * Method to return DataSet populated with messages from a given MessageQueue
	 */
	@Override
	public DataSet getFromMessageQueue(UserIdentity identity, String path)
			throws ResourceUnavailableException {

		// Borrowing and building the MessageQueue happen outside the try, so failures there
		// propagate as thrown, without the connection being closed.
		WrappedAS400 as400 = borrowConnection(identity);

		DataSet ds = null;
		// get the message queue
		MessageQueue msgq = null;
		if (as400 instanceof WrappedAS400Secure)
			msgq = new MessageQueue((SecureAS400) as400, path);
		else
			msgq = new MessageQueue((AS400) as400, path);

		logger.trace("Retrieving messages from message queue: " + path);

		try {
			ds = MessageDataSet.createDataSet(new MessageQueueSource(msgq));
			return ds;
		} catch (Exception ex) {
			as400.close();
			throw new ResourceUnavailableException("Error retrieving messages from message queue.", ex);
		}
	}
	
	/**
	 * Sends either a predefined message (ID plus message file) or impromptu text through QMHSNDM,
	 * to QSYSOPR or the history log, a user queue and a named queue. Missing text or no
	 * destination raise RuntimeException inside the try, so they reach callers as
	 * ResourceUnavailableException. The connection is released in finally on every path.
	 */
	@Override
	public void sendOS400Message(OS400MessageSendInfo sendInfo, UserIdentity sendingUser)
			throws ResourceUnavailableException {
		
		WrappedAS400 as400 = null;
		
		try {
			as400 = borrowConnection(sendingUser);
			
			synchronized(pcml){
				if (as400 instanceof WrappedAS400Secure)
					pcml.setSystem((SecureAS400) as400);
				else
					pcml.setSystem((AS400) as400);

				String path = "/" + QSYS_LIBRARY_NAME + ".LIB/" + LIBL + ".LIB/" + QMHSNDM + ".PGM";
				pcml.setPath(QMHSNDM, path);
				
				String messageID = sendInfo.getMsgID();
				// A non-empty ID selects a predefined message; otherwise ID and message file are
				// sent empty and the message data must hold the text.
				if(messageID != null && messageID.length() > 0){
					pcml.setValue("QMHSNDM.msgID", messageID);

					pcml.setValue("QMHSNDM.msgFile.object", sendInfo.getMsgFile());
					pcml.setValue("QMHSNDM.msgFile.library", sendInfo.getMsgFileLib());						
				}else{
					pcml.setValue("QMHSNDM.msgID", "");

					pcml.setValue("QMHSNDM.msgFile.object", "");
					pcml.setValue("QMHSNDM.msgFile.library", "");
						
					//A message without a message ID needs message text
					if(sendInfo.getMsgData().length() == 0)
						throw new RuntimeException("Impromptu message text is required.");
				}
				
				String msgData = sendInfo.getMsgData();
				pcml.setValue("QMHSNDM.msgData", msgData);
				// The length sent is the Java string length in characters.
				pcml.setIntValue("QMHSNDM.msgDataLen", msgData.length());
				
				String msgType = null;
				String replyQueue = "";
				String replyQueueLib = "";				
				// 1 maps to *COMP, 2 to *DIAG and 4 to *INQ, which also sets the reply queue to
				// *PGMQ; any other value, 3 included, maps to *INFO.
				switch (sendInfo.getMsgType()) {
					case 1:
						msgType = "*COMP";
						break;
					case 2:
						msgType = "*DIAG";
						break;
					case 4:
						msgType = "*INQ";
						replyQueue = "*PGMQ";
						break;						
					default:
						msgType = "*INFO";
						break;
				}
				pcml.setValue("QMHSNDM.msgType", msgType);
				
				// The single element is both the next slot in the msgQueues array parameters and,
				// at the end, the number of queues filled.
				int[] indeces = new int[1];
				indeces[0] = 0;
				
				//Send the message to QSYSOPR?
				if(sendInfo.isSendToQSYSOPR()){
					// QSYSOPR and the history log are exclusive: the history log is used only when
					// QSYSOPR is not chosen.
					pcml.setValue("QMHSNDM.msgQueues.object", indeces, "*SYSOPR");
					pcml.setValue("QMHSNDM.msgQueues.library", indeces, "");
					indeces[0]++;
				}else if(sendInfo.isSendToHistoryLog()){
					//If not sending to QSYSOPR, then send to HISTORY LOG
					pcml.setValue("QMHSNDM.msgQueues.object", indeces, "*HSTLOG");
					pcml.setValue("QMHSNDM.msgQueues.library", indeces, "");
					indeces[0]++;
				}
				
				//Send the message to a user queue?
				String toUser = sendInfo.getSendToUser();
				if(toUser != null && toUser.length() > 0){
					// For example, QSYSOPR plus user "USER1" fills slot 0 with *SYSOPR and slot 1
					// with USER1 in library *USER, leaving the count at 2.
					pcml.setValue("QMHSNDM.msgQueues.object", indeces, toUser);
					pcml.setValue("QMHSNDM.msgQueues.library", indeces, "*USER");
					indeces[0]++;
				}
				
				//Send the message to a message queue?
				String toMsgQueue = sendInfo.getSendToMsgQueue();
				if(toMsgQueue != null && toMsgQueue.length() > 0){
					pcml.setValue("QMHSNDM.msgQueues.object", indeces, toMsgQueue);
					pcml.setValue("QMHSNDM.msgQueues.library", indeces, sendInfo.getSendToMsgQueueLib());
					indeces[0]++;					
				}
				
				//Check to see that we have a valid msgQCount
				if(indeces[0] == 0)
					throw new RuntimeException("No specified message destinations: history log, qsysopr, user, or message queue");
				
				// Tells the program how many queue slots are filled, from 1 to 3.
				pcml.setIntValue("QMHSNDM.msgQCount", indeces[0]);
				
				//Set the reply queue
				pcml.setValue("QMHSNDM.replyQueue.object", replyQueue);
				// The reply queue library is always empty; only *INQ sets a reply queue object.
				pcml.setValue("QMHSNDM.replyQueue.library", replyQueueLib);				
				
				doCall(QMHSNDM);
			}
		} catch (Exception ex) {
			String errorText = "Error sending OS400 Message.";
			throw new ResourceUnavailableException(errorText, ex);
		}finally{
			// The connection is released even when borrowConnection failed and left as400 null.
			super.releaseConnection(as400);
		}
	}

	/**
	 * A library equal to "QSYS" (case-sensitive) yields "/QSYS.LIB/NAME.MSGQ" with the object name
	 * left as given. Any other library is upper-cased and trimmed under QSYS, e.g. "mylib" and "
	 * q1 " give "/QSYS.LIB/MYLIB.LIB/Q1.MSGQ".
	 */
	private String buildPath(String lib, String obj) {
		String path = "";

		if (lib.equals(QSYS_LIBRARY_NAME)) {
			path = "/" + lib.toUpperCase().trim() + ".LIB/" + obj + ".MSGQ";
		} else {
			path = "/" + QSYS_LIBRARY_NAME + ".LIB/" + lib.toUpperCase().trim() + ".LIB/" + obj.toUpperCase().trim()
					+ ".MSGQ";
		}

		return path;
	}
}
