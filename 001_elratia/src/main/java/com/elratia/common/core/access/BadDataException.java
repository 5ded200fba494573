/*
 * A checked data exception that carries the object that failed to load and an ErrorList that
 * describes its problems. The constructors differ only in the message and the cause, and the
 * message defaults to an empty string. Both printStackTrace overloads first print the normal
 * trace. They then walk the error list and print the stack trace of each entry that is a
 * Throwable, so exceptions gathered in an ExceptionErrorList show up in the output.
 */
package com.elratia.common.core.access;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;

public class BadDataException extends DataException implements Serializable {

	private Object		   loadedObject;

	private ErrorList	   errorList;

	public BadDataException() {

		super("");

		loadedObject = null;
		errorList = null;

	}

	public BadDataException(Object pLoadedObject, ErrorList pErrorList) {

		super("");

		this.setErrorList(pErrorList);
		this.setLoadedObject(pLoadedObject);

	}

	/**
	 * Constructs the exception with the specified detail message.
	 */
	public BadDataException(String pMessage, Object pLoadedObject, ErrorList pErrorList) {

		super(pMessage);

		this.setErrorList(pErrorList);
		this.setLoadedObject(pLoadedObject);

	}

	/**
	 * Constructs the exception with the specified detail message and exception cause.
	 */
	public BadDataException(String pMessage, Throwable pCause, Object pLoadedObject, ErrorList pErrorList) {

		super(pMessage, pCause);

		this.setErrorList(pErrorList);
		this.setLoadedObject(pLoadedObject);

	}

	/**
	 * Constructs the exception with the specified exception cause.
	 */
	public BadDataException(Throwable pCause, Object pLoadedObject, ErrorList pErrorList) {

		super("", pCause);

		this.setErrorList(pErrorList);
		this.setLoadedObject(pLoadedObject);

	}

	public ErrorList getErrorList() {
		return errorList;
	}

	public void setErrorList(ErrorList pErrorList) {
		this.errorList = pErrorList;
	}

	public Object getLoadedObject() {
		return loadedObject;
	}

	public void setLoadedObject(Object pLoadedObject) {
		loadedObject = pLoadedObject;
	}

	/**
	 * Joins this exception's message and the error list's option-pane text with a newline. Unlike
	 * printStackTrace, this method needs errorList to be set.
	 */
	public String getJOptionPaneMsg() {
		return this.getMessage( ) + "\n" + errorList.getOptionPaneMessage();
	}

	@Override
	public void printStackTrace(PrintStream s) {
		super.printStackTrace(s);

		if (null == errorList) {
			s.println("The ErrorList is null, no details available.");
		}
		else {
			// The list's cursor is shared state, and a caller may already have moved it. Resetting
			// it first keeps nextError from returning false at once, which would leave the wrapped
			// causes unprinted.
			errorList.resetErrorPosition();
			while (errorList.nextError()) {
				Object obj = errorList.getErrorObject();
				// Error objects that are not Throwables are skipped, so only wrapped exceptions
				// add output.
				if (obj instanceof Throwable) {
					Throwable t = (Throwable) obj;
					s.println("Bad data caused by the following exception: ");
					t.printStackTrace(s);
				}
			}
		}
	}

	/**
	 * Does the same walk as the PrintStream overload, but writes to a PrintWriter.
	 */
	@Override
	public void printStackTrace(PrintWriter s) {
		super.printStackTrace(s);

		if (null == errorList) {
			s.println("The ErrorList is null, no details available.");
		}
		else {
			errorList.resetErrorPosition();
			while (errorList.nextError()) {
				Object obj = errorList.getErrorObject();
				if (obj instanceof Throwable) {
					Throwable t = (Throwable) obj;
					s.println("Bad data caused by the following exception: ");
					t.printStackTrace(s);
				}
			}
		}
	}

}
