package com.elratia.common.as400.access;

import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.dm.IUserListManager;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.BinaryConverter;
import com.ibm.as400.access.CharConverter;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.SecureAS400;

import java.util.Locale;

/**
 * Lists user profile names through the list APIs in three steps: open a list, read all of its
 * entries, then close the list.
 */
public class AS400UserListManager extends AbstractAS400Manager implements IUserListManager {

	private static final String CLOSE_PGM = "/QSYS.LIB/QGY.LIB/QGYCLST.PGM";
	private static final String LIST_API_PGM = "/QSYS.LIB/QGY.LIB/QGYOLAUS.PGM";
	private static final String GET_LIST_PGM = "/QSYS.LIB/QGY.LIB/QGYGTLE.PGM";

	/**
	 * Each entry in the read receiver takes 12 bytes, and the name is in the first 10. For 3 users
	 * the receiver is 36 bytes, with names starting at offsets 0, 12 and 24.
	 */
	private static final int F_SIZE = 12;

	public AS400UserListManager(String nameOfPool, String nameOfThisManager) {
		super(nameOfPool);
		setName(nameOfThisManager);
	}

	/**
	 * Any failure is wrapped in ResourceUnavailableException. The borrowed connection is released
	 * in the finally block whether or not the call succeeds.
	 */
	public String[] getUsers(UserIdentity identity, String criteria) throws ResourceUnavailableException {
		WrappedAS400 as400 = null;

		try {
			as400 = borrowConnection(identity);
			return getUserList(as400, criteria);
		} catch (Exception ex) {
			throw new ResourceUnavailableException("Unable to retrieve a list of users.", ex);
		} finally {
			if (as400 != null) {
				releaseConnection(as400);
			}
		}
	}

	/**
	 * A null or blank profile lists every user; otherwise the profile filters the list. The method
	 * is synchronized on this manager, so list calls made through one instance run one at a time.
	 */
	private synchronized String[] getUserList(WrappedAS400 as400, String profile) throws Exception {

		String[] userList = new String[0];

		// Call the pgm to open the list of users
		byte[] listInfo = getList(as400, profile);

		// Get the handle for accessing the API data
		byte[] listHandle = new byte[4];
		// Bytes 8 to 11 of the list information hold the request handle. The read call and the
		// close call both need it.
		System.arraycopy(listInfo, 8, listHandle, 0, 4);

		if (listInfo == null) return userList;

		// Get the number of users in the list
		int numUsers = BinaryConverter.byteArrayToInt(listInfo, 0);

		// The receiver is sized to hold every entry, so all records come back in one read starting
		// at record 1.
		int dataSize = numUsers * F_SIZE;

		ProgramParameter[] parm = new ProgramParameter[7];

		//00 (Output/byte[]) User List Data Receiver Variable
		parm[0] = new ProgramParameter(dataSize);

		//01 (Input/int) User List Receiver Variable Size
		parm[1] = new ProgramParameter(BinaryConverter.intToByteArray(dataSize));

		//02 (Input/byte[]) Request Handle
		parm[2] = new ProgramParameter(listHandle);

		//03 (Output/byte[]) List Information
		parm[3] = new ProgramParameter(80);

		//04 (Input/int) Number of Records to Return
		parm[4] = new ProgramParameter(BinaryConverter.intToByteArray(numUsers));

		//05 (Input/int) Starting Record
		parm[5] = new ProgramParameter(BinaryConverter.intToByteArray(1));

		//06 (Input/int) Error Code
		parm[6] = new ProgramParameter(BinaryConverter.intToByteArray(0));

		ProgramCall pc = null;
		// ProgramCall is built with the secure cast when the wrapper is secure, and with the plain
		// AS400 cast otherwise.
		if (as400 instanceof WrappedAS400Secure) {
			pc = new ProgramCall((SecureAS400) as400, GET_LIST_PGM, parm);
		} else {
			pc = new ProgramCall((AS400) as400, GET_LIST_PGM, parm);
		}

		// A failed call is raised with the server's message list.
		if (!pc.run()) {
			throw new AS400Exception(pc.getMessageList());
		}

		CharConverter cc = new CharConverter();

		byte[] data = parm[0].getOutputData();
		userList = new String[numUsers];
		// Offset steps by F_SIZE per entry, and trim drops the blank padding from the 10-character
		// name.
		for (int i = 0, offset = 0; i < userList.length; i++, offset += F_SIZE) {
			userList[i] = cc.byteArrayToString(data, offset, 10).trim();
		}

		// Now close the list to free up system resources
		closeList(as400, listHandle);

		return userList;
	}

	/**
	* Calls the list generation pgm
	* @return byte[] list id returned by open list api used to read the list data
	*/
	private synchronized byte[] getList(WrappedAS400 as400, String profile) throws Exception {

		// Eight parameters are always passed. A ninth, the profile converted to host text, is
		// added only when the profile is non-blank.
		byte[] profileBytes = null;
		int numParms = 8;
		// If there is a user profile to filter to, add a parm to the list call
		if (profile != null && profile.trim().length() > 0) {
			numParms = 9;
			profile = String.format("%-10s", profile.trim().toUpperCase(Locale.ROOT));
			if (as400 instanceof WrappedAS400Secure) {
				profileBytes = CharConverter.stringToByteArray((SecureAS400) as400, profile);
			} else {
				profileBytes = CharConverter.stringToByteArray((AS400) as400, profile);
			}

		}

		// Set up the parms for the list api call
		ProgramParameter[] parm = new ProgramParameter[numParms];

		//00 - Receiver Variable
		parm[0] = new ProgramParameter(0);

		//01 - Receiver Variable Length
		parm[1] = new ProgramParameter(BinaryConverter.intToByteArray(0));

		//02 - List Information
		parm[2] = new ProgramParameter(80);

		//03 - Number of Records to Return

		parm[3] = new ProgramParameter(BinaryConverter.intToByteArray(-1));

		//04 - Format Name, 05 - Selection Criteria, 06 - Group Profile Name
		if (as400 instanceof WrappedAS400Secure) {
			// Format, selection and group names are blank-padded to 10 characters before
			// conversion.
			parm[4] = new ProgramParameter(CharConverter.stringToByteArray((SecureAS400) as400, "AUTU0100"));
			parm[5] = new ProgramParameter(CharConverter.stringToByteArray((SecureAS400) as400, "*ALL      "));
			parm[6] = new ProgramParameter(CharConverter.stringToByteArray((SecureAS400) as400, "*NONE     "));
		} else {
			parm[4] = new ProgramParameter(CharConverter.stringToByteArray((AS400) as400, "AUTU0100"));
			parm[5] = new ProgramParameter(CharConverter.stringToByteArray((AS400) as400, "*ALL      "));
			parm[6] = new ProgramParameter(CharConverter.stringToByteArray((AS400) as400, "*NONE     "));
		}

		//07 - Error Code
		parm[7] = new ProgramParameter(BinaryConverter.intToByteArray(0));

		//08 - Optional - User Profile
		if (numParms == 9) {
			parm[8] = new ProgramParameter(profileBytes);
		}

		// Call the pgm to generate the list
		ProgramCall listPgm = null;
		if (as400 instanceof WrappedAS400Secure) {
			listPgm = new ProgramCall((SecureAS400) as400, LIST_API_PGM, parm);
		} else {
			listPgm = new ProgramCall((AS400) as400, LIST_API_PGM, parm);
		}

		if (!listPgm.run()) {
			throw new AS400Exception(listPgm.getMessageList());
		}

		// Returns the 80-byte list information. The user count is at offset 0 and the request
		// handle at offset 8.
		return parm[2].getOutputData();
	}

	/**
	* Calls the list close pgm
	*/
	private synchronized void closeList(WrappedAS400 as400, byte[] listData) throws Exception {

		// Set up the parms for closing the list
		ProgramParameter[] parm = new ProgramParameter[2];

		//00 - List Information
		parm[0] = new ProgramParameter(listData);

		//01 Error Code
		parm[1] = new ProgramParameter(new byte[8]);

		// Close the list to free up system resources
		ProgramCall closePgm = null;
		// Closing frees the list's resources on the server, and it needs the same handle the read
		// used.
		if (as400 instanceof WrappedAS400Secure) {
			closePgm = new ProgramCall((SecureAS400) as400, CLOSE_PGM, parm);
		} else {
			closePgm = new ProgramCall((AS400) as400, CLOSE_PGM, parm);
		}

		if (!closePgm.run()) {
			throw new AS400Exception(closePgm.getMessageList());
		}

	}

}
