/*
 * Holds the settings of one product instance on top of ProductProxy: a length-checked name,
 * description, location, relmod and product code; three escalation flags and a metrics flag, all
 * set to defaults by the constructor; and a persistent flag. The relmod string is parsed on demand
 * into a version, a modification level and a build date. A synchronized static generator hands out
 * time-based instance ids and keeps the last one in shared static state, so two consecutive calls
 * never return the same id. createProxy copies the shared fields into a plain ProductProxy.
 * Equality requires the exact same class plus a matching product code and matching escalation
 * flags.
 */
package com.elratia.network.core.busobj;

import com.elratia.common.core.network.ProductProxy;
import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.TargetVersionInfo;
import com.elratia.common.core.util.ValidationHelper;

public class ProductInstance extends ProductProxy implements Cloneable {
    private static final long serialVersionUID = 1472817703808130886L;

    /**
     * Longest relmod accepted by setRelmod. The parsers read digits at positions 1-2 and 4-5 and
     * everything from position 6 on, so a 13-character value leaves up to seven build-date digits.
     */
    public static final int RELMOD_MAX_LENGTH = 13;
    public static final int LOCATION_MAX_LENGTH = 50;
    public static final int NAME_MAX_LENGTH = 10;
    public static final int DESCRIPTION_MAX_LENGTH = 100;
    public static final int PRODUCT_CODE_MAX_LENGTH = 3;
    /**
     * Turns System.currentTimeMillis into tenths of a second in generateProductIID.
     */
    private static final int TIME_DIVISOR = 100;

    public static final boolean ESCALATE_ATTN_DEFAULT = true;
    public static final boolean ESCALATE_WARN_DEFAULT = true;
    public static final boolean ESCALATE_INFO_DEFAULT = false;
    public static final boolean METRICS_COLLECTION_DEFAULT = false;

    /**
     * Id returned by the previous generateProductIID call, shared by all callers and read or
     * written only inside that synchronized method. The initial -1 can never match a generated id,
     * which is zero or more for a positive clock reading.
     */
    private static int lastOID = -1;

    public static final String USER_APPL_CODE = "USR";
    public static final String USER_APPL_LOCATION = "USER APPL";
    public static final String VERSION_UNKNOWN = "UNKNOWN";

    private String productCode;
    private boolean escalateAttention;
    private boolean escalateWarning;
    private boolean escalateInformational;
    private boolean collectMetrics;

    /**
     * Not part of equals and not copied by createProxy; stays false until setPersistent is called.
     */
    private boolean persistent = false;

    /**
     * Applies the default flags, so a new instance escalates attention and warning messages but
     * not informational ones, and does not collect metrics.
     */
    public ProductInstance() {
        setEscalateAttention(ESCALATE_ATTN_DEFAULT);
        setEscalateInformational(ESCALATE_INFO_DEFAULT);
        setEscalateWarning(ESCALATE_WARN_DEFAULT);
        setCollectMetrics(METRICS_COLLECTION_DEFAULT);
    }

    public String getProductCode() {
        return productCode;
    }

    public int getVersion() {

        // A null, blank or UNKNOWN relmod (any letter case) gives 0 and is never parsed; the same
        // guard repeats in the two methods below.
        if ((this.getRelmod() != null) && (this.getRelmod().trim().length() > 0)
                && (!this.getRelmod().equalsIgnoreCase(VERSION_UNKNOWN))) {
            // Positions 1-2 of the relmod hold the version, so "R02M05123456" parses "02" to 2. A
            // relmod shorter than three characters throws StringIndexOutOfBoundsException, and
            // non-digits there throw NumberFormatException.
            return Integer.parseInt(this.getRelmod().substring(1, 3));
        } else {
            return 0;
        }
    }

    public int getModificationLevel() {

        if ((this.getRelmod() != null) && (this.getRelmod().trim().length() > 0)
                && (!this.getRelmod().equalsIgnoreCase(VERSION_UNKNOWN))) {
            // Positions 4-5 hold the modification level, so "R02M05123456" gives "05", which is 5.
            return Integer.parseInt(this.getRelmod().substring(4, 6));
        } else {
            return 0;
        }
    }

    public int getBuildDate() {

        if ((this.getRelmod() != null) && (this.getRelmod().trim().length() > 0)
                && (!this.getRelmod().equalsIgnoreCase(VERSION_UNKNOWN))) {
            // Everything from position 6 on is the build date, so "R02M05123456" gives 123456. The
            // seven digits at most that a 13-character relmod leaves still fit an int.
            return Integer.parseInt(this.getRelmod().substring(6));
        } else {
            return 0;
        }
    }

    public boolean isEscalateAttention() {
        return escalateAttention;
    }

    /**
     * 
     * Returns the escalateAttention.
     * 
     * @return boolean
     */
    public boolean getEscalateAttention() {
        return isEscalateAttention();
    }

    public boolean isEscalateInformational() {
        return escalateInformational;
    }

    /**
     * 
     * Returns the escalateInformational.
     * 
     * @return boolean
     */
    public boolean getEscalateInformational() {
        return isEscalateInformational();
    }

    public boolean isEscalateWarning() {
        return escalateWarning;
    }

    /**
     * 
     * Returns the escalateWarning.
     * 
     * @return boolean
     */
    public boolean getEscalateWarning() {
        return isEscalateWarning();
    }

    public boolean isPersistent() {
        return persistent;
    }

    @Override
    public void setName(String name) {
        // Name is the only field in this class that must also be non-blank. Both checks run before
        // the superclass setter, so the value is stored only after they return.
        ValidationHelper.checkForNullAndBlank("Name", name);
        ValidationHelper.validateLength("Name", NAME_MAX_LENGTH, name);
        super.setName(name);
    }

    @Override
    public void setDescription(String description) {
        // Only the length is checked here; description, location, product code and relmod get no
        // blank check in this class.
        ValidationHelper.validateLength("Description", DESCRIPTION_MAX_LENGTH, description);
        super.setDescription(description);
    }

    @Override
    public void setLocation(String location) {
        ValidationHelper.validateLength("Location", LOCATION_MAX_LENGTH, location);
        super.setLocation(location);
    }

    public void setProductCode(String productCode) {
        ValidationHelper.validateLength("Product Code", PRODUCT_CODE_MAX_LENGTH, productCode);
        this.productCode = productCode;
    }

    @Override
    public void setRelmod(String relmod) {
        ValidationHelper.validateLength("Relmod", RELMOD_MAX_LENGTH, relmod);
        super.setRelmod(relmod);
    }

    public void setEscalateAttention(boolean escalateAttention) {
        this.escalateAttention = escalateAttention;
    }

    public void setEscalateInformational(boolean escalateInformational) {
        this.escalateInformational = escalateInformational;
    }

    public void setEscalateWarning(boolean escalateWarning) {
        this.escalateWarning = escalateWarning;
    }

    public void setCollectMetrics(boolean collectMetrics) {
        this.collectMetrics = collectMetrics;
    }

    public boolean isCollectingMetrics() {
        return collectMetrics;
    }

    /**
     * 
     * Returns the collectMetrics.
     * 
     * @return boolean
     */
    public boolean getCollectMetrics() {
        return isCollectingMetrics();
    }

    /**
     * Sets the persistent.
     * 
     * @param persistent
     *            The persistent to set
     */
    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    @Override
    public boolean equals(Object other) {
        // Requires an exact class match, so a subclass instance never equals a plain
        // ProductInstance through this method; null and other types give false.
        if (other != null && this.getClass().equals(other.getClass())) {
            return this.equals((ProductInstance) other);
        }
        return false;
    }

    /**
     * The compiler picks this overload whenever the argument's static type is ProductInstance,
     * which skips the class check above. It compares the superclass state plus the product code
     * and the three escalation flags. collectMetrics and persistent are left out, so instances
     * that differ only in those compare equal.
     */
    public boolean equals(ProductInstance other) {
        return super.equals(other) && Equal.isEqual(productCode, other.productCode)
                && Equal.isEqual(escalateWarning, other.escalateWarning)
                && Equal.isEqual(escalateAttention, other.escalateAttention)
                && Equal.isEqual(escalateInformational, other.escalateInformational);
    }

    /**
     * Builds an id from the clock in tenths of a second, modulo 320,000,000, so it stays between 0
     * and 319,999,999. Example: at 1,234,567,890,123 ms, now is 12,345,678,901, the divisor is 38
     * × 320,000,000 = 12,160,000,000, and the id is 185,678,901.
     */
    public static synchronized int generateProductIID() {
        int productIID = 0;

        // Zero means no id yet. A clock reading that lands exactly on a multiple of 320,000,000
        // tenths therefore makes the loop compute again, without sleeping.
        while (productIID == 0) {
            // Tenths of a second, wrapped into a range that fits an int
            long now = System.currentTimeMillis() / TIME_DIVISOR;
            long divisor = (now / 320000000L) * 320000000L;
            productIID = (int) (now - divisor);

            // Same value as the previous call: wait for the clock to move on and retry
            if (productIID == lastOID) {
                productIID = 0;
                try {
                    // 101 ms is just over one 100 ms tick, so the next computation sees a new
                    // tenth. An interrupt only ends the wait early, and the loop then checks
                    // again.
                    Thread.sleep(101);
                } catch (InterruptedException e) {
                }
            }
        }

        // Only the immediately previous id is remembered, so this prevents a repeat between
        // consecutive calls but does not compare against ids handed out earlier.
        lastOID = productIID;
        return productIID;
    }

    /**
     * Copies the id, description, name, system id, location, node product id and relmod into a new
     * ProductProxy; the product code and all flags are not copied. The copy goes through
     * ProductProxy's own setters, so this class's length checks do not run on it. A null argument
     * throws NullPointerException.
     */
    public static ProductProxy createProxy(ProductInstance p) {
        ProductProxy x = new ProductProxy();
        x.setProductIIDInt(p.getProductIIDInt());
        x.setDescription(p.getDescription());
        x.setName(p.getName());
        x.setSystemIID(p.getSystemIID());
        x.setLocation(p.getLocation());
        x.setNodeProductIID(p.getNodeProductIID());
        x.setRelmod(p.getRelmod());
        return x;
    }

    @Override
    public Object clone() {
        try {
            // Delegates to the superclass clone and wraps any exception, including
            // CloneNotSupportedException, in a RuntimeException, so callers need no checked
            // handler.
            return super.clone();
        } catch (Exception ex) {
            throw new RuntimeException("Unable to clone this object.", ex);
        }
    }

    @Override
    protected void fillInVersion(TargetVersionInfo myVersion) {
        // Superclass version data is filled in first; NetworkVersionedObject then adds its own to
        // the same TargetVersionInfo.
        super.fillInVersion(myVersion);
        NetworkVersionedObject.staticFillInVersion(myVersion);
    }
}
