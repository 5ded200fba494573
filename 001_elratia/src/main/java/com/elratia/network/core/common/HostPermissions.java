package com.elratia.network.core.common;

import com.elratia.common.core.license.Permissions;

/**
 * This class has definitions for all the permissions that are applicable to the <code>HostApplication</code>.
 * Permissions for a product should be derived from <code>LimitedPermissions</code> and <code>FullPermissions</code>
 * sets according to the capability the product offers. All the product specific permission names should ultimately
 * have the product module name prefixed. For instance, permission name <code>ENTERPRISE_SUPPORT</code> should be
 * defined as <code>HOST.ENTERPRISE_SUPPORT</code> or <code>Network.ENTERPRISE_SUPPORT</code> and so on.
 * 
 *
 */
public class HostPermissions
    implements NetworkPermissions
{
    /**
     * This constructor creates a new instance of <code>HostPermissions</code>.
     *
     */
    public HostPermissions()
    {
    }

    /**
     * Empty here, so getLimitedPermissions returns an empty set and the full set holds only the
     * FULL_PERMISSIONS entries below.
     */
    static final String[] LIMITED_PERMISSIONS = new String[0];

    /**
     * Host full set adds the Network-prefixed capability names from NetworkPermissions;
     * USE_PRIMARY_HOST and USE_ALTERNATE_HOST are not included.
     */
    static final String[] FULL_PERMISSIONS = { ENTEPRISE_SUPPORT, STATUSES, PRODUCT_METRICS, PERFORMANCE_METRICS,
        CONSOLIDATED_REPORTING, PACKETS, STATUS_ESCALATION, CLIENT_CONNECTIVITY };

    public Permissions getLimitedPermissions()
    {
        Permissions hostPermissions = new Permissions();

        // add the limit set of default permissions
        for (int i = 0; i < LIMITED_PERMISSIONS.length; i++)
        {
            hostPermissions.addPermission(LIMITED_PERMISSIONS[i]);
        }

        return hostPermissions;
    }

    /**
     * Builds on a fresh limited set each call, so callers may modify the returned instance without
     * affecting later calls.
     */
    public Permissions getFullPermissions()
    {
        /*
         * get limited permission set and add the capability specific permissions for the complete permission set.
         */
        Permissions hostPermissions = getLimitedPermissions();
        for (int i = 0; i < FULL_PERMISSIONS.length; i++)
        {
            hostPermissions.addPermission(FULL_PERMISSIONS[i]);
        }

        return hostPermissions;
    }
}
