/*
 * Holds the settings of a scheduled job: name, type, description, notes, job and output queue
 * names with their libraries, commands, run times and days, and application. Most setters reject
 * null through ValidationHelper, and some trim or upper-case their input. validate() is meant to
 * be called after the setters. It checks that a name is present, shortens a long description,
 * checks field lengths and the command count, and checks that the job type is C, G or P. It throws
 * IllegalArgumentException at the first failure.
 */
package com.elratia.common.core.schedule;

import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.util.ValidationHelper;

public class CommonScheduleJob extends Proxy
{
    private static final long serialVersionUID = -7561574339086124270L;

    /**
     * Starts empty, so validate() fails on the job type until setJobType supplies C, G or P.
     */
    private String type = "";

    private String jobNumber = "";

    private String notes = "";

    private String jobD = "*RBTDFT";
    private String jobDLib = "*RBTDFT";
    private String outQ = "*RBTDFT";
    private String outQLib = "*RBTDFT";

    /**
     * Both arrays have a fixed size of 8 run times and 7 run days. Their setters copy into these
     * same arrays, so the sizes never change.
     */
    private int[] runTimes = new int[8];
    private char[] runDays = new char[7];

    /**
     * Starts as one empty string, so validateCommands sees one element until a setter replaces the
     * array.
     */
    private String[] commandStr = new String[1];

    private String application = "";
    private boolean persistent = false;
    private String scheduleJobApplicationName ="";

    public CommonScheduleJob()
    {
        commandStr[0] = "";
    }

    public String getJobType()
    {
        return type;
    }

    public void setJobType(String type)
    {
        ValidationHelper.checkForNull("Job Type", type);
        this.type = type.trim();
    }

    public void setJobName(String name)
    {
        setName(name);
    }

    public void setName(String name)
    {
        ValidationHelper.checkForNull("Job Name", name);
        // Names are stored upper-cased and trimmed, so " job1 " becomes "JOB1"; setJobName goes
        // through this same path.
        super.setName(name.toUpperCase().trim());
    }

    public String getJobName()
    {
        return getName(); 
    }

    public void setDescription(String desc)
    {
        ValidationHelper.checkForNull("Description", desc);
        super.setDescription(desc.trim());
    }

    public void setNotes(String notes)
    {
        ValidationHelper.checkForNull("Notes", notes);
        this.notes = notes;
    }

    public String getNotes()
    {
        return notes;
    }

    public void setJobD(String jobD)
    {
        ValidationHelper.checkForNull("Job Description", jobD);
        this.jobD = jobD;
    }

    public String getJobD()
    {
        return jobD;
    }

    public void setJobDLib(String jobDLib)
    {
        ValidationHelper.checkForNull("Job Description Library", jobDLib);
        this.jobDLib = jobDLib;
    }

    public String getJobDLib()
    {
        return jobDLib;
    }

    public void setOutQ(String outQ)
    {
        ValidationHelper.checkForNull("Output Queue", outQ);
        this.outQ = outQ;
    }

    public String getOutQ()
    {
        return outQ;
    }

    public void setOutQLib(String outQLib)
    {
        ValidationHelper.checkForNull("Output Queue Library", outQLib);
        this.outQLib = outQLib;
    }

    public String getOutQLib()
    {
        return outQLib;
    }

    public void setJobNumber(String jobNumber)
    {
        ValidationHelper.checkForNull("Job Number", jobNumber);
        this.jobNumber = jobNumber;
    }

    public String getJobNumber()
    {
        return jobNumber;
    }

    public void setCommandStr(String commandStr)
    {
        ValidationHelper.checkForNull("Job Command", commandStr);
        String[] commandStrs = new String[1];
        commandStrs[0] = commandStr;
        // A new one-element array replaces the old one, so a previously returned array no longer
        // tracks this object.
        this.commandStr = commandStrs;
    }

    public void setCommandStr(String[] commandStr)
    {
        ValidationHelper.checkForNull("Job Command", commandStr);
        // The caller's array is stored by reference, so later changes the caller makes to it show
        // up here and in validate().
        this.commandStr = commandStr;
    }

    public String[] getCommandStr()
    {
        return commandStr;
    }

    public void setApplication(String app)
    {
        ValidationHelper.checkForNull("Application", app);
        this.application = app;
    }
    public void setScheduleJobApplicationName(String scheduleApplicationName)
    {
        ValidationHelper.checkForNull("Application Name", scheduleJobApplicationName);
        this.scheduleJobApplicationName = scheduleApplicationName;
    }
    
    public String getApplication()
    {
        return application;
    }

    public String getScheduleJobApplicationName()
    {
        return scheduleJobApplicationName;
    }

    public void setRunTimes(int[] inrunTimes)
    {
        ValidationHelper.checkForNull("Run Times array", inrunTimes);
        // The length must match exactly (8). A longer or shorter array throws before any element
        // is copied.
        if (inrunTimes.length != runTimes.length)
            throw new IllegalArgumentException("Run Times array has " + inrunTimes.length + " elements when "
                    + runTimes.length + " are required.");
        for (int i = 0; i < runTimes.length; i++)
            runTimes[i] = inrunTimes[i];
    }

    public int[] getRunTimes()
    {
        // Returns the internal array itself, so writes by the caller change this job's run times;
        // getRunDays behaves the same way.
        return runTimes;
    }

    public void setRunDays(char[] inrunDays)
    {
        ValidationHelper.checkForNull("Run Days array", inrunDays);
        if (inrunDays.length != runDays.length)
            throw new IllegalArgumentException("Run Days array has " + inrunDays.length + " elements when "
                    + runDays.length + " are required.");
        for (int i = 0; i < runDays.length; i++)
            runDays[i] = inrunDays[i];
    }

    public char[] getRunDays()
    {
        return runDays;
    }

    public boolean isPersistent()
    {
        return persistent;
    }

    public void setPersistent(boolean persistent)
    {
        this.persistent = persistent;
    }

    /**
     * Requires between numMinimum and numMaximum elements. Each element must be non-null and no
     * longer than maxLength after trimming, and the error names the failing element's index.
     */
    private void validateCommands(String name, String[] object, int numMinimum, int numMaximum, int maxLength)
    {
        ValidationHelper.checkForNull(name, object);
        if (object.length < numMinimum)
            throw new IllegalArgumentException(name + " has too few elements.  Minimum " + numMinimum + " required.");
        if (object.length > numMaximum)
            throw new IllegalArgumentException(name + " has too many elements.  Maximum " + numMaximum + " required.");
        for (int x = 0; x < object.length; x++)
        {
            ValidationHelper.checkForNull(name + " string number " + x, object[x]);
            if (object[x].trim().length() > maxLength)
                throw new IllegalArgumentException(name + " exceeds maximum length of " + maxLength + ".");
        }
    }

    private void validateLength(String name, String value, int maxLength)
    {
        // Measures the untrimmed length, unlike validateCommands, which trims each command first.
        if (value.length() > maxLength)
            throw new IllegalArgumentException(name + " exceeds maximum length of " + maxLength + ".");
    }

    private void validateRequired(String name, String value)
    {
        if (value.length() == 0)
            throw new IllegalArgumentException(name + " must be specified.");
    }

    public void validate()
    {
        String fieldName = "Job Name";
        validateRequired(fieldName, getJobName());
        // Runs before the length checks. It rewrites the description through setDescription, which
        // trims it again.
        TruncateJobDesc();

        fieldName = "Job Notes";
        validateLength(fieldName, getNotes(), 60);
        fieldName = "Job Description";
        validateLength(fieldName, getJobD(), 10);
        fieldName = "Job Description Library";
        validateLength(fieldName, getJobDLib(), 10);
        fieldName = "Output Queue";
        validateLength(fieldName, getOutQ(), 10);
        fieldName = "Output Queue Library";
        validateLength(fieldName, getOutQLib(), 10);
        fieldName = "Command String(s)";
        // Allows 1 to 10 commands, each at most 3000 characters after trimming.
        validateCommands(fieldName, getCommandStr(), 1, 10, 3000);
        fieldName = "Application";
        validateLength(fieldName, getApplication(), 3);

        String jType = getJobType();
        // Compares the stored value, which setJobType has already trimmed. The match is
        // case-sensitive, so "c" is rejected.
        if (!(jType.equals("C") || jType.equals("G") || jType.equals("P")))
            throw new IllegalArgumentException("Invalid Job Type: " + jType);
    }
    
    private void TruncateJobDesc()
    {
        // A 30-character description is cut to its first 24 characters by substring(0, 24); a
        // 25-character description is left as it is.
        if (getDescription().length() > 25)
        {
            setDescription(getDescription().substring(0, 24));
        }
    }
}
