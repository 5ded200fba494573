package com.elratia.common.as400.busobj.reporting;

import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.util.ValidationHelper;

import java.text.MessageFormat;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Report entity. Stores information used by the Robot-developed reporting system.
 *
 */
public abstract class AbstractReport extends Proxy implements Report
{
	private static final Logger logger = LogManager.getLogger(AbstractReport.class);

	/**
	 * Default serialization id.
	 */
	private static final long serialVersionUID = -5931732701340713992L;

	private String programName;
	private String library;
	private String scheduleXRKey;
	private String scheduleJobName;
	private String scheduleJobDescription;
	private String scheduleJobApplicationName;

	/**
	 * Leaves every field null and runs no setter validation, unlike the public constructor.
	 */
	protected AbstractReport()
	{
	}

	/**
	 * AbstractReport constructor.
	 *
	 * @param name The object's name.
	 * @param title The object's description.
	 * @param programName The report program's name.
	 * @param scheduleXRKey The XRName used by the associated Robot schedule.
	 * @param scheduleJobName The job name used by the Robot schedule.
	 * @param scheduleJobDescription The basic job description used by the Robot schedule.
	 * @param scheduleJobApplicationName The application name used by the Robot schedule.
	 */
	public AbstractReport(String name, String title, String programName, String scheduleXRKey, String scheduleJobName, String scheduleJobDescription, String scheduleJobApplicationName)
	{
		// Each setter validates its argument, so construction fails on the first bad value in
		// parameter order. The library is not set here and stays null until setLibrary is called.
		setName(name);
		setTitle(title);
		setProgramName(programName);
		setScheduleXRKey(scheduleXRKey);
		setScheduleJobName(scheduleJobName);
		setScheduleJobDescription(scheduleJobDescription);
		setScheduleJobApplicationName(scheduleJobApplicationName);
	}

	/**
	 * @return String The object's title.
	 */
	@Override
	public String getTitle()
	{
		// The title is stored as the Proxy description, so getTitle/setTitle and
		// getDescription/setDescription share one value.
		return getDescription();
	}

	/**
	 * @return String The library in which the report program resides
	 */
	@Override
	public String getLibrary()
	{
		return library;
	}

	/**
	 * Returns the SBMJOB command to run this report.
	 *
	 * @param libName Library name.
	 * @param outqName Specifies the outq for the submitted job.
	 * @param outqLib Specifies the outq library for the submitted job.
	 *
	 * @return String The command to run the report.
	 */
	@Override
	public String getSubmitCommand(String libName, String outqName, String outqLib)
	{
		// The job name is the report name. For example, name RPT1 with a null outq name gives
		// "SBMJOB CMD(<run command>) JOB(RPT1) OUTQ(*JOBD) INLLIBL(*CURRENT) USER(*CURRENT)".
		Object[] commandData =
		{ getRunCommand(libName), getName(), getOutqPath(outqName, outqLib) };

		// The pattern has no single quotes, so MessageFormat substitutes all three placeholders.
		// Argument values are inserted as-is and are not parsed as a pattern.
		String submitCmd = MessageFormat.format("SBMJOB CMD({0}) JOB({1}) OUTQ({2}) INLLIBL(*CURRENT) USER(*CURRENT)", commandData);

		logger.trace("Report submit command: " + submitCmd);

		return submitCmd;
	}

	/**
	 * @return String This object's report program name.
	 */
	@Override
	public String getProgramName()
	{
		return programName;
	}

	/**
	 * @return String The XRName used by the associated Robot schedule.
	 */
	@Override
	public String getScheduleXRKey()
	{
		return scheduleXRKey;
	}

	/**
	 * @return String The job name used by the associated Robot schedule.
	 */
	@Override
	public String getScheduleJobName()
	{
		return this.scheduleJobName;
	}

	/**
	 * @return String The basic job description used by the associated Robot schedule.
	 */
	@Override
	public String getScheduleJobDescription()
	{
		return this.scheduleJobDescription;
	}

	/**
	 * @return String The application name used by the associated Robot schedule.
	 */
	@Override
	public String getScheduleJobApplicationName()
	{
		return this.scheduleJobApplicationName;
	}



	/**
	 * A null queue name yields *JOBD and the library is ignored. With both parts given, each is
	 * trimmed and joined: " QGPL " and "PRT01 " give "QGPL/PRT01". A name without a library is
	 * returned untrimmed.
	 */
	@Override
	public String getOutqPath(String outqName, String outqLib)
	{
		String outqPath;

		if (outqName != null)
		{
			if (outqLib != null)
				outqPath = outqLib.trim() + "/" + outqName.trim();
			else
				outqPath = outqName;
		}
		else
			outqPath = "*JOBD";

		return outqPath;
	}

	/**
	 * @param name The object's name.
	 */
	@Override
	public void setName(String name)
	{
		// Validation runs before super.setName, so a null, blank or over-10-character name is
		// never stored.
		final String FIELD_NAME = "Report Name";
		ValidationHelper.checkForNullAndBlank(FIELD_NAME, name);
		ValidationHelper.validateLength(FIELD_NAME, 10, name);

		super.setName(name);
	}

	/**
	 * @param title The object's title.
	 */
	@Override
	public void setTitle(String title)
	{
		// This routes through setDescription so titles get the same null, blank and 128-character
		// checks.
		setDescription(title);
	}

	/**
	 * @param title The object's title.
	 */
	@Override
	public void setDescription(String title)
	{
		final String FIELD_NAME = "Report Title";
		ValidationHelper.checkForNullAndBlank(FIELD_NAME, title);
		ValidationHelper.validateLength(FIELD_NAME, 128, title);

		super.setDescription(title);
	}

	/**
	 * @param library The library in which the program exists
	 */
	@Override
	public void setLibrary(String library)
	{
		final String FIELD_NAME = "Report Library";
		ValidationHelper.checkForNullAndBlank(FIELD_NAME, library);
		ValidationHelper.validateLength(FIELD_NAME, 10, library);

		this.library = library;
	}

	/**
	 * @param programName The report program's name.
	 */
	@Override
	public void setProgramName(String programName)
	{
		final String FIELD_NAME = "Report Program Name";
		ValidationHelper.checkForNullAndBlank(FIELD_NAME, programName);
		ValidationHelper.validateLength(FIELD_NAME, 10, programName);

		this.programName = programName;
	}

	/**
	 * @param scheduleXRKey The XRName used by the Robot schedule used to run the report.
	 */
	@Override
	public void setScheduleXRKey(String scheduleXRKey)
	{
		final String FIELD_NAME = "Robot SCHEDULE XR Key";
		ValidationHelper.checkForNullAndBlank(FIELD_NAME, scheduleXRKey);
		// The XR key allows up to 50 characters, unlike the 10-character object names.
		ValidationHelper.validateLength(FIELD_NAME, 50, scheduleXRKey);

		this.scheduleXRKey = scheduleXRKey;
	}

	/**
	 * @param scheduleJobName The job name created by the Robot schedule.
	 */
	@Override
	public void setScheduleJobName(String scheduleJobName)
	{
		final String FIELD_NAME = "Robot SCHEDULE Job Name";
		ValidationHelper.checkForNullAndBlank(FIELD_NAME, scheduleJobName);
		ValidationHelper.validateLength(FIELD_NAME, 10, scheduleJobName);

		this.scheduleJobName = scheduleJobName;
	}

	/**
	 * @param scheduleJobDescription The basic job description used by the Robot schedule.
	 */
	@Override
	public void setScheduleJobDescription(String scheduleJobDescription)
	{
		final String FIELD_NAME = "Robot SCHEDULE Job Description";
		ValidationHelper.checkForNullAndBlank(FIELD_NAME, scheduleJobDescription);
		// Over-long descriptions are truncated rather than rejected: a 30-character value keeps
		// its first 25 characters.
		if (scheduleJobDescription.length() > 25)
			this.scheduleJobDescription = scheduleJobDescription.substring(0, 25);
		else
			this.scheduleJobDescription = scheduleJobDescription;
	}

	/**
	 * @param scheduleJobApplicationName The application name used by the Robot schedule.
	 */
	@Override
	public void setScheduleJobApplicationName(String scheduleJobApplicationName)
	{
		final String FIELD_NAME = "Robot SCHEDULE Application Name";
		// Only null is rejected here, so a blank application name is accepted.
		ValidationHelper.checkForNull(FIELD_NAME, scheduleJobApplicationName);
		ValidationHelper.validateLength(FIELD_NAME, 10, scheduleJobApplicationName);

		this.scheduleJobApplicationName = scheduleJobApplicationName;
	}


	/**
	 * Does nothing; each field is checked in its own setter instead.
	 */
	@Override
	public void validate()
	{

	}
}
