/*
 * Holds a licensed product's code, release/modification, library and ASP group name, plus its
 * license, on top of CommonVersionedObject. Every setter passes its argument to
 * ValidationHelper.checkForNull before storing it, so a field changes only when the new value
 * passes that check.
 */
package com.elratia.common.as400.busobj;

import com.elratia.common.core.busobj.CommonVersionedObject;
import com.elratia.common.core.util.ValidationHelper;

public class LicensedProduct extends CommonVersionedObject {

    private static final long serialVersionUID = -361660796973873608L;

    private String prdCode = "";
    private String relMod = "";
    private String library = "";
    /**
     * The only field that starts as null, so getLicense returns null until setLicense is called;
     * the string fields start as "" instead.
     */
    private OS400ProductLicense license = null;
    private String aspGroupName = "";

    /**
     * @return prdCode - Mandatory String
     */
    public String getPrdCode() {
        return prdCode;
    }

    public void setPrdCode(String prdCode) {
        ValidationHelper.checkForNull("Product Code", prdCode);
        this.prdCode = prdCode;
    }

    /**
     * @return relMod - Mandatory String
     */
    public String getRelMod() {
        return relMod;
    }

    public void setRelMod(String relMod) {
        ValidationHelper.checkForNull("RelMod", relMod);
        this.relMod = relMod;
    }

    /**
     * @return library - Mandatory String
     */
    public String getLibrary() {
        return library;
    }

    public void setLibrary(String library) {
        ValidationHelper.checkForNull("Library", library);
        this.library = library;
    }

    /**
     * @return license - Mandatory
     */
    public OS400ProductLicense getLicense() {
        return license;
    }

    public void setLicense(OS400ProductLicense license) {
        ValidationHelper.checkForNull("License", license);
        this.license = license;
    }

    public String getAspGroup() {
        return aspGroupName;
    }

    public void setAspGroup(String aspGroupName) {
        ValidationHelper.checkForNull("ASPGroupName", aspGroupName);
        this.aspGroupName = aspGroupName;
    }
}
