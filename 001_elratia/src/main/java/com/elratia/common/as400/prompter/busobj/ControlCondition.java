package com.elratia.common.as400.prompter.busobj;

/**
 * One condition of a prompt control (PmtCtlCond): the compare value and the relation.
 */
public class ControlCondition {

	private final String value;
	private final int operator;

	/**
	 * @param value the compare value (CmpVal)
	 * @param relation the relation (Rel), e.g. EQ or SPCFD
	 */
	public ControlCondition(String value, String relation) {
		this.value = value;
		// The relation text is turned into an operator constant once, here; only that constant is
		// kept, not the text.
		this.operator = PromptControlEvaluator.mapOperator(relation);
	}

	public String getValue() {
		return value;
	}

	public int getOperator() {
		return operator;
	}
}
