/*
 * Declares an action manager with one operation, runReport, which takes an AbstractReportInfo,
 * returns nothing and signals trouble only through ResourceUnavailableException.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.network.core.reporting.AbstractReportInfo;

public interface SpooledReportAM extends IAbstractManager {

    public static final String MANAGER_NAME = "NETWORK.SpooledReportAM";
    
    public void runReport(AbstractReportInfo reportInfo) throws ResourceUnavailableException;
    
}
