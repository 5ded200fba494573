package com.elratia.network.core.busobj;

import com.elratia.common.core.busobj.Identifiable;
import com.elratia.common.core.network.SystemProxy;
import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.TargetVersionInfo;
import com.elratia.common.core.util.ValidationHelper;

public class SystemObject extends SystemProxy implements Identifiable {

	private static final long serialVersionUID = -4609365467306736640L;

	public static final int DESCRIPTION_MAX_LENGTH = 128;
	public static final int ADDRESS_MAX_LENGTH = 128;
	public static final int NAME_MAX_LENGTH = 128;
	public static final int OS_NAME_MAX_LENGTH = 50;
	public static final int HARDWARE_KEY_MAX_LENGTH = 128;
	public static final int DATE_FORMAT_MAX_LENGTH = 3;

	public static final String DATE_FORMAT_DEFAULT = "MDY";

	/**
	 * Clock readings are taken in units of 100 ms before the IID is derived.
	 */
	private static final int TIME_DIVISOR = 100;

	/**
	 * Last IID handed out, shared by all callers; guarded by the synchronized generateSystemIID.
	 */
	private static int lastOID = -1;

	public static final int OS_TYPE_OS400 = 1;
	public static final String OS_NAME_OS400 = "OS/400";
	public static final String OS_NAME_OS400_TEST = "TEST_OS400";

	public static final int OS_TYPE_WINDOWS = 2;
	public static final String OS_NAME_WINDOWS = "WINDOWS";

	public static final String OS_NAME_LINUX = "LINUX";

	public static final int OS_TYPE_LINUX = 5;
	public static final int OS_TYPE_AIX = 3;
	public static final int OS_TYPE_HPUX = 6;
	public static final int OS_TYPE_UNKNOWN = 0;

	private int osType;
	private String osName;
	private String dateFormat;
	private boolean persistent;

	/**
	 * get the name of this system's o/s.
	 *
	 * @return name of the o/s
	 */
	public String getOsName() {
		return osName;
	}

	/**
	 * get the type of this systems o/s
	 *
	 * @return type of the o/s
	 */
	public int getOsType() {
		return osType;
	}

	/**
	 * get the date format of this specific system
	 *
	 * @return date format of the system.
	 */
	public String getDateFormat() {
		return dateFormat;
	}

	/**
	 * is this a persistent system.
	 *
	 * @return persistent flag
	 */
	public boolean isPersistent() {
		return persistent;
	}

	/**
	 * set the name of this system.
	 *
	 * @param name
	 *            name of this system.
	 */
	@Override
	public void setName(String name) {
		ValidationHelper.checkForNullAndBlank("Name", name);
		ValidationHelper.validateLength("Name", NAME_MAX_LENGTH, name);
		super.setName(name);
	}

	/**
	 * set the alias name of this system.
	 *
	 * @param aliasName
	 *            alias name of this system.
	 */
	@Override
	public void setAliasName(String aliasName) {
		ValidationHelper.checkForNullAndBlank("Alias Name", aliasName);
		ValidationHelper.validateLength("Alias Name", NAME_MAX_LENGTH, aliasName);
		super.setAliasName(aliasName);
	}

	/**
	 * set the description of the system.
	 *
	 * @param description
	 *            description.
	 */
	@Override
	public void setDescription(String description) {
		ValidationHelper.validateLength("Description", DESCRIPTION_MAX_LENGTH, description);
		super.setDescription(description);
	}

	/**
	 * set the hardware key
	 *
	 * @param hardwareKey
	 *            the hardware key of the system.
	 */
	@Override
	public void setHardwareKey(String hardwareKey) {
		ValidationHelper.validateLength("Hardware Key", HARDWARE_KEY_MAX_LENGTH, hardwareKey);
		super.setHardwareKey(hardwareKey);
	}

	/**
	 * set the persistent flag.
	 *
	 * @param isPersistent
	 *            should the system be persistent or not.
	 */
	public void setPersistent(boolean isPersistent) {
		persistent = isPersistent;
	}

	/**
	 * Set the operating system name
	 *
	 * @param osname
	 */
	public void setOsName(String osname) {
		ValidationHelper.validateLength("Operating System Name", OS_NAME_MAX_LENGTH, osname);
		osName = osname;
	}

	public void setOsType(int ot) {
		osType = ot;
	}

	public boolean equals(Object o) {
		// Requires the exact same class, so a subclass instance never equals a SystemObject.
		if (o != null && this.getClass().equals(o.getClass()))
			return equals((SystemObject) o);
		return false;
	}

	/**
	 * Set the date format to be used by this <code>SystemObject</code>.
	 *
	 * @param dateFormat
	 *            New date format.
	 */
	public void setDateFormat(String dateFormat) {
		ValidationHelper.validateLength("Date Format", DATE_FORMAT_MAX_LENGTH, dateFormat);
		this.dateFormat = dateFormat;
	}

	/**
	 * Only the OS fields and date format are compared here; persistent is not.
	 */
	public boolean equals(SystemObject other) {
		boolean rc = super.equals(other);
		rc = rc && Equal.isEqual(this.osType, other.osType);
		rc = rc && Equal.isEqual(this.osName, other.osName);
		rc = rc && Equal.isEqual(this.dateFormat, other.dateFormat);

		return rc;
	}

	/**
	 * Derives an IID from the clock in 100 ms units, modulo 320,000,000; for example,
	 * 1,000,000,000,000 ms gives 10,000,000,000 units and an IID of 80,000,000. The result always
	 * fits in an int and is never 0.
	 */
	public synchronized static int generateSystemIID() {
		int systemIID = 0;
		while (systemIID == 0) {
			long now = System.currentTimeMillis() / TIME_DIVISOR;
			// Rounds down to a multiple of 320,000,000 so that subtracting it leaves the
			// remainder.
			long divisor = (now / 320000000L) * 320000000L;
			systemIID = (int) (now - divisor);
			// A repeat within the same time unit is rejected; the thread waits just past one unit
			// and tries again.
			if (systemIID == lastOID) {
				systemIID = 0;

				try {
					// Sleep for one time unit plus a millisecond
					Thread.sleep(TIME_DIVISOR + 1);
				} catch (InterruptedException x) {
					// The thread will go again
				}
			}
		}
		// Only the immediately preceding IID is remembered, so a value can repeat once the
		// remainder wraps around.
		lastOID = systemIID;
		return systemIID;
	}

	/**
	 * Copies only the fields the plain proxy carries; osType, osName, dateFormat and persistent
	 * are left out.
	 */
	public static SystemProxy createProxy(SystemObject s) {
		SystemProxy x = new SystemProxy();
		x.setDescription(s.getDescription());
		x.setName(s.getName());
		x.setAliasName(s.getAliasName());
		x.setSystemIID(s.getSystemIID());
		x.setAddress(s.getAddress());
		x.setTimeZone(s.getTimeZone());
		x.setHardwareKey(s.getHardwareKey());
		return x;
	}

	protected void fillInVersion(TargetVersionInfo myVersion) {
		// Adds the network version information on top of what the parent records.
		super.fillInVersion(myVersion);
		NetworkVersionedObject.staticFillInVersion(myVersion);
	}
}
