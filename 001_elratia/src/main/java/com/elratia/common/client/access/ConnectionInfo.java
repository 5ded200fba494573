/*
 * Holds the settings for one server connection: address and alias, port, mode, connect option,
 * libraries, credentials, ASP group, secure flag and certificate expiry, plus the address resolved
 * at logon. Most text setters trim and length-check their input, and mode and option setters
 * reject codes outside their own group, while isValid checks how fields combine. Identity is a
 * generated oid rather than field values, so equals and hashCode follow the oid alone. Certificate
 * expiry is looked up whenever its string is requested while no date is held.
 */
package com.elratia.common.client.access;

import com.elratia.common.as400.busobj.ASP;
import com.elratia.common.as400.util.CertificateUtils;
import com.elratia.common.core.util.IDGenerator;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.core.xml.XMLSerializable;
import com.elratia.common.tl.PeerDescriptor;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ConnectionInfo is a container class to hold information about a
 * single connection to a server. It also provides the necessary methods for
 * marshalling the data.
 */
public class ConnectionInfo implements XMLSerializable, Cloneable {

    
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ConnectionInfo.class.getName());
	
  /**
   * Mode codes (HOST, NODE) and connect option codes (DIRECT_CONNECT, TRANSPORT_LAYER) are
   * distinct values with UNKNOWN shared by both; setMode and setConnectOption each accept only
   * their own group plus UNKNOWN.
   */
  public static final int HOST = 1;
	public static final int NODE = 2;
	public static final int DIRECT_CONNECT = 4;
	public static final int TRANSPORT_LAYER = 8;
	public static final int UNKNOWN = 0;

	/**
	 * Labels are resolved once when the class loads, since these fields are static final.
	 */
	private static final String UNKNOWN_TEXT = rbh.getText("unknown");
	private static final String HOST_TEXT = rbh.getText("host");
	private static final String NODE_TEXT = rbh.getText("node");
	private static final String DIRECT_CONNECT_TEXT = rbh.getText("direct_connect");
	private static final String TRANSPORT_LAYER_TEXT = rbh.getText("transportlayer");

	/**
	 * The alias, address, username and password limits are checked by their setters after
	 * trimming; a 31-character alias is rejected.
	 */
	public static final int ALIAS_MAX_LENGTH = 30;
	public static final int ADDRESS_MAX_LENGTH = 50;
	public static final int USERNAME_MAX_LENGTH = 50;
	public static final int PASSWORD_MAX_LENGTH = 128;
	public static final int ASPGROUP_MAX_LENGTH = 10;
	public static final int LIBRARY_MAX_LENGTH = 10;

	private String systemName;
	private String systemAlias;
	private int port;
	/**
	 * Identity used by equals and hashCode; drawn from IDGenerator at construction and replaceable
	 * through setOid.
	 */
	private long oid;
	private int mode;
	private String library;
	private String sysLibrary;
	private String overrideLibrary;
	private int connectOption;
	private boolean isTemporary;

	/**
	 * Credentials start empty rather than null, so a default instance reports no valid credentials
	 * instead of failing on null.
	 */
	private String userName = "";
	private String pwd = "";

  private boolean autoReconnect;

  /**
   * Filled by the AS400 logon and password-change actions with the address they resolved; no
   * validation reads it.
   */
  private InetAddress inetAddr;

  /**
   * Defaults to *CURUSR, the only value isValid accepts when mode is HOST.
   */
  private String aspGroup = "*CURUSR";
  /**
   * Null means not yet read or not found, and either case triggers a fresh lookup from
   * getCertExpirationString.
   */
  private Date certExpirationDate;
  private String certExpirationDateStr;

  private boolean useSecure;


/**
 * Leaves system name, alias and library null and the codes and port at zero; only a fresh oid is
 * assigned.
 */
public ConnectionInfo() {
    oid = IDGenerator.nextLong();
}
	
  /**
   * The shorter constructors delegate with empty credentials, autoReconnect false and ASP group
   * *CURUSR.
   */
  public ConnectionInfo(String systemName, String systemAlias, int port, int mode, String library, int connectOption) {
    this(systemName, systemAlias, port, mode, library, connectOption, "", "", false, "*CURUSR");
	}

	public ConnectionInfo(String systemName, String systemAlias, int port, int mode, String library, int connectOption, String userName, String pwd) {
		this(systemName, systemAlias, port, mode, library, connectOption, userName, pwd, false, "*CURUSR");
	}


	public ConnectionInfo(String systemName, String systemAlias, int port, int mode, String library, int connectOption, String userName, String pwd, boolean autoReconnect) {
		this(systemName, systemAlias, port, mode, library, connectOption, userName, pwd, autoReconnect, "*CURUSR");
	}

	/**
	 * Every value passes through its setter, so the same validation applies; library and aspGroup
	 * must be non-null because their setters call trim on them.
	 */
	public ConnectionInfo(String systemName, String systemAlias, int port, int mode, String library, int connectOption, String userName, String pwd, boolean autoReconnect, String aspGroup) {
		setSystemName(systemName);
		setSystemAlias(systemAlias);
		setPort(port);
		setMode(mode);
		setLibrary(library);
		setConnectOption(connectOption);
		setUserName(userName);
		setPassword(pwd);
 		setAutoReconnect(autoReconnect);
		// A fresh id per instance makes two objects with identical settings unequal.
		this.oid = IDGenerator.nextLong();
		this.setASPGroup(aspGroup);
	}
	
	/**
	 * Returns the names of the two derived label getters and the getter for the runtime-resolved
	 * address.
	 */
	public String[] doNotInvoke() {
	  return new String[]
	      { "getModeAsString", "getConnectOptionAsString", "getResolvedAddress" }; 
	}
	
    /**
     * Object.clone copies fields shallowly, so the copy keeps the same oid, is equal to this
     * instance, and shares the Date and InetAddress objects.
     */
    public Object clone() {
      try {
        return super.clone();
      } catch (CloneNotSupportedException ex) {
        throw new RuntimeException(rbh.getText("clone_error")); // This violates what would normally happen with clone, but is unlikely
      }
    }
    
    public InetAddress getResolvedAddress() {
      return inetAddr;
    }

    public void setResolvedAddress(InetAddress inetAddr) {
      this.inetAddr = inetAddr;
    }
    
    public Date getCertExpirationDate() {
      // Calling the string getter first triggers the lookup when no date is cached; the date
      // returned may still be null.
      setCertExpirationString(getCertExpirationString());
      return certExpirationDate;
    }
    
    /**
     * The lookup is retried on every call while no date is held; the fallback is No Certificate
     * for secure connections and an empty string otherwise.
     */
    public String getCertExpirationString() {
      if (certExpirationDate == null) {
        try {
          readCertificateInfo(systemName);
        } catch (Exception e) {
          if (useSecure) {
            return new String("No Certificate");
          } else {
            return new String("");
          }
        }
      }
      if (certExpirationDate != null) {
        // Pattern gives a four-digit year, abbreviated month name and two-digit day; a new
        // formatter per call means no SimpleDateFormat instance is shared across threads.
        SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MMM-dd");
        return ymd.format(certExpirationDate);
      }
      if (useSecure) {
        return new String("No Certificate");
      } else {
        return new String("");
      }
    }
    
    /**
     * Storing a date also refreshes the cached string; storing null makes that refresh attempt a
     * certificate lookup.
     */
    public void setCertExpirationDate(Date expirationDate) {
      certExpirationDate = expirationDate;
      setCertExpirationString(getCertExpirationString());
    }
    
    public void setCertExpirationString(String expirationDateString) {
      certExpirationDateStr = expirationDateString;
    }
    
    /**
     * Any failure during the lookup leaves the date null instead of propagating; the sysName
     * argument, not the field, selects the system queried.
     */
    public void readCertificateInfo(final String sysName) {
      try {
        certExpirationDate =  CertificateUtils.getCertificateDate(sysName, false);
      } catch (Exception e) {
        certExpirationDate = null;
      }
    }
    
    public boolean getUseSecure() {
      return this.useSecure;
    }
    
    public void setUseSecure(boolean useSecure) {
      this.useSecure = useSecure;
    }
    
    public int getConnectOption() {
		return this.connectOption;
	}

	/**
	 * Maps the option code to its localized label; any other stored value yields an empty string.
	 */
	public String getConnectOptionAsString() {

		switch (this.connectOption) {
			case UNKNOWN:
				return ConnectionInfo.UNKNOWN_TEXT;

			case DIRECT_CONNECT:
				return ConnectionInfo.DIRECT_CONNECT_TEXT;

			case TRANSPORT_LAYER:
				return ConnectionInfo.TRANSPORT_LAYER_TEXT;

			default:
				return "";
		}
	}

    public String getLibrary ( ) {
    	return this.library;
    }
    
    public int getMode ( ) {
    	return this.mode;
    }
    
    /**
     * UNKNOWN, HOST and NODE get labels; any other value gives an empty string.
     */
    public String getModeAsString ( ) {
    	
    	switch (this.mode) {
    		case UNKNOWN:
    			return ConnectionInfo.UNKNOWN_TEXT;
    			
    		case HOST:
    			return ConnectionInfo.HOST_TEXT;
    			
    		case NODE:
    			return ConnectionInfo.NODE_TEXT;
    		
    		default:
    			return "";
    	}
    }
    
    /**
     * Null is reported as an empty string, so callers can compare or concatenate without a null
     * check; getOverrideLibrary does the same.
     */
    public String getSysLibrary() {
    	if (this.sysLibrary == null) {
    		return "";
    	} else {
    		return this.sysLibrary;
    	}
    }
    
    public String getOverrideLibrary() {
    	if (this.overrideLibrary == null) {
    		return "";
    	} else {
    		return this.overrideLibrary;
    	}
    }
    
    public int getPort ( ) {
    	return this.port;
    }

    public String getSystemAlias ( ) {
    	return this.systemAlias;
    }
    
    public String getSystemName ( ) {
    	return this.systemName;
    }

    /**
     * Blank is judged without trimming; the setters store trimmed values, so padding cannot make a
     * stored alias or name look present.
     */
    public boolean hasAlias() {
    	return getSystemAlias() != null && getSystemAlias().length() > 0;
    }
    
    public boolean hasSystem() {
    	return getSystemName() != null && getSystemName().length() > 0;
    }
    
    public boolean isTemporary ( ) {
        return this.isTemporary;
    }

    /**
     * Checks run in order and the first failure decides. DIRECT_CONNECT needs only an option and a
     * system name. With TRANSPORT_LAYER, port 0 fails. Port 8470 with mode HOST passes only if
     * aspGroup is exactly *CURUSR.
     */
    public boolean isValid() {

		if (this.connectOption == ConnectionInfo.UNKNOWN) {
			return false;
		}
		else if (this.systemName == null || this.systemName.length() == 0) {
			return false;
		}

		else if (this.connectOption == ConnectionInfo.TRANSPORT_LAYER &&
				(this.port < 1 || this.mode == ConnectionInfo.UNKNOWN) ) {
			return false;
		}

			//If using ASP, Host connect option must connect to *CURUSR
			else if (this.mode == ConnectionInfo.HOST && ! "*CURUSR".equals(this.aspGroup)){
				return false;
			}

		else {
			return true;
		}

    }
    
    public void setConnectOption(int connectOption) {
    	
    	// Fall-through cases accept 0, 4 and 8; HOST (1) or NODE (2) passed here throw
    	// IllegalArgumentException naming the rejected value.
    	switch(connectOption) {
    		case UNKNOWN:
    		case DIRECT_CONNECT:
    		case TRANSPORT_LAYER:
    			 this.connectOption = connectOption;
    			 break;
    			 
    		default:
    			throw new IllegalArgumentException(rbh.getMsg("invalid_option",
    					String.valueOf(connectOption)));
    	}
    	 
    }
    
    /**
     * Null throws NullPointerException from trim; blank is allowed, and
     * AbstractManagerLoaderFactory later replaces blank or *DEFAULT with its default library.
     */
    public void setLibrary (String library) {
    	this.library = library.trim();
    }
    
    public void setMode (int mode) {
    	
    	// Accepts 0, 1 and 2; an option code such as 4 throws IllegalArgumentException.
    	switch (mode) {
    		case UNKNOWN:
    		case HOST:
    		case NODE:
    				this.mode = mode;
    				break;
    				
    		default:
    				throw new IllegalArgumentException(rbh.getMsg("invalid_mode",
    						String.valueOf(mode)));
    	}
    }

    public void setOverrideLibrary (String libraryName) {
    	this.overrideLibrary = libraryName;
    }
    
    public void setSysLibrary (String sysLibrary) {
    	this.sysLibrary = sysLibrary;
    }
    
    /**
     * Not range-checked here; validatePort and isValid apply limits later.
     */
    public void setPort ( int port ) {
    	this.port = port;
    }
    
    /**
     * Trimming comes before the length check, so a padded alias is measured without its
     * surrounding spaces.
     */
    public void setSystemAlias ( String systemAlias ) {
    	ValidationHelper.checkForNullAndBlank("System Alias", systemAlias);
    	String temp = systemAlias.trim();
    	ValidationHelper.validateLength("System Alias", ALIAS_MAX_LENGTH, temp);
    	
    	this.systemAlias = temp;
    }
    
    public void setSystemName ( String systemName ) {
    	ValidationHelper.checkForNullAndBlank("System Address", systemName);
    	String temp = systemName.trim();
    	ValidationHelper.validateLength("System Address", ADDRESS_MAX_LENGTH, temp);
    	
    	this.systemName = temp;
    }

    /**
     * Marks whether this connection is temporary.
     * @param isTemporary true if temporary
     */
    public void setTemporary ( boolean isTemporary ) {
        this.isTemporary = isTemporary;
    }

	public String getPassword() {
		return this.pwd;
	}

	public String getUserName() {
		return this.userName;
	}

	/**
	 * Null becomes empty and surrounding spaces are trimmed before the 128-character check, so a
	 * password entered with leading or trailing spaces is stored without them.
	 */
	public void setPassword (String pwd) {
		String localPwd = pwd;
		if (localPwd == null) {
			localPwd = "";
		}
		else {
			localPwd = localPwd.trim();
		}
		ValidationHelper.validateLength("Password", PASSWORD_MAX_LENGTH, localPwd);
		this.pwd = localPwd;
	}
	/**
	 * Same normalization as setPassword, with a 50-character limit.
	 */
	public void setUserName(String userName) {
		String localUsername = userName;
		if (localUsername == null) {
			localUsername = "";
		}
		if (localUsername != null) {
			localUsername = localUsername.trim();                                       
		}
		ValidationHelper.validateLength("Username", USERNAME_MAX_LENGTH, localUsername);
		this.userName = localUsername;
	}
	
	/**
	 * Both must be non-empty after the setters' trimming; a default instance fails.
	 */
	public boolean hasValidUserNameAndPassword() {
		return (this.userName != null && this.userName.length() > 0) &&
			(this.pwd != null && this.pwd.length() > 0);
	}

    /**
     * Bounds are inclusive: with 1 and 65535, port 65535 passes and 0 throws a message naming the
     * port and both bounds.
     */
    public void validatePort ( int minVal, int maxVal) {

    	if (this.port < minVal || this.port > maxVal) {
    		throw new IllegalArgumentException
    		(rbh.getMsg("invalid_port", new Integer(this.port),
    				new Integer(minVal), new Integer(maxVal)));
    	}
    }
    
    /**
     * Throws only when alias and name are both null or whitespace; either one alone is enough.
     */
    public void validateAliasAndSystemName() {
    	if ((this.systemAlias == null || this.systemAlias.trim().length() < 1) &&
    			(this.systemName == null || this.systemName.trim().length() < 1))
    	{
    		throw new IllegalArgumentException (rbh.getMsg("missing_alias_and_address"));
    	}
    }


    /**
     * Requires the exact same runtime class, then compares only the oid, so instances with
     * different settings but a shared oid (after setOid or clone) are equal.
     */
    public boolean equals(Object o) {

        if (o == null)
        	return false;
        
        if (!this.getClass().equals(o.getClass()))
        	return false;

        return this.oid == ((ConnectionInfo)o).oid;
    }
    
    /**
     * The hash uses the oid, as equals does, so equal objects always hash alike.
     */
    public int hashCode() {
    	
    	if (this.getSystemAlias() != null &&
    			this.systemAlias.trim().length() > 0) {
    	    return new Long(this.oid).intValue();
    	} else {
    		// The long oid is truncated to its lower 32 bits.
    		return new Long(this.oid).intValue();
    	}
    	
    }
    
    /**
     * Returns the alias, which is null for a default-constructed instance.
     */
    public String toString() {
        return this.getSystemAlias();
    }
    
    public boolean isAutoReconnect() {
      return this.autoReconnect;
    }
    
    public boolean getAutoReconnect() {
      return this.autoReconnect;
    }
    
    public void setAutoReconnect(boolean autoConnect) {
      this.autoReconnect = autoConnect;
    }

    /**
     * Changing the oid changes equality and hash, so it must not be changed while the instance is
     * a key in a hash-based collection.
     */
    public void setOid(long oid) {
      this.oid = oid;
    }
    
    public long getOid() {
      return this.oid;
    }
    
    /**
     * Builds a new descriptor from the system name, the mode code as its type and the port; alias
     * and credentials are not carried over.
     */
    public PeerDescriptor makePeerDescriptor( ) {
    	
    	PeerDescriptor peerDescriptor = new PeerDescriptor();
    	
    	peerDescriptor.addAddress(getSystemName());
    	peerDescriptor.setType(getMode());
    	peerDescriptor.setPort(getPort());
    	
    	return peerDescriptor;    	
    }

	  /**
	   * Blank input becomes *CURUSR before ASP.validateAspGroup, whose result is stored; null
	   * input throws NullPointerException from trim.
	   */
	  public void setASPGroup(String aspGrpIn) {
		  if (aspGrpIn.trim().length() < 1){
			  aspGrpIn = "*CURUSR";
		  }
		  this.aspGroup = ASP.validateAspGroup(aspGrpIn);
	  }

	  /**
	   * Repairs a null or blank group to *CURUSR on read and stores it, so callers never receive a
	   * blank group.
	   */
	  public String getASPGroup() {
		  if (this.aspGroup == null || this.aspGroup.trim().length() < 1){
			  this.aspGroup = "*CURUSR";
		  }
		  return this.aspGroup;
	  }

}
