package com.elratia.network.gui.performancecenter;

import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.network.gui.mapcenter.TreeNodeInfo;

/**
 * Tree node info for a node group. Equality is loose and based on keys, and the state code also
 * drives the connected flag.
 */
public class PerformanceCenterNodeGroupInfo extends TreeNodeInfo
{
	public static final String CONFIGURE = "*CONFIGURE";

	private String key;
	private PeerDescriptor peerDescriptor;
	private String nodeName;
	private boolean orphaned;
	private int state = 0;

	private String stateString;
	private boolean alternateHost;
	private long myHostOid;
	private long myAltHostOid;

	public PerformanceCenterNodeGroupInfo()
	{
		super();
	}

	/**
	 * Only one of the two host OIDs is set; the other stays 0.
	 */
	public PerformanceCenterNodeGroupInfo(long hostOid, boolean isPrimaryHost)
	{
		super();
		if (isPrimaryHost)
		{
			myHostOid = hostOid;
		}
		else
		{
			myAltHostOid = hostOid;
		}
	}

	public String getKey()
	{
		return key;
	}

	/**
	 * The CONFIGURE marker is replaced by the derived configure key, so nodeName must already be
	 * set or this throws NullPointerException.
	 */
	public void setKey(String keyIn)
	{
		if (CONFIGURE.equals(keyIn))
		{
			key = getConfigureHardwareKey();
		}
		else
		{
			key = keyIn;
		}
	}

	public void setPeerDescriptor(PeerDescriptor peerDescriptor)
	{
		this.peerDescriptor = peerDescriptor;
	}

	public void setNodeName(String nodeName)
	{
		this.nodeName = nodeName;
	}

	public String getNodeName()
	{
		return nodeName;
	}

	/**
	 * A non-null proxy also overwrites nodeName with the proxy's name. Null leaves nodeName
	 * unchanged.
	 */
	@Override
	public void setProxy(Proxy proxy)
	{
		if (proxy != null)
		{
			nodeName = proxy.getName();
		}
		this.proxy = proxy;
	}

	public PeerDescriptor getPeerDescriptor()
	{
		return peerDescriptor;
	}

	@Override
	public String toString()
	{
		if (getProxy() == null)
		{
			return nodeName;
		}
		return getStatusCountString(getProxy().getName());
	}

	public void setOrphaned(boolean isOrphaned)
	{
		this.orphaned = isOrphaned;
	}

	public boolean isOrphaned()
	{
		return orphaned;
	}

	public int getState()
	{
		return state;
	}

	/**
	 * Sets the state value of the current connection or host session. The value must be one of 0, 1, 2, 3 or 5.
	 * 
	 * An IllegalArgumentException is generated if the value being set is not one of the above values.
	 * 
	 * This method also sets the connected attribute to true if the state value is 1, 3 or 5. For any other
	 * valid value, the connected attribute value is set to false.
	 * 
	 * @param state
	 *            the state value
	 */
	public void setState(int state)
	{
		if (state == 0 || state == 2 || state == 1
				|| state == 3 || state == 5)
		{
			this.state = state;
		}
		else
		{
			throw new IllegalArgumentException("The current state value is not valid.");
		}

		// States 1, 3 and 5 mean connected; 0 and 2 mean not connected. An invalid state throws
		// before this point, so both state and connected stay unchanged.
		setConnected(state == 5 || state == 3
				|| state == 1);
	}

	/**
	 * Keys also match when one is a prefix of the other, for example "ABC" and "ABCD", unless the
	 * other key starts with CONFIGURE. This is not transitive. A null key on either object throws.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof PerformanceCenterNodeGroupInfo))
		{
			return false;
		}
		PerformanceCenterNodeGroupInfo ni = (PerformanceCenterNodeGroupInfo) o;
		String hwKey = ni.getKey();

		if (hwKey.equals(this.getKey()))
		{
			return true;
		}

		if (!hwKey.startsWith(CONFIGURE))
		{
			int yourLen = hwKey.length();
			int myLen = this.getKey().length();

			if (myLen > yourLen)
			{
				if (this.getKey().startsWith(hwKey))
				{
					return true;
				}
			}
			else if (myLen < yourLen)
			{
				if (hwKey.startsWith(this.getKey()))
				{
					return true;
				}
			}
		}
		// Objects with equal configure keys also count as equal; this throws if either nodeName is
		// null.
		if (ni.getConfigureHardwareKey().equals(this.getConfigureHardwareKey()))
		{
			return true;
		}
		return hwKey.equals(this.getKey());
	}

	@Override
	public int hashCode()
	{
		// equals also accepts prefix and configure matches, so no part of the key can be hashed
		// consistently; a constant keeps equal objects on equal hash codes.
		return 0;
	}

	public void setStateString(String stateString)
	{
		this.stateString = stateString;
	}

	public String getStateString()
	{
		return stateString;
	}

	public boolean isAlternateHost()
	{
		return alternateHost;
	}

	public long getHostOid()
	{
		return myHostOid;
	}

	public long getAltHostOid()
	{
		return myAltHostOid;
	}

	public void setHostOid(long hostOid)
	{
		this.myHostOid = hostOid;
	}

	public void setAltHostOid(long altHostOid)
	{
		this.myAltHostOid = altHostOid;
	}

	/**
	 * For example, nodeName "sys1" gives "*CONFIGURE" + "SYS1" + the product IID's string form.
	 */
	public String getConfigureHardwareKey()
	{
		return CONFIGURE + nodeName.toUpperCase() + getProductIID();
	}
}
