package com.elratia.network.core.busobj;

import com.elratia.common.core.busobj.Identifiable;
import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ValidationHelper;

/**
 * Holds where a product master library lives, its version text and whether it is installed.
 */
public class ProductMasterProxy extends NetworkProxy implements Identifiable {

    private static final long serialVersionUID = 6257593994211394450L;

    /**
     * Longest version text that setVersion accepts.
     */
    public static final int VERSION_MAX_LENGTH = 13;

    private String productMasterLibrary;
    private String version;
    private boolean productMasterInstalled = false;

    /**
     * Returns the productMasterInstalled.
     * 
     * @return boolean
     */
    public boolean isProductMasterInstalled() {
        return productMasterInstalled;
    }

    /**
     * Returns the productMasterLibrary.
     * 
     * @return String
     */
    public String getProductMasterLibrary() {
        return productMasterLibrary;
    }

    /**
     * Returns the version.
     * 
     * @return String
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the productMasterInstalled.
     * 
     * @param productMasterInstalled
     *            The productMasterInstalled to set
     */
    public void setProductMasterInstalled(boolean productMasterInstalled) {
        this.productMasterInstalled = productMasterInstalled;
    }

    /**
     * Sets the productMasterLibrary.
     * 
     * @param productMasterLibrary
     *            The productMasterLibrary to set
     */
    public void setProductMasterLibrary(String productMasterLibrary) {
        this.productMasterLibrary = productMasterLibrary;
    }

    /**
     * Sets the version.
     * 
     * @param version
     *            The version to set
     */
    public void setVersion(String version) {
        // Rejects a version longer than VERSION_MAX_LENGTH before storing it.
        ValidationHelper.validateLength("Version", VERSION_MAX_LENGTH, version);

        this.version = version;
    }

    /**
     * Equality covers the parent fields, library and version; the installed flag is not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof ProductMasterProxy) {
            ProductMasterProxy other = (ProductMasterProxy) o;
            return super.equals(o) && Equal.isEqual(other.productMasterLibrary, productMasterLibrary)
                    && Equal.isEqual(version, other.version);
        }
        return false;
    }
}
