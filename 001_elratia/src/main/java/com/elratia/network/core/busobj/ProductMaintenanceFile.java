/*
 * Describes one product maintenance file: its name, path, product code and description, a relmod
 * string, and a type that must be install, convert or update. Each string setter passes its value
 * through a null-and-blank check, and setType refuses unknown numbers. The version getters parse
 * the relmod at fixed positions. getQualifiedFileName joins the path and name, and equality needs
 * the superclass state plus every field declared here.
 */
package com.elratia.network.core.busobj;

import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ValidationHelper;

public class ProductMaintenanceFile extends NetworkBusinessObject {
    private static final long serialVersionUID = 1779235005540743965L;

    private String relmod;
    private String path;
    private String productDescription;
    /**
     * Stays 0, which matches none of the type constants, until setType is called.
     */
    private int type;
    private String productCode;

    public static final int TYPE_INSTALL = 1;
    public static final int TYPE_CONVERT = 2;
    public static final int TYPE_UPDATE = 3;

    private static final String TYPE_INSTALL_STRING = "Install";
    private static final String TYPE_CONVERT_STRING = "Convert";
    private static final String TYPE_UPDATE_STRING = "Update";

    /**
     * Labels in the order of the type values, so index type - 1 gives the label: TYPE_UPDATE (3)
     * maps to index 2, "Update".
     */
    public static String[] TYPE_STRINGS = new String[] { TYPE_INSTALL_STRING, TYPE_CONVERT_STRING, TYPE_UPDATE_STRING };

    /**
     * Parsed by the getters below, this gives version 1 from "01", modification level 1 from "01"
     * and build date 0 from "000000".
     */
    public static final String RELMOD_UNKNOWN = "R01M01000000";

    /**
     * Returns the relmod.
     * 
     * @return String
     */
    public String getRelmod() {
        return relmod;
    }

    public int getVersion() {
        // Only null is turned into 0. Unlike ProductInstance, a non-numeric relmod such as UNKNOWN
        // is parsed here and throws NumberFormatException. Positions 1-2 give the version.
        if (relmod != null) {
            return Integer.parseInt(relmod.substring(1, 3));
        } else {
            return 0;
        }
    }

    public int getModificationLevel() {
        if (relmod != null) {
            return Integer.parseInt(relmod.substring(4, 6));
        } else {
            return 0;
        }
    }

    public int getBuildDate() {
        if (relmod != null) {
            // Reads from position 6 to the end, so "R01M01000000" gives 0.
            return Integer.parseInt(relmod.substring(6));
        } else {
            return 0;
        }
    }

    public String getProductCode() {
        return productCode;
    }

    /**
     * Returns the path.
     * 
     * @return String
     */
    public String getPath() {
        return path;
    }

    public String getQualifiedFileName() {
        // Joins the path and name with a backslash: path MAINT and name FILE1 give MAINT\FILE1. An
        // unset path or name appears as the text null.
        return path + "\\" + getName();
    }

    /**
     * Returns the productDescription.
     * 
     * @return String
     */
    public String getProductDescription() {
        return productDescription;
    }

    /**
     * Returns the type.
     * 
     * @return int
     */
    public int getType() {
        return type;
    }

    /**
     * Sets the relmod.
     * 
     * @param relmod
     *            The relmod to set
     */
    public void setRelmod(String relmod) {
        ValidationHelper.checkForNullAndBlank("Relmod", relmod);
        this.relmod = relmod;
    }

    public void setProductCode(String productCode) {
        ValidationHelper.checkForNullAndBlank("Product Code", productCode);
        this.productCode = productCode;
    }

    /**
     * Sets the path.
     * 
     * @param path
     *            The path to set
     */
    public void setPath(String path) {
        ValidationHelper.checkForNullAndBlank("Path", path);
        this.path = path;
    }

    /**
     * Sets the productDescription.
     * 
     * @param productDescription
     *            The productDescription to set
     */
    public void setProductDescription(String productDescription) {
        ValidationHelper.checkForNullAndBlank("Product Description", productDescription);
        this.productDescription = productDescription;
    }

    /**
     * Sets the type.
     * 
     * @param type
     *            The type to set
     */
    public void setType(int type) {
        // Accepts only 1, 2 or 3. Anything else, including the initial 0, throws
        // IllegalArgumentException and leaves the stored type unchanged.
        if (type != TYPE_CONVERT && type != TYPE_INSTALL && type != TYPE_UPDATE) {
            throw new IllegalArgumentException(type + " is not a valid type.");
        }
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        // Uses instanceof rather than an exact class match, so a subclass instance can compare
        // equal here; instanceof already returns false for null.
        if (o != null && o instanceof ProductMaintenanceFile) {
            ProductMaintenanceFile other = (ProductMaintenanceFile) o;
            // Compares the superclass state, then relmod, product code, path, product description
            // and type, which together are all five fields declared in this class.
            return super.equals(o) && Equal.isEqual(relmod, other.relmod)
                    && Equal.isEqual(productCode, other.productCode) && Equal.isEqual(path, other.path)
                    && Equal.isEqual(productDescription, other.productDescription) && Equal.isEqual(type, other.type);

        }
        return false;
    }
}
