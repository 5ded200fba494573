package com.elratia.network.core.common;

import com.elratia.common.core.license.Permissions;

/**
 * This class has definitions for all the permissions that are applicable to the <code>NodeApplication</code>.
 * Permissions for a product should be derived from <code>LimitedPermissions</code> and <code>FullPermissions</code>
 * sets according to the capability the product offers. All the product specific permission names should ultimately
 * have the product module name prefixed. For instance, permission name <code>ENTERPRISE_SUPPORT</code> should be
 * defined as <code>NODE.ENTERPRISE_SUPPORT</code> or <code>Network.ENTERPRISE_SUPPORT</code> and so on.
 * 
 *
 */
public class NodePermissions
    implements NetworkPermissions
{
    /**
     * This constructor creates a new instance of <code>NodePermissions</code>.
     * 
     *
     */
    public NodePermissions()
    {
    }

    /**
     * Empty, so the node's limited set contains no permissions.
     */
    static final String[] LIMITED_PERMISSIONS = new String[0];

    /**
     * The node full set is a subset of the host set: it omits CONSOLIDATED_REPORTING,
     * STATUS_ESCALATION and CLIENT_CONNECTIVITY.
     */
    static final String[] FULL_PERMISSIONS = { ENTEPRISE_SUPPORT, STATUSES, PRODUCT_METRICS, PERFORMANCE_METRICS, PACKETS };

    public Permissions getLimitedPermissions()
    {
        Permissions nodePermissions = new Permissions();

        // add the limit set of default permissions
        for (int i = 0; i < LIMITED_PERMISSIONS.length; i++)
        {
            nodePermissions.addPermission(LIMITED_PERMISSIONS[i]);
        }

        return nodePermissions;
    }

    /**
     * Limited permissions are added first, then the full entries, so the full set always includes
     * the limited one.
     */
    public Permissions getFullPermissions()
    {
        /*
         * get limited permission set and add the capability specific permissions for the complete permission set.
         */
        Permissions nodePermissions = getLimitedPermissions();
        for (int i = 0; i < FULL_PERMISSIONS.length; i++)
        {
            nodePermissions.addPermission(FULL_PERMISSIONS[i]);
        }

        return nodePermissions;
    }
}
