package com.elratia.common.as400.busobj;

import java.io.Serializable;

/**
 * Names an IBM i job by name, user and number. Its qualified form is number/user/name.
 */
public class OS400JobDescriptor implements Serializable {
	/**
	 * Kept at 1 so serialized descriptors stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Blank by default, so a descriptor made with no arguments has the qualified name "//".
	 */
	private String jobName = "";
	private String jobUser = "";
	private String jobNumber = "";

	public OS400JobDescriptor() {
	}

	public OS400JobDescriptor(String jobName, String jobUser, String jobNumber) {
		// Stored as given, without trimming; a null part shows as the text "null" in the qualified
		// name.
		this.jobName = jobName;
		this.jobUser = jobUser;
		this.jobNumber = jobNumber;
	}

	/**
	 * Creates a descriptor from a qualified job name (number/user/name) or a single value.
	 */
	public OS400JobDescriptor(String qualifiedName) {
		setAll(qualifiedName);
	}

	/**
	 * Returns number/user/name.
	 */
	public static String createQualifiedJobName(String jobNumber, String jobUser, String jobName) {
		return jobNumber + "/" + jobUser + "/" + jobName;
	}

	/**
	 * Sets all three parts from number/user/name. Text without separators (a special value such as
	 * *ALL) becomes the job name, with user and number left blank.
	 */
	public void setAll(String qualifiedName) {
		String text = (qualifiedName == null) ? "" : qualifiedName.trim();
		// String.split drops trailing empty parts, so "123456/USER/" yields two parts and the
		// whole text becomes the job name.
		String[] parts = text.split("/");
		// Anything but exactly three parts, e.g. "A/B/C/D", is kept whole as the job name.
		if (parts.length == 3) {
			jobNumber = parts[0].trim();
			jobUser = parts[1].trim();
			jobName = parts[2].trim();
		} else {
			jobName = text;
			jobUser = "";
			jobNumber = "";
		}
	}

	public String getJobName() {
		return jobName;
	}

	public String getJobUser() {
		return jobUser;
	}

	public String getJobNumber() {
		return jobNumber;
	}

	public String getQualifiedName() {
		return createQualifiedJobName(jobNumber, jobUser, jobName);
	}

	public String toString() {
		return getQualifiedName();
	}
}
