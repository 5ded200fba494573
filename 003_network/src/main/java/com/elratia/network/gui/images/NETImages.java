/*
 * Holds the classpath-style resource paths for this module's icons and images, as public string
 * constants. Each one is built by joining the shared folder prefix with a file name. All of them
 * are compile-time constants, so the compiler copies their values into every class that reads
 * them. Changing a path therefore means rebuilding those users. Several constants point at the
 * same file, so changing one shared image changes every place that uses any of those names.
 */
package com.elratia.network.gui.images;

import com.elratia.common.client.images.HSImages;

/**
 * Static members declared in the superclass can also be reached through this class's name, next to
 * the module-specific ones below.
 */
public class NETImages extends HSImages {

	/**
	 * A relative folder with no leading slash, ending in a separator so that each file name can be
	 * appended directly. Every constant below except `HOST_NOT_CONNECTED_16` is built from this
	 * prefix.
	 */
	private static final String iPath = "com/elratia/network/gui/images/";


	/**
	 * `"com/elratia/network/gui/images/" + "document.png"` folds into one literal at compile time,
	 * and that literal is what readers of this field see.
	 */
	public static final String DOCUMENT_16 = iPath + "document.png";
	public static final String NEW_ACTION_16 = iPath + "document_new.png";
	public static final String OPEN_ACTION_16 = iPath + "open-file-2.png";
	/**
	 * The same file is also referenced by `STATUS_CENTER_FRAME_ICON_32` and
	 * `MAP_CENTER_FRAME_ICON_32`, so these three frame icons always match.
	 */
	public static final String EXPLORER_FRAME_ICON_32 = iPath + "network-icon-32.png";
	/**
	 * These two paths are used for whole images, such as the quick-view and splash artwork, rather
	 * than for menu or tree icons.
	 */
	public static final String DEFAULT_QUICKVIEWS = iPath + "Network_qv.png";
	public static final String SPLASH_SCREEN = iPath + "network_ss.png";


	// Action icons
	public static final String ADD_HOST_ACTION_16 = iPath + "add-host-config.png";
	/**
	 * Each action constant names its own file. Replacing one of these images affects only that
	 * constant.
	 */
	public static final String LICENSE_MANAGER_ACTION_16 = iPath + "node-prod-lic.png";
	public static final String PRODUCT_UPDATE_SETTINGS_ACTION_16 = iPath + "mtn-prod-upd-set3.png";


	// Host Icons
	public static final String HOST_DISCONNECTED_16 = iPath + "host-not-connected-16.png";
	public static final String HOST_CONNECTED_16 = iPath + "host.png";
	/**
	 * `lock.png` is shared by `HOST_CONNECTED_16_SECURE`, `SECURITY_ACTION_16` and
	 * `NODE_16_SECURE`. Replacing that one file changes all three.
	 */
	public static final String HOST_CONNECTED_16_SECURE = iPath + "lock.png";
	public static final String HOST_CONNECTING_16 = iPath + "host-connecting-16.png";
	/**
	 * Although it sits among the host constants, this is an action icon with its own file.
	 */
	public static final String CONFIGURE_NODE_ACTION_16 = iPath + "node_config.png";

	public static final String IDENTITY_MAP_ACTION_16 = iPath + "id-map.png";
	public static final String NETWORK_PROFILES_ACTION_16 = iPath + "network-profiles.png";

	public static final String HOST_LICENSE_ACTION_16 = iPath + "host-license-1.png";
	public static final String NODE_LICENSE_ACTION_16 = iPath + "node-license.png";

	// Security Icons
	public static final String SECURITY_ACTION_16 = iPath + "lock.png";
	public static final String SECURED_ROLE_16 = iPath + "standard-security-settings.png";
	public static final String SECURED_ROLE_USER_DEFINED_16 = iPath + "user-security-settings.png";

	// Node icons
	public static final String NODE_16 = iPath + "node_indiv.png";
	public static final String NODE_16_SECURE = iPath + "lock.png";
	/**
	 * The same file as `NODE_NO_CONNECTED_16` further down, so both names always show the same
	 * picture.
	 */
	public static final String NODE_NOT_CONNECTED_16 = iPath + "node_indiv_not_connected.png";
	public static final String NODE_UNKNOWN_16 = iPath + "node_unknown_16.png";
	/**
	 * Node constants with "9" or "DOWNLEVEL" in their names use files whose names contain "9". The
	 * plain node constants use different files.
	 */
	public static final String NODE_VERSION_9_16 = iPath + "node_9_plain_16.png";

	public static final String NODES_16 = iPath + "node-group.png";
	public static final String PROD_MAINT_ACTION_16 = iPath + "product_maint_16.png";
	public static final String USER_APPLICATIONS_16 = iPath + "user-app-group.png";
	public static final String USER_APPLICATION_16 = iPath + "user-app-indiv.png";
	public static final String NODE_GROUPS_16 = iPath + "distribution_lists-1.png";
	/**
	 * `NODE_GROUP_16` and `NODE_GROUP_NOT_CONNECTED_16` both point to `distribution_list-1.png`,
	 * so a group looks the same whether or not the name says it is connected.
	 */
	public static final String NODE_GROUP_16 = iPath + "distribution_list-1.png";
	public static final String NODE_GROUP_NOT_CONNECTED_16 = iPath + "distribution_list-1.png";

	// Product Icons
	public static final String PRODUCT_GENERIC_16 = iPath + "robot_head.png";
	public static final String CONVERT_ACTION_16 = iPath + "convert-product.png";
	public static final String INSTALL_ACTION_16 = iPath + "install_prod_16.png";
	public static final String UPDATE_ACTION_16 = iPath + "update-product.png";

	/**
	 * Each product icon is its own file, one per product constant, with no sharing among them.
	 */
	public static final String PRODUCT_ALERT_16 = iPath + "alert_16.png";
	public static final String PRODUCT_AUTOTUNE_16 = iPath + "autotune_16.png";
	public static final String PRODUCT_CLIENT_16 = iPath + "client_16.png";
	public static final String PRODUCT_CONSOLE_16 = iPath + "console_16.png";
	public static final String PRODUCT_LPAR_16 = iPath + "lpar_16.png";
	public static final String PRODUCT_MONITOR_16 = iPath + "monitor_16.png";
	public static final String PRODUCT_REPLAY_16 = iPath + "replay_16.png";
	public static final String PRODUCT_REPORTS_16 = iPath + "reports_16.png";
	public static final String PRODUCT_SAVE_16 = iPath + "save_16.png";
	public static final String PRODUCT_SECURITY_16 = iPath + "security_16.png";
	public static final String PRODUCT_SCHEDULE_16 = iPath + "schedule_16.png";
	public static final String PRODUCT_SPACE_16 = iPath + "space_16.png";
	public static final String PRODUCT_TRANSFORM_16 = iPath + "transform_16.png";
	public static final String PRODUCT_TRAPPER_16 = iPath + "trapper_16.png";
	public static final String PRODUCT_UPS_16 = iPath + "ups-16.png";

	public static final String PRODUCT_MASTERS_16 = iPath + "prod-master-group-1.png";
	public static final String PRODUCT_MASTER_16 = iPath + "prod-master-indiv-1.png";


	/**
	 * The two event constants use separate files, so warnings and errors can be told apart.
	 */
	public static final String ER_WARNING_16 = iPath + "event_warning_16.png";
	public static final String ER_ERROR_16 = iPath + "event_error_16.png";


	// Packet Icons
	public static final String PACKETS_16 = iPath + "packet-group.png";
	/**
	 * Each packet action has its own file. None are shared with the other groups.
	 */
	public static final String PACKET_16 = iPath + "packet-indiv.png";
	public static final String PACKET_RESEND_ACTION_16 = iPath + "resend3.png";
	public static final String PACKET_REVERSE_ACTION_16 = iPath + "reverse2.png";
	public static final String PACKET_INSTALL_NOW_ACTION_16 = iPath + "packets-install-now-2.png";
	public static final String PACKET_CHANGE_DATE_TIME_ACTION_16 = iPath + "change-install-date_time2.png";
	public static final String PACKET_DISTRIBUTION_HISTORY_ACTION_16 = iPath + "distribution-history2.png";
	public static final String PACKET_PURGE_HISTORY_ACTION_16 = iPath + "purge-history2.png";


	// Status Center Icons
	public static final String STATUS_CENTER_16 = iPath + "view_status_center.png";
	/**
	 * The tray icon uses a separate file from the 16-variant frame icon. The 32-variant entries
	 * reuse the explorer frame's file.
	 */
	public static final String STATUS_CENTER_FRAME_ICON_32 = iPath + "network-icon-32.png";
	/**
	 * `network-icon-16.png` is also used by `DASHBOARD_FRAME_ICON_16` and
	 * `PERFORMANCE_CENTER_FRAME_ICON_16`.
	 */
	public static final String STATUS_CENTER_FRAME_ICON_16 = iPath + "network-icon-16.png";
	public static final String STATUS_CENTER_TRAY_ICON_16 = iPath + "network-icon-16-noalpha.png";

	// Dashboard Icons
	public static final String DASHBOARD_16 = iPath + "network-16-dashboard.png";
	public static final String DASHBOARD_FRAME_ICON_16 = iPath + "network-icon-16.png";
	
	//Performance Center Icons
	public static final String PERFORMANCE_CENTER_16 = iPath + "view_performance_center.png";
	public static final String PERFORMANCE_CENTER_FRAME_ICON_16 = iPath + "network-icon-16.png";
	public static final String METRICS_DETAILS_16 = iPath + "metrics-details.png";
	
	//Status Center Status Icons
	public static final String ATTENTION_STATUS_16 = iPath + "attention.png";
	/**
	 * Each of the three status levels has its own file. The map and table constants below keep the
	 * same three levels for hosts and nodes.
	 */
	public static final String INFORMATIONAL_STATUS_16 = iPath + "information-2.png";
	public static final String WARNING_STATUS_16 = iPath + "warning-1.png";

	// Status Action Icons
	public static final String STATUS_ACKNOWLEDGE_ACTION_16 = iPath + "acknowleged-status-2.png";
	public static final String STATUS_ESCALATE_ACTION_16 = iPath + "escalated-status-2.png";

	// Assignment Icons.
	public static final String STATUS_ASSIGN_TO_USER_ACTION_16 = iPath + "assign-to-user.png";
	public static final String STATUS_ASSIGN_TO_ME_ACTION_16 = iPath + "assign-to-me.png";
	public static final String STATUS_UNASSIGN_ACTION_16 = iPath + "unassign.png";

	// Map Center Icons
	public static final String MAP_CENTER_16 = iPath + "window_earth.png";
	public static final String MAP_CENTER_FRAME_ICON_32 = iPath + "network-icon-32.png";

	// Map Icons - 48x48
	public static final String HOST_48 = iPath + "host-plain-32.png";
	/**
	 * The map constants for hosts and nodes follow the same levels: plain, not connected,
	 * attention, warning and informational. Code that picks one by status can rely on those five
	 * names existing.
	 */
	public static final String HOST_NOT_CONNECTED_48 = iPath + "host-not-connected-32.png";
	public static final String HOST_ATTENTION_48 = iPath + "host-attention-32.png";
	public static final String HOST_WARNING_48 = iPath + "host-warning-32.png";
	public static final String HOST_INFORMATIONAL_48 = iPath + "host-informational-32.png";

	public static final String NODE_VERSION_9_48 = iPath + "node_9_plain_32.png";
	/**
	 * Plain node variants for the map, next to the "9" variants in the `DOWNLEVEL` group below.
	 */
	public static final String NODE_48 = iPath + "node-plain-32.png";
	public static final String NODE_NO_CONNECTED_48 = iPath + "node-plain--not-connected32.png";
	public static final String NODE_ATTENTION_48 = iPath + "node-attnention2-32.png";
	public static final String NODE_WARNING_48 = iPath + "node-warning2-32.png";
	public static final String NODE_INFORMATIONAL_48 = iPath + "node-informational2-32.png";

	// 9.x versions
	public static final String NODE_DOWNLEVEL_ATTENTION_48 = iPath + "node-9-attention2-32.png";
	public static final String NODE_DOWNLEVEL_WARNING_48 = iPath + "node-9-warning2-32.png";
	public static final String NODE_DOWNLEVEL_INFORMATIONAL_48 = iPath + "node-9-information2-32.png";

	public static final String NODE_UNKNOWN_48 = iPath + "node-unknown-32.png";

	// Map Center Icons
	public static final String SAVE_AS_IMAGE_16 = iPath + "save_as_image_16.png";
	/**
	 * The map zoom and export tool icons each use their own file.
	 */
	public static final String ZOOM_IN_16 = iPath + "zoom_in_16.png";
	public static final String ZOOM_OUT_16 = iPath + "zoom_out_16.png";
	public static final String ZOOM_CUSTOM_16 = iPath + "zoom_custom_16.png";
	public static final String FIT_SCREEN_16 = iPath + "window_view.png";


	// Connection Table Icons
	public static final String SERVER_GENERIC_TEMP_16 = iPath + "node_indiv.png";
	/**
	 * All four server-kind constants, and `NODE_16` above, resolve to `node_indiv.png`, so the
	 * connection table shows no difference between server kinds.
	 */
	public static final String SERVER_NETWORK_DEFINED_16 = iPath + "node_indiv.png";
	public static final String SERVER_USER_DEFINED_16 = iPath + "node_indiv.png";
	public static final String SERVER_UNDEFINED_16 = iPath + "node_indiv.png";

	public static final String LICENSE_PERM_16 = iPath + "permenant-license.png";
	/**
	 * `LICENSE_TEMP_16` and `LICENSE_TERM_16` share the same file, so these two license states
	 * look the same.
	 */
	public static final String LICENSE_TEMP_16 = iPath + "tem-license.png";
	public static final String LICENSE_INVALID_16 = iPath + "invalid-license.png";

	public static final String LICENSE_TERM_16 = iPath + "tem-license.png";

	public static final String TELNET_16 = iPath + "open_telnet.png";
	public static final String SYSTEM_STATUS_16 = iPath + "view_statuses.png";
  /**
   * The four connection-check states each point to a separate file.
   */
  public static final String CONNECT_STATUS_VALID_16 = iPath + "connection_valid_16.png";
	public static final String CONNECT_STATUS_INVALID_16 = iPath + "connection_invalid_16.png";
	public static final String CONNECT_STATUS_UNCHECKED_16 = iPath + "connection_unchecked_16.png";
	public static final String CONNECT_STATUS_CHECKING_16 = iPath + "connection_checking_16.png";
	/**
	 * Equal in value to `NODE_NOT_CONNECTED_16`. Both names give the same path.
	 */
	public static final String NODE_NO_CONNECTED_16 = iPath + "node_indiv_not_connected.png";
  public static final String NODE_INFORMATIONAL_16 = iPath + "node-informational2-16.png";
	public static final String NODE_WARNING_16 = iPath + "node-warning2-16.png";
	public static final String NODE_ATTENTION_16 = iPath + "node-attnention2-16.png";

	public static final String NODE_DOWNLEVEL_WARNING_16 = iPath + "node-9-warning2-16.png";
	public static final String NODE_DOWNLEVEL_ATTENTION_16 = iPath + "node-9-attention2-16.png";
	public static final String NODE_DOWNLEVEL_INFORMATIONAL_16 = iPath + "node-9-information2-16.png";
	
	public static final String HOST_ATTENTION_16 = iPath + "host-attention-16.png";
	public static final String HOST_INFORMATIONAL_16 = iPath + "host-informational-16.png";
	public static final String HOST_WARNING_16 = iPath + "host-warning-16.png";
	/**
	 * An alias that copies another constant rather than the prefix. It always equals
	 * `HOST_DISCONNECTED_16` (`host-not-connected-16.png`) and changes whenever that constant
	 * does.
	 */
	public static final String HOST_NOT_CONNECTED_16 = HOST_DISCONNECTED_16;
	
	//Details Button Icon for common renderer
	public static final String DETAIL_GRAP_16 = iPath + "details-button-16.png";
	
	/**
	 * This routine is the constructor for the NETImages object.
	 */
	private NETImages() {
		// The constructor is private, so no code outside this class can create an instance or
		// declare a subclass of it. Everything here is meant to be reached statically.
		super();
	}

}
