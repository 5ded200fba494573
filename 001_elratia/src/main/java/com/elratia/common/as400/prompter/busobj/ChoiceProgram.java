package com.elratia.common.as400.prompter.busobj;

import java.util.ArrayList;

/**
 * The choice text and values that a command's choice program supplies for a parameter.
 */
public class ChoiceProgram {

	private String text;
	private final ArrayList<String> values = new ArrayList<String>();

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void addValue(String value) {
		values.add(value);
	}

	/**
	 * Returns a copy in the order the values were added, so changing it leaves this object as it
	 * was.
	 */
	public String[] getValues() {
		return values.toArray(new String[values.size()]);
	}
}
