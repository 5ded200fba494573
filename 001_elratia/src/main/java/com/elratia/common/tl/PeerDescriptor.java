package com.elratia.common.tl;

import com.elratia.common.core.busobj.CommonVersionedObject;
import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.xml.XMLSerializable;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.TreeSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class identifies a peer (ie, host, node, ui, agent) endpoint on a network.
 */
public final class PeerDescriptor extends CommonVersionedObject implements XMLSerializable, Cloneable {
	private static final long serialVersionUID = 887444929099592853L;
	
	public static final String AGENT_NAME_KEY = "HS_AGENT_ALIAS";

	private static final Logger logger = LogManager.getLogger(PeerDescriptor.class);
	private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PeerDescriptor.class);

	// Types of peers the agent knows about
	public static final int UNKNOWN                 = 0;
	public static final int HOST                    = 1;
	public static final int NODE                    = 2;
	public static final int UI                      = 3;
	public static final int AGENT                   = 4;
	public static final int SCHENT_SERVER           = 6;
	public static final int AGENT_SERVICE_MANAGER   = 7;

	/**
	 * Addresses are kept trimmed and upper-cased in a sorted set, so duplicates collapse and
	 * lookups must apply the same normalisation.
	 */
	private TreeSet<String> addressList = new TreeSet<String>();
	private int port;
	private int peerType;
	private String computerName; // The assigned name of the computer
	private String osName;
	private InetAddress preferredInetAddress;
	/**
	 * Static and shared by every descriptor, so whichever instance is first to call
	 * getLocalAddresses decides the cached list for all of them, including its UI shortcut.
	 */
	private static transient InetAddress[] localAddresses; // cached local addresses
	
	public PeerDescriptor() {}

	public PeerDescriptor(String address, int port, int peerType, String OSname) {
		addAddress(address);
		setPort(port);
		setType(peerType);
		setOSName(OSname);
	}

	/**
	 * This is used to add a (possibly new) valid address to this peer descriptor.
	 */
	public void addAddress(String address) {
		// Text is normalised the same way containsAddress normalises its argument, so literal
		// matches work regardless of case or surrounding spaces.
		String localAddress = address.trim().toUpperCase();

		// This isn't really robust enough to be effective, but if we have an IPv6 address then we
		// will assume that getByName() will do its best to return the fully normalized address.
		if (localAddress.indexOf(":") > -1) {
			try {
				InetAddress ipv6 = InetAddress.getByName(localAddress);
				if (ipv6 instanceof Inet6Address)
					localAddress = ipv6.getHostAddress().toUpperCase();
			} catch (UnknownHostException ex) {
				// if it doesn't resolve, we don't care what we do with it anyway
			}
		}
		
		// A loopback address is never stored; it is expanded into every non-loopback local address
		// and host name instead.
		if (isLoopbackAddress(localAddress)) {
			InetAddress[] array = getLocalAddresses();
			for (int i = 0; i < array.length; i++) {
				// The local host address and host name are upper-cased before they are added.
				localAddress = array[i].getHostAddress().toUpperCase();
				if (!isLoopbackAddress(localAddress)) {
					synchronized (addressList) {
						addressList.add(localAddress);
					}
				}
				localAddress = array[i].getHostName().toUpperCase();
				if (!isLoopbackAddress(localAddress)) {
					synchronized (addressList) {
						addressList.add(localAddress);
					}
				}
			}
			return;
		}
		
		synchronized (addressList) {
			addressList.add(localAddress);
		}
	}

	/**
	 * This is used to remove all the previously added addresses from the descriptor.
	 */
	public void clearAddresses() {
		addressList.clear();
	}

	/**
	 * Clones this peer descriptor.
	 *
	 * @return a clone of this peer descriptor.
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() {
		PeerDescriptor desc = new PeerDescriptor();
		desc.peerType = peerType;
		desc.port = port;
		desc.osName = osName;
		// The address set is copied so that the clone and the original can change their addresses
		// independently; the preferred address object is shared.
		desc.addressList = new TreeSet<String>(addressList);
		desc.computerName = computerName;
		desc.preferredInetAddress = preferredInetAddress;
		return desc;
	}

	/**
	 * This method creates a peer descriptor that is fully populated for the local machine. This descriptor contains as
	 * many valid addresses as can be found, is set to the passed in peer type, uses the passed in port number, and is
	 * set to the host's operating system.
	 */
	public static PeerDescriptor createLocalPeerDescriptor(int port, int type, String localAddress) {
		PeerDescriptor pd = new PeerDescriptor();
		// The descriptor made on the line above is replaced at once by this call.
		pd = createLocalPeerDescriptor(port, type);

		// Add the address from the config file to the PeerDescriptor
		// (sometimes this will be addded when the address is found above)
		logger.trace("Add the address from the config file - " + localAddress);
		// A null or empty configured address is skipped; otherwise, a loopback value expands into
		// the local addresses.
		if ((localAddress != null) && (localAddress.length() > 0))
			pd.addAddress(localAddress);
		
		return pd;
	}

	public static PeerDescriptor createLocalPeerDescriptor(int port, int type) {
		PeerDescriptor pd = new PeerDescriptor();
		pd.setPort(port);
		pd.setType(type);

		pd.setOSName(getLocalOSName());

		InetAddress[] array = pd.getLocalAddresses();
		for (int i = 0; i < array.length; i++) {
			if (!isLoopbackAddress(array[i].getHostAddress())) {
				synchronized (pd.addressList) {
					pd.addressList.add(array[i].getHostAddress().toUpperCase());
				}
			}
			if (!isLoopbackAddress(array[i].getHostName())) {
				synchronized (pd.addressList) {
					pd.addressList.add(array[i].getHostName().toUpperCase());
				}
			}
		}

		// Add localhost to the list
		pd.addAddress("localhost");
		
		// COMPUTERNAME may be unset, in which case the name is null, or "null_suffix" when the
		// agent alias is set.
		String computerName = System.getenv().get("COMPUTERNAME");
		String agentSuffix = System.getenv().get(AGENT_NAME_KEY);
		
		if (agentSuffix != null && agentSuffix.length() > 0) {
			pd.computerName = computerName + "_" + agentSuffix;
		}
		else {
			pd.computerName = computerName;
		}
		
		return pd;
	}

	/**
	 * Will return true if this descriptor contains the passed in address. This is not an smart compare: it
	 * does not do hostname/IP address resolution, it just looks for a literal match.
	 */
	public boolean containsAddress(String address) {
		if (address == null)
			throw new NullPointerException("The address passed in is null.");
		synchronized (addressList) {
			return addressList.contains(address.trim().toUpperCase());
		}
	}

	/**
	 * Will return true if this descriptor contains any of the addresses in the passed in array.
	 * This is not an smart compare: it does not do hostname/IP address resolution, it just looks
	 * for any literal match.
	 */
	public boolean containsAddress(String[] addressArray) {
		if (addressArray == null)
			throw new NullPointerException("The address array passed in is null.");
		
		for (int i = 0; i < addressArray.length; i++) {
			if (containsAddress(addressArray[i])) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Lists the getters that must not be called reflectively, since some resolve hosts or test
	 * interfaces.
	 */
	public String[] doNotInvoke() {
		return new String[] { "getLocalAddresses", "getLocalHostname", "getLocalOSName", "getOSName",
			"getTypeAsString", "getPeerName" };
	}

	/**
	 * Determines if the passed in Object is equal to this PeerDescriptor.
	 *
	 * @param o the Object to comprare this PeerDescriptor.
	 *
	 * @return true if o is equal to this PeerDescriptor; false otherwise.
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;

		if (!(o instanceof PeerDescriptor))
			return false;

		PeerDescriptor d = (PeerDescriptor) o;

		// quick check: the same instance
		if (d == this)
			return true;
		// Port and type must match; after that, one shared address or a dotted-prefix match is
		// enough for equality.
		if (Equal.isEqual(port, d.port) && Equal.isEqual(peerType, d.peerType)) {

			// quick check: if they have a common address in the list
			TreeSet<String> ts = new TreeSet<String>();
			ts.addAll(addressList);
			ts.addAll(d.addressList);
			// A merged set smaller than the two sizes added together means at least one address
			// appears in both.
			if (ts.size() < addressList.size() + d.addressList.size())
				return true;

			String[] ourAddresses = getAddresses();
			String[] theirAddresses = d.getAddresses();

			// compare IP addresses
			for (int i = 0; i < ourAddresses.length; i++) {
				if (null == ourAddresses[i])
					continue;
				if (ourAddresses[i].indexOf(":") > -1) {
					ourAddresses[i] = null; // ignore IPV6 addresses
					continue;
				}

				for (int j = 0; j < theirAddresses.length; j++) {
					if (null == theirAddresses[j])
						continue;
					if (theirAddresses[j].indexOf(":") > -1) {
						theirAddresses[j] = null; // ignore IPV6 addresses
						continue;
					}
					// Treats one address as equal to another that extends it by a dot, e.g. "HOST"
					// matches "HOST.DOMAIN.COM". IPv6 entries are nulled out so later passes skip
					// them.
					if (theirAddresses[j].startsWith(ourAddresses[i] + ".")
							|| ourAddresses[i].startsWith(theirAddresses[j] + ".")) {
						return true;
					}
				}

			}

		}
		return false;
	}

	/**
	 * Attempts to find a non-loopback IPv4 address in the peer description. If none is found, the result of
	 * findPrintableAddress() is returned.
	 */
	public String findIPAddress() {
		String theAddress = null;
		String[] array = getAddresses();
		for (String s : array) {
			// Only accepts a dotted-quad form; each part may have zero to three digits, so nothing
			// checks the range.
			if (s.matches("[\\d]{0,3}\\.[\\d]{0,3}\\.[\\d]{0,3}\\.[\\d]{0,3}") && !isLoopbackAddress(s)) {
				theAddress = s;
				break;
			}
		}
		if (theAddress == null)
			theAddress = findPrintableAddress();
		return theAddress;
	}

	/**
	 * Attempts to find a printable address in the peer description: the alphabetically last address that is neither
	 * a loopback nor an IPv6 address. If there is no such address, the alphabetically first address in the list is
	 * returned. If there are no addresses, then the string "null" will be returned.
	 */
	public String findPrintableAddress() {
		String[] array = getAddresses();
		if (array.length == 0)
			return "null";

		for (int i = (array.length - 1); i > -1; i--) {
			if (!isLoopbackAddress(array[i]) && (array[i].indexOf(":") == -1))
				return array[i];
		}
		// Reached only when every address is loopback or IPv6.
		return addressList.first();
	}

	/**
	 * This method returns a String array of the addresses.
	 */
	public String[] getAddresses() {
		String[] array;
		synchronized (addressList) {
			array = new String[addressList.size()];
			addressList.toArray(array);
		}
		return array;
	}

	/**
	 * This will return the computer name associated with this Peer Descriptor. If no name has been assigned, then null
	 * will be returned.
	 */
	public String getComputerName() {
		return computerName;
	}

	/**
	 * This method is used to set a computer name for this Peer Descriptor. A computer name is used in place
	 * of an address for display when it is present.
	 */
	public void setComputerName(String name) {
		computerName = name;
	}

	/**
	 * This method will attempt to find and return any name associated with the computer that this PeerDescriptor
	 * represents. If a computer name is present, then that will be returned. If no computer name is present,
	 * then a printable address will be returned (see findPrintableAddress()).
	 */
	public String findName() {
		String name = getComputerName();
		if (name != null)
			return name;
		return findPrintableAddress();
	}

	/**
	 * This returns a list of local addresses, cached after the first call. If the peer descriptor represents a UI,
	 * then only the InetAddress.getLocalHost() address is in the list, if it can be determined. Otherwise the list
	 * contains all network interface addresses that could be bound for testing.
	 */
	public synchronized InetAddress[] getLocalAddresses() {
		if (localAddresses != null)
			return localAddresses;

		// A UI uses only the local host address and skips the interface tests; if that lookup
		// fails, it falls through to full testing.
		if (peerType == UI) {
			try {
				localAddresses = new InetAddress[] { InetAddress.getLocalHost() };
				return localAddresses;
			} catch (Exception ex) { // ignore...
			}
		}

		NetworkInterfaceTester nicTester = new NetworkInterfaceTester(this);
		try {
			// Every address of every interface, including loopback and IPv6 ones, is tested;
			// callers filter the results afterwards.
			for (Enumeration interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements();) {
				NetworkInterface nic = (NetworkInterface) interfaces.nextElement();
				for (Enumeration addresses = nic.getInetAddresses(); addresses.hasMoreElements();) {
					InetAddress addr = (InetAddress) addresses.nextElement();
					nicTester.test(addr);
				}
			}
		} catch (SocketException ex) {
			throw new RuntimeException("Unable to retrieve the network interface information for this system.", ex);
		}
		localAddresses = nicTester.getValidAddresses();
		return localAddresses;
	}

	/**
	 * This method will return the hostname of the localhost as a String.
	 */
	public static String getLocalHostname() {
		String fullHostname = null;
		UnknownHostException badThing = null;
		try {
			InetAddress addr = InetAddress.getLocalHost();
			fullHostname = addr.getCanonicalHostName().toUpperCase();
		} catch (UnknownHostException ex) {
			badThing = ex;
		}

		if (fullHostname == null) {
			throw new RuntimeException("Could not determine the hostname of this machine.", badThing);
		}
		return fullHostname;
	}

	/**
	 * This method will return an OS name for the local host. The name includes the OS name and the OS version.
	 */
	public static String getLocalOSName() {
		return System.getProperty("os.name") + " " + System.getProperty("os.version");
	}

	/**
	 * Returns the operating system name of this PeerDescriptor.
	 *
	 * @return the operating system name of this PeerDescriptor.
	 */
	public String getOSName() {
		return osName;
	}

	/**
	 * Returns the port of this PeerDescriptor.
	 *
	 * @return the port of this PeerDescriptor.
	 */
	public int getPort() {
		return port;

	}

	/**
	 * Returns the type of this PeerDescriptor.
	 *
	 * @return the type of this PeerDescriptor.
	 */
	public int getType() {
		return peerType;
	}

	/**
	 * Returns a String object representing the type of this object.
	 *
	 * @return String the type of this object.
	 */
	public String getTypeAsString() {
		return getTypeAsString(peerType);
	}

	/**
	 * Returns the hash code of this PeerDescriptor. This is really nothing more than
	 * the combination of the port and the peer type, since equal descriptors may hold different addresses.
	 *
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// The port is multiplied by type+1, so overflow wraps silently; a port of 0 always gives 0.
		return port * (peerType + 1);
	}

	/**
	 * Returns true if the passed in address is a loopback address.
	 */
	public static boolean isLoopbackAddress(String address) {
		// Checks by text only: the IPv4 127/8 range, two IPv6 spellings, and any name containing
		// LOCALHOST or LOOPBACK in any case.
		if (address.startsWith("127.")
				|| address.equals("0:0:0:0:0:0:0:1")
				|| address.equals("::1")
				|| address.toUpperCase().contains("LOCALHOST")
				|| address.toUpperCase().contains("LOOPBACK"))
			return true;
		return false;
	}

	/**
	 * Returns true if this PeerDescriptor describes a gateway, or false otherwise. Hosts and SCHent Servers
	 * are the only types of gateways.
	 */
	public boolean isGateway() {
		return peerType == PeerDescriptor.HOST || peerType == PeerDescriptor.SCHENT_SERVER;
	}

	/**
	 * Returns true if this PeerDescriptor is valid, false otherwise. This method assumes that the type 
	 * cannot be unknown.
	 */
	public boolean isValid() {
		return isValid(true);
	}

	/**
	 * Returns true if this PeerDescriptor is valid, false otherwise, based on if "checkType" is true.
	 */
	public boolean isValid(boolean checkType) {
		if (addressList.size() == 0)
			return false;
		if (checkType && peerType == UNKNOWN)
			return false;
		// -1234 is allowed through, while every other port below 1 makes the descriptor invalid.
		if (port < 1 && port != -1234) // -1234 is accepted as a special port
			return false;
		return true;
	}

	/**
	 * This method will remove any address found in the list that is a loopback address.
	 */
	public void removeLoopbackAddresses() {
		// Iterates over a copy so that removing from the set does not disturb the loop.
		String[] array = getAddresses();
		for (int i = 0; i < array.length; i++) {
			if (isLoopbackAddress(array[i])) {
				synchronized (addressList) {
					addressList.remove(array[i]);
				}
			}
		}
	}
	
	public InetAddress getPreferredInetAddress() {
		return preferredInetAddress;
	}

	public void setPreferredInetAddress(InetAddress preferredInetAddress) {
		this.preferredInetAddress = preferredInetAddress;
	}

	/**
	 * Sets the operating system name.
	 *
	 * @param name the operating system name.
	 */
	public void setOSName(String name) {
		osName = name;
	}

	public void setPort(int p) {
		port = p;
	}

	/**
	 * Sets the type of this PeerDescriptor. Legal types are:
	 * <UL>
	 * <LI>HOST
	 * <LI>NODE
	 * <LI>UI
	 * <LI>AGENT
	 * <LI>SCHENT_SERVER
	 * <LI>AGENT_SERVICE_MANAGER
	 * </UL>
	 *
	 * @param t the type of this PeerDescriptor.
	 *
	 * @see #HOST
	 * @see #NODE
	 * @see #UI
	 * @see #AGENT
	 * @see #SCHENT_SERVER
	 * @see #AGENT_SERVICE_MANAGER
	 */
	public void setType(int t) {
		peerType = t;
	}

	public void setType(String t) {
		// Matching ignores case; null or empty input means UNKNOWN, and any other unrecognised
		// text throws.
		if (t == null || t.length() == 0)
			peerType = UNKNOWN;
		else if ("unknown".equalsIgnoreCase(t))
			peerType = UNKNOWN;
		else if ("node".equalsIgnoreCase(t))
			peerType = NODE;
		else if ("host".equalsIgnoreCase(t))
			peerType = HOST;
		else if ("ui".equalsIgnoreCase(t))
			peerType = UI;
		else if ("schentServer".equalsIgnoreCase(t))
			peerType = SCHENT_SERVER;
		else if ("agent-service-manager".equalsIgnoreCase(t))
			peerType = AGENT_SERVICE_MANAGER;
		else if ("agent".equalsIgnoreCase(t))
			peerType = AGENT;
		else
			throw new IllegalArgumentException("The type '" + t + "' is not valid.");
	}

	public static String getTypeAsString(int peerType) {
		if (peerType == PeerDescriptor.HOST)
			return rbh.getStdMsg("host_noun");
		else if (peerType == PeerDescriptor.NODE)
			return rbh.getStdMsg("node_noun");
		else if (peerType == PeerDescriptor.UI)
			return rbh.getStdMsg("gui");
		else if (peerType == PeerDescriptor.AGENT)
			return rbh.getStdMsg("agent");
        else if (peerType == PeerDescriptor.SCHENT_SERVER)
			return rbh.getStdMsg("schentServer");
        else if (peerType == PeerDescriptor.AGENT_SERVICE_MANAGER)
			return rbh.getStdMsg("agent-service-manager");
        else
			return rbh.getStdMsg("unknown");
	}

    public String getPeerName() {
		StringBuffer sb = new StringBuffer();
		if (computerName == null || computerName.length() == 0)
			sb.append(findPrintableAddress());
		else
			sb.append(computerName);
		// The port is shown only when it is positive, so -1234 and 0 are left out.
		if (port > 0) {
			sb.append(":");
			sb.append(port);
		}
		return sb.toString();
    }
    
    /**
     * Dumps this PeerDescriptor to the returned String object.
     *
     * @see java.lang.Object#toString()
     */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(getPeerName());
		String typeString = getTypeAsString(peerType);
		// The type is left out when it resolves to the same text as the unknown message.
		if (!typeString.equals(rbh.getStdMsg("unknown"))) {
			sb.append(" ");
			sb.append(typeString);
		}
		return sb.toString();
	}

	/**
	 * Manual check of equals on case, host name, type and port differences.
	 */
	public static void main(String[] args) {
		PeerDescriptor pd1a = new PeerDescriptor("a.b.c.d", 1234, HOST, "a");
		PeerDescriptor pd1b = new PeerDescriptor("a.B.c.D", 1234, HOST, "b");
		PeerDescriptor pd2a = new PeerDescriptor("x.y.Z", 1234, HOST, "c");
		PeerDescriptor pd3a = new PeerDescriptor("x.y.Z", 1234, NODE, "d");
		PeerDescriptor pd4a = new PeerDescriptor("a.b.c.d", 1235, HOST, "e");

		System.out.print("comparing 1a to 1b - should be true: ");
		System.out.println(pd1a.equals(pd1b));

		System.out.print("comparing 1b to 1a - should be true: ");
		System.out.println(pd1b.equals(pd1a));

		System.out.print("comparing 1a to 2a - should be false: ");
		System.out.println(pd1a.equals(pd2a));

		System.out.print("comparing 1a to 3a - should be false: ");
		System.out.println(pd1a.equals(pd3a));

		System.out.print("comparing 1a to 4a - should be false: ");
		System.out.println(pd1a.equals(pd4a));
	}
}
