package com.elratia.common.as400.prompter.busobj;

import com.elratia.common.as400.dm.OS400CommandInfoDM;
import com.elratia.common.as400.prompter.parser.CommandTokenizer;
import com.elratia.common.as400.prompter.parser.ParsedParameterList;
import com.elratia.common.core.util.ValidationHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is the container for all the parameter entries for a command.
 * 
 * When the command is created, all the parameter entries are added by calling
 * addEntry(). Once all the entries are added, the commandString can be set. The
 * values for each entry are parsed out of the string and saved in the entries
 * in their appropriate ParameterValueList objects. When the browser is finished
 * editing, getCommandString() is called on the command, which gets all the
 * parameters from the entries and uses them to build a command string.
 *
 */
public class PromptedCommand implements Cloneable {

   private static final Logger logger = LogManager.getLogger(PromptedCommand.class);

   protected String commandName; // CRTUSRPRF
   protected String libraryName;
   protected String commandDescription;
   protected ArrayList<ParameterEntry> entryList = new ArrayList<ParameterEntry>();
   private String helpPanelGroup; // QCNTSUPP
   private String helpID; // *NONE
   private String productLibrary; // QSYS
   private String messageFile; // QSYS/QCPFMSG
   private ArrayList<Dependency> depList = new ArrayList<Dependency>();
   private char[] charMap;
   private ArrayList<String> parseErrorList = new ArrayList<String>();
   private int positionalLimit;
   private OS400CommandInfoDM commandManager;
   private VariableInfo variableInfo;
   private String dateFormat; // "MDY"
   private String dateSeparator; // "/"
   private String timeSeparator; // ":"

   public Object clone() {
      PromptedCommand clone = null;

      try {
         clone = (PromptedCommand) super.clone();
      } catch (CloneNotSupportedException ex) {
         throw new RuntimeException("Unable to clone a PromptedCommand", ex);
      }

      // super.clone() copies the list reference, so the clone gets its own list of cloned entries.
      // depList, parseErrorList and the other fields are still shared with the original.
      clone.entryList = new ArrayList<ParameterEntry>();
      ParameterEntry[] array = getEntries();
      for (int i = 0; i < array.length; i++) {
         clone.entryList.add((ParameterEntry) array[i].clone());
      }
      return clone;
   }

   /**
    * Adds a parameter to this command's list of parameters. Entries are added
    * according to their display position.
    * 
    * @param entry the ParameterEntry to be added.
    */
   public void addEntry(ParameterEntry entry) {
      if (entry == null)
         throw new NullPointerException("The parameter-entry object passed in is null.");

      // The positional index is the insertion order, not the display order. The first entry added
      // gets index 0, even if a later entry sorts ahead of it.
      entry.setPositionalIndex(entryList.size());

      if (entryList.size() != 0) {
         boolean wasAdded = false;
         for (int i = 0; i < entryList.size(); i++) {
            ParameterEntry tempEntry = entryList.get(i);

            // The comparison is strictly greater-than, so entries with equal display positions
            // keep their insertion order and the list stays sorted by display position.
            if (tempEntry.getDisplayPosition() > entry.getDisplayPosition()) // We found a parameter with a display position greater than
            // the one we're adding.
            {
               entryList.add(i, entry); // Insert the new parameter before that one.
               wasAdded = true;
               break;
            }
         }
         if (!wasAdded) // We reached the end of the list, so this parameter should go at the end.
            entryList.add(entry);
      } else
         entryList.add(entry);

      entry.setCommand(this);
   }

   public void addDependency(Dependency dep) {
      ValidationHelper.checkForNull("Dependency", dep);

      dep.setCommand(this);

      depList.add(dep);
   }

   /**
    * Checks all the dependency conditions of all the entries in this command.
    * This should be called by the UI before issuing the command. If a
    * dependency has been violated, the message ID of that violation will be
    * returned. If all dependencies are satisfied, a null is returned.
    * 
    * @return the message ID of the first dependency that has been violated, or
    *         null if all dependencies are satisfied.
    */
   public String checkDependencies() {
      // Dependencies are tested in the order they were added, and only the first violation is
      // reported.
      Iterator iterator = depList.iterator();
      Dependency dep;
      String messageID;

      while (iterator.hasNext()) // For each dependency
      {
         dep = (Dependency) iterator.next();
         if (needToTestDependency(dep)) {
            messageID = testSubDependencies(dep);
            if (messageID != null)
               return messageID;
         }
      }

      return null;
   }

   /**
    * Checks all parameters for their required flag. If any required parameter
    * has no values, this method returns a String informing the user of that
    * fact. Otherwise, a null will be returned.
    * 
    * @return a String informing the user of missing parameter values, or null
    *         if all required parameters have values.
    */
   public String checkRequiredParameters() {
      ParameterEntry[] array = getEntries();
      ParameterEntry entry;
      String rangeError;

      for (int i = 0; i < array.length; i++) {
         entry = array[i];
         // Stops at the first problem in display order: a missing required value comes before that
         // entry's range error.
         if (!entry.hasRequiredValues()) {
            return "The parameter " + entry.getKeyword() + " is required.";
         }
         rangeError = entry.checkRange();
         if (rangeError != null) {
            return rangeError;
         }
      }

      return null;
   }

   /**
    * Clears the values for all parameters.
    * 
    */
   public void clearValues() {
      ParameterEntry[] array = getEntries();

      for (int i = 0; i < array.length; i++) {
         array[i].clearValues();
      }
   }

   /**
    * Finds the ParameterEntry object associated with this keyword in this
    * command. If this parameter/keyword is not in the command, null is
    * returned.
    * 
    * @param keyword The keyword identifying the desired parameter entry.
    */
   public ParameterEntry findParameter(String keyword) {
      ParameterEntry[] array = getEntries();

      for (int i = 0; i < array.length; i++) {
         // The match ignores case. A null keyword throws here.
         if (keyword.equalsIgnoreCase(array[i].getKeyword()))
            return array[i];
      }
      return null;
   }

   /**
    * Generates a command string representing the current state of this parsable
    * command. This command format is directly usable for issuing to i5.
    */
   public String getCommandString() {
      StringBuffer sb = new StringBuffer();
      ParameterEntry[] array;
      int i;
      String value;

      // A library prefix is written only when it is set and is not QSYS, *LIBL or __LIBL, compared
      // case-insensitively. For example, MYLIB gives "MYLIB/CMD".
      if (libraryName != null && libraryName.length() > 0 && !"qsys".equalsIgnoreCase(libraryName) && !"__LIBL".equalsIgnoreCase(libraryName)
            && !"*LIBL".equalsIgnoreCase(libraryName)) {
         sb.append(libraryName.toUpperCase());
         sb.append('/');
      }
      sb.append(getCommandName());

      array = getEntries();

      for (i = 0; i < array.length; i++) {
         value = array[i].getCommandString();
         if (value != null && value.length() != 0) {
            sb.append(" ");
            sb.append(value);
         }
      }

      String s = sb.toString();

      // Iseries doesn't handle carriage returns. but sometimes program is returning \r.
      s = s.replaceAll("\\r", "");
      // Line feeds are removed as well, so the string is returned as a single line.
      s = s.replaceAll("\\n", "");

      return s;
   }

   /**
    * Returns the name of this command (i.e., CRTUSRPRF).
    */
   public String getCommandName() {
      return commandName;
   }

   /**
    * Returns the description of this command (i.e., "Create User Profile").
    */
   public String getDescription() {
      return commandDescription;
   }

   /**
    * Returns the parameter entry for the parameter that should be displayed in
    * the specified position in the command string.
    * 
    * @param index An integer representing the desired display position.
    * @return The entry object that sould be displayed at that position, or
    *         null if no entry has that position.
    */
   public ParameterEntry getEntry(int index) {
      ParameterEntry entry = null;

      // Fast path for the usual case where display positions run 1, 2, 3 with no gaps, so entry N
      // sits at list index N-1. Any other layout falls back to a linear scan. An index of 0 or
      // less makes get() throw here.
      if (index - 1 < entryList.size()) {
         entry = entryList.get(index - 1);
         if (entry.getDisplayPosition() == index)
            return entry;
      }

      Iterator iterator = entryList.iterator();

      while (iterator.hasNext()) {
         entry = (ParameterEntry) iterator.next();
         if (entry.getDisplayPosition() == index)
            return entry;
      }

      return null;
   }

   /**
    * Returns a list of ParameterEntry objects for each parameter.
    * 
    * @return An array of ParameterEntry objects. Returns an array of zero
    *         length if no entries have been added.
    */
   public ParameterEntry[] getEntries() {
      ParameterEntry[] array = new ParameterEntry[entryList.size()];
      entryList.toArray(array);
      return array;
   }

   /**
    * Returns the number of parameters in this command.
    */
   public int getEntryCount() {
      return entryList.size();
   }

   public int getPositionalLimit() {
      return positionalLimit;
   }

   public void setPositionalLimit(int positionalLimit) {
      this.positionalLimit = positionalLimit;
   }

   /**
    * Returns the parameter entry that takes positional <code>positionalIndex</code>
    * in this command.
    * 
    * @param positionalIndex An integer representing the positional desired.
    * @return The entry object that sould be used for that positional parameter,
    *         or null if no entry has that positional parameter.
    */
   public ParameterEntry getPositionalEntry(int positionalIndex) {

      // Indexes at or above the limit throw, so callers must check against getPositionalLimit()
      // first, as setCommandString does.
      if (positionalIndex >= positionalLimit) {
         throw new ArrayIndexOutOfBoundsException("Positional index " + positionalIndex + " exceeds maximum of " + positionalLimit);
      }

      Iterator iterator = entryList.iterator();

      while (iterator.hasNext()) {
         ParameterEntry entry = (ParameterEntry) iterator.next();
         if (entry.getPositionalIndex() == positionalIndex)
            return entry;
      }

      return null;
   }

   /**
    * Sets the command string to be analyzed by this command. Once this method
    * is called, all parameter values as set by the command string are available
    * on the individual ParameterEntry objects.
    */
   public void setCommandString(String commandString) {
      // An empty or null string still resets every entry, so a later call does not keep values
      // from an earlier string. Earlier parse errors stay in parseErrorList, because nothing here
      // clears it.
      if (commandString == null || commandString.length() == 0) {
         Iterator iterator = entryList.iterator(); // Need to clear values or second call to this wont clear earlier values.
         while (iterator.hasNext()) {
            ParameterEntry entry = (ParameterEntry) iterator.next();
            entry.clearValues();
         }
         return;
      }

      // Iseries doesn't handle carriage returns. but sometimes program is returning \r.
      String wCommandString = commandString.replaceAll("\\r", "");
      wCommandString = wCommandString.replaceAll("\\n", "");

      CommandTokenizer ct = new CommandTokenizer(wCommandString);
      ParsedParameterList value;
      ParameterEntry entry;
      String keyword;
      String msg;
      int positionalParamCount = 0;

      while ((value = ct.nextValue()) != null) // These turn out to be parameter values.
      {
         logger.trace("Processing token: " + value);

         entry = null;
         keyword = value.getKeyword();
         if (keyword == null) // This is a positionally assigned value. This command should match its parameter up with a ParameterEntry object.
         {
            // Values without a keyword are matched in order to positional indexes 0, 1, 2, and so
            // on. Values past the positional limit are recorded as parse errors and skipped.
            if (positionalParamCount < getPositionalLimit()) {
               entry = getPositionalEntry(positionalParamCount);
               ++positionalParamCount;
               if (entry != null) {
                  keyword = entry.getKeyword();
                  value.setKeyword(keyword); // Log the actual keyword on the parameter value object, if there is a parameter entry.
               }
            } else {
               msg = "Positional parameter " + value + " exceeds limit of " + getPositionalLimit();
               parseErrorList.add(msg);
               continue;
            }
         } else // This was a keyword parameter. Just find the parameter by its keyword.
         {
            entry = findParameter(keyword);
            // Once a keyword parameter appears, positional matching stops. The count becomes
            // negative, so any later value without a keyword still passes the limit check, but
            // getPositionalEntry(-1) matches no entry and the value is reported as having no
            // keyword.
            positionalParamCount = -1;
         }

         if (entry != null)
            entry.parseParameterValue(value);
         else if (keyword == null) {
            msg = "No keyword specified for parameter value " + value;
            parseErrorList.add(msg);
         } else {
            msg = "Keyword " + keyword + " not valid for this command.";
            parseErrorList.add(msg);
         }
      }
   }

   public void setCommandName(String name) {
      commandName = name;
   }

   public void setLibraryName(String library) {
      libraryName = library;
   }

   public void setDescription(String description) {
      commandDescription = description;
   }

   public String getHelpPanelGroup() {
      return helpPanelGroup;
   }

   public void setHelpPanelGroup(String helpPanelGroup) {
      this.helpPanelGroup = helpPanelGroup;
   }

   public String getHelpID() {
      return helpID;
   }

   public void setHelpID(String helpID) {
      this.helpID = helpID;
   }

   public String getProductLibrary() {
      return productLibrary;
   }

   public void setProductLibrary(String productLibrary) {
      this.productLibrary = productLibrary;
   }

   public String getMessageFile() {
      return messageFile;
   }

   public void setMessageFile(String messageFile) {
      this.messageFile = messageFile;
   }

   public char[] getCharMap() {
      return charMap;
   }

   public void setCharMap(char[] charMap) {
      this.charMap = charMap;
   }

   /**
    * Determines if this value is a *VAR (CL variable) value. This sort of value
    * is often used in shipped command dependency rules.
    */
   public boolean isValidVariableName(String value) {
      if (variableInfo == null)
         return false;

      if (value == null || value.length() == 0)
         return false;

      return variableInfo.isValid(value);
   }

   public VariableInfo getVariableInfo() {
      return variableInfo;
   }

   public void setVariableInfo(VariableInfo variableInfo) {
      this.variableInfo = variableInfo;
   }

   public String getDateFormat() {
      return dateFormat;
   }

   public void setDateFormat(String dateFormat) {
      this.dateFormat = dateFormat;
   }

   public String getDateSeparator() {
      return dateSeparator;
   }

   public void setDateSeparator(String dateSeparator) {
      this.dateSeparator = dateSeparator;
   }

   public boolean isValidDate(String s) {
      if (s == null)
         return false;

      // No usable format, such as JUL, a missing separator or a code whose length is not 3, means
      // the date cannot be checked, so any non-null string is accepted.
      DateFormat df = makeDateFormat("yy");

      if (df == null)
         return true;

      String[] pieces = null;

      if (s.matches("[0-9]{6,8}")) {
         // Six digits are always split as two-digit pieces in dateFormat order, e.g. MDY "123125"
         // gives 12, 31 and 25.
         if (s.length() == 6) // Must be yy mm dd
         {
            pieces = new String[3];
            pieces[0] = s.substring(0, 2);
            pieces[1] = s.substring(2, 4);
            pieces[2] = s.substring(4);
         } else if (s.length() == 7) {
            return false; // Ambiguous
         } else {
            pieces = new String[3];
            int offset = 0;

            // Eight digits give the year four digits and the others two, following dateFormat,
            // e.g. YMD "20251231" gives 2025, 12 and 31.
            for (int i = 0; i < 3; i++) // Must be 8 digits
            {
               char c = dateFormat.charAt(i);
               switch (c) {
               case 'Y':
                  pieces[i] = s.substring(offset, offset + 4);
                  offset += 4;
                  break;
               case 'M':
               case 'D':
                  pieces[i] = s.substring(offset, offset + 2);
                  offset += 2;
                  break;
               }
            }
         }
      } else {
         try {
            // A SimpleDateFormat is lenient by default, so this only checks the general shape. The
            // range checks below then test each piece.
            df.parse(s);
         } catch (ParseException ex) {
            df = makeDateFormat("yyyy");// Try both 2 and 4digit years
            try {
               df.parse(s);
            } catch (ParseException ex2) {
               logger.trace("Invalid date: " + s, ex2);
               return false;
            }
         }
         // Splits on the literal separator. A parse that succeeds may still leave a count other
         // than 3, which is rejected below.
         pieces = s.split(Pattern.quote(dateSeparator));
      }

      if (pieces != null && pieces.length == 3) {
         for (int i = 0; i < 3; i++) {
            char c = dateFormat.charAt(i);
            int intPiece = 0;

            try {
               intPiece = Integer.parseInt(pieces[i]);
            } catch (NumberFormatException ex) {
               return false;
            }
            switch (c) {
            case 'Y':
               // Only two- or four-digit years are accepted. Day checks allow up to 31 whatever
               // the month.
               if (pieces[i].length() != 2 && pieces[i].length() != 4)
                  return false;
               if (intPiece < 0)
                  return false;

               break;
            case 'M':
               if (intPiece < 1 || intPiece > 12)
                  return false;
               break;
            case 'D':
               if (intPiece < 1 || intPiece > 31)
                  return false;
               break;
            }
         }
         return true;
      }
      return false;
   }

   public String getDateFormatAsString() {
      SimpleDateFormat df = makeDateFormat("yy");

      if (df == null)
         return dateFormat;

      return df.toPattern().toUpperCase();
   }

   // The input yearFormat is either "yy" or "yyyy"
   private SimpleDateFormat makeDateFormat(String yearFormat) {

      if (dateSeparator == null || dateFormat == null || dateFormat.equals("JUL") || dateFormat.length() != 3)
         return null;

      // Builds the pattern from the three-letter code, e.g. MDY with "/" and "yy" becomes
      // MM/dd/yy.
      String javaDateFormat = "" + dateFormat.charAt(0) + dateSeparator + dateFormat.charAt(1) + dateSeparator + dateFormat.charAt(2);

      javaDateFormat = javaDateFormat.replaceAll("D", "dd");
      javaDateFormat = javaDateFormat.replaceAll("M", "MM");
      javaDateFormat = javaDateFormat.replaceAll("Y", yearFormat);
      try {
         return new SimpleDateFormat(javaDateFormat);
      } catch (Exception ex) {
         logger.debug("Unable to create a date format: " + javaDateFormat, ex);
         return null;
      }
   }

   public String getTimeSeparator() {
      return timeSeparator;
   }

   public void setTimeSeparator(String timeSeparator) {
      this.timeSeparator = timeSeparator;
   }

   public boolean isValidTime(String s) {
      if (s == null)
         return false;

      if (timeSeparator == null) // Can't validate.
         return true;

      String hourString = null;
      String minuteString = null;
      String secondString = null;
      String separatorPattern = Pattern.quote(timeSeparator);

      // Four digits read as HHMM with zero seconds and six as HHMMSS, e.g. "1302" is 13:02:00.
      if (s.matches("[0-9]{4,6}")) {
         if (s.length() == 5)
            return false; // This is ambiguous. It 10:02 ... 09:02, or is it 1:00:02 or 01:00:02? Neither choice is correct.

         hourString = s.substring(0, 2);
         minuteString = s.substring(2, 4);
         if (s.length() == 6)
            secondString = s.substring(4);
         else
            secondString = "0";
      } else if (s.matches("[0-9]{1,2}" + separatorPattern + "[0-9]{2}")) {
         String[] pieces = s.split(separatorPattern);
         hourString = pieces[0];
         minuteString = pieces[1];
         secondString = "0";
      } else if (!s.matches("[0-9]{1,2}" + separatorPattern + "[0-9]{2}" + separatorPattern + "[0-9]{2}")) // Didn't match 0:00:00 ... 00:00:00 pattern.
         return false;
      else {
         String[] pieces = s.split(separatorPattern);
         hourString = pieces[0];
         minuteString = pieces[1];
         secondString = pieces[2];
      }

      // Checks hours 0-23, minutes 0-59 and seconds 0-59. A value that is not a number fails
      // instead of throwing.
      return testBoundedNumber(hourString, 0, 23) && testBoundedNumber(minuteString, 0, 59) && testBoundedNumber(secondString, 0, 59);
   }

   private boolean testBoundedNumber(String s, int low, int high) {
      try {
         int n;

         n = Integer.parseInt(s);
         if (n < low || n > high)
            return false;
         return true;
      } catch (NumberFormatException ex) {
         return false;
      }
   }

   public String getTimeFormatAsString() {
      String ts = timeSeparator;
      if (ts == null)
         ts = "";
      // Only hours and minutes are described, even though isValidTime also accepts seconds.
      return "HH" + ts + "MM";
   }

   public String[] getMessageIDs() {
      List<String> list = new ArrayList<String>();
      Iterator iterator = depList.iterator();
      Dependency dep;

      while (iterator.hasNext()) {
         dep = (Dependency) iterator.next();

         String messageID = dep.getMessageID();
         // Keeps the first occurrence of each message ID in dependency order, so the array has no
         // duplicates.
         if (!list.contains(messageID))
            list.add(messageID);
      }

      String[] array = new String[list.size()];
      list.toArray(array);

      return array;
   }

   public String[] getParseErrors() {
      String[] array = new String[parseErrorList.size()];
      parseErrorList.toArray(array);

      return array;
   }

   public void setCommandManager(OS400CommandInfoDM commandManager) {
      this.commandManager = commandManager;
   }

   private boolean needToTestDependency(Dependency dep) {
      boolean result;

      int controlOp = dep.getOperator();

      // Operator 12 marks a dependency that applies to the whole command, so it is always tested
      // and no parameter lookup is done.
      if (controlOp == 12) // This is a dependency of an entire command
      {
         return true;
      }

      String paramName = dep.getKeyword();
      ParameterEntry entry = findParameter(paramName); // Find the entry for the parameter that has the dependency.

      if (entry == null) {
         throw new NullPointerException("Could not test dependency for parameter " + paramName);
      }

      ParameterValueList valueList = entry.getAllParameterValues();// Get the parameter's values (Allows only one)
      AbstractParameterValue[] array = null;
      if (valueList != null) {
         array = valueList.getValues();
      }

      String defaultValue = entry.getDefaultValue(); // Find what the value of our parameter is.
      if (defaultValue == null) {
         defaultValue = "";
      }
      if (entry.isNumeric() && "".equals(defaultValue)) {
         defaultValue = "0";
      }

      String value = null;
      if (array != null && array.length > 0) {
         value = array[0].toString();
      }
      // When nothing was specified, the default is used; a numeric parameter with no default
      // counts as "0". The result then goes through the prompt-control program.
      if (value == null || value.equals("")) {
         // Prompt control is called with the default value when nothing was specified.
         value = defaultValue;
      }

      value = PromptControlEvaluator.unmapVariableIfNecessary(entry, value);
      value = callPromptControl(entry, value);
      // A null means the prompt-control value is unknown, so the dependency is skipped rather than
      // reported as violated.
      if (value == null) {
         return false; // We don't know what the value is gonna be so we can't test the condition. (This is a kind of expressionTrue)
      }

      result = PromptControlEvaluator.compare(value, unEBCDIC(dep.getCompareValue()), controlOp, entry.isValueSpecified(), this);

      return result;
   }

   String callPromptControl(ParameterEntry entry, String value) {
      String promptControlLibrary = entry.getPromptControlLibrary();
      String promptControlCommand = entry.getPromptControlProgram();

      // This marker is set below after an MCH6801 failure, so a program that cannot be called is
      // not tried again for this entry.
      if ("_System_State_Program_".equals(promptControlCommand)) {
         // TODO: Cant call prompt control. (but really this should be cached against the last time we called it on the entry) 
         return null;
      }

      if ("*LIBL".equals(promptControlLibrary)) {
         promptControlLibrary = libraryName; // Substitute the actual library for "*LIBL"
      }

      // If the library, the program or the command manager is missing, the value passes through
      // unchanged. Any exception from the call returns null instead.
      String r = value; // If we can't process prompt control program just return what was passed in.

      if (promptControlCommand != null && promptControlLibrary != null && commandManager != null) {
         try {
            r = commandManager.callPromptControl(promptControlLibrary, promptControlCommand, getCommandName(), entry.getKeyword(), value);
         } catch (Exception ex) {
            logger.debug("Error calling prompt control program for " + entry.getKeyword(), ex);
            r = null;

            String message = ex.getMessage();
            if (message != null && message.indexOf("MCH6801") > -1) { // Program cannot be called; mark it so it is not called again.
               entry.setPromptControlProgram("_System_State_Program_");
            }
         }
      }
      return r;
   }

   private String testSubDependencies(Dependency dep) {
      DependencyControl[] array = dep.getRules(); // Check each one of the dependencys sub rules...
      DependencyControl rule;
      String paramName, defaultValue;
      String compareValue, compareKeyword;
      ParameterEntry entry, compareEntry;
      ParameterValueList pl;
      int op, numberTrue = 0; // numberTrue is the number of subRules that are true.

      for (int i = 0; i < array.length; i++) // For each sub rule.
      {
         rule = array[i];
         paramName = rule.getKeyword();
         compareValue = rule.getCompareValue();
         compareKeyword = rule.getCompareKeyword();

         if (compareKeyword != null) {
            compareEntry = findParameter(compareKeyword); // Compare against the value of another parameter.
            // Assumes the compare keyword names an existing parameter; if it does not,
            // compareEntry is null and this line throws.
            pl = compareEntry.getAllParameterValues();
            if (pl.size() == 0) {
               compareValue = compareEntry.getDefaultValue();

               if (compareEntry.isNumeric() && (compareValue == null || "".equals(compareValue))) {
                  compareValue = "0";
               }
            } else
               compareValue = pl.toString();

            compareValue = PromptControlEvaluator.unmapVariableIfNecessary(compareEntry, compareValue);
         }
         // Hex literals are turned into characters only after any compare-keyword lookup, so a
         // literal taken from another parameter's value is converted too.
         compareValue = unEBCDIC(compareValue);

         entry = findParameter(paramName);

         // A rule naming a parameter this command lacks throws instead of counting as false.
         if (entry == null) {
            throw new NullPointerException("Could not test dependency rule for parameter " + paramName);
         }

         ParameterValueList paramList = entry.getAllParameterValues();
         String value = "";
         if (paramList.size() > 0) {
            value = paramList.toString();
            if (value == null) {
               value = "";
            }
         }

         if (value.equals("")) { // Fall back to the parameter's default value.
            defaultValue = entry.getDefaultValue();

            if (defaultValue != null) {
               value = defaultValue;
            }

            if (entry.isNumeric() && (defaultValue == null || "".equals(defaultValue))) {
               value = "0";
            }
         }

         value = PromptControlEvaluator.unmapVariableIfNecessary(entry, value);

         op = rule.getOperator();
         boolean result = false;

         result = PromptControlEvaluator.compare(value, compareValue, op, entry.isValueSpecified(), this);
         if (result)
            numberTrue++;
      } // Done iterating through sub rules.

      int depNumberTrue = dep.getNumberTrue();
      int depOp = dep.getNumberTrueOperator();
      // The dependency holds when the count of true sub-rules compares with the required count
      // under the dependency's operator. When it does not, the dependency's message ID is
      // returned.
      boolean satisfied = PromptControlEvaluator.compare(numberTrue, depNumberTrue, depOp);
      if (!satisfied) {
         return dep.getMessageID();
      }

      return null;
   }

   public String toString() {
      String eol = System.getProperty("line.separator");

      StringBuffer sb = new StringBuffer();

      sb.append(commandName);
      sb.append(": ");
      sb.append(commandDescription);
      sb.append(eol);

      if (entryList.size() == 0) {
         sb.append("No parameter entries.");
      } else {
         for (int i = 0; i < entryList.size(); i++) {
            sb.append("\t");
            sb.append(entryList.get(i).toString());
            sb.append(eol);
         }
      }

      return sb.toString();
   }

   // Converts a hex literal such as X'C1C2' to characters using the EBCDIC char map.
   String unEBCDIC(String s) {
      String workString = s;

      if (workString == null || workString.length() == 0) {
         return workString;
      }

      if (!workString.startsWith("X'"))
         return workString;

      if (charMap == null)
         throw new NullPointerException("The EBCDIC char map is null.");

      // Strips the leading X' and the final character, which is taken to be the closing quote.
      workString = workString.substring(2, workString.length() - 1);

      String hexString;
      int hexValue;
      StringBuffer sb = new StringBuffer();

      for (int i = 0; i < workString.length(); i += 2) {
         // Reads two hex digits per character and indexes charMap by the byte value, e.g. X'C1C2'
         // becomes the body C1C2, giving charMap[0xC1] then charMap[0xC2]; an odd digit count
         // makes the last substring run past the end.
         hexString = workString.substring(i, i + 2);
         hexValue = Integer.parseInt(hexString, 16);
         sb.append(charMap[hexValue]);
      }

      return sb.toString();
   }
}
