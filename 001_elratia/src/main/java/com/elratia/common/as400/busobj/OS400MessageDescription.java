/*
 * Holds one message description as plain fields that a caller fills through the setters, with no
 * checks or conversion of its own. The getters cover the alert option, default reply, first-level
 * text, file name, id, severity, creation date and level and the log-problem flag, plus the file
 * library through getLibraryName. Arrays and the reply map are stored as the very objects passed
 * in, so later changes to those objects show through here. Until its setter runs, each field keeps
 * its Java default of null, 0 or false.
 */
package com.elratia.common.as400.busobj;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * A message description of a message file (WRKMSGD), as read through jt400's MessageFile.
 */
public class OS400MessageDescription implements Serializable {
	/**
	 * Fixed at 1, so streams written before a field was added still load, with that field at its
	 * default value.
	 */
	private static final long serialVersionUID = 1L;

	private String alertOption;
	private String defaultReply;
	private String firstLevelText;
	private Date messageCreationDate;
	private int messageCreationLevel;
	private String messageFileName;
	private String messageId;
	/**
	 * The severity is stored as given; nothing here limits its range.
	 */
	private int severity;
	private boolean logProblem;
	private int cCSID;
	private String defaultProgramLibraryName;
	private String defaultProgramName;
	private String[] dumpEntries;
	/**
	 * The reply range bounds are kept as text, and this class does no numeric comparison of
	 * replies against them.
	 */
	private String lowerReplyRange;
	/**
	 * This field is written by setMessageFileLibrary and read by getLibraryName, which is its only
	 * getter.
	 */
	private String messageFileLibrary;
	private Date messageModificationDate;
	private int messageModificationLevel;
	/**
	 * The array is held as passed: replacing it needs another call to the setter, while editing
	 * its elements changes this object directly.
	 */
	private MessageSubstitutionVariable[] messageSubstitutionVariables;
	private int replyDecimalPositions;
	private int replyLength;
	private String replyType;
	private String secondLevelText;
	private String upperReplyRange;
	private String[] validReplies;

	public String getAlertOption() {
		return alertOption;
	}

	public void setAlertOption(String alertOption) {
		this.alertOption = alertOption;
	}

	public String getDefaultReply() {
		return defaultReply;
	}

	public void setDefaultReply(String defaultReply) {
		this.defaultReply = defaultReply;
	}

	public String getFirstLevelText() {
		return firstLevelText;
	}

	public void setFirstLevelText(String firstLevelText) {
		this.firstLevelText = firstLevelText;
	}

	/**
	 * The library of the message file (the same as the message file library).
	 */
	public String getLibraryName() {
		// Returns null until setMessageFileLibrary has been called.
		return messageFileLibrary;
	}

	public Date getMessageCreationDate() {
		return messageCreationDate;
	}

	public void setMessageCreationDate(Date messageCreationDate) {
		this.messageCreationDate = messageCreationDate;
	}

	public int getMessageCreationLevel() {
		return messageCreationLevel;
	}

	public void setMessageCreationLevel(int messageCreationLevel) {
		this.messageCreationLevel = messageCreationLevel;
	}

	public String getMessageFileName() {
		return messageFileName;
	}

	public void setMessageFileName(String messageFileName) {
		this.messageFileName = messageFileName;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public int getSeverity() {
		return severity;
	}

	public void setSeverity(int severity) {
		this.severity = severity;
	}

	public boolean isLogProblem() {
		return logProblem;
	}

	public void setLogProblem(boolean logProblem) {
		this.logProblem = logProblem;
	}

	public void setCCSID(int cCSID) {
		this.cCSID = cCSID;
	}

	public void setDefaultProgramLibraryName(String defaultProgramLibraryName) {
		this.defaultProgramLibraryName = defaultProgramLibraryName;
	}

	public void setDefaultProgramName(String defaultProgramName) {
		this.defaultProgramName = defaultProgramName;
	}

	public void setDumpEntries(String[] dumpEntries) {
		this.dumpEntries = dumpEntries;
	}

	public void setLowerReplyRange(String lowerReplyRange) {
		this.lowerReplyRange = lowerReplyRange;
	}

	public void setMessageFileLibrary(String messageFileLibrary) {
		this.messageFileLibrary = messageFileLibrary;
	}

	public void setMessageModificationDate(Date messageModificationDate) {
		this.messageModificationDate = messageModificationDate;
	}

	public void setMessageModificationLevel(int messageModificationLevel) {
		this.messageModificationLevel = messageModificationLevel;
	}

	public void setMessageSubstitutionVariables(MessageSubstitutionVariable[] messageSubstitutionVariables) {
		this.messageSubstitutionVariables = messageSubstitutionVariables;
	}

	public void setReplyDecimalPositions(int replyDecimalPositions) {
		this.replyDecimalPositions = replyDecimalPositions;
	}

	public void setReplyLength(int replyLength) {
		this.replyLength = replyLength;
	}

	public void setReplyType(String replyType) {
		this.replyType = replyType;
	}

	public void setSecondLevelText(String secondLevelText) {
		this.secondLevelText = secondLevelText;
	}

	public void setUpperReplyRange(String upperReplyRange) {
		this.upperReplyRange = upperReplyRange;
	}

	public void setValidReplies(String[] validReplies) {
		this.validReplies = validReplies;
	}

	/**
	 * Declared as HashMap rather than Map, so the setter accepts only a HashMap or a subclass of
	 * it. The map is held by reference and stays null until it is set.
	 */
	private HashMap<String, String> specialReplies;

	public void setSpecialReplies(HashMap<String, String> specialReplies) {
		this.specialReplies = specialReplies;
	}
}
