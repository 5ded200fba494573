package com.elratia.common.as400.prompter.busobj;

import java.util.ArrayList;

/**
 * A top-level parameter of a command (a 'Parm' element): the keyword, its places in the prompt and
 * in the positional order, and the prompt controls that decide whether it is shown.
 */
public class ParameterEntry extends GenericParameter {

	private String keyword;
	private boolean advancedOption;
	private int displayPosition;
	private int positionalIndex;
	private PromptedCommand command;
	/**
	 * Not final, because clone has to give the copy its own list.
	 */
	private ArrayList<PromptControl> promptControlList = new ArrayList<PromptControl>();

	@Override
	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setAdvancedOption(boolean advancedOption) {
		this.advancedOption = advancedOption;
	}

	public int getDisplayPosition() {
		return displayPosition;
	}

	public void setDisplayPosition(int displayPosition) {
		this.displayPosition = displayPosition;
	}

	public int getPositionalIndex() {
		return positionalIndex;
	}

	public void setPositionalIndex(int positionalIndex) {
		this.positionalIndex = positionalIndex;
	}

	public PromptedCommand getCommand() {
		return command;
	}

	public void setCommand(PromptedCommand command) {
		this.command = command;
	}

	public void addPromptControl(PromptControl control) {
		promptControlList.add(control);
	}

	public PromptControl[] getPromptControl() {
		return promptControlList.toArray(new PromptControl[promptControlList.size()]);
	}

	/**
	 * The parameter as written in a command string, KEYWORD(values); empty when it has no value.
	 */
	@Override
	public String getCommandString() {
		String value = super.getCommandString();
		// A parameter with no value is left out of the command entirely rather than written as
		// KEYWORD().
		if (value == null || value.length() == 0) {
			return "";
		}
		return keyword + '(' + value + ')';
	}

	@Override
	public Object clone() {
		ParameterEntry entry = (ParameterEntry) super.clone();
		// The clone gets its own list, so adding controls to it leaves the original unchanged; the
		// PromptControl objects themselves are shared.
		entry.promptControlList = new ArrayList<PromptControl>(promptControlList);
		return entry;
	}
}
