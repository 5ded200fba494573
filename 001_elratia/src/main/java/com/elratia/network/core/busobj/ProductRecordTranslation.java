/*
 * Holds one translation record for a product: a product name and release, master and product file
 * and library names, a record size and prefix, a long list of further program, library and file
 * name strings, a record type, an I/O field position and an update value. Every field has a plain
 * getter and setter with no validation. equals compares all of the fields and requires the exact
 * same class.
 */
package com.elratia.network.core.busobj;

import com.elratia.common.core.util.Equal;

public class ProductRecordTranslation extends NetworkBusinessObject {
    private static final long serialVersionUID = -3622879600506636031L;

    // Business Object variables
    private String productName;
    private String productRelease;
    private String masterFileName;
    private String masterLibraryName;
    private String fileName;
    private String productLibraryName;
    /**
     * Record size exactly as the caller gives it, with no range check; it is 0 until set.
     */
    private int recordSize;
    private String productPrefix;
    private String pgmXlateDbFile;
    private String libXlateDbFile;
    private String pgmXlateTransFile;
    private String libXlateTransFile;
    private String pgmXlateToRbnbr;
    private String libXlateToRbnbr;
    private String fileDescription;
    private String displayFileName;
    private String displayFileLibrary;
    private String pgmToReversPktsHost;
    private String libForReversPktsHost;
    private String pgmToRevPktsNode;
    private String libForRevPktsNode;
    private String recordType;
    private String displayPgmName;
    private String displayPgmLibName;
    /**
     * 0 until set; nothing checks it against recordSize or against any other field.
     */
    private int positionOfIOField;
    /**
     * Kept as an int, so any number is accepted.
     */
    private int ioUpdated;

    /**
     * @param productName
     */
    public void setProductName(String productName) {
        // Stores the argument as given. Unlike ProductMaintenanceFile, no setter in this class
        // checks for null, blank or length.
        this.productName = productName;
    }

    /**
     * @return String
     */
    public String getProductName() {
        // Null until setProductName is called, because the field has no initializer; the same
        // holds for every String field in this class.
        return productName;
    }

    /**
     * @param productRelease
     */
    public void setProductRelease(String productRelease) {
        // Kept as plain text. This class never parses it into version numbers the way
        // ProductInstance and ProductMaintenanceFile parse a relmod.
        this.productRelease = productRelease;
    }

    /**
     * @return String
     */
    public String getProductRelease() {
        return productRelease;
    }

    /**
     * @param masterFileName
     */
    public void setMasterFileName(String masterFileName) {
        this.masterFileName = masterFileName;
    }

    /**
     * 
     * @return String
     */
    public String getMasterFileName() {
        return masterFileName;
    }

    /**
     * @param masterLibraryName
     */
    public void setMasterLibraryName(String masterLibraryName) {
        this.masterLibraryName = masterLibraryName;
    }

    /**
     * @return String
     */
    public String getMasterLibraryName() {
        return masterLibraryName;
    }

    /**
     * @param fileName
     */
    public void setFileName(String fileName) {
        // Stored separately from masterFileName and displayFileName. equals compares each one on
        // its own, so two records match only when all three agree.
        this.fileName = fileName;
    }

    /**
     * @return String
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * @param productLibraryName
     */
    public void setProductLibraryName(String productLibraryName) {
        this.productLibraryName = productLibraryName;
    }

    /**
     * @return String
     */
    public String getProductLibraryName() {
        return productLibraryName;
    }

    /**
     * @param recordSize
     */
    public void setRecordSize(int recordSize) {
        // Any int is stored, including zero and negative values.
        this.recordSize = recordSize;
    }

    /**
     * @return int
     */
    public int getRecordSize() {
        // Returns 0 if the size was never set.
        return recordSize;
    }

    /**
     * @param productPrefix
     */
    public void setProductPrefix(String productPrefix) {
        this.productPrefix = productPrefix;
    }

    /**
     * @return String
     */
    public String getProductPrefix() {
        return productPrefix;
    }

    /**
     * @param pgmXlateDbFile
     */
    public void setPgmXlateDbFile(String pgmXlateDbFile) {
        this.pgmXlateDbFile = pgmXlateDbFile;
    }

    /**
     * @return String
     */
    public String getPgmXlateDbFile() {
        return pgmXlateDbFile;
    }

    /**
     * @param libXlateDbFile
     */
    public void setLibXlateDbFile(String libXlateDbFile) {
        this.libXlateDbFile = libXlateDbFile;
    }

    /**
     * @return String
     */
    public String getLibXlateDbFile() {
        return libXlateDbFile;
    }

    /**
     * @param pgmXlateTransFile
     */
    public void setPgmXlateTransFile(String pgmXlateTransFile) {
        this.pgmXlateTransFile = pgmXlateTransFile;
    }

    /**
     * @return String
     */
    public String getPgmXlateTransFile() {
        return pgmXlateTransFile;
    }

    /**
     * @param libXlateTransFile
     */
    public void setLibXlateTransFile(String libXlateTransFile) {
        this.libXlateTransFile = libXlateTransFile;
    }

    /**
     * @return String
     */
    public String getLibXlateTransFile() {
        return libXlateTransFile;
    }

    /**
     * @param pgmXlateToRbnbr
     */
    public void setPgmXlateToRbnbr(String pgmXlateToRbnbr) {
        this.pgmXlateToRbnbr = pgmXlateToRbnbr;
    }

    /**
     * @return String
     */
    public String getPgmXlateToRbnbr() {
        return pgmXlateToRbnbr;
    }

    /**
     * @param libXlateToRbnbr
     */
    public void setLibXlateToRbnbr(String libXlateToRbnbr) {
        this.libXlateToRbnbr = libXlateToRbnbr;
    }

    /**
     * @return String
     */
    public String getLibXlateToRbnbr() {
        return libXlateToRbnbr;
    }

    /**
     * @param fileDescription
     */
    public void setFileDescription(String fileDescription) {
        this.fileDescription = fileDescription;
    }

    /**
     * @return String
     */
    public String getFileDescription() {
        return fileDescription;
    }

    /**
     * @param displayFileName
     */
    public void setDisplayFileName(String displayFileName) {
        this.displayFileName = displayFileName;
    }

    /**
     * @return String
     */
    public String getDisplayFileName() {
        return displayFileName;
    }

    /**
     * @param displayFileLibrary
     */
    public void setDisplayFileLibrary(String displayFileLibrary) {
        this.displayFileLibrary = displayFileLibrary;
    }

    /**
     * @return String
     */
    public String getDisplayFileLibrary() {
        return displayFileLibrary;
    }

    /**
     * @param pgmToReversPktsHost
     */
    public void setPgmToReversPktsHost(String pgmToReversPktsHost) {
        this.pgmToReversPktsHost = pgmToReversPktsHost;
    }

    /**
     * @return String
     */
    public String getPgmToReversPktsHost() {
        return pgmToReversPktsHost;
    }

    /**
     * @param libForReversPktsHost
     */
    public void setLibForReversPktsHost(String libForReversPktsHost) {
        this.libForReversPktsHost = libForReversPktsHost;
    }

    /**
     * @return String
     */
    public String getLibForReversPktsHost() {
        return libForReversPktsHost;
    }

    /**
     * @param pgmToRevPktsNode
     */
    public void setPgmToRevPktsNode(String pgmToRevPktsNode) {
        this.pgmToRevPktsNode = pgmToRevPktsNode;
    }

    /**
     * @return String
     */
    public String getPgmToRevPktsNode() {
        return pgmToRevPktsNode;
    }

    /**
     * @param libForRevPktsNode
     */
    public void setLibForRevPktsNode(String libForRevPktsNode) {
        this.libForRevPktsNode = libForRevPktsNode;
    }

    /**
     * @return String
     */
    public String getLibForRevPktsNode() {
        return libForRevPktsNode;
    }

    /**
     * @param recordType
     */
    public void setRecordType(String recordType) {
        // A free String with no list of allowed values, unlike the numeric type constants of
        // ProductMaintenanceFile.
        this.recordType = recordType;
    }

    /**
     * @return String
     */
    public String getRecordType() {
        return recordType;
    }

    /**
     * @param displayPgmName
     */
    public void setDisplayPgmName(String displayPgmName) {
        this.displayPgmName = displayPgmName;
    }

    /**
     * @return String
     */
    public String getDisplayPgmName() {
        return displayPgmName;
    }

    /**
     * @param displayPgmLibName
     */
    public void setDisplayPgmLibName(String displayPgmLibName) {
        this.displayPgmLibName = displayPgmLibName;
    }

    /**
     * @return String
     */
    public String getDisplayPgmLibName() {
        return displayPgmLibName;
    }

    /**
     * @param positionOfIOField
     */
    public void setPositionOfIOField(int positionOfIOField) {
        // Any int is stored, including negative values.
        this.positionOfIOField = positionOfIOField;
    }

    /**
     * @return int
     */
    public int getPositionOfIOField() {
        return positionOfIOField;
    }

    /**
     * @param ioUpdated
     */
    public void setIoUpdated(int ioUpdated) {
        // Because this is an int rather than a boolean, values other than 0 and 1 are accepted,
        // and equals tells them apart: 1 and 2 compare unequal.
        this.ioUpdated = ioUpdated;
    }

    /**
     * @return int
     */
    public int getIoUpdated() {
        return ioUpdated;
    }

    /**
     * Only the exact same class can be equal.
     */
    @Override
    public boolean equals(Object o) {
        // Compares getClass results, so a subclass instance never equals a plain
        // ProductRecordTranslation, and the result is the same whichever side calls equals.
        if ((o != null) && (this.getClass().equals(o.getClass()))) {
            ProductRecordTranslation other = (ProductRecordTranslation) o;
            // Compares the superclass state first, then all 26 fields of this class through
            // Equal.isEqual; the && chain stops at the first mismatch. A field added to the class
            // must also be added here, or objects that differ only in that field will compare
            // equal.
            return super.equals(o) && Equal.isEqual(productName, other.productName)
                    && Equal.isEqual(productRelease, other.productRelease)
                    && Equal.isEqual(masterFileName, other.masterFileName)
                    && Equal.isEqual(masterLibraryName, other.masterLibraryName)
                    && Equal.isEqual(fileName, other.fileName) && Equal.isEqual(productLibraryName, other.productLibraryName)
                    && Equal.isEqual(recordSize, other.recordSize) && Equal.isEqual(productPrefix, other.productPrefix)
                    && Equal.isEqual(pgmXlateDbFile, other.pgmXlateDbFile)
                    && Equal.isEqual(libXlateDbFile, other.libXlateDbFile)
                    && Equal.isEqual(pgmXlateTransFile, other.pgmXlateTransFile)
                    && Equal.isEqual(libXlateTransFile, other.libXlateTransFile)
                    && Equal.isEqual(pgmXlateToRbnbr, other.pgmXlateToRbnbr)
                    && Equal.isEqual(libXlateToRbnbr, other.libXlateToRbnbr)
                    && Equal.isEqual(fileDescription, other.fileDescription)
                    && Equal.isEqual(displayFileName, other.displayFileName)
                    && Equal.isEqual(displayFileLibrary, other.displayFileLibrary)
                    && Equal.isEqual(pgmToReversPktsHost, other.pgmToReversPktsHost)
                    && Equal.isEqual(libForReversPktsHost, other.libForReversPktsHost)
                    && Equal.isEqual(pgmToRevPktsNode, other.pgmToRevPktsNode)
                    && Equal.isEqual(libForRevPktsNode, other.libForRevPktsNode)
                    && Equal.isEqual(recordType, other.recordType)
                    && Equal.isEqual(displayPgmName, other.displayPgmName)
                    && Equal.isEqual(displayPgmLibName, other.displayPgmLibName)
                    && Equal.isEqual(positionOfIOField, other.positionOfIOField)
                    && Equal.isEqual(ioUpdated, other.ioUpdated);
        }

        // Reached for null or for an object of any other class.
        return false;
    }
}
