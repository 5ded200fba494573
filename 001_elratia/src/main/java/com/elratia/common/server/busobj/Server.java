package com.elratia.common.server.busobj;

import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.util.Equal;

import java.util.Arrays;

/**
 * This class contains the information about a Server.
 */
public class Server extends Proxy {

	/**
	 * OS name and version live in the inherited name and description. Every setter maps null to ""
	 * or to an empty array, so callers can use the getters without null checks.
	 */
	private static final long serialVersionUID = -6721862355318330230L;
	/** Physical memory of the system */
    private String physicalMemory = "";
    /** The max clock speeds of the CPUs */
    private String[] processorSpeed = new String[0];
    /** The types of the CPUs */
    private String[] processorType = new String[0];
    /** Number of CPUs on the system */
    private int numberOfProcessors;
    /** The hardware serial number */
    private String hardwareSerialNumber = "";
    /** The serial number of the operating system */
    private String osSerialNumber = "";

    /** Constructor for this class */
    public Server() {
        super();
    }

    /**
     * Returns the number of CPUs.
     */
    public int getNumberOfProcessors() {
        return numberOfProcessors;
    }

    /**
     * Returns the version of OS. Currently this is returned from the description field.
     */
    public String getOSVersion() {
        // Shares the description field, so setDescription also changes this value.
        return getDescription();
    }

    /**
     * Returns the OS name. Currently this is returned from the name field.
     */
    public String getOSName() {
        // Shares the name field, so setName also changes this value.
        return getName();
    }

    /**
     * Returns the amount of physical memory on the system. This value will default to an empty String if the physical memory cannot be determined.
     */
    public String getPhysicalMemory() {
        return physicalMemory;
    }

    /**
     * Returns the max clockspeed
     */
    public String[] getProcessorSpeed() {
        // Returns the stored array itself. A caller that edits it also changes this server's state
        // and its equals result.
        return processorSpeed;
    }

    /**
     * Returns the types
     */
    public String[] getProcessorType() {
        return processorType;
    }

    /**
     * Returns the hardware serial number. This value will default to an empty String if it cannot be determined.
     */
    public String getHardwareSerialNumber() {
        return hardwareSerialNumber;
    }

    /**
     * Returns the Operating System serial number. This value will default to an empty String if it cannot be determined.
     */
    public String getOSSerialNumber() {
        return osSerialNumber;
    }

    /**
     * Takes the value as given, with no range check. Zero and negative values are kept.
     */
    public void setNumberOfProcessors(final int howMany) {
        numberOfProcessors = howMany;
    }

    /**
     * Null becomes "", so getOSVersion never returns null.
     */
    public void setOSVersion(final String version) {
        if (version != null) {
            setDescription(version);
        } else {
            setDescription("");
        }
    }

    public void setOSName(final String name) {
        if (name != null) {
            setName(name);
        } else {
            setName("");
        }
    }

    public void setPhysicalMemory(final String howMuch) {
        if (howMuch != null) {
            physicalMemory = howMuch;
        } else {
            physicalMemory = "";
        }

    }

    /**
     * A non-null array is kept by reference. Null becomes an empty array, which matches the field
     * default.
     */
    public void setProcessorSpeed(final String[] howFast) {
        if (howFast != null) {
            processorSpeed = howFast;
        } else {
            processorSpeed = new String[0];
        }
    }

    public void setProcessorType(final String[] whatType) {
        if (whatType != null) {
            processorType = whatType;
        } else {
            processorType = new String[0];
        }
    }

    public void setHardwareSerialNumber(final String serialNumber) {
        if (serialNumber != null) {
            hardwareSerialNumber = serialNumber;
        } else {
            hardwareSerialNumber = "";
        }
    }

    public void setOSSerialNumber(final String serialNumber) {
        if (serialNumber != null) {
            osSerialNumber = serialNumber;
        } else {
            osSerialNumber = "";
        }
    }

    /**
     * Example: "OS: Linux  version 5.4 \t #CPUS: 8". Serial numbers, memory and processor details
     * are left out.
     */
    @Override
    public String toString() {

        StringBuffer sb = new StringBuffer();
        sb.append("OS: ");
        sb.append(this.getName());
        sb.append("  version ");
        sb.append(this.getDescription());
        sb.append(" \t #CPUS: ");
        sb.append(numberOfProcessors);

        return sb.toString();
    }

    /**
     * Compares the inherited Proxy state and every Server field. Arrays are compared element by
     * element, not by reference.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == null || !(o instanceof Server)) {
            return false;
        }

        Server other = (Server) o;
        if (super.equals(o)
                && Equal.isEqual(hardwareSerialNumber, other.hardwareSerialNumber)
                && Equal.isEqual(numberOfProcessors, other.numberOfProcessors)
                && Equal.isEqual(osSerialNumber, other.osSerialNumber)
                && Equal.isEqual(physicalMemory, other.physicalMemory)
                && Arrays.equals(processorSpeed, other.processorSpeed)
                && Arrays.equals(processorType, other.processorType)) {
            return true;
        }

        return false;
    }
}
