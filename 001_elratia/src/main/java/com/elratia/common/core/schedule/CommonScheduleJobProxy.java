/*
 * Proxy subtype carrying a job type, a schedule code, a job number and a persistence flag, with a
 * sort key constant SORT_TYPE. getFullObj returns a fresh CommonScheduleJob built with its
 * defaults; no values are copied from the proxy.
 */
package com.elratia.common.core.schedule;

import com.elratia.common.core.busobj.Proxy;

public class CommonScheduleJobProxy extends Proxy
{
    private static final long serialVersionUID = 8760275731244320597L;

    private String ROBJobType;
    private String ROBSchedCodeOverride;
    private String ROBJobnumber;
    private boolean persistent = false;

    public static final int SORT_TYPE = 333;

    public String getJobType()
    {
        return ROBJobType;
    }

    /**
     * Unlike CommonScheduleJob.setJobType, this stores the value as given, without a null check or
     * trimming.
     */
    public void setJobType(String ROBJobType)
    {
        this.ROBJobType = ROBJobType;
    }

    public void setScheduleCode(String ROBSchedCodeOverride)
    {
        this.ROBSchedCodeOverride = ROBSchedCodeOverride;
    }

    public String getScheduleCode()
    {
        return ROBSchedCodeOverride;
    }

    public void setJobNumber(String ROBJobnumber)
    {
        this.ROBJobnumber = ROBJobnumber;
    }

    public String getJobNumber()
    {
        return ROBJobnumber;
    }

    public CommonScheduleJob getFullObj()
    {
        return new CommonScheduleJob();
    }

    public boolean isPersistent()
    {
        return persistent;
    }

}
