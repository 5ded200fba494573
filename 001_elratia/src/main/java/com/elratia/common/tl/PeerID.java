package com.elratia.common.tl;

import com.elratia.common.core.busobj.CommonVersionedObject;
import com.elratia.common.core.busobj.RoutableBasicIdentifier;
import com.elratia.common.core.encryption.MD5;
import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ValidationHelper;

import java.io.Serializable;

/**
 * This class is used to identify a program instance running on a PeerDescriptor.
 * It is a container class - a wrapper class, to be exact.
 * It is used to hold a hardware key, a hash of that key, and an instance identifier.
 * It can also contain an optional PeerDescriptor object.
 */
public final class PeerID extends CommonVersionedObject implements Cloneable, RoutableBasicIdentifier {
	private static final long serialVersionUID = -5811300739698866176L;

	private String hardwareKey; // used to uniquely identify the hardware
	private String hardwareHash; // an MD5 hash of the hardware key
	private Serializable instanceIdentifier; // used to uniquely identify this program instance on this hardware
	private int hashcode;
	private PeerDescriptor peerDescriptor;

	public PeerID() {}

	PeerID(String hardwareKey, Serializable instanceIdentifier) {
		ValidationHelper.checkForNullAndBlank("Hardware Key", hardwareKey);
		ValidationHelper.checkForNull("Instance identifier", instanceIdentifier);

		// Only one trailing newline is removed; the hash below is computed from the trimmed
		// value.
		if (hardwareKey.endsWith("\n"))
			this.hardwareKey = hardwareKey.substring(0, hardwareKey.length() - 1);
		else
			this.hardwareKey = hardwareKey;
		this.instanceIdentifier = instanceIdentifier;

		// If hashing fails, hardwareHash stays null and the raw key hash seeds the hash code
		// instead; equals then compares null hashes.
		try {
			hardwareHash = MD5.shortHash(this.hardwareKey);
			// The hash code is computed once here, so it does not change when the descriptor
			// changes; the no-argument constructor leaves it 0.
			hashcode = instanceIdentifier.hashCode() * (hardwareHash.hashCode());
		} catch (Exception ex) {
			hashcode = instanceIdentifier.hashCode() * (this.hardwareKey.hashCode());
		}
	}

	public static PeerID createPeerID(String hardwareKey, Serializable instanceIdentifier, PeerDescriptor pd) {
		PeerID otid = new PeerID(hardwareKey, instanceIdentifier);
		ValidationHelper.checkForNull("Peer Descriptor", pd);
		// Only a descriptor with at least one address, a known type and a usable port is accepted.
		if (!pd.isValid())
			throw new IllegalArgumentException("The peer descriptor is not valid.");
		otid.setPeerDescriptor(pd);
		return otid;
	}

	/**
	 * Clones this PeerID.
	 *
	 * @return the PeerID that is a clone of this PeerID.
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() {
		try {
			// The shallow copy shares the key strings and instance identifier, while the
			// descriptor gets its own clone.
			PeerID copy = (PeerID) super.clone();
			if (peerDescriptor != null)
				copy.peerDescriptor = (PeerDescriptor) peerDescriptor.clone();
			return copy;
		} catch (CloneNotSupportedException ex) {
			throw new RuntimeException("Clone failed", ex);
		}
	}

	/**
	 * Determines if this PeerID and the PeerID passed in are equal.
	 *
	 * @param o the Object to compare this PeerID to.
	 *
	 * @return true if the passed in object is equal to this PeerID; otherwise, false.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (!o.getClass().equals(this.getClass())) {
			return false;
		}

		PeerID them = (PeerID) o;

		// Identity is the hardware hash plus the instance identifier; the raw key and the
		// descriptor play no part.
		return (Equal.isEqual(hardwareHash, them.hardwareHash) && Equal.isEqual(instanceIdentifier, them.instanceIdentifier));
	}

	/**
	 * This method will return the hardware key used to identify the machine.
	 *
	 * @return the hardwareKey
	 */
	public String getHardwareKey() {
		return this.hardwareKey;
	}

	/**
	 * This method will return a hash value of the hardware key.
	 *
	 * @return the hardwareHash
	 */
	@Override
	public String getHardwareHash() {
		return this.hardwareHash;
	}

	/**
	 * This method will return the instance identifier that is associated with the machine identified by the
	 * hardware key and hardware hash.
	 *
	 * @return the instanceIdentifier
	 */
	@Override
	public Serializable getInstanceIdentifier() {
		return this.instanceIdentifier;
	}

	/**
	 * This method will return a hash code. It is basically the hardware hash * instance identifier.
	 *
	 * @return hash code as an int.
	 *
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return hashcode;
	}

	/**
	 * Returns a String object representing this object.
	 *
	 * @return String the this object as a String object.
	 */
	@Override
	public String toString() {

		if (this.peerDescriptor != null) {
			String s = peerDescriptor.toString();
			if (peerDescriptor.getType() == PeerDescriptor.UI)
				s = s + " (" + instanceIdentifier + ")";
			return s;
		}

		String s = hardwareKey;
		// Keys longer than 15 characters are shown as their hash to keep the text short.
		if (hardwareKey.length() > 15 && hardwareHash != null)
			s = hardwareHash;
		return s + ":" + instanceIdentifier;
	}

	/**
	 * This method will return the PeerDescriptor object associated with this Object, if it exists -
	 * otherwise it will return signal that one doesn't exists by returning a null.
	 *
	 * @return PeerDescriptor if it exists, otherwise, null.
	 */
	public PeerDescriptor getPeerDescriptor() {
		return peerDescriptor;
	}

	public void setPeerDescriptor(PeerDescriptor peerDescriptor) {
		this.peerDescriptor = peerDescriptor;
	}
}
