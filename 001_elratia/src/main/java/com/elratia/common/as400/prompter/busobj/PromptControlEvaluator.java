package com.elratia.common.as400.prompter.busobj;

import com.elratia.common.core.util.Equal;

public class PromptControlEvaluator {
	// mapped operators for code readability
	public static final int GT = 1;
	public static final int EQ = 2;
	public static final int GE = 3;
	public static final int LT = 4;
	public static final int NE = 5;
	public static final int LE = 6;
	public static final int SPECIFIED = 10;
	public static final int UNSPECIFIED = 11;
	public static final int ALWAYS = 12;

	public static final int ALL = 13;

	private PromptControlEvaluator() {
		// static utility class
	}

	/**
	 * Combines the results of several prompt controls in order; an empty array evaluates to true.
	 */
	public static boolean evaluate(PromptedCommand command,
			PromptControl[] controlArray) {
		if (controlArray.length == 0) {
			return true;
		}

		PromptControl control = controlArray[0];

		ParameterEntry entry = command.findParameter(control.getKeyword());

		boolean overallResult = evaluate(entry, control);
		// The boolean control of each entry decides how it joins with the next one, so it is read
		// before the loop advances.
		int booleanControl = control.getBooleanControl();

		for (int i = 1; i < controlArray.length; i++) {
			control = controlArray[i];

			entry = command.findParameter(control.getKeyword());

			boolean result = evaluate(entry, control);

			// GT and EQ are reused here as AND and OR codes, not as comparison operators.
			if (booleanControl == GT) {
				// AND: get out early on any false result
				if (overallResult && result) {
					overallResult = true;
				} else {
					return false;
				}
			} else if (booleanControl == EQ) {
				// OR: false only when both results are false
				if (overallResult || result) {
					overallResult = true;
				} else {
					overallResult = false;
				}
			} // any other boolean control leaves the overall result unchanged
			booleanControl = control.getBooleanControl();
		}

		return overallResult;
	}

	/**
	 * Counts the conditions that match at least one value of the parameter, then tests that count
	 * against the control's own operator and number. Example: three conditions, two matching,
	 * operator GE with number 2 gives true.
	 */
	public static boolean evaluate(ParameterEntry source,
			PromptControl control) {
		if (source == null) {
			throw new NullPointerException(
					"The source parameter passed in is null.");
		}

		if (control == null) {
			throw new NullPointerException(
					"The Prompt Control passed in is null.");
		}

		String sourceKeyword = source.getKeyword();
		String controlKeyword = control.getKeyword();
		// The keyword comparison ignores case, so PGM and pgm are treated as the same parameter.
		if (!sourceKeyword.equalsIgnoreCase(controlKeyword)) {
			throw new IllegalArgumentException("The source keyword "
					+ sourceKeyword + " does not match the control keyword "
					+ controlKeyword);
		}

		String[] valueArray = source.getAllParameterValues().flatten();

		int numberTrue = 0;
		ControlCondition[] controlArray = control.getConditions();
		if (controlArray.length != 0) {
			int op;
			String stringValue;
			String stringVariable;
			String originalValue;
			boolean result;

			PromptedCommand command = source.findParentCommand();

			for (int i = 0; i < controlArray.length; i++) {
				op = controlArray[i].getOperator();
				originalValue = controlArray[i].getValue();
				// when no special value remapping applies, let the command resolve the value
				stringVariable = remapVariableIfNecessary(source, originalValue);
				// The remapped value is the same as the original only when no remapping applied;
				// just then is the command asked to resolve it.
				if (Equal.isEqual(stringVariable, originalValue)) {
					stringVariable = command.callPromptControl(source,
							stringVariable);

					// Note that, in this case, we treat this the same as an
					// unspecified parameter.
					if (stringVariable == null) {
						return true;
					}
				}

				for (int j = 0; j < valueArray.length; j++) {
					stringValue = valueArray[j];

					// only do the compare if there is a non-null value
					if (stringValue != null) {

						result = compare(stringValue, stringVariable, op, true,
								command);

						if (result) {
							numberTrue++;
							// One matching value is enough for a condition, so it adds at most one
							// to the count.
							break;
						}
					}
				}
			}
		} else {
			// There are no conditions so this is always true
			return true;
		}

		if (control.getOperator() == EQ) {
			return numberTrue == control.getNumberTrue();
		} else if (control.getOperator() == LT) {
			return numberTrue < control.getNumberTrue();
		} else if (control.getOperator() == GT) {
			return numberTrue > control.getNumberTrue();
		} else if (control.getOperator() == LE) {
			return numberTrue <= control.getNumberTrue();
		} else if (control.getOperator() == GE) {
			return numberTrue >= control.getNumberTrue();
		} else if (control.getOperator() == NE) {
			return numberTrue != control.getNumberTrue();
		} else {
			// Reached for ALL, ALWAYS, SPECIFIED, UNSPECIFIED or any unknown operator on the
			// control.
			throw new RuntimeException("Unable to evaluate condition for control " + source.getKeyword());
		}
	}

	// Returns the string as is if there is no remapping to do.
	static String remapVariableIfNecessary(GenericParameter source,
			String variable) {
		String localVariable = variable;

		// A null value becomes the empty string, so the lookups below never receive null.
		if (localVariable == null) {
			localVariable = "";
		}

		// do the remapping here.
		localVariable = remapVariable(source.getSpecialValueDefinitions(),
				localVariable);
		// Special values are applied before single values, so a single-value mapping can act on
		// the result of a special-value mapping.
		localVariable = remapVariable(source.getSingleValueDefinitions(),
				localVariable);

		return localVariable;
	}

	private static String remapVariable(SingleValueDefinition array[],
			String variable) {
		for (int i = 0; i < array.length; i++) {
			// The first definition whose mapTo matches, ignoring case, wins.
			if (variable.equalsIgnoreCase(array[i].getMapTo())) {
				return array[i].getValue();
			}
		}

		return variable;
	}

	/**
	 * The reverse of remapVariableIfNecessary: it turns values back into their mapTo form, using
	 * the same order of definition arrays.
	 */
	public static String unmapVariableIfNecessary(GenericParameter source,
			String variable) {
		String localVariable = variable;

		if (localVariable == null) {
			localVariable = "";
		}

		// do the unmapping here.
		localVariable = unmapVariable(source.getSpecialValueDefinitions(),
				localVariable);
		localVariable = unmapVariable(source.getSingleValueDefinitions(),
				localVariable);

		// In elements are weird. If the input parm is an INELEM, *N is
		// translated to an empty string (PGM3 vs PGM3())
		if (source.isInElem() && "*N".equals(localVariable)) {
			localVariable = "";
		}

		return localVariable;
	}

	private static String unmapVariable(SingleValueDefinition array[],
			String variable) {
		for (int i = 0; i < array.length; i++) {
			if (variable.equalsIgnoreCase(array[i].getValue())) {
				return array[i].getMapTo();
			}
		}

		return variable;
	}

	/**
	 * Both operands are trimmed and null becomes empty before comparing. SPECIFIED and UNSPECIFIED
	 * depend only on isSpecified.
	 */
	public static boolean compare(String s1, String s2, int op,
			boolean isSpecified, PromptedCommand command) {
		String localS1 = s1;
		if (localS1 == null) {
			localS1 = "";
		} else {
			localS1 = localS1.trim();
		}

		String localS2 = s2;
		if (localS2 == null) {
			localS2 = "";
		} else {
			localS2 = localS2.trim();
		}

		if (op == SPECIFIED) {
			if (isSpecified) {
				return true;
			} else {
				return false;
			}
		} else if (op == UNSPECIFIED) {
			if (isSpecified) {
				return false;
			} else {
				return true;
			}
		}

		// now the command variable test
		if (command != null
				&& (command.isValidVariableName(localS1) || command.isValidVariableName(localS2))) {
			if (op == EQ || op == GE || op == LE) {
				return false;
			} else {
				return true;
			}
		}

		// At this point there are no more variables on either side.
		if (op == EQ) {
			return localS1.equalsIgnoreCase(localS2);
		} else if (op == NE) {
			return !localS1.equalsIgnoreCase(localS2);
		}

		// At this point, only ordering conditions remain (<,>,<=,>=)
		// compare as doubles when the first operand is numeric
		boolean isNumeric = false;
		double d1 = 0;
		try {
			// Only the first operand decides whether the comparison is numeric. For example, "10"
			// against "9" compares as numbers, 10 > 9, while "A10" against "9" compares as
			// upper-cased strings.
			d1 = Double.parseDouble(localS1);
			isNumeric = true;
		} catch (NumberFormatException nfe) {
			isNumeric = false;
		}

		if (!isNumeric) {
			// since the first operand is not numeric, just do the string compare
			if (op == LT) {
				return localS1.toUpperCase().compareTo(localS2.toUpperCase()) < 0;
			} else if (op == GT) {
				return localS1.toUpperCase().compareTo(localS2.toUpperCase()) > 0;
			} else {
				// Can get here with an operator of <=, >=, or any other
				return false;
			}
		}

		double d2 = 0;
		try {
			d2 = Double.parseDouble(localS2);
		} catch (NumberFormatException nfe2) {
			// a number is being compared to a non-number.
			// Just get out early
			return false;
		}

		return compare(d1, d2, op);
	}

	public static boolean compare(double d1, double d2, int op) {
		if (op == SPECIFIED) {
			// For these two operators d2 is ignored, and a zero value counts as unspecified.
			return d1 != 0;
		}
		if (op == UNSPECIFIED) {
			return d1 == 0;
		}

		if (op == EQ) {
			return d1 == d2;
		} else if (op == LT) {
			return d1 < d2;
		} else if (op == GT) {
			return d1 > d2;
		} else if (op == LE) {
			return d1 <= d2;
		} else if (op == GE) {
			return d1 >= d2;
		} else if (op == NE) {
			return d1 != d2;
		} else {
			throw new IllegalArgumentException(
					"Unable to perform numeric comparison for operator " + op);
		}
	}

	/**
	 * Matching ignores case. ALL has no text form here, so it cannot be produced from a string,
	 * and any unknown text throws.
	 */
	public static int mapOperator(String newOp) {
		if ("GT".equalsIgnoreCase(newOp)) {
			return GT;
		} else if ("EQ".equalsIgnoreCase(newOp)) {
			return EQ;
		} else if ("GE".equalsIgnoreCase(newOp)) {
			return GE;
		} else if ("LT".equalsIgnoreCase(newOp)) {
			return LT;
		} else if ("NE".equalsIgnoreCase(newOp)) {
			return NE;
		} else if ("LE".equalsIgnoreCase(newOp)) {
			return LE;
		} else if ("SPCFD".equalsIgnoreCase(newOp)) {
			return SPECIFIED;
		} else if ("UNSPCFD".equalsIgnoreCase(newOp)) {
			return UNSPECIFIED;
		} else if ("ALWAYS".equalsIgnoreCase(newOp)) {
			return ALWAYS;
		} else {
			throw new IllegalArgumentException("The operator " + newOp
					+ " is not valid.");
		}
	}

	public static String operatorToString(int op) {
		switch (op) {
		case GT:
			return "GT";
		case EQ:
			return "EQ";
		case GE:
			return "GE";
		case LT:
			return "LT";
		case NE:
			return "NE";
		case LE:
			return "LE";
		case SPECIFIED:
			return "SPECIFIED";
		case UNSPECIFIED:
			return "UNSPECIFIED";
		case ALWAYS:
			return "ALWAYS";
		case ALL:
			return "ALL";
		default:
			throw new IllegalArgumentException("The operator " + op
					+ " is not valid.");
		}
	}
}
