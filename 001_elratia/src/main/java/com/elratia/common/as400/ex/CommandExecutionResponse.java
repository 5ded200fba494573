package com.elratia.common.as400.ex;

import com.elratia.common.as400.busobj.OS400JobDescriptor;

import java.io.Serializable;

/**
 * The outcome of a command run on the IBM i: the command, whether it succeeded, the server job
 * that ran it and the messages it returned.
 */
public class CommandExecutionResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean successful;
	private String command;
	private OS400JobDescriptor jobInfo;
	/**
	 * Never null: it starts empty and setMessages swaps a null for an empty array, so callers can
	 * loop without a check.
	 */
	private CommandExecutionMessage[] messages = new CommandExecutionMessage[0];

	public CommandExecutionResponse(boolean successful) {
		this.successful = successful;
	}

	public boolean isSuccessful() {
		return successful;
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setJobInfo(OS400JobDescriptor jobInfo) {
		this.jobInfo = jobInfo;
	}

	/**
	 * Returns the internal array itself, so changes the caller makes to its entries show in this
	 * response.
	 */
	public CommandExecutionMessage[] getMessages() {
		return messages;
	}

	public void setMessages(CommandExecutionMessage[] messages) {
		this.messages = (messages == null) ? new CommandExecutionMessage[0] : messages;
	}

	/**
	 * Returns "ID - text" of the message at the given index, or an empty string when there is no
	 * such message.
	 */
	public String getMessageString(int index) {
		if ((index < 0) || (index >= messages.length) || (messages[index] == null)) {
			return "";
		}
		return messages[index].toString();
	}
}
