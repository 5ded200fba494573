package com.elratia.network.core.reporting;

/**
 * Helper class used to keep a count of occurrences for a user name.
 * 
 */
class UserCounter {

	/**
	 * The counter starts at 0. Callers increment count directly.
	 */
	public String userName = null;
	public int count = 0;
	
	public UserCounter(String userName) {
		this.userName = userName;
	}
}
