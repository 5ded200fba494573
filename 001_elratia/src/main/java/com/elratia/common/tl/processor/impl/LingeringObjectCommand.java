/*
 * Command asking a peer to invoke a named method, with the given parameter types and arguments, on
 * an object identified by a string ID, and optionally to mark that object as finished.
 */
package com.elratia.common.tl.processor.impl;

import com.elratia.common.tl.processor.Command;

public class LingeringObjectCommand extends Command {

	private String objectID;
	private String methodName;
	private Object[] args;
	private Class[] parameterTypes;
	/**
	 * When true, isFinishedWithObject reports that the caller is done with the object; it is false
	 * by default.
	 */
	private boolean freeWilly;

	/**
	 * The arrays are stored as passed and may be null.
	 */
	public LingeringObjectCommand(String objectID, String methodName, Class[] parameterTypes, Object[] args) {
		setObjectID(objectID);
		setMethodName(methodName);
		setParameters(args);
		setParameterTypes(parameterTypes);
	}

	public String getObjectID() {
		return objectID;
	}

	public String getMethodName() {
		return methodName;
	}

	public Object[] getParameters() {
		return args;
	}

	public Class[] getParameterTypes() {
		return parameterTypes;
	}

	public boolean isFinishedWithObject() {
		return freeWilly;
	}

	public void setObjectID(String id) {
		objectID = id;
	}

	public void setMethodName(String method) {
		methodName = method;
	}

	public void setParameters(Object[] params) {
		args = params;
	}

	public void setParameterTypes(Class[] c) {
		parameterTypes = c;
	}

	public void setFinishedWithObject(boolean allDone) {
		freeWilly = allDone;
	}
}
