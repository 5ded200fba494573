package com.elratia.common.core.license;

import com.elratia.common.core.encryption.EncryptUtil;
import com.elratia.common.core.util.ValidationHelper;

import java.io.IOException;

/**
 * This class reads a special version of a license key that includes point values, a key type and feature flags.
 * Directly derived from LicenseKey.
 *
 */
public class PointKey extends LicenseKey {
    private static final long serialVersionUID = -213207821777468155L;

    /**
     * This is not the standard platform default; it is used to convert the decoded bytes to a String
     */
    static final String DEFAULT_ENCODING = "ISO8859_1";

    /**
     * Sizes and offsets for fixed-location parts of encrypted key block.
     */
    public static final int ENC_KEY_LENGTH = 55;

    /**
     * Key type values interpreted from the field within the block
     */
    public static final int TRIAL_KEY = 0; // Trial license
    public static final int PERM_KEY = 1; // Permanent code
    public static final int ELA_KEY = 2; // ELA key

    /**
     * A PointKey built from fields keeps keyType 0, which is TRIAL_KEY, and flags 0 unless they
     * are set.
     */
    private int points;
    private int keyType;
    private byte flags;

    /**
     * Creates a blank PointKey. Used by createLicenseKey().
     */
    public PointKey() {}

    /**
     * Create a PointKey based on the parsed & decrypted arguments.
     *
     * @param productCode - the product code for which this license is valid
     * @param hardwareCode - the hardware code for which this license is valid
     * @param whenExpires - the expiration (system) time in milliseconds GMT
     * @param points - the number of points that this license allocates, from zero to a millionish
     */
    public PointKey(String productCode, String hardwareCode, long whenExpires, int points) {
        // The checks are the same as LicenseKey's, plus the 0 to 999999 point range.
        setProductCode(productCode);
        setHardwareCode(hardwareCode);
        setExpirationDate(whenExpires);
        setPoints(points);
    }

    /**
     * Creates a new PointKey from the provided encrypted String and an EncryptUtil instance.
     *
     * @return a PointKey
     * @throws IOException if the provided key is invalid
     */
    public static PointKey createLicenseKey(String encryptedKey, EncryptUtil encryptUtil) throws IOException {
        PointKey newKey = new PointKey();
        newKey.setEncryptedKey(encryptedKey, encryptUtil);
        return newKey;
    }

    /**
     * Get the number of point value of this license key
     *
     * @return the numeric point value
     */
    public int getPoints() {
        return points;
    }

    /**
     * Set the number of point value of this license key <b>Programmatic only </b> - no provision to include this value
     * in real-world license keys
     *
     * @param points the numeric point value
     */
    public void setPoints(int points) {
      // Range check to ensure things don't get out of hand
      if (points >= 0 && points <= 999999)
        this.points = points;
      else
        throw new IllegalArgumentException("Invalid point value");
    }

    /**
     * Get the type of key this is as a numeric
     *
     * @return which type of key this is
     */
    public int getKeyType() {
        return keyType;
    }

    /**
     * Set the type of key as a numeric <b>Programmatic only </b>
     *
     * @param keyType which type of key this is
     */
    public void setKeyType(int keyType) {
        // Parsing always passes a value from 0 to 2 because it takes the value modulo 3.
        if (keyType >= 0 && keyType <= 2)
            this.keyType = keyType;
        else
            throw new IllegalArgumentException("Invalid type");
    }

    /**
     * Get the per-product "feature flag" values associated with this key
     *
     * @return the bit-mapped flags for this key
     */
    public byte getFlags() {
        return flags;
    }

    /**
     * Sets the feature flags field for this key; negative values are rejected. <b>Programmatic only </b>
     *
     * @param flags the bit mapped values to be set
     */
    public void setFlags(byte flags) {
        // A Java byte is signed, so 0x80 to 0xFF arrive as negative values. Only 0 to 127 are
        // accepted.
        int adjusted = flags;
        if (adjusted < 0 ) {
          throw new IllegalArgumentException("Invalid value: " + Integer.toHexString(flags));
        }
        this.flags = flags;
    }

    /**
     * This is a re-implementation of the case-specific overloaded member in the LicenseKey superclass.
     *
     * Creates a LicenseKey object from an encrypted string.
     *
     * @param encodedKey the encrypted license key, as a base32 encoded String.
     * @param decoder an instance of an EncryptUtil used to factor in the special initialization string needed by the
     *        encryption.
     * @throws IOException if the license key is incorrect or corrupt.
     */
    @Override
    public void setEncryptedKey(String encodedKey, EncryptUtil decoder) throws IOException {
        if (decoder == null) {
            throw new NullPointerException("The encryption utilities passed in were null.");
        }

        ValidationHelper.checkForNull("License", encodedKey);

        // This get rid of any whitespace and "wrapping" that occurs in e-mail,
        // unfortunately.
        String cleanedKey = EncryptUtil.cleanBeforeDecode(encodedKey);

        // If the key contains a checksum, check it
        if (cleanedKey.length() == ENC_KEY_LENGTH) {
            // Uses LicenseKey.verifyChecksum, which is fixed to 55 characters, the same as
            // ENC_KEY_LENGTH.
            if (!verifyChecksum(cleanedKey))
                throw new IOException("Checksum failed.");
            cleanedKey = cleanedKey.substring(0, ENC_KEY_LENGTH - 3);
        }

        // Decode it!
        byte[] b = null;
        try {
            b = decoder.decodeBase32ToBinary(cleanedKey);
        } catch (Exception ex) {
            IOException ioex = new IOException("Unable to decode the license key");
            ioex.initCause(ex);
            throw ioex;
        }

        // Note another departure from the superclass, which uses UTF-8 here
        String decodedKey = new String(b, DEFAULT_ENCODING);
        // ISO8859_1 maps every byte to exactly one char from 0 to 255. Unlike the superclass, no
        // high characters are stripped, so the flag byte above 128 survives.
        StringBuffer sb = new StringBuffer(decodedKey);
        if (sb.length() < 15) {
            throw new IOException("Decoded key length too small.");
        }

        // Set the hardware code directly
        decodedKey = sb.toString();
        // The hardware code is again the first 10 characters. At least 9 more are needed for the
        // product scan below.
        setHardwareCode(decodedKey.substring(0, 10));
        decodedKey = decodedKey.substring(10);
        // Make it match the string...
        sb.delete(0, 10);

        // Now, the three characters that mean the product code (they are upper-case letters in limited ranges)
        StringBuffer code = new StringBuffer();
        // Scan positions 8 down to 0, pulling out the upper-case letters
        for (int i = 8; i > -1; i--) {
            // Only the first 9 positions after the hardware code are scanned. Letters further on
            // stay in the buffer, and fewer than 9 characters throw
            // StringIndexOutOfBoundsException.
            char c = sb.charAt(i);
            if (c >= 'A' && c <= 'Z') {
                code.append(c);
                sb.deleteCharAt(i);
            }
        }
        setProductCode(code.reverse().toString());

        // next, the expiration date from six digits, in units of DIVISOR
        try {
            // Exactly six characters after the letters are removed. For example, "000123" gives
            // 123 * DIVISOR. A non-digit gives IOException.
            long whenExpires = Long.parseLong(sb.substring(0, 6)) * DIVISOR;
            // A negative date is clamped to the "dawn of time"
            if (whenExpires < 0)
                whenExpires = 0;
            setExpirationDate(whenExpires);
        } catch (NumberFormatException ex) {
            throw new IOException("Bad data within encoded key.");
        }

        sb.delete(0, 6);
        // Next, get a numeric value to be placed in the "modulus three" equivalence class
        int lictype = sb.charAt(0);
        // The raw char code modulo 3. For example, '1' (49) gives 1, PERM_KEY, and 'A' (65) gives
        // 2, ELA_KEY.
        setKeyType(lictype % 3);
        sb.delete(0, 1);

        /*
         * Any characters above '9' precede the point digits; one with the high bit set carries the feature flags.
         */
        while (sb.charAt(0) > '9') {
            // Each character above '9' is consumed until a digit appears. An exhausted buffer
            // throws StringIndexOutOfBoundsException.
            int i = sb.charAt(0);
            if (i > 128) {
                i = i & 0x7f; // Turn off the always-set spacer bit
                // Keeps the low 7 bits. For example, 0x85 gives flags 0x05, so parsed flags are
                // never negative.
                flags = (byte)i;
            }
            sb.deleteCharAt(0);
        }

        // At this point, whatever is left in the buffer starts with a sequence of digits that represent (most-significant first for reading) the numeric
        // point value.
        int end = 0; // Will be the position in the stream immediately after the digit sequence
        // The point value is the longest run of leading digits. For example, "001234X" gives 1234.
        for (end = 0; end < sb.length(); end++) {
            if (!Character.isDigit(sb.charAt(end)))
              break;
        }
        // An empty digit run makes Integer.parseInt throw NumberFormatException, which is not
        // converted to IOException here.
        String pointString;
        if (end == sb.length()) {
            pointString = sb.toString();
        } else {
            pointString = sb.substring(0, end);
        }
        // Range (0-999999) is checked within setPoints below
        int points = Integer.parseInt(pointString);
        setPoints(points);
        for (int i = 0; i < end; i++)
            sb.deleteCharAt(0);
    }

    /**
     * Returns the string representation of this key; like the superclass version except it adds fields
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        sb.append(' ');
        sb.append(points);
        sb.append(" points");
        // A blank PointKey reports a trial license because keyType defaults to TRIAL_KEY.
        switch (keyType)
        {
          case TRIAL_KEY:
            sb.append(", Trial license");
            break;
          case PERM_KEY:
            sb.append(", Perm code");
            break;
          case ELA_KEY:
            sb.append(", ELA key");
            break;
          default:
            sb.append(", unknown type");
            break;
        }
        sb.append(", flags=0x");
        sb.append(Integer.toHexString(flags)) ;
        return sb.toString();
    }

}
