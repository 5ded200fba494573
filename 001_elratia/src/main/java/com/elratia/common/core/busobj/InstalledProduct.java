/*
 * Maps product IDs 0 to 40 onto three parallel arrays of application codes, descriptions and
 * default libraries, and wraps one product's code, release level and library in an object. Static
 * lookups convert between an ID, a code and a description, and throw IllegalArgumentException for
 * an ID outside the arrays. The constructors trim their input and turn a blank release or library
 * into an empty string. isInstalled and equals read those stored values.
 */
package com.elratia.common.core.busobj;

import com.elratia.common.core.util.ValidationHelper;

public class InstalledProduct extends CommonVersionedObject {
	private static final long serialVersionUID = -9026444876191149837L;

	//  IDs of the Robot Family products.
	
	public static final int APPL_UNKNOWN = 0;
	/**
	 * Product IDs double as indexes into APPL, TEXT and DFT_LIB, so a new ID needs an entry at the
	 * same position in all three arrays.
	 */
	public static final int APPL_SCHEDULE = 1;
	public static final int APPL_ALERT = 2;
	public static final int APPL_CONSOLE = 3;
	public static final int APPL_CPA = 4;
	public static final int APPL_EZVIEW = 5;
	public static final int APPL_HELPNET = 6;
	public static final int APPL_MAPICS = 7;
	public static final int APPL_MONITOR = 8;
	public static final int APPL_NETWORK = 9;
	public static final int APPL_NODE = 10;
	public static final int APPL_CONSOLE_MASTER = 11;
	public static final int APPL_MONITOR_MASTER = 12;
	public static final int APPL_REPORTS_MASTER = 13;
	public static final int APPL_SCHEDULE_MASTER = 14;
	public static final int APPL_SAVE_MASTER = 15;
	public static final int APPL_UPS_MASTER	 = 16;
	public static final int APPL_QUERY = 17;
	public static final int APPL_CORRAL = 18;
	public static final int APPL_REPLAY = 19;
	public static final int APPL_REPORTS = 20;
	public static final int APPL_REPORTS_DATA = 21;
	public static final int APPL_REPORTS_MERGE = 22;
	public static final int APPL_SAVE = 23;
	public static final int APPL_SAVE_DATA = 24;
	public static final int APPL_SPACE = 25;
	public static final int APPL_SYSLIB = 26;
	public static final int APPL_UPS = 27;
	public static final int APPL_CLIENT = 28;
	public static final int APPL_COMMON_JAVA = 29;
	public static final int APPL_AUTO_TUNE = 30;
	public static final int APPL_TRAPPER		= 31;
	public static final int APPL_TRANSFORM		= 32;
	public static final int APPL_SCHEDULE_JDE	= 33;
	public static final int APPL_PORTAL			= 34;
	public static final int APPL_LPAR			= 35;
	public static final int APPL_SECURITY		= 36;
	public static final int APPL_ENTERPRISE		= 37;
	public static final int APPL_SET			= 38;
	public static final int APPL_SEP			= 39;
	public static final int APPL_SKYBOT_SCHEDULER = 40;
	
	/**
	 * An alias for ID 34, not a separate product; it reads the same array entries.
	 */
	public static final int APPL_ROBOT_BROWSER_INTERFACE = APPL_PORTAL;
	
	// 0...40 as above.
	static final String[] APPL = { "UNK", "RBT", "ALR", "CON", "CPA", "EVX", "HLP", "MAP", "MTR", "NET", "NOD", "CMS", "MMS", "RPM", "RMS", "SMS", "UMS", "RBQ", "ROL", "RPY", "REP", "RPD", "RMG", "RBS", "RSD", "SPC", "RSL", "UPS", "RCL", "RCJ", "AT", "TRP", "TRN", "RBJ", "POR", "LPR", "RSE", "RBE", "SET", "SEP", "SBS"};
	/**
	 * TEXT[i] describes APPL[i]; each of the three arrays has 41 entries, for IDs 0 to 40.
	 */
	static final String[] TEXT = { "Unknown", "Robot Schedule", "Robot Alert", "Robot Console", "Robot CPA", "EZVIEW", "Help NET", "Robot MAPICS", "Robot Monitor", "Robot Network Host", "Robot Network Node", "Robot Console Master Library", "Robot Monitor Master Library", "Robot Reports Master Library", "Robot Schedule Master Library", "Robot Save Master Library", "Robot UPS Master Library", "Robot QUERY", "Robot Corral", "Robot Replay", "Robot Reports", "Robot Reports Data Library", "Robot MERGERMG", "Robot Save", "Robot Save Data Library", "Robot Space", "Robot System Library", "Robot UPS", "Robot Client", "Robot Common Java", "Robot Auto Tune", "Robot Trapper", "Robot Transform", "Robot Schedule - JDE", "Robot Browser Interface", "Robot LPAR", "Robot Security", "Robot Schedule Enterprise", "Robot Schedule Enterprise Temporary", "Robot Schedule Enterprise Primary" , "Skybot Scheduler"};

	// Default library of each product, indexed by product ID.
	static final String[] DFT_LIB = { "", "ROBOTLIB", "RBTALRLIB", "RBTCONLIB", "RBTCPALIB", "EZVIEW", "", "RBTMAPLIB", "RBTMTRLIB", "RBTNETLIB", "RBTNETNODE", "RBNRBCMST", "RBNMTRMST", "RBNREPMST", "RBNRBTMST", "", "", "", "RBTROLLIB", "RBTRPYLIB", "RBTREPLIB", "", "", "RBTRBSLIB", "", "RBTSPCLIB", "RBTSYSLIB", "RBTUPSLIB", "RBTRCLLIB", "", "ATLIB", "RBTTRPLIB", "RBTTRNLIB", "RBTEPRLIB", "RBTPORLIB", "RBTLPRLIB", "RBTRSELIB", "RBTENTLIB", "RBTENTLIB", "RBTENTLIB", "" };

	/**
	 * Defaults are empty strings rather than null, so isInstalled and equals work on an object
	 * built with no arguments.
	 */
	private String applCode = "";
	private String relMod = "";
	private String libraryName = "";
	
	public InstalledProduct() {
		super();
	}

	public InstalledProduct(String applCode, String relMod, String library) {
		super();

		ValidationHelper.checkForNullAndBlank("Application Code", applCode);
		// The code is trimmed but keeps its case, and getDescription and getIDFromApplCode match
		// exactly, so a lower-case code finds no entry.
		this.applCode = applCode.trim();
		
		// A null or blank value becomes an empty string, so relMod and libraryName are never null
		// after this constructor.
		if (relMod == null || relMod.trim().length() == 0) {
			this.relMod = "";
		} else {
			this.relMod = relMod.trim();
		}
		
		if (library == null || library.trim().length() == 0) {
			this.libraryName = "";
		} else {
			this.libraryName = library.trim();
		}
	}

	public InstalledProduct(int productID, String relMod, String library) {
		// getApplCode runs first and throws IllegalArgumentException for an ID outside 0 to 40.
		this(InstalledProduct.getApplCode(productID), relMod, library);
	}

	public String getLibraryName() {
		return this.libraryName;
	}

	public String getApplCode() {
		return this.applCode;
	}
	
	public String getDescription() {
		return InstalledProduct.getDescription(this.applCode);
	}
	
	public boolean isInstalled() {
		// Both values need more than one character: a release or library that is empty or one
		// character long counts as not installed.
		return (this.relMod.length() > 1 && this.libraryName.length() > 1);
	}

	public String getRelMod() {
		return relMod;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof InstalledProduct))
			return false;
		
		InstalledProduct prod = (InstalledProduct) obj;
		
		// Only applCode decides equality, so two objects with the same code but a different
		// release or library are equal.
		return prod.applCode.equals(this.applCode);
	}
	
	/**
	 * Return the number of apps
	 */
	public static int getNumApps() {
		// Returns 41, the length of APPL, which is one more than the highest product ID.
		return APPL.length;
	}
	
	/**
	 * Get the appl description for a code --- or null if we have no such
	 */
	public static String getDescription(String applCode) {
		// A linear search of APPL. Example: UNK is at index 0, so TEXT[0], Unknown, is returned. A
		// null code matches nothing and returns null.
		for (int i = 0; i < APPL.length; i++) {
			if (APPL[i].equals(applCode)) 
				return TEXT[i];
		}
		
		return null;
	}
	
	public static String getApplCode(int productID) {
		// Each index lookup checks bounds against its own array, so a bad ID gets
		// IllegalArgumentException rather than ArrayIndexOutOfBoundsException.
		if (productID < 0 || productID >= APPL.length)
			throw new IllegalArgumentException("The index " + productID + " is invalid.");
		return APPL[productID];
	}
	
	public static String getDescription(int productID) {
		if (productID < 0 || productID >= TEXT.length)
			throw new IllegalArgumentException("The index " + productID + " is invalid.");
		return TEXT[productID];
	}
	
	public static String getDefaultLibrary(int productID) {
		if (productID < 0 || productID >= DFT_LIB.length)
			throw new IllegalArgumentException("The index " + productID + " is invalid.");
		return DFT_LIB[productID];
	}
	
	public static String[] getProductCodes() {
		String[] array = new String[APPL.length];
		// Returns a copy, so callers cannot change APPL itself.
		System.arraycopy(APPL, 0, array, 0, array.length);
		return array;
	}
	
	public static int getIDFromApplCode(String applCode) {
		// Unlike getDescription(String), an unknown code throws instead of returning null.
		ValidationHelper.checkForNull("Application Code", applCode);
		for (int i = 0; i < APPL.length; i++) {
			if (APPL[i].equals(applCode))
				return i;
		}
		
		throw new IllegalArgumentException("Application Code " + applCode + " is not defined.");
	}

	public void setApplCode(String applCode) {
		// Setters store values as given, without the trimming or blank handling the constructor
		// applies.
		this.applCode = applCode;
	}

	public void setLibraryName(String libraryName) {
		this.libraryName = libraryName;
	}

	public void setRelMod(String relMod) {
		this.relMod = relMod;
	}
	
	public String[] doNotInvoke() {
		// Names the two accessors whose results are computed from other fields rather than held in
		// fields of their own.
		return new String[]{"getDescription", "isInstalled"};
	}
}
