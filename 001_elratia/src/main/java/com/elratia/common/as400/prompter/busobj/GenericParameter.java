package com.elratia.common.as400.prompter.busobj;

import com.elratia.common.as400.prompter.parser.ParsedParameterList;
import com.elratia.common.core.util.Equal;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is a generic parameter that can hold the values for STRING, ELEM and QUAL
 * types.  Values for the more complex types such as INT4 and UINT4 are
 * parsed into the string representation via the AbstractParameterValue
 * object.
 *
 */
public class GenericParameter implements Cloneable {

	private static final Logger logger = LogManager.getLogger(GenericParameter.class);

	public final static int YES = 100;
	public final static int NO = 101;
	public final static int PROMPT = 102;

	protected String prompt;
	protected String defaultValue;
	protected String choice;
	protected int minOccurence;		// Minimum Occurrence
	protected int length;
	private int fractionLength;
	protected int relOp;
	protected String relValue;
	protected double rangeMinValue;
	protected double rangeMaxValue;
	protected int displayInput;
	protected boolean restricted;
	protected boolean fullFieldSize;
	protected ArrayList<SpecialValueDefinition> specialValueList;
	protected ArrayList<SingleValueDefinition> singleValueList;
	protected String parameterType;
	protected ChoiceProgram choiceProgram;
	protected int maxOccurence;		// Maximum Occurrence
	protected ArrayList<GenericParameter> nestedParameterTemplateList;
	protected ArrayList<GenericParameter> nestedParameterList;
	protected GenericParameter parent;
	protected ParameterValueList parameterValueList;
	private boolean isValueSpecified;
	protected String promptControlLibrary;
	protected String promptControlProgram;

	/**
	 * displayInput starts as YES and all lists are created empty, so getters never return null
	 * arrays.
	 */
	public GenericParameter() {
		setDisplayInput(YES);
		initializeLists();
	}

	private void initializeLists() {
		nestedParameterTemplateList = new ArrayList<GenericParameter>();
		nestedParameterList = new ArrayList<GenericParameter>();
		specialValueList = new ArrayList<SpecialValueDefinition>();
		singleValueList = new ArrayList<SingleValueDefinition>();
		parameterValueList = new ParameterValueList(this);
	}

	/**
	 *
	 * @return Object
	 */
	@Override
	public Object clone() {
		GenericParameter param = null;
		try {
			param = (GenericParameter)super.clone();
		} catch (CloneNotSupportedException ex) {
			throw new RuntimeException("Unable to clone Parameter " +  getKeyword(), ex);
		}
		// Need to create new lists for the clone, but still need to copy the contents.
		param.initializeLists();
		// The clone gets its own lists, so adding to them does not affect the original. It shares
		// the template and definition objects, and its nested parameters and values start empty.
		param.nestedParameterTemplateList.addAll(nestedParameterTemplateList);
		param.specialValueList.addAll(specialValueList);
		param.singleValueList.addAll(singleValueList);
		return param;
	}

	public void addSpecialValueDefinition(SpecialValueDefinition val) {
		specialValueList.add(val);
	}

	public SpecialValueDefinition [] getSpecialValueDefinitions() {
		SpecialValueDefinition [] array = new SpecialValueDefinition[specialValueList.size()];
		specialValueList.toArray(array);
		return array;
	}

	public SingleValueDefinition [] getSingleValueDefinitions() {
		SingleValueDefinition [] array = new SingleValueDefinition[singleValueList.size()];
		singleValueList.toArray(array);
		return array;
	}

	public void addSingleValueDefinition(SingleValueDefinition val) {
		singleValueList.add(val);
	}

	/**
	* Validates the value and adds it to this parameter.  For ELEM parameters the
	* value is passed on to the first nested parameter.  Empty values and an
	* unspecified default value are ignored.
	* @param value Value
	*/
	public void addParameterValue(AbstractParameterValue value){

		String stringValue = value.toString();
		if(stringValue == null || stringValue.length() == 0) return;

		// A value equal to the default is dropped unless the user explicitly specified the
		// parameter. This keeps implicit defaults out of the value list.
		if(defaultValue != null && defaultValue.equalsIgnoreCase(value.toString())  &&  !isValueSpecified())
			return;

		// The limit is reached when the size equals maxOccurence. A maxOccurence of 0 never equals
		// a positive size, so it sets no limit here.
		if(parameterValueList.size() == maxOccurence) throw new IllegalArgumentException("Parameter maximum number of values exceeded: " + maxOccurence);
		if(isElem()){
			GenericParameter param = null;
			// An ELEM receiving a bare value creates its first nested parameter from the first
			// template on demand. All such values then go to that first element.
			if(nestedParameterList.size() == 0){
				if(nestedParameterTemplateList.size() == 0){
					throw new IllegalStateException("Unable to set value \"" + value + "\" into parameter " + getKeyword() + ": No nested parameters found.");
				}
				GenericParameter template  = nestedParameterTemplateList.get(0);
				GenericParameter newParam = (GenericParameter)template.clone();
				addNestedParameter(newParam);
			}
			param = nestedParameterList.get(0);
			param.addParameterValue(value);
		}
		else {
			// Some basic validation needs to happen
			// Check on max length
			PromptedCommand command = findParentCommand();
			boolean isVariableName = false;
			if(command != null) isVariableName = command.isValidVariableName(stringValue);
			boolean isSingleOrSpecialValue = isSingleOrSpecialValue(stringValue);
			// The value is converted from hex only when the prompt-control mapping changed it, so
			// user-typed hex is kept as typed.
			String unmapped = PromptControlEvaluator.unmapVariableIfNecessary(this, stringValue);
			if (! Equal.isEqual(unmapped, stringValue)) {
				unmapped = unHexIfNeeded(unmapped);
			}

			String stripped = stripApostrophes(unmapped);
			if(stripped == null) stripped = "";
			// Commas are accepted as the decimal separator for numeric types, so "1,5" is checked
			// as "1.5".
			if(isNumeric()) stripped = stripped.replace(',', '.');
			if(isInteger() && stripped.indexOf(".") > -1) throw new IllegalArgumentException("Decimal point for parameter value " + getKeyword() + " not valid.");
			// Length checks are skipped for variable names, since their values are resolved later.
			if(length > 0 && ! isVariableName){
				if("DEC".equals(parameterType)){
					// For DEC only the digits left of the decimal point are counted against
					// length. For example, with length 3, "1234.5" is rejected and "123.456"
					// passes.
					int period = stripped.indexOf(".");
					if(period == -1){
						period = stripped.length();
						stripped += ".";
					}
					int leftLength = period;
					if(leftLength > length){
						if (stripped.endsWith(".")) stripped = stripped.substring(0, stripped.length() - 1);
						throw new IllegalArgumentException("The value " + stripped + " exceeds the max integer length of " + length);
					}
					// The length to the right of the decimal point is not checked.
				}
				else {
				if(stripped.length() > length) throw new IllegalArgumentException("The value " + stringValue + " exceeds the max length of " + length);
				}
			}

			// A restricted parameter accepts only its single or special values, or a variable
			// name.
			if(isRestricted() && ! isVariableName && ! isSingleOrSpecialValue){
				throw new IllegalArgumentException("The value " + stringValue + " is not valid for the parameter " + getKeyword());
			}

			PromptedCommand commnad = findParentCommand();
			if(("DATE".equals(parameterType))){
				if(commnad != null && ! isSingleOrSpecialValue && ! isVariableName) {
					if(! commnad.isValidDate(stripped)){
						throw new IllegalArgumentException("Value " + stringValue  + " for parameter " + getKeyword() + " is not a valid date.\nThe date format for this server is " + command.getDateFormatAsString());
					}
				}
			}

			if(("TIME".equals(parameterType))){
				if(commnad != null && ! isSingleOrSpecialValue && ! isVariableName){
					if(! commnad.isValidTime(stripped)) throw new IllegalArgumentException("Value " + stringValue + " for parameter " + getKeyword() + " is not a valid time.\nThe time format for this server is " + command.getTimeFormatAsString());
				}
			}

			value.setParameter(this);
			parameterValueList.addValue(value);
			// This check runs after the value is stored, so a single value combined with any other
			// value is rejected after the list has already grown.
			checkSingleValues();
		}
	}

	protected String stripApostrophes(String text) {
		String localText = text;
		if(localText == null) return localText;
		// Only one outer pair of apostrophes is removed, and doubled apostrophes inside are
		// collapsed. For example, 'it''s' becomes it's, and '' becomes an empty string.
		if (localText.startsWith("'") && localText.endsWith("'")) {
			if(localText.length() == 2) localText = "";
			else {
				localText = localText.substring(1, localText.length() - 1);
				localText = localText.replaceAll("''", "'");
			}
		}
		return localText;
	}

	private void checkSingleValues(){
		SingleValueDefinition [] singleValueArray = getSingleValueDefinitions();
		AbstractParameterValue [] array = getParameterValues();
		for(int i = 0; i < array.length; i++){
			if(array[i] instanceof StringValue){
				String value = ((StringValue)array[i]).getValue();
				for(int j = 0; j < singleValueArray.length; j++){
					String singleValue = singleValueArray[j].getValue();
					// A single value is allowed only as the sole value of the parameter. The
					// comparison ignores case.
					if(value.equalsIgnoreCase(singleValue)  &&  array.length > 1){
						throw new IllegalStateException("The single value " + value + " must be the only value for parameter " + getKeyword());
					}
				}
			}
		}
	}

	public void clearValues(){
		parameterValueList.clear();
		GenericParameter [] array = getNestedParameters();
		for(int i = 0; i < array.length; i++){
			array[i].clearValues();
		}
		setValueSpecified(false);
	}

	/**
	 * Returns an array of AbstractParameterValue's.  These are the values set
	 * for this parameter.
	 * @return array of parameter values
	 */
	public AbstractParameterValue [] getParameterValues(){
		return parameterValueList.getValues();
	}

	ParameterValueList getParameterValueList(){
		return parameterValueList;
	}

         /**
          * Returns the string representation of the value of this parameter for
          * use in command string.  Nested parameters without a value are filled
          * with their default value where needed.
          * @return The current value of the parameter joined as specified
          * by the parameter type.
         */
        public String getCommandString(){

	    StringBuffer sb = new StringBuffer();
	    String s = parameterValueList.toString();
	    if(s != null) sb.append(s);

	    // Only a non-entry GENERIC parameter with more than one value gets outer parentheses. A
	    // single value is written bare.
	    if("GENERIC".equals(getType()) && !(this instanceof ParameterEntry)){
	    	// If we have multiple values, we need to wrap the entire result
	    	// surrounded by parenthesis.  If we only have one parameter, wrapping
	    	// in parenthesis will not be done
	    	if(sb.length() > 0  &&  parameterValueList.size() > 1){
		    	sb.insert(0, '(');
		    	sb.append(')');
	    	}
	    }

            GenericParameter[] nestedParamArray = getNestedParameters();
            GenericParameter[] nestedTemplateArray = getNestedParameterTemplates();
            // Parentheses wrap each group when this is an ELEM inside an ELEM or allows several
            // occurrences. They are never added when every template is itself an ELEM, because the
            // children supply their own.
            boolean wrapInParen = isElemInElem() ;
            if (this.getMaxOccurrence() > 1)
	        wrapInParen = true;
            if (this.isAllElemWithinElem())
                wrapInParen = false;
            int nestedTemplateCount = nestedTemplateArray.length;
            int nestedValueCount = nestedParamArray.length;
            ArrayList< String > stringList = new ArrayList< String >();
            ArrayList< String > defaultList = new ArrayList< String >();
            for (int outer = 0; outer < nestedParamArray.length; ) {
                stringList.clear();
                defaultList.clear();
                int needDefaultValues = -1;
                // For each parms in the template, build a list of each value's command string.
                //   Keep track of where to write defaults until the entire list for
                //   the particular template is built.
                int inner;
                // Nested parameters are consumed in groups the size of the template list, so each
                // group is one occurrence. For example, 2 templates and 6 nested parameters give 3
                // groups.
                for (inner = 0; (inner < nestedTemplateCount) &&
                                    ((outer + inner) < nestedParamArray.length); ++inner) {
                    GenericParameter currentParam = nestedParamArray[outer + inner];
                    String sv = currentParam.getCommandString();
                    stringList.add(sv);
                    if ((sv != null) &&
                            (sv.length() > 0))
                        needDefaultValues = inner;

	        	String dv = currentParam.getDefaultValue();
	        	// An empty default inside an ELEM is written as *N so the element keeps its
	        	// position in the list.
	        	if(isElem() && "".equals(dv)) dv = "*N";
	        	// A nested ELEM default is parenthesized so it reads as one element of the outer
	        	// list.
	        	if(currentParam.isElem()) dv = '(' + dv + ')';
                    defaultList.add(dv);
	    		}
                // If we get here without ever having data, it means that
                //   we had as many actual values as template parms,
                //   and that there were no values in the actual data.
                //   We can skip the entire list at this point.
                if (needDefaultValues == -1) {
                    outer += inner;
                    continue;
                }
                // Start the processing of elements.
                if (this.isElem() &&
                    wrapInParen) {
                    if (sb.length() > 0)
                        sb.append(' ');
                    sb.append('(');
                }
                // Write out the values or the default value
                // Write in reverse for qualifieds and
                // forward for the rest
                if (this.isQual() &&
                    sb.length() > 0)
                    sb.append(' ');
                int start = 0;
                // The loop bound is the smaller of the template count and the total nested count.
                // With several occurrences, the nested list is longer than the template list, so
                // each group covers at most one template's width.
                int end = Math.min(nestedTemplateCount, nestedValueCount);
                int step = 1;
                if (isQual()) {
                    start = end - 1;
                    end = -1;
                    step = -1;
                }
                // Qualified parameters are written from the last template position down to the
                // first, joined by '/'. Other types are written forward, joined by spaces. For
                // example, templates (OBJ, LIB) holding X and Y produce Y/X.
                for (int i = start; i != end;  i += step) {
                    String whatToAppend = stringList.get(i);
                    // A default is substituted only up to the last position that has a value.
                    // Trailing positions without a value are dropped instead of being filled with
                    // defaults.
                    if (((whatToAppend == null) ||
                         (whatToAppend.length() < 1)) &&
                        (i <= needDefaultValues)) {
                        String localDefaultValue = defaultList.get(i);
                        // A missing value before the last supplied one has to be filled. Without a
                        // default to fill it with, the command string cannot be built.
                        if (localDefaultValue == null) {
                            GenericParameter param = nestedParamArray[outer + i];
                            throw new NullPointerException("Parameter " + param.getKeyword() + " does not have a default value,  and no value was entered.");
                        }
                        // Positions after the first written one of a qualified value get "' '" for
                        // an empty default, so the '/' separator still has something after it.
                        if (isQual()  &&
                            (i < start) &&
                            (localDefaultValue.length() == 0)) {
                            localDefaultValue = "' '";
                        }
                        whatToAppend = localDefaultValue;
                    }
                    if ((whatToAppend != null) &&
                        (whatToAppend.length() > 0)) {
                        if (isQual()) {
                            if ((i < start) &&
                                (sb.length() > 0)) {
                                sb.append('/');
                            }
                        } else {
                            if (i > start) {
                                sb.append(' ');
                            }
                        }
                        sb.append(whatToAppend);
                    }
                }
                if (this.isElem() &&
                    wrapInParen) {
                    sb.append(')');
                }
                outer += inner;
            }
            return sb.toString();
        }

	public void addNestedParameter(GenericParameter param){
		param.setParent(this);
		nestedParameterList.add(param);
	}

	public void addNestedParameterTemplate(GenericParameter param){
		param.setParent(this);
		boolean haveDefault = false;
		if(defaultValue != null && defaultValue.length() > 0) haveDefault = true;
		// Only the first template of a QUAL or ELEM inherits the parent's default; later templates
		// get an empty default. This mirrors setDefaultValue.
		if((isQual() || isElem()) && haveDefault){
			if(nestedParameterTemplateList.size() == 0) param.setDefaultValue(defaultValue);
			else param.setDefaultValue("");
		}
		if(isQual() && nestedParameterTemplateList.size() == 0) param.setPrompt(getPrompt());
		// The first template also inherits the parent's choices and its single and special values.
		// For a QUAL, these go to that QUAL's own first template.
		if(nestedParameterTemplateList.size() == 0 && (isQual() || isElem())){
			GenericParameter subParam = param;
			if(subParam.isQual()){
				// Retrieve the 1st element parameter of a qual
				subParam = subParam.getNestedParameterTemplates()[0];
			}
			mergeChoices(subParam);
			subParam.singleValueList.addAll(this.singleValueList);
			subParam.specialValueList.addAll(this.specialValueList);
		}
		// Templates must be added in position order, because the size checks above treat the first
		// added one specially.
		nestedParameterTemplateList.add(param);
	}

	public GenericParameter [] getNestedParameterTemplates(){
		GenericParameter [] array = new GenericParameter[nestedParameterTemplateList.size()];
		nestedParameterTemplateList.toArray(array);
		return array;
	}

	public GenericParameter [] getNestedParameters(){
		GenericParameter [] array = new GenericParameter[nestedParameterList.size()];
		nestedParameterList.toArray(array);
		return array;
	}

	public ParameterValueList getAllParameterValues(){

		ParameterValueList list = new ParameterValueList(this);
		list.addAll(getParameterValues());
		GenericParameter [] array = getNestedParameters();
		for(int i = 0; i < array.length; i++){
			list.addValue(array[i].getAllParameterValues());
		}
		return list;
	}

	public String getPrompt() {  return prompt;  }


	public String getDefaultValue() {
		// QUAL and ELEM defaults live on the first template, so the parent's own field is not read
		// here.
		if(isElem() || isQual()){
			GenericParameter [] templateArray = getNestedParameterTemplates();
			if(templateArray.length == 0) return null;
			return templateArray[0].getDefaultValue();
		}
		else return unHexIfNeeded(defaultValue);
	}


	public boolean isDefaultValue(String testValue) {

		if (testValue == null || testValue.length() == 0) return false;

		if(defaultValue == null || defaultValue.length() == 0) return false;

		return defaultValue.equalsIgnoreCase(testValue);

	}

	public String getChoice(){  return choice;  }

	public boolean isElem() {
		return "ELEM".equalsIgnoreCase(parameterType);
	}

	public boolean isElemInElem() {
		return isElem() && (parent != null) && (parent.isElem());
	}

	public boolean isInElem() {
		return (((parent != null)) && (parent.isElem()));
	}

        public boolean hasRequiredValues(){
        	if(!(isElem() || isQual())){
        		// A leaf with a specified value, or one that is optional, passes if it has at
        		// least minOccurence values. Otherwise it needs a non-empty default.
        		if(isValueSpecified() || getMinOccurrence() <= 0){
        			ParameterValueList paramList = getAllParameterValues();
        			if(paramList.size() < getMinOccurrence()) return false;
        		}
        		else {
	        		if(defaultValue == null || defaultValue.length() == 0) return false;
	        	}
        	}
        	// At this point we have either the default value or a value specified so we can
        	// use that to determine if we need to check sub-parameters or not.
        	if(isQual() && getMinOccurrence() == 0) return true;
        	GenericParameter [] nestedParamArray = getNestedParameters();
        	for(int i = 0; i < nestedParamArray.length; i++){
        		// Only the first minOccurence nested parameters are required to be complete.
        		if(! nestedParamArray[i].hasRequiredValues() && i < getMinOccurrence()) return false;
        	}
        	return true;
        }

	public boolean isAllElemWithinElem(){
		boolean isAllElemWithinElem = false;
		if (isElem()) {
			isAllElemWithinElem = true;
			GenericParameter [] templateArray = getNestedParameterTemplates();
			for (int i = 0; i < templateArray.length; i++) {
				if (!templateArray[i].isElem()) {
					isAllElemWithinElem = false;
					break;
				}
			}
		}
		return isAllElemWithinElem;
	}


	public boolean isQual() {  return "QUAL".equalsIgnoreCase(parameterType);  }

	public boolean isNumeric() {
		return "DEC".equalsIgnoreCase(parameterType) || isInteger();
	}

	public boolean isInteger() {
		 return ("INT2".equalsIgnoreCase(parameterType)) ||  ("INT4".equalsIgnoreCase(parameterType)) ||
		 		("UINT2".equalsIgnoreCase(parameterType)) || ("UINT4".equalsIgnoreCase(parameterType));
	}

	private void mergeChoices(GenericParameter param){
		if(choice == null || choice.length() == 0) return;
		String theirChoice = param.getChoice();
		if(theirChoice == null || theirChoice.length() == 0){
			param.setChoice(choice);
			return;
		}
		StringBuffer sb = new StringBuffer(theirChoice);
		int comma = theirChoice.indexOf(",");
		if(comma == -1){
			sb.append(", ");
			sb.append(choice);
		}
		else {
			sb.insert(comma, ", " + choice);
		}
		param.setChoice(sb.toString());
	}

	public boolean isValueSpecified(){

		// QUAL and ELEM report a value as specified when any nested parameter has one. Their own
		// flag is ignored.
		if(!isQual() && !isElem()) return isValueSpecified;
		GenericParameter [] array = getNestedParameters();
		for(int i = 0; i < array.length; i++){
			if(array[i].isValueSpecified()) return true;
		}
		return false;
	}

	public void setValueSpecified(boolean b){  isValueSpecified = b;  }

	public boolean needsApostrophes(){

		if ("CmdStr".equalsIgnoreCase(parameterType) || "Cmd".equalsIgnoreCase(parameterType)
			|| isNumeric() || isElem() || isQual()){
			return false;
		}
		else return true;
	}

	public void setPrompt(String prompt){  this.prompt = prompt;  }

	public void setDefaultValue(String defaultValue){
		this.defaultValue = defaultValue;
		if(isQual() || isElem()){
			GenericParameter [] subArray = getNestedParameterTemplates();
			for(int i = 0; i < subArray.length; i++){
				if(i == 0) subArray[i].setDefaultValue(defaultValue);
				else subArray[i].setDefaultValue("");
			}
		}
	}

	public void setChoice(String choice){  this.choice = choice;  }

	public void setMinOccurrence(int minOccurence){  this.minOccurence = minOccurence;  }

	public int getMinOccurrence() {  return minOccurence;  }

	public void setLength(int length) {
	    // HEX length counts hex digits, two per byte. X always gets 255 whatever length is passed
	    // in.
	    if ("HEX".equalsIgnoreCase(parameterType))
	        this.length = length * 2;
		else if ("X".equals(parameterType))
			this.length = 255;
		else
			this.length = length;
	}

	public int getLength() {  return length;  }

	public int getFractionLength() {  return fractionLength;  }

	public void setFractionLength(int fractionLength) {  this.fractionLength = fractionLength;  }

	/**
	 * The operator must be a code from 1 to 6. The message chosen in checkRange depends on this
	 * code.
	 */
	public void setRelOperator(int relOp){
		switch(relOp){
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6: this.relOp = relOp;  break;
			default: throw new IllegalArgumentException("The value passed in  is not valid.");
		}
	}

	public void setRelOperator(String relOp){
		setRelOperator(PromptControlEvaluator.mapOperator(relOp));
	}

	public int getRelOperator() {  return relOp;  }

	public void setRelValue(String relValue){  this.relValue = relValue;  }

	public String getRelValue(){  return relValue;  }

	public void setRangeMinValue(double rangeMinValue){  this.rangeMinValue = rangeMinValue;  }

	public double getRangeMinValue(){  return rangeMinValue;  }

	public void setRangeMaxValue(double rangeMaxValue){  this.rangeMaxValue = rangeMaxValue;  }

	public double getRangeMaxValue(){  return rangeMaxValue;  }

	public void setDisplayInput(int displayInput){
		switch( displayInput){
			case YES:
			case NO:
			case PROMPT: this.displayInput = displayInput; break;
			default: throw new IllegalArgumentException("The value passed in  is not valid.");
		}
	}

	public void setDisplayInput(String displayInput){
		if(displayInput == null) throw new NullPointerException("The value passed in was null.");
		if("yes".equalsIgnoreCase(displayInput))
			setDisplayInput(YES);
		else if ("no".equalsIgnoreCase(displayInput))
			setDisplayInput(NO);
		else if ("prompt".equalsIgnoreCase(displayInput))
			setDisplayInput(PROMPT);
		else {
			throw new IllegalArgumentException("The value '" + displayInput + "' is not a valid value for this setting.");
		}
	}

	public int getDisplayInput(){  return displayInput;  }

	public void setRestricted(boolean restricted){  this.restricted = restricted;  }

	public boolean isRestricted(){  return restricted;  }

	public void setFullFieldSize(boolean fullFieldSize) {  this.fullFieldSize = fullFieldSize;  }

	public boolean isFullFieldSize() {  return fullFieldSize;  }

	public String getType(){  return parameterType;  }

	public void setType(String type){
		if(type == null)
			parameterType = null;
		else
			parameterType = type.toUpperCase();
		// Setting the type to X also fixes the length at 255. setLength also forces 255 for X, so
		// the order of the two calls does not matter.
		if ("X".equals(parameterType))
			setLength(255);
	}

	public String getPromptControlLibrary() {  return promptControlLibrary;  }

	public void setPromptControlLibrary(String promptControlLibrary) {  this.promptControlLibrary = promptControlLibrary;  }

	public String getPromptControlProgram() {  return promptControlProgram;  }

	public void setPromptControlProgram(String promptControlProgram) {  this.promptControlProgram = promptControlProgram;  }

	public void setMaxOccurrence(int maxOccurence){  this.maxOccurence = maxOccurence;  }

	public int getMaxOccurrence(){  return maxOccurence;  }

	public ChoiceProgram getChoiceProgram() {  return choiceProgram;  }

	public void setChoiceProgram(ChoiceProgram pgm){  choiceProgram = pgm;  }

	public GenericParameter getParent(){  return parent;  }

	public void setParent(GenericParameter param){  parent = param;  }

	/**
	 * This method takes a ParsedParameterList and will map each element of
	 * its list into this parameter and its nested parameters as the
	 * parameter type requires.
	 *
	 *	For QUAL parameters, each value is split and assigned to clones of
	 * 	the nestedParameterTemplateList.
	 *
	 *	For ELEM parameters, each item of a value list is passed to a clone of
	 * 	the template at the same position.
	 *
	 *	For all other types of parameters, we just set the parameter list values to
	 * 	its parameterValue and well... we're done.
	 *
	 *	In all cases, nestedParameterList will hold cloned copies of the template
	 * 	item.  These will be used to hold the various values of nested parameters.
	 *
	 * @param value Parsed Parameter
	 */
	public void parseParameterValue(ParsedParameterList value){

	    // This is marked specified before any values are added, so the default-value skip in
	    // addParameterValue does not drop an explicitly entered default.
	    setValueSpecified(true);
	    if(isElem()){
	    	// The ParsedParameterList actually defines several elements.
	    	// If all the elements are String values, then we want to gather them
	    	// all into a single list so it can then be divided according to its
	    	// template definition.
		AbstractParameterValue [] array = value.getValues();
	    	ParsedParameterList newList = new ParsedParameterList();
	    	for(int i = 0; i < array.length; i++){
	    		// All-string ELEM values are regrouped into one list so they are split across
	    		// templates by position. Any non-string value leaves the structure as parsed.
	    		if(!(array[i] instanceof StringValue)){
	    			newList = null;
	    			break;
	    		}
	    		newList.addValue(array[i]);
	    	}
	    	if(newList != null){
	    		value.clear();
	    		value.addValue(newList);
	    	}
	    }

	    GenericParameter [] templateArray = getNestedParameterTemplates();
	    AbstractParameterValue [] array = value.getValues();
	    for(int i = 0; i < array.length; i++){

	        if (logger.isTraceEnabled()) logger.trace(getKeyword() + " Parsing stuff: " + array[i]);
			if(isElem()){
				// When every template is an ELEM, the i-th value goes to a clone of the i-th
				// template. More values than templates cause an index error.
				if(isAllElemWithinElem()){ // Nested ELEM's are describe just as group of items enclosed in parenthesis.
					GenericParameter copy = (GenericParameter)templateArray[i].clone();
					addNestedParameter(copy);
					ParsedParameterList newList = new ParsedParameterList();
					newList.addValue(array[i]);
					copy.parseParameterValue(newList);
				}
				else parseAndAddElemParam(array[i]);
			}
			else if(isQual()) parseAndAddQualParam(array[i]);
			else if(!needsApostrophes()){
				// The parser creates a separate value for each item; for types without
				// apostrophes they are appended to the existing single string value.
				AbstractParameterValue [] currentValueArray = getParameterValues();
				// For unquoted types, the parsed pieces are joined into the existing single
				// string. Lists are appended in parentheses and other pieces after a space.
				if(currentValueArray.length == 1  &&  currentValueArray[0] instanceof StringValue){
					StringValue stringValue = (StringValue)currentValueArray[0];
					String valueToAppend = array[i].toString();
					if(array[i] instanceof ParameterValueList) valueToAppend = '(' + valueToAppend + ')';
					else valueToAppend = ' ' + valueToAppend;
					stringValue.setValue(stringValue.getValue() + valueToAppend);
				}
				else {
					addParameterValue(array[i]);
				}
			}
			else {
		        if (logger.isTraceEnabled()) logger.trace("\tAdding STRING param: " + array[i]);
				addParameterValue(array[i]);
			}


	    }
	}


	/**
	 * For QUAL parameters the string value is split on "/" and each piece is
	 * assigned to a clone of the matching nested parameter template.  The
	 * pieces are assigned in reverse order, so the last piece goes to the
	 * first nested parameter.  For other types the value is added directly.
	 *
	 * @param value String value
	 */
	private void parseStringValue(StringValue value){
		if(isQual()){
			GenericParameter [] paramArray = getNestedParameterTemplates();
			if(paramArray.length == 0) throw new IllegalArgumentException(getKeyword() + " [" + parameterType + "] does not contain nested parameters.");
			// Empty pieces are dropped by the tokenizer, so "A//B" counts as 2 pieces.
			StringTokenizer st = new StringTokenizer(value.toString(), "/", false);
			int tokenCount = st.countTokens();
			if(tokenCount > paramArray.length)
				throw new IllegalArgumentException("The parameter value \"" + value + "\" appears to have " + tokenCount +
													" pieces, but there are only " + paramArray.length + " nested parameters available.");


			ArrayList<String> tempList = new ArrayList<String>();
			while(st.hasMoreTokens()) tempList.add(st.nextToken());

			// Every template is cloned even when there are fewer pieces, so the nested list always
			// has one entry per template.
			for(int i = 0; i < paramArray.length; i++){
				GenericParameter copy = (GenericParameter)paramArray[i].clone();
				addNestedParameter(copy);
				// The last piece goes to the first template. For example, LIB/OBJ with templates
				// (OBJ, LIB) puts OBJ in position 0 and LIB in position 1.
				int backwardValueIndex = tokenCount - i - 1;
				if(backwardValueIndex > -1 && backwardValueIndex < tempList.size()){
					String token = tempList.get(backwardValueIndex);
					if (logger.isTraceEnabled()) logger.trace("Adding QUAL token: " + token);
					copy.setValueSpecified(true);
					copy.addParameterValue(new StringValue(paramArray[i], token));
				}
			}
		}
		else {
			setValueSpecified(true);
			addParameterValue(value);

		}
	}

	/**
	 * Will add new parameters to the nestedParameterList from the
	 * nestedParameterTemplateList.  Each item of the value list is passed to
	 * the clone of the template at the same position.
	 *
	 * @param value
	 */

	private void parseAndAddElemParam(AbstractParameterValue value){

	    GenericParameter [] paramArray = getNestedParameterTemplates();
	    if(paramArray.length == 0) throw new IllegalArgumentException(getKeyword() + " [" + parameterType + "] does not contain nested parameters.");
	    // A bare string cannot be assigned to an ELEM here. Only a list can be split across the
	    // templates.
	    if(value instanceof StringValue) throw new IllegalArgumentException("Unable to find the destination for the ELEM String parameter " + value);
	    else if (value instanceof ParameterValueList){
			ParameterValueList valueList = (ParameterValueList)value;
			AbstractParameterValue [] valueArray = valueList.getValues();

			// Templates beyond the supplied values are still cloned, but they are left without a
			// value.
			for(int i = 0; i < paramArray.length; i++){
				GenericParameter newParam = (GenericParameter)paramArray[i].clone();
				addNestedParameter(newParam);
				if (i < valueArray.length) {
					if(valueArray[i] instanceof ParsedParameterList){
						newParam.parseParameterValue((ParsedParameterList)valueArray[i]);
					}
					else if(valueArray[i] instanceof StringValue){
						newParam.parseStringValue((StringValue)valueArray[i]);
					}
					else newParam.addParameterValue(valueArray[i]);
				}
			}
	    }
	}

	/**
	 * This method will create cloned copies of the nestedParameterTemplate list
	 * and place them in the nestedParameterList.
	 *
	 * @param value
	 */

	private void parseAndAddQualParam(AbstractParameterValue value){

	    GenericParameter [] paramArray = getNestedParameterTemplates();
	    if(paramArray.length == 0) throw new IllegalArgumentException(getKeyword() + " [" + parameterType + "] does not contain nested parameters.");

	    if(value instanceof StringValue){
			parseStringValue((StringValue)value);
	    }
	    else {
	    	throw new IllegalArgumentException("Qual parameter " + getKeyword() + " doesn't know what to do with ParameterValueList" + value);
	    }
	}

	@Override
	public String toString(){
	   	StringBuffer sb = new StringBuffer();
	    sb.append(prompt);
	    sb.append("\t  [");
	    sb.append(defaultValue);
	    sb.append("]\t ");
	    sb.append(choice);
	    return sb.toString();
	}

	public String getKeyword(){
		// Only a ParameterEntry can answer with its own keyword. Nested parameters borrow the
		// keyword from their nearest ancestor, and a parameter with no parent returns null.
		if(parent == null) return null;
		return parent.getKeyword();
	}


	public PromptedCommand findParentCommand(){
		GenericParameter gp;
		// The loop walks up the parent chain to the nearest ParameterEntry. A detached parameter
		// gets null.
		for(gp = this; gp != null && ! (gp instanceof ParameterEntry); gp = gp.parent);
		if(gp == null) return null;
		return ((ParameterEntry)gp).getCommand();
	}


	private String unHexIfNeeded(String hex) {
		if (hex == null || hex.length() == 0) return hex;

		// Only X'...' with at least one character between the quotes is converted, and that needs
		// the owning command.
		if (hex.startsWith("X'") && hex.endsWith("'") && hex.length() > 3) {
			PromptedCommand command = findParentCommand();
			if (command == null) throw new NullPointerException("Param " + getKeyword() + " cannot convert hex string " + hex +
									". Parent command could not be found.");

			return command.unEBCDIC(hex);
		}
		return hex;
	}

	/**
	 * Checks the first value of this parameter, and then the nested parameters,
	 * against the relational check.  If a value has been found that does not
	 * conform to the operation, then a String is returned defining the problem.
	 * Otherwise a null String will be returned.
	 *
	 * If no value has been specified for this parameter, its own value is not checked.
	 *
	 */
	public String checkRange() {
		// The own value is checked only when an operator and comparison value are set and the user
		// specified a value. Nested parameters are checked either way, and the first failure found
		// is returned.
		if(relOp != 0 && relValue != null	// See if we have check values prior to gathering
											// all the parameterValues
											&& isValueSpecified()){
			AbstractParameterValue [] array = getParameterValues();
			if(array.length > 0){
				// Only the first value is compared.
				String value = array[0].toString();
				boolean ok = false;
				// Single and special values are always accepted.
				if(isSingleOrSpecialValue(value)){
					ok = true;
				}
				else {
					PromptedCommand command = findParentCommand();
					if(command != null && command.isValidVariableName(value)){
						ok = true;
					}
					else {
						ok = PromptControlEvaluator.compare(value, relValue, relOp, true, findParentCommand());
					}
				}

				if(! ok){
					switch(relOp){
						case 1:
							return "Parameter " + getKeyword() + " must be less than " + relValue + ".";
						case 2:
							return "Parameter " + getKeyword() + " must be " + relValue + ".";
						case 3:
							return "Parameter " + getKeyword() + " must be " + relValue + " or greater.";
						case 4:
							return "Parameter " + getKeyword() + " must be less than " + relValue + ".";
						case 5:
							return "Parameter " + getKeyword() + " must not be " + relValue + ".";
						case 6:
							return "Parameter " + getKeyword() + " must be " + relValue + " or less.";
					}
					return "Value for parameter " + getKeyword() + " is not valid.";
				}
			}
		}
		GenericParameter [] nestedParamArray = getNestedParameters();
		for(int i = 0; i < nestedParamArray.length; i++){
			String s = nestedParamArray[i].checkRange();
			if(s != null) return s;
		}
		return null;
	}

	public boolean isSingleOrSpecialValue(String s) {
		if(s == null) return false;
		// Special values are searched first, then single values, ignoring case.
		for(int x = 0; x != 2; x++){
			SingleValueDefinition [] array = null;
			if(x == 0) array = getSpecialValueDefinitions();
			else if (x == 1) array = getSingleValueDefinitions();
			for (int i = 0; i < array.length; i++) {
				if (s.equalsIgnoreCase(array[i].getValue())) return true;
			}
		}
		return false;
	}

	/**
	 * Utility method for adding quotes if needed.  Hex values, variable names and
	 * types that do not need apostrophes are returned unchanged; otherwise the
	 * quoting is added or corrected.  The server's dollar sign, at and pound
	 * characters do not require quotes.
	 */
	protected String addQuotesIfNeeded(String text) {
		if (text == null || text.length() == 0) return text;

		// This dereferences parameterType without a null check, so the type must be set before
		// quoting is attempted.
		if (parameterType.equals("X") && isValidHexParm(text)) {
			return text;
		}

		if (parameterType.equals("VARNAME") && isValidVarName(text)) {
			return text;
		}

		// Variable names are passed through for every parameter type, not only VARNAME, whenever
		// the owning command recognizes them.
		PromptedCommand parentCommand = findParentCommand();
		if (parentCommand != null && parentCommand.isValidVariableName(text)) {
			return text;
		}

		if (! needsApostrophes()) {
			return text;
		}

		boolean needQuotes = false;
		char dollarSign = '$';
		char at = '@';
		char pound = '#';
		// When the command supplies a character map, the three symbols are taken from it, so the
		// unquoted-character test follows the server's characters rather than the local defaults.
		if (parentCommand != null) {
			char [] charMap = parentCommand.getCharMap();
			if (charMap != null) {
				dollarSign = charMap[91];
				at = charMap[124];
				pound = charMap[123];
			}
		}

		// Letters, digits, '*', '_', '.' and the three server-mapped symbols can stand unquoted.
		// Any other character forces quoting.
		for (int i = 0; i < text.length(); ++i) {
			char c = text.charAt(i);

			if (! Character.isLetterOrDigit(c) && (c != '*') && (c != '_') && (c != '.') &&
			    (c != dollarSign) && (c != at) && (c != pound)) {
				needQuotes = true;
				break;
			}
		}

		if (! needQuotes) {
			return text;
		}

		// Count the quotes in each group of consecutive quotes
		//   to figure out whether the existing quoting is valid.
		boolean inGroup = false;
		// Each slot holds the count of one run of consecutive apostrophes, so a text with more
		// than 255 separate runs would overflow this array.
		int index = -1;
		int[] array = new int[255];
		for (int i = 0; i < text.length(); ++i) {
			char c = text.charAt(i);
			if (c == '\'') {
				if (! inGroup) {
					inGroup = true;
					++index;
				}
				++array[index];
			} else {
				inGroup = false;
			}
		}
		// If we don't have quotes at all, then we can just add
		//   them in and we're done.
		if (index == -1) {
			// With no apostrophes at all, wrapping the text is enough, since nothing inside needs
			// doubling.
			return '\'' + text + '\'';
		}
		// Now we need to determine if the quoting is balanced
		//   for every grouping of quotes.   If they are the correct
		//   number and each grouping is "balanced",  we're fine.
		//   Otherwise we have to re-balance everything.
		boolean needBalancing = false;
		// The quoting is only kept as given when the text is wrapped in apostrophes, the first and
		// last runs are odd (an opening or closing quote plus doubled pairs) and every inner run
		// is even. For example, 'it''s' has runs 1, 2, 1 and is returned unchanged.
		if (text.startsWith("'") && text.endsWith("'")) {
			for (int i = 0; i <= index; ++i) {
				if ((i == 0) || (i == index)) {
					if ((array[i] % 2) != 1) {
						needBalancing = true;
						break;
					}
				} else {
					if ((array[i] % 2) != 0) {
						needBalancing = true;
						break;
					}
				}
			}
		} else {
			needBalancing = true;
		}
		if (needBalancing) {
			// Unbalanced text is requoted by doubling every apostrophe, including any outer ones,
			// and wrapping the result. For example, it's becomes 'it''s'.
			return '\'' + text.replaceAll("'", "''") + '\'';
		}
		return text;
	}

	private boolean isValidHexParm(String text) {
		// The minimum length 5 is X'' plus two digits. An odd total length means the digits come
		// in whole-byte pairs. For example, X'0A' has length 5.
		if (text == null || (text.length() < 5)) return false;

		String localText = text.toUpperCase();

		if (! ((localText.startsWith("X'")) &&
		       (localText.endsWith("'")))) {
			return false;
		}

		if ((localText.length() % 2) != 1) return false;

		for (int i = 2; i < (localText.length() - 1); ++i) {
			char c = localText.charAt(i);
			if (Character.digit(c, 16) == -1) {
				return false;
			}
		}

		return true;
	}

	private boolean isValidVarName(String text) {
		// NOTE: if a var name can have a QUAL param as its value, we
		//   will need to rethink this method.

		if ((text == null) ||
		    (text.length() > 11))
		    return false;

		if (text.length() < 2) return false;

		String localText = text.toUpperCase();
		if (! localText.startsWith("&")) {
			return false;
		}

		// Use the server's characters for dollar sign, at and pound when available.
		char dollarSign = '$';
		char at = '@';
		char pound = '#';
		PromptedCommand parentCommand = findParentCommand();
		if (parentCommand != null) {
			char [] charMap = parentCommand.getCharMap();
			if (charMap != null) {
				dollarSign = charMap[91];
				at = charMap[124];
				pound = charMap[123];
			}
		}

		for (int i = 1; i < text.length(); ++i) {
			char c = text.charAt(i);

			if (! Character.isLetter(c)  && (c != dollarSign) && (c != at) && (c != pound)) {
				return false;
			}
		}

		return true;
	}
}
