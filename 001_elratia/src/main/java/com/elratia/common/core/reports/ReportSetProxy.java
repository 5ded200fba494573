/*
 * Proxy subtype that carries an application and a processing code, along with two sort key
 * constants.
 */
package com.elratia.common.core.reports;

import com.elratia.common.core.busobj.Proxy;

public class ReportSetProxy extends Proxy
{
    public static final int SORT_APPLICATION = 1004;
    public static final int SORT_PROCESING_CODE = 1005;
    
    private static final long serialVersionUID = 4588289701368252745L;

    private String application;
    private String processingCode;

    public String getApplication()
    {
        // A null application is returned as "", whereas getProcessingCode returns whatever is
        // stored, null included.
        if (application == null)
            return "";
        return application;
    }

    public void setApplication(String app)
    {
        this.application = app;
    }
    
    public String getProcessingCode()
    {
        return this.processingCode;
    }
    
    public void setProcessingCode(String code)
    {
        this.processingCode = code;
    }
}
