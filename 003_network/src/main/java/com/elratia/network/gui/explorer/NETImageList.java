/*
 * Maps fixed integer image indices to classpath image resource paths for the network explorer, and
 * hands the full table to AbstractImageList when an instance is built.
 */
package com.elratia.network.gui.explorer;

import com.elratia.common.client.util.AbstractImageList;

public class NETImageList extends AbstractImageList
	{
	/**
	 * Indices 0 to 15 cover the basic entries: the config file, hosts, nodes and node groups,
	 * product masters, user applications, packets and reports.
	 */
	public final static int IMG_CONFIG_FILE = 0;
	public final static int IMG_HOST_CONNECTED = 1;
	public final static int IMG_HOST_DISCONNECTED = 2;
    public final static int IMG_NODES = 3;
    public final static int IMG_NODE = 4;
	public final static int IMG_PRODUCT_DEFAULT = 5;
	public final static int IMG_PRODUCT_MASTERS = 6;
	public final static int IMG_PRODUCT_MASTER = 7;
    public final static int IMG_NODE_GROUPS = 8;
    public final static int IMG_NODE_GROUP = 9;
	public final static int IMG_USER_APPLICATIONS = 10;
	public final static int IMG_USER_APPLICATION = 11;
	public final static int IMG_PACKETS = 12;
	public final static int IMG_PACKET = 13;
	public final static int IMG_REPORTS = 14;
	public final static int IMG_REPORT = 15;

	/**
	 * Indices 16 to 30 pick a per-product icon; each one must stay unique because it is a slot in
	 * localFileNames.
	 */
	public static final int IMG_PRODUCT_ALERT = 16;
	public static final int IMG_PRODUCT_AUTOTUNE = 17;
	public static final int IMG_PRODUCT_CLIENT = 18;
	public static final int IMG_PRODUCT_CONSOLE = 19;
    public static final int IMG_PRODUCT_LPAR = 20;
	public static final int IMG_PRODUCT_MONITOR = 21;
	public static final int IMG_PRODUCT_REPLAY = 22;
    public static final int IMG_PRODUCT_REPORTS = 23;
	public static final int IMG_PRODUCT_SAVE = 24;
	public static final int IMG_PRODUCT_SCHEDULE = 25;
	public static final int IMG_PRODUCT_SECURITY = 26;
	public static final int IMG_PRODUCT_SPACE = 27;
	public static final int IMG_PRODUCT_TRAPPER = 28;
	public static final int IMG_PRODUCT_TRANSFORM = 29;
	public static final int IMG_PRODUCT_UPS = 30;
	/**
	 * Indices 31 to 39 were added after the product icons, so IMG_HOST_CONNECTING sits apart from
	 * the other host states at 1 and 2.
	 */
	public final static int IMG_HOST_CONNECTING = 31;
	public final static int IMG_SYSTEM_SETUP = 32;
	public final static int IMG_NETWORK_SECURITY = 33;
	public final static int IMG_NETWORK_PROFILES = 34;
	public final static int IMG_LICENSING = 35;
	public final static int IMG_IDENTITY_MAP = 36;
	public final static int IMG_NODE_UNCONNECTED = 37;
    public final static int IMG_NODE_UNKNOWN = 38;
    public final static int IMG_NODE_DOWNLEVEL = 39;
	
	/**
	 * Each slot from 0 to 39 is filled exactly once by the static block below.
	 */
	private final static String[] localFileNames;
	private final static String localImageDir = "";

	static
		{
		// The length is the highest index plus one, 39 + 1 = 40, so a new constant at 40 needs
		// this size raised, or its assignment throws ArrayIndexOutOfBoundsException.
		localFileNames = new String[40];
		// Paths are resource paths without a leading slash; most point into the network gui images
		// folder, and a few point into the common client images folder.
		localFileNames[IMG_CONFIG_FILE] = "com/elratia/network/gui/images/document.png";
		localFileNames[IMG_HOST_CONNECTED] = "com/elratia/network/gui/images/host.png";
		localFileNames[IMG_HOST_DISCONNECTED] = "com/elratia/network/gui/images/host-not-connected-16.png";
        localFileNames[IMG_NODES] = "com/elratia/network/gui/images/node-group.png";
        localFileNames[IMG_NODE] = "com/elratia/network/gui/images/node_indiv.png";
		localFileNames[IMG_PRODUCT_DEFAULT] = "com/elratia/network/gui/images/robot_head.png";
		localFileNames[IMG_PRODUCT_MASTERS] = "com/elratia/network/gui/images/prod-master-group-1.png";
		localFileNames[IMG_PRODUCT_MASTER] = "com/elratia/network/gui/images/prod-master-indiv-1.png";
        localFileNames[IMG_NODE_GROUPS] = "com/elratia/network/gui/images/distribution_lists-1.png";
        localFileNames[IMG_NODE_GROUP] = "com/elratia/network/gui/images/distribution_list-1.png";
		localFileNames[IMG_USER_APPLICATIONS] = "com/elratia/network/gui/images/user-app-group.png";
		localFileNames[IMG_USER_APPLICATION] = "com/elratia/network/gui/images/user-app-indiv.png";
		localFileNames[IMG_PACKETS] = "com/elratia/network/gui/images/packet-group.png";
		localFileNames[IMG_PACKET] = "com/elratia/network/gui/images/packet-indiv.png";
		// The two report icons come from the common client folder, while IMG_PRODUCT_REPORTS uses
		// a separate reports_16.png under the network gui folder.
		localFileNames[IMG_REPORTS] = "com/elratia/common/client/images/reports_16.png";
		localFileNames[IMG_REPORT] = "com/elratia/common/client/images/report_16.png";
		localFileNames[IMG_PRODUCT_ALERT] = "com/elratia/network/gui/images/alert_16.png";
		localFileNames[IMG_PRODUCT_AUTOTUNE] = "com/elratia/network/gui/images/autotune_16.png";
		localFileNames[IMG_PRODUCT_CLIENT] = "com/elratia/network/gui/images/client_16.png";
		localFileNames[IMG_PRODUCT_CONSOLE] = "com/elratia/network/gui/images/console_16.png";
		localFileNames[IMG_PRODUCT_LPAR] = "com/elratia/network/gui/images/lpar_16.png";
        localFileNames[IMG_PRODUCT_MONITOR] = "com/elratia/network/gui/images/monitor_16.png";
		localFileNames[IMG_PRODUCT_REPLAY] = "com/elratia/network/gui/images/replay_16.png";
		localFileNames[IMG_PRODUCT_REPORTS] = "com/elratia/network/gui/images/reports_16.png";
        localFileNames[IMG_PRODUCT_SAVE] = "com/elratia/network/gui/images/save_16.png";
		localFileNames[IMG_PRODUCT_SCHEDULE] = "com/elratia/network/gui/images/schedule_16.png";
		localFileNames[IMG_PRODUCT_SECURITY] = "com/elratia/network/gui/images/security_16.png";
		localFileNames[IMG_PRODUCT_SPACE] = "com/elratia/network/gui/images/space_16.png";
		// Assignments are keyed by constant, not position, so TRANSFORM at 29 may come before
		// TRAPPER at 28.
		localFileNames[IMG_PRODUCT_TRANSFORM] = "com/elratia/network/gui/images/transform_16.png";
		localFileNames[IMG_PRODUCT_TRAPPER] = "com/elratia/network/gui/images/trapper_16.png";
		localFileNames[IMG_PRODUCT_UPS] = "com/elratia/network/gui/images/ups-16.png";
		localFileNames[IMG_HOST_CONNECTING] = "com/elratia/network/gui/images/host-connecting-16.png";
		localFileNames[IMG_SYSTEM_SETUP] = "com/elratia/common/client/images/setup_16.png";
		localFileNames[IMG_NETWORK_SECURITY] = "com/elratia/network/gui/images/lock.png";
		localFileNames[IMG_NETWORK_PROFILES] = "com/elratia/network/gui/images/network-profiles.png";
		localFileNames[IMG_LICENSING] = "com/elratia/common/client/images/license_16.png";
		localFileNames[IMG_IDENTITY_MAP] = "com/elratia/network/gui/images/id-map.png";
		localFileNames[IMG_NODE_UNCONNECTED] = "com/elratia/network/gui/images/node_indiv_not_connected.png";
        localFileNames[IMG_NODE_UNKNOWN] = "com/elratia/network/gui/images/node_unknown_16.png";
        localFileNames[IMG_NODE_DOWNLEVEL] = "com/elratia/network/gui/images/node_9_plain_16.png";
		}

	/**
	 * Passes the shared static table, so every instance is built from the same 40 paths.
	 */
	public NETImageList()
		{
		super(localFileNames, localImageDir);
		}
	}
