package com.elratia.network.core.common;

import com.elratia.common.core.license.Permissions;

/**
 * This class has define all the permissions that are applicable to the
 * <code>HostApplication</code>. Permissions for a product should be derived
 * from <code>LimitedPermissions</code> and <code>FullPermissions</code>
 * sets according to the capability the product offers. All the product
 * specific permission names should ultimately have the product module name
 * prefixed. For instance, permission name <code>ENTERPRISE_SUPPORT</code>
 * should be defined as <code>HOST.ENTERPRISE_SUPPORT</code> or
 * <code>Network.ENTERPRISE_SUPPORT</code> and so on.
 * 
 *
 */
public interface NetworkPermissions
{
	/**
	 * The constant name is spelled ENTEPRISE_SUPPORT while its value reads ENTERPRISE_SUPPORT;
	 * implementers refer to it by the constant name.
	 */
	String ENTEPRISE_SUPPORT = "Network.ENTERPRISE_SUPPORT";

	String STATUSES = "Network.STATUSES";

	String CONSOLIDATED_REPORTING = "Network.CONSOLIDATED_REPORTING";

	String PACKETS = "Network.PACKETS";

	String STATUS_ESCALATION = "Network.STATUS_ESCALATION";

	String CLIENT_CONNECTIVITY = "Network.CLIENT_CONNECTIVITY";

	/**
	 * Metrics Reporting capability
	 */
	String PRODUCT_METRICS = "Network.PRODUCT_METRICS";

	String PERFORMANCE_METRICS = "Network.PERFORMANCE_METRICS";

	/**
	 * Defined here but not added to the host or node permission arrays.
	 */
	String USE_PRIMARY_HOST = "Network.USE_PRIMARY_HOST";

	String USE_ALTERNATE_HOST = "Network.USE_ALTERNATE_HOST";

	/**
	 * Method to get <code>Permissions</code> instance with limited set of
	 * permissions defined.
	 * 
	 * @return the limited permissions
	 */
	public Permissions getLimitedPermissions();

	/**
	 * Method to get <code>Permissions</code> instance with complete set of
	 * permissions defined.
	 * 
	 * @return the full permissions
	 */
	public Permissions getFullPermissions();
}
