/*
 * Builds runtime node records by reading three tables (systems, products and node rows) through a
 * column-to-setter mapping document and joining them in memory by system IID. getDataSet reads
 * each table with no filter or sort, attaches matching node types and products to each system, and
 * fills an array slot only for systems that have a NETHOST or NETNODE location. getList calls
 * getDataSet, can narrow each node's products to one product name through keepProducts, and then
 * keeps nodes by type. keepProducts changes the node it is given rather than a copy.
 */
package com.elratia.common.access.network;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.ArrayDataSet;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.NodeProxy;
import com.elratia.common.core.network.ProductProxy;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.network.SystemProxy;
import com.elratia.common.core.xml.XMLUtil;
import com.elratia.common.tl.network.RuntimeNodeProxy;
import com.elratia.common.tl.network.RuntimeNodeProxyDM;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;

public class RuntimeNodeProxyDMJdbc extends AbstractHelpingDatabaseManager implements RuntimeNodeProxyDM
{
    private static final Logger logger = LogManager.getLogger(RuntimeNodeProxyDMJdbc.class);

    /**
     * Each association binds a class to a table, and each mapping binds a column to a setter and a
     * value type; the SystemProxy default sort field matches the sort attribute on the name and
     * alias columns.
     */
    private static final String BASE_XML = "" +
            "<database-mappings>" +
            "<association " +
            "class=\"com.elratia.common.core.network.SystemProxy\" " +
            "table=\"RBNSYS\" " +
            "defaultSortField=\"10101\" " +
            "defaultSortDirection=\"asc\">" +
            "<mapping field=\"SYSSIID\" method=\"setSystemIID\" type=\"int\"/>" +
            "<mapping field=\"SYSNAME\" method=\"setName\" type=\"String\" sort=\"10101\"/>" +
            "<mapping field=\"SYSDESC\" method=\"setDescription\" type=\"String\"/>" +
            "<mapping field=\"SYSADDR\" method=\"setAddress\" type=\"String\"/>" +
            "<mapping field=\"SYSHKEY\" method=\"setHardwareKey\" type=\"String\"/>" +
            "<mapping field=\"SYSTIMZON\" method=\"setTimeZone\" type=\"int\"/>" +
            "<mapping field=\"SYSANAME\" method=\"setAliasName\" type=\"String\" sort=\"10101\"/>" +
            "</association>" +
            "<association " +
            "class=\"com.elratia.common.core.network.ProductProxy\" " +
            "table=\"RBNPRD\">" +
            "<mapping field=\"PRDSIID\" method=\"setSystemIID\" type=\"int\"/>" +
            "<mapping field=\"PRDNAME\" method=\"setName\" type=\"String\"/>" +
            "<mapping field=\"PRDDESC\" method=\"setDescription\" type=\"String\"/>" +
            "<mapping field=\"PRDLOC\" method=\"setLocation\" type=\"String\"/>" +
            "<mapping field=\"PRDPIID\" method=\"setProductIIDInt\" type=\"int\"/>" +
            "<mapping field=\"PRDNPIID\" method=\"setNodeProductIID\" type=\"int\"/>" +
            "<mapping field=\"PRDRELMOD\" method=\"setRelmod\" type=\"String\"/>" +
            "</association>" +
            "<association " +
            "class=\"com.elratia.common.core.network.NodeProxy\" " +
            "table=\"RBNCS\">" +
            "<mapping field=\"CSSIID\" method=\"setSystemIIDInt\" type=\"int\"/>" +
            "<mapping field=\"CSPIID\" method=\"setProductIIDInt\" type=\"int\"/>" +
            "<mapping field=\"CSISHOST\" method=\"setType\" type=\"int\"/>" +
            "</association>" +
            "</database-mappings>";

    /**
     * The helper has to be built in a static method because it is an argument to the super
     * constructor; the manager name can only be set after super returns.
     */
    public RuntimeNodeProxyDMJdbc(String url, String libraryName, String managerName) throws ResourceUnavailableException {
        super(url, libraryName, createHelper());
        setName(managerName);
    }

    /**
     * Parses BASE_XML into a DOM and wraps it; any parse or helper failure becomes a
     * ResourceUnavailableException, so construction fails rather than leaving a manager without
     * mappings.
     */
    private static SQLManagerHelper createHelper() throws ResourceUnavailableException {
        try {
            Document doc = XMLUtil.stringToDocument(BASE_XML);
            SQLManagerHelper helper = new SQLManagerHelper(doc);
            return helper;
        } catch (Exception ex) {
            throw new ResourceUnavailableException("Unable to prepare a SQL Helper.", ex);
        }
    }

    /**
     * The identity, filter and sort arguments are not used; the result is always built from full
     * reads of the three mapped tables.
     */
    public DataSet getDataSet(UserIdentity identity, DataFilter filter, SortField sort) throws ResourceUnavailableException {
        SystemProxy systemProxy = new SystemProxy();
        ProductProxy productProxy = new ProductProxy();
        NodeProxy nodeProxy = new NodeProxy();

        try {
            SystemProxy[] systemProxyList = (SystemProxy[]) ArrayDataSet.toArray(
                    super.getDataSet(systemProxy, null, null), true);
            ProductProxy[] productProxyList = (ProductProxy[]) ArrayDataSet.toArray(
                    super.getDataSet(productProxy, null, null), true);
            NodeProxy[] nodeProxyList = (NodeProxy[]) ArrayDataSet.toArray(
                    super.getDataSet(nodeProxy, null, null), false);

            // Sized to the number of systems, with one slot per system in read order; a slot stays
            // null when its system has no location, so consumers must allow for null entries.
            RuntimeNodeProxy[] runtimeNodeProxyList = new RuntimeNodeProxy[systemProxyList.length];

            for (int i = 0; i < systemProxyList.length; i++) {
                systemProxy = systemProxyList[i];
                RuntimeNodeProxy runtimeNodeProxy = new RuntimeNodeProxy();

                // The runtime system name is taken from the alias name, not from SYSNAME.
                runtimeNodeProxy.setSystemName(systemProxy.getAliasName());
                runtimeNodeProxy.setSystemDescription(systemProxy.getDescription());
                runtimeNodeProxy.setAddress(systemProxy.getAddress());
                runtimeNodeProxy.setHardwareIdentifier(systemProxy.getHardwareKey());

                // Among node rows with this system's IID, the last one's type is kept unless a
                // PRIMARY, ALTERNATE or REMOTE row ends the search first. For example, rows of
                // some other type followed by PRIMARY leave PRIMARY, while PRIMARY followed by
                // another type also leaves PRIMARY because of the break.
                for (int x = 0; x < nodeProxyList.length; x++) {
                    // Find the matching NodeProxy object.
                    if (nodeProxyList[x].getSystemIIDInt() == systemProxy.getSystemIID()) {
                        // Set the type; stop searching once the type is 0, 2 or 3.
                        runtimeNodeProxy.setType(nodeProxyList[x].getType());
                        if (nodeProxyList[x].getType() == NodeProxy.PRIMARY
                                || nodeProxyList[x].getType() == NodeProxy.ALTERNATE
                                || nodeProxyList[x].getType() == NodeProxy.REMOTE) {
                            break;
                        }
                    }
                }

                String nodeLocation = null;
                String hostLocation = null;
                // Every product with the same IID is attached, whatever its name; only NETNODE and
                // NETHOST also record a location, and a later product with the same name
                // overwrites an earlier one's location.
                for (int j = 0; j < productProxyList.length; j++) {
                    productProxy = productProxyList[j];
                    if (productProxy.getSystemIID() == systemProxy.getSystemIID()) {
                        runtimeNodeProxy.addProduct(productProxy);
                        if ("NETNODE".equals(productProxy.getName())) {
                            // Save location
                            nodeLocation = productProxy.getLocation();
                        }
                        if ("NETHOST".equals(productProxy.getName())) {
                            // Save location
                            hostLocation = productProxy.getLocation();
                        }
                    }
                }

                // Prefer the NETHOST location
                String location = hostLocation;
                // Falls back to the NETNODE location only when no NETHOST location was found,
                // including the case where NETHOST has a null location.
                if (hostLocation == null) {
                    location = nodeLocation;
                }

                // The location serves only as a presence test and is not stored; without it the
                // built node, with its products and type, is dropped and the system IID and time
                // zone are never set.
                if (location != null) {
                    runtimeNodeProxy.setSystemIID(new SystemIID(systemProxy.getSystemIID()));
                    runtimeNodeProxy.setTimeZone(systemProxy.getTimeZone());
                    runtimeNodeProxyList[i] = runtimeNodeProxy;
                }

            }

            // The array keeps its null slots, so the data set has one entry per system row.
            return new ArrayDataSet(runtimeNodeProxyList);
        } catch (Exception ex) {
            throw new ResourceUnavailableException("Unable to retrieve a DataSet.", ex);
        }
    }

    /**
     * Excludes REMOTE nodes and applies no product filter.
     */
    public RuntimeNodeProxy[] getList() throws ResourceUnavailableException
    {
        return getList(false, (String) null);
    }

    /**
     * Applies no product filter.
     */
    public RuntimeNodeProxy[] getList(boolean includeRemote) throws ResourceUnavailableException
    {
        return getList(includeRemote, (String) null);
    }

    /**
     * Excludes REMOTE nodes.
     */
    public RuntimeNodeProxy[] getList(String productName) throws ResourceUnavailableException
    {
        return getList(false, productName);
    }

    /**
     * Returns nodes of type PRIMARY, plus REMOTE when includeRemote is true, and, when productName
     * is given, only those nodes that have that product, with their product lists cut down to it.
     * Returns null instead of an empty array when nothing qualifies.
     */
    public RuntimeNodeProxy[] getList(boolean includeRemote, String productName) throws ResourceUnavailableException
    {
        String workProductName = productName;
        // SCHEDULE and SAVE, in any case, are aliases for ROBOT and ROBOTSAV; other names pass
        // through unchanged and are later compared case-insensitively.
        if (productName != null) {
            if (productName.equalsIgnoreCase("SCHEDULE")) {
                workProductName = "ROBOT";
            }
            if (productName.equalsIgnoreCase("SAVE")) {
                workProductName = "ROBOTSAV";
            }
        }
        try {
            Vector<RuntimeNodeProxy> runtimeNodeVector = new Vector<RuntimeNodeProxy>();
            RuntimeNodeProxy[] runtimeNodeProxyList = new RuntimeNodeProxy[0];


            DataSet ds = this.getDataSet(null, null, null);
            // An empty data set leaves the zero-length array, which falls through to the null
            // return below.
            if (ds.size() > 0) {
                runtimeNodeProxyList = (RuntimeNodeProxy[])ArrayDataSet.toArray(ds, false);
            }

            if (runtimeNodeProxyList != null)
            {
                logger.trace("Found " + runtimeNodeProxyList.length + " RuntimeNodeProxy objects.");
                for (int i = 0; i < runtimeNodeProxyList.length; i++)
                {
                    RuntimeNodeProxy runtimeNodeProxy = null;
                    // Null slots from getDataSet bypass keepProducts and end in the excluded
                    // branch, where they are logged as possibly bad data.
                    if (workProductName != null && runtimeNodeProxyList[i] != null)
                    {
                        runtimeNodeProxy = keepProducts(workProductName, runtimeNodeProxyList[i]);
                    }
                    else {
                        runtimeNodeProxy = runtimeNodeProxyList[i];
                    }

                    if (runtimeNodeProxy != null)
                    {
                        // Excludes anything that is not PRIMARY unless it is REMOTE and
                        // includeRemote is set. For example, with includeRemote false a REMOTE
                        // node makes both clauses true and is excluded, and ALTERNATE is always
                        // excluded.
                        if (runtimeNodeProxy.getType() != NodeProxy.PRIMARY &&
                                (runtimeNodeProxy.getType() != NodeProxy.REMOTE || !includeRemote))
                        {
                            if (logger.isTraceEnabled())
                            {
                                logger.trace("Exluding Node " + runtimeNodeProxy.getSystemName() +
                                        " with Type " + runtimeNodeProxy.getType() + " - Type is invalid.");
                            }
                        }
                        else {
                            if (logger.isTraceEnabled())
                            {
                                logger.trace("Including Node " + runtimeNodeProxy.getAliasName());
                            }
                            runtimeNodeVector.add(runtimeNodeProxy);
                        }
                    }
                    else {
                        if (logger.isTraceEnabled()) {
                            if (runtimeNodeProxyList[i] != null) {
                                logger.trace("Exluding Node " + runtimeNodeProxyList[i].getSystemName() + " with Type " + runtimeNodeProxyList[i].getType() +  " - No Matching Product found.");
                            }
                            else  {
                                logger.trace("Excluding runtimeNodeProxyElement " + i + " RuntimeNodeProxy is null, possible bad data. ");
                            }
                        }
                    }
                }

                // Copies the survivors in their original order.
                if (runtimeNodeVector.size() > 0)
                {
                    RuntimeNodeProxy[] goodList = new RuntimeNodeProxy[runtimeNodeVector.size()];
                    for (int i = 0; i < runtimeNodeVector.size(); i++)
                    {
                        goodList[i] = runtimeNodeVector.elementAt(i);
                    }
                    return goodList;
                }

                // Reached when nodes were read but none passed the filters.
                return null;
            }

            // Reached only if the converted array is null.
            logger.debug("No RuntimeNodeProxy objects were found.");
            return null;
        }
        catch (Exception ex)
        {
            throw new ResourceUnavailableException("Unable to retrieve a list of RuntimeNodeProxy objects.", ex);
        }
    }

    /**
     * Keeps only the products whose name equals productName ignoring case. Returns null when there
     * are none, leaving the node's products untouched; otherwise it replaces the node's product
     * list in place and returns that same node.
     */
    private RuntimeNodeProxy keepProducts(String productName, RuntimeNodeProxy runtimeNodeProxy) {

        logger.trace("RuntimeNodeProxy object found for " + runtimeNodeProxy.getSystemName());
        ProductProxy[] array = runtimeNodeProxy.getProducts();
        ArrayList<ProductProxy> matchingProductList = new ArrayList<ProductProxy>();
        for (int x = 0; x < array.length; x++)
        {
            ProductProxy productProxy = array[x];
            logger.trace("Product name is " + productProxy.getName());
            if (productProxy.getName().equalsIgnoreCase(productName))
            {
                logger.trace(productName + " exists on the Node " + runtimeNodeProxy.getSystemName());
                matchingProductList.add(productProxy);
            }
        }

        if (matchingProductList.size() == 0) {
            /*
             * No matching products found.
             */
            logger.trace("Node " + runtimeNodeProxy.getSystemName() + " does not have the Product " + productName + " installed.");
            return null;
        }

        // The product list is cleared before the matches are added back, so products that did not
        // match are removed from the shared object itself, not from a copy.
        runtimeNodeProxy.clearProducts();
        Iterator iterator = matchingProductList.iterator();
        while (iterator.hasNext()) {
            ProductProxy pp = (ProductProxy) iterator.next();
            runtimeNodeProxy.addProduct(pp);
        }

        return runtimeNodeProxy;
    }
}
