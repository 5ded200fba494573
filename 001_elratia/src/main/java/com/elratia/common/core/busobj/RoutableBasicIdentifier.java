package com.elratia.common.core.busobj;

import java.io.Serializable;

/**
 * An identifier that the transport layer can route to: the hash of the hardware key of the
 * machine and the identifier of the instance on that machine.
 */
public interface RoutableBasicIdentifier extends BasicIdentifier {

	public String getHardwareHash();

	/**
	 * Unique only together with the hardware hash; one machine may run several instances.
	 */
	public Serializable getInstanceIdentifier();
}
