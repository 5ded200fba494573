package com.elratia.common.core.license;

import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.dm.LicenseManagerDM;
import com.elratia.common.core.encryption.EncryptUtil;
import com.elratia.common.core.encryption.MD5;
import com.elratia.common.core.util.ValidationHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps license keys in memory, grouped by hardware code, and mirrors them to a text file with one
 * encrypted key per line. Every change made through the data-manager methods rewrites the whole
 * file.
 */
public class LicenseKeyManager extends AbstractManager implements LicenseManagerDM {
    private static final Logger logger = LogManager.getLogger(LicenseKeyManager.class);

    /**
     * The key into the table is the hardwarekey, the value is an array list of all the license keys for that hardware
     * key. That way we only have to search a very short list for the actual product codes.
     */
    private HashMap<String, ArrayList<LicenseKey>> table;
    /**
     * Must always equal the total number of entries across all lists in table. Every mutation
     * adjusts it while holding the table lock.
     */
    private int licenseCount;
    private String filename;
    private EncryptUtil encryptUtil;

    /**
     * Creates an empty LicenseKeyManager with no file associated.
     */
    private LicenseKeyManager() {
        setName("COMMON.LicenseManagerDM");
        table = new HashMap<>();
    }

    public LicenseKeyManager(String filename, EncryptUtil encryptUtil) throws IOException {
        this();

        ValidationHelper.checkForNull("Filename", filename);
        this.filename = filename;
        ValidationHelper.checkForNull("EncryptUtil", encryptUtil);
        this.encryptUtil = encryptUtil;

        // A missing file is not an error. The manager starts empty, and the file is created by the
        // first save.
        File f = new File(filename);
        if (f.exists()) {
            load();
        }
    }

    /**
     * Adds the specified LicenseKey to this manager. If there already is a LicenseKey for the specified product code
     * and hardware code, the old code is replaced.
     *
     * @param license the LicenseKey to add.
     */
    @Override
    public void addLicense(LicenseKey license) throws ResourceUnavailableException {
        // The in-memory change is kept even if the save below fails. That failure reaches the
        // caller as ResourceUnavailableException.
        innerAddLicense(license);
        innerSave();
    }

    /**
     * At most one key is kept per hardware and product code pair. A key with the same pair
     * replaces the old one, and the count drops and then rises again, so it stays net unchanged.
     */
    private void innerAddLicense(LicenseKey license) {
        String hardwareCode = license.getHardwareCode();
        synchronized (table) {
            ArrayList<LicenseKey> list = table.get(hardwareCode);
            if (list != null) {
                // Have to do an iteration over the list to see
                // if this particular product code is there already...
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    LicenseKey existingLicense = (LicenseKey) iterator.next();
                    // A key with a null product code throws NullPointerException here.
                    if (license.getProductCode().equals(existingLicense.getProductCode())) {
                        iterator.remove();
                        licenseCount--;
                        break;
                    }
                }
            } else {
                list = new ArrayList<>();
                table.put(hardwareCode, list);
            }
            list.add(license);
            licenseCount++;
        }
    }

    /**
     * Removes all the LicenseKeys for this LicenseKeyManager, effectively returning it to its original state. If there
     * is a file associated with this LicenseKeyManager, it is saved.
     */
    @Override
    public void clear() throws ResourceUnavailableException {
        // Removes all of the license keys for this manager...
        synchronized (table) {
            table.clear();
            licenseCount = 0;
        }

        innerSave();
    }

    /**
     * @see com.elratia.common.core.dm.LicenseManagerDM#getLicenseForCode(String, String)
     */
    @Override
    public LicenseKey getLicenseForCode(String hardwareCode, String productCode) {
        return getLicense(hardwareCode, productCode);
    }

    /**
     * @see com.elratia.common.core.dm.LicenseManagerDM#getLicenseForIdentifier(String, String)
     */
    @Override
    public LicenseKey getLicenseForIdentifier(String hardwareIdentifier, String productCode)
            throws ResourceUnavailableException {
        try {
            // The identifier is passed through MD5.hashText before lookup, so keys must be stored
            // under that hashed form to be found.
            return getLicense(MD5.hashText(hardwareIdentifier), productCode);
        } catch (NoSuchAlgorithmException ex) {
            throw new ResourceUnavailableException("Unable to perform MD5 function.", ex);
        }
    }

    /**
     * @see com.elratia.common.core.dm.LicenseManagerDM#getLicensesForCode(String)
     * @return an array of licensekey objects
     */
    @Override
    public LicenseKey[] getLicensesForCode(String hardwareCode) {
        return getLicenses(hardwareCode);
    }

    /**
     * @see com.elratia.common.core.dm.LicenseManagerDM#getLicensesForIdentifier(String)
     */
    @Override
    public LicenseKey[] getLicensesForIdentifier(String hardwareIdentifier) throws ResourceUnavailableException {
        try {
            return getLicensesForCode(MD5.hashText(hardwareIdentifier));
        } catch (NoSuchAlgorithmException ex) {
            throw new ResourceUnavailableException("Unable to perform MD5 function.", ex);
        }
    }

    /**
     * Returns the license for a specific hardware and product code.
     *
     * @return a LicenseKey, or null if not found.
     */
    public LicenseKey getLicense(String hardwareCode, String productCode) {
        if (productCode == null) {
            throw new NullPointerException("The product code passed in is null.");
        }
        // Upper-cased to match setProductCode, which stores codes in upper case.
        String upperCode = productCode.toUpperCase();

        if (hardwareCode == null) {
            throw new NullPointerException("The hardware code passed in is null.");
        }

        ArrayList list = null;
        synchronized (table) {
            list = table.get(hardwareCode);
        }

        if (list == null) {
            return null;
        }

        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            LicenseKey existingLicense = (LicenseKey) iterator.next();
            if (existingLicense.getProductCode().equals(upperCode)) {
                return existingLicense;
            }
        }

        return null;
    }

    /**
     * Gets all licenses for a given <i>hardware code</i>.
     *
     * @param hardwareCode the hardware code to retrieve licenses for.
     * @return an array of LicenseKey objects.
     */
    public LicenseKey[] getLicenses(String hardwareCode) {
        if (hardwareCode == null) {
            throw new NullPointerException("The hardware code passed in is null.");
        }

        ArrayList<LicenseKey> list = null;
        synchronized (table) {
            list = table.get(hardwareCode);
        }
        if (list == null) {
            // An unknown hardware code gives an empty array, never null.
            return new LicenseKey[0];
        } else {
            // Callers get a new array. Changing it does not touch the stored list.
            LicenseKey[] array = new LicenseKey[list.size()];
            list.toArray(array);

            return array;
        }
    }

    /**
     * Populates this manager with encrypted keys from the filename setup when this manager was created.
     */
    public void load() throws IOException {
        BufferedReader in = null;
        int lineCount = 0;
        try {
            FileReader fileIn = new FileReader(filename);
            in = new BufferedReader(fileIn);
            String s;
            while ((s = in.readLine()) != null) {
                lineCount++;
                s = s.trim();
                // Lines starting with '#' are skipped. This covers the header that save writes,
                // and blank lines are skipped too.
                if (s.startsWith("#") || s.length() == 0) {
                    continue;
                }
                LicenseKey license = null;
                try {
                    // A line that fails with IOException is logged and skipped, and loading
                    // carries on. Loading adds on top of the current entries and does not save.
                    license = LicenseKey.createLicenseKey(s, encryptUtil);
                    innerAddLicense(license);
                } catch (IOException ex) {
                    logger.warn(
                            "Invalid license key found in file " + filename + " at line " + lineCount + ": " + s, ex);
                }
            }
        } finally {
            try {
                in.close();
            } catch (Exception ex2) {}
        }
    }

    /**
     * Removes the specific product code from this manager.
     *
     * @param hardwareCode the hardware code this LicenseKey was based on.
     * @param productCode the produce code of the LicenseKey to remove.
     */
    @Override
    public void removeLicense(String hardwareCode, String productCode) throws ResourceUnavailableException {
        if (productCode == null) {
            throw new NullPointerException("The product code passed in is null.");
        }
        String upperCode = productCode.toUpperCase();

        if (hardwareCode == null) {
            throw new NullPointerException("The hardware code passed in is null.");
        }

        synchronized (table) {
            ArrayList list = table.get(hardwareCode);
            if (list != null) {
                // Have to do an iteration over the list to see
                // if this particular product code is there already...
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    LicenseKey existingLicense = (LicenseKey) iterator.next();
                    if (existingLicense.getProductCode().equals(upperCode)) {
                        iterator.remove();
                        licenseCount--;
                        break;
                    }
                }
            }
        }

        innerSave();
    }

    /**
     * Removes all the licenses for the specific hardware identifier from this manager.
     *
     * @param hardwareCode the hardware code of the licenses to remove.
     */
    @Override
    public void removeLicenses(String hardwareCode) throws ResourceUnavailableException {
        if (hardwareCode == null) {
            throw new NullPointerException("The hardware code passed in is null.");
        }

        synchronized (table) {
            ArrayList list = table.get(hardwareCode);
            if (list != null) {
                licenseCount = licenseCount - list.size();
                list.clear();
                table.remove(hardwareCode);
            }
        }

        innerSave();
    }

    /**
     * Saves the license keys out to the filename setup when this LicenseKeyManager was created.
     */
    public synchronized void save() throws IOException {
        if (filename == null) {
            throw new IOException("Unable to save licenses, no file specified");
        }
        PrintWriter out = null;
        try {
            // FileWriter without append truncates the file, so the output holds exactly the
            // current entries.
            FileWriter fileOut = new FileWriter(filename);
            out = new PrintWriter(fileOut);

            out.println("# This file contains the encrypted license keys for");
            out.println("# ElraTia Robot (TM) products.");
            out.println("# Automatically updated at " + new Date());

            // Takes the table lock while this object's monitor is already held. Other methods take
            // only the table lock, so this order stays consistent.
            synchronized (table) {
                Iterator iterator = table.values().iterator();
                while (iterator.hasNext()) {
                    ArrayList list = (ArrayList) iterator.next();
                    Iterator iterator2 = list.iterator();
                    while (iterator2.hasNext()) {
                        LicenseKey license = (LicenseKey) iterator2.next();
                        // For checksummed keys the stored form is the 52 characters with the
                        // checksum removed. Reloading such a line decodes it without a checksum
                        // check.
                        out.println(license.getEncryptedKey());
                    }
                }
            }
        } finally {
            try {
                out.close();
            } catch (Exception ex1) {}
        }
    }

    /**
     * Turns the IOException from save into ResourceUnavailableException for the data-manager
     * interface methods.
     */
    private void innerSave() throws ResourceUnavailableException {
        try {
            save();
        } catch (IOException ex) {
            throw new ResourceUnavailableException("Unable to save licenses to file " + filename, ex);
        }
    }

    /**
     * Returns the number of license keys in this manager.
     */
    public int size() {
        return licenseCount;
    }

    /**
     * This instance has no file name and no EncryptUtil. Adding, removing or clearing through it
     * changes memory and then throws ResourceUnavailableException when the save fails.
     */
    public static LicenseKeyManager getTemporaryInstance() {
        return new LicenseKeyManager();
    }
}
