/*
 * Formats host dates for display using the host's own date format and separators, and runs guarded
 * CL commands to check whether an object exists or to set the ASP group. The three format fields
 * are static, so the first constructed instance reads the system values QDATFMT, QDATSEP and
 * QTIMSEP over a borrowed connection, and later instances reuse them. Every formatting path ends
 * in formatDate, which depends on those fields having been loaded. Command methods build CHKOBJ or
 * SETASPGRP strings only after each parameter passes isCommandValue, then run them through the
 * superclass's runCommand.
 */
package com.elratia.common.as400.access;

import com.elratia.common.as400.dm.OS400UtilitiesAM;
import com.elratia.common.as400.util.OS400Utilities;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.util.ValidationHelper;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.DateTimeConverter;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.access.SystemValue;

import java.util.Arrays;
import java.util.Calendar;

public class OS400UtilitiesAMAS400 extends AbstractAS400Manager implements OS400UtilitiesAM {
    /**
     * The three fields are set together by loadDateTimeFormat and shared by all instances for the
     * life of the class.
     */
    private static String sysDateSeparator;
    private static String sysDateFormat;
    private static String sysTimeSeparator;

    public OS400UtilitiesAMAS400(final String nameOfPool,
                                         final String managerName)
    throws ResourceUnavailableException {
        super(nameOfPool);
        ValidationHelper.checkForNull("Manager Name", managerName);
        setName(managerName);
        // Loading in the constructor makes sure formatDate never runs with the format fields unset
        // on an instance that was built successfully.
        loadDateTimeFormat();
    }

    private void loadDateTimeFormat() throws ResourceUnavailableException {
        // Once a non-empty format is cached, the method returns early, so only the first instance
        // contacts the host.
        if ((sysDateFormat != null) &&
                (sysDateFormat.length() > 0)) {
            return;
        }
        WrappedAS400       as400        = this.borrowConnection();
        SystemValue sysval = null;

        try {
        	
        	if(as400 instanceof WrappedAS400Secure) {
	            sysval = new SystemValue((SecureAS400)as400, "QDATFMT");
	            sysDateFormat = sysval.getValue().toString();
	
	            sysval = new SystemValue((SecureAS400)as400, "QDATSEP");
	            sysDateSeparator = sysval.getValue().toString();
	
	            sysval = new SystemValue((SecureAS400)as400, "QTIMSEP");
	            sysTimeSeparator = sysval.getValue().toString();
        	}
        	else {
        		sysval = new SystemValue((AS400)as400, "QDATFMT");
            sysDateFormat = sysval.getValue().toString();

            sysval = new SystemValue((AS400)as400, "QDATSEP");
            sysDateSeparator = sysval.getValue().toString();

            sysval = new SystemValue((AS400)as400, "QTIMSEP");
            sysTimeSeparator = sysval.getValue().toString();
        	}
        }
        catch (AS400Exception ex) {
            // Builds the exception text from every host message, one "ID - text" per line, so the
            // host's own diagnostics reach the caller.
            AS400Message[] msgs = ex.getAS400MessageList();
            StringBuffer sb = new StringBuffer();
        	String newline = System.getProperty("line.separator");
            for (int m = 0; m < msgs.length; m++) {
            	String msgId = msgs[m].getID();
                String msgText = msgs[m].getText();
                sb.append(msgId + " - " + msgText + newline);
            }

        	throw new ResourceUnavailableException(sb.toString(), ex);
        }
        catch (Exception ex) {
            throw new ResourceUnavailableException("Unable to retrieve the system's date/time format info.", ex);
        }
        finally {
            if(as400 != null) {
                releaseConnection(as400);
            }
        }

        return;
    }


    /**
     * Parses a digit string of length 7 (CYYMMDD-style: three digits plus 1900 give the year, so
     * 100 gives 2000) or 13 (the same plus HHMMSS). Any other length, blank input, or digits that
     * fail to parse yield null instead of an exception.
     */
    public String convertDateToString(Object object) {
        int year = 0;
        int month = 0;
        int day = 0;
        int hours = 0;
        int minutes = 0;
        int seconds = 0;
        boolean includeTime = false;
        String formattedDate = null;

        if (object == null) {
            return null;
        }
        String unformattedDate = object.toString().trim();

        if (unformattedDate.equals("")) {
            return null;
        }

        // For the 7-digit form, only the date fields are set, so the current time stays in the
        // calendar; it is ignored because includeTime is false.
        Calendar calendar = Calendar.getInstance();

        try {
            if (unformattedDate.trim().length() == 7) {
                year = Integer.parseInt(unformattedDate.substring(0, 3)) + 1900;
                month = Integer.parseInt(unformattedDate.substring(3, 5));
                day = Integer.parseInt(unformattedDate.substring(5, 7));
                // Calendar months start at 0, so input month 01 is stored as 0.
                calendar.set(year, month - 1, day);
                includeTime = false;
            } else if (unformattedDate.trim().length() == 13) {
                year = Integer.parseInt(unformattedDate.substring(0, 3)) + 1900;
                month = Integer.parseInt(unformattedDate.substring(3, 5));
                day = Integer.parseInt(unformattedDate.substring(5, 7));
                hours = Integer.parseInt(unformattedDate.substring(7, 9));
                minutes = Integer.parseInt(unformattedDate.substring(9, 11));
                seconds = Integer.parseInt(unformattedDate.substring(11, 13));
                calendar.set(year, month - 1, day, hours, minutes, seconds);
                includeTime = true;
            } else {
                return null;
            }

            formattedDate = formatDate(calendar, includeTime);

        } catch (Exception ex) {
            return null;
        }

        return formattedDate;
    }


    public String convertSystemDateToString(Object object) throws ResourceUnavailableException {
        if (object == null) {
            return null;
        }

        // Timestamps that are all zero bytes or all 64 bytes are treated as empty and return null
        // without borrowing a connection.
        byte[] hexZeros = {0, 0, 0, 0, 0, 0, 0, 0};
        byte[] hex40 = {64, 64, 64, 64, 64, 64, 64, 64};
        // A non-byte[] argument throws ClassCastException here, before any connection is borrowed.
        byte[] systemTimestamp = (byte[]) object;

        // If we got date as 0 or 40, return null
        if (Arrays.equals(systemTimestamp, hexZeros) || Arrays.equals(systemTimestamp, hex40)) {
            return null;
        }

        WrappedAS400       as400        = this.borrowConnection();
        String formattedDate = null;

        try {
            DateTimeConverter dateConverter = null;

            if(as400 instanceof WrappedAS400Secure) {
                dateConverter = new DateTimeConverter((SecureAS400)as400);
            }
            else {
                dateConverter = new DateTimeConverter((AS400)as400);
            }

            Calendar calendar = Calendar.getInstance();
            // The converter is tied to the connection, so the connection must stay borrowed until
            // the conversion finishes.
            calendar.setTime(dateConverter.convert(systemTimestamp, "*DTS"));
            formattedDate = formatDate(calendar, true);
        } catch (Exception ex) {
            // A conversion failure returns null, but the finally block still releases the
            // connection.
            return null;
        }
        finally {
            if(as400 != null) {
                releaseConnection(as400);
            }
        }

        return formattedDate;
    }


    /**
     * Orders year, month and day by the cached host format, and falls back to year-month-day for
     * any value other than MDY, DMY or JUL. JUL gives the year and the day of the year. Month is
     * Calendar.MONTH plus one, so index 0 prints as 1.
     */
    public String formatDate(Calendar calendar, boolean includeTime) {
        String formattedDate = null;
        String year = Integer.toString(calendar.get(Calendar.YEAR));
        String month = OS400Utilities.convertIntToString(calendar.get(Calendar.MONTH) + 1);
        String day = OS400Utilities.convertIntToString(calendar.get(Calendar.DAY_OF_MONTH));
        String hours = OS400Utilities.convertIntToString(calendar.get(Calendar.HOUR_OF_DAY));
        String minutes = OS400Utilities.convertIntToString(calendar.get(Calendar.MINUTE));
        String seconds = OS400Utilities.convertIntToString(calendar.get(Calendar.SECOND));
        if (sysDateFormat.equals("MDY")) {
            formattedDate = month + sysDateSeparator + day + sysDateSeparator + year;
        } else if (sysDateFormat.equals("DMY")) {
            formattedDate = day + sysDateSeparator + month + sysDateSeparator + year;
        } else if (sysDateFormat.equals("JUL")) {
            formattedDate = year + sysDateSeparator + OS400Utilities.convertIntToString(calendar.get(Calendar.DAY_OF_YEAR));
        } else // default is YMD
        {
            formattedDate = year + sysDateSeparator + month + sysDateSeparator + day;
        }
        if (includeTime) {
            formattedDate = formattedDate + " " + hours + sysTimeSeparator + minutes + sysTimeSeparator + seconds;
        }
        return formattedDate;
    }

    /**
     * Returns false without contacting the host when any argument is null or fails isCommandValue.
     * Host errors become RuntimeExceptions. The type must be non-empty, because the
     * first-character check throws on an empty string.
     */
    public boolean objectExists(final UserIdentity identity, String object, String library, String type) {
        WrappedAS400 as400 = null;
        boolean exists = false;
        if (object == null || library == null || type == null) {
            return false;
        }

        String objectType = null;
        String firstChar = type.substring(0,1);
        // Accepts types written with or without the leading asterisk, so "FILE" and "*FILE" build
        // the same OBJTYPE value.
        if(firstChar.equals("*")) {
             objectType = type;
        }
        else {
            objectType = "*" + type;
        }
        if (!isCommandValue(library) || !isCommandValue(object) || !isCommandValue(objectType)) {
            return false;
        }
        // Example: object A, library LIB, type FILE gives CHKOBJ OBJ(LIB/A) OBJTYPE(*FILE).
        String chkobjCommand = "CHKOBJ OBJ(" + library + "/" + object + ") OBJTYPE(" + objectType + ")";

        try {
            as400 = borrowConnection(identity);
            if(as400 instanceof WrappedAS400Secure) {
                exists = runCommand(chkobjCommand, new CommandCall((SecureAS400)as400), as400);
            }
            else {
            	exists = runCommand(chkobjCommand, new CommandCall((AS400)as400), as400);
            }
        }
        catch (AS400Exception ex) {
            String messageString = OS400Utilities.convertAS400ExceptionToString(ex);
            throw new RuntimeException(messageString, ex);
        }
        catch (Exception ex) {
            throw new RuntimeException("Error checking object.", ex);
        }
        finally {
            if(as400 != null) {
                releaseConnection(as400);
            }
        }

        return exists;
    }

    /**
     * Runs SETASPGRP on a connection the caller already holds; this method does not release it. It
     * returns false if the inherited aspGroup field is null, if the connection is neither wrapper
     * type, or if the group name fails isCommandValue.
     */
    public boolean setAspGroup(final Object connection, String aspGroupName) {
        WrappedAS400 as400 = null;

        if(this.aspGroup == null) {
            return false;
        }
        String aspGroup = aspGroupName;
        // aspGroupName must be non-null because equals is called on it. *SYSBAS is sent as *NONE.
        if (aspGroup.equals("*SYSBAS"))
        {
            aspGroup = "*NONE";
        }

        if(connection instanceof WrappedAS400Secure) {
            as400 = (WrappedAS400Secure)connection;
        }
        else if (connection instanceof WrappedAS400NonSecure) {
        	as400 = (WrappedAS400NonSecure)connection;
        }
        else {
            return false;
        }

        if (!isCommandValue(aspGroup)) {
            return false;
        }

        boolean exists = false;
        String setAspGrpCmd = "SETASPGRP ASPGRP(" + aspGroup + ")";

        try {
            if(as400 instanceof WrappedAS400Secure) {
                exists = runCommand(setAspGrpCmd, new CommandCall((SecureAS400)as400), as400);
            }
            else {
            	exists = runCommand(setAspGrpCmd, new CommandCall((AS400)as400), as400);
            }
        }
        catch (AS400Exception ex) {
            String messageString = OS400Utilities.convertAS400ExceptionToString(ex);
            throw new RuntimeException(messageString, ex);
        }
        catch (Exception ex) {
            throw new RuntimeException("Error checking object.", ex);
        }

        return exists;
    }

    /**
     * Rejects whitespace, parentheses, single quotes and slashes, so a value cannot add parameters
     * or change the library/object split in the built command. An empty string passes.
     */
    private static boolean isCommandValue(String value) {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isWhitespace(c) || c == '(' || c == ')' || c == '\'' || c == '/') {
                return false;
            }
        }
        return true;
    }
}
