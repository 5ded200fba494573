/*
 * Command that carries an untyped array of objects; the setter stores the given array reference
 * and the getter returns that same reference.
 */
package com.elratia.network.module;

import com.elratia.common.tl.processor.Command;

public class InstanceIDVerificationCommand extends Command {
	
    private Object[] verifyObjects;

	public Object[] getVerifyObjects() {
		return verifyObjects;
	}

	public void setVerifyObjects(Object[] verifyObjects) {
		this.verifyObjects = verifyObjects;
	}
	
}
