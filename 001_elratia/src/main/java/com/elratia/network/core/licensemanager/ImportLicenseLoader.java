package com.elratia.network.core.licensemanager;

import com.elratia.common.core.busobj.InstalledProduct;
import com.elratia.common.core.util.Convert;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is responsible for parsing an 'Import License' file and creating an ImportLicenseList object representing the information contained in the file.
 */
public class ImportLicenseLoader {

    public static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ImportLicenseLoader.class);
    private static Logger logger = LogManager.getLogger(ImportLicenseLoader.class);

    // Comment character when at the beginning of a line (the entire line just gets ignored).
    public static final String COMMENT_CHAR = "*";

    // Constants for the Identifiers in an IMLFile.
    public static final String ID_FileDate = "FILE_DATE";
    public static final String ID_Lic_Prd = "PRODUCT";
    public static final String ID_Lic_PrdCode = "PRODUCT_CODE";
    public static final String ID_Lic_HardwareKey = "HARDWARE_KEY";
    public static final String ID_Lic_Format = "LICENSE_FMT";
    public static final String ID_Lic_Type = "LICENSE_TYPE";
    public static final String ID_Lic_Code = "LICENSE_CODE";
    public static final String ID_Lic_Expires = "EXPIRES";

    // Constants for possible values of the License Fmt property.
    public static final String FORMAT_ISERIES_40 = String.valueOf(0);
    public static final String FORMAT_ISERIES_55 = String.valueOf(1);
    public static final String FORMAT_ISERIES_75 = String.valueOf(4);
    public static final String FORMAT_MULTIPLATFORM = String.valueOf(2);
    public static final String FORMAT_MALCOLM = String.valueOf(3);

    // Constants for possible values of the Type property.
    public static final String TYPE_PERM = String.valueOf(0);
    public static final String TYPE_TEMP_GENERIC = String.valueOf(1);
    public static final String TYPE_TEMP_SYS_SPECIFIC = String.valueOf(2);

    /**
     * Manual entry point that loads one fixed local path and prints any failure; it exits the JVM
     * with status 0 whether or not the load succeeded.
     */
    public static void main(String[] args) {
        File impFile = new File("C:\\Documents and Settings\\exampleuser\\Desktop\\HS Licenses.hsl");
        try {
            ImportLicenseLoader.loadLicenseList(impFile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        System.exit(0);
    }

    /**
     * This is the method used to actually load an ImportLicenseList from an import file. Parsing the file as well as the license strings themselves are the responsibility of this method. 
     * After this method successfully runs then the LC data is ready to be imported. This method will not connect to the master, and will not verify with the master that any of
     * the data is valid.
     * @param licFile a non-null File directly pointing to an import license file on the local system.
     * @return the ImportLicneseList for this file.
     * @throws LicenseLoaderException if an error occurs loading the file or anything invalid is encountered.
     */
    public static ImportLicenseList loadLicenseList(File licFile) throws LicenseLoaderException {
        // A fresh instance per call keeps each load independent of any other load.
        ImportLicenseLoader loader = new ImportLicenseLoader();
        return loader.loadLicenseFile(licFile);
    }

    /**
     * Blocked constructor.
     */
    private ImportLicenseLoader() {
    }

    /**
     * The main entry point for the class. The actual processing taskes place here. 
     * @return valid import license list derived from the file.
     * @throws LicenseLoaderException when any error occurs.
     */
    protected ImportLicenseList loadLicenseFile(File licFile) throws LicenseLoaderException {

        // Validation runs before any stream is opened, so a missing, unreadable or directory path
        // fails with its specific message rather than a generic read error.
        validateLicenseFile(licFile);
        ImportLicenseList iLicList = loadLicenses(licFile);
        return iLicList;
    }

    /**
     * Performs validation on the import file itself to ensure all pre-requisites are met prior to starting any processing.
     * @throws LicenseLoaderException if the file does not meet the requirements.
     */
    protected void validateLicenseFile(File licFile) throws LicenseLoaderException {

        if (licFile == null) {
            throw new LicenseLoaderException(rbh.getMsg("import_file_null"));
        }

        // Check we have something in the path.
        if (licFile.getAbsolutePath().trim().length() == 0) {
            throw new LicenseLoaderException(rbh.getMsg("blank_file_path"));
        }

        // Check that file exists.
        if (!licFile.exists()) {
            throw new LicenseLoaderException(rbh.getMsg("import_file_not_exist", licFile.getAbsolutePath()));
        }

        // Check that the file is not a directory or a special type file.
        if (!licFile.isFile()) {
            if (licFile.isDirectory()) {
                throw new LicenseLoaderException(rbh.getMsg("import_file_is_directory", licFile.getAbsolutePath()));
            } else {
                throw new LicenseLoaderException(rbh.getMsg("import_file_not_file", licFile.getAbsolutePath()));
            }
        }

        // Check that we can read the file.
        try {
            // canRead() can itself throw SecurityException under a security manager, which is why
            // it sits inside this try.
            if (!licFile.canRead()) {
                // We're not allowed to read the file.
                throw new LicenseLoaderException(rbh.getMsg("import_file_cannot_read", licFile.getAbsolutePath()));
            }
        } catch (SecurityException secEx) {
            // We're not allowed to read the file.
            throw new LicenseLoaderException(rbh.getMsg("import_file_security", licFile.getAbsolutePath()), secEx);
        }
    }

    /**
     * Performs the actual parsing of the file and validation of the import license file contents.
     * @return an ImportLicneseList object with all import licenses contained in the file.
     * @throws LicenseLoaderException when an error is encountered during processing.
     */
    protected ImportLicenseList loadLicenses(File licFile) throws LicenseLoaderException {

        ImportLicenseList iLicList = new ImportLicenseList();
        // Licenses will be placed in this bucket until we've hit the end of the list.
        ArrayList<ImportLicense> licenseAL = new ArrayList<ImportLicense>();

        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader bfr = null;
        try {
            is = new FileInputStream(licFile);
            // The reader uses the platform default charset, so non-ASCII text in descriptions or
            // codes decodes differently from one machine to another.
            isr = new InputStreamReader(is);
            bfr = new BufferedReader(isr);

            boolean done = false;
            int lineCounter = 0;
            String line;
            String foundID;
            String value;

            // Loop through each line of text and use a state machine to build the file record.
            // First we're looking for the Date. Then the product description of the license (roughly) followed by the license data. Once all lines have been read then its validated.
            // If anything is not right then throw an exception.
            String nextID = ID_FileDate;
            ImportLicense importLicense = null;

            NumberFormat nf = NumberFormat.getInstance();
            // Pads line numbers in the debug log to six digits, so line 42 is logged as "000042".
            nf.setMinimumIntegerDigits(6);
            nf.setGroupingUsed(false);

            do {
                line = bfr.readLine();
                if (line == null) {
                    done = true;
                } else {
                    // Blank and comment lines are still counted, so the numbers in error messages
                    // match the physical lines of the file.
                    lineCounter++;
                    logger.debug(nf.format(lineCounter) + ": " + line);
                    LicenseInputLine lil = new LicenseInputLine(line, lineCounter);
                    if (!lil.isBlank() && !lil.isComment()) {
                        try {
                            foundID = lil.getIdentifier();
                            value = lil.getValue();

                            // Does this value match the String constant we expect?
                            if (!foundID.equals(nextID)) {
                                throw new LicenseLoaderException(rbh.getMsg("invalid_id", foundID, String.valueOf(lineCounter), nextID));
                            }

                            if (foundID.equals(ID_FileDate)) {
                                // Import file created on <date>

                                try {
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss.SSS");
                                    Date crtDate = sdf.parse(value);
                                    iLicList.setGenerateDate(crtDate);
                                    nextID = ID_Lic_Prd;
                                } catch (Exception ex) {
                                    throw new LicenseLoaderException(rbh.getMsg("invalid_file_date", value), ex);
                                }

                            } else if (foundID.equals(ID_Lic_Prd)) {
                                // A PRODUCT line always starts a new license object; the fields
                                // that follow are filled into this object until EXPIRES adds it to
                                // the list.
                                importLicense = new ImportLicense();
                                importLicense.setDescription(value);
                                nextID = ID_Lic_PrdCode;

                            } else if (foundID.equals(ID_Lic_PrdCode)) {
                                // The message is built first so the three failure paths below (not
                                // a number, less than 1, unknown product) all report the same
                                // text.
                                String errMsg = rbh.getMsg("invalid_product_code", value, String.valueOf(lineCounter));
                                // PRODUCT_CODE
                                int prodID;
                                try {
                                    prodID = Integer.parseInt(value);
                                } catch (NumberFormatException pex) {
                                    throw new LicenseLoaderException(errMsg);
                                }

                                if (prodID < 1) {
                                    throw new LicenseLoaderException(errMsg);
                                }

                                try {
                                    // The lookup only checks that the product ID is known; any
                                    // exception from it rejects the code. The name itself is used
                                    // only for logging.
                                    String prdName = InstalledProduct.getDescription(prodID);
                                    logger.debug("Processing License code for: " + prdName);
                                } catch (Exception ex) {
                                    // The product ID wasn't found in the installed products file.
                                    throw new LicenseLoaderException(errMsg);
                                }

                                // importLicense is never null here, because the state machine only
                                // reaches PRODUCT_CODE after a PRODUCT line.
                                importLicense.setProductID(prodID);

                                nextID = ID_Lic_HardwareKey;
                            } else if (foundID.equals(ID_Lic_HardwareKey)) {
                                // The hardware key must be given.
                                if (value.length() == 0) {
                                    throw new LicenseLoaderException(rbh.getMsg("blank_hardware_id", String.valueOf(lineCounter)));
                                }

                                importLicense.setHardwareKey(value);

                                // Update the state machine to look for the next value.
                                nextID = ID_Lic_Format;

                            } else if (foundID.equals(ID_Lic_Format)) {
                                // Formats are compared as exact strings, so "01" or "1.0" is
                                // rejected even though it is numerically equal. The integer stored
                                // matches the digit in the constant.
                                if (value.length() == 0) {
                                    throw new LicenseLoaderException(rbh.getMsg("blank_license_format", String.valueOf(lineCounter)));
                                } else if (value.equals(FORMAT_ISERIES_40)) {
                                    importLicense.setLicenseFormat(0);
                                } else if (value.equals(FORMAT_ISERIES_55)) {
                                    importLicense.setLicenseFormat(1);
                                } else if (value.equals(FORMAT_ISERIES_75)) {
                                    importLicense.setLicenseFormat(4);
                                } else if (value.equals(FORMAT_MULTIPLATFORM)) {
                                    importLicense.setLicenseFormat(2);
                                } else if (value.equals(FORMAT_MALCOLM)) {
                                    importLicense.setLicenseFormat(3);
                                } else {
                                    throw new LicenseLoaderException(rbh.getMsg("invalid_license_format", value, String.valueOf(lineCounter)));
                                }

                                // Update the state machine to look for the next value.
                                nextID = ID_Lic_Type;
                            } else if (foundID.equals(ID_Lic_Type)) {
                                if (value.length() == 0) {
                                    throw new LicenseLoaderException(rbh.getMsg("blank_license_type", String.valueOf(lineCounter)));
                                } else if (value.equals(TYPE_PERM)) {
                                    importLicense.setLicenseType(0);
                                } else if (value.equals(TYPE_TEMP_GENERIC)) {
                                    // Generic temporary licenses are recognised but refused. Only
                                    // permanent (0) and system-specific temporary (2) licenses get
                                    // through.
                                    throw new LicenseLoaderException(rbh.getMsg("license_type_not_supported", String.valueOf(lineCounter)));
                                } else if (value.equals(TYPE_TEMP_SYS_SPECIFIC)) {
                                    importLicense.setLicenseType(2);
                                } else {
                                    throw new LicenseLoaderException(rbh.getMsg("license_type_invalid", value, String.valueOf(lineCounter)));
                                }

                                // Update the state machine to look for the next value.
                                nextID = ID_Lic_Code;
                            } else if (foundID.equals(ID_Lic_Code)) {
                                if (value.length() == 0) {
                                    throw new LicenseLoaderException(rbh.getMsg("blank_license_code", String.valueOf(lineCounter)));
                                } else if (importLicense.getLicenseFormat() == 0) {
                                    if (value.length() != 55) {
                                        throw new LicenseLoaderException(rbh.getMsg("license_code_55_chars", String.valueOf(lineCounter)));
                                    }
                                } else if (importLicense.getLicenseFormat() == 1) {
                                    if (value.length() != 55) {
                                        throw new LicenseLoaderException(rbh.getMsg("license_code_55_chars", String.valueOf(lineCounter)));
                                    }
                                } else if (importLicense.getLicenseFormat() == 4) {
                                    // Check that value.length() == 75 here.
                                    if (value.length() != 75) {
                                        throw new LicenseLoaderException(rbh.getMsg("license_code_75_chars", String.valueOf(lineCounter)));
                                    }
                                } else if (importLicense.getLicenseFormat() == 3) {
                                    // Check that value.length() == 16 here.
                                    if (value.length() != 16) {
                                        throw new LicenseLoaderException(rbh.getMsg("license_code_16_chars", String.valueOf(lineCounter)));
                                    }
                                } else if (importLicense.getLicenseFormat() == 2) {
                                    if (value.length() != 55) {
                                        throw new LicenseLoaderException(rbh.getMsg("license_code_55_chars", String.valueOf(lineCounter)));
                                    }
                                } else if (importLicense.getLicenseFormat() == 0) {
                                    if (value.length() != 40) {
                                        throw new LicenseLoaderException(rbh.getMsg("license_code_40_chars", String.valueOf(lineCounter)));
                                    }
                                }

                                // Format should match license format.
                                importLicense.setLicenseCode(value);

                                // Update the state machine to look for the next value.
                                nextID = ID_Lic_Expires;

                            } else if (foundID.equals(ID_Lic_Expires)) {
                                // Optional - must be a valid date, if value given.
                                Calendar expDate = null;
                                // An empty EXPIRES value is allowed, but the EXPIRES line itself
                                // must still be present to close the license.
                                if (value.length() > 0) {
                                    try {
                                        expDate = Convert.getDate(value);
                                    } catch (Exception ex) {
                                        throw new LicenseLoaderException(rbh.getMsg("invalid_exp_date_format", String.valueOf(lineCounter)), ex);
                                    }
                                }

                                // Type 2 licenses must have an expiration date. For any other type
                                // a date that parses is dropped, but one that fails to parse has
                                // already raised an error above.
                                if (importLicense.getLicenseType() == 2) {
                                    // has to be an expiration date or throw an exception.
                                    if (expDate == null) {
                                        throw new LicenseLoaderException(rbh.getMsg("exp_date_required", String.valueOf(lineCounter)));
                                    }
                                    importLicense.setExpirationDate(expDate.getTimeInMillis());
                                } else {
                                    // Permanent license types don't need an expiration date. If one is set then we'll ignore it.
                                    if (expDate != null) {
                                        logger.debug("Ignoring expiration date in line number " + lineCounter + ".");
                                    }
                                }

                                // We've reached the end of this import license so let's add it to the list.
                                licenseAL.add(importLicense);

                                // Update the state machine to look for the next value.
                                nextID = ID_Lic_Prd;
                            } else {
                                // Unknown ID value in the file.
                                throw new LicenseLoaderException(rbh.getMsg("unknown_id", foundID, String.valueOf(lineCounter)));
                            }

                        } catch (LicenseLoaderException lle) {
                            // Pass along this exception as-is.
                            throw lle;
                        } catch (Exception ex) {
                            // Unexpected runtime errors are wrapped with the current line number.
                            // LicenseLoaderException is rethrown as-is just above so its more
                            // specific message is not lost.
                            throw new LicenseLoaderException(rbh.getMsg("error_processing", String.valueOf(lineCounter)), ex);
                        }
                    }
                }
            } while (!done);

            // The file may only end before the first license or right after a complete license.
            if (!nextID.equals(ID_FileDate) && !nextID.equals(ID_Lic_Prd)) {
                // Some identifier wasn't detected processing should have finished.
                throw new LicenseLoaderException(rbh.getMsg("incomplete_file", nextID));
            }

            if (licenseAL.isEmpty()) {
                // There are no licenses to process.
                throw new LicenseLoaderException(rbh.getMsg("no_licenses_loaded"));
            }

            // Set the full list of licenses in the ImportLicenseList field.
            ImportLicense[] licenses = new ImportLicense[0];
            // A zero-length array is passed so toArray allocates one of the right type and size.
            licenses = (ImportLicense[]) (ImportLicense[]) licenseAL.toArray(licenses);
            iLicList.setLicenses(licenses);

        } catch (LicenseLoaderException lle) {
            // Loader exceptions pass through unwrapped. Any other Throwable, including I/O errors,
            // is reported as a read failure for this file.
            throw lle;
        } catch (Throwable t) {
            throw new LicenseLoaderException(rbh.getMsg("error_reading_file", licFile.getAbsolutePath()), t);
        } finally {
            // Closing in this order is repeated for each wrapper. A failure only logs a warning,
            // so a successful load is never undone by a close error.
            try {
                if (bfr != null) {
                    bfr.close();
                }
                if (isr != null) {
                    isr.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Throwable t) {
                // Just warn that there was an error closing the stream. There's nothing we can do about it at this point anyway.
                logger.warn("Error closing Import License file.", t);
            }
        }

        return iLicList;
    }

    /**
     * This helper class handles reading in the next line and verifying processing the data in the line.
     */
    class LicenseInputLine {

        int lineNumber; // Convenience member used to return the line number for valuable exception messages.
        String line = null;
        boolean blank;
        boolean comment;
        String id = null;
        String value = null;

        /**
         * 
         * @param line - String line data from the input file, as-is. It can contain an identifier, a blank line, or a comment.
         * @param lineNumber - the line number currently being processed (starting from 1 at the beginning of the file).
         */
        public LicenseInputLine(String line, int lineNumber) throws LicenseLoaderException {
            this.lineNumber = lineNumber;

            if (line == null) {
                throw new LicenseLoaderException(rbh.getMsg("line_number_null", String.valueOf(lineNumber)));
            }

            // The trimmed line is used only to detect blank and comment lines. Splitting below
            // works on the raw line and trims each part, so an identifier with leading spaces
            // still parses.
            this.line = line.trim();
            blank = (this.line.length() == 0);
            // A comment only counts if "*" is the first character after leading whitespace.
            comment = this.line.startsWith(ImportLicenseLoader.COMMENT_CHAR);

            if (blank || comment) {
                // These lines aren't needed for anything. Just leave them blank.
                return;
            }

            // The first "=" splits the line, so the value itself may contain further "="
            // characters.
            int pos = line.indexOf("=");
            if (pos < 0) {
                throw new LicenseLoaderException(rbh.getMsg("line_number_no_equal_sign", String.valueOf(lineNumber)));
            }

            id = line.substring(0, pos).trim().toUpperCase();
            if (id.length() == 0) {
                throw new LicenseLoaderException(rbh.getMsg("line_number_no_id", String.valueOf(lineNumber)));
            }

            // The value may be empty, for example "EXPIRES=". Each identifier case decides whether
            // that is allowed.
            value = line.substring(pos + 1).trim();
        }

        /**
         * @return true if the line is blank.
         */
        public boolean isBlank() {
            return blank;
        }

        /**
         * @return true if the line should be ignored because it's beginning with the comment character.
         */
        public boolean isComment() {
            return comment;
        }

        /**
         * @return the identifier on the input line.
         */
        public String getIdentifier() {
            return id;
        }

        /**
         * @return the value set for the identifier on the input line.
         */
        public String getValue() {
            return value;
        }
    }
}
