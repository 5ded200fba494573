package com.elratia.common.tl.processor.impl;

/**
 * This command is very simple in that it simply relies
 * upon the methods defined in the LingeringObjectCommand.
 */
public class DataManagerCommand extends LingeringObjectCommand {

	public DataManagerCommand(
		String dmName,
		String method,
		Class[] parmTypes,
		Object[] parms) {
		super(dmName, method, parmTypes, parms);
	}

	public String getDataManagerName() {
		return getObjectID();
	}

	/**
	 * Syntactic sugar to make the client code a little more readable
	 * as to what's happening.  The data manager name *is* actually
	 * the objectID value being used.
	 * @param name
	 */
	public void setDataManagerName(String name) {
		if (name == null)
			throw new NullPointerException("The Data Manager name passed in is null.");

		setObjectID(name);
	}
}
