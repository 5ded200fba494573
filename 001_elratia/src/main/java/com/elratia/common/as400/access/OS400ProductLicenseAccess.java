/*
 * Reads, sets and verifies a product's license on an OS400 host by calling license programs
 * through one shared PCML ProgramCallDocument and decoding the 256-character license data they
 * return. Each public call first runs checkSyslib, which tests whether the RSL8076 program exists
 * and records 4 or 3 in the license's licVerifyPgm. A switch then routes 4 to the V4 methods
 * (RSL8076/RSL8076V) and every other value to the V3 methods (RSL8072/RSL8072V). Each private path
 * loads the document lazily, then, under a lock on it, binds the connection and program path,
 * fills the inputs, calls the program and parses the reply with the layout named by its version
 * tag at offsets 0–4. Failures other than ResourceUnavailableException and
 * IllegalArgumentException reach callers wrapped in ResourceUnavailableException.
 */
package com.elratia.common.as400.access;

import com.elratia.common.as400.busobj.OS400Object;
import com.elratia.common.as400.busobj.OS400ProductLicense;
import com.elratia.common.as400.busobj.OS400ProductLicense_Validated;
import com.elratia.common.as400.dm.OS400SupportDM;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.util.ValidationHelper;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.data.ProgramCallDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Each instance keeps its own lazily loaded PCML document and library name. Calls on one instance
 * serialise on that document, while separate instances load and lock their own copies.
 */
public class OS400ProductLicenseAccess {

    private static final Logger                logger                = LogManager.getLogger(OS400ProductLicenseAccess.class);

    /**
     * Package-qualified document name handed to the ProgramCallDocument constructor. The same
     * document serves all four programs below, because every call path addresses fields as program
     * name plus suffix, such as RSL8076.productcode.
     */
    private static final String                PCML_FILE             = "com.elratia.common.as400.access.rsl8076";
    /**
     * Program names serve both as the PCML program element, which prefixes every field name, and
     * as the object name in the call path. The V-suffixed programs serve secured reads: they
     * receive a seed and supply a returnkey. The plain programs serve unsecured reads, saves and
     * verifies.
     */
    private static final String                RSL8072               = "RSL8072";
    private static final String                RSL8072V              = "RSL8072V";
    private static final String                RSL8076               = "RSL8076";
    private static final String                RSL8076V              = "RSL8076V";

    // License functions
    private static final int                   GET_LICENSE           = 0;
    /**
     * Values written to the functioncode field: GET_LICENSE (0) by both getters, SET_LICENSE (1)
     * by the save methods and VERIFY_LICENSE (2) by the verify methods.
     */
    private static final int                   SET_LICENSE           = 1;
    private static final int                   VERIFY_LICENSE        = 2;

    // Length of License code - Version 3
    private static final int                   LIC_CODE_LENv3        = 55;
    // Length of License code - Version 4
    private static final int                   LIC_CODE_LENv4        = 75;

    /**
     * Markers stored in licVerifyPgm by checkSyslib, load_00400_license and load_00200_licenseV3.
     * The public methods send only LICVFY4 to the V4 path, so 3 or any other value falls to the
     * default V3 branch. LIC_CODE_LENv3 (55) equals the width of the code slot at offsets 5–59 of
     * the V3 layout. LIC_CODE_LENv4 (75) sizes the V4 licensecode and prevlicense buffers and caps
     * the code that the V4 save and verify accept.
     */
    private static final int                   LICVFY3               = 3;
    private static final int                   LICVFY4               = 4;

    /** The RBTSYSLIB library to use for the license check. */
    private String RBTSYSLIB = "*LIBL";

    /** PCML doc used by the access functions. */
    protected ProgramCallDocument              pcml;

    /**
     * Loads the PCML to use for Product License access. The document is loaded only once; later
     * calls reuse the cached document.
     *
     * @param as400
     *            The connection to the open OS400 system.
     */
    private void loadPCML(WrappedAS400 as400) {
        // A failed load is only logged and leaves pcml null, so the next call tries to load it
        // again. The current caller then reaches synchronized (pcml) with null, and its catch
        // block wraps the resulting NullPointerException in ResourceUnavailableException.
        if (pcml == null) {
            try {
                // Secure wrappers are handed to the document as SecureAS400 and all others as
                // AS400. Every setSystem call below makes the same choice before each program
                // call.
                if (as400 instanceof com.elratia.common.as400.access.WrappedAS400Secure) {
                    pcml = new ProgramCallDocument((SecureAS400) as400, PCML_FILE);
                } else {
                    pcml = new ProgramCallDocument((AS400) as400, PCML_FILE);
                }
            } catch (Exception ex) {
                logger.error("Error loading product license access pcml.", ex);
            }
        }
    }

    /**
     * Chooses the program generation for one call. It fetches the registered manager whose name
     * starts with COMMON.OS400SupportDM, asks whether program RSL8076 of type *PGM exists in
     * library RBTSYSLIB, and writes LICVFY4 into license if so, else LICVFY3. Any value already in
     * licVerifyPgm is overwritten, and the lookup runs on every public call without being cached.
     * The library tested is the literal name RBTSYSLIB, independent of the RBTSYSLIB field used to
     * build call paths.
     */
    private void checkSyslib(WrappedAS400 system, OS400ProductLicense license) {
        OS400SupportDM os400SupportPCML = (OS400SupportDM) ManagerRegistry.getManagerStartsWith("COMMON.OS400SupportDM");
        OS400Object rsl8076 = new OS400Object();
        rsl8076.setLibrary("RBTSYSLIB");
        rsl8076.setObject("RSL8076");
        rsl8076.setType("*PGM");

        // The existence test runs with UserIdentity.NO_USER_SPECIFIED through the registered
        // manager, not through the connection passed to this method.
        boolean rsl8076Exists = os400SupportPCML.validOS400ObjectExists(UserIdentity.NO_USER_SPECIFIED, rsl8076);
        if (rsl8076Exists) {
            license.setLicVerifyPgm(LICVFY4);
        } else {
            license.setLicVerifyPgm(LICVFY3);
        }
    }

    /**
     * Gets the validated license for the specified product.
     *
     * @param as400
     *            The connection to the open OS400 system.
     * @param productAbbreviation
     *            The code that identifies the product.
     * @param seed
     *            The seed passed to the license program.
     * @return The productLicense_Validated value
     * @exception ResourceUnavailableException
     *                if an error occurs.
     */
    public OS400ProductLicense_Validated getProductLicense_Validated(WrappedAS400 as400,
                                                                     String productAbbreviation,
                                                                     long seed) throws ResourceUnavailableException {
        // Delegates with an empty, non-null product library string, which the private getters send
        // unchanged as productlibovr.
        return getProductLicense_Validated(as400, productAbbreviation, "", seed);
    }

    /**
     * Gets the validated license for the specified product.
     *
     * @param system
     *            The connection to the open OS400 system.
     * @param productAbbreviation
     *            The code that identifies the product.
     * @param prdLib
     *            The product library.
     * @param seed
     *            The seed passed to the license program.
     * @return The productLicense_Validated value
     * @exception ResourceUnavailableException
     *                if an error occurs.
     * @exception IllegalArgumentException
     *                if an argument is invalid.
     */
    public OS400ProductLicense_Validated getProductLicense_Validated(WrappedAS400 system, String productAbbreviation,
                                                                     String prdLib,
                                                                     long seed) throws ResourceUnavailableException, IllegalArgumentException {
        // This object only receives licVerifyPgm from checkSyslib for the switch below. It is then
        // replaced by the object that getLicenseV4 or getLicenseV3 builds, so nothing else set on
        // it reaches the caller.
        OS400ProductLicense_Validated validatedLicense = new OS400ProductLicense_Validated();
        checkSyslib(system, validatedLicense);

        try {
            switch (validatedLicense.getLicVerifyPgm()) {
                case LICVFY4:
                    // The cast holds because secured=true makes both getters build an
                    // OS400ProductLicense_Validated. That object carries the seed, and the getter
                    // sets the program's returnkey on it after the call.
                    validatedLicense = (OS400ProductLicense_Validated) getLicenseV4(true, system, productAbbreviation, prdLib, seed);
                    break;
                default:
                    validatedLicense = (OS400ProductLicense_Validated) getLicenseV3(true, system, productAbbreviation, prdLib, seed);
            }
            return validatedLicense;

        } catch (Exception ex) {

            // ResourceUnavailableException and IllegalArgumentException pass through unchanged.
            // The IllegalArgumentException branch covers the argument checks that the private
            // getters run before their own try block, since anything thrown inside that block is
            // already wrapped.
            if (ex instanceof ResourceUnavailableException) {
                throw (ResourceUnavailableException) ex;
            } else if (ex instanceof IllegalArgumentException) {
                throw (IllegalArgumentException) ex;
            } else {
                // Any other exception gets this message, with the original kept as the cause.
                throw new ResourceUnavailableException("Error retrieving product License.", ex);
            }
        }
    }

    /**
     * Gets the current license for the specified product.
     *
     * @param as400
     *            The connection to the open OS400 system.
     * @param productAbbreviation
     *            The code that identifies the product.
     * @return The productLicense value
     * @exception ResourceUnavailableException
     *                if an error occurs.
     */
    public OS400ProductLicense getProductLicense(WrappedAS400 as400, String productAbbreviation) throws ResourceUnavailableException {
        // Same delegation as the validated getter: an empty product library string is sent as
        // productlibovr.
        return getProductLicense(as400, productAbbreviation, "");
    }

    /**
     * Gets the current license for the specified product.
     *
     * @param system
     *            The connection to the open OS400 system.
     * @param productAbbreviation
     *            The code that identifies the product.
     * @param prdLib
     *            The product library.
     * @return The productLicense value
     * @exception ResourceUnavailableException
     *                if an error occurs.
     * @exception IllegalArgumentException
     *                if an argument is invalid.
     */
    public OS400ProductLicense getProductLicense(WrappedAS400 system, String productAbbreviation,
                                                 String prdLib) throws ResourceUnavailableException, IllegalArgumentException {
        // The unsecured getters send no seed field, so this zero only fills the parameter.
        long noSeed = 0;
        OS400ProductLicense license = new OS400ProductLicense();
        checkSyslib(system, license);

        try {
            // Only 4 selects the V4 path. The default branch serves LICVFY3 and any other value
            // checkSyslib might leave.
            switch (license.getLicVerifyPgm()) {
                case LICVFY4:
                    license = getLicenseV4(false, system, productAbbreviation, prdLib, noSeed);
                    break;
                default:
                    license = getLicenseV3(false, system, productAbbreviation, prdLib, noSeed);
            }
            return license;

        } catch (Exception ex) {

            if (ex instanceof ResourceUnavailableException) {
                throw (ResourceUnavailableException) ex;
            } else if (ex instanceof IllegalArgumentException) {
                throw (IllegalArgumentException) ex;
            } else {
                throw new ResourceUnavailableException("Error retrieving product License.", ex);
            }
        }
    }

    /**
     * Gets the current license for the specified product.
     *
     * @param secured
     *            Whether to use the validating license program.
     * @param system
     *            The connection to the open OS400 system.
     * @param productAbbreviation
     *            The code that identifies the product.
     * @param prdLib
     *            The product library.
     * @return An object representing the current license.
     * @param seed
     *            The seed passed to the validating license program.
     * @exception ResourceUnavailableException
     *                if an error occurs.
     */
    private OS400ProductLicense getLicenseV4(boolean secured, WrappedAS400 system,
                                             String productAbbreviation,
                                             String prdLib,
                                             long seed) throws ResourceUnavailableException {

        String licensePgm = null;
        // The unsecured V4 read sends validtype as a single space.
        String validType = " ";
        OS400ProductLicense license = null;
        OS400ProductLicense_Validated validatedLicense = null;

        // These checks sit outside the try block, so what they throw reaches the public caller
        // unwrapped. They also run before the document is loaded or any host call is made.
        ValidationHelper.checkForNullAndBlank("Product Code", productAbbreviation);
        ValidationHelper.checkForNull("Product Library", prdLib);
        loadPCML(system);

        // validatedLicense and license point to the same object when secured. Fields set through
        // license therefore also appear on the Validated object that the secured public getter
        // casts and returns.
        if (secured) {
            validatedLicense = new OS400ProductLicense_Validated(productAbbreviation);
            validatedLicense.setSeed(seed);
            license = validatedLicense;
            licensePgm = RSL8076V;
        } else {
            license = new OS400ProductLicense(productAbbreviation);
            licensePgm = RSL8076;
        }

        try {
            // The document is shared by every method of this instance. Binding the system and
            // path, setting inputs, calling and reading outputs therefore all happen under one
            // lock; without it, a concurrent call could overwrite fields between setValue and
            // getValue.
            synchronized (pcml) {
                if (system instanceof WrappedAS400Secure) {
                    pcml.setSystem((SecureAS400) system);
                } else {
                    pcml.setSystem((AS400) system);
                }
                String pgmPath = "/QSYS.LIB/" + RBTSYSLIB.trim() + ".LIB/" + licensePgm + ".PGM";
                pcml.setPath(licensePgm, pgmPath);

                logger.trace("Getting license with: " + pgmPath);

                final int length = 256; // these are all default the same length
                // Each text input is pre-filled with blanks to its full width: 256 for
                // licensedata, message and countmessage, and 75 (LIC_CODE_LENv4) for licensecode
                // and prevlicense.
                StringBuffer licDataInput = new StringBuffer(length);
                for (int i = 0; i < length; i++) {
                    licDataInput.append(' ');
                }

                StringBuffer messageInput = new StringBuffer(length);
                for (int i = 0; i < length; i++) {
                    messageInput.append(' ');
                }

                StringBuffer licCodeInput = new StringBuffer(LIC_CODE_LENv4);
                for (int i = 0; i < LIC_CODE_LENv4; i++) {
                    licCodeInput.append(' ');
                }

                StringBuffer countMsgInput = new StringBuffer(length);
                for (int i = 0; i < length; i++) {
                    countMsgInput.append(' ');
                }

                StringBuffer prevLicInput = new StringBuffer(LIC_CODE_LENv4);
                for (int i = 0; i < LIC_CODE_LENv4; i++) {
                    prevLicInput.append(' ');
                }

                // The request licensedata carries only the 00400 tag at 0–4 and the end mark X at
                // 255. That gives "00400", then 250 blanks, then X, 256 characters in all. Each
                // replace overwrites a span exactly as long as its text, so the buffer never
                // changes length.
                int offset = 0;
                String version = "00400";
                licDataInput.replace(offset, offset + version.length(), version);

                offset = 255;
                String endMark = "X";
                licDataInput.replace(offset, offset + endMark.length(), endMark);

                // functioncode receives GET_LICENSE (0). Because field names are built from
                // licensePgm, the same statements address either the RSL8076 or the RSL8076V
                // elements.
                pcml.setValue(licensePgm + ".productcode", productAbbreviation);
                pcml.setValue(licensePgm + ".productlibovr", prdLib);
                pcml.setIntValue(licensePgm + ".functioncode", GET_LICENSE);

                pcml.setValue(licensePgm + ".licensedata", licDataInput.toString());
                pcml.setValue(licensePgm + ".countmessage", countMsgInput.toString());
                pcml.setValue(licensePgm + ".message", messageInput.toString());
                pcml.setValue(licensePgm + ".licensecode", licCodeInput.toString());

                // The two programs receive different inputs: validtype and a blank prevlicense go
                // only to the unsecured one, and the seed only to the secured one.
                if (!secured) {
                    pcml.setValue(licensePgm + ".validtype", validType);
                    pcml.setValue(licensePgm + ".prevlicense", prevLicInput.toString());
                }

                if (secured) {
                    // The seed is sent as its decimal text; for example, seed 42 becomes "42".
                    pcml.setValue(licensePgm + ".seed", String.valueOf(seed));
                }

                // Runs licensePgm with the values set above. The outputs are then read back from
                // the same document while the lock is still held.
                AbstractProgramCallManager.doCallAndReturn(pcml, licensePgm, null);

                // The returned licensedata must be exactly 256 characters. Any other length stops
                // the read before any field is parsed, and the catch below wraps the
                // RuntimeException.
                String licenseData = (String) pcml.getValue(licensePgm + ".licensedata");
                if (licenseData.length() != 256) {
                    throw new RuntimeException("Invalid license data length: " + licenseData.length());
                }

                // countmessage and message are stored on the license as returned, with no
                // trimming.
                String countMessage = (String) pcml.getValue(licensePgm + ".countmessage");

                String message = (String) pcml.getValue(licensePgm + ".message");

                String licenseCode = (String) pcml.getValue(licensePgm + ".licensecode");

                // Messages and the license code are stored before parsing, so they are already on
                // the object if a later parse step throws. The caller then receives the exception
                // instead of the object.
                license.setCountMessage(countMessage);
                license.setMessage(message);
                license.setLicenseCode(licenseCode);

                // The tag in the reply's first five characters picks the parser: 00200 gets the
                // base layout only, and 00400 gets the base layout plus the extra fields. The
                // reply's tag may differ from the 00400 that was sent; any other tag fails.
                String licenseVersion = licenseData.substring(0, 5);
                if (licenseVersion.equals("00200")) {
                    load_00200_license(license, licenseData);
                } else if (licenseVersion.equals("00400")) {
                    load_00400_license(license, licenseData);
                } else {
                    throw new RuntimeException("Unsupported license data version: " + licenseVersion);
                }

                // Only the secured program supplies returnkey. It is read before the lock is
                // released, because the next call on the document would replace it.
                if (secured) {
                    validatedLicense.setReturnKey((String) pcml.getValue(licensePgm + ".returnkey"));
                }
            }

            return license;
        } catch (Exception ex) {

            // ResourceUnavailableException passes through. Every other failure inside the try,
            // including the RuntimeExceptions for a bad length or version, is wrapped with this
            // message.
            if (ex instanceof ResourceUnavailableException) {
                throw (ResourceUnavailableException) ex;
            } else {
                throw new ResourceUnavailableException("Unable to retrieve the product license.", ex);
            }
        }
    }

    /**
     * Sets the license code for the specified product and then returns the new license.
     *
     * @param system
     *            The connection to the open OS400 system.
     * @param license
     *            The object to save.
     * @param productAbbreviation
     *            The code that identifies the product.
     * @return The resulting new license object.
     * @exception ResourceUnavailableException
     *                if an error occurs.
     */
    public OS400ProductLicense saveProductLicense(WrappedAS400 system,
                                                  OS400ProductLicense license,
                                                  String productAbbreviation) throws ResourceUnavailableException {
        // Delegates with an empty product library string, which is sent as productlibovr.
        return saveProductLicense(system, license, productAbbreviation, "");
    }

    /**
     * Sets the license code for the specified product and then returns the new license.
     *
     * @param system
     *            The connection to the open OS400 system.
     * @param license
     *            The object to save.
     * @param productAbbreviation
     *            The code that identifies the product.
     * @param prdLib
     *            The product library.
     * @return The resulting new license object.
     * @exception ResourceUnavailableException
     *                if an error occurs.
     * @exception IllegalArgumentException
     *                if an argument is invalid.
     */
    public OS400ProductLicense saveProductLicense(WrappedAS400 system,
                                                  OS400ProductLicense license,
                                                  String productAbbreviation,
                                                  String prdLib) throws ResourceUnavailableException, IllegalArgumentException {

        // Starts as the caller's object. Both the V4 and the V3 save return that same object after
        // updating it, so the caller's license changes in place either way.
        OS400ProductLicense newLicense = license;
        // checkSyslib writes licVerifyPgm onto the caller's own license object, replacing any
        // value it held, before the switch reads it.
        checkSyslib(system, license);

        try {
            switch (license.getLicVerifyPgm()) {
                case LICVFY4:
                    newLicense = saveProductLicenseV4(system, license, productAbbreviation, prdLib);
                    break;
                default:
                    newLicense = saveProductLicenseV3(system, license, productAbbreviation, prdLib);
                    break;
            }
            return newLicense;

        } catch (Exception ex) {
            if (ex instanceof ResourceUnavailableException) {
                throw (ResourceUnavailableException) ex;
            } else if (ex instanceof IllegalArgumentException) {
                throw (IllegalArgumentException) ex;
            } else {
                throw new ResourceUnavailableException("Error updating product License.", ex);
            }
        }
    }

    /**
     * Sets a V4 license code. It first reads the current license through getProductLicense to
     * obtain the code being replaced. It then calls RSL8076 with SET_LICENSE, the new code in
     * licensecode and the old code in prevlicense. Finally it parses the returned licensedata onto
     * the caller's license object and returns that object.
     */
    private OS400ProductLicense saveProductLicenseV4(WrappedAS400 system,
                                                     OS400ProductLicense license,
                                                     String productAbbreviation,
                                                     String prdLib) throws ResourceUnavailableException,
                                                             IllegalArgumentException {
        String validType = " ";
        ValidationHelper.checkForNullAndBlank("Product Code", productAbbreviation);
        ValidationHelper.checkForNull("Product Library", prdLib);

        // get previous for pre-check
        OS400ProductLicense prevLicense = getProductLicense(system, productAbbreviation, prdLib);
        // The stored code is trimmed of padding before it is sent as prevlicense. This read is a
        // full public getProductLicense call, with its own checkSyslib lookup and its own lock on
        // the document, and it finishes before this method takes the lock.
        String prevLicCode = prevLicense.getLicenseCode().trim();

        String licenseCode = license.getLicenseCode();
        // The group text is written into licensedata below, and its length sets how many
        // characters are overwritten. For example, a 4-character group fills offsets 215–218 and
        // 245–248.
        String aspGroup = license.getAspGroup();
        ValidationHelper.checkForNullAndBlank("License code", licenseCode);

        loadPCML(system);
        try {
            synchronized (pcml) {
                if (system instanceof WrappedAS400Secure) {
                    pcml.setSystem((SecureAS400) system);
                } else {
                    pcml.setSystem((AS400) system);
                }
                // Saving always goes through the unsecured RSL8076, whatever the class of the
                // caller's license, so no seed or return key is involved.
                String pgmPath = "/QSYS.LIB/" + RBTSYSLIB.trim() + ".LIB/" + RSL8076 + ".PGM";
                pcml.setPath(RSL8076, pgmPath);

                logger.trace("Saving license with: " + pgmPath);

                final int length = 256; // these are all default the same length
                StringBuffer licDataInput = new StringBuffer(length);
                for (int i = 0; i < length; i++) {
                    licDataInput.append(' ');
                }

                StringBuffer countMsgInput = new StringBuffer(length);
                for (int i = 0; i < length; i++) {
                    countMsgInput.append(' ');
                }

                StringBuffer messageInput = new StringBuffer(length);
                for (int i = 0; i < length; i++) {
                    messageInput.append(' ');
                }

                // The request licensedata holds the 00400 tag at 0–4, the ASP group at offset 215
                // and again at 245, and X at 255. The license code itself is not in licensedata;
                // it travels in the separate licensecode field.
                int offset = 0;
                String version = "00400";
                licDataInput.replace(offset, offset + version.length(), version);

                offset = 215;
                licDataInput.replace(offset, offset + aspGroup.length(), aspGroup);

                offset = 245;
                licDataInput.replace(offset, offset + aspGroup.length(), aspGroup);

                // The length check follows the buffer work but precedes every setValue, so an
                // over-long code never reaches the host. For example, a 76-character code fails
                // and a 75-character one passes. Being inside the try, this exception reaches
                // callers wrapped in ResourceUnavailableException rather than as
                // IllegalArgumentException.
                int licLen = LIC_CODE_LENv4;
                if (licenseCode.length() > licLen) {
                    throw new IllegalArgumentException("The license code exceeds " + Integer.toString(licLen) + " characters.");
                }

                offset = 255;
                String endMark = "X";
                licDataInput.replace(offset, offset + endMark.length(), endMark);

                pcml.setValue(RSL8076 + ".productcode", productAbbreviation);
                pcml.setValue(RSL8076 + ".productlibovr", prdLib);
                // functioncode SET_LICENSE (1) selects the update. Unlike the get path,
                // licensecode carries the caller's code as given rather than a blank buffer.
                pcml.setIntValue(RSL8076 + ".functioncode", SET_LICENSE);
                pcml.setValue(RSL8076 + ".licensedata", licDataInput.toString());
                pcml.setValue(RSL8076 + ".countmessage", countMsgInput.toString());
                pcml.setValue(RSL8076 + ".message", messageInput.toString());
                pcml.setValue(RSL8076 + ".licensecode", licenseCode);
                pcml.setValue(RSL8076 + ".validtype", validType);
                // prevlicense receives the trimmed code read at the start, so it may be shorter
                // than 75 characters.
                pcml.setValue(RSL8076 + ".prevlicense", prevLicCode);

                AbstractProgramCallManager.doCallAndReturn(pcml, RSL8076, null);

                String licenseData = (String) pcml.getValue(RSL8076 + ".licensedata");
                if (licenseData.length() != 256) {
                    throw new RuntimeException("Invalid license data length: " + licenseData.length());
                }

                String countMessage = (String) pcml.getValue(RSL8076 + ".countmessage");

                String message = (String) pcml.getValue(RSL8076 + ".message");

                // The caller's code is put back on the object rather than a code read from the
                // reply. The remaining fields come from parsing licensedata, and a 00400 reply
                // also overwrites aspGroup and licVerifyPgm.
                license.setCountMessage(countMessage);
                license.setMessage(message);
                license.setLicenseCode(licenseCode);

                String licenseVersion = licenseData.substring(0, 5);
                if (licenseVersion.equals("00200")) {
                    load_00200_license(license, licenseData);
                } else if (licenseVersion.equals("00400")) {
                    load_00400_license(license, licenseData);
                } else {
                    throw new RuntimeException("Unsupported license data version: " + licenseVersion);
                }
            }
            return license;
        } catch (Exception ex) {
            if (ex instanceof ResourceUnavailableException) {
                throw (ResourceUnavailableException) ex;
            }
            // Everything else thrown inside the try is wrapped here, including the code-length
            // IllegalArgumentException.
            throw new ResourceUnavailableException("Error saving product License.", ex);
        }
    }

    /**
     * Verifies the license code for the provided product and returns the results back to the provided
     * license.
     *
     * @param system
     *            The connection to the open OS400 system.
     * @param license
     *            The object with the license to verify.
     * @param productAbbreviation
     *            The code that identifies the product.
     * @return The resulting verified license object.
     * @exception ResourceUnavailableException
     *                if an error occurs.
     */
    public OS400ProductLicense verifyProductLicense(WrappedAS400 system,
                                                    OS400ProductLicense license,
                                                    String productAbbreviation) throws ResourceUnavailableException {
        // Delegates with an empty product library string, which is sent as productlibovr.
        return verifyProductLicense(system, license, productAbbreviation, "");
    }

    /**
     * Verifies the license code for the provided product and returns the results back to the provided
     * license.
     *
     * @param system
     *            The connection to the open OS400 system.
     * @param license
     *            The object with the license to verify.
     * @param productAbbreviation
     *            The code that identifies the product.
     * @param prdLib
     *            The product library.
     * @return The resulting verified license object.
     * @exception ResourceUnavailableException
     *                if an error occurs.
     * @exception IllegalArgumentException
     *                if an argument is invalid.
     */
    public OS400ProductLicense verifyProductLicense(WrappedAS400 system,
                                                    OS400ProductLicense license,
                                                    String productAbbreviation,
                                                    String prdLib) throws ResourceUnavailableException, IllegalArgumentException {
        // The caller's license receives licVerifyPgm now and the verification results after the
        // call. The method returns that same object and ignores the return values of the V4 and V3
        // methods.
        checkSyslib(system, license);

        try {
            switch (license.getLicVerifyPgm()) {
                case LICVFY4:
                    verifyProductLicenseV4(system, license, productAbbreviation, prdLib);
                    break;
                default:
                    verifyProductLicenseV3(system, license, productAbbreviation, prdLib);
            }
            return license;
        } catch (Exception ex) {
            if (ex instanceof ResourceUnavailableException) {
                throw (ResourceUnavailableException) ex;
            } else if (ex instanceof IllegalArgumentException) {
                throw (IllegalArgumentException) ex;
            } else {
                throw new ResourceUnavailableException("Error verifying product License.", ex);
            }
        }
    }

    /**
     * Sends the caller's license code to RSL8076 with VERIFY_LICENSE and copies the reply's
     * messages and parsed fields onto the same license object. The request matches the V4 save
     * except for the function code and for prevlicense, which is 75 blanks instead of the current
     * code. No prior read is made.
     */
    private OS400ProductLicense verifyProductLicenseV4(WrappedAS400 system,
                                                       OS400ProductLicense license,
                                                       String productAbbreviation,
                                                       String prdLib) throws ResourceUnavailableException,
                                                               IllegalArgumentException {
        String validType = " ";
        ValidationHelper.checkForNullAndBlank("Product code", productAbbreviation);
        ValidationHelper.checkForNull("Product Library", prdLib);

        String licenseCode = license.getLicenseCode();
        // As in the save, the group is written at offsets 215 and 245 of licensedata, and its
        // length sets how much of each span is filled.
        String aspGroup = license.getAspGroup();
        ValidationHelper.checkForNullAndBlank("License code", licenseCode);

        loadPCML(system);
        try {
            synchronized (pcml) {
                if (system instanceof WrappedAS400Secure) {
                    pcml.setSystem((SecureAS400) system);
                } else {
                    pcml.setSystem((AS400) system);
                }
                String pgmPath = "/QSYS.LIB/" + RBTSYSLIB.trim() + ".LIB/" + RSL8076 + ".PGM";
                pcml.setPath(RSL8076, pgmPath);

                logger.trace("Verifying license with: " + pgmPath);

                final int length = 256; // these are all default the same length
                StringBuffer licDataInput = new StringBuffer(length);
                for (int i = 0; i < length; i++) {
                    licDataInput.append(' ');
                }

                StringBuffer countMsgInput = new StringBuffer(length);
                for (int i = 0; i < length; i++) {
                    countMsgInput.append(' ');
                }

                StringBuffer messageInput = new StringBuffer(length);
                for (int i = 0; i < length; i++) {
                    messageInput.append(' ');
                }

                StringBuffer prevLicInput = new StringBuffer(LIC_CODE_LENv4);
                for (int i = 0; i < LIC_CODE_LENv4; i++) {
                    prevLicInput.append(' ');
                }

                int offset = 0;
                String version = "00400";
                licDataInput.replace(offset, offset + version.length(), version);

                offset = 215;
                licDataInput.replace(offset, offset + aspGroup.length(), aspGroup);

                offset = 245;
                licDataInput.replace(offset, offset + aspGroup.length(), aspGroup);

                // Same 75-character cap as the save, checked before any field is set. It is
                // likewise wrapped in ResourceUnavailableException by the catch below.
                int licLen = LIC_CODE_LENv4;
                if (licenseCode.length() > licLen) {
                    throw new IllegalArgumentException("The license code exceeds " + Integer.toString(licLen) + " characters.");
                }

                offset = 255;
                String endMark = "X";
                licDataInput.replace(offset, offset + endMark.length(), endMark);

                pcml.setValue(RSL8076 + ".productcode", productAbbreviation);
                pcml.setValue(RSL8076 + ".productlibovr", prdLib);
                // VERIFY_LICENSE (2) is sent in place of SET_LICENSE. Every other input is built
                // the same way, except that prevlicense is blank.
                pcml.setIntValue(RSL8076 + ".functioncode", VERIFY_LICENSE);
                pcml.setValue(RSL8076 + ".licensedata", licDataInput.toString());
                pcml.setValue(RSL8076 + ".countmessage", countMsgInput.toString());
                pcml.setValue(RSL8076 + ".message", messageInput.toString());
                pcml.setValue(RSL8076 + ".licensecode", licenseCode);
                pcml.setValue(RSL8076 + ".validtype", validType);
                pcml.setValue(RSL8076 + ".prevlicense", prevLicInput.toString());

                AbstractProgramCallManager.doCallAndReturn(pcml, RSL8076, null);

                String licenseData = (String) pcml.getValue(RSL8076 + ".licensedata");
                if (licenseData.length() != 256) {
                    throw new RuntimeException("Invalid license data length: " + licenseData.length());
                }

                String countMessage = (String) pcml.getValue(RSL8076 + ".countmessage");

                String message = (String) pcml.getValue(RSL8076 + ".message");

                license.setCountMessage(countMessage);
                license.setMessage(message);
                // As in the save, the code on the object stays the one the caller gave, and a
                // 00400 reply also replaces aspGroup and licVerifyPgm.
                license.setLicenseCode(licenseCode);

                String licenseVersion = licenseData.substring(0, 5);
                if (licenseVersion.equals("00200")) {
                    load_00200_license(license, licenseData);
                } else if (licenseVersion.equals("00400")) {
                    load_00400_license(license, licenseData);
                } else {
                    throw new RuntimeException("Unsupported license data version: " + licenseVersion);
                }
            }
            return license;
        } catch (Exception ex) {
            if (ex instanceof ResourceUnavailableException) {
                throw (ResourceUnavailableException) ex;
            }
            throw new ResourceUnavailableException("Error verifying product License.", ex);
        }
    }

    /**
     * Parses the base layout shared by 00200 and 00400 replies from fixed offsets. The fields are:
     * code type 5–13, expiration date 14–19, days to expire 20–28, license count 29–37, processor
     * limit 38–46, processor type 47, last date over the limit 48–53, days over the limit 54–56
     * and the temporary-code indicator 57. Nothing is written to the license until every field has
     * parsed, so a bad field leaves the object unchanged.
     */
    private void load_00200_license(OS400ProductLicense license, String licenseData) {
        // The code type is parsed without trimming, so all nine characters must be digits,
        // optionally signed. A blank or space-padded field fails with Invalid license type. Nine
        // digits always fit an int, since 999999999 is below Integer.MAX_VALUE.
        String codeTypeStr = licenseData.substring(5, 14);
        int codeType;
        try {
            codeType = Integer.parseInt(codeTypeStr);
        } catch (NumberFormatException nfe) {
            throw new RuntimeException("Invalid license type: " + codeTypeStr);
        }

        // The six-character expiration date is kept as text and not parsed.
        String expirationDate = licenseData.substring(14, 20);

        int daysToExpire;
        String daysToExpireStr = null;
        try {
            // The remaining numeric fields are trimmed, and a blank field counts as 0. For
            // example, "       12" gives 12 and nine blanks give 0, while letters fail with the
            // field named in the message.
            daysToExpireStr = licenseData.substring(20, 29).trim();
            if (daysToExpireStr.length() > 0) {
                daysToExpire = Integer.parseInt(daysToExpireStr);
            } else {
                daysToExpire = 0;
            }
        } catch (Exception ex) {
            throw new RuntimeException("Invalid days to expire: " + daysToExpireStr, ex);
        }

        int licenseCount;
        String licenseCountStr = null;
        try {
            licenseCountStr = licenseData.substring(29, 38).trim();
            if (licenseCountStr.length() > 0) {
                licenseCount = Integer.parseInt(licenseCountStr);
            } else {
                licenseCount = 0;
            }
        } catch (Exception ex) {
            throw new RuntimeException("Invalid license count: " + licenseCountStr, ex);
        }

        int prcLimit;
        String prcLimitStr = null;
        try {
            prcLimitStr = licenseData.substring(38, 47).trim();
            if (prcLimitStr.length() > 0) {
                prcLimit = Integer.parseInt(prcLimitStr);
            } else {
                prcLimit = 0;
            }
        } catch (Exception ex) {
            throw new RuntimeException("Invalid processor limit: " + prcLimitStr, ex);
        }

        // The processor type is one character, trimmed, so a blank becomes an empty string.
        String prcType = licenseData.substring(47, 48).trim();

        int lastDateOverPrcLimit;
        String lastDateOverStr = null;
        try {
            lastDateOverStr = licenseData.substring(48, 54).trim();
            if (lastDateOverStr.length() > 0) {
                lastDateOverPrcLimit = Integer.parseInt(lastDateOverStr);
            } else {
                lastDateOverPrcLimit = 0;
            }
        } catch (Exception ex) {
            throw new RuntimeException("Invalid last date over processor limit: " + lastDateOverStr, ex);
        }

        int daysOverPrcLimit;
        String daysOverStr = null;
        try {
            // Days over the limit is a three-character field, so its largest value is 999.
            daysOverStr = licenseData.substring(54, 57).trim();
            if (daysOverStr.length() > 0) {
                daysOverPrcLimit = Integer.parseInt(daysOverStr);
            } else {
                daysOverPrcLimit = 0;
            }
        } catch (Exception ex) {
            throw new RuntimeException("Invalid days over processor limit: " + daysOverStr, ex);
        }

        boolean systemSpecificTempCode = false;
        try {
            // Only the character 1 sets the flag; a blank, 0 or any other character leaves it
            // false.
            String oneAlpha = licenseData.substring(57, 58).trim();
            systemSpecificTempCode = "1".equals(oneAlpha) ? true : false;
        } catch (Exception ex) {
            throw new RuntimeException("Invalid indicator for serial specific temp license.", ex);
        }

        license.setCodeType(codeType);
        license.setExpirationDate(expirationDate);
        license.setDaysToExpire(daysToExpire);
        license.setLicenseCount(licenseCount);
        // useLicenseCount follows the parsed count: true for any count above 0, and false for 0 or
        // a negative count.
        if (licenseCount > 0) {
            license.setUseLicenseCount(true);
        } else {
            license.setUseLicenseCount(false);
        }

        license.setProcessorLimit(prcLimit);
        license.setProcessorType(prcType);
        license.setLastDateOverPrcLimit(lastDateOverPrcLimit);
        license.setDaysOverPrcLimit(daysOverPrcLimit);
        license.setSystemSpecificTempCode(systemSpecificTempCode);
    }

    /**
     * Parses a 00400 reply as the base layout plus four fields: expire status at 58, agreement
     * version at 69–78, verify-program marker at 79–85 and ASP group at 89–97. The base fields are
     * stored first, so they are already on the license if one of the later steps throws.
     */
    private void load_00400_license(OS400ProductLicense license, String licenseData) {

        int licAgrVer = 0;
        load_00200_license(license, licenseData);

        String expireStatus = licenseData.substring(58, 59);

        String aspGroup = licenseData.substring(89, 98).trim();

        // A blank or non-positive agreement version becomes 1. For example, a field of blanks
        // followed by 0 gives 0 and then 1, while one ending in 3 gives 3. A non-numeric value
        // throws NumberFormatException, which the caller's catch wraps.
        String licAgrStr = licenseData.substring(69, 79).trim();
        if (licAgrStr.length() > 0) {
            licAgrVer = Integer.parseInt(licAgrStr);
        }
        if (licAgrVer <= 0) {
            licAgrVer = 1;
        }

        // The seven-character field is trimmed and its seventh character is parsed as one digit.
        // For example, if that character is '4', licVerifyPgm becomes 4. Any blank in the field
        // leaves fewer than seven characters after trim, so substring throws. The next public call
        // on the object resets the value through checkSyslib before routing.
        String licVfyPgmStr = licenseData.substring(79, 86).trim();
        int licVerifyPgm = Integer.parseInt(licVfyPgmStr.substring(6, 7));

        license.setExpireStatus(expireStatus);
        // The reply's ASP group replaces whatever the caller set, so a later save or verify with
        // this object sends it at offsets 215 and 245.
        license.setAspGroup(aspGroup);
        license.setLicAgrVer(licAgrVer);
        license.setLicVerifyPgm(licVerifyPgm);
    }

    /**
     * Reads a license with the older programs: RSL8072V with a seed when secured, else RSL8072.
     * Only licensedata, productcode, productlibovr, functioncode and, when secured, seed are set.
     * The request licensedata is 00200 at 0–4, blanks, then X at 255. The reply must be a
     * 256-character 00200 record, which is parsed with the V3 layout and also supplies the license
     * code.
     */
    private OS400ProductLicense getLicenseV3(boolean secured, WrappedAS400 system,
                                             String productAbbreviation,
                                             String prdLib,
                                             long seed) throws ResourceUnavailableException {

        String licensePgm = null;
        OS400ProductLicense license = null;
        OS400ProductLicense_Validated validatedLicense = null;

        ValidationHelper.checkForNullAndBlank("Product Code", productAbbreviation);
        ValidationHelper.checkForNull("Product Library", prdLib);
        loadPCML(system);

        if (secured) {
            validatedLicense = new OS400ProductLicense_Validated(productAbbreviation);
            validatedLicense.setSeed(seed);
            license = validatedLicense;
            licensePgm = RSL8072V;
        } else {
            license = new OS400ProductLicense(productAbbreviation);
            licensePgm = RSL8072;
        }

        try {
            // Same locking as the V4 paths: binding, setting, calling and reading on the shared
            // document form one critical section.
            synchronized (pcml) {
                if (system instanceof WrappedAS400Secure) {
                    pcml.setSystem((SecureAS400) system);
                } else {
                    pcml.setSystem((AS400) system);
                }
                String pgmPath = "/QSYS.LIB/" + RBTSYSLIB.trim() + ".LIB/" + licensePgm + ".PGM";
                pcml.setPath(licensePgm, pgmPath);

                logger.trace("Getting license with: " + pgmPath);

                final int length = 256; // these are all default the same length
                StringBuffer licDataInput = new StringBuffer(length);
                for (int i = 0; i < length; i++) {
                    licDataInput.append(' ');
                }

                int offset = 0;
                String version = "00200";
                licDataInput.replace(offset, offset + version.length(), version);

                offset = 255;
                String endMark = "X";
                licDataInput.replace(offset, offset + endMark.length(), endMark);

                pcml.setValue(licensePgm + ".licensedata", licDataInput.toString());
                pcml.setValue(licensePgm + ".productcode", productAbbreviation);
                pcml.setValue(licensePgm + ".productlibovr", prdLib);
                pcml.setIntValue(licensePgm + ".functioncode", GET_LICENSE);

                if (secured) {
                    pcml.setValue(licensePgm + ".seed", String.valueOf(seed));
                }

                AbstractProgramCallManager.doCallAndReturn(pcml, licensePgm, null);

                String licenseData = (String) pcml.getValue(licensePgm + ".licensedata");
                if (licenseData.length() != 256) {
                    throw new RuntimeException("Invalid license data length: " + licenseData.length());
                }

                // countmessage and message are read as outputs even though this path sets no input
                // value for them.
                String countMessage = (String) pcml.getValue(licensePgm + ".countmessage");
                String message = (String) pcml.getValue(licensePgm + ".message");

                license.setCountMessage(countMessage);
                license.setMessage(message);

                // Only a 00200 reply is accepted here; a 00400 reply fails with Unsupported
                // license data version.
                String licenseVersion = licenseData.substring(0, 5);
                if (licenseVersion.equals("00200")) {
                    load_00200_licenseV3(license, licenseData);
                } else {
                    throw new RuntimeException("Unsupported license data version: " + licenseVersion);
                }

                // As on the V4 path, only the secured program's returnkey is read, and it is read
                // while the lock is held.
                if (secured) {
                    validatedLicense.setReturnKey((String) pcml.getValue(licensePgm + ".returnkey"));
                }
            }
            return license;
        } catch (Exception ex) {
            if (ex instanceof ResourceUnavailableException) {
                throw (ResourceUnavailableException) ex;
            }
            throw new ResourceUnavailableException("Unable to retrieve the product license.", ex);
        }
    }

    /**
     * Sets a V3 license code through RSL8072 with SET_LICENSE. Unlike V4, the code travels inside
     * licensedata, and no previous code or ASP group is sent. The reply is parsed with the V3
     * layout onto the caller's license, so the code on the object afterwards is the 55-character
     * one the reply holds at 5–59.
     */
    private OS400ProductLicense saveProductLicenseV3(WrappedAS400 system,
                                                     OS400ProductLicense license,
                                                     String productAbbreviation,
                                                     String prdLib) throws ResourceUnavailableException {
        ValidationHelper.checkForNullAndBlank("Product Code", productAbbreviation);
        ValidationHelper.checkForNull("Product Library", prdLib);

        String licenseCode = license.getLicenseCode();
        ValidationHelper.checkForNullAndBlank("License code", licenseCode);

        loadPCML(system);
        try {
            synchronized (pcml) {
                if (system instanceof WrappedAS400Secure) {
                    pcml.setSystem((SecureAS400) system);
                } else {
                    pcml.setSystem((AS400) system);
                }

                String pgmPath = "/QSYS.LIB/" + RBTSYSLIB.trim() + ".LIB/" + RSL8072 + ".PGM";
                pcml.setPath(RSL8072, pgmPath);

                logger.trace("Saving license with: " + pgmPath);

                final int length = 256;
                StringBuffer licDataInput = new StringBuffer(length);
                for (int i = 0; i < length; i++) {
                    licDataInput.append(' ');
                }

                int offset = 0;
                String version = "00200";
                licDataInput.replace(offset, offset + version.length(), version);

                // The cap of 55 matches the code slot at offsets 5–59. For example, a 20-character
                // code fills 5–24, and the last 35 characters of the slot stay blank. The check
                // runs inside the try, so callers see it wrapped in ResourceUnavailableException.
                int licLen = LIC_CODE_LENv3;
                if (licenseCode.length() > licLen) {
                    throw new IllegalArgumentException("The license code exceeds " + Integer.toString(licLen) + " characters.");
                }

                offset = 5;
                licDataInput.replace(offset, offset + licenseCode.length(), licenseCode);

                // The mark at 255 completes the 256-character record: a 5-character version, a
                // 55-character code slot, 195 blanks from 60 to 254, then X.
                offset = 255;
                String endMark = "X";
                licDataInput.replace(offset, offset + endMark.length(), endMark);

                pcml.setValue(RSL8072 + ".licensedata", licDataInput.toString());
                pcml.setValue(RSL8072 + ".productcode", productAbbreviation);
                pcml.setValue(RSL8072 + ".productlibovr", prdLib);
                pcml.setIntValue(RSL8072 + ".functioncode", SET_LICENSE);

                AbstractProgramCallManager.doCallAndReturn(pcml, RSL8072, null);

                String licenseData = (String) pcml.getValue(RSL8072 + ".licensedata");
                if (licenseData.length() != 256) {
                    throw new RuntimeException("Invalid license data length: " + licenseData.length());
                }

                String countMessage = (String) pcml.getValue(RSL8072 + ".countmessage");
                String message = (String) pcml.getValue(RSL8072 + ".message");

                license.setCountMessage(countMessage);
                license.setMessage(message);

                String licenseVersion = licenseData.substring(0, 5);
                if (licenseVersion.equals("00200")) {
                    load_00200_licenseV3(license, licenseData);
                } else {
                    throw new RuntimeException("Unsupported license data version: " + licenseVersion);
                }
            }

            return license;
        } catch (Exception ex) {
            if (ex instanceof ResourceUnavailableException) {
                throw (ResourceUnavailableException) ex;
            }
            throw new ResourceUnavailableException("Error saving product License.", ex);
        }
    }

    /**
     * Builds the same 00200 request as saveProductLicenseV3, with the code at 5–59, but sends
     * VERIFY_LICENSE (2). It then parses the V3 reply onto the caller's license object, replacing
     * its license code with the one the reply holds.
     */
    private OS400ProductLicense verifyProductLicenseV3(WrappedAS400 system,
                                                       OS400ProductLicense license,
                                                       String productAbbreviation,
                                                       String prdLib) throws ResourceUnavailableException {
        ValidationHelper.checkForNullAndBlank("Product code", productAbbreviation);
        ValidationHelper.checkForNull("Product Library", prdLib);

        String licenseCode = license.getLicenseCode();
        ValidationHelper.checkForNullAndBlank("License code", licenseCode);

        loadPCML(system);
        try {
            synchronized (pcml) {
                if (system instanceof WrappedAS400Secure) {
                    pcml.setSystem((SecureAS400) system);
                } else {
                    pcml.setSystem((AS400) system);
                }
                String pgmPath = "/QSYS.LIB/" + RBTSYSLIB.trim() + ".LIB/" + RSL8072 + ".PGM";
                pcml.setPath(RSL8072, pgmPath);

                logger.trace("Verifying license with: " + pgmPath);

                final int length = 256;
                StringBuffer licDataInput = new StringBuffer(length);
                for (int i = 0; i < length; i++) {
                    licDataInput.append(' ');
                }

                int offset = 0;
                String version = "00200";
                licDataInput.replace(offset, offset + version.length(), version);

                int licLen = LIC_CODE_LENv3;
                // Same 55-character cap as the V3 save; an over-long code is rejected before any
                // field is set on the document.
                if (licenseCode.length() > licLen) {
                    throw new IllegalArgumentException("The license code exceeds " + Integer.toString(licLen) + " characters.");
                }

                offset = 5;
                licDataInput.replace(offset, offset + licenseCode.length(), licenseCode);

                offset = 255;
                String endMark = "X";
                licDataInput.replace(offset, offset + endMark.length(), endMark);

                pcml.setValue(RSL8072 + ".licensedata", licDataInput.toString());
                pcml.setValue(RSL8072 + ".productcode", productAbbreviation);
                pcml.setValue(RSL8072 + ".productlibovr", prdLib);
                pcml.setIntValue(RSL8072 + ".functioncode", VERIFY_LICENSE);

                AbstractProgramCallManager.doCallAndReturn(pcml, RSL8072, null);

                String licenseData = (String) pcml.getValue(RSL8072 + ".licensedata");
                if (licenseData.length() != 256) {
                    throw new RuntimeException("Invalid license data length: " + licenseData.length());
                }

                String countMessage = (String) pcml.getValue(RSL8072 + ".countmessage");
                String message = (String) pcml.getValue(RSL8072 + ".message");

                license.setCountMessage(countMessage);
                license.setMessage(message);

                String licenseVersion = licenseData.substring(0, 5);
                if (licenseVersion.equals("00200")) {
                    load_00200_licenseV3(license, licenseData);
                } else {
                    throw new RuntimeException("Unsupported license data version: " + licenseVersion);
                }
            }
            return license;
        } catch (Exception ex) {
            if (ex instanceof ResourceUnavailableException) {
                throw (ResourceUnavailableException) ex;
            }
            throw new ResourceUnavailableException("Error verifying product License.", ex);
        }
    }

    /**
     * Parses the V3 layout: the license code in the 55 characters at 5–59, followed by the base
     * fields at the offsets load_00200_license uses plus 55. For example, the code type sits at
     * 60–68 instead of 5–13, and the indicator at 112 instead of 57. The code is stored untrimmed,
     * with any blank padding.
     */
    private void load_00200_licenseV3(OS400ProductLicense license, String licenseData) {

        String licenseCode = licenseData.substring(5, 60);

        String codeTypeStr = licenseData.substring(60, 69);
        int codeType;
        try {
            // As in the base layout, the code type is parsed untrimmed and must be nine digits.
            codeType = Integer.parseInt(codeTypeStr);
        } catch (NumberFormatException nfe) {
            throw new RuntimeException("Invalid license type: " + codeTypeStr);
        }

        String expirationDate = licenseData.substring(69, 75);

        int daysToExpire;
        String daysToExpireStr = null;
        try {
            // Blank numeric fields read as 0, the same as in the base layout.
            daysToExpireStr = licenseData.substring(75, 84).trim();
            if (daysToExpireStr.length() > 0) {
                daysToExpire = Integer.parseInt(daysToExpireStr);
            } else {
                daysToExpire = 0;
            }
        } catch (Exception ex) {
            throw new RuntimeException("Invalid days to expire: " + daysToExpireStr, ex);
        }

        int licenseCount;
        String licenseCountStr = null;
        try {
            licenseCountStr = licenseData.substring(84, 93).trim();
            if (licenseCountStr.length() > 0) {
                licenseCount = Integer.parseInt(licenseCountStr);
            } else {
                licenseCount = 0;
            }
        } catch (Exception ex) {
            throw new RuntimeException("Invalid license count: " + licenseCountStr, ex);
        }

        int prcLimit;
        String prcLimitStr = null;
        try {
            prcLimitStr = licenseData.substring(93, 102).trim();
            if (prcLimitStr.length() > 0) {
                prcLimit = Integer.parseInt(prcLimitStr);
            } else {
                prcLimit = 0;
            }
        } catch (Exception ex) {
            throw new RuntimeException("Invalid processor limit: " + prcLimitStr, ex);
        }

        String prcType = licenseData.substring(102, 103).trim();

        int lastDateOverPrcLimit;
        String lastDateOverStr = null;
        try {
            lastDateOverStr = licenseData.substring(103, 109).trim();
            if (lastDateOverStr.length() > 0) {
                lastDateOverPrcLimit = Integer.parseInt(lastDateOverStr);
            } else {
                lastDateOverPrcLimit = 0;
            }
        } catch (Exception ex) {
            throw new RuntimeException("Invalid last date over processor limit: " + lastDateOverStr, ex);
        }

        int daysOverPrcLimit;
        String daysOverStr = null;
        try {
            daysOverStr = licenseData.substring(109, 112).trim();
            if (daysOverStr.length() > 0) {
                daysOverPrcLimit = Integer.parseInt(daysOverStr);
            } else {
                daysOverPrcLimit = 0;
            }
        } catch (Exception ex) {
            throw new RuntimeException("Invalid days over processor limit: " + daysOverStr, ex);
        }

        boolean systemSpecificTempCode = false;
        try {
            String oneAlpha = licenseData.substring(112, 113).trim();
            systemSpecificTempCode = "1".equals(oneAlpha) ? true : false;
        } catch (Exception ex) {
            throw new RuntimeException("Invalid indicator for serial specific temp license.", ex);
        }

        license.setLicenseCode(licenseCode);
        license.setCodeType(codeType);
        license.setExpirationDate(expirationDate);
        license.setDaysToExpire(daysToExpire);
        license.setLicenseCount(licenseCount);
        if (licenseCount > 0) {
            license.setUseLicenseCount(true);
        } else {
            license.setUseLicenseCount(false);
        }
        license.setProcessorLimit(prcLimit);
        license.setProcessorType(prcType);
        license.setLastDateOverPrcLimit(lastDateOverPrcLimit);
        license.setDaysOverPrcLimit(daysOverPrcLimit);
        license.setSystemSpecificTempCode(systemSpecificTempCode);
        // This layout has no agreement-version or verify-program field, so these are fixed at 1
        // and LICVFY3 for every V3 reply.
        license.setLicAgrVer(1);
        license.setLicVerifyPgm(LICVFY3);
    }

}
