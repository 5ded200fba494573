package com.elratia.common.core.reporting;

import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.util.SystemNameUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class AbstractReportDefinition {
    private static final Logger logger = LogManager.getLogger(AbstractReportDefinition.class);

    public abstract void run();

    public abstract AbstractReportWriter getWriter();

    /**
     * Local utility method for retrieving the name of a system, given the key.
     * Returns an empty string if the key is null or the lookup fails.
     */
    public String getSystemName(BasicIdentifier systemID) {
        String systemName = "";
        if (systemID != null) {
            try {
                // Any exception from the lookup is logged at debug level only and turned into an
                // empty name, so callers cannot tell a failed lookup from a null key.
                systemName = SystemNameUtil.getSystemName(systemID);
            } catch (Exception ex) {
                logger.debug("Error retrieving system name.", ex);
                systemName = "";
            }
        }
        return systemName;
    }
}
