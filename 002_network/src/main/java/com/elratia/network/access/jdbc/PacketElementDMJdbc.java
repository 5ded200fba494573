/*
 * Reads, lists, saves and deletes packet elements and their lighter PacketElementProxy form
 * through the inherited generic get, search, save and delete. Each lookup builds an empty template
 * object and sets only the identifier, or a packet OID criterion in a Properties object. It then
 * passes the template on and casts the result back to the concrete type. The list and proxy-list
 * methods turn a null or empty result into NoDataException. getDataSet does not use the inherited
 * data-set query. It loads the full element list through getList and wraps it in an in-memory
 * ArrayDataSet, so its result depends on that method's rules.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.ArrayDataSet;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.ObjectID;
import com.elratia.common.core.network.PacketElement;
import com.elratia.common.core.network.PacketElementDM;
import com.elratia.common.core.network.PacketElementProxy;

import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PacketElementDMJdbc extends AbstractHelpingDatabaseManager implements PacketElementDM {

    private static Logger logger = LogManager.getLogger(PacketElementDMJdbc.class);

    public PacketElementDMJdbc(String databaseURL, String library, SQLManagerHelper helper) {

        super(databaseURL, library, helper);
        setName("NETWORK.PacketElementDM");
    }

    public PacketElement get(ObjectID packetElementOID) throws ResourceUnavailableException, DataException {

        PacketElement pd = new PacketElement();
        // Only the identifier is set on the template, so it is the single key the inherited get
        // works from.
        pd.setIdentifier(packetElementOID);

        return (PacketElement) super.get(pd);
    }

    public PacketElement[] getList() throws ResourceUnavailableException, DataException {

        PacketElement packetElement = new PacketElement();
        Properties props = new Properties();

        PacketElement[] packetElementList = (PacketElement[]) super.search(packetElement, props);

        // A null result and a zero-length result both become NoDataException, so a returned array
        // always holds at least one element.
        if (packetElementList == null || packetElementList.length == 0) {
            throw new NoDataException("Packet Element was not found.");
        }

        return packetElementList;
    }

    @Override
    public PacketElement[] getListByPacket(ObjectID packetOID) throws ResourceUnavailableException, DataException {

        PacketElement packetElement = new PacketElement();
        Properties props = new Properties();
        // The packet OID is passed as its decimal string under the criterion key "getPacketOID",
        // the same key the proxy list uses.
        props.setProperty("getPacketOID", String.valueOf(packetOID.getObjectID()));

        PacketElement[] packetElementList = (PacketElement[]) super.search(packetElement, props);

        if (packetElementList == null || packetElementList.length == 0) {
            throw new NoDataException("Packet Element was not found for packet ID " + packetOID.getObjectID() + ".");
        }

        return packetElementList;
    }

    public PacketElementProxy getProxy(ObjectID packetElementOID) throws ResourceUnavailableException, DataException {

        // Proxies go through the same inherited get as full elements; only the template type
        // differs, and that type decides which class the result is cast to.
        PacketElementProxy proxy = new PacketElementProxy();
        proxy.setIdentifier(packetElementOID);

        return (PacketElementProxy) super.get(proxy);
    }

    public PacketElementProxy[] getProxyList() throws ResourceUnavailableException, DataException {

        PacketElementProxy proxy = new PacketElementProxy();
        Properties props = new Properties();

        PacketElementProxy[] proxyList = (PacketElementProxy[]) super.search(proxy, props);

        if (proxyList == null || proxyList.length == 0) {
            throw new NoDataException("Packet Element was not found.");
        }

        return proxyList;
    }

    public PacketElementProxy[] getProxyListByPacket(ObjectID packetOID) throws ResourceUnavailableException, DataException {

        PacketElementProxy proxy = new PacketElementProxy();
        Properties props = new Properties();
        // This uses the same criterion as getListByPacket, so both methods select by the same
        // packet OID. They differ only in the object type returned.
        props.setProperty("getPacketOID", String.valueOf(packetOID.getObjectID()));

        PacketElementProxy[] proxyList = (PacketElementProxy[]) super.search(proxy, props);

        if (proxyList == null || proxyList.length == 0) {
            throw new NoDataException("Packet Element was not found for packet ID " + packetOID.getObjectID() + ".");
        }

        return proxyList;
    }

    @Override
    public void delete(PacketElement packetElement) throws ResourceUnavailableException, DataException {

        // Deletion and saving pass straight to the base class with no checks of their own.
        super.delete(packetElement);
    }

    @Override
    public PacketElement save(PacketElement packetElement) throws ResourceUnavailableException, DataException {

        return (PacketElement) super.save(packetElement);
    }

    @Override
    public DataSet getDataSet(UserIdentity userID, DataFilter filter, SortField sort) throws DataSetException, ResourceUnavailableException {

        try {
            // The whole element list is loaded and wrapped, one data-set entry per element.
            PacketElement[] list = this.getList();

            // An empty table makes getList throw NoDataException, which the catch turns into
            // DataSetException, so callers get an exception rather than an empty set.
            if (list != null && list.length > 0) {
                return new ArrayDataSet(list);
            } else {
                return null;
            }
        } catch (Exception ex) {
            // Any failure while loading or wrapping the list reaches the caller as
            // DataSetException.
            throw new DataSetException("Error retrieving Packet Element data set.", ex);
        }
    }
}
