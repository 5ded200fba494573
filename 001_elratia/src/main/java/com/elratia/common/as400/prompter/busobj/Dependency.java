/*
 * Holds one dependency read from a command definition together with its rules. The fields are
 * fixed at construction; only the rules and the owning command are added later. Rules keep the
 * order in which addRule receives them.
 */
package com.elratia.common.as400.prompter.busobj;

import java.util.ArrayList;

/**
 * A command dependency (Dep): when its controlling parameter meets the condition, the number of its
 * rules that hold must compare with numberTrue under numberTrueOperator, or messageID is reported.
 */
public class Dependency {

	private final String keyword;
	private final int operator;
	private final String compareValue;
	private final int numberTrue;
	private final int numberTrueOperator;
	private final String messageID;
	/**
	 * Duplicates are kept. getRules copies the list into a new array, so changing the returned
	 * array leaves the rules unchanged.
	 */
	private final ArrayList<DependencyControl> rules = new ArrayList<DependencyControl>();
	/**
	 * Back-reference to the owning command, set after construction through setCommand.
	 */
	private PromptedCommand command;

	public Dependency(String keyword, int operator, String compareValue, int numberTrue, int numberTrueOperator,
			String messageID) {
		this.keyword = keyword;
		this.operator = operator;
		this.compareValue = compareValue;
		this.numberTrue = numberTrue;
		this.numberTrueOperator = numberTrueOperator;
		this.messageID = messageID;
	}

	public void addRule(DependencyControl rule) {
		rules.add(rule);
	}

	public DependencyControl[] getRules() {
		return rules.toArray(new DependencyControl[rules.size()]);
	}

	public String getKeyword() {
		return keyword;
	}

	public int getOperator() {
		return operator;
	}

	public String getCompareValue() {
		return compareValue;
	}

	public int getNumberTrue() {
		return numberTrue;
	}

	public int getNumberTrueOperator() {
		return numberTrueOperator;
	}

	public String getMessageID() {
		return messageID;
	}

	public void setCommand(PromptedCommand command) {
		this.command = command;
	}
}
