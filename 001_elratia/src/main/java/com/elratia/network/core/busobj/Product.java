/*
 * Holds a product's identity and escalation settings: type, product code, location, status
 * retention, which message severities escalate, and four escalation channels, each with its own
 * wait time, plus device, program and library names. Setters check lengths and numeric bounds
 * through ValidationHelper as each value arrives. validate() checks rules that span several
 * fields, so it is meant to run after all setters. adjustForWriting and adjustForReading convert,
 * in opposite directions, between the per-channel fields and a single wait time plus one combined
 * option code when the peer's version is below 1101.
 */
package com.elratia.network.core.busobj;

import com.elratia.common.core.busobj.VersionedObject;
import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.TargetVersionInfo;
import com.elratia.common.core.util.ValidationHelper;

import java.io.IOException;

public abstract class Product
extends NetworkBusinessObject
{
	private static final int ourSpecialVersion = 1102;
	private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(Product.class);
	private static final long serialVersionUID = 2391902413280435241L;
	private String type;
	private String productCode;
	private String location;
	private boolean escalateAttention;
	private boolean escalateWarning;
	private boolean escalateInformational;
	/**
	 * Channel flags start off, and each wait time starts at 5, the lowest value the wait-time
	 * setters accept.
	 */
	private boolean escalateAlert = false;
	private boolean escalateSNMP = false;
	private boolean escalateSNMPv3 = false;
	private boolean escalateUserExitProgram = false;
	private int escalateAlertWaitTime = 5;
	private int escalateSNMPWaitTime = 5;
	private int escalateSNMPv3WaitTime = 5;
	private int escalateUserExitProgramWaitTime = 5;
	private String escalateDevice;
	private String escalateProgram;
	private String escalateProgramLibrary;
	private int statusRetention;
	private boolean collectMetrics;
	private static final String EMPTY_VALUE = "";
	public static final int TYPE_MAX_LENGTH = 1;
	public static final int DESCRIPTION_MAX_LENGTH = 100;
	public static final int NAME_MAX_LENGTH = 10;
	public static final int PRODUCT_CODE_MAX_LENGTH = 3;
	public static final int LOCATION_MAX_LENGTH = 256;
	public static final int ESCALATE_DEVICE_MAX_LENGTH = 10;
	public static final int ESCALATE_PROGRAM_MAX_LENGTH = 10;
	public static final int ESCALATE_PROGRAM_LIB_MAX_LENGTH = 10;
	public static final String TYPE_HELP_SYSTEMS_PRODUCT = "P";
	public static final String TYPE_USER_APPLICATION = "U";
	public static final boolean METRICS_COLLECTION_DEFAULT = true;
	public static final boolean ESCALATE_ATTN_DEFAULT = true;
	public static final boolean ESCALATE_WARN_DEFAULT = true;
	public static final boolean ESCALATE_INFO_DEFAULT = false;
	public static final boolean ESCALATE_OPTION_DEFAULT = false;
	public static final int ESCALATE_WAIT_DEFAULT = 5;
	public static final int RETENTION_DEFAULT = 7;
	public static final String ESCALATE_DEVICE_DEFAULT = "";
	public static final String ESCALATE_PROGRAM_DEFAULT = "";
	public static final String ESCALATE_PROGRAM_LIBRARY_DEFAULT = "";
	public static final int RETENTION_MIN_VALUE = 1;
	public static final int RETENTION_MAX_VALUE = 9999;
	public static final int ESCALATE_WAIT_MIN_VALUE = 5;
	public static final int ESCALATE_WAIT_MAX_VALUE = 86399;
	public static final String NAME_SCHEDULE = "ROBOT";
	public static final String NAME_SAVE = "ROBOTSAV";
	public static final String NAME_UPS = "ROBOTUPS";

	/**
	 * Applies the severity, retention and escalation-name defaults. Type, product code and
	 * location stay null until set. The escalation names start as empty strings, so validate()
	 * sees them as blank rather than null until a setter supplies a value.
	 */
	public Product()
	{
		this.escalateAttention = true;
		this.escalateInformational = false;
		this.escalateWarning = true;
		this.statusRetention = RETENTION_DEFAULT;
		this.escalateDevice = "";
		this.escalateProgram = "";
		this.escalateProgramLibrary = "";
	}

	public String getType()
	{
		return this.type;
	}

	public boolean getSendEscalateAlert()
	{
		return this.escalateAlert;
	}

	public boolean getEscalateSNMP()
	{
		return this.escalateSNMP;
	}

	public boolean getEscalateSNMPv3()
	{
		return this.escalateSNMPv3;
	}

	public boolean getEscalateUserExitProgram()
	{
		return this.escalateUserExitProgram;
	}

	public int getStatusRetention()
	{
		return this.statusRetention;
	}

	public boolean isEscalateAttention()
	{
		return this.escalateAttention;
	}

	/**
	 * These get-prefixed accessors delegate to the is-accessors, so both spellings always return
	 * the same value.
	 */
	public boolean getEscalateAttention()
	{
		return isEscalateAttention();
	}

	public boolean isEscalateInformational()
	{
		return this.escalateInformational;
	}

	public boolean getEscalateInformational()
	{
		return isEscalateInformational();
	}

	public boolean isEscalateWarning()
	{
		return this.escalateWarning;
	}

	public boolean getEscalateWarning()
	{
		return isEscalateWarning();
	}

	public boolean getEscalateAlert()
	{
		return this.escalateAlert;
	}

	public int getEscalateAlertWaitTime()
	{
		return this.escalateAlertWaitTime;
	}

	public int getEscalateSNMPWaitTime()
	{
		return this.escalateSNMPWaitTime;
	}

	public int getEscalateSNMPv3WaitTime()
	{
		return this.escalateSNMPv3WaitTime;
	}

	public int getEscalateUserExitProgramWaitTime()
	{
		return this.escalateUserExitProgramWaitTime;
	}

	public String getEscalateDevice()
	{
		return this.escalateDevice;
	}

	public String getEscalateProgram()
	{
		return this.escalateProgram;
	}

	public String getEscalateProgramLibrary()
	{
		return this.escalateProgramLibrary;
	}

	public String getLocation()
	{
		return this.location;
	}

	public String getProductCode()
	{
		return this.productCode;
	}

	public void setEscalateAlert(boolean escalateAlert)
	{
		this.escalateAlert = escalateAlert;
	}

	/**
	 * Alias for the escalateAlert flag; validate() reads the flag through this name.
	 */
	public boolean isSendAlertPage()
	{
		return this.escalateAlert;
	}

	public void setEscalateSNMP(boolean escalateSNMP)
	{
		this.escalateSNMP = escalateSNMP;
	}

	public boolean isSendSNMPTrap()
	{
		return this.escalateSNMP;
	}

	public void setEscalateSNMPv3(boolean escalateSNMPv3)
	{
		this.escalateSNMPv3 = escalateSNMPv3;
	}

	public boolean isSendSNMPv3Trap()
	{
		return this.escalateSNMPv3;
	}

	public void setEscalateUserExitProgram(boolean escalateUserExitProgram)
	{
		this.escalateUserExitProgram = escalateUserExitProgram;
	}

	public boolean isCallUserExitProgram()
	{
		return this.escalateUserExitProgram;
	}

	/**
	 * Rejects a null or blank name before the length check, then stores it through the parent.
	 * Unlike the other string setters, the name is not upper-cased.
	 */
	public void setName(String name)
	{
		ValidationHelper.checkForNullAndBlank("Name", name);
		ValidationHelper.validateLength("Name", NAME_MAX_LENGTH, name);
		super.setName(name);
	}

	public void setDescription(String description)
	{
		ValidationHelper.validateLength("Description", DESCRIPTION_MAX_LENGTH, description);
		super.setDescription(description);
	}

	public void setType(String type)
	{
		ValidationHelper.validateLength("Type", TYPE_MAX_LENGTH, type);

		// The value is upper-cased before the check, so "u" is stored as "U". Anything other than
		// U or P, including an empty string, throws IllegalArgumentException and leaves the old
		// type in place.
		type = type.toUpperCase();

		if ((!type.equalsIgnoreCase("U")) &&
			(!type.equalsIgnoreCase("P"))) {
			throw new IllegalArgumentException("The type '" + type + "' is not valid.");
		}

		this.type = type;
	}

	public void setLocation(String location)
	{
		ValidationHelper.validateLength("Location", LOCATION_MAX_LENGTH, location);

		// Location and product code are stored upper-cased, so "abc" becomes "ABC", and equals
		// compares the upper-cased forms.
		location = location.toUpperCase();
		this.location = location;
	}

	public void setProductCode(String productCode)
	{
		ValidationHelper.validateLength("Product Code", PRODUCT_CODE_MAX_LENGTH, productCode);

		productCode = productCode.toUpperCase();
		this.productCode = productCode;
	}

	public void setStatusRetention(int statusRetention)
	{
		// Accepts 1 through 9999. validateBounds checks the value before the field changes, so a
		// rejected value leaves the old retention in place.
		ValidationHelper.validateBounds("Status Retention Days", RETENTION_MIN_VALUE, RETENTION_MAX_VALUE, statusRetention);
		this.statusRetention = statusRetention;
	}

	public void setEscalateAttention(boolean escalateAttention)
	{
		this.escalateAttention = escalateAttention;
	}

	public void setEscalateInformational(boolean escalateInformational)
	{
		this.escalateInformational = escalateInformational;
	}

	public void setEscalateWarning(boolean escalateWarning)
	{
		this.escalateWarning = escalateWarning;
	}

	public void setEscalateAlertWaitTime(int escalateAlertWaitTime)
	{
		// All four wait-time setters share the same 5 to 86399 range.
		ValidationHelper.validateBounds("Alert Escalation Wait Time", ESCALATE_WAIT_MIN_VALUE, ESCALATE_WAIT_MAX_VALUE, escalateAlertWaitTime);
		this.escalateAlertWaitTime = escalateAlertWaitTime;
	}

	public void setEscalateSNMPWaitTime(int escalateSNMPWaitTime)
	{
		ValidationHelper.validateBounds("SNMP Escalation Wait Time", ESCALATE_WAIT_MIN_VALUE, ESCALATE_WAIT_MAX_VALUE, escalateSNMPWaitTime);
		this.escalateSNMPWaitTime = escalateSNMPWaitTime;
	}

	public void setEscalateSNMPv3WaitTime(int escalateSNMPv3WaitTime)
	{
		ValidationHelper.validateBounds("SNMPv3 Escalation Wait Time", ESCALATE_WAIT_MIN_VALUE, ESCALATE_WAIT_MAX_VALUE, escalateSNMPv3WaitTime);
		this.escalateSNMPv3WaitTime = escalateSNMPv3WaitTime;
	}

	public void setEscalateUserExitProgramWaitTime(int escalateUserExitProgramWaitTime)
	{
		ValidationHelper.validateBounds("User Defined Program Escalation Wait Time", ESCALATE_WAIT_MIN_VALUE, ESCALATE_WAIT_MAX_VALUE, escalateUserExitProgramWaitTime);

		this.escalateUserExitProgramWaitTime = escalateUserExitProgramWaitTime;
	}

	public void setEscalateProgram(String escalateProgram)
	{
		// A null argument is ignored and the previous value, initially an empty string, is kept.
		// To clear the program, pass an empty string instead. The library and device setters below
		// follow the same rule.
		if (escalateProgram != null) {
			ValidationHelper.validateLength("Escalate Program", ESCALATE_PROGRAM_MAX_LENGTH, escalateProgram);
			this.escalateProgram = escalateProgram;
		}
	}

	public void setEscalateProgramLibrary(String escalateProgramLibrary)
	{
		if (escalateProgramLibrary != null) {
			ValidationHelper.validateLength("Escalate Program Library", ESCALATE_PROGRAM_LIB_MAX_LENGTH, escalateProgramLibrary);
			this.escalateProgramLibrary = escalateProgramLibrary;
		}
	}

	public void setEscalateDevice(String escalateDevice)
	{
		if (escalateDevice != null) {
			ValidationHelper.validateLength("Escalate Device", ESCALATE_DEVICE_MAX_LENGTH, escalateDevice);
			this.escalateDevice = escalateDevice;
		}
	}

	/**
	 * This flag is not compared in equals and is not touched by the version adjustments.
	 */
	public void setCanCollectMetrics(boolean collectMetrics)
	{
		this.collectMetrics = collectMetrics;
	}

	public boolean getCanCollectMetrics() {
		return canCollectMetrics();
	}

	public boolean canCollectMetrics() {
		return this.collectMetrics;
	}

	public void validate()
	{
		// Alert escalation needs a non-blank device. Because of the trim, a device of only spaces
		// also counts as blank.
		if ((isSendAlertPage()) && ((this.escalateDevice == null) || ("".equals(this.escalateDevice.trim())))) {
			throw new IllegalStateException(rbh.getMsg("specify_device"));
		}

		// User-exit escalation needs both a program and a library. The program is checked first,
		// so when both are blank only the program message is raised. The SNMP flags have no
		// requirements here.
		if (isCallUserExitProgram()) {
			if ((this.escalateProgram == null) || ("".equals(this.escalateProgram.trim())))
				throw new IllegalStateException(rbh.getMsg("specify_program"));
			if ((this.escalateProgramLibrary == null) || ("".equals(this.escalateProgramLibrary.trim())))
				throw new IllegalStateException(rbh.getMsg("specify_program_library"));
		}
	}

	public boolean equals(Object o)
	{
		if ((o == null) || (!(o instanceof Product))) {
			return false;
		}

		Product other = (Product)o;

		// Combines super.equals with every field declared in this class except collectMetrics.
		return (super.equals(o)) && 
			(Equal.isEqual(this.type, other.type)) && 
			(Equal.isEqual(this.productCode, other.productCode)) && 
			(Equal.isEqual(this.escalateAlert, other.escalateAlert)) && 
			(Equal.isEqual(this.escalateSNMP, other.escalateSNMP)) && 
			(Equal.isEqual(this.escalateSNMPv3, other.escalateSNMPv3)) && 
			(Equal.isEqual(this.escalateUserExitProgram, other.escalateUserExitProgram)) && 
			(Equal.isEqual(this.location, other.location)) && 
			(Equal.isEqual(this.statusRetention, other.statusRetention)) && 
			(Equal.isEqual(this.escalateAttention, other.escalateAttention)) && 
			(Equal.isEqual(this.escalateInformational, other.escalateInformational)) && 
			(Equal.isEqual(this.escalateWarning, other.escalateWarning)) && 
			(Equal.isEqual(this.escalateAlertWaitTime, other.escalateAlertWaitTime)) && 
			(Equal.isEqual(this.escalateSNMPWaitTime, other.escalateSNMPWaitTime)) && 
			(Equal.isEqual(this.escalateSNMPv3WaitTime, other.escalateSNMPv3WaitTime)) && 
			(Equal.isEqual(this.escalateUserExitProgramWaitTime, other.escalateUserExitProgramWaitTime)) && 
			(Equal.isEqual(this.escalateProgram, other.escalateProgram)) && 
			(Equal.isEqual(this.escalateProgramLibrary, other.escalateProgramLibrary)) && 
			(Equal.isEqual(this.escalateDevice, other.escalateDevice));
	}

	protected void adjustForWriting(TargetVersionInfo theirVersion, VersionedObject.ObjectFieldMap map)
	throws IOException
	{
		String fieldName = null;

		// Older versions keep a single wait time and one combined escalation option code.
		if (theirVersion.getVersion(9) < 1101) {
			// The older form holds one wait time, so the shortest wait among the enabled channels
			// is used. For example, alert on at 30 and SNMP on at 10 gives 10, and a disabled
			// channel's wait is ignored. When no channel is enabled, the value falls back to 5.
			int minWaitTime = ESCALATE_WAIT_MAX_VALUE;
			if ((this.escalateAlert) && (this.escalateAlertWaitTime < minWaitTime)) minWaitTime = this.escalateAlertWaitTime;
			if ((this.escalateSNMP) && (this.escalateSNMPWaitTime < minWaitTime)) minWaitTime = this.escalateSNMPWaitTime;
			if ((this.escalateSNMPv3) && (this.escalateSNMPv3WaitTime < minWaitTime)) minWaitTime = this.escalateSNMPv3WaitTime;
			if ((this.escalateUserExitProgram) && (this.escalateUserExitProgramWaitTime < minWaitTime)) minWaitTime = this.escalateUserExitProgramWaitTime;
			if ((!this.escalateAlert) && (!this.escalateSNMP) && (!this.escalateSNMPv3) && (!this.escalateUserExitProgram)) {
				minWaitTime = 5;
			}
			fieldName = "escalateWaitTime";
			map.put(fieldName, minWaitTime);
			map.put(". ." + fieldName, null);

			// Each combination of the four flags matches at most one rule below, and none matches
			// when all four are off, which leaves 0. For example, alert, SNMP and user exit
			// together give 7, and SNMPv3 alone gives 8. SNMP with SNMPv3, without alert or user
			// exit, gives 2, the same code as SNMP alone.
			int escalationOption = 0;

			if ((this.escalateAlert) && ((this.escalateSNMP) || (this.escalateSNMPv3)) && (this.escalateUserExitProgram)) escalationOption = 7;
			if ((!this.escalateAlert) && ((this.escalateSNMP) || (this.escalateSNMPv3)) && (this.escalateUserExitProgram)) escalationOption = 6;
			if ((this.escalateAlert) && (!this.escalateSNMP) && (!this.escalateSNMPv3) && (this.escalateUserExitProgram)) escalationOption = 5;
			if ((this.escalateAlert) && ((this.escalateSNMP) || (this.escalateSNMPv3)) && (!this.escalateUserExitProgram)) escalationOption = 4;
			if ((!this.escalateAlert) && (!this.escalateSNMP) && (!this.escalateUserExitProgram) && (this.escalateSNMPv3)) escalationOption = 8;
			if ((!this.escalateAlert) && (!this.escalateSNMP) && (this.escalateUserExitProgram) && (!this.escalateSNMPv3)) escalationOption = 3;
			if ((!this.escalateAlert) && (this.escalateSNMP) && (!this.escalateUserExitProgram)) escalationOption = 2;
			if ((this.escalateAlert) && (!this.escalateSNMP) && (!this.escalateUserExitProgram) && (!this.escalateSNMPv3)) escalationOption = 1;

			fieldName = "escalationOption";
			map.put(fieldName, escalationOption);
			map.put(". ." + fieldName, null);

			// The per-channel fields are dropped, so the written map carries only the combined
			// wait time and option code.
			map.remove("escalateAlertWaitTime");
			map.remove("escalateSNMPWaitTime");
			map.remove("escalateSNMPv3WaitTime");
			map.remove("escalateUserExitProgramWaitTime");
			map.remove("escalateAlert");
			map.remove("escalateSNMP");
			map.remove("escalateSNMPv3");
			map.remove("escalateUserExitProgram");
		}
	}

	protected void adjustForReading(TargetVersionInfo theirVersion, VersionedObject.ObjectFieldMap map)
	throws IOException
	{
		// Uses the same version test as adjustForWriting, so both directions switch at the same
		// peer version.
		if (theirVersion.getVersion(9) < 1101) {
			Integer val = (Integer)map.get("escalateWaitTime");
			// A missing wait time reads as 5. The single value is then copied into all four
			// per-channel wait times.
			int waitTime = val == null ? 5 : val.intValue();

			map.put("escalateAlertWaitTime", waitTime);
			map.put("escalateSNMPWaitTime", waitTime);
			map.put("escalateSNMPv3WaitTime", waitTime);
			map.put("escalateUserExitProgramWaitTime", waitTime);

			int escalationOption = ((Integer)map.get("escalationOption")).intValue();

			boolean escalateAlert = false;
			boolean escalateSNMP = false;
			boolean escalateSNMPv3 = false;
			boolean escalateUserExitProgram = false;

			// Each flag is set when the code is in that flag's set. For example, 4 turns on alert,
			// SNMP and SNMPv3 and leaves user exit off, while 0 or any unlisted code leaves all
			// four off. Codes 4, 6 and 7 set both SNMP flags, so writing alert with SNMP only
			// (code 4) and reading it back yields SNMPv3 on as well.
			escalateAlert = (escalationOption == 1) || (escalationOption == 4) || (escalationOption == 5) || (escalationOption == 7);
			escalateSNMP = (escalationOption == 2) || (escalationOption == 4) || (escalationOption == 6) || (escalationOption == 7);
			escalateUserExitProgram = (escalationOption == 3) || (escalationOption == 5) || (escalationOption == 6) || (escalationOption == 7);
			escalateSNMPv3 = (escalationOption == 8) || (escalationOption == 4) || (escalationOption == 6) || (escalationOption == 7);

			map.put("escalateAlert", escalateAlert);
			map.put("escalateSNMP", escalateSNMP);
			map.put("escalateSNMPv3", escalateSNMPv3);
			map.put("escalateUserExitProgram", escalateUserExitProgram);

			// The combined fields are removed once expanded, so only the per-channel names remain
			// in the map.
			map.remove("escalationOption");
			map.remove("escalateWaitTime");
		}
	}
}
