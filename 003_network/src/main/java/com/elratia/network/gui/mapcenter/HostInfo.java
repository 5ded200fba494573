/*
 * Represents a host as a tree-graph node, tying an oid and alias to a ConnectionInfo. The
 * constructors take a ConnectionInfo directly or look one up in ConnectionInfoManagerXML by alias
 * or oid, and setConnectionInfo overwrites oid and alias from it so the three agree. Identity
 * rests on the oid when both hosts have one; otherwise equals falls back to product, connection
 * info and alias.
 */
package com.elratia.network.gui.mapcenter;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.xml.ConnectionInfoManagerXML;
import com.elratia.network.gui.explorer.INETHostInfo;

public class HostInfo extends TreeNodeInfo implements INETHostInfo
{
    private long oid;
    private String alias;
    private ConnectionInfo connectionInfo;

    public HostInfo()
    {
    }

    /**
     * Constructs a HostInfo object from a host alias;
     * uses the XML connection info to find a matching connection info
     * object.
     *
     * @param connectionInfoManagerXML The XML connection info
     * @param alias The host alias
     */
    public HostInfo(ConnectionInfoManagerXML connectionInfoManagerXML, String alias)
    {
        // If no connection info matches the alias, oid stays 0, so hashCode and equals take their
        // non-oid paths.
        this.alias = alias;
        ConnectionInfo ci = connectionInfoManagerXML.getByAlias(alias);
        if (ci != null)
        {
            setConnectionInfo(ci);
        }
    }

    public HostInfo(ConnectionInfo ci)
    {
        this.oid = ci.getOid();
        this.alias = ci.getSystemAlias();
        this.connectionInfo = ci;
    }

    public HostInfo(ConnectionInfoManagerXML connectionInfoManagerXML, long oid)
    {
        this.oid = oid;
        ConnectionInfo ci = connectionInfoManagerXML.getByOid(oid);
        // When the oid lookup fails, alias stays null and toString passes null to
        // getStatusCountString.
        if (ci != null)
        {
            setConnectionInfo(ci);
            this.alias = ci.getSystemAlias();
        }
    }


    /**
     * Reads the connected flag inherited from TreeNodeInfo; nothing in this class sets it.
     */
    public boolean isConnected()
    {
        return connected;
    }

    public String getAlias()
    {
        return alias;
    }

    /**
     * connectionInfo must not be null, because its oid and system alias replace the current values
     * at once.
     */
    public void setConnectionInfo(ConnectionInfo connectionInfo)
    {
        this.connectionInfo = connectionInfo;
        this.oid = connectionInfo.getOid();
        this.alias = connectionInfo.getSystemAlias();
    }

    public void setAlias(String alias)
    {
        this.alias = alias;
    }

    public ConnectionInfo getConnectionInfo()
    {
        return connectionInfo;
    }

    public String toString()
    {
        return getStatusCountString(alias);
    }

    public long getOid()
    {
        return oid;
    }

    public void setOid(long oid)
    {
        this.oid = oid;
    }


    public String[] doNotInvoke()
    {

        return new String[]{"getConnectionInfo",
                            "getProxy",
                            "getConnected",
                            "getStatusCountString",
                            "getInfoStatusCount",
                            "getWarningStatusCount",
                            "getAttentionStatusCount",
                            "getTotalStatusCount",
                            "getMaxSeverity"};
    }

    /**
     * An oid of 0 means no oid, so the identity hash is used; otherwise the hash of the oid's
     * decimal string, e.g. oid 42 hashes as "42".hashCode().
     */
    public int hashCode()
    {
        if (oid == 0)
        {
            return super.hashCode();
        }
        return Long.toString(oid).hashCode();
    }


    public boolean equals(Object object)
    {
        if (!(object instanceof HostInfo))
        {
            return false;
        }
        else
        {
            HostInfo hi = (HostInfo)object;
            // When either side lacks an oid, both need a productIID and the productIIDs must
            // match; then ConnectionInfo equality decides if both have one, else alias equality,
            // else TreeNodeInfo's equals.
            if (hi.getOid() == 0 || getOid() == 0) //Compare by product if we don't have an oid
            {
                if (this.productIID == null || hi.productIID == null)
                {
                    return false;
                }
                else
                {
                    if (!productIID.equals(hi.getProductIID()))
                    {
                        return false;
                    }
                    if (connectionInfo != null && ((HostInfo)object).getConnectionInfo() != null)
                    {
                        return connectionInfo.equals(hi.getConnectionInfo());
                    }

                    if (alias != null && hi.getAlias() != null)
                    {
                        return alias.equals(hi.getAlias());
                    }

                    //default
                    return super.equals(object);
                }
            }
            else //compare by oid
            {
                return hi.getOid() == getOid();
            }
        }
    }
}
