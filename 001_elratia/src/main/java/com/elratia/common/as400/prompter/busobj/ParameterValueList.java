package com.elratia.common.as400.prompter.busobj;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of parameter values. A list inside a list is written in parentheses, as in the
 * command string.
 */
public class ParameterValueList extends AbstractParameterValue {

	private final ArrayList<AbstractParameterValue> values = new ArrayList<AbstractParameterValue>();

	public ParameterValueList() {
	}

	public ParameterValueList(GenericParameter parameter) {
		super(parameter);
	}

	public void addValue(AbstractParameterValue value) {
		values.add(value);
	}

	/**
	 * A null array throws NullPointerException; null entries inside it are added as they are.
	 */
	public void addAll(AbstractParameterValue[] array) {
		for (int i = 0; i < array.length; i++) {
			values.add(array[i]);
		}
	}

	public void clear() {
		values.clear();
	}

	public int size() {
		return values.size();
	}

	public AbstractParameterValue[] getValues() {
		return values.toArray(new AbstractParameterValue[values.size()]);
	}

	/**
	 * Returns the single values of this list and of all lists within it, in order.
	 */
	public String[] flatten() {
		List<String> list = new ArrayList<String>();
		flatten(list);
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Goes depth first, so nested values keep their place: A (B C) D gives A, B, C, D.
	 */
	private void flatten(List<String> list) {
		for (AbstractParameterValue value : values) {
			if (value instanceof ParameterValueList) {
				((ParameterValueList) value).flatten(list);
			} else {
				list.add(value.toString());
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (AbstractParameterValue value : values) {
			String s = value.toString();
			// Empty values are skipped, so they add no stray blanks between the others.
			if (s == null || s.length() == 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(' ');
			}
			// A nested list with one value is written bare, so (A) becomes A, while (A B) stays (A
			// B).
			if (value instanceof ParameterValueList && ((ParameterValueList) value).size() > 1) {
				sb.append('(').append(s).append(')');
			} else {
				sb.append(s);
			}
		}
		return sb.toString();
	}
}
