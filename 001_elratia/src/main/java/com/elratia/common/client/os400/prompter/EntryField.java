package com.elratia.common.client.os400.prompter;

/**
 * The entry cell of a parameter renderer: a component whose value is its text.
 */
public interface EntryField
{
	/**
	 * The current text of the cell, taken as the parameter's value.
	 */
	public String getText();

	public void setText(String text);
}
