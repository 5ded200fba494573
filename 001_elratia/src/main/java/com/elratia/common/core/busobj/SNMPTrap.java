/*
 * Holds a trap's enterprise, specific code and variable bindings, keyed by id. Bindings are added
 * one at a time and read back singly, or as ids sorted by the number after their last dot.
 */
package com.elratia.common.core.busobj;

import com.elratia.common.core.util.ValidationHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class SNMPTrap
{
	public static final int SPECIFIC_COLD_START = 0;

	private HashMap<String, String> vbValues;

	private String enterprise;
	private int specificCode;

	public SNMPTrap()
	{
		this.vbValues = new HashMap<>();
	}

	public String getEnterprise()
	{
		return enterprise;
	}

	public int getSpecificCode()
	{
		return specificCode;
	}

	public void setEnterprise(String enterprise)
	{
		ValidationHelper.checkForNull("Enterprise", enterprise);
		this.enterprise = enterprise;
	}

	public void setSpecificCode(int specificCode)
	{
		this.specificCode = specificCode;
	}

	public void addVariableBinding(String vbID, String vbValue)
	{
		ValidationHelper.checkForNull("Variable Binding Id", vbID);
		ValidationHelper.checkForNull("Variable Binding Value", vbValue);
		// An empty value is stored as a single space, so a binding that was added is never read
		// back as empty; an unknown id gives null.
		if (vbValue.length() > 0)
			vbValues.put(vbID, vbValue);
		else
			vbValues.put(vbID, " ");
	}

	public String getVariableBinding(String vbID)
	{
		synchronized(vbValues)
		{
			return vbValues.get(vbID);
		}
	}

	public String[] getVariableBindingNames()
	{
		ArrayList<Object> list = new ArrayList<>();
		synchronized(vbValues)
		{
			Iterator iterator = vbValues.keySet().iterator();
			while (iterator.hasNext())
			{
				Object o = iterator.next();
				if (o instanceof String)
					list.add(o);
			}
		}
		String[] array = new String[list.size()];
		list.toArray(array);
		// The sort is numeric: ids ending .9 and .10 sort as 9 then 10, where string order would
		// put .10 first.
		Arrays.sort(array, new VariableBindingComparator());
		return array;
	}

	// Orders binding ids by the numeric value of their last dotted segment
	class VariableBindingComparator implements Comparator<String>
	{
		@Override
		public int compare(String dottedValue1, String dottedValue2)
		{
			// With no dot, lastIndexOf gives -1 and the whole id is parsed; a last segment that is
			// not an integer throws NumberFormatException.
			int dotPos = dottedValue1.lastIndexOf(".");
			String lastSegmentChar = dottedValue1.substring(dotPos + 1);
			int lastSegment1 = Integer.parseInt(lastSegmentChar);

			dotPos = dottedValue2.lastIndexOf(".");
			lastSegmentChar = dottedValue2.substring(dotPos + 1);
			int lastSegment2 = Integer.parseInt(lastSegmentChar);

			// Ids that share a last segment, such as 1.2.5 and 3.4.5, compare equal and keep their
			// relative map iteration order, which is unspecified.
			if (lastSegment1 == lastSegment2)
				return 0;
			else if (lastSegment1 < lastSegment2)
				return -1;
			else
				return 1;
		}
	}
}
