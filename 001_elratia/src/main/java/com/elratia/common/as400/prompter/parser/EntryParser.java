/*
 * Builds a ParameterEntry from a DOM 'Parm' element: the entry-level attributes are read here,
 * then the same element and entry go to ParameterParser for the shared parameter attributes and
 * child tags. The package-level number helpers are also used by ParameterParser. Each helper
 * yields zero when the text will not parse, and only the long parser and its int wrapper can
 * rethrow on request.
 */
package com.elratia.common.as400.prompter.parser;

import com.elratia.common.as400.prompter.busobj.ParameterEntry;

import org.w3c.dom.Element;

public abstract class EntryParser {

	public static ParameterEntry parse(Element paramElement) {
		
		if (paramElement == null) throw new NullPointerException("The element passed in is null.");
		
		String nodeName = paramElement.getNodeName();
		// The tag name is compared ignoring case, so 'parm' or 'PARM' also pass.
		if (!"Parm".equalsIgnoreCase(nodeName)) throw new RuntimeException("The element passed in is a " + nodeName + ". It should be 'Parm'");
		
		ParameterEntry entry = new ParameterEntry();
		
		entry.setKeyword(paramElement.getAttribute("Kwd"));
		if ("PMTRQS".equals(paramElement.getAttribute("PmtCtl"))) entry.setAdvancedOption(true);
		if ("YES".equals(paramElement.getAttribute("KeyParm"))) {}
		// PosNbr is read without throwing, so a missing or non-numeric position becomes 0.
		entry.setDisplayPosition(parseNumber(paramElement, "PosNbr", false));
		
		// ParameterParser accepts PmtCtl children only when the target is a ParameterEntry, which
		// is what this top-level call passes.
		ParameterParser.parse(paramElement, entry);
		
		return entry;
	}
	
	static int parseNumber(Element element, String attribute, boolean throwException) {
		return (int)parseLong(element, attribute, throwException);
	}
	
	static long parseLong(Element element, String attribute, boolean throwException) {
		String stringValue = element.getAttribute(attribute);
		long value = 0;
		RuntimeException rtex = null;
		int radix = 10;
		// hexadecimal values come in the form X'...'
		if (stringValue.startsWith("X'")) {
			// Drops the X' prefix and the final character, taken as the closing quote; for example
			// X'1F' becomes 1F, parsed in radix 16 to 31.
			stringValue = stringValue.substring(2, stringValue.length() - 1);
			radix = 16;
		}
		try {
			value = Long.parseLong(stringValue, radix);
		}
		catch (RuntimeException ex) {
			rtex = ex;
		}
		
		// A failed parse leaves value at 0, which is returned unless the caller asked for the
		// exception.
		if (rtex != null && throwException) throw rtex;
		
		return value;
	}
	
	static ParsedDecimal parseNumber(Element element, String attribute) {
		String number = element.getAttribute(attribute);
		
		ParsedDecimal pd = new ParsedDecimal();
		// The text is split at dots, so 7.2 gives integer 7 and decimal 2, and text with no dot
		// leaves decimal at 0.
		String[] pieces = number.split("\\.");
		// split returns an empty array for text made only of dots, such as a lone '.'; the raw
		// text is then used, and its parse fails, leaving integer at 0.
		if (pieces.length == 0) pieces = new String[]{number};
		
		try {
			pd.integer = Integer.parseInt(pieces[0]);
		}
		catch (RuntimeException rtex) {}
		
		if (pieces.length > 1) {
			try {
				pd.decimal = Integer.parseInt(pieces[1]);
			}
			catch (RuntimeException rtex) {}
		}
			
		return pd;
	}
	
	static double parseDouble(Element element, String attribute) {
		String stringValue = element.getAttribute(attribute);
		try {
			return Double.parseDouble(stringValue);
		} catch (RuntimeException rtex) {
			return 0;
		}
	}
	
	static class ParsedDecimal {
		int integer;
		int decimal;
	}
}
