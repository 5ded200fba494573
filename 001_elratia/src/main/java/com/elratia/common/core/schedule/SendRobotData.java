package com.elratia.common.core.schedule;

import com.elratia.common.core.busobj.CommonVersionedObject;
import com.elratia.common.core.util.Convert;
import com.elratia.common.core.util.ValidationHelper;

/**
 * This data represents a 'Send Robot Data' request to send the status of a job.
 * 
 * This class builds the <code> SNDRBTDTA</code> command.
 * 
 * <ul>
 * <li>SNDRBTDTA Job Name (PRQJOB), length: up to 10</li>
 * <li>SNDRBTDTA Job Number (PRQJOB#), length: 12; used instead of PRQJOB when present</li>
 * <li>SNDRBTDTA Job Status (STATUS), length: 1</li>
 * </ul>
 */
public class SendRobotData extends CommonVersionedObject
{

    /**
     * Maximum length for a job name.
     */
    public static final int MAXLEN_JOB_NAME = 10;

    /**
     * Maximum length for a robot job number.
     */
    public static final int MAXLEN_JOB_NUMBER = 12;

    /**
     * SNDRBTDTA blank status code; the default status.
     */
    public final static String COMP_CODE_BLANK = "B";

    /**
     * SNDRBTDTA Status code C = Normal.
     */
    public final static String COMP_CODE_NORMAL = "C";

    /**
     * SNDRBTDTA Status code D = Delay.
     */
    public final static String COMP_CODE_DELAY = "D";

    /**
     * SNDRBTDTA Status code K = Skipped.
     */
    public final static String COMP_CODE_SKIP = "K";

    /**
     * SNDRBTDTA Status code P = Pending.
     */
    public final static String COMP_CODE_PENDING = "P";

    /**
     * SNDRBTDTA Status code R = Running.
     */
    public final static String COMP_CODE_RUNNING = "R";

    /**
     * SNDRBTDTA Status code S = Submitted.
     */
    public final static String COMP_CODE_SUBMITTED = "S";

    /**
     * SNDRBTDTA Status code B; same value as the blank status code.
     */
    public final static String COMP_CODE_ = "B";

    /**
     * SNDRBTDTA Status code T = Abended.
     */
    public final static String COMP_CODE_ABEND = "T";

    private String jobName = null;

    private String jobNumber = null;

    private String statusCode = COMP_CODE_BLANK;

    /**
     * Create a new SendRobotData instance.
     */
    public SendRobotData()
    {
        super();
    }

    /**
     * Create a new SendRobotData instance.
     * 
     * @param jobName The name of the job for which status is to be sent.
     * @param status The Job status to send.
     */
    public SendRobotData(String jobName, String status)
    {
        // The job number is empty, so the command is built from the name.
        this(jobName, "", status);
    }

    public SendRobotData(String jobName, String jobNumber, String status)
    {
        super();
        setJobName(jobName);
        setJobNumber(jobNumber);
        setStatusCode(status);
    }

    /**
     * Build the command string to send the job status.
     * 
     * @return String The CL command that will send the status.
     */
    public String buildSndMsgCommand()
    {
        /*
         * Either a non-blank job name or a full-length job number is required.
         */
        if ((jobName == null || jobName.trim().length() < 1)
                && (jobNumber == null || jobNumber.trim().length() < MAXLEN_JOB_NUMBER))
            throw new IllegalStateException("Either Job Number or Name is required.");

        StringBuffer command = new StringBuffer("SNDRBTDTA");
        // When both are set, the 12-character job number wins over the job name.
        if (jobNumber != null && jobNumber.trim().length() == MAXLEN_JOB_NUMBER)
            command.append(" PRQJOB#(" + jobNumber.replaceAll("'", "''") + ")");
        else if (jobName != null && jobName.trim().length() > 0)
            command.append(" PRQJOB(" + jobName.replaceAll("'", "''") + ")");
        else
            /*
             * This should never happen.
             */
            throw new IllegalStateException("Either Job Number or Name is required.");

        // The status is inserted unescaped; setStatusCode limits it to one trimmed character.
        command.append(" STATUS(" + statusCode + ")");
        return command.toString();
    }

    /**
     * Get the job name.
     * 
     * @return String The name of the job for which status information is being sent.
     */
    public String getJobName()
    {
        return jobName;
    }

    /**
     * Set the job name for the SendRobotData process.
     * 
     * @param jobName Name of the job for which status information will be sent.
     */
    public void setJobName(String jobName)
    {
        String fldName = "Job Name";
        // Null becomes an empty string; only trailing blanks are removed before the length check,
        // so leading blanks count toward the 10.
        if (jobName == null)
        {
            this.jobName = "";
            return;
        }
        String wrkName = Convert.trimR(jobName);
        ValidationHelper.validateLength(fldName, MAXLEN_JOB_NAME, wrkName);
        this.jobName = wrkName;
    }

    /**
     * Get the job number.
     * 
     * @return String The job number associated with the job for which status information is being sent.
     */
    public String getJobNumber()
    {
        return jobNumber;
    }

    /**
     * Set the job number for the SendRobotData process.
     * 
     * @param jobNumber The job number of the job for which status information will be sent.
     */
    public void setJobNumber(String jobNumber)
    {
        String fldName = "Job Number";
        // Null becomes empty, which buildSndMsgCommand treats as no job number.
        if (jobNumber == null)
        {
            this.jobNumber = "";
            return;
        }
        String wrkText = Convert.trimR(jobNumber);
        ValidationHelper.validateLength(fldName, MAXLEN_JOB_NUMBER, wrkText);
        this.jobNumber = wrkText;
    }

    /**
     * Get the status code.
     * 
     * @return String The current status of the job for which status information is being sent.
     */
    public String getStatusCode()
    {
        return statusCode;
    }

    /**
     * Set the status code for the SendRobotData process.
     * 
     * @param code The current status of the job for which status information will be sent.
     */
    public void setStatusCode(String code)
    {
        String fldName = "Status Code";
        // A null or blank code falls back to the blank status B; any other single character is
        // kept, even if it is not one of the listed codes.
        if (code == null || code.trim().length() < 1)
        {
            this.statusCode = COMP_CODE_BLANK;
            return;
        }
        String wrkFld = code.trim();
        ValidationHelper.validateLength(fldName, 1, wrkFld);
        this.statusCode = wrkFld;
    }

}
