/*
 * Resolves a system's name from its identifier through CommonMRHelper and memoises the answer in a
 * static map shared by every caller until clearCache empties it.
 */
package com.elratia.common.core.util;

import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.SystemInformationDM;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SystemNameUtil {

    private static final Logger logger = LogManager.getLogger(SystemNameUtil.class);

    private SystemNameUtil() {
        // do nothing
    }

    /**
     * Entries are added only after a successful lookup and removed only by clearCache.
     */
    private static final HashMap<BasicIdentifier, String> nameMap = new HashMap<>();

    public static void clearCache() {
        nameMap.clear();
    }

    /**
     * Gets a system's name based on the provided system identifier.
     *
     * @param identifier the identifier of the requested system name.
     * @return the system name.
     */
    public static String getSystemName(BasicIdentifier identifier) {
        String name = null;
        if (identifier != null) {
            name = nameMap.get(identifier);
            // A miss or a cached null name triggers a fresh lookup; when no SystemInformationDM is
            // returned nothing is cached, so the lookup repeats on the next call.
            if (name == null) {
                try {
                    SystemInformationDM systemInformationDM = CommonMRHelper.getSystemInformationDM(identifier);
                    if (systemInformationDM != null) {
                        name = systemInformationDM.getSystemName();
                        nameMap.put(identifier, name);
                    }
                } catch (Exception ex) {
                    // Failures are logged at debug level and swallowed, leaving name null for the
                    // caller.
                    logger.debug("Error getting system name.", ex);
                }
            }
        }
        return name;
    }

}
