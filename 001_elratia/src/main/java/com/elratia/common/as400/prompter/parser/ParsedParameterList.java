package com.elratia.common.as400.prompter.parser;

import com.elratia.common.as400.prompter.busobj.ParameterValueList;

/**
 * The values that the command tokenizer read for one parameter, with the keyword they were given
 * under (null for a positional value). A parenthesized group inside the values is a nested
 * ParsedParameterList without keyword.
 */
public class ParsedParameterList extends ParameterValueList {

	private String keyword;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public String toString() {
		String s = super.toString();
		if (keyword == null) {
			return s;
		}
		// Writes the group back as KEYWORD(values); a positional value has no keyword and is
		// written bare.
		return keyword + '(' + s + ')';
	}
}
