/*
 * Identifies a routing target by a hardware hash string and a serializable instance identifier,
 * both checked by the constructor and compared together in equals and hashCode.
 */
package com.elratia.common.core.busobj;

import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.core.xml.XMLSerializable;

import java.io.Serializable;

public class RoutingIdentifier extends CommonVersionedObject implements RoutableBasicIdentifier, XMLSerializable
{
	private String hardwareHash;
	private Serializable instanceIdentifier;

	public RoutingIdentifier(String hardwareHash, Serializable instanceIdentifier)
	{
		// The constructor rejects both values when null, and the hash also when blank, so hashCode
		// and equals can use them without null checks.
		ValidationHelper.checkForNullAndBlank("Hardware Hashcode", hardwareHash);
		this.hardwareHash = hardwareHash;
		ValidationHelper.checkForNull("Instance Identifier", instanceIdentifier);
		this.instanceIdentifier = instanceIdentifier;
	}

	@Override
	public int hashCode()
	{
		// Multiplying the two hashes keeps hashCode consistent with equals, since equal
		// identifiers have equal parts; the int product may overflow and wrap.
		return (hardwareHash.hashCode() * instanceIdentifier.hashCode());
	}

	@Override
	public String getHardwareHash()
	{
		return hardwareHash;
	}

	@Override
	public Serializable getInstanceIdentifier()
	{
		return instanceIdentifier;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == null)
			return false;

		if (!(o instanceof RoutingIdentifier))
			return false;

		RoutingIdentifier ri = (RoutingIdentifier)o;

		return Equal.isEqual(ri.hardwareHash, hardwareHash) && Equal.isEqual(ri.instanceIdentifier, instanceIdentifier);
	}

	@Override
	public String toString()
	{
		return "RoutingIdentifier " + instanceIdentifier + "@" + hardwareHash;
	}

	@Override
	public String[] doNotInvoke()
	{
		return null;
	}
}
