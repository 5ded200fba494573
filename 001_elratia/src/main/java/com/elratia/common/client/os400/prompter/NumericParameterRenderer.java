package com.elratia.common.client.os400.prompter;

import com.elratia.common.as400.prompter.busobj.AbstractParameterValue;
import com.elratia.common.as400.prompter.busobj.GenericParameter;
import com.elratia.common.as400.prompter.busobj.PromptControlEvaluator;
import com.elratia.common.as400.prompter.busobj.StringValue;

/**
 * String renderer that also checks entered values as numbers against the parameter's range.
 */
public class NumericParameterRenderer
	extends StringParameterRenderer
{
	/**
	 * Constructs a new NumericParameterRenderer with the specified GenericParameter and
	 * data-entry field index.
	 * @param param The GenericParameter to render.
	 * @param valueNumber The data-entry field number.
	 */
    public NumericParameterRenderer(GenericParameter param, int valueNumber)
	{
        super(param, valueNumber);
	}

    public NumericParameterRenderer(GenericParameter param, int valueNumber, boolean override)
	{
        super(param, valueNumber, override);
	}

    protected void applyValue()
		throws IllegalArgumentException
	{
        // The superclass writes the values first; they are then read back from the parameter to be
        // checked.
        super.applyValue();

        // also perform a value check
        // if it is not a KWD/VAR (starts with *) then verify
        // the min and max value (if a range is set)
        AbstractParameterValue[] array = parameter.getParameterValues();

        for(int i=0; i<array.length; i++)
        {
            if(array[i] instanceof StringValue)
            {
                // verify that there is a value
                String val = ((StringValue) array[i]).getValue();

                // check VAR
                if(isVariableName(val))
                    return;

                // check KWD
                if(val.startsWith("*"))
                {
                    // sometimes the value doesn't belong in the entry field
                    // BUT can be mapped to something else
                    // so only throw if it was not mapped
                    String originalVal = val;
                    // A special value beginning with "*" is accepted only if unmapping changes it;
                    // otherwise it is rejected.
                    val = PromptControlEvaluator.unmapVariableIfNecessary(parameter, val);
                    if(!originalVal.equals(val))
                        return;

                    throw new IllegalArgumentException("The entry '" + val +
                        "' for parameter " + parameter.getKeyword() + " is not valid.");
                }

                // parse as double
                // if parsing fails, the value is invalid
                double doubleVal = 0.0;
                try
                {
                    doubleVal = Double.parseDouble(val);
                }
                catch(NumberFormatException ex)
                {
                    throw new IllegalArgumentException("The entry '" + val +
                        "' for parameter " + parameter.getKeyword() + " is not a valid number.");
                }

                // then check
                // the min and max value
                double minval = parameter.getRangeMinValue();
                double maxval = parameter.getRangeMaxValue();
                // Equal minimum and maximum mean no range is set, so any number passes.
                if(minval != maxval)
                {
                    if((doubleVal < minval) ||
                        (doubleVal > maxval))
                    {
                        // print a friendly message
                        // the value has violated the permissible range
                        String smin = null;
                        String smax = null;
                        // Integer-like types show whole-number bounds in the message, so a range
                        // of 1.0 to 99.0 reads as "1 to 99".
                        if(parameter.isInteger() ||
                            "CHAR".equals(parameter.getType()) ||
                            parameter.getFractionLength() == 0)
                        {
                            // make integer, in other words chop off the decimal
                            smin = Integer.toString((int) minval);
                            smax = Integer.toString((int) maxval);
                        }
                        else
                        {
                            smin = Double.toString(minval);
                            smax = Double.toString(maxval);
                        }

                        throw new IllegalArgumentException("The entry '" + val +
                            "' for parameter " + parameter.getKeyword() + " must be between " +
                            smin + " to " + smax);
                    }
                }
            }
		}
	}

}
