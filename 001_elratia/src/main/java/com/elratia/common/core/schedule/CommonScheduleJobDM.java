package com.elratia.common.core.schedule;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;

/**
 * Reads and saves the schedule jobs that other applications set up, registered as
 * "COMMON.CommonScheduleJobDM".
 */
public interface CommonScheduleJobDM extends IAbstractManager {

	/**
	 * Returns the schedule job that the application's XR (key) field identifies.
	 */
	public CommonScheduleJob getScheduleJobByXR(String app, String xrField, String jobName, String jobDesc,
			String scheduleJobApplicationName, UserIdentity userID) throws SchedulePCMLException;

	public boolean saveScheduleJob(String app, String xrField, CommonScheduleJob scheduleJob, UserIdentity userID)
			throws SchedulePCMLException;

	public String sendRobotData(SendRobotData rbtDta) throws ResourceUnavailableException;
}
