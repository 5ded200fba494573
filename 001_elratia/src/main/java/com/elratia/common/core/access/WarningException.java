package com.elratia.common.core.access;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This exception object allows for the specification of warning messages.
 */
public class WarningException extends Exception implements Serializable {

	/** Version id for object serialization. */
	private static final long serialVersionUID = 7164702883985854045L;
	
	/**
	 * The list of warnings for this exception.
	 */
	private List<String> warnings = new ArrayList<String>();

	/**
	 * Empty constructor.
	 */
	public WarningException() {
		super();
	}

	/**
	 * Constructor allowing the specification of a message.
	 * 
	 * @param message The detail message of this exception.
	 */
	public WarningException(String message) {
		super(message);
	}

	/**
	 * Adds a warning to this exception.
	 * 
	 * @param warning The warning message.
	 */
	public void addWarning(String warning){
		// Null warnings are kept as given and counted by hasWarnings.
		warnings.add(warning);
	}


	/**
	 * Retrieves the list of warnings.
	 * 
	 * @return The list of warnings.
	 */
	public String[] getWarnings(){
		// Returns a new array on each call, so callers can change it without touching the stored
		// list; an exception with no warnings yields an empty array.
		return warnings.toArray(new String[warnings.size()]);
	}

	/**
	 * Determines if this exception contains any warnings.
	 * 
	 * @return True if there are contained warnings and false if the list is empty.
	 */
	public boolean hasWarnings(){
		return !warnings.isEmpty();
	}
}
