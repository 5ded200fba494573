/*
 * Holds one legacy packet record both as text and as bytes, converting between them with the
 * CharConverterAM manager found in ManagerRegistry. It also derives the target system name from a
 * fixed slice of the text. The converting constructors fill all fields. After setRecordData the
 * name is re-derived but the bytes are not, so loadByteData must be called to bring the bytes back
 * in step.
 */
package com.elratia.network.module;

import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.network.core.dm.CharConverterAM;

import java.text.ParseException;

public class LegacyPacketDQEntry {

    private String recordData;
    private String toSystem;

    private CharConverterAM charConverterAM;
    private byte[] byteData;

    public LegacyPacketDQEntry() {
    }

    /**
     * Builds the entry from text. It looks up the converter, takes the system name, then converts
     * the text into a 2048-byte buffer. Conversion errors are wrapped in
     * ResourceUnavailableException.
     */
    public LegacyPacketDQEntry(String recordData) throws ResourceUnavailableException {
        charConverterAM = (CharConverterAM) ManagerRegistry.getManagerStartsWith("NETWORK.CharConverterAM");
        this.recordData = recordData;

        // get system name
        int systemNameEnd = Math.min(recordData.length(), 1374);

        if (systemNameEnd < 1367) {
            ParseException ex = new ParseException(
                    "Couldn't get system name from legacy packet data: [" + recordData + "]", 1366);
            throw new ResourceUnavailableException("Error converting legacy packet data.", ex);
        }

        toSystem = recordData.substring(1366, systemNameEnd);

        // The buffer is passed to the converter and replaced by whatever array the converter
        // returns.
        byteData = new byte[2048];

        try {
            byteData = charConverterAM.stringToByteArray(recordData, byteData);
        } catch (Exception ex) {
            throw new ResourceUnavailableException("Error converting byte data.", ex);
        }
    }

    /**
     * Builds the entry from bytes. It keeps the given array as is and converts it back to text,
     * then takes the system name with the same bounds as the text constructor.
     */
    public LegacyPacketDQEntry(byte[] byteData) throws ResourceUnavailableException {
        charConverterAM = (CharConverterAM) ManagerRegistry.getManagerStartsWith("NETWORK.CharConverterAM");

        this.byteData = byteData;
        this.recordData = charConverterAM.byteArrayToString(byteData); // convert back to string

        // get system name
        int systemNameEnd = Math.min(recordData.length(), 1374);

        if (systemNameEnd < 1367) {
            ParseException ex = new ParseException(
                    "Couldn't get system name from legacy packet data: [" + recordData + "]", 1366);
            throw new ResourceUnavailableException("Error converting legacy packet data.", ex);
        }

        toSystem = recordData.substring(1366, systemNameEnd);
    }

    public void setToSystem(String toSystem) {
        this.toSystem = toSystem;
    }

    public String getToSystem() {
        return toSystem;
    }

    /**
     * Re-derives toSystem and throws on a record that is too short, but leaves byteData as it was.
     */
    public void setRecordData(String recordData) throws ResourceUnavailableException {
        this.recordData = recordData;
        loadFields();
    }

    public String getRecordData() {
        return recordData;
    }

    /**
     * Sets the bytes only; recordData and toSystem are not updated.
     */
    public void setByteData(byte[] byteData) {
        this.byteData = byteData;
    }

    public byte[] getByteData() {
        return byteData;
    }

    /**
     * Uses the same bounds and the same error as the constructors.
     */
    private void loadFields() throws ResourceUnavailableException {
        // get system name
        int systemNameEnd = Math.min(recordData.length(), 1374);

        if (systemNameEnd < 1367) {
            ParseException ex = new ParseException(
                    "Couldn't get system name from legacy packet data: [" + recordData + "]", 1366);
            throw new ResourceUnavailableException("Error converting legacy packet data.", ex);
        }

        toSystem = recordData.substring(1366, systemNameEnd);
    }

    /**
     * Convert recordData string to byte array so it can be stored
     *
     */
    public void loadByteData() throws ResourceUnavailableException {
        byteData = new byte[2048];

        try {
            byteData = charConverterAM.stringToByteArray(recordData, byteData);
        } catch (Exception ex) {
            throw new ResourceUnavailableException("Error converting byte data.");
        }
    }

    /**
     * Generate hash code based on byteData field
     */
    public int hashcode() {
        // Starts at 13 and folds in each signed byte with multiplier 19, wrapping on int overflow.
        // For example, the bytes {1, 2} give 13*19+1 = 248, then 248*19+2 = 4714. An empty array
        // gives 13.
        int hashcode = 13;

        for (int i = 0; i < byteData.length; i++) {
            hashcode = 19 * hashcode + byteData[i];
        }

        return hashcode;
    }

    /**
     * Used to compare byteData fields for equality
     */
    @Override
    public boolean equals(Object o) {
        // Only an object of exactly the same class is passed on to the typed equals; null or any
        // other class gives false.
        if (o != null && getClass().equals(o.getClass())) {
            return equals((LegacyPacketDQEntry) o);
        } else {
            return false;
        }
    }

    public boolean equals(LegacyPacketDQEntry other) {
        return super.equals(other) && getByteData().equals(other.getByteData());
    }

}
