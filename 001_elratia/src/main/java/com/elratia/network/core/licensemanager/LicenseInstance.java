/*
 * Holds one product's license data on one system, with up to four attached license records (an
 * OS/400 product license, a node license, a common license and an imported license), and derives a
 * status code, a display text and a sort key from them. getCurrentType and getCurrentTypeText
 * check the records in the same order of precedence: the OS/400 record first, then the node
 * license, and finally the unlicensed-node rule in isUnlicensedNode. getCurrentSortType builds its
 * key from getCurrentType. Most String getters turn a null field into "", and the common and
 * imported license records are only stored and returned, never used to work out the type.
 */
package com.elratia.network.core.licensemanager;

import com.elratia.common.as400.busobj.OS400ProductLicense;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.InstalledProduct;
import com.elratia.common.core.util.DateTranslator;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.CommonLicense;

import java.text.DateFormat;
import java.util.Date;

/**
 * Holds the license information for a specific product on a specific system.
 */
public class LicenseInstance {
    
    /**
     * Must be declared before the TYPETEXT constants, because static fields are initialized in
     * textual order and those constants call rbh while the class loads.
     */
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(LicenseInstance.class);

    public static final String TYPETEXT_PERM            = rbh.getStdMsg("permanent");
    public static final String TYPETEXT_TEMPORARY       = rbh.getText("temporary");
    /**
     * The trailing space lets a formatted date be appended directly, as in TYPETEXT_EXPIRES +
     * df.format(expDate) in getCurrentTypeText.
     */
    public static final String TYPETEXT_EXPIRES         = rbh.getText("expires") + " ";
    public static final String TYPETEXT_TERM            = rbh.getStdMsg("term") + " ";
    public static final String TYPETEXT_INVALID         = rbh.getText("invalid");
    public static final String TYPETEXT_UNLICENSED      = rbh.getText("unlicensed");
    
    /**
     * Product code compared against productCode in isUnlicensedNode; it is resolved once, when the
     * class loads.
     */
    private static final String PRDCODE_NODE      = InstalledProduct.getApplCode(10);

    /**
     * Status codes produced by getCurrentType and mapped to sort keys by getCurrentSortType;
     * TYPE_NONE means no license record is attached and the unlicensed-node rule does not apply.
     */
    public static final int TYPE_NONE = -1;
    public static final int TYPE_INVALID = 0;
    public static final int TYPE_PERM = 1;
    public static final int TYPE_TEMP = 2;
    public static final int TYPE_EXPIRED = 3;
    public static final int TYPE_UNLICENSED = 4;
    public static final int TYPE_SHORT = 5;
    public static final int TYPE_TERM = 6;
    public static final int TYPE_MASTER = 7;

    public static final String SYSNAME_TEMPCODE = "*ALL";

    /**
     * Short, locale-dependent date style used to render expiration dates in getCurrentTypeText.
     */
    private static final DateFormat df = DateFormat.getDateInstance( DateFormat.SHORT );
    
    private String hardwareKey;
    private String aspGroup;
    private String systemName;
    private String productName;
    private String productCode;
    private String prdLib;
    private String relmod;
    private BasicIdentifier basicID;
    private int nodeSystemIID;
    private int licenseOID;
    private String hostName;

    /*
     * The OS/400 License Manager license instance
     */
    private OS400ProductLicense os400ProductLicense = null;

    /*
     * Bulk licensing record
     */
    private NodeLicense nodeLicense = null;
    
    /*
     * Common license
     */
    private CommonLicense commonLicense = null;
    
    /*
     * Imported license
     */
    private ImportLicense importLicense = null;

    /**
     * The default constructor.
     */
    public LicenseInstance() {
    }
 
    /**
     * @return the OS/400 License Manager license instance
     */
    public OS400ProductLicense getOS400ProductLicense() {
        return os400ProductLicense;
    }

    /**
     * @param os400ProductLicense
     */
    public void setOS400ProductLicense(OS400ProductLicense os400ProductLicense) {
        this.os400ProductLicense = os400ProductLicense;
    }
    
    /**
     * Returns "" rather than null, so the value can be handed straight to nodeLicense.isValidOn in
     * the type methods.
     */
    public String getHardwareKey() {
        if (hardwareKey != null) {
            return hardwareKey;
        } else {
            return "";
        }
    }
    
    public void setHardwareKey(String hardwareKey) {
        this.hardwareKey = hardwareKey;
    }
    
    public String getASPGroup() {
        if (aspGroup != null) {
            return aspGroup;
        } else {
            return "";
        }
    }
    
    public void setASPGroup(String aspGroup) {
        this.aspGroup = aspGroup;
    }

    /**
     * Gets the importLicense
     * @return Returns a ImportLicense
     */
    public ImportLicense getImportLicense() {
        // The imported license is only stored here and plays no part in getCurrentType or
        // getCurrentTypeText.
        return importLicense;
    }

    /**
     * Sets the importLicense
     * @param importLicense The importLicense to set
     */
    public void setImportLicense(ImportLicense importLicense) {
        this.importLicense = importLicense;
    }

    public String getPrdLib() {
        if (prdLib != null) {
            return prdLib;
        } else {
            return "";
        }
    }
    
    public void setPrdLib(String prdLib) {
        this.prdLib = prdLib;
    }

    public String getProductName() {
        if (productName != null) {
            return productName;
        } else {
            return "";
        }
    }
    
    public void setProductName(String productName) {
        this.productName = productName;
    }
    
    public String getProductCode() {
        if (productCode != null) {
            return productCode;
        } else {
            return "";
        }
    }
    
    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }
    
    public String getRelmod() {
        if (relmod != null) {
            return relmod;
        } else {
            return "";
        }
    }
    
    public void setRelmod(String relmod) {
        this.relmod = relmod;
    }
    
    public String getSystemName() {
        if (systemName != null) {
            return systemName;
        } else {
            return "";
        }
    }
    
    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public BasicIdentifier getBasicID() {
        return basicID;
    }
    
    public void setBasicID(BasicIdentifier basicID) {
        this.basicID = basicID;
    }
    
    public String getHostName() {
        if (hostName != null) {
            return hostName;
        } else {
            return "";
        }
    }
    
    public void setHostName(String hostName) {
        this.hostName  = hostName;
    }  
    
    public NodeLicense getNodeLicense() {
        return nodeLicense;
    }
    
    public void setNodeLicense(NodeLicense nodeLicense) {
        this.nodeLicense = nodeLicense;
    }
    
    public int getLicenseOID() {
        return licenseOID;
    }
    
    public void setLicenseOID(int oid) {
        licenseOID= oid;
    }
    
    public int getNodeSystemIID() {
        return nodeSystemIID;
    }
    
    public void setNodeSystemIID(int nodeSystemIID) {
        this.nodeSystemIID = nodeSystemIID;
    }

    /**
     * An attached OS/400 license decides the result by itself, even when a node license is also
     * set.
     */
    public int getCurrentType() {
       
        if (os400ProductLicense != null) {
            
            // Code type 0 with a non-blank license code gives TYPE_INVALID, and with a null or
            // blank code gives TYPE_UNLICENSED; 1, 2 and 6 map to PERM, TEMP and TERM, and any
            // other value gives TYPE_INVALID.
            switch (os400ProductLicense.getCodeType()) {
                case 0:
                    if (os400ProductLicense.getLicenseCode() != null && os400ProductLicense.getLicenseCode().trim().length() > 0) {
                        return LicenseInstance.TYPE_INVALID;
                    } else {
                        return LicenseInstance.TYPE_UNLICENSED;
                    }
                    
                case 1:
                    return LicenseInstance.TYPE_PERM;
                    
                case 2:
                    return LicenseInstance.TYPE_TEMP;
                    
                case 6:
                    return LicenseInstance.TYPE_TERM;
                
                default:
                    return LicenseInstance.TYPE_INVALID;
            }

        } else if (nodeLicense != null) {
            
            // The node license counts only when it is valid on this instance's hardware key;
            // otherwise the result falls back to the unlicensed-node rule.
            if (nodeLicense.isValidOn(getHardwareKey())) {
            
                switch (nodeLicense.getLicenseType()) {
                    case 0:
                        // Here nodeLicense is non-null, so isUnlicensedNode is true only if the
                        // product is the node product with a basic ID and the node license code is
                        // empty.
                        if (isUnlicensedNode()) {
                            return LicenseInstance.TYPE_UNLICENSED;
                        } else {
                            return LicenseInstance.TYPE_INVALID;
                        }
                        
                    case 1:
                        return LicenseInstance.TYPE_PERM;
                        
                    case 2:
                        return LicenseInstance.TYPE_TEMP;
                
                    case 6:
                        return LicenseInstance.TYPE_TERM;
                
                    default:
                        if (isUnlicensedNode()) {
                            return LicenseInstance.TYPE_UNLICENSED;
                        } else {
                            return LicenseInstance.TYPE_INVALID;
                        }
                }
            } else {
                if (isUnlicensedNode()) {
                    return LicenseInstance.TYPE_UNLICENSED;
                } else {
                    return LicenseInstance.TYPE_INVALID;
                }
            }
        } else {
        	
        	// No license record is attached, so the result is either TYPE_UNLICENSED for the node
        	// product or TYPE_NONE.
        	if (isUnlicensedNode()) {
        		return LicenseInstance.TYPE_UNLICENSED;
        	} else {
        		return LicenseInstance.TYPE_NONE;
        	}
          
        }

    }

    /**
     * @return Text of type
     */
    public String getCurrentTypeText() {

        // Mirrors getCurrentType branch for branch but returns display text; temporary (2) and
        // term (6) licenses both show the expires prefix and the date rather than the TERM text.
        Date expDate = null;

        if (os400ProductLicense != null) {
            
            switch (os400ProductLicense.getCodeType()) {
                case 0:
                    if (os400ProductLicense.getLicenseCode() != null && os400ProductLicense.getLicenseCode().trim().length() > 0) {
                        return LicenseInstance.TYPETEXT_INVALID;
                    } else {
                        return LicenseInstance.TYPETEXT_UNLICENSED;
                    }

                case 1:
                    return LicenseInstance.TYPETEXT_PERM;

                case 2:
                    // The OS/400 expiration date is first unpacked into a Date by DateTranslator,
                    // whereas the node license branch below formats its expiration date directly.
                    expDate = DateTranslator.unpackDate(os400ProductLicense.getExpirationDate(), "");
                    return LicenseInstance.TYPETEXT_EXPIRES + df.format(expDate);
                    
                case 6:
                    expDate = DateTranslator.unpackDate(os400ProductLicense.getExpirationDate(), "");
                    return LicenseInstance.TYPETEXT_EXPIRES + df.format(expDate);
                
                default:
                    return LicenseInstance.TYPETEXT_INVALID;
            }

        } else if (nodeLicense != null) {
            
            if (nodeLicense.isValidOn(getHardwareKey())) {
            
                switch (nodeLicense.getLicenseType()) {
                    case 0:
                        if (isUnlicensedNode()) {
                            return LicenseInstance.TYPETEXT_UNLICENSED;
                        } else {
                            return LicenseInstance.TYPETEXT_INVALID;
                        }
                        
                    case 1:
                        return LicenseInstance.TYPETEXT_PERM;
                        
                    case 2:
                        return LicenseInstance.TYPETEXT_EXPIRES + df.format(nodeLicense.getExpirationDate());
                
                    case 6:
                        return LicenseInstance.TYPETEXT_EXPIRES + df.format(nodeLicense.getExpirationDate());
                
                    default:
                        if (isUnlicensedNode()) {
                            return LicenseInstance.TYPETEXT_UNLICENSED;
                        } else {
                            return LicenseInstance.TYPETEXT_INVALID;
                        }
                }
            } else {
                if (isUnlicensedNode()) {
                    return LicenseInstance.TYPETEXT_UNLICENSED;
                } else {
                    return LicenseInstance.TYPETEXT_INVALID;
                }
            }

        } else {
        	if (isUnlicensedNode()) {
        		return LicenseInstance.TYPETEXT_UNLICENSED;
        	}
        }

        // Reached only when no license record is attached and the unlicensed-node rule fails,
        // which is the text counterpart of TYPE_NONE.
        return ""; // No valid license found.
    }
    
    /**
     * Returns true only when productCode equals PRDCODE_NODE, basicID is set, and either no node
     * license is attached or its license code is empty. For example, the node product with a basic
     * ID and a node license code of "" gives true, the same with a non-empty code gives false, and
     * any other product code gives false.
     */
    private boolean isUnlicensedNode() {
        
        if (productCode != null && productCode.equals(PRDCODE_NODE) && basicID != null) {
            if (getNodeLicense() == null) {
                // Unlicensed
                return true;
            } else {
                if (getNodeLicense().getLicenseCode().length() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    public CommonLicense getCommonLicense() {
		// The common license is stored for callers only and does not affect the type, text or sort
		// key.
		return commonLicense;
	}
    
	public void setCommonLicense(CommonLicense commonLicense) {
		this.commonLicense = commonLicense;
	}
 
	
	/**
	 * Method to get the sort order of the license by its current type. Lower values sort first:
	 * <pre>
	 * 1. Expired
	 * 2. Invalid
	 * 3. Unlicensed
	 * 4. Temporary or term
	 * 5. Everything else
	 * </pre>
	 * 
	 * @return The String to use in sorting licenses by their current type
	 */
	public String getCurrentSortType() {
		
		// Each key is a single digit, so comparing the strings orders them the same way as
		// comparing numbers: an invalid license ("2") sorts before an unlicensed one ("3").
		int type = this.getCurrentType();
		
		switch (type) {
		case LicenseInstance.TYPE_PERM:
			return "5";
		case LicenseInstance.TYPE_TEMP:
			return "4";
		case LicenseInstance.TYPE_EXPIRED:
			return "1";
		// TYPE_TEMP and TYPE_TERM share the key "4", while TYPE_NONE falls through to the default
		// and sorts with permanent licenses under "5".
		case LicenseInstance.TYPE_UNLICENSED:
			return "3";
		case LicenseInstance.TYPE_INVALID:
			return "2";
		case LicenseInstance.TYPE_TERM:
			return "4";
		default:
			return "5";		
		}

	}
	
}
