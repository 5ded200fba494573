package com.elratia.common.as400.busobj.reporting;

/**
 * A report of the reporting system run on the IBM i: its program and library, the output queue it
 * writes to and the schedule entry that runs it.
 */
public interface Report {

	public String getTitle();

	public String getLibrary();

	/**
	 * Takes the library and output queue as arguments rather than reading them from this report.
	 */
	public String getSubmitCommand(String libName, String outqName, String outqLib);

	public String getProgramName();

	/**
	 * The command that runs the report program from the given library.
	 */
	public String getRunCommand(String libName);

	/**
	 * The XR key, job name, job description and application name together describe the schedule
	 * entry.
	 */
	public String getScheduleXRKey();

	public String getScheduleJobName();

	public String getScheduleJobDescription();

	public String getScheduleJobApplicationName();

	/**
	 * Takes the output queue as a name and a library, the same pair that getSubmitCommand takes.
	 */
	public String getOutqPath(String outqName, String outqLib);

	public void setName(String name);

	public void setTitle(String title);

	public void setDescription(String title);

	public void setLibrary(String library);

	public void setProgramName(String programName);

	public void setScheduleXRKey(String scheduleXRKey);

	public void setScheduleJobName(String scheduleJobName);

	public void setScheduleJobDescription(String scheduleJobDescription);

	public void setScheduleJobApplicationName(String scheduleJobApplicationName);

	public void validate();
}
