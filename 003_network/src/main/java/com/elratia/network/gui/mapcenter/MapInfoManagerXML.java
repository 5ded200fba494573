/*
 * Keeps saved tree graphs in an XMLHashtable keyed by each graph's key as a Long, and writes the
 * whole table to the XML file after every change. The constructor loads the table if the file
 * exists, or starts empty with capacity 100. Reads and changes lock on the table; save copies it
 * under the lock and then writes the copy.
 */
package com.elratia.network.gui.mapcenter;

import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.xml.AbstractXMLFileManager;
import com.elratia.common.core.xml.XMLHashtable;
import com.elratia.network.gui.mapcenter.treegraph.HSTreeGraph;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MapInfoManagerXML extends AbstractXMLFileManager
{
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(MapInfoManagerXML.class.getName());
    private static final Logger logger = LogManager.getLogger(MapInfoManagerXML.class);

    private XMLHashtable infoCache;

    public MapInfoManagerXML(File file) throws IOException, InstantiationException, ResourceUnavailableException
    {
        super(file);

        if (file.exists())
        {
            Object obj = this.load();
            if (obj instanceof XMLHashtable)
            {
                infoCache = (XMLHashtable)obj;
            }
            else
            {
                // A file holding anything other than an XMLHashtable aborts construction with a
                // RuntimeException naming the path and the loaded class.
                throw new RuntimeException(rbh.getMsg("error_xmlhashtable", file.getAbsolutePath(), obj.getClass().getName()));
            }
        }
        else
        {
            infoCache = new XMLHashtable(100);
        }
    }

    protected void save() throws ResourceUnavailableException
    {
        // Copying first keeps the lock short: other threads may change infoCache while the copy is
        // written, and those changes reach the file on the next save.
        XMLHashtable tempTable = new XMLHashtable(infoCache.size() * 2);
        synchronized (infoCache)
        {
            tempTable.putAll(infoCache);
        }
        try
        {
            save(tempTable);
        }
        catch (ResourceUnavailableException ex)
        {
            // The exception is logged at debug and rethrown, so the cache already holds the change
            // even when the file does not.
            logger.debug("Error writing XML data to the file. ", ex);
            throw ex;
        }
    }

    /**
     * Removing an absent key still rewrites the file.
     */
    public void delete(Long key) throws ResourceUnavailableException
    {
        synchronized (infoCache)
        {
            infoCache.remove(key);
        }
        save();
    }

    public void save(HSTreeGraph hsTreeGraph) throws ResourceUnavailableException
    {
        if (hsTreeGraph == null)
        {
            throw new NullPointerException(rbh.getMsg("error_null_object"));
        }

        synchronized (infoCache)
        {
            // A graph whose key is already stored replaces the old entry.
            infoCache.put(new Long(hsTreeGraph.getKey()), hsTreeGraph);
        }
        save();
    }


    public Long[] listGraphKeys()
    {
        Long array[] = new Long[infoCache.values().size()];

        synchronized (infoCache)
        {
            Iterator iter = infoCache.values().iterator();

            for (int i = 0; i < infoCache.values().size(); i++)
            {
                HSTreeGraph treeGraph = (HSTreeGraph)iter.next();
                array[i] = new Long(treeGraph.getKey());
            }
        }

        return array;
    }


    public HSTreeGraph[] listGraphs()
    {
        GraphComparator graphComp =  new GraphComparator(true);
        HSTreeGraph array[] = new HSTreeGraph[infoCache.values().size()];

        synchronized (infoCache)
        {
            Iterator iter = infoCache.values().iterator();

            for (int i = 0; i < infoCache.values().size(); i++)
            {
                array[i] = (HSTreeGraph)iter.next();
            }
        }
        // Graphs come back sorted by name, ignoring case, while listGraphKeys follows table order.
        Arrays.sort(array, graphComp);
        return array;
    }


    public HSTreeGraph getByKey(Long key)
    {
        // A null key returns null without a lookup; an unknown key also gives null.
        if (key == null)
        {
            return null;
        }

        Object obj;
        synchronized (infoCache)
        {
                obj = infoCache.get(key);
        }

        return (HSTreeGraph)obj;
    }


    public HSTreeGraph getByKey(long key)
    {
        return getByKey(new Long(key));
    }
}
