/*
 * Fills a GenericParameter from a 'Parm', 'Qual' or 'Elem' element, first copying its attributes
 * and then walking its child elements. Each child tag goes to a helper that adds single values,
 * special values, choice-program data or prompt controls to the parameter. 'Qual' and 'Elem'
 * children re-enter parse on a fresh GenericParameter, so nested structures are built recursively
 * as templates of their parent. Any child tag not listed stops parsing with an
 * IllegalArgumentException. Text nodes such as whitespace between tags are skipped.
 */
package com.elratia.common.as400.prompter.parser;

import com.elratia.common.as400.prompter.busobj.ChoiceProgram;
import com.elratia.common.as400.prompter.busobj.ControlCondition;
import com.elratia.common.as400.prompter.busobj.GenericParameter;
import com.elratia.common.as400.prompter.busobj.ParameterEntry;
import com.elratia.common.as400.prompter.busobj.PromptControl;
import com.elratia.common.as400.prompter.busobj.PromptControlEvaluator;
import com.elratia.common.as400.prompter.busobj.SingleValueDefinition;
import com.elratia.common.as400.prompter.busobj.SpecialValueDefinition;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class ParameterParser {
	
	/**
	 * Collects the Val attribute of every 'Value' child into the choice program, in document
	 * order.
	 */
	protected static void fillChoiceProgramValues(Element parentElement, ChoiceProgram pgm) {
		if (parentElement == null) throw new NullPointerException("The element passed in was null.");
		if (pgm == null) throw new NullPointerException("The ChoiceProgram passed in was null.");
		
		NodeList nodeList = parentElement.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node aNode = nodeList.item(i);
			
			// Only elements are examined, so whitespace and comment nodes between tags are
			// ignored.
			if (aNode instanceof Element) {
				Element subElement = (Element)aNode;
				String subName = subElement.getNodeName();
				
				if ("Value".equals(subName)) {
					pgm.addValue(subElement.getAttribute("Val"));
				}
				else throw new IllegalArgumentException("Don't know what to do with '" + subName + "' tag.");
			}
		}
	}
	
	/**
	 * Dispatches each child element of an already-attributed parameter by its exact,
	 * case-sensitive tag name.
	 */
	protected static void fillParameter(Element paramElement, GenericParameter lastParam) {
		
		NodeList nodeList = paramElement.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node aNode = nodeList.item(i);
			
			if (aNode instanceof Element) {
				Element subElement = (Element)aNode;
				String subName = subElement.getNodeName();

				if ("SngVal".equals(subName)) {
					parseSingleValues(subElement, lastParam);
				}

				else if ("Values".equals(subName)) {
					parseSingleValues(subElement, lastParam);
				}

				else if ("SpcVal".equals(subName)) {
					parseSpecialValues(subElement, lastParam);
				}
				
				else if ("Qual".equals(subName)) {
					// The nested parameter is fully parsed, including its own children, before it
					// is attached to the parent, so recursion follows the XML nesting depth.
					GenericParameter subParameter = new GenericParameter();
					parse(subElement, subParameter);
					lastParam.addNestedParameterTemplate(subParameter);
				}
				
				else if ("Elem".equals(subName)) {
					GenericParameter subParameter = new GenericParameter();
					parse(subElement, subParameter);
					lastParam.addNestedParameterTemplate(subParameter);
				}

				else if ("ChoicePgmText".equals(subName)) {
					String text = subElement.getAttribute("Text");
					ChoiceProgram pgm = lastParam.getChoiceProgram();
					// The choice program is created lazily and shared, so the text tag and the
					// values tag may appear in either order and still fill one object.
					if (pgm == null) {
						pgm = new ChoiceProgram();
						lastParam.setChoiceProgram(pgm);
					}
					
					pgm.setText(text);
				}
				
				else if ("ChoicePgmValues".equals(subName)) {
					ChoiceProgram pgm = lastParam.getChoiceProgram();
					if (pgm == null) {
						pgm = new ChoiceProgram();
						lastParam.setChoiceProgram(pgm);
					}
					
					fillChoiceProgramValues(subElement, pgm);
				}
				
				else if ("PmtCtl".equals(subName) && lastParam instanceof ParameterEntry) {
					PromptControl control = parsePromptControls(subElement);
					((ParameterEntry)lastParam).addPromptControl(control);
				}
				
				else throw new IllegalArgumentException("Don't know what to do with '" + subName + "' tag.");
			}
		}
	}
	
	/**
	 * Copies the attributes onto the parameter, then hands the element to fillParameter for its
	 * children.
	 */
	public static void parse(Element paramElement, GenericParameter parameter) {
		
		if (paramElement == null) throw new NullPointerException("The element passed in is null.");
		if (parameter == null) throw new NullPointerException("The Parameter passed in is null.");
		
		String nodeName = paramElement.getNodeName();
		boolean ok = false;
		// The root tag name is matched ignoring case, unlike the child dispatch in fillParameter.
		if ("Parm".equalsIgnoreCase(nodeName) || "Qual".equalsIgnoreCase(nodeName) || "Elem".equalsIgnoreCase(nodeName)) ok = true;
		if (!ok) throw new IllegalArgumentException("The element passed in is a " + nodeName + ". It should be 'Parm', 'Qual', or 'Elem'.");
		
		String type = paramElement.getAttribute("Type");
		parameter.setType(type);
		// Min and Max are read without throwing, so a missing bound becomes 0.
		parameter.setMinOccurrence(EntryParser.parseNumber(paramElement, "Min", false));
		parameter.setMaxOccurrence(EntryParser.parseNumber(paramElement, "Max", false));
		if (paramElement.hasAttribute("PmtCtlPgm")) parameter.setPromptControlProgram(paramElement.getAttribute("PmtCtlPgm"));
		if (paramElement.hasAttribute("PmtCtlLib")) parameter.setPromptControlLibrary(paramElement.getAttribute("PmtCtlLib"));
		parameter.setPrompt(paramElement.getAttribute("Prompt"));
		// Len may carry a fraction part, so 10.2 sets length 10 and fraction length 2.
		EntryParser.ParsedDecimal pd = EntryParser.parseNumber(paramElement, "Len");
		parameter.setLength(pd.integer);
		parameter.setFractionLength(pd.decimal);
		parameter.setDefaultValue(paramElement.getAttribute("Dft"));
		// Rel is set only when present, whereas RelVal is always set and takes the empty string
		// when absent.
		if (paramElement.hasAttribute("Rel")) parameter.setRelOperator(paramElement.getAttribute("Rel"));
		parameter.setRelValue(paramElement.getAttribute("RelVal"));
		// Any non-empty value of these keyword-reference attributes aborts the parse.
		if (paramElement.getAttribute("RelKwd").length() > 0) throw new RuntimeException("Attribute 'RelKwd' is not supported.");
		if (paramElement.getAttribute("RangeMinKwd").length() > 0) throw new RuntimeException("Attribute 'RangeMinKwd' is not supported.");
		if (paramElement.getAttribute("RangeMaxKwd").length() > 0) throw new RuntimeException("Attribute 'RangeMaxKwd' is not supported.");
		// A missing or non-numeric range value becomes 0.0.
		parameter.setRangeMinValue(EntryParser.parseDouble(paramElement, "RangeMinVal"));
		parameter.setRangeMaxValue(EntryParser.parseDouble(paramElement, "RangeMaxVal"));
		parameter.setDisplayInput(paramElement.getAttribute("DspInput"));
		// Only the exact text YES turns these flags on; any other value leaves them as they were.
		if ("YES".equals(paramElement.getAttribute("Rstd"))) parameter.setRestricted(true);
		if ("YES".equals(paramElement.getAttribute("Full"))) parameter.setFullFieldSize(true);
		parameter.setChoice(paramElement.getAttribute("Choice"));
		
		fillParameter(paramElement, parameter);
	}
	
	protected static PromptControl parsePromptControls(Element element) {
		
		if (!"PmtCtl".equals(element.getNodeName())) throw new IllegalArgumentException("The element passed is  was a '" + element.getNodeName() + "' it should  have been a 'PmtCtl'");
		
		PromptControl control = new PromptControl();
		control.setKeyword(element.getAttribute("CtlKwd"));
		// NbrTrue is parsed with throwing enabled, so a missing or non-numeric count rejects the
		// whole prompt control.
		control.setNumberTrue(EntryParser.parseNumber(element, "NbrTrue", true));
		// The boolean control is set only when LglRel is present, leaving the control's own
		// setting otherwise.
		if (element.hasAttribute("LglRel")) control.setBooleanControl(PromptControl.parseBooleanControl(element.getAttribute("LglRel")));
		control.setOperator(PromptControlEvaluator.mapOperator(element.getAttribute("NbrTrueRel")));
		
		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node aNode = nodeList.item(i);
			
			if (aNode instanceof Element) {
				Element subElement = (Element)aNode;
				String subName = subElement.getNodeName();

				if ("PmtCtlCond".equals(subName)) {
					// Each condition keeps the compare value and relation text exactly as written,
					// in document order.
					ControlCondition cond = new ControlCondition(subElement.getAttribute("CmpVal"), subElement.getAttribute("Rel"));
					control.addCondition(cond);
				}
				else throw new IllegalArgumentException("I don't know what to do with a '" + subName + "' tag.");
			}
		}
		
		return control;
	}
	
	/**
	 * Adds one SpecialValueDefinition per 'Value' child, pairing Val with its MapTo text.
	 */
	protected static void parseSpecialValues(Element element, GenericParameter param) {
		
		if (!"SpcVal".equals(element.getNodeName())) throw new IllegalArgumentException("The element passed is  was a '" + element.getNodeName() + "' it should  have been a 'SpcVal'");

		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node aNode = nodeList.item(i);
			
			if (aNode instanceof Element) {
				Element subElement = (Element)aNode;
				String subName = subElement.getNodeName();

				if ("Value".equals(subName)) {
					SpecialValueDefinition sv = new SpecialValueDefinition(subElement.getAttribute("Val"), subElement.getAttribute("MapTo"));
					param.addSpecialValueDefinition(sv);
				}
				else throw new IllegalArgumentException("I don't know what to do with a '" + subName + "' tag.");
			}
		}
	}
	
	protected static void parseSingleValues(Element element, GenericParameter param) {
		
		String nodeName = element.getNodeName();
		// Accepts both tag names because fillParameter routes 'SngVal' and 'Values' here alike.
		if (!"SngVal".equals(nodeName) && !"Values".equals(nodeName))throw new IllegalArgumentException("The element passed is  was a '" + element.getNodeName() + "' it should  have been a 'SngVal' or 'Values'");

		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node aNode = nodeList.item(i);
			
			if (aNode instanceof Element) {
				Element subElement = (Element)aNode;
				String subName = subElement.getNodeName();

				if ("Value".equals(subName)) {
					// Single values are stored as SpecialValueDefinition objects with the same Val
					// and MapTo pairing as special values.
					SingleValueDefinition sv = new SpecialValueDefinition(subElement.getAttribute("Val"), subElement.getAttribute("MapTo"));
					param.addSingleValueDefinition(sv);
				}
				else throw new IllegalArgumentException("I don't know what to do with a '" + subName + "' tag.");
			}
		}
	}
}
