package com.elratia.common.core.access;

/**
 * Marks an exception that the user may remedy; the recovery options are short texts that can be
 * offered in an option dialog.
 */
public interface RecoverableException {

	public String[] getRecoveryOptions();

	/**
	 * Replaces the whole set of recovery options at once.
	 */
	public void setRecoveryOptions(String[] options);
}
