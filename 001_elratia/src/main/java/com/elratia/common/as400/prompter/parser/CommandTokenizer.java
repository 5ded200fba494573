package com.elratia.common.as400.prompter.parser;

import com.elratia.common.as400.prompter.busobj.StringValue;

/**
 * Splits a CL command string into its parameters. The first word is the (optionally qualified)
 * command name and is skipped. Each following item is either KEYWORD(values) or a positional value.
 * Values are separated by blanks; a quoted string ('...', with '' for an apostrophe) is one value and
 * keeps its apostrophes; a parenthesized group becomes a nested list.
 */
public class CommandTokenizer {

	private final String text;
	private int pos;

	public CommandTokenizer(String commandString) {
		this.text = (commandString == null) ? "" : commandString;
		this.pos = 0;
		// This runs once, here, so the first nextValue call already starts at the first parameter.
		skipCommandName();
	}

	private void skipCommandName() {
		skipBlanks();
		int start = pos;
		while (pos < text.length() && !Character.isWhitespace(text.charAt(pos)) && text.charAt(pos) != '('
				&& text.charAt(pos) != '\'') {
			pos++;
		}
		// A word followed directly by '(' is a keyword, so the string holds no command name.
		if (pos < text.length() && text.charAt(pos) == '(') {
			// For example, "LIB(QGPL)" has no command name and is read from its start.
			pos = start;
		}
	}

	/**
	 * Returns the next parameter, or null at the end of the string.
	 */
	public ParsedParameterList nextValue() {
		skipBlanks();
		// Stray closing parentheses between parameters are dropped rather than read as values.
		while (pos < text.length() && text.charAt(pos) == ')') {
			pos++;
			skipBlanks();
		}
		if (pos >= text.length()) {
			return null;
		}
		ParsedParameterList list = new ParsedParameterList();
		char c = text.charAt(pos);
		if (c == '(') {
			pos++;
			readValues(list);
			return list;
		}
		if (c == '\'') {
			list.addValue(new StringValue(null, readQuoted()));
			return list;
		}
		String word = readWord();
		// Only a '(' right after the word makes a keyword. "KEY (A)" gives a positional KEY
		// followed by a separate group.
		if (pos < text.length() && text.charAt(pos) == '(') {
			// Keywords are upper-cased here, while values keep their case.
			list.setKeyword(word.toUpperCase());
			pos++;
			readValues(list);
		} else {
			list.addValue(new StringValue(null, word));
		}
		return list;
	}

	/**
	 * Reads values up to the matching ')' (or the end of the string) into the list.
	 */
	private void readValues(ParsedParameterList list) {
		while (true) {
			skipBlanks();
			// A group that is never closed simply ends at the end of the string, without an error.
			if (pos >= text.length()) {
				return;
			}
			char c = text.charAt(pos);
			if (c == ')') {
				pos++;
				return;
			}
			if (c == '(') {
				pos++;
				ParsedParameterList nested = new ParsedParameterList();
				readValues(nested);
				list.addValue(nested);
			} else if (c == '\'') {
				list.addValue(new StringValue(null, readQuoted()));
			} else {
				list.addValue(new StringValue(null, readWord()));
			}
		}
	}

	/**
	 * Reads a word: up to a blank, a parenthesis or the end. An apostrophe inside a word (as in
	 * X'F1') starts a quoted part that belongs to the word.
	 */
	private String readWord() {
		int start = pos;
		while (pos < text.length()) {
			char c = text.charAt(pos);
			if (Character.isWhitespace(c) || c == '(' || c == ')') {
				break;
			}
			if (c == '\'') {
				readQuoted();
				continue;
			}
			pos++;
		}
		return text.substring(start, pos);
	}

	/**
	 * Reads a quoted string starting at the opening apostrophe; returns it with its apostrophes.
	 */
	private String readQuoted() {
		int start = pos;
		pos++;
		while (pos < text.length()) {
			if (text.charAt(pos) == '\'') {
				// A doubled apostrophe belongs to the text, so 'IT''S' is one value. An unclosed
				// quote runs to the end of the string.
				if (pos + 1 < text.length() && text.charAt(pos + 1) == '\'') {
					pos += 2;
					continue;
				}
				pos++;
				break;
			}
			pos++;
		}
		return text.substring(start, pos);
	}

	private void skipBlanks() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}
}
