package com.elratia.network.access.as400;

import com.elratia.common.as400.access.AbstractProgramCallManager;
import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400Secure;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.network.core.dm.UserProfileAM;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.data.PcmlException;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Calls RBN808 to change or reset the network password, and generates 8-character passwords with
 * SecureRandom.
 */
public class UserProfileAMAS400 extends AbstractProgramCallManager implements UserProfileAM {

	// Locals
	public static final String PGM_NAME = "RBN808";

	// Logger
	private static Logger logger = LogManager.getLogger(UserProfileAMAS400.class);

	// Fields
	private static final String PCML_FILE = UserProfileAMAS400.class.getName();

	private static final String TYPE_UPDATE = "1";
	private static final String TYPE_MANAGE = "2";

	// The Random class that the password will be generated from
	private Random random;

/**
 * PCML_FILE, this class's fully qualified name, is passed to the superclass as the PCML document
 * name.
 */
public UserProfileAMAS400(String nameOfPool, String networkLibrary) throws PcmlException {
	super(
	PCML_FILE,
	nameOfPool,
	networkLibrary);
	setName("NETWORK.UserProfileAM");
	// Use a cryptographically strong generator so that passwords are not predictable.
	random = new SecureRandom();
}
	@Override
	public void changeNetworkPassword() throws ResourceUnavailableException, ActionFailedException {
		
		WrappedAS400 as400 = borrowConnection();

		try {
			// pcml is shared by every caller of this instance. System, path, parameters and the
			// call all stay under this lock so another thread cannot swap them mid-call.
			synchronized (pcml) {
				if (as400 instanceof WrappedAS400Secure)
					pcml.setSystem((SecureAS400)as400);
				else
					pcml.setSystem((AS400)as400);
				pcml.setPath(PGM_NAME, "/QSYS.lib/" + getSuffix() + ".lib/" + PGM_NAME + ".pgm");
				// TYPE "1" is the only difference from resetNetworkPassword, which sends "2".
				pcml.setValue(PGM_NAME + ".TYPE", TYPE_UPDATE);

				doCall(PGM_NAME);
			}
		}
		catch (Exception ex) {
			// ResourceUnavailableException passes through unchanged. Any other exception is
			// wrapped in one, so callers see a single failure type.
			if (ex instanceof ResourceUnavailableException) {
				throw (ResourceUnavailableException)ex;
			} else {
				throw new ResourceUnavailableException("Error updating the Network Profile", ex);
			}
		} finally {
			// Runs on success and failure alike, so the borrowed connection always goes back to
			// the pool.
			releaseConnection(as400);
		}

	}
	@Override
	public void resetNetworkPassword() throws ResourceUnavailableException, ActionFailedException {
		
		WrappedAS400 as400 = borrowConnection();
		
		try {
			synchronized (pcml) {
				if (as400 instanceof WrappedAS400Secure)
					pcml.setSystem((SecureAS400)as400);
				else
					pcml.setSystem((AS400)as400);
				pcml.setPath(PGM_NAME, "/QSYS.lib/" + getSuffix() + ".lib/" + PGM_NAME + ".pgm");
				pcml.setValue(PGM_NAME + ".TYPE", TYPE_MANAGE);

				doCall(PGM_NAME);
			}
		}
		catch (Exception ex) {
			if (ex instanceof ResourceUnavailableException) {
				throw (ResourceUnavailableException)ex;
			} else {
				throw new ResourceUnavailableException("Error manageing the Network Profile", ex);
			}
		} finally {
			releaseConnection(as400);
		}

	}
	/**
	 * Create a password which is 8 characters in length and starts with a letter followed by
	 * the remaining 4 letters and 3 numbers in no particular order.
	 * @return The password
	 */
	public String generatePassword() {
		////////////////////////////////////////////////////////////////
		// 1. Create number and letter sets which will be used to store letters and numbers.
		// 2. Get a completly random item and save it to the applicable set.
		// 3. Get a randomly chosen letter and save it.
		// 4. Create an overall list of the remaining members and shuffle it.
		// 5. Iterate the overall list and create a String from the members.
		// 6. Return the String.
		////////////////////////////////////////////////////////////////

		// Create the letter and number sets which will be used to store the randomly generated items
		HashSet<Character> letterSet = new HashSet<Character>();
		HashSet<Character> numberSet = new HashSet<Character>();

		// Collect 5 distinct letters and 3 distinct digits from random character codes below 123
		while (letterSet.size() < 5 || numberSet.size() < 3) {
			// nextInt(123) yields codes 0 to 122, which covers '0'-'9', 'A'-'Z' and 'a'-'z'. Any
			// other code is neither digit nor letter and is skipped.
			char c = (char)random.nextInt(123);
			Character cObject = new Character(c);
			// Save the item to the appropriate set
			if (Character.isDigit(c)) { // It's a number so put it in the number set
				// Once a set is full, further picks of that kind are dropped. The sets also reject
				// repeats, so no character appears twice, and upper and lower case count as
				// different letters.
				if (numberSet.size() < 3) {
					numberSet.add(cObject);
				}
			} else if (Character.isLetter(c)) { // It's a letter
				// Save it in the letter set
				if (letterSet.size() < 5) {
					letterSet.add(cObject);
				}
			}
		}

		// Create the StringBuffer which will be used to create the password.
		StringBuffer sb = new StringBuffer();

		// Remove a randomly chosen letter from the set and append it to the StringBuffer
		ArrayList<Character> letterList = new ArrayList<Character>(letterSet);
		// HashSet order is not random, so the leading letter is picked by index. It is then
		// removed so it cannot appear again below.
		Character cObject = letterList.get(random.nextInt(letterList.size()));
		letterSet.remove(cObject);
		sb.append(cObject.charValue());

		// Combine the sets into a list and shuffle it.
		ArrayList<Character> allSet = new ArrayList<Character>();
		allSet.addAll(letterSet);
		allSet.addAll(numberSet);
		// Shuffling with the same SecureRandom puts the 4 remaining letters and 3 digits in random
		// order. The result is always 8 characters and always starts with a letter.
		Collections.shuffle(allSet, random);

		// Add each char to the StringBuffer
		Iterator<Character> iterator = allSet.iterator();
		while (iterator.hasNext()) {
			cObject = iterator.next();
			sb.append(cObject.charValue());
		}
		// Return the password as a String
		return sb.toString();
	}
}
