package com.elratia.network.access.as400;

import com.elratia.common.as400.access.AbstractProgramCallManager;
import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400Secure;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.network.core.dm.ValidateHostAM;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.data.PcmlException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Calls RBN894 with a random seed. The host is accepted only when the returned key equals
 * decodeHandshake(seed) and the return value is not "0".
 */
public final class ValidateHostAMAS400 extends AbstractProgramCallManager implements ValidateHostAM {

	// Locals
	public static final String PGM_NAME = "RBN894";

	// Logger
	private static Logger logger = LogManager.getLogger(ValidateHostAMAS400.class);

	// Fields
	private static final String PCML_FILE = ValidateHostAMAS400.class.getName();

	private static final String SEED = "RBN894.SEED";
	private static final String RTNKEY = "RBN894.RTNKEY";
	private static final String RTNVAL = "RBN894.RTNVAL";
	private static final String MSG_TEXT = "RBN894.MSGTEXT";
	private static final String SILENT_MODE = "RBN894.SILENTMODE";
	
	private String messageText = "";
	
	public static final long MAX_SEED = 999999999999L;
	
	public ValidateHostAMAS400(String pool, String networkLibrary) throws PcmlException {
		super(
		PCML_FILE,
		pool,
		networkLibrary);
		setName("NETWORK.ValidateHostAM");
	}

	/**
	 * This type of call is the main call made to the host program to validate
	 * the license for the host it was called on.
	 * @return boolean - true if the host is validated, false if it is not.
	 * @exception ActionFailedException
	 */
	@Override
	public boolean validateHost() throws ActionFailedException {
		WrappedAS400 as400 = null;
		boolean rc = false;
		boolean isValid = false;
		
		// 
		// 1. Generate a random seed to send to the host program.
		// 2. Generate the key to compare against the return 
		//    key from the host program.
		// 3. If the keys match, the host is valid.
		//
		
		// Create a valid seed to send to the host program.
		long seedToUse = generateRandomSeed();

		long ourKey = -1;
		long yourKey = -2;

		// Used to store the return code from the host.
		String returnValue = "00000";

		try {
			// Borrowed inside the try, so a failed borrow is also reported as
			// ActionFailedException. For the same reason, the finally block checks for null.
			as400 = borrowConnection();

			// Make the call
			synchronized (pcml) {
				// pcml is shared by every caller of this instance, so every step from setSystem to
				// reading the results stays under the lock.
				if (as400 instanceof WrappedAS400Secure)
					pcml.setSystem((SecureAS400)as400);
				else
					pcml.setSystem((AS400)as400);
				pcml.setPath(PGM_NAME, "/QSYS.lib/" + productLibrary + ".lib/" + PGM_NAME + ".pgm");
				// Set up parameter list.
				pcml.setValue(SEED, makeFullString(seedToUse));
				// RTNKEY is reset before every call, so the key read afterwards belongs to this
				// call. Seed and key are sent as 12-digit zero-padded strings.
				pcml.setValue(RTNKEY, makeFullString(0));
				pcml.setValue(RTNVAL, "00000");
				pcml.setValue(MSG_TEXT, "");
				pcml.setValue(SILENT_MODE, "0");

				// Call Program and check for errors. All messages returned by the host.
				rc = pcml.callProgram(PGM_NAME);

				// A false return is turned into ActionFailedException, and the generic catch below
				// wraps it once more with the same text.
				if (!rc) {
					// An error occurred so we should let the client know.
					String errorText = ("Error calling validate host license program");
					logger.debug(errorText);
					throw new ActionFailedException(errorText, null);
				}

				// Get the key returned from the host.
				Object returnKey = pcml.getValue(RTNKEY);
				// The short-key check only logs. A null or non-numeric key makes the next line
				// throw, and the generic catch turns that into ActionFailedException.
				if (returnKey == null || returnKey.toString().length() < 12)
					logger.debug("Bad return value encountered from host license validation");

				yourKey = Long.parseLong(returnKey.toString());
				// Get the return code from the host.
				returnValue = pcml.getValue(RTNVAL).toString();
				// Retrieve the message if it exists.
				Object msg = pcml.getValue(MSG_TEXT);
				// Blank text leaves messageText unchanged, so it keeps the text from the previous
				// call on this instance.
				if (msg != null && msg.toString().trim().length() > 0)
					messageText = msg.toString().trim();

				// Compare the keys from the call and return true or false if valid.
				isValid = isValid(yourKey, returnValue, seedToUse);
			}
		}
		catch (PcmlException ex) {
			String errorText = ("PCML Error calling validate host license program");
			logger.debug(errorText);
			throw new ActionFailedException(errorText, ex);
		}
		catch (Exception ex) {
			String errorText = ("Error calling validate host license program");
			logger.debug(errorText, ex);
			throw new ActionFailedException(errorText, ex);
		}
		finally {
			if (as400 != null) {
				// Done with connection so release it back to our pool.
				releaseConnection(as400);
				as400 = null;
			}
		}
		return isValid;

	}
	/**
	 * Convert the seed to a 12 character String, padded with leading zeros.
	 * @param seedToUse
	 * @return The String representation of the 12 digit number.
	 */
	private String makeFullString(long seedToUse) {
		// Pads with zeros, then keeps the last 12 characters, e.g. 42 gives "000000000042". Seeds
		// never exceed 12 digits, so nothing is cut off.
		String zeros = "000000000000";
		String fullString = zeros + seedToUse;
		int len = fullString.length();
		int retVal = len - 12;
		return fullString.substring(retVal);
	}
	/**
	 * Returns true if the handshake key and return value match expected values, false if they do not match.
	 * Both the key and return value must be valid to be a valid host in use.
	 * @param yourKey long
	 * @param returnValue String
	 * @param seedToUse long
	 * @return boolean
	 */
	private boolean isValid(
		long yourKey,
		String returnValue,
		long seedToUse) {

		// Only the exact string "0" rejects without comparing keys. Any other return value goes on
		// to the key check.
		if (returnValue.equals("0")) {
			//
			// The return value is 0 which indicates the host is not valid no matter
			// what the handshake value returned.
			//
			return false;
		}
		
		// Generate our value to compare against yourKey
		long handShakeValue = decodeHandshake(seedToUse);
		if (yourKey != handShakeValue)
			logger.debug("The hand shake value does not match.");
		return (yourKey == handShakeValue);
	}
	/**
	 * Returns the message text from the last validation, never null.
	 */
	@Override
	public String getMessageText() {
		if (messageText == null || messageText.trim().length() < 1) {
			messageText = "";
		}
		return messageText;
	}
	/**
	 * Generate a seed to use as a valid random number to send to the host program.
	 * @return The random number.
	 */
	public static long generateRandomSeed() {
		
		long seed = 0;
		
		do {
			// Math.random() is in [0, 1), so the product lies in 0 to 999999999999. The loop keeps
			// that range so decodeHandshake never rejects the seed.
			seed = (long) (Math.random() * 1000000000000.0d);
		} while (seed > MAX_SEED || seed < 0);
		
		if (logger.isTraceEnabled()) {
			logger.trace("The seed to use was: " + seed);
		}
		return seed;
	}
	/**
	 * This is the handshake algorithm.  Based on the seed provided, the
	 * handshake value is returned which should match what is returned
	 * by the host program.  If the two values do not match, the host
	 * was not valid.
	 * @param seed long
	 * @return long The handshake value which should match what is returned from
	 * the host.
	 */
	public static long decodeHandshake(long seed) {
		
		//
		// The random numbers used to hide the structure
		//
		long hc_seed1 = 739416;
		long hc_seed2 = 847109;
		long rtnKey = 0;
		long workSeed = 0;

		//
		// Verify that the seed is not out of range.
		//
		if (seed > MAX_SEED) {
			// The host program computes the same value, so any change to this method must be
			// matched there or every validation fails. Only 0 to MAX_SEED fits the 12-digit loop
			// below.
			throw new IllegalArgumentException("Seed exceed maximum value.");
		}
		if (seed < 0) {
			throw new IllegalArgumentException("Seed cannot be less than 0.");
		}

		//
		// Read through the seed and replace the even numerics with their reduced version.
		//
		long newSeed = 0;
		long digitIndex = 1;
		int digit = 0;

		workSeed = seed;
		// Reads the 12 low digits from right to left. It maps 2 to 6, 4 to 2, 6 to 8 and 8 to 4
		// and keeps the others, so newSeed also has at most 12 digits. Example: 24 becomes 62.
		for (int i = 0; i < 12; i++) {
			
			digit = (int)(workSeed % 10);
			workSeed /= 10;
			
			switch (digit) {
				case 2 : //x2 => 6
					digit = 6;
					break;
				case 4 : //x4 => 2
					digit = 2;
					break;
				case 6 : //x6 => 8
					digit = 8;
					break;
				case 8 : //x8 => 4
					digit = 4;
					break;
				default : break;
			}
			newSeed += (digitIndex * digit);
			digitIndex *= 10;
		}
		
		//
		// Now break the seed into two parts
		//
		long firstSix = (long)(newSeed / 1000000);
		
		long lastSix = (long)(newSeed % 1000000);

		//
		// Split the last six digits into three two-digit elements
		//
		int element1 = (int)lastSix / 10000;
		// Example: lastSix 123456 gives element1 12, element2 34 and element3 56.
		int element2 = (int)(lastSix / 100) % 100;
		int element3 = (int)lastSix % 100;
		long randomA = 0;
		int sumA = 0;
		
		long workA = newSeed;
		while (workA > 0) {
			sumA += (int)(workA % 10);
			workA /= 10;
		}
		
		randomA = (sumA + 1) * hc_seed1;
		
		long randomB = (element1 + element2 + element3) * hc_seed2;
		long randomC = 1;
		// Zero elements are skipped rather than multiplied in, so randomC is never 0. If all three
		// are zero, it stays 1.
		if (element1 != 0) {
			randomC = element1;
		}
		if (element2 != 0) {
			randomC *= element2;
		}
		if (element3 != 0) {
			randomC *= element3;
		}

		// calcKey is always positive because randomA is at least hc_seed1, so the reversal below
		// always runs. Reversal drops trailing zeros, e.g. 1200 gives 21.
		long calcKey = randomA + randomB + randomC + firstSix + lastSix;

		// Reverse the return key once calculated.
		while (calcKey > 0) {
			rtnKey = (rtnKey * 10 + (calcKey % 10));
			calcKey /= 10;
		}
		if (logger.isTraceEnabled()) {
			logger.trace("The return value to use is: " + rtnKey);
		}

		return rtnKey;
	}
}
