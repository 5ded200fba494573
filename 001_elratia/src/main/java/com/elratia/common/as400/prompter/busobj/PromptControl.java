package com.elratia.common.as400.prompter.busobj;

import java.util.ArrayList;

/**
 * A prompt control (PmtCtl) of a parameter: the parameter is shown when enough of the conditions on
 * the controlling keyword hold. Controls are chained with *AND or *OR.
 */
public class PromptControl {

	/** Logical relation *AND; PromptControlEvaluator tests it as GT. */
	public static final int AND = PromptControlEvaluator.GT;
	/** Logical relation *OR; PromptControlEvaluator tests it as EQ. */
	public static final int OR = PromptControlEvaluator.EQ;

	private String keyword;
	private int numberTrue;
	private int operator = PromptControlEvaluator.GT;
	/**
	 * Controls chain with *AND unless setBooleanControl sets another relation.
	 */
	private int booleanControl = AND;
	private final ArrayList<ControlCondition> conditions = new ArrayList<ControlCondition>();

	/**
	 * Maps the LglRel attribute (*AND or *OR) to its constant.
	 */
	public static int parseBooleanControl(String value) {
		if ("*AND".equalsIgnoreCase(value)) {
			return AND;
		} else if ("*OR".equalsIgnoreCase(value)) {
			return OR;
		}
		// Case is ignored, so *and is accepted; null or any other text is rejected.
		throw new IllegalArgumentException("The logical relation " + value + " is not valid.");
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public int getNumberTrue() {
		return numberTrue;
	}

	public void setNumberTrue(int numberTrue) {
		this.numberTrue = numberTrue;
	}

	public int getOperator() {
		return operator;
	}

	public void setOperator(int operator) {
		this.operator = operator;
	}

	public int getBooleanControl() {
		return booleanControl;
	}

	public void setBooleanControl(int booleanControl) {
		this.booleanControl = booleanControl;
	}

	public void addCondition(ControlCondition condition) {
		conditions.add(condition);
	}

	/**
	 * Returns a copy in the order the conditions were added.
	 */
	public ControlCondition[] getConditions() {
		return conditions.toArray(new ControlCondition[conditions.size()]);
	}
}
