/*
 * Tests PromptedCommand with a CRTLIB definition built in setUp. Each Parm element of the CDML
 * string is turned into an entry by EntryParser and added in document order. Tests feed command
 * strings through setCommandString, then check parsed values, parse errors,
 * checkRequiredParameters, the string rebuilt by getCommandString, and PromptControlEvaluator. A
 * fresh command is built before each test; within one test, clearValues runs before a second
 * string is parsed.
 */
package com.elratia.common.as400.prompter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elratia.common.as400.prompter.busobj.ControlCondition;
import com.elratia.common.as400.prompter.busobj.GenericParameter;
import com.elratia.common.as400.prompter.busobj.ParameterEntry;
import com.elratia.common.as400.prompter.busobj.PromptControl;
import com.elratia.common.as400.prompter.busobj.PromptControlEvaluator;
import com.elratia.common.as400.prompter.busobj.PromptedCommand;
import com.elratia.common.as400.prompter.busobj.StringValue;
import com.elratia.common.as400.prompter.parser.EntryParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The command prompter: a command definition (CDML 'Parm' elements) read by EntryParser and
 * ParameterParser, a command string parsed into its parameters and written back.
 */
class PromptedCommandTest {

	/**
	 * LIB is required (Min='1') and TYPE is restricted to *PROD and *TEST. TEXT has the single
	 * value *BLANK. OUTQ is qualified, with its library defaulting to *LIBL. ASPDEV has two
	 * elements. USERS takes up to three values and has *ALL as a single value.
	 */
	private static final String CDML = "<Cmd CmdName='CRTLIB'>"
			+ "<Parm Max='1' DspInput='YES' Kwd='LIB' PosNbr='1' Type='NAME' Len='10' Min='1' Prompt='Library'/>"
			+ "<Parm Max='1' DspInput='YES' Kwd='TYPE' PosNbr='2' Type='NAME' Len='7' Dft='*PROD' Rstd='YES'>"
			+ "<SpcVal><Value Val='*PROD'/><Value Val='*TEST'/></SpcVal></Parm>"
			+ "<Parm Max='1' DspInput='YES' Kwd='TEXT' PosNbr='3' Type='CHAR' Len='50' Dft='*BLANK'>"
			+ "<SngVal><Value Val='*BLANK'/></SngVal></Parm>"
			+ "<Parm Max='1' DspInput='YES' Kwd='OUTQ' PosNbr='4' Type='QUAL' Prompt='Output queue'>"
			+ "<Qual Max='1' DspInput='YES' Type='NAME' Len='10'/>"
			+ "<Qual Max='1' DspInput='YES' Type='NAME' Len='10' Dft='*LIBL' Prompt='Library'><SpcVal><Value Val='*LIBL'/></SpcVal></Qual>"
			+ "</Parm>"
			+ "<Parm Max='1' DspInput='YES' Kwd='ASPDEV' PosNbr='5' Type='ELEM'>"
			+ "<Elem Max='1' DspInput='YES' Type='NAME' Len='10' Dft='*SYSBAS'/><Elem Max='1' DspInput='YES' Type='INT2' Len='5' Dft='1'/>"
			+ "</Parm>"
			+ "<Parm Kwd='USERS' PosNbr='6' Type='NAME' Len='10' Max='3' DspInput='YES'>"
			+ "<SngVal><Value Val='*ALL'/></SngVal></Parm>"
			+ "</Cmd>";

	private PromptedCommand command;

	@BeforeEach
	void setUp() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(CDML.getBytes(StandardCharsets.UTF_8)));
		command = new PromptedCommand();
		command.setCommandName("CRTLIB");
		// With a limit of 2, the first test's "mylib *TEST" fills LIB and TYPE, the parameters at
		// PosNbr 1 and 2, without keywords.
		command.setPositionalLimit(2);
		// Only Parm elements are collected; the nested Qual and Elem elements reach the entries
		// through EntryParser.
		NodeList parms = doc.getDocumentElement().getElementsByTagName("Parm");
		for (int i = 0; i < parms.getLength(); i++) {
			command.addEntry(EntryParser.parse((Element) parms.item(i)));
		}
	}

	@Test
	void parsesCommandStringAndWritesItBack() {
		// The doubled quote in 'It''s a test' stands for one apostrophe inside a quoted value.
		command.setCommandString("CRTLIB mylib *TEST TEXT('It''s a test') OUTQ(QGPL/PRT01) ASPDEV(IASP1 2)");

		assertEquals(0, command.getParseErrors().length);
		ParameterEntry lib = command.findParameter("LIB");
		assertEquals("mylib", lib.getParameterValues()[0].toString());

		// QUAL values are split on '/', the last piece going to the first template (the object).
		GenericParameter[] outq = command.findParameter("OUTQ").getNestedParameters();
		assertEquals("PRT01", outq[0].getParameterValues()[0].toString());
		assertEquals("QGPL", outq[1].getParameterValues()[0].toString());

		// ELEM values go to the elements in order.
		GenericParameter[] aspdev = command.findParameter("ASPDEV").getNestedParameters();
		assertEquals("IASP1", aspdev[0].getParameterValues()[0].toString());
		assertEquals("2", aspdev[1].getParameterValues()[0].toString());

		// The positional values come back with their keywords, and the TEXT value keeps its
		// quoting with the doubled quote. USERS was never given, so it does not appear.
		assertEquals("CRTLIB LIB(mylib) TYPE(*TEST) TEXT('It''s a test') OUTQ(QGPL/PRT01) ASPDEV(IASP1 2)",
				command.getCommandString());
		// null means no required parameter is missing, since LIB was given positionally.
		assertNull(command.checkRequiredParameters());
	}

	@Test
	void quotesEnteredTextAndKeepsBareNames() {
		command.setCommandString("CRTLIB LIB(NEWLIB) OUTQ(PRT01)");
		// A value entered in the prompter, as ParameterRenderer adds it, is quoted when it needs to be.
		ParameterEntry text = command.findParameter("TEXT");
		text.setValueSpecified(true);
		text.addParameterValue(new StringValue(text, "two words"));

		// TEXT is added after OUTQ yet is written between LIB and OUTQ, so the written order
		// follows the definition. The space in "two words" is what forces the quotes.
		assertEquals("CRTLIB LIB(NEWLIB) TEXT('two words') OUTQ(PRT01)", command.getCommandString());

		command.clearValues();
		command.setCommandString("CRTLIB LIB(NEWLIB) TEXT(hello)");
		// A one-word value read from the string is written back bare, not quoted.
		assertEquals("CRTLIB LIB(NEWLIB) TEXT(hello)", command.getCommandString());
	}

	@Test
	void reportsMissingRequiredParameterAndUnknownKeyword() {
		command.setCommandString("CRTLIB TYPE(*TEST) NOSUCH(X)");

		String[] errors = command.getParseErrors();
		assertEquals(1, errors.length);
		// Only the unknown keyword counts as a parse error. The missing LIB does not, and is
		// reported by checkRequiredParameters instead.
		assertEquals("Keyword NOSUCH not valid for this command.", errors[0]);
		assertNotNull(command.checkRequiredParameters());
	}

	@Test
	void rejectsSingleValueCombinedWithOthers() {
		command.setCommandString("CRTLIB LIB(A) USERS(BOB JOE)");
		// Two ordinary values stay within USERS' Max of 3 and are accepted and written back
		// unchanged.
		assertEquals("CRTLIB LIB(A) USERS(BOB JOE)", command.getCommandString());

		// *ALL is a single value of USERS and must stand alone.
		command.clearValues();
		// Mixing *ALL with another value throws IllegalStateException instead of being recorded as
		// a parse error.
		assertThrows(IllegalStateException.class, () -> command.setCommandString("CRTLIB LIB(A) USERS(*ALL BOB)"));
	}

	@Test
	void skipsStrayClosingParenthesis() {
		// A typing error leaves one ')' too many; the rest of the string is still read.
		assertTimeoutPreemptively(Duration.ofSeconds(5),
				() -> command.setCommandString("CRTLIB LIB(A)) TYPE(*TEST)"));
		// The extra ')' adds no parse error, and TYPE after it is still read.
		assertEquals(0, command.getParseErrors().length);
		// The stray ')' is dropped when the string is written back.
		assertEquals("CRTLIB LIB(A) TYPE(*TEST)", command.getCommandString());
	}

	@Test
	void promptControlsJoinedByOrHoldWhenAnyOneHolds() {
		command.setCommandString("CRTLIB LIB(A) TEXT(hello)");

		// LIB is A, so the first two controls fail; the third matches TEXT(hello), which is enough
		// for the OR to hold.
		assertTrue(PromptControlEvaluator.evaluate(command, new PromptControl[] {
				orControl("LIB", "B"), orControl("LIB", "C"), orControl("TEXT", "hello") }));
		// With TEXT compared to "bye", none of the three controls holds, so the result is false.
		assertFalse(PromptControlEvaluator.evaluate(command, new PromptControl[] {
				orControl("LIB", "B"), orControl("LIB", "C"), orControl("TEXT", "bye") }));
	}

	/** A control that holds when the keyword's value equals the given one, joined with *OR. */
	private static PromptControl orControl(String keyword, String value) {
		PromptControl control = new PromptControl();
		control.setKeyword(keyword);
		control.setBooleanControl(PromptControl.OR);
		control.setOperator(PromptControlEvaluator.GT);
		control.setNumberTrue(0);
		control.addCondition(new ControlCondition(value, "EQ"));
		return control;
	}
}
