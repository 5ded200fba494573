package com.elratia.network.gui.mapcenter.treegraph;

import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.xml.XMLSerializable;

/**
 * This object is used to associate a ElraTia object with a specific cell on the graph.
 *
 */
public class HSTreeGraphCellObject implements XMLSerializable
{
    protected SystemIID systemIID;
    protected ProductIID productIID;
    protected Proxy proxy;
    protected boolean connected;
    /**
     * Cells can be disconnected unless a caller turns this off.
     */
    protected boolean disconnectable = true;
    protected boolean userAddedFlag = false;

    /**
     * Gets the systemIID that is associated with the cell
     *
     * @return SystemIID
     */
    public SystemIID getSystemIID()
    {
        return systemIID;
    }

    /**
     * Sets the systemIID that is associated with the cell
     *
     * @param systemIID
     */
    public void setSystemIID(SystemIID systemIID)
    {
        this.systemIID = systemIID;
    }

    /**
     * Sets the productIID to the given value
     *
     * @param productIID
     */
    public void setProductIID(ProductIID productIID)
    {
        this.productIID = productIID;
    }

    /**
     * Gets the productIID that is associated with the cell
     *
     * @return ProductIID
     */
    public ProductIID getProductIID()
    {
        return productIID;
    }

    /**
     * Sets the proxy to the given value
     *
     * @param proxy
     */
    public void setProxy(Proxy proxy)
    {
        this.proxy = proxy;
    }

    /**
     * Gets the proxy that is associated with the cell, or null if none is set.
     *
     * @return Proxy
     */
    public Proxy getProxy()
    {
        return proxy;
    }

    /**
     * Sets the connected state to the given value
     *
     * @param connected
     */
    public void setConnected(boolean connected)
    {
        this.connected = connected;
    }

    /**
     * Gets the connected value of the object that is associated
     * with the cell.
     *
     * @return boolean true if the product is currently connected,
     * false if otherwise
     */
    public boolean getConnected()
    {
        return connected;
    }


    /**
     * Returns whether or not this graph cell is disconnectable.
     *
     * @return
     */
    public boolean isDisconnectable()
    {
        return disconnectable;
    }


    /**
     * Sets the value of whether or not this cell is disconnectable.
     *
     * @param disconnectable
     */
    public void setDisconnectable(boolean disconnectable)
    {
        this.disconnectable = disconnectable;
    }

    /**
     * Returns the names of any methods that should not be used
     * in the serialization of this class.
     */
    public String[] doNotInvoke()
    {
        // The proxy and connected state are left out of XML, so a deserialized object comes back
        // with a null proxy and connected false.
        return new String[] {"getProxy", "getConnected"};
    }


    /**
     * Two cell objects are equal when their product IDs match; system ID, connected state and
     * flags are ignored. If the other object has no proxy, this object's proxy is ignored as well,
     * so equality is not symmetric when only this side has a proxy.
     */
    public boolean equals(Object object)
    {
        if(object != null && object instanceof com.elratia.network.gui.mapcenter.treegraph.HSTreeGraphCellObject)
        {
            HSTreeGraphCellObject gco = (HSTreeGraphCellObject) object;

            Proxy o = gco.getProxy();

            if(o == null)
            {
                if(gco.getProductIID() == null && this.productIID == null)
                    return true;
                else if(gco.getProductIID() == null || this.productIID == null)
                    return false;

                return gco.getProductIID().equals(this.productIID);
            }

            // Both product IDs null counts as equal here even when the proxies differ, because the
            // proxy is only compared once both IDs are present.
            if(gco.getProductIID() == null && this.productIID == null)
                return true;
            else if(gco.getProductIID() == null || this.productIID == null)
                return false;

            // This object's proxy may be null while the other's is not; the other proxy's equals
            // then receives null.
            return gco.getProductIID().equals(this.productIID) && gco.getProxy().equals(this.getProxy());
        }
        else
            return false;
    }


    /**
     * The hash uses only the product ID, which equal objects always share, so it stays consistent
     * with equals. A cell object with no product ID hashes to 0.
     */
    public int hashCode()
    {
        if(productIID == null)
            return 0;
        return productIID.getID();
    }


    public void setUserAddedFlag(boolean wasUserAdded)
    {
        userAddedFlag = wasUserAdded;
    }


    public boolean isUserAdded()
    {
        return userAddedFlag;
    }
}
