/*
 * Carries the license details for one node: its license record, host and system identifiers, node
 * name, hardware key, license type code with its display text and code string, and expiration
 * date. Callers fill it through the setters and read it back through the getters, and no stored
 * value is checked or derived from another. loadHardwareKey is the one method that transforms its
 * input before storing it, and it overwrites whatever setHardwareKey stored.
 */
package com.elratia.network.gui.explorer;

import com.elratia.common.core.encryption.MD5;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.network.core.busobj.CommonLicense;

import java.security.NoSuchAlgorithmException;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LicenseKeyInfo
{
   private static Logger logger = LogManager.getLogger(LicenseKeyInfo.class);
   
   /**
    * License type codes held in licenseType; TYPE_NONE is -1 and the positive values skip 3 and 4,
    * so they cannot be treated as a dense range.
    */
   public static final int	TYPE_NONE	= -1;
   public static final int	TYPE_INVALID	= 0;
   public static final int	TYPE_PERM	= 1;
   public static final int	TYPE_TEMP	= 2;
   public static final int	TYPE_SHORT	= 5;
   public static final int	TYPE_TERM	= 6;
   public static final int	TYPE_MASTER	= 7;
    
   private CommonLicense commonLicense;
   private ProductIID hostIID;
   
   private String nodeName;
     
   private String hardwareKey;
   private SystemIID systemIID;
   
   /**
    * Holds one of the TYPE_ codes; setLicenseType stores any int it is given without checking it
    * against them.
    */
   private int licenseType;
       
   private String licenseTypeString;
   private String licenseCode;
    
   private Date expirationDate;


    public final SystemIID getSystemIID()
    { 
        return systemIID;
    }

    
    public final int getLicenseType()
    { 
        return licenseType;
    }

    
    public final String getLicenseTypeString()
    { 
    	return licenseTypeString;
    }

    
    public final String getLicenseCode()
    { 
        return licenseCode;
    }


    public final String getHardwareKey()
    { 
        return hardwareKey;
    }

    public final void setNodeName(String nodeName)
    { 
        this.nodeName = nodeName;
    }
    
    public final void setSystemIID(SystemIID systemIID)
    { 
        this.systemIID = systemIID;
    }

        
    public final void setLicenseType(int licenseType)
    { 
        this.licenseType = licenseType;
    }

    
    public final void setLicenseTypeString(String licenseTypeString)
    { 
        this.licenseTypeString = licenseTypeString;
    }

    
    public final void setLicenseCode(String licenseCode)
    { 
        this.licenseCode = licenseCode;
    }

    
    public final void setHardwareKey(String hardwareKey)
    { 
        this.hardwareKey = hardwareKey;
    }

    public final void setCommonLicense(CommonLicense commonLicense)
    { 
        this.commonLicense = commonLicense;
    }

        
    public final void setExpirationDate(Date expirationDate)
    { 
        this.expirationDate = expirationDate;
    }

    
    public final String getNodeName()
    { 
        return nodeName;
    }

    public final CommonLicense getCommonLicense()
    { 
        return commonLicense;
    }

    
    public final Date getExpirationDate()
    { 
        return expirationDate;
    }
    
    public final ProductIID getHostIID()
    { 
        return hostIID;
    }

    
    public final void setHostIID(ProductIID hostIID)
    { 
        this.hostIID = hostIID;
    }

    
 	/**
 	 * Stores the MD5.shortHash of the key rather than the key itself; if shortHash throws
 	 * NoSuchAlgorithmException the raw key is stored instead, so hardwareKey may hold either form
 	 * depending on the runtime.
 	 */
 	public void loadHardwareKey(String key)
 	{ 
 			 		try 
	 		{
	 			hardwareKey = MD5.shortHash(key);
	 		}
	 		catch(NoSuchAlgorithmException ex)
	 		{
	 			hardwareKey = key;
	 		}
 	};
 	
}
