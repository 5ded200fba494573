/*
 * Lingering-object command with no method call that only flags the object as finished.
 */
package com.elratia.common.tl.processor.impl;

public class LingeringObjectExpiredCommand extends LingeringObjectCommand {

	public LingeringObjectExpiredCommand(String objectID) {
		super(objectID, null, null, null);
		setFinishedWithObject(true);
	}
}
