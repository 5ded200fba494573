package com.elratia.network.gui.dashboards;

/**
 * An interface to display a string on the statistics bar or where-ever else is desired.
 * 
 */
public interface StatsBarNotification {

	/**
	 * Shows msg as the current status text.
	 */
	void setStatusBarText(String msg);

}
