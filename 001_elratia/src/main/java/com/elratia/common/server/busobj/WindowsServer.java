/*
 * Adds a service pack level to the server description. Unlike the base class's string fields, the
 * level is stored exactly as given, so it may be null; equality extends the superclass comparison
 * with it.
 */
package com.elratia.common.server.busobj;

import com.elratia.common.core.util.Equal;

/** Contains attributes specific to a Windows server. */
public class WindowsServer extends Server {

	private static final long serialVersionUID = 712436441452440741L;
	private String servicePackLevel;

    /** Constructor for this class. */
    public WindowsServer() {
        super();
    }

    /**
     * Returns the service pack level.
     */
    public String getServicePackLevel() {
        return servicePackLevel;
    }

    public void setServicePackLevel(final String servicePackLevel) {
        this.servicePackLevel = servicePackLevel;
    }

    @Override
    public boolean equals(final Object o) {

        if (o == null || !(o instanceof WindowsServer)) {
            return false;
        }

        WindowsServer other = (WindowsServer) o;
        // Server.equals compares the name, memory, serial numbers, processor count and processor
        // arrays, so two Windows servers match only if all of those and the service pack level
        // agree.
        if (super.equals(other)
                && Equal.isEqual(servicePackLevel, other.servicePackLevel)) {
            return true;
        }

        return false;
    }
}
