package com.elratia.common.as400.access;

import com.elratia.common.as400.busobj.QUSRJOBI_Job;
import com.elratia.common.as400.dm.OS400CommandInfoDM;
import com.elratia.common.as400.ex.CommandCallException;
import com.elratia.common.as400.ex.CommandCallSecurityException;
import com.elratia.common.as400.ex.CommandExecutionMessage;
import com.elratia.common.as400.ex.CommandExecutionResponse;
import com.elratia.common.as400.util.QUSRJOBI_API;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.CharConverter;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.MessageFile;
import com.ibm.as400.access.ObjectDoesNotExistException;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.access.SystemValue;
import com.ibm.as400.data.PcmlException;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OS400CommandInfoPCML extends AbstractProgramCallManager implements OS400CommandInfoDM {
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(OS400CommandInfoPCML.class);

    private static final Logger logger = LogManager.getLogger(OS400CommandInfoPCML.class);

    private static final String END_XML = "</QcdCLCmd>"; //$NON-NLS-1$

    private static final byte[] LOWER_CODE_PAGE = new byte[256];

    static {
        // Every byte value from 0 through 255 appears once, at its own index, so the converted
        // string maps each host code point to a char.
        for (int i = 0; i < LOWER_CODE_PAGE.length; i++) {
            LOWER_CODE_PAGE[i] = (byte) i;
        }
    }

    public OS400CommandInfoPCML(String poolName) throws PcmlException {
        super("com.elratia.common.as400.access.commandprompter", poolName); //$NON-NLS-1$
        setName("COMMON.OS400CommandInfoDM");
    }

    /**
     * Retrieves the definition of a command as XML using the QCDRCMDD API and
     * appends the system date format, date separator and time separator as
     * <code>Extra</code> elements before the closing tag.
     *
     * @return An XML string containing the command details
     * @throws ResourceUnavailableException
     *             if the command is not found or the call fails.
     */
    public String getCommandInfo(UserIdentity identity, String aspGroupName, String commandName, String commandLibrary) throws ResourceUnavailableException {
        String data = null;
        WrappedAS400 as400 = borrowConnection(identity);

        QUSRJOBI_Job currentJob = null;
        // The QUSRJOBI_API call records the job's ASP group so it can be restored afterwards with
        // SETASPGRP. aspGroup is computed here, with *SYSBAS mapped to *NONE, and the job is
        // switched to it before the lookup.
        if (aspGroupName != null) {
            String aspGroup = aspGroupName;
            if (aspGroupName.equals("*SYSBAS")) {
                aspGroup = "*NONE";
            }
            try {
                QUSRJOBI_API aspApi = new QUSRJOBI_API(as400);
                currentJob = aspApi.runAPI();
                CommandCall aspCc = null;
                if (as400 instanceof WrappedAS400Secure) {
                    aspCc = new CommandCall((SecureAS400) as400);
                } else {
                    aspCc = new CommandCall((AS400) as400);
                }
                runCommand("SETASPGRP ASPGRP(" + aspGroup + ")", aspCc, as400); //$NON-NLS-1$ //$NON-NLS-2$
            } catch (Exception ex) {
                releaseConnection(as400);
                throw new ResourceUnavailableException("Unable to switch to ASP group " + aspGroup, ex); //$NON-NLS-1$
            }
        }

        try {
            // The shared pcml document is bound to a single system and holds the call's values, so
            // the system setup, the call and reading the receiver must all happen under one lock.
            synchronized (pcml) {
                if (as400 instanceof WrappedAS400Secure) {
                    pcml.setSystem((SecureAS400) as400);
                } else {
                    pcml.setSystem((AS400) as400);
                }

                pcml.setPath("QCDRCMDD", "/QSYS.lib/QCDRCMDD.pgm"); //$NON-NLS-1$ //$NON-NLS-2$

                // All character data has to be sent uppercase.
                pcml.setValue("QCDRCMDD.Command.Name", commandName.toUpperCase()); //$NON-NLS-1$
                pcml.setValue("QCDRCMDD.Command.Library", commandLibrary.toUpperCase()); //$NON-NLS-1$

                doCall("QCDRCMDD"); //$NON-NLS-1$
                byte[] bytes = (byte[]) pcml.getValue("QCDRCMDD.Receiver.Data"); //$NON-NLS-1$
                // The receiver data is decoded as UTF-8.
                data = new String(bytes, "UTF-8"); //$NON-NLS-1$
                data = data.trim();
            }
        } catch (Exception ex) {
            // The connection is released before the exception is thrown, because the later
            // releaseConnection at the end of the method is never reached on this path. CPF9801 in
            // the message text is reported as "command not found". The job's ASP group is switched
            // back first, so the connection does not return to the pool in the requested group.
            restoreAspGroup(as400, currentJob);
            releaseConnection(as400);
            String message = ex.getMessage();
            if (message != null && message.indexOf("CPF9801") > -1) { //$NON-NLS-1$
                throw new ResourceUnavailableException("The command " + commandLibrary + "/" + commandName + " was not found.", ex); //$NON-NLS-1$ //$NON-NLS-2$
            }
            if (ex instanceof ResourceUnavailableException) {
                throw (ResourceUnavailableException) ex;
            }
            throw new ResourceUnavailableException("Unable to retrieve command info: " + commandLibrary + "/" + commandName, ex); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // Switch back to the ASP group of the current job.
        restoreAspGroup(as400, currentJob);

        // Add the system date and time formats to the end of data, so the
        // date/time handling is known.
        if (data.endsWith(END_XML)) {
            try {
                // Trim off the end tag for the time being.
                StringBuffer sb = new StringBuffer(data);
                // Removing the closing tag and appending it again afterwards places the Extra
                // elements inside the root element.
                sb.delete(sb.length() - END_XML.length(), sb.length());

                SystemValue systemValue = null;
                if (as400 instanceof WrappedAS400Secure) {
                    systemValue = new SystemValue((SecureAS400) as400, "QDATFMT"); //$NON-NLS-1$
                    String dateFormat = (String) systemValue.getValue();
                    sb.append("<Extra name=\"dateFormat\" value=\"" + dateFormat + "\"/>"); //$NON-NLS-1$ //$NON-NLS-2$

                    systemValue = new SystemValue((SecureAS400) as400, "QDATSEP"); //$NON-NLS-1$
                    String dateSeparator = (String) systemValue.getValue();
                    sb.append("<Extra name=\"dateSeparator\" value=\"" + dateSeparator + "\"/>"); //$NON-NLS-1$ //$NON-NLS-2$

                    systemValue = new SystemValue((SecureAS400) as400, "QTIMSEP"); //$NON-NLS-1$
                    String timeSeparator = (String) systemValue.getValue();
                    sb.append("<Extra name=\"timeSeparator\" value=\"" + timeSeparator + "\"/>"); //$NON-NLS-1$ //$NON-NLS-2$

                } else {
                    systemValue = new SystemValue((AS400) as400, "QDATFMT"); //$NON-NLS-1$
                    String dateFormat = (String) systemValue.getValue();
                    sb.append("<Extra name=\"dateFormat\" value=\"" + dateFormat + "\"/>"); //$NON-NLS-1$ //$NON-NLS-2$

                    systemValue = new SystemValue((AS400) as400, "QDATSEP"); //$NON-NLS-1$
                    String dateSeparator = (String) systemValue.getValue();
                    sb.append("<Extra name=\"dateSeparator\" value=\"" + dateSeparator + "\"/>"); //$NON-NLS-1$ //$NON-NLS-2$

                    systemValue = new SystemValue((AS400) as400, "QTIMSEP"); //$NON-NLS-1$
                    String timeSeparator = (String) systemValue.getValue();
                    sb.append("<Extra name=\"timeSeparator\" value=\"" + timeSeparator + "\"/>"); //$NON-NLS-1$ //$NON-NLS-2$
                }

                sb.append(END_XML);
                data = sb.toString();
            } catch (Exception ex) {
                releaseConnection(as400);
                throw new ResourceUnavailableException("Unable to retrieve system data/time formatting info.", ex); //$NON-NLS-1$
            }
        }

        releaseConnection(as400);
        return data;
    }

    // Switches back to the ASP group recorded in currentJob; nothing is done when it is null.
    private void restoreAspGroup(WrappedAS400 as400, QUSRJOBI_Job currentJob) {
        if (currentJob != null) {
            String cmd = "SETASPGRP ASPGRP(" + (currentJob.getAspGroup().length() > 0 ? currentJob.getAspGroup() : "*NONE") + ")"; //$NON-NLS-1$ //$NON-NLS-2$
            CommandCall cc = null;
            if (as400 instanceof WrappedAS400Secure) {
                cc = new CommandCall((SecureAS400) as400);
            } else {
                cc = new CommandCall((AS400) as400);
            }
            try {
                runCommand(cmd, cc, as400);
            } catch (Exception ex) {
                logger.debug("Unable to switch back to ASP " + currentJob.getAspGroup()); //$NON-NLS-1$
                // If restoring the ASP group fails, every service is disconnected rather than
                // returning the connection with the wrong ASP group still set. The caller still
                // releases the connection.
                if (as400 instanceof WrappedAS400Secure) {
                    ((SecureAS400) as400).disconnectAllServices();
                } else {
                    ((AS400) as400).disconnectAllServices();
                }
            }
        }
    }

    public Properties fetchMessages(UserIdentity identity, String library, String file, String[] array) throws ResourceUnavailableException {
        ValidationHelper.checkForNull("Key array", array); //$NON-NLS-1$

        Properties props = new Properties();

        WrappedAS400 as400 = borrowConnection(identity);

        MessageFile systemMessageFile = null;
        MessageFile otherMessageFile = null;
        String path = "/QSYS.LIB/QCPFMSG.MSGF"; //$NON-NLS-1$
        try {
            if (as400 instanceof WrappedAS400Secure) {
                systemMessageFile = new MessageFile((SecureAS400) as400, path);
            } else {
                systemMessageFile = new MessageFile((AS400) as400, path);
            }

            // An optional message file is checked first, with QCPFMSG as the fallback. A null or
            // QSYS library resolves to /QSYS.LIB/FILE.MSGF.
            if (file != null) {
                StringBuffer sb = new StringBuffer("/QSYS.LIB/"); //$NON-NLS-1$
                if (library != null && !"QSYS".equalsIgnoreCase(library)) { //$NON-NLS-1$
                    sb.append(library.toUpperCase());
                    sb.append(".LIB/"); //$NON-NLS-1$
                }
                sb.append(file.toUpperCase());
                sb.append(".MSGF"); //$NON-NLS-1$
                path = sb.toString();

                if (as400 instanceof WrappedAS400Secure) {
                    otherMessageFile = new MessageFile((SecureAS400) as400, path);
                } else {
                    otherMessageFile = new MessageFile((AS400) as400, path);
                }
            }
        } catch (Exception ex) {
            releaseConnection(as400);
            throw new ResourceUnavailableException("Unable to open Message File " + path); //$NON-NLS-1$
        }

        String lastMessageKey = null;
        try {
            for (int i = 0; i < array.length; i++) {
                lastMessageKey = array[i];
                String text = null;
                // A message that is not found, or an AS400Exception, is silently ignored so the
                // next source can be tried. The final fallback is placeholder text, so every key
                // always gets a property.
                if (otherMessageFile != null) {
                    try {
                        AS400Message amg = otherMessageFile.getMessage(array[i]);
                        if (amg != null) {
                            text = lastMessageKey + ": " + amg.getText(); //$NON-NLS-1$
                        }
                    } catch (ObjectDoesNotExistException notused) {
                    } catch (AS400Exception notused) {
                    }
                } // end if != null
                if (text == null) {
                    try {
                        AS400Message amg = systemMessageFile.getMessage(array[i]);
                        if (amg != null) {
                            text = lastMessageKey + ": " + amg.getText(); //$NON-NLS-1$
                        }
                    } catch (ObjectDoesNotExistException notused) {
                    } catch (AS400Exception notused) {
                    }
                }
                if (text == null) {
                    // Fall back to a placeholder text.
                    StringBuffer sb = new StringBuffer();
                    sb.append("Text not available for message "); //$NON-NLS-1$
                    sb.append(array[i]);
                    sb.append(" in QCPFMSG"); //$NON-NLS-1$
                    if (file != null && !file.equalsIgnoreCase("QCPFMSG")) { //$NON-NLS-1$
                        sb.append(" or "); //$NON-NLS-1$
                        if (library != null) {
                            sb.append(library.toUpperCase());
                            sb.append("/"); //$NON-NLS-1$
                        }
                        sb.append(file.toUpperCase());
                    }
                    text = sb.toString();
                }

                props.setProperty(array[i], text);
            }
        } catch (Exception ex) {
            throw new ResourceUnavailableException("Unable to retrieve message ID " + lastMessageKey, ex); //$NON-NLS-1$
        } finally {
            releaseConnection(as400);
        }
        return props;
    }

    public char[] getCharMap() throws ResourceUnavailableException {
        // This will return the character set of the current server in the
        // connection pool.
        WrappedAS400 as400 = borrowConnection();
        try {
            String s = null;
            if (as400 instanceof WrappedAS400Secure) {
                s = CharConverter.byteArrayToString((SecureAS400) as400, LOWER_CODE_PAGE);
            } else {
                s = CharConverter.byteArrayToString((AS400) as400, LOWER_CODE_PAGE);
            }
            // The returned array's length equals the converted string's length, which may differ
            // from 256 for multi-byte or shifting conversions.
            char[] array = new char[s.length()];
            s.getChars(0, s.length(), array, 0);
            return array;
        } catch (Exception ex) {
            throw new ResourceUnavailableException("Unable to get the character set from the server. ", ex); //$NON-NLS-1$
        } finally {
            try {
                // The connection is closed here rather than released back to the pool, and any
                // failure while closing is ignored.
                as400.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Command help is not supported; this method always throws.
     *
     * @throws ResourceUnavailableException
     *             always.
     */
    public String getCommandHelp(UserIdentity identity, String commandName) throws ResourceUnavailableException {
        throw new ResourceUnavailableException("Not yet implemented.", null);
    }

    public Object validateCommandString(UserIdentity identity, String commandString) throws ResourceUnavailableException {
        CommandExecutionResponse result = null;
        WrappedAS400 as400;

        if (identity != null) {
            as400 = borrowConnection(identity);
        } else {
            as400 = borrowConnection();
        }

        // Builds a call to QCMDCHK with the quoted command string and its
        // length as a packed decimal hex literal.
        String formattedCommand = commandString.replaceAll("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        NumberFormat format = new DecimalFormat("##########"); //$NON-NLS-1$
        format.setMinimumIntegerDigits(10);
        int length = commandString.length();
        // Builds the QCMDCHK length operand as a packed-decimal hex literal: ten zero-padded
        // digits followed by "00000F". For a 42-character command this gives x'000000004200000F',
        // which is 15 digits with five decimal places plus the positive sign nibble. The length is
        // taken from commandString before quotes are doubled, so it counts the command's own
        // characters, not the escaped form.
        String numberString = "' x'" + format.format(length) + "00000F')"; //$NON-NLS-1$ //$NON-NLS-2$
        String cmd = "call qcmdchk parm('" + formattedCommand + numberString; //$NON-NLS-1$

        try {
            result = runCommand(cmd, as400);
            if (!result.isSuccessful()) {
                CommandExecutionMessage[] m = result.getMessages();
                // The text of the last returned message is used as the error. If the result has no
                // messages, indexing m.length - 1 throws an index exception instead.
                throw new ResourceUnavailableException(m[m.length - 1].getText());
            }
            // successful, result will be returned below.
        } catch (CommandCallSecurityException cs) {
            throw new ResourceUnavailableException(rbh.getMsg("user_not_authorized", commandString), cs); //$NON-NLS-1$
        } catch (CommandCallException cs) {
            throw new ResourceUnavailableException("CommandCallException", cs); //$NON-NLS-1$
        } finally {
            releaseConnection(as400);
        }
        return result;
    }

    /**
     * Calls a program with 3 parameters. The first is a char20 holding the
     * command name (char10) and the parameter name (char10), the second is a
     * char20 input value, and the third is a char32 output value.
     *
     * This method will also use the ADDLIBLE command to add the programLibrary
     * to the library list, and removes it again with RMVLIBLE after the call.
     *
     * @param programLibrary
     *            Library containing the program. If null, or blank, assumes
     *            QSYS, and the QSYS library is not added to the library list.
     * @param programName
     *            QSYS Program name
     * @param commandName
     *            command name, first half of parameter 1
     * @param parameterName
     *            parameter name, second half of parameter 1
     * @param parameterValue
     *            value for parameter 2
     * @return The value of parameter 3 returned by the program
     * @throws ResourceUnavailableException
     */
    public String callPromptControl(String programLibrary, String programName, String commandName, String parameterName, String parameterValue) throws ResourceUnavailableException {
        ValidationHelper.checkForNullAndBlank("Program name", programName); //$NON-NLS-1$
        String wProgramName = programName.toUpperCase();

        ValidationHelper.checkForNullAndBlank("Command name", commandName); //$NON-NLS-1$
        String wCommandName = commandName.toUpperCase();

        ValidationHelper.checkForNullAndBlank("Parameter name", parameterName); //$NON-NLS-1$
        String wParameterName = parameterName.toUpperCase();

        if (!wProgramName.endsWith(".PGM")) { //$NON-NLS-1$
            wProgramName += ".PGM"; //$NON-NLS-1$
        }

        String sProgramLibrary = null;
        String wProgramLibrary;

        // Set the program library, defaulting to QSYS
        if (programLibrary == null || programLibrary.length() == 0) {
            wProgramLibrary = "QSYS.LIB"; //$NON-NLS-1$
            sProgramLibrary = "QSYS"; //$NON-NLS-1$
        } else {
            wProgramLibrary = programLibrary.toUpperCase();
            sProgramLibrary = programLibrary.toUpperCase();
        }

        // QSYS and the library list are not added to (or removed from) the
        // library list.
        if ("qsys".equalsIgnoreCase(sProgramLibrary) || "__LIBL".equalsIgnoreCase(sProgramLibrary) || "*LIBL".equalsIgnoreCase(sProgramLibrary)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            sProgramLibrary = null;
        }

        // The library name is used as a value in CL commands, so it must be a
        // valid simple object name.
        if (sProgramLibrary != null && !sProgramLibrary.matches("[A-Z$#@][A-Z0-9$#@_.]{0,9}")) { //$NON-NLS-1$
            throw new ResourceUnavailableException("Invalid program library name: " + programLibrary); //$NON-NLS-1$
        }

        // Make sure the library name ends with ".LIB"
        if (!wProgramLibrary.endsWith(".LIB")) { //$NON-NLS-1$
            wProgramLibrary += ".LIB"; //$NON-NLS-1$
        }

        String wParameterValue;
        if (parameterValue == null) {
            wParameterValue = ""; // //$NON-NLS-1$
        } else {
            wParameterValue = parameterValue;
        }

        String programPath = null;
        // A library given already rooted, such as "QSYS.LIB/X.LIB", is not prefixed a second time.
        // Any other library is placed under /QSYS.LIB/.
        if (wProgramLibrary.startsWith("QSYS.LIB")) { //$NON-NLS-1$
            programPath = "/" + wProgramLibrary + "/" + wProgramName; //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            programPath = "/QSYS.LIB/" + wProgramLibrary + "/" + wProgramName; //$NON-NLS-1$ //$NON-NLS-2$
        }

        String data = null;
        WrappedAS400 as400 = borrowConnection();

        // If the program is not in QSYS, add its library to the library list.
        String sbmCmd = null;
        CommandCall cmd = null;
        boolean sLibraryAdded = false;
        if (sProgramLibrary != null) {
            sbmCmd = "ADDLIBLE LIB(" + sProgramLibrary + ") POSITION(*FIRST)"; //$NON-NLS-1$ //$NON-NLS-2$

            if (as400 instanceof WrappedAS400Secure) {
                cmd = new CommandCall((SecureAS400) as400);
            } else {
                cmd = new CommandCall((AS400) as400);
            }
            try {
                executeCmd(sbmCmd, cmd);
                sLibraryAdded = true;
            } catch (Exception ex) {
                sLibraryAdded = false;
                String errorText = "Error adding library name to library list."; //$NON-NLS-1$
                logger.debug(errorText, ex);
                releaseConnection(as400);
                throw new ResourceUnavailableException(errorText, ex);
            } finally {
                String messageString = ""; //$NON-NLS-1$
                // Show messages returned from the command execution.
                AS400Message[] messageList = cmd.getMessageList();
                for (int i = 0; i < messageList.length; i++) {
                    // Show each message.
                    AS400Message message = messageList[i];
                    messageString += message.getText() + "\n"; //$NON-NLS-1$
                    // Any message of type 15 aborts the call, even if executeCmd succeeded.
                    // Because this check runs in finally, an exception thrown here replaces one
                    // already thrown from the catch block above.
                    if (message.getType() == 15) {
                        if (sLibraryAdded) {
                            try {
                                executeCmd("RMVLIBLE LIB(" + sProgramLibrary + ")", cmd); //$NON-NLS-1$ //$NON-NLS-2$
                            } catch (Exception rmvEx) {
                                logger.debug("Error removing library name from library list.", rmvEx); //$NON-NLS-1$
                            }
                            releaseConnection(as400);
                        }
                        throw new ResourceUnavailableException(messageString);
                    }
                }
            }

        }

        try {

            // Create a ProgramCall object.
            ProgramCall call = null;
            if (as400 instanceof WrappedAS400Secure) {
                call = new ProgramCall((SecureAS400) as400);
            } else {
                call = new ProgramCall((AS400) as400);
            }

            // Set up the parameter list.
            ProgramParameter[] parameterArray = new ProgramParameter[3];

            // The first parameter holds two fixed 10-character fields: the command name at offset
            // 0 and the parameter name at offset 10. AS400Text(10) pads or truncates each name to
            // exactly 10 bytes, so each field stays within its 10-byte slot.
            byte[] param1 = new byte[20]; // command name + parameter name

            AS400Text text10 = new AS400Text(10);
            byte[] tempParam = text10.toBytes(wCommandName);
            System.arraycopy(tempParam, 0, param1, 0, tempParam.length);

            tempParam = text10.toBytes(wParameterName);
            System.arraycopy(tempParam, 0, param1, 10, tempParam.length);

            parameterArray[0] = new ProgramParameter(param1);
            AS400Text text20 = new AS400Text(20);
            // The input value always occupies 20 bytes. A null value is sent as an empty string,
            // which AS400Text pads to 20 characters.
            parameterArray[1] = new ProgramParameter(text20.toBytes(wParameterValue)); // input
            // parameter
            parameterArray[2] = new ProgramParameter(32); // output parm

            call.setProgram(programPath, parameterArray);

            // Execute the call.
            AbstractAS400Manager.runProgram(call);

            AS400Text text32 = new AS400Text(32);
            // The 32-byte output parameter is converted back using the same text conversion as the
            // inputs.
            data = (String) text32.toObject(parameterArray[2].getOutputData());
        } catch (Exception ex) {
            if (ex instanceof ResourceUnavailableException) {
                // Rethrow it
                throw (ResourceUnavailableException) ex;
            }
            throw new ResourceUnavailableException("Unable to call the prompt control program " + programPath, ex); //$NON-NLS-1$
        } finally {
            // The library is removed only if ADDLIBLE succeeded, which keeps the library list
            // balanced on every path. An exception thrown while removing it replaces any exception
            // from the program call, and the finally block still releases the connection.
            try {
            if (sLibraryAdded && sProgramLibrary != null) {
                // Remove the library that was added above.
                sbmCmd = "RMVLIBLE LIB(" + sProgramLibrary + ")"; //$NON-NLS-1$ //$NON-NLS-2$

                try {
                    executeCmd(sbmCmd, cmd);
                } catch (Exception ex) {
                    String errorText = "Error removing library name from library list."; //$NON-NLS-1$
                    logger.debug(errorText, ex);
                    throw new ResourceUnavailableException(errorText, ex);
                } finally {
                    String messageString = ""; //$NON-NLS-1$
                    // Show messages returned from the command execution.
                    AS400Message[] messageList = cmd.getMessageList();
                    for (int i = 0; i < messageList.length; i++) {
                        // Show each message.
                        AS400Message message = messageList[i];
                        messageString += message.getText() + "\n"; //$NON-NLS-1$
                        if (message.getType() == 15) {
                            throw new ResourceUnavailableException(messageString);
                        }
                    }
                }
            }
            } finally {
                releaseConnection(as400);
            }
        }
        return data;
    }

    // Execute some command on the host
    private void executeCmd(String sbmCmd, CommandCall cmd) throws Exception {
        boolean isOK = cmd.run(sbmCmd);
        boolean failed = false;
        boolean report = false;
        // When run reports success, nothing is inspected. When it fails with an empty message
        // list, nothing is reported and no exception is thrown.
        if (!isOK) {
            StringBuffer sb = new StringBuffer();

            // Collect the messages returned by the failed command.
            AS400Message[] msgs = cmd.getMessageList();
            for (int x = 0; x < msgs.length; x++) {
                report = true;
                // Types 17, 15 and 5 make the failed command an error that is thrown. Any other
                // message type is only logged, so a command whose run returned false can still be
                // treated as having succeeded.
                if (msgs[x].getType() == 17 || msgs[x].getType() == 15 || msgs[x].getType() == 5) {
                    failed = true;
                }
                sb.append("    (" + Integer.toString(x) + ") " + msgs[x].getID() + " - " + msgs[x].getText() + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            }
            if (report) {
                String msg = sbmCmd.toString() + " failed.\n" + sb.toString(); //$NON-NLS-1$
                if (failed) {
                    throw new ResourceUnavailableException(msg);
                } else {
                    logger.error(msg);
                }
            }
        }
    }

}
