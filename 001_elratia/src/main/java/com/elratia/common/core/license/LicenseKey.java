package com.elratia.common.core.license;

import com.elratia.common.core.busobj.CommonVersionedObject;
import com.elratia.common.core.encryption.EncryptUtil;
import com.elratia.common.core.util.DateTranslator;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.core.xml.XMLSerializable;

import java.io.IOException;
import java.util.Date;
import java.util.TimeZone;

/**
 * Holds a product code, a 10-character hardware code and an expiration time. It can be built from
 * fields or parsed from a base-32 key string. The expiration is always stored rounded down to a
 * multiple of DIVISOR.
 */
public class LicenseKey extends CommonVersionedObject implements XMLSerializable {
    private static final long serialVersionUID = -213207821777468154L;

    /**
     * Constant used in calculating the encoded form of a date.
     */
    static final long DIVISOR = 10811194L;

    /**
     * A constant used for calculations of expiration dates.
     */
    static final long TWELVE_HOURS = 1000 * 60 * 60 * 12;

    // Length of a complete v3 license code (including checksum)
    private static final int LIC_CODE_LENv3  = 55;
    // Length of a complete v4 license code (including checksum)
    private static final int LIC_CODE_LENv4  = 75;

    /**
     * Milliseconds since the epoch. It always holds a multiple of DIVISOR because every write goes
     * through setExpirationDate.
     */
    private long expirationDate;
    private String hardwareCode;
    private String productCode;
    private String encryptedLicense;

    /**
     * Creates an "empty" LicenseKey.
     */
    public LicenseKey() {}

    /**
     * The setters validate as they run. A hardware code that is not exactly 10 characters, or a
     * product code with more than 3 letters or a non-letter, throws IllegalArgumentException.
     */
    public LicenseKey(String productCode, String hardwareCode, long whenExpires) {
        setProductCode(productCode);
        setHardwareCode(hardwareCode);
        setExpirationDate(whenExpires);
    }

    /**
     * Creates a LicenseKey object from an encrypted string.
     */
    public static LicenseKey createLicenseKey(String encryptedKey, EncryptUtil encryptUtil) throws IOException {
        LicenseKey newKey = new LicenseKey();
        newKey.setEncryptedKey(encryptedKey, encryptUtil);
        return newKey;
    }

    @Override
    public String[] doNotInvoke() {
        return (new String[] {"getExpirationDate", "getHardwareCode", "getProductCode"});
    }

    /**
     * Returns the expiration date of this LicenseKey.
     *
     * @return a long representing the expiration date, formatted via System.currentTimeMillis().
     */
    public long getExpirationDate() {
        return expirationDate;
    }

    /**
     * Returns the hardware code of this LicenseKey.
     *
     * @return the hardware code.
     */
    public String getHardwareCode() {
        return hardwareCode;
    }

    /**
     * Returns the key for this LicenseKey.
     *
     * @return the encrypted key from which this object was created.
     */
    public String getEncryptedKey() {
        return encryptedLicense;
    }

    /**
     * Returns the product code of this LicenseKey.
     *
     * @return a three letter product code.
     */
    public String getProductCode() {
        return productCode;
    }

    public void isExpiredSampleCode() {
        LicenseKey key = null;
        TimeZone tz = TimeZone.getDefault();
        long expireGMT = key.getExpirationDate();
        long nowGMT = System.currentTimeMillis();
        // Check what our local time offset is, add that to expire time
        long expireAtNoon = expireGMT + tz.getOffset(nowGMT) + TWELVE_HOURS;
        long localTime = nowGMT + tz.getOffset(nowGMT);
    }

    /**
     * Creates a LicenseKey object from an encrypted string.
     *
     * @param encodedKey the encrypted license key, as a base32 encoded String.
     * @param decoder an instance of an EncryptUtil used to factor in the special initialization string needed by the
     *        encryption.
     * @throws IOException if the license key is incorrect or corrupt.
     */
    public void setEncryptedKey(String encodedKey, EncryptUtil decoder) throws IOException {
        if (decoder == null) {
            throw new NullPointerException("The encryption utilities passed in were null.");
        }

        // Only a 55-character cleaned key is checksum-verified. Keys of any other length are
        // decoded as they are, with no checksum check.
        ValidationHelper.checkForNull("License", encodedKey);

        // This get rid of any whitespace and "wrapping" that occurs in e-mail,
        // unfortunately.
        String cleanedKey = EncryptUtil.cleanBeforeDecode(encodedKey);

        // If the key contains a checksum, check it
        if (cleanedKey.length() == LIC_CODE_LENv3) {
            if (!verifyChecksum(cleanedKey))
                throw new IOException("Checksum failed.");
            // Keeps the first 52 characters and drops the 3 checksum characters before base-32
            // decoding.
            cleanedKey = cleanedKey.substring(0, LIC_CODE_LENv3 - 3);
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
        // After the decode, every character at or above 126 is removed. The loop walks from the
        // end, so a deletion never shifts a character that has not been visited yet.
        String decodedKey = new String(b, "UTF-8");
        StringBuffer sb = new StringBuffer(decodedKey);
        for (int i = sb.length() - 1; i > -1; i--) {
            char c = sb.charAt(i);
            if (c >= 126) {
                sb.deleteCharAt(i);
            }
        }
        // Needs the 10 hardware characters plus at least 5 more once the stripping above is done.
        if (sb.length() < 15) {
            throw new IOException("Decoded key length too small.");
        }

        // Set the hardware code directly
        decodedKey = sb.toString();
        // From here on the setters change this object. A failure further down leaves it partly
        // updated, because the encrypted form is stored only after the date parses.
        setHardwareCode(decodedKey.substring(0, 10));
        decodedKey = decodedKey.substring(10);
        // Make it match the string...
        sb.delete(0, 10);

        // Now, the three characters that mean the product code
        StringBuffer code = new StringBuffer();
        // Every letter A-Z left after the hardware code is pulled out as product code. Scanning
        // from the end gathers them reversed, so they are reversed back below. More than 3 letters
        // makes setProductCode throw IllegalArgumentException rather than IOException.
        for (int i = sb.length() - 1; i > -1; i--) {
            char c = sb.charAt(i);
            if (c >= 'A' && c <= 'Z') {
                code.append(c);
                sb.deleteCharAt(i);
            }
        }
        setProductCode(code.reverse().toString());

        // and finally, the expiration date...
        try {
            // Whatever is left must be a plain integer in DIVISOR units. For example, "2" gives 2
            // * 10811194 = 21622388 ms. An empty remainder or a stray symbol becomes IOException.
            long whenExpires = Long.parseLong(sb.toString()) * DIVISOR;
            // A negative date is clamped to the "dawn of time"
            if (whenExpires < 0)
                whenExpires = 0;
            setExpirationDate(whenExpires);
        } catch (NumberFormatException ex) {
            throw new IOException("Bad data within encoded key.");
        }

        // It's good. Save it off as the encrypted key.
        this.encryptedLicense = cleanedKey;
    }

    /**
     * Sets the expiration date of this LicenseKey to when it expires. This method rounds the expiration date down to
     * a multiple of DIVISOR, because that is the granularity of the encrypted date. So, if you check this object's
     * getExpirationDate() after calling this method, it may not hold exactly the same value.
     *
     * @param when the date to set the expiration date to, formatted via System.currentTimeMillis().
     */
    public void setExpirationDate(long when) {
        // Integer division truncates. For example, 25000000 becomes 2 * 10811194 = 21622388. A
        // value between 0 and DIVISOR - 1 becomes 0.
        this.expirationDate = (when / DIVISOR) * DIVISOR;
    }

    /**
     * Sets the hardware code of this LicenseKey.
     *
     * @param hardwareCode the hardware code.
     */
    public void setHardwareCode(String hardwareCode) {
        // A null hardware code throws NullPointerException here. Codes taken from a decoded key
        // are always exactly 10 characters long.
        if (hardwareCode.length() != 10) {
            throw new IllegalArgumentException("The hardware "
                    + "code is invalid, it should be " + "exactly 10 characters long.");
        }
        this.hardwareCode = hardwareCode;
    }

    /**
     * Sets the product code of this LicenseKey.
     *
     * @param threeLetterCode a three letter product code.
     */
    public void setProductCode(String threeLetterCode) {
        // Null clears the code. An empty string passes the checks and is stored as "".
        if (threeLetterCode == null) {
            productCode = null;
            return;
        }

        // Products are three letter codes...
        if (threeLetterCode.length() > 3) {
            throw new IllegalArgumentException("The product code '" + threeLetterCode
                    + "' is invalid " + "because it contains more than 3 letters.");
        }
        // Lower case is accepted and stored in upper case. Lookups in LicenseKeyManager upper-case
        // their argument so that they match this.
        String uppercase = threeLetterCode.toUpperCase();
        for (int i = 0; i < uppercase.length(); i++) {
            char c = uppercase.charAt(i);
            if (c < 'A' || c > 'Z') {
                throw new IllegalArgumentException("The product code '" + threeLetterCode
                        + "' is invalid. " + "The character '" + c + "' is not allowed.");
            }
        }
        productCode = uppercase;
    }

    /**
     * Writes out a String representation of this LicenseKey, suitable for logging and other informational display.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(getProductCode());
        sb.append(' ');
        sb.append(getHardwareCode());
        sb.append(' ');
        long l = getExpirationDate();
        // Always formatted in GMT, whatever the default time zone is. A null product code is
        // appended as "null".
        sb.append(DateTranslator.formatDateTime(new Date(l), TimeZone.getTimeZone("GMT")));
        return sb.toString();
    }

    /**
     * Expects a key that cleans to at least 52 characters. Anything shorter makes substring throw
     * StringIndexOutOfBoundsException. The last 3 characters are compared against the checksum of
     * the first 52.
     */
    public static boolean verifyChecksum(String s) {
        String cleanedS = EncryptUtil.cleanBeforeDecode(s);
        String allegedChecksum = cleanedS.substring(LIC_CODE_LENv3 - 3);
        cleanedS = cleanedS.substring(0, LIC_CODE_LENv3 - 3);
        String realChecksum = generateChecksum(cleanedS);
        return realChecksum.equals(allegedChecksum);
    }

    // Generates a checksum based on String content
    static String generateChecksum(final String expireString) {
        ValidationHelper.checkForNullAndBlank("String", expireString);
        // Sums the char codes. For example, a sum of 40000 becomes 40000 & 0x7FFF = 7232, which in
        // base 32 is 7*1024 + 2*32 + 0, so "720".
        int checksum = 0;
        for (int i = 0; i < expireString.length(); i++) {
            checksum += (int) expireString.charAt(i);
        }
        // 0x7FFF = 32767 is below 32^3, so the base-32 form never has more than three digits.
        checksum = checksum & 0x7FFF; // Reduce to 15 bits
        String cs = Integer.toString(checksum, 32).toUpperCase();
        return EncryptUtil.cleanAfterEncode(cs);
    }
}
