package com.elratia.common.server.busobj;

import com.elratia.common.core.util.Equal;

import java.util.Arrays;

/**
 * Contains attributes specific to an OS/400 server.
 */
public class OS400Server extends Server {

	/**
	 * Holds OS/400 details on top of Server. Its setters turn null into "" or an empty array, so
	 * the getters never return null.
	 */
	private static final long serialVersionUID = -1668294105894374715L;
	/** PTF level of the OS */
    private String[] ptfLevel = new String[0];
    /** Model of the hardware */
    private String model = "";
    /** The Processor Feature Code */
    private String procFeatCode = "";
    /** The Partition Id of the server */
    private int partition = 0;

    /* Constructor for this class */
    public OS400Server() {
        super();
    }

    /**
     * Returns the model of the hardware. This value will default to an empty String if the model cannot be determined.
     */
    public String getModel() {
        return model;
    }

    /**
     * Returns the Processor Feature Code. This value will default to an empty String if it cannot be determined.
     */
    public String getProcessorFeatureCode() {
        return procFeatCode;
    }

    /**
     * Returns the PTF level of the OS. This value will default to an empty array if it cannot be determined.
     */
    public String[] getPTFLevel() {
        // Returns the stored array itself, so changes made by the caller show up in this object.
        return ptfLevel;
    }

    public int getPartition() {
        return partition;
    }

    /**
     * Null becomes "", so getModel never returns null.
     */
    public void setModel(final String model) {
        /*
         * Null will be set to empty string to keep consistency (no null exceptions)
         */
        if (model != null) {
            this.model = model;
        } else {
            this.model = "";
        }
    }

    public void setProcessorFeatureCode(final String code) {

        /*
         * Null will be set to empty string to keep consistency (no null exceptions)
         */
        if (code != null) {
            procFeatCode = code;
        } else {
            procFeatCode = "";
        }
    }

    /**
     * Sets the PTF level of the OS. Null will be set to empty array to keep consistency (no null exceptions)
     *
     * @param ptfLevel
     */
    public void setPTFLevel(final String[] ptfLevel) {
        // A non-null array is kept as passed, not copied.
        if (ptfLevel != null) {
            this.ptfLevel = ptfLevel;
        } else {
            this.ptfLevel = new String[0];
        }
    }

    public void setPartition(final int partition) {
        this.partition = partition;
    }

    /**
     * Two servers are equal only if they are both OS400Server and Server.equals also holds. The
     * partition number is not compared.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == null || !(o instanceof OS400Server)) {
            return false;
        }

        OS400Server other = (OS400Server) o;

        /* Compare the superclass information */
        if (!super.equals(other)) {
            return false;
        }

        /* Compare current values of this class */
        if (Arrays.equals(ptfLevel, other.ptfLevel) && Equal.isEqual(model, other.model)
                && Equal.isEqual(procFeatCode, other.procFeatCode)) {
            return true;
        }

        return false;
    }

}
