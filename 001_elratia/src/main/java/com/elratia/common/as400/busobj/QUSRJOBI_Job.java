package com.elratia.common.as400.busobj;

import java.io.Serializable;

/**
 * The current job of a connection as returned by QUSRJOBI, with the job's ASP group (blank when
 * the job has none).
 */
public class QUSRJOBI_Job implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * All fields start as "", so a getter returns null only after a setter was given null.
	 */
	private String jobName = "";
	private String userName = "";
	private String jobNumber = "";
	private String aspGroup = "";

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getJobNumber() {
		return jobNumber;
	}

	public void setJobNumber(String jobNumber) {
		this.jobNumber = jobNumber;
	}

	public String getAspGroup() {
		return aspGroup;
	}

	public void setAspGroup(String aspGroup) {
		// Null becomes "", so getAspGroup never returns null and a job without an ASP group reads
		// as blank.
		this.aspGroup = (aspGroup == null) ? "" : aspGroup;
	}
}
