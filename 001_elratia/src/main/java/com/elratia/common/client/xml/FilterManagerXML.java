/*
 * Keeps data filters in an in-memory table keyed by the filter name followed directly by its
 * group; for example, filter "f2" in group "group1" is stored under "f2group1". The table is read
 * from an XML file at construction, or starts empty with capacity 100 when the file is missing.
 * Every change is written back by copying the table under its lock and saving the whole copy.
 * Group operations scan all values, because the key gives no lookup by group. Two static helpers
 * read and write single filters to separate files without touching the table.
 */
package com.elratia.common.client.xml;

import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.dm.IFilterManager;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterCriteria;
import com.elratia.common.core.filter.FilterFieldConstants;
import com.elratia.common.core.xml.AbstractXMLFileManager;
import com.elratia.common.core.xml.XMLHashtable;
import com.elratia.common.core.xml.XMLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FilterManagerXML extends AbstractXMLFileManager implements IFilterManager {
    private static final Logger logger = LogManager.getLogger(FilterManagerXML.class);

    /**
     * Holds DataFilter values and is also the lock object used by every method that reads or
     * changes them.
     */
    private XMLHashtable filterCache;

    public FilterManagerXML(File file) throws IOException, ResourceUnavailableException {
        super(file);

        this.setName("COMMON.FilterManager");

        if (file.exists()) {
            Object obj = this.load();

            // Construction fails with an unchecked exception when the file holds anything other
            // than the table type.
            if (!(obj instanceof XMLHashtable)) {
                throw new RuntimeException("Error: The file " + file.getAbsolutePath() + " contains an object of type " + obj.getClass().getName() + " we were expecting a XMLHashtable.");
            } else {
                this.filterCache = (XMLHashtable) obj;
            }
        } else {
            this.filterCache = new XMLHashtable(100);
        }
    }

    public void delete(String name, String group) {
        if (name == null) {
            throw new NullPointerException("The name passed in is null.");
        }

        if (group == null) {
            throw new NullPointerException("The group passed in is null.");
        }

        boolean needToSave = false;
        synchronized (this.filterCache) {
            // The key must be built exactly as put builds it, name first and then group.
            Object o = this.filterCache.remove(name + group);

            if (o != null) {
                needToSave = true;
            }
        }

        // Nothing is written when no filter had that key.
        if (needToSave) {
            this.save();
        }
    }

    // This could be better if we just added the group name as the first part of
    // the hashtable key.
    public void deleteGroup(String group) {
        if (group == null) {
            throw new NullPointerException("The group passed in is null.");
        }

        boolean needToSave = false;
        synchronized (this.filterCache) {
            // Values are removed through the iterator of the live values view, which removes them
            // from the cache itself while the lock is held.
            Iterator iterator = this.filterCache.values().iterator();
            while (iterator.hasNext()) {
                DataFilter filter = (DataFilter) iterator.next();

                if (group.equals(filter.getGroup())) {
                    iterator.remove();
                    needToSave = true;
                }
            }
        }

        if (needToSave) {
            this.save();
        }
    }

    public static void exportToFile(DataFilter filter, String filename) throws IOException {
        XMLUtil.writeObjectToFile(filter, filename);
    }

    public static DataFilter importFromFile(String filename) throws IOException {
        Object o = XMLUtil.loadObjectFromFile(filename);

        // Any other object read from the file is reported as an IOException naming its type.
        if (o instanceof DataFilter) {
            return (DataFilter) o;
        } else {
            throw new IOException("The object read was of type " + o.getClass().getName() + ", but should have been a DataFilter");
        }
    }

    public DataFilter[] listAll() {
        ArrayList<DataFilter> list = new ArrayList<DataFilter>();
        Collection s = null;

        synchronized (this.filterCache) {
            s = this.filterCache.values();
            Iterator iterator = s.iterator();
            while (iterator.hasNext()) {
                DataFilter filter = (DataFilter) iterator.next();
                // Collects the cached filter instances themselves, not copies.
                list.add(filter);
            }
        }

        DataFilter[] array = new DataFilter[s.size()];
        list.toArray(array);
        return array;
    }

    public DataFilter[] listForGroup(String group) throws ResourceUnavailableException {
        ArrayList<DataFilter> list = new ArrayList<DataFilter>();
        Collection s = null;

        synchronized (this.filterCache) {
            s = this.filterCache.values();
            Iterator iterator = s.iterator();
            while (iterator.hasNext()) {
                DataFilter filter = (DataFilter) iterator.next();

                // A null group throws NullPointerException here, since equals is called on it.
                if (group.equals(filter.getGroup())) {
                    list.add(filter);
                }
            }
        }

        DataFilter[] array = new DataFilter[list.size()];
        list.toArray(array);
        return array;
    }

    /**
     * Validates and stores without writing the file, so callers follow it with save(). A filter
     * with the same name and group replaces the earlier one.
     */
    private void put(DataFilter filter) {
        if (filter == null) {
            throw new NullPointerException("The filter passed in was null.");
        }

        String name = filter.getDataFilterName();
        if (name == null) {
            throw new NullPointerException("The filter passed in has a null name.");
        }

        String group = filter.getGroup();
        if (group == null) {
            throw new NullPointerException("The group passed in is null.");
        }

        synchronized (this.filterCache) {
            this.filterCache.put(name + group, filter);
        }
    }

    public void save(DataFilter filter) throws ResourceUnavailableException {
        this.put(filter);
        this.save();
    }

    /**
     * Write errors are logged and rethrown as an unchecked exception, so callers learn that the
     * file was not updated.
     */
    protected void save() {
        // Copies under the lock so that the file write runs without holding it; the copy is sized
        // to twice the current count.
        XMLHashtable tempTable = new XMLHashtable(this.filterCache.size() * 2);

        synchronized (this.filterCache) {
            tempTable.putAll(this.filterCache);
        }

        try {
            this.save(tempTable);
        } catch (Exception ex) {
            logger.error("Error writing XML data to the file.", ex);
            throw new RuntimeException("Error writing XML data to the file.", ex);
        }
    }

    public void updateGroup(DataFilter[] groupOfFilters) throws BadDataException, ResourceUnavailableException {
        if (groupOfFilters == null) {
            throw new NullPointerException("The array passed in is null.");
        }

        // An empty array is a no-op: no group is cleared and nothing is written.
        if (groupOfFilters.length == 0) {
            return;
        }

        // The first filter's group sets the group for all of them. Any mismatch aborts before
        // anything is removed, so the table is left as it was.
        String groupName = groupOfFilters[0].getGroup();
        for (int i = 1; i < groupOfFilters.length; i++) {
            if (!groupName.equals(groupOfFilters[i].getGroup())) {
                throw new IllegalArgumentException("The group of filters passed in need to contain the same group name.");
            }
        }

        // Replaces the whole group: every stored filter of that group is removed, even those
        // absent from the array. deleteGroup writes the file on its own when it removed anything,
        // so the file can be written twice, first without the group and then, below, with the new
        // members.
        this.deleteGroup(groupName);

        for (int i = 0; i < groupOfFilters.length; i++) {
            this.put(groupOfFilters[i]);
        }

        this.save();
    }

    public static void main(String[] args) throws Exception {
        // Demonstration run against f.xml in the working directory, loading it if present.
        FilterManagerXML mgr = new FilterManagerXML(new File("f.xml"));

        DataFilter[] array = mgr.listAll();

        DataFilter info1 = new DataFilter();
        info1.setDataFilterName("GOOBER");
        info1.setGroup("group1");
        info1.setConjunction(DataFilter.CONJUNCTION_OR);

        FilterCriteria fc1 = new FilterCriteria("Field A", "Some value", FilterFieldConstants.OPERATOR_STARTS_WITH);
        info1.addCriteria(fc1);
        FilterCriteria fc2 = new FilterCriteria("Field B", "Another value", FilterFieldConstants.OPERATOR_NOT_EQUAL);
        info1.addCriteria(fc2);
        FilterCriteria fc3 = new FilterCriteria("Field N", new Integer(45), FilterFieldConstants.OPERATOR_LESS_THAN);
        info1.addCriteria(fc3);

        mgr.save(info1);

        DataFilter info2 = new DataFilter();
        info2.setDataFilterName("f2");
        info2.setGroup("group1");
        mgr.save(info2);

        DataFilter info3 = new DataFilter();
        info3.setDataFilterName("f3");
        info3.setGroup("blah");
        mgr.save(info3);

        DataFilter info4 = new DataFilter();
        info4.setDataFilterName("f4");
        info4.setGroup("group1");

        // By now group1 holds GOOBER and f2. updateGroup removes both and stores f4, so the loop
        // below prints only "Found filter f4", while f3 in group "blah" is untouched.
        mgr.updateGroup(new DataFilter[] { info4 });

        array = mgr.listForGroup("group1");
        for (int i = 0; i < array.length; i++) {
            System.out.println("Found filter " + array[i].getDataFilterName());
        }
    }
}
