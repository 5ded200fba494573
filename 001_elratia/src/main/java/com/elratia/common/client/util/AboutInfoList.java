package com.elratia.common.client.util;

import com.elratia.common.core.util.ResourceBundleHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * List of AboutInfo objects.
 *
 */

public class AboutInfoList {

    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(AboutInfoList.class.getName());

    //
    // Constructors and instance variables
    //

    ArrayList<AboutInfo> list = new ArrayList<AboutInfo>();

    public AboutInfoList() {
    }

    /**
     * Adds the AboutInfo object passed as a parameter to this list
     * @param prodInfo    AboutInfo to add
     */
    public void add(AboutInfo prodInfo) {
        list.add(prodInfo);
    }

    /**
     * Removes all of the elements from this list
     */
    public void clear() {
        list.clear();
    }

    /**
     * Returns the AboutInfo object at the specified index
     * @param index    index array position
     * @return AboutInfo    object at index position
     */
    public AboutInfo get(int index) {
        return list.get(index);
    }


    /**
     * Returns the number of elements in this list
     * @return int    size of array
     */
    public int size() {
        return list.size();
    }

    /**
     * Adds the memory figures and all VM properties to this list
     */
    public void addVirtualMachineProperties() {

        String name = "";
        String value = "";
        // Works on the live system properties.
        Properties jvmProperties = System.getProperties();
        ArrayList<AboutInfo> local = new ArrayList<AboutInfo>();

        // get all VM properties
        //
        for (Iterator i = jvmProperties.keySet().iterator(); i.hasNext();) {
            name = i.next().toString();
            value = jvmProperties.getProperty(name);
            // The line separator is made readable: CR and LF become escape sequences and any other
            // character becomes its hex code.
            if ("line.separator".equals(name)) {
                StringBuffer sb = new StringBuffer();
                for (int j=0; j<value.length(); j++) {
                    char c = value.charAt(j);
                    switch (c) {
                    case '\r':
                        sb.append("\\r");
                        break;
                    case '\n':
                        sb.append("\\n");
                        break;
                    default:
                        sb.append(Integer.toHexString(c));
                    }

                }
                value = sb.toString();
            }
            AboutInfo prodInfo = new AboutInfo(name, value);
            local.add(prodInfo);
        }
        // Properties are sorted, while the memory figures are added first and stay at the top of
        // the list.
        Collections.sort(local);
        list.add(new AboutInfo(rbh.getText("freeMemory"), rbh.getMsg("bytes",
                new Long(Runtime.getRuntime().freeMemory()))));
        list.add(new AboutInfo(rbh.getText("totalMemory"), rbh.getMsg("bytes",
                new Long(Runtime.getRuntime().totalMemory()))));
        list.add(new AboutInfo(rbh.getText("maxMemory"), rbh.getMsg("bytes",
                new Long(Runtime.getRuntime().maxMemory()))));
        list.addAll(local);
    }


    /**
     * Adds all environment variables to this list
     */
    public void addSystemProperties() {
        // TreeMap sorts the environment variables by name
        TreeMap<String, String> tm = new TreeMap<String, String>(System.getenv());

        for (Map.Entry<String, String> entry : tm.entrySet()) {
            list.add(new AboutInfo(entry.getKey(), entry.getValue()));
        }
    }

}
