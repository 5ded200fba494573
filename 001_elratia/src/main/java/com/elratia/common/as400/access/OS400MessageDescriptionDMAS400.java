/*
 * Retrieves one message description from a message file on the host by calling the QMHRTVM system
 * program and unpacking its output buffer into an OS400MessageDescription. The get overloads first
 * confirm through the injected OS400UtilitiesAM that the message file exists. They then borrow a
 * pooled connection, build the program parameters from the converted file, library and message
 * names, run the call, and read fixed offsets plus offset/length-described sections from the
 * 5120-byte result. The connection goes back to the pool in a finally block, whether parsing
 * succeeds or throws.
 */
package com.elratia.common.as400.access;

import com.elratia.common.as400.busobj.MessageSubstitutionVariable;
import com.elratia.common.as400.busobj.OS400MessageDescription;
import com.elratia.common.as400.dm.OS400MessageDescriptionDM;
import com.elratia.common.as400.dm.OS400UtilitiesAM;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.util.Convert;
import com.elratia.common.core.util.ValidationHelper;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.BinaryConverter;
import com.ibm.as400.access.CharConverter;
import com.ibm.as400.access.MessageFile;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.SecureAS400;

import java.util.HashMap;

public class OS400MessageDescriptionDMAS400 extends AbstractAS400Manager implements OS400MessageDescriptionDM {

	/**
	 * Used only to check that the message file exists before any connection is borrowed; set once
	 * by the constructor, which rejects null.
	 */
	OS400UtilitiesAM os400UtilitiesAM;

	/**
	 * The pool name goes to the superclass and the manager name becomes this manager's name
	 * through setName; a null manager name or utilities object is rejected by ValidationHelper
	 * before anything is stored.
	 */
	public OS400MessageDescriptionDMAS400(String nameOfPool, String managerName, OS400UtilitiesAM os400UtilitiesAM) {
		super(nameOfPool);
		ValidationHelper.checkForNull("Manager Name", managerName);
		ValidationHelper.checkForNull("OS400UtilitiesAM", os400UtilitiesAM);

		this.os400UtilitiesAM = os400UtilitiesAM;
		this.setName(managerName);
	}

	/**
	 * Same as the six-argument get with null substitution text, so no replacement data is sent and
	 * the replace flag is taken from starNoBytes.
	 */
	public OS400MessageDescription get(UserIdentity identity, String libraryName, String messageFileName,
			String messageIdentifier, boolean includeFormattingCharacters) throws ResourceUnavailableException {
		return this.get(identity, libraryName, messageFileName, messageIdentifier, includeFormattingCharacters, null);
	}

	/**
	 * Throws ResourceUnavailableException when the message file is not found or when name
	 * conversion or the program call fails; runtime errors from parsing, such as a non-digit date
	 * field, propagate after the connection is released. Only the library and file names are
	 * trimmed, and the message identifier is used exactly as passed.
	 */
	public OS400MessageDescription get(UserIdentity identity, String libraryName, String messageFileName,
			String messageIdentifier, boolean includeFormattingCharacters, String substitutionText)
			throws ResourceUnavailableException {

		ValidationHelper.checkForNull("User Identity", identity);
		ValidationHelper.checkForNullAndBlank("Library Name", libraryName);
		ValidationHelper.checkForNullAndBlank("Message File Name", messageFileName);
		ValidationHelper.checkForNullAndBlank("Message Identifier", messageIdentifier);

		// The existence check runs before a connection is borrowed, so a missing file never takes
		// a pooled connection.
		boolean exists = this.os400UtilitiesAM.objectExists(identity, messageFileName, libraryName, "*MSGF");
		if (!exists)
			throw new ResourceUnavailableException(
					"Message File " + messageFileName + " in library " + libraryName + " does not exist.");

		String workLibraryName = libraryName.trim();

		if (messageFileName == null)
			throw new NullPointerException("The message file name passed in is null.");
		String workMessageFileName = messageFileName.trim();

		if (messageIdentifier == null)
			throw new NullPointerException("The message identifier passed in is null.");

		WrappedAS400 as400 = null;
		// Borrowed outside the try, so the finally below only releases a connection that was
		// actually obtained.
		as400 = this.borrowConnection(identity);
		try {

		CharConverter charConverter;
		byte[] nameBytes;
		byte[] idBytes;

		try {
			// This one converter, built from the connection's CCSID, handles every string-to-byte
			// and byte-to-string conversion in the rest of the method.
			charConverter = new CharConverter(as400.getCcsid());
			// The 20-byte qualified name holds the file name in bytes 0-9 and the library in bytes
			// 10-19; both start prefilled with the same padding byte, so shorter names stay padded
			// out to their ten-byte fields.
			nameBytes = new byte[] { 0x40, 0x40, 0x40, 0x40, 0x40, 0x40, 0x40, 0x40, 0x40, 0x40, 0x40, 0x40, 0x40,
					0x40, 0x40, 0x40, 0x40, 0x40, 0x40, 0x40 };
			charConverter.stringToByteArray(workMessageFileName, nameBytes, 0, 10);
			charConverter.stringToByteArray(workLibraryName, nameBytes, 10, 10);

			// The identifier gets its own seven-byte field, prefilled the same way.
			idBytes = new byte[] { 0x40, 0x40, 0x40, 0x40, 0x40, 0x40, 0x40 };
			charConverter.stringToByteArray(messageIdentifier, idBytes, 0, 7);
		} catch (Exception ex) {
			throw new ResourceUnavailableException("Error retrieving message description", ex);
		}

		// These two fixed flag values are reused for both the replace flag and the formatting
		// flag.
		byte[] starNoBytes = new byte[] { 0x5C, (byte) 0xD5, (byte) 0xD6, 0x40, 0x40, 0x40, 0x40, 0x40, 0x40, 0x40 };
		byte[] starYesBytes = new byte[] { 0x5C, (byte) 0xE8, (byte) 0xC5, (byte) 0xE2, 0x40, 0x40, 0x40, 0x40, 0x40, 0x40 };
		byte[] aSubstitutionText = new byte[0];
		byte[] replace;
		// Any non-null substitution text, even an empty string, selects starYesBytes; the
		// converted bytes and their length go in as the sixth and seventh parameters.
		if (substitutionText == null) {
			replace = starNoBytes;
		} else {
			aSubstitutionText = charConverter.stringToByteArray(substitutionText);
			replace = starYesBytes;
		}

		byte[] format;
		if (includeFormattingCharacters) {
			format = starYesBytes;
		} else {
			format = starNoBytes;
		}

		// Ten positional parameters: a 5120-byte output receiver, a fixed four-byte value, a fixed
		// eight-byte value, the message identifier, the qualified file name, the substitution
		// bytes and their length, the replace and formatting flags, and a zero-filled eight-byte
		// parameter. Only the first one's output is read afterwards.
		ProgramParameter[] parameters = new ProgramParameter[] { new ProgramParameter(5120),
				new ProgramParameter(new byte[] { 0, 0, (byte) 20, 0 }),
				new ProgramParameter(new byte[] { (byte) 0xD9, (byte) 0xE3, (byte) 0xE5, (byte) 0xD4, (byte) 0xF0,
						(byte) 0xF4, (byte) 0xF0, (byte) 0xF0 }),
				new ProgramParameter(idBytes), new ProgramParameter(nameBytes),
				new ProgramParameter(aSubstitutionText),
				new ProgramParameter(BinaryConverter.intToByteArray(aSubstitutionText.length)),
				new ProgramParameter(replace), new ProgramParameter(format), new ProgramParameter(new byte[8]) };

		ProgramCall pc = null;
		// The connection is cast to SecureAS400 when it is the secure wrapper and to AS400
		// otherwise; both branches call the same program with the same parameters.
		if (as400 instanceof WrappedAS400Secure) {
			pc = new ProgramCall((SecureAS400) as400, "/QSYS.LIB/QMHRTVM.PGM", parameters);
		} else {
			pc = new ProgramCall((AS400) as400, "/QSYS.LIB/QMHRTVM.PGM", parameters);
		}
		pc.setThreadSafe(true);

		// A false return throws ResourceUnavailableException inside this try, and the catch below
		// wraps it again, so callers see it as the cause of the outer exception.
		try {

			if (!pc.run()) {
				throw new ResourceUnavailableException("Error retrieving message description");
			}
		} catch (Exception ex) {
			throw new ResourceUnavailableException("Error retrieving message description", ex);
		}

		// Every value below comes from this buffer: integers are four-byte binary values at fixed
		// offsets, and text is decoded with the same CCSID converter.
		byte[] messageInformation = parameters[0].getOutputData();

		OS400MessageDescription msg = new OS400MessageDescription();

		msg.setMessageId(messageIdentifier);
		msg.setMessageFileLibrary(workLibraryName);
		msg.setMessageFileName(workMessageFileName);

		msg.setSeverity(BinaryConverter.byteArrayToInt(messageInformation, 8));
		msg.setLogProblem(Convert.ynToBoolean(charConverter.byteArrayToString(messageInformation, 25, 1)));
		msg.setAlertOption(charConverter.byteArrayToString(messageInformation, 16, 9).trim());

		msg.setMessageCreationLevel(BinaryConverter.byteArrayToInt(messageInformation, 208));
		msg.setMessageModificationLevel(BinaryConverter.byteArrayToInt(messageInformation, 220));

		// Dates arrive as seven-character digit strings that Integer.parseInt turns into an int
		// for Convert.getDate; a non-digit value throws NumberFormatException.
		String createDateString = charConverter.byteArrayToString(messageInformation, 200, 7);
		msg.setMessageCreationDate(Convert.getDate(Integer.parseInt(createDateString)));

		String modificationDateString = charConverter.byteArrayToString(messageInformation, 212, 7);
		msg.setMessageModificationDate(Convert.getDate(Integer.parseInt(modificationDateString)));

		msg.setReplyType(charConverter.byteArrayToString(messageInformation, 104, 10).trim());
		msg.setReplyLength(BinaryConverter.byteArrayToInt(messageInformation, 116));
		msg.setReplyDecimalPositions(BinaryConverter.byteArrayToInt(messageInformation, 120));

		msg.setCCSID(BinaryConverter.byteArrayToInt(messageInformation, 48));

		msg.setDefaultProgramName(charConverter.byteArrayToString(messageInformation, 244, 10).trim());
		msg.setDefaultProgramLibraryName(charConverter.byteArrayToString(messageInformation, 254, 10).trim());

		// Variable-length sections are located by an offset/length pair and read only when both
		// are positive; otherwise the property is left unset.
		int defaultReplyOffset = BinaryConverter.byteArrayToInt(messageInformation, 52);
		int defaultReplyLength = BinaryConverter.byteArrayToInt(messageInformation, 56);

		if (defaultReplyOffset > 0 && defaultReplyLength > 0) {
			msg.setDefaultReply(charConverter.byteArrayToString(messageInformation, defaultReplyOffset, defaultReplyLength));
		}

		int messageOffset = BinaryConverter.byteArrayToInt(messageInformation, 64);
		int messageLength = BinaryConverter.byteArrayToInt(messageInformation, 68);

		if (messageOffset > 0 && messageLength > 0) {
			msg.setFirstLevelText(Convert.trimR(charConverter.byteArrayToString(messageInformation, messageOffset, messageLength)));
		}

		String helpText = null;

		int helpOffset = BinaryConverter.byteArrayToInt(messageInformation, 76);
		int helpLength = BinaryConverter.byteArrayToInt(messageInformation, 80);

		if (helpOffset > 0 && helpLength > 0) {
			helpText = charConverter.byteArrayToString(messageInformation, helpOffset, helpLength);
		}

		// Formatting characters are substituted only when the caller asked for them; otherwise the
		// help text is kept as returned.
		if (helpText != null && includeFormattingCharacters) {
			helpText = MessageFile.substituteFormattingCharacters(helpText);
		}

		// When the help text begins with the first-level text, the whole help text replaces the
		// first-level text and the second-level text stays empty. Otherwise the help text becomes
		// the second-level text, with one leading newline dropped.
		msg.setSecondLevelText("");
		if (helpText != null) {
			if (helpText.startsWith(msg.getFirstLevelText())) {
				msg.setFirstLevelText(Convert.trimR(helpText));
			} else if (helpText.indexOf("\n", 0) == 0) {
				msg.setSecondLevelText(Convert.trimR(helpText.substring(1)));
			} else {
				msg.setSecondLevelText(Convert.trimR(helpText));
			}
		}

		// Each substitution variable takes substitutionVariablesElementLength bytes: a length int
		// at +0, an int at +4 and an eight-character type at +8. The +4 int is read as the vary
		// length when the length is -1 and as decimal positions otherwise. With offset 300 and
		// element length 16, variable &2 (i = 1) starts at 316, its second int sits at 320 and its
		// type at 324.
		int numberOfSubstitutionVariables = BinaryConverter.byteArrayToInt(messageInformation, 36);
		int substitutionVariablesOffset = BinaryConverter.byteArrayToInt(messageInformation, 88);
		int substitutionVariablesLength = BinaryConverter.byteArrayToInt(messageInformation, 92);
		int substitutionVariablesElementLength = BinaryConverter.byteArrayToInt(messageInformation, 100);

		if (substitutionVariablesOffset > 0 && substitutionVariablesLength > 0 && numberOfSubstitutionVariables > 0) {
			MessageSubstitutionVariable[] messageSubstitutionVariables = new MessageSubstitutionVariable[numberOfSubstitutionVariables];
			for (int i = 0; i < numberOfSubstitutionVariables; i++) {
				MessageSubstitutionVariable variable = new MessageSubstitutionVariable();
				// Names are positional, from &1 for the first element upward.
				variable.setName("&" + (i + 1));
				variable.setLength(BinaryConverter.byteArrayToInt(messageInformation,
						substitutionVariablesOffset + i * substitutionVariablesElementLength));
				if (variable.getLength() == -1) {
					variable.setVaryLength(BinaryConverter.byteArrayToInt(messageInformation,
							substitutionVariablesOffset + i * substitutionVariablesElementLength + 4));
				} else {
					variable.setDecimalPositions(BinaryConverter.byteArrayToInt(messageInformation,
							substitutionVariablesOffset + i * substitutionVariablesElementLength + 4));
				}
				variable.setType(charConverter.byteArrayToString(messageInformation,
						substitutionVariablesOffset + i * substitutionVariablesElementLength + 8, 8).trim());

				messageSubstitutionVariables[i] = variable;
			}

			msg.setMessageSubstitutionVariables(messageSubstitutionVariables);
		}

		// The special-reply section is decoded as one string and cut into elements, each split in
		// half: the key first and the value second, both trimmed. With element length 64, the
		// second entry (i = 1) has its key at characters 64-95 and its value at 96-127. A repeated
		// key keeps the later value.
		int numberOfSpecialReplies = BinaryConverter.byteArrayToInt(messageInformation, 148);
		int specialRepliesOffset = BinaryConverter.byteArrayToInt(messageInformation, 144);
		int specialRepilesLength = BinaryConverter.byteArrayToInt(messageInformation, 152);
		int specialRepiesElementLength = BinaryConverter.byteArrayToInt(messageInformation, 160);

		if (specialRepliesOffset > 0 && specialRepilesLength > 0 && numberOfSpecialReplies > 0) {
			String specialReplies = charConverter.byteArrayToString(messageInformation, specialRepliesOffset, specialRepilesLength);

			HashMap<String, String> specialRepliesMap = new HashMap<String, String>();
			int keyLength = specialRepiesElementLength / 2;
			for (int i = 0; i < numberOfSpecialReplies; i++) {
				int keyStart = i * specialRepiesElementLength;
				int keyEnd = keyStart + keyLength;
				int valueStart = keyEnd;
				int valueEnd = keyStart + specialRepiesElementLength;
				String key = specialReplies.substring(keyStart, keyEnd).trim();
				String value = specialReplies.substring(valueStart, valueEnd).trim();

				specialRepliesMap.put(key, value);
			}

			msg.setSpecialReplies(specialRepliesMap);
		}

		// Valid replies are fixed-width slices of the decoded section, one trimmed string per
		// element.
		int numberOfValidReplies = BinaryConverter.byteArrayToInt(messageInformation, 128);
		int validRepliesOffset = BinaryConverter.byteArrayToInt(messageInformation, 124);
		int validRepliesLength = BinaryConverter.byteArrayToInt(messageInformation, 132);
		int validRepliesElementLength = BinaryConverter.byteArrayToInt(messageInformation, 140);

		if (validRepliesOffset > 0 && validRepliesLength > 0 && numberOfValidReplies > 0) {
			String validReplies = charConverter.byteArrayToString(messageInformation, validRepliesOffset, validRepliesLength);
			String[] validRepliesList = new String[numberOfValidReplies];
			for (int i = 0; i < numberOfValidReplies; i++) {
				int start = i * validRepliesElementLength;
				int end = start + validRepliesElementLength;
				validRepliesList[i] = validReplies.substring(start, end).trim();
			}

			msg.setValidReplies(validRepliesList);
		}

		int lowerReplyRangeOffset = BinaryConverter.byteArrayToInt(messageInformation, 164);
		int lowerReplyRangeLength = BinaryConverter.byteArrayToInt(messageInformation, 168);
		int upperReplyRangeOffset = BinaryConverter.byteArrayToInt(messageInformation, 176);
		int upperReplyRangeLength = BinaryConverter.byteArrayToInt(messageInformation, 180);

		// Range strings are stored untrimmed, unlike the fixed-offset name fields above.
		if (lowerReplyRangeOffset > 0 && lowerReplyRangeLength > 0) {
			String lowerReplyRange = charConverter.byteArrayToString(messageInformation, lowerReplyRangeOffset, lowerReplyRangeLength);

			msg.setLowerReplyRange(lowerReplyRange);
		}

		if (upperReplyRangeOffset > 0 && upperReplyRangeLength > 0) {
			String upperReplyRange = charConverter.byteArrayToString(messageInformation, upperReplyRangeOffset, upperReplyRangeLength);

			msg.setUpperReplyRange(upperReplyRange);
		}

		// Dump entries are read as four-byte ints starting at the offset, and the length value is
		// only checked for being positive. An entry of -2, for example, becomes "*JOBINT", while 5
		// becomes "5".
		int numberOfDumpEntries = BinaryConverter.byteArrayToInt(messageInformation, 232);
		int dumpEntriesOffset = BinaryConverter.byteArrayToInt(messageInformation, 228);
		int dumpEntriesLength = BinaryConverter.byteArrayToInt(messageInformation, 236);

		if (dumpEntriesOffset > 0 && dumpEntriesLength > 0 && numberOfDumpEntries > 0) {
			String[] dumpEntriesList = new String[numberOfDumpEntries];
			for (int i = 0; i < numberOfDumpEntries; i++) {
				int dumpEntry = BinaryConverter.byteArrayToInt(messageInformation, dumpEntriesOffset + i * 4);
				switch (dumpEntry) {
				case -4:
					dumpEntriesList[i] = "*JOB";
					break;
				case -2:
					dumpEntriesList[i] = "*JOBINT";
					break;
				case -1:
					dumpEntriesList[i] = "*JOBDMP";
					break;
				default:
					dumpEntriesList[i] = Integer.toString(dumpEntry);
					break;
				}
			}

			msg.setDumpEntries(dumpEntriesList);
		}

		return msg;
		} finally {
			// Runs on every exit after the borrow, including the exceptions above, so the pooled
			// connection is always handed back.
			this.releaseConnection(as400);
		}
	}

}
