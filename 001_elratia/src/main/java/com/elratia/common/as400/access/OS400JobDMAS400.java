/*
 * Reads IBM i jobs over pooled connections for the caller's identity, in two ways. getDataSet
 * builds a jt400 JobList of active jobs only, optionally sorted, and hands it together with a
 * one-time connection and this manager to JobListDataSet; copyToProxy turns each listed Job into a
 * row. getOS400Job and reloadJob borrow a connection, load one job's information and copy it into
 * an OS400Job. The text, number and dateValue helpers read single attributes and fall back to
 * blank, 0 or null, so one missing attribute never stops the whole copy.
 */
package com.elratia.common.as400.access;

import com.elratia.common.as400.busobj.OS400ActiveJobProxy;
import com.elratia.common.as400.busobj.OS400Job;
import com.elratia.common.as400.busobj.OS400JobDescriptor;
import com.elratia.common.as400.dataset.JobListDataSet;
import com.elratia.common.as400.dm.OS400JobDM;
import com.elratia.common.as400.ex.JobNotFoundException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ValidationHelper;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.Job;
import com.ibm.as400.access.JobList;
import com.ibm.as400.access.ObjectDoesNotExistException;
import com.ibm.as400.access.SecureAS400;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads IBM i jobs through jt400: the active job list (WRKACTJOB) as a data set of
 * OS400ActiveJobProxy rows, and the full attributes of one job (WRKJOB) as an OS400Job.
 */
public class OS400JobDMAS400 extends AbstractAS400Manager implements OS400JobDM {
	private static final Logger logger = LogManager.getLogger(OS400JobDMAS400.class);

	/**
	 * Sort fields by column of the active job list: subsystem, name, user, number, type, status,
	 * temporary storage, CPU time, priority, function, pool, CPU %, auxiliary I/O, transactions,
	 * threads.
	 */
	private static final int[] SORT_ATTRIBUTES = { Job.SUBSYSTEM, Job.JOB_NAME, Job.USER_NAME, Job.JOB_NUMBER,
			Job.JOB_TYPE, Job.ACTIVE_JOB_STATUS, Job.TEMP_STORAGE_USED, Job.CPU_TIME_USED, Job.RUN_PRIORITY,
			Job.FUNCTION_NAME, Job.SYSTEM_POOL_ID, Job.ELAPSED_CPU_PERCENT_USED, Job.AUXILIARY_IO_REQUESTS,
			Job.INTERACTIVE_TRANSACTIONS, Job.THREAD_COUNT };

	public OS400JobDMAS400(String poolName, String managerName) {
		super(poolName);
		ValidationHelper.checkForNull("Manager Name", managerName);
		setName(managerName);
	}

	/**
	 * Each field carries its array index and an ascending default; for example, field 7 sorts on
	 * CPU_TIME_USED.
	 */
	public SortField[] getSortFields() {
		SortField[] fields = new SortField[SORT_ATTRIBUTES.length];
		for (int i = 0; i < fields.length; i++) {
			fields[i] = new GenericSortField(i, SortField.SORT_ASCENDING);
		}
		return fields;
	}

	/**
	 * Lists the active jobs. The filter may name a subsystem (field "subsystem", matched as a part of
	 * the name) or a user (field "jobuser"). The connection passes to the returned data set.
	 */
	@Override
	public DataSet getDataSet(UserIdentity identity, DataFilter filter, SortField sort) throws DataSetException,
			ResourceUnavailableException {
		// This connection is not released on success because the returned data set takes it over;
		// both catch blocks release it because no data set exists to own it.
		WrappedAS400 as400 = createOneTimeUseConnection(identity);
		try {
			JobList jobList;
			if (as400 instanceof WrappedAS400Secure) {
				jobList = new JobList((SecureAS400) as400);
			} else {
				jobList = new JobList((AS400) as400);
			}
			// The active-status flag set to TRUE and the job queue and output queue flags set to
			// FALSE limit the list to running jobs.
			jobList.addJobSelectionCriteria(JobList.SELECTION_PRIMARY_JOB_STATUS_ACTIVE, Boolean.TRUE);
			jobList.addJobSelectionCriteria(JobList.SELECTION_PRIMARY_JOB_STATUS_JOBQ, Boolean.FALSE);
			jobList.addJobSelectionCriteria(JobList.SELECTION_PRIMARY_JOB_STATUS_OUTQ, Boolean.FALSE);
			// An index outside 0..14 or a null sort leaves the list unsorted instead of failing.
			if (sort != null && sort.getField() >= 0 && sort.getField() < SORT_ATTRIBUTES.length) {
				jobList.addJobAttributeToSortOn(SORT_ATTRIBUTES[sort.getField()], sort.isAscending());
			}
			return JobListDataSet.createDataSet(as400, jobList, this, filter);
		} catch (DataSetException ex) {
			releaseConnection(as400);
			throw ex;
		} catch (Exception ex) {
			releaseConnection(as400);
			throw new ResourceUnavailableException("Error retrieving the active job list.", ex);
		}
	}

	/**
	 * Copies the list attributes of a job into a proxy (a new one when none is given).
	 */
	public OS400ActiveJobProxy copyToProxy(Job job, OS400ActiveJobProxy existingProxy) {
		ValidationHelper.checkForNull("Job", job);
		// A given proxy is overwritten field by field, so a list row can be refreshed in place.
		OS400ActiveJobProxy proxy = (existingProxy == null) ? new OS400ActiveJobProxy() : existingProxy;
		proxy.setJobName(job.getName());
		proxy.setJobUser(job.getUser());
		proxy.setJobNumber(job.getNumber());
		// For example, job 123456 run by user U as job J gets the name "123456/U/J".
		proxy.setName(job.getNumber() + "/" + job.getUser() + "/" + job.getName());
		proxy.setSubsystemName(shortName(text(job, Job.SUBSYSTEM)));
		proxy.setJobType(text(job, Job.JOB_TYPE));
		proxy.setActiveJobStatus(text(job, Job.ACTIVE_JOB_STATUS));
		// "1" in MESSAGE_REPLY is taken as waiting for a reply; any other value, including the
		// blank returned on failure, gives false.
		proxy.setMessageReplyWaiting("1".equals(text(job, Job.MESSAGE_REPLY)));
		proxy.setTempStorageUsed(number(job, Job.TEMP_STORAGE_USED));
		proxy.setCpuTimeUsed(number(job, Job.CPU_TIME_USED));
		// The int casts on this line and the ones below truncate the long from number(), which is
		// 0 when the attribute is missing.
		proxy.setRunPriority((int) number(job, Job.RUN_PRIORITY));
		proxy.setFunctionType(text(job, Job.FUNCTION_TYPE));
		proxy.setFunctionName(text(job, Job.FUNCTION_NAME));
		proxy.setSystemPoolID((int) number(job, Job.SYSTEM_POOL_ID));
		long cpuPercent = number(job, Job.ELAPSED_CPU_PERCENT_USED);
		// The attribute holds tenths of a percent: 123 becomes "12.3" and 7 becomes "0.7".
		proxy.setCpuPercentUsed((cpuPercent / 10) + "." + (cpuPercent % 10));
		proxy.setAuxiliaryIORequests(number(job, Job.AUXILIARY_IO_REQUESTS));
		proxy.setInteractiveTransactions((int) number(job, Job.INTERACTIVE_TRANSACTIONS));
		proxy.setThreadCount((int) number(job, Job.THREAD_COUNT));
		return proxy;
	}

	@Override
	public OS400Job getOS400Job(UserIdentity identity, String jobName, String jobUser, String jobNumber)
			throws JobNotFoundException, ResourceUnavailableException {
		// Only the three identifying fields are set here; reloadJob fills in everything else.
		OS400Job os400Job = new OS400Job();
		os400Job.setJobName(jobName);
		os400Job.setJobUser(jobUser);
		os400Job.setJobNumber(jobNumber);
		reloadJob(identity, os400Job);
		return os400Job;
	}

	@Override
	public void reloadJob(UserIdentity identity, OS400Job os400Job) throws JobNotFoundException,
			ResourceUnavailableException {
		ValidationHelper.checkForNull("OS400Job", os400Job);
		WrappedAS400 as400 = null;
		try {
			as400 = borrowConnection(identity);
			Job job;
			if (as400 instanceof WrappedAS400Secure) {
				job = new Job((SecureAS400) as400, os400Job.getJobName(), os400Job.getJobUser(), os400Job.getJobNumber());
			} else {
				job = new Job((AS400) as400, os400Job.getJobName(), os400Job.getJobUser(), os400Job.getJobNumber());
			}
			// loadInformation must run before copyToJob, because the getters read the attributes
			// it loads.
			job.loadInformation();
			copyToJob(job, os400Job);
		} catch (ObjectDoesNotExistException ex) {
			throw new JobNotFoundException(new OS400JobDescriptor(os400Job.getJobName(), os400Job.getJobUser(),
					os400Job.getJobNumber()), ex);
		} catch (ResourceUnavailableException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.debug("Error retrieving job " + os400Job.getJobNumber() + "/" + os400Job.getJobUser() + "/"
					+ os400Job.getJobName(), ex);
			throw new ResourceUnavailableException(ex.getMessage(), ex);
		} finally {
			if (as400 != null) {
				releaseConnection(as400);
			}
		}
	}

	/**
	 * Direct getters that fail throw out to reloadJob's general catch. Attributes read through
	 * text, number or dateValue fall back to blank, 0 or null instead.
	 */
	private void copyToJob(Job job, OS400Job o) throws Exception {
		o.setJobStatus(job.getStatus());
		o.setJobType(job.getType());
		o.setActiveJobStatus(text(job, Job.ACTIVE_JOB_STATUS));
		o.setActiveJobStatusForJobsEnding(text(job, Job.ACTIVE_JOB_STATUS_FOR_JOBS_ENDING));
		o.setSubsystemName(shortName(text(job, Job.SUBSYSTEM)));
		o.setCurrentUser(text(job, Job.CURRENT_USER));
		o.setJobUserIdentity(text(job, Job.JOB_USER_IDENTITY));
		o.setJobUserIdentitySetting(text(job, Job.JOB_USER_IDENTITY_SETTING));
		o.setMessageReply(text(job, Job.MESSAGE_REPLY));
		o.setDateEnteredSystem(job.getJobEnterSystemDate());
		o.setDateActive(job.getJobActiveDate());
		o.setDateScheduled(dateValue(job, Job.SCHEDULE_DATE));
		o.setSubmittedByJobName(text(job, Job.SUBMITTED_BY_JOB_NAME));
		o.setSubmittedByUser(text(job, Job.SUBMITTED_BY_USER));
		o.setSubmittedByJobNumber(text(job, Job.SUBMITTED_BY_JOB_NUMBER));
		o.setFunctionType(job.getFunctionType());
		o.setFunctionName(job.getFunctionName());
		o.setProgramReturnCode((int) number(job, Job.PROGRAM_RETURN_CODE));
		o.setControlledEndRequest("1".equals(text(job, Job.CONTROLLED_END_REQUESTED)));
		o.setSpecialEnvironment(text(job, Job.SPECIAL_ENVIRONMENT));

		o.setJobDescription(job.getJobDescription());
		o.setJobQueue(job.getQueue());
		o.setJobQueuePriority(String.valueOf(job.getQueuePriority()));
		o.setOutputQueuePriority(String.valueOf(job.getOutputQueuePriority()));
		o.setEndSeverity(job.getEndSeverity());
		o.setLoggingLevel(String.valueOf(job.getLoggingLevel()));
		o.setLoggingSeverity(job.getLoggingSeverity());
		o.setLoggingText(job.getLoggingText());
		o.setLogCLPrograms(job.getLoggingCLPrograms());
		o.setInquiryMessageReply(job.getInquiryMessageReply());
		o.setBreakMessageHandling(job.getBreakMessageHandling());
		o.setStatusMessageHandling(job.getStatusMessageHandling());
		o.setDeviceRecoveryAction(job.getDeviceRecoveryAction());
		o.setDDMConversationHandling(job.getDDMConversationHandling());
		o.setJobDate(formatDate(job.getJobDate()));
		o.setDateFormat(job.getDateFormat());
		o.setDateSeparator(job.getDateSeparator());
		o.setTimeSeparator(job.getTimeSeparator());
		o.setDecimalFormat(job.getDecimalFormat());
		o.setSortSequenceTable(job.getSortSequenceTable());
		o.setLanguageID(job.getLanguageID());
		o.setCountryID(job.getCountryID());
		o.setCcsid(job.getCodedCharacterSetID());
		o.setDefaultCCSID(job.getDefaultCodedCharacterSetIdentifier());
		o.setCharacterIDControl(text(job, Job.CHARACTER_ID_CONTROL));
		o.setJobSwitches(job.getJobSwitches());
		o.setMessageQueueMaxSize(job.getJobMessageQueueMaximumSize());
		o.setMessageQueueAction(job.getJobMessageQueueFullAction());
		o.setAllowMultipleThreads("*YES".equals(text(job, Job.ALLOW_MULTIPLE_THREADS)));
		o.setAccountingCode(job.getJobAccountingCode());
		o.setPrintKeyFormat(job.getPrintKeyFormat());
		o.setPrintText(job.getPrintText());
		o.setPrinterDeviceName(job.getPrinterDeviceName());
		o.setOutputQueue(job.getOutputQueue());
		o.setRoutingData(job.getRoutingData());

		o.setRunPriority(job.getRunPriority());
		o.setTimeSlice(job.getTimeSlice());
		o.setTimeSliceEndPool(job.getTimeSliceEndPool());
		// The purge flag is stored as the *YES / *NO text of the system's own display.
		o.setEligibleForPurge(job.getPurge() ? "*YES" : "*NO");
		o.setDefaultWaitTime(job.getDefaultWait());
		o.setMaxCPUTime(number(job, Job.MAX_CPU_TIME));
		o.setCpuTimeUsed(job.getCPUUsed());
		o.setMaxTempStorage(number(job, Job.MAX_TEMP_STORAGE));
		o.setTempStorageUsed(number(job, Job.TEMP_STORAGE_USED));
		o.setMaxThreads((int) number(job, Job.MAX_THREADS));
		o.setThreadCount((int) number(job, Job.THREAD_COUNT));
		o.setSystemPoolID(job.getPoolIdentifier());

		o.setSystemLibraryList(job.getSystemLibraryList());
		o.setUserLibraryList(job.getUserLibraryList());
		o.setCurrentLibrary(job.getCurrentLibrary());
		String[] productLibraries = job.getProductLibraries();
		// Only the first product library is kept; a null or empty array gives "".
		o.setProductLibrary((productLibraries != null && productLibraries.length > 0) ? productLibraries[0] : "");
	}

	/**
	 * A job attribute as text; blank when the system does not return it.
	 */
	private static String text(Job job, int attribute) {
		try {
			Object value = job.getValue(attribute);
			// A null value becomes "" and any other value is trimmed, so padded fixed-width system
			// text compares cleanly with literals such as "1" or "*YES".
			return (value == null) ? "" : value.toString().trim();
		} catch (Exception ex) {
			// Logging at trace level keeps optional attributes that are often missing out of the
			// normal logs.
			logger.trace("Job attribute " + attribute + " not available", ex);
			return "";
		}
	}

	/**
	 * A numeric job attribute; 0 when the system does not return it.
	 */
	private static long number(Job job, int attribute) {
		try {
			Object value = job.getValue(attribute);
			if (value instanceof Number) {
				return ((Number) value).longValue();
			}
			// Non-numeric values are parsed after trimming: " 42 " gives 42, while "ABC" throws,
			// is caught and gives 0.
			return (value == null) ? 0 : Long.parseLong(value.toString().trim());
		} catch (Exception ex) {
			logger.trace("Job attribute " + attribute + " not available", ex);
			return 0;
		}
	}

	private static Date dateValue(Job job, int attribute) {
		try {
			Object value = job.getValue(attribute);
			// Any value that is not a Date, and any failure, gives null.
			return (value instanceof Date) ? (Date) value : null;
		} catch (Exception ex) {
			return null;
		}
	}

	private static String formatDate(Date date) {
		// A new formatter is made on every call, so no SimpleDateFormat is shared between threads.
		return (date == null) ? null : new java.text.SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * The object name of a qualified subsystem path (/QSYS.LIB/QSYS.LIB/QBATCH.SBSD gives QBATCH).
	 */
	private static String shortName(String path) {
		// Text that is not a path, including the blank from text(), is returned unchanged.
		if (path == null || !path.startsWith("/")) {
			return path;
		}
		int slash = path.lastIndexOf('/');
		int dot = path.lastIndexOf('.');
		// Only a dot after the last slash is stripped, so a final part without an extension is
		// returned whole.
		return (dot > slash) ? path.substring(slash + 1, dot) : path.substring(slash + 1);
	}
}
