/*
 * Holds fixed, class-wide lookup tables that turn numeric metric keys and disk protection status
 * codes into display text, filled once by the static initializer when the class loads. Each table
 * exists twice: a map from key to text for lookups, and a list of PerformanceMetric pairs sorted
 * alphabetically by text for presenting choices. The metric list carries only a subset of the
 * mapped keys. getPerformanceMetric strips a 100000 offset and then searches both maps, so it
 * answers for status codes and metric keys alike, and it falls back to a placeholder text for
 * unknown keys.
 */
package com.elratia.network.core.busobj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All members are static, so an instance adds no state of its own beyond what the superclass
 * holds.
 */
public class PerformanceMetricList extends NetworkBusinessObject
{
    /**
     * 	<code>serialVersionUID</code> is an ongoing identifier that changes whenever you alter the class,
	even by adding a field.
     **/
    private static final long serialVersionUID = 5031320120620196769L;

	/* These Maps and Lists are independent of object instantiations, so make them static. */
	private static List<PerformanceMetric> performanceMetricList	= new ArrayList<PerformanceMetric>();
    /**
     * Key-to-text map for every metric key in the three bands 10002 to 10019, 20001 to 20016 and
     * 30001 to 30015; performanceMetricList below draws on a subset of these.
     */
    private static Map<Integer, String> performanceMetricMap		= new HashMap<Integer, String>(); 
    
    /**
     * Status codes 1 to 13 as PerformanceMetric pairs, kept in alphabetical order of their text
     * rather than in code order.
     */
    private static List<PerformanceMetric> protectionStatusList		= new ArrayList<PerformanceMetric>();
    /**
     * Code-to-text map for the same 13 status codes; each pair is written twice in the
     * initializer, so this map and protectionStatusList must be edited together.
     */
    private static Map<Integer, String> protectionStatusMap	    	= new HashMap<Integer, String>();
    
    
    /**
     * The collections are declared above this block so they already exist when it runs, since Java
     * initializes static fields and static blocks in textual order.
     */
    static
    {
    	/* Create the Disk Protection Status list. */
        protectionStatusMap.put(new Integer(1),  "ACTIVE");
        protectionStatusMap.put(new Integer(2),  "FAILED");
        protectionStatusMap.put(new Integer(3),  "UNPROT");
        protectionStatusMap.put(new Integer(4),  "DEGRADED");
        protectionStatusMap.put(new Integer(5),  "HDW FAIL");
        protectionStatusMap.put(new Integer(6),  "REBUILD");
        protectionStatusMap.put(new Integer(7),  "NOT RDY");
        protectionStatusMap.put(new Integer(8),  "WRT PROT");
        protectionStatusMap.put(new Integer(9),  "BUSY");
        protectionStatusMap.put(new Integer(10), "UNKNOWN (not operational)");
        protectionStatusMap.put(new Integer(11), "UNKNOWN (not recognizable)");
        protectionStatusMap.put(new Integer(12), "PWR LOSS");
        protectionStatusMap.put(new Integer(13), "RW PROT");

        // After the sort below, this list reads ACTIVE, BUSY, DEGRADED, FAILED, HDW FAIL, NOT RDY,
        // PWR LOSS, REBUILD, RW PROT, the two UNKNOWN entries, UNPROT, WRT PROT, which gives code
        // order 1, 9, 4, 2, 5, 7, 12, 6, 13, 10, 11, 3, 8.
        protectionStatusList.add(new PerformanceMetric(1,  "ACTIVE"));
        protectionStatusList.add(new PerformanceMetric(2,  "FAILED"));
        protectionStatusList.add(new PerformanceMetric(3,  "UNPROT"));
        protectionStatusList.add(new PerformanceMetric(4,  "DEGRADED"));
        protectionStatusList.add(new PerformanceMetric(5,  "HDW FAIL"));
        protectionStatusList.add(new PerformanceMetric(6,  "REBUILD"));
        protectionStatusList.add(new PerformanceMetric(7,  "NOT RDY"));
        protectionStatusList.add(new PerformanceMetric(8,  "WRT PROT"));
        protectionStatusList.add(new PerformanceMetric(9,  "BUSY"));
        protectionStatusList.add(new PerformanceMetric(10, "UNKNOWN (not operational)"));
        protectionStatusList.add(new PerformanceMetric(11, "UNKNOWN (not recognizable)"));
        protectionStatusList.add(new PerformanceMetric(12, "PWR LOSS"));
        protectionStatusList.add(new PerformanceMetric(13, "RW PROT"));
    
        /* Sort the Disk Protection Status list. */
        Collections.sort(protectionStatusList, new PerformanceMetricComparator());

        /* Create the Performance Metrics list. */
    	performanceMetricMap.put(new Integer(10002), PerformanceMetrics.DISK_UNIT_TYPE_TEXT);
    	performanceMetricMap.put(new Integer(10003), PerformanceMetrics.DISK_UNIT_SIZE_TEXT);
		performanceMetricMap.put(new Integer(10004), PerformanceMetrics.DISK_PERCENT_USED_TEXT);
    	performanceMetricMap.put(new Integer(10005), PerformanceMetrics.DISK_IO_REQUESTS_TEXT);
    	performanceMetricMap.put(new Integer(10006), PerformanceMetrics.DISK_AVG_REQUEST_SIZE_TEXT);
    	performanceMetricMap.put(new Integer(10007), PerformanceMetrics.DISK_AVG_READ_REQ_PER_SECOND_TEXT);
    	performanceMetricMap.put(new Integer(10008), PerformanceMetrics.DISK_AVG_WRITE_REQ_PER_SECOND_TEXT);
    	performanceMetricMap.put(new Integer(10009), PerformanceMetrics.DISK_AVG_DATA_PER_READ_TEXT);
    	performanceMetricMap.put(new Integer(10010), PerformanceMetrics.DISK_AVG_DATA_PER_WRITE_TEXT);
    	performanceMetricMap.put(new Integer(10011), PerformanceMetrics.DISK_PERCENT_BUSY_TEXT);
        performanceMetricMap.put(new Integer(10012), PerformanceMetrics.DISK_ASP_NUM_TEXT);
        performanceMetricMap.put(new Integer(10013), PerformanceMetrics.DISK_PROTECTION_TYPE_TEXT);
        performanceMetricMap.put(new Integer(10014), PerformanceMetrics.DISK_PROTECTION_STATUS_TEXT);
    	performanceMetricMap.put(new Integer(10015), PerformanceMetrics.DISK_COMPRESSION_TEXT);
    	performanceMetricMap.put(new Integer(10016), PerformanceMetrics.DISK_AVG_RESPONSE_TIME_TEXT);
    	performanceMetricMap.put(new Integer(10017), PerformanceMetrics.DISK_SYSTEM_ASP_CAPACITY_TEXT);
        performanceMetricMap.put(new Integer(10018), PerformanceMetrics.DISK_PERCENT_SYSTEM_ASP_USED_TEXT);
        performanceMetricMap.put(new Integer(10019), PerformanceMetrics.DISK_TOTAL_CAPACITY_TEXT);
        
        performanceMetricMap.put(new Integer(20001), PerformanceMetrics.SYSTEM_CPU_PERCENT_USED_TEXT);
        performanceMetricMap.put(new Integer(20002), PerformanceMetrics.SYSTEM_DB_PERCENT_TEXT);
        performanceMetricMap.put(new Integer(20003), PerformanceMetrics.SYSTEM_ELAPSED_TIME_TEXT);
        performanceMetricMap.put(new Integer(20004), PerformanceMetrics.SYSTEM_SEIZE_COUNT_TEXT);
        performanceMetricMap.put(new Integer(20005), PerformanceMetrics.SYSTEM_SEIZE_WAIT_TIME_TEXT);
        performanceMetricMap.put(new Integer(20006), PerformanceMetrics.SYSTEM_SYNC_LOCK_TEXT);
        performanceMetricMap.put(new Integer(20007), PerformanceMetrics.SYSTEM_ASYNC_LOCK_TEXT);
        performanceMetricMap.put(new Integer(20008), PerformanceMetrics.SYSTEM_AVG_SEIZE_WAIT_TEXT);
        performanceMetricMap.put(new Integer(20009), PerformanceMetrics.SYSTEM_MAX_SEIZE_WAIT_TEXT);
        performanceMetricMap.put(new Integer(20010), PerformanceMetrics.SYSTEM_AVG_INTERACTIVE_RESPONSE_TEXT);
        performanceMetricMap.put(new Integer(20011), PerformanceMetrics.SYSTEM_MAX_INTERACTIVE_RESPONSE_TEXT);
        performanceMetricMap.put(new Integer(20012), PerformanceMetrics.SYSTEM_JOBS_IN_SYSTEM_TEXT);
        performanceMetricMap.put(new Integer(20013), PerformanceMetrics.SYSTEM_PCT_PERM_ADDRESSES_TEXT);
        performanceMetricMap.put(new Integer(20014), PerformanceMetrics.SYSTEM_PCT_TEMP_ADDRESSES_TEXT);
        performanceMetricMap.put(new Integer(20015), PerformanceMetrics.SYSTEM_CURRENT_UNPROTECTED_USED_TEXT);
        performanceMetricMap.put(new Integer(20016), PerformanceMetrics.SYSTEM_MAX_UNPROTECTED_USED_TEXT);
        
        performanceMetricMap.put(new Integer(30001), PerformanceMetrics.MEMORY_POOL_SIZE_TEXT);
        performanceMetricMap.put(new Integer(30002), PerformanceMetrics.MEMORY_POOL_RESERVED_SIZE_TEXT);
        performanceMetricMap.put(new Integer(30003), PerformanceMetrics.MEMORY_MAX_ACTIVE_TEXT);
        performanceMetricMap.put(new Integer(30004), PerformanceMetrics.MEMORY_DB_FAULTS_TEXT);
        performanceMetricMap.put(new Integer(30005), PerformanceMetrics.MEMORY_DB_PAGES_TEXT);
        performanceMetricMap.put(new Integer(30006), PerformanceMetrics.MEMORY_NON_DB_FAULTS_TEXT);
        performanceMetricMap.put(new Integer(30007), PerformanceMetrics.MEMORY_NON_DB_PAGES_TEXT);
        performanceMetricMap.put(new Integer(30008), PerformanceMetrics.MEMORY_ACTIVE_TO_WAIT_TEXT);
        performanceMetricMap.put(new Integer(30009), PerformanceMetrics.MEMORY_WAIT_TO_INELIGIBLE_TEXT);
        performanceMetricMap.put(new Integer(30010), PerformanceMetrics.MEMORY_ACTIVE_TO_INELIGIBLE_TEXT);
        performanceMetricMap.put(new Integer(30011), PerformanceMetrics.MEMORY_TOTAL_MEMORY_TEXT);
        performanceMetricMap.put(new Integer(30012), PerformanceMetrics.MEMORY_POOL_NAME_TEXT);
        performanceMetricMap.put(new Integer(30013), PerformanceMetrics.MEMORY_POOL_SUBSYSTEM_TEXT);
        performanceMetricMap.put(new Integer(30014), PerformanceMetrics.MEMORY_POOL_LIB_TEXT);
        performanceMetricMap.put(new Integer(30015), PerformanceMetrics.MEMORY_PAGING_OPTION_TEXT);
        
        // The list is a hand-picked subset of the map: keys such as 10002, 10003, 10012 and 30011
        // to 30015 have text for lookup but never appear here, so getPerformanceMetricList does
        // not offer them.
        performanceMetricList.add(new PerformanceMetric(10004, PerformanceMetrics.DISK_PERCENT_USED_TEXT));			/* Disk Metrics */
        performanceMetricList.add(new PerformanceMetric(10005, PerformanceMetrics.DISK_IO_REQUESTS_TEXT));
        performanceMetricList.add(new PerformanceMetric(10006, PerformanceMetrics.DISK_AVG_REQUEST_SIZE_TEXT));
        performanceMetricList.add(new PerformanceMetric(10007, PerformanceMetrics.DISK_AVG_READ_REQ_PER_SECOND_TEXT));
        performanceMetricList.add(new PerformanceMetric(10008, PerformanceMetrics.DISK_AVG_WRITE_REQ_PER_SECOND_TEXT));
        performanceMetricList.add(new PerformanceMetric(10009, PerformanceMetrics.DISK_AVG_DATA_PER_READ_TEXT));
        performanceMetricList.add(new PerformanceMetric(10010, PerformanceMetrics.DISK_AVG_DATA_PER_WRITE_TEXT));
        performanceMetricList.add(new PerformanceMetric(10011, PerformanceMetrics.DISK_PERCENT_BUSY_TEXT));
        // Insertion order here does not matter, because the sort at the end of this block reorders
        // by text, so 10018 sitting between 10011 and 10014 has no effect.
        performanceMetricList.add(new PerformanceMetric(10018, PerformanceMetrics.DISK_PERCENT_SYSTEM_ASP_USED_TEXT));
        performanceMetricList.add(new PerformanceMetric(10014, PerformanceMetrics.DISK_PROTECTION_STATUS_TEXT));
        performanceMetricList.add(new PerformanceMetric(10016, PerformanceMetrics.DISK_AVG_RESPONSE_TIME_TEXT));

        performanceMetricList.add(new PerformanceMetric(20001, PerformanceMetrics.SYSTEM_CPU_PERCENT_USED_TEXT));	/* System Metrics */
        performanceMetricList.add(new PerformanceMetric(20002, PerformanceMetrics.SYSTEM_DB_PERCENT_TEXT));
        performanceMetricList.add(new PerformanceMetric(20005, PerformanceMetrics.SYSTEM_SEIZE_WAIT_TIME_TEXT));
        performanceMetricList.add(new PerformanceMetric(20008, PerformanceMetrics.SYSTEM_AVG_SEIZE_WAIT_TEXT));
        performanceMetricList.add(new PerformanceMetric(20009, PerformanceMetrics.SYSTEM_MAX_SEIZE_WAIT_TEXT));
        performanceMetricList.add(new PerformanceMetric(20010, PerformanceMetrics.SYSTEM_AVG_INTERACTIVE_RESPONSE_TEXT));
        performanceMetricList.add(new PerformanceMetric(20011, PerformanceMetrics.SYSTEM_MAX_INTERACTIVE_RESPONSE_TEXT));
        performanceMetricList.add(new PerformanceMetric(20012, PerformanceMetrics.SYSTEM_JOBS_IN_SYSTEM_TEXT));
        performanceMetricList.add(new PerformanceMetric(20013, PerformanceMetrics.SYSTEM_PCT_PERM_ADDRESSES_TEXT));
        performanceMetricList.add(new PerformanceMetric(20014, PerformanceMetrics.SYSTEM_PCT_TEMP_ADDRESSES_TEXT));
        performanceMetricList.add(new PerformanceMetric(20015, PerformanceMetrics.SYSTEM_CURRENT_UNPROTECTED_USED_TEXT));
        performanceMetricList.add(new PerformanceMetric(20016, PerformanceMetrics.SYSTEM_MAX_UNPROTECTED_USED_TEXT));
        
        performanceMetricList.add(new PerformanceMetric(30004, PerformanceMetrics.MEMORY_DB_FAULTS_TEXT));			/* Memory Metrics */
        performanceMetricList.add(new PerformanceMetric(30005, PerformanceMetrics.MEMORY_DB_PAGES_TEXT));
        performanceMetricList.add(new PerformanceMetric(30006, PerformanceMetrics.MEMORY_NON_DB_FAULTS_TEXT));
        performanceMetricList.add(new PerformanceMetric(30007, PerformanceMetrics.MEMORY_NON_DB_PAGES_TEXT));
        performanceMetricList.add(new PerformanceMetric(30008, PerformanceMetrics.MEMORY_ACTIVE_TO_WAIT_TEXT));
        performanceMetricList.add(new PerformanceMetric(30009, PerformanceMetrics.MEMORY_WAIT_TO_INELIGIBLE_TEXT));
        performanceMetricList.add(new PerformanceMetric(30010, PerformanceMetrics.MEMORY_ACTIVE_TO_INELIGIBLE_TEXT));

        /* Sort the Performance Metrics list. */
        Collections.sort(performanceMetricList, new PerformanceMetricComparator());
    }
    

    /**
     * Return the list of expected Performance Metrics.
     * @return
     */
    public static List<PerformanceMetric> getPerformanceMetricList()
    {
    	// Returns the shared static list itself, already sorted by text, so changes made through
    	// the returned reference are seen by every later caller.
    	return performanceMetricList;
    }
    
    
    /**
     * Return the descriptive text given a Performance Metric key.
     * @param metricKey
     * @return
     */
    public static String getPerformanceMetricText(int metricKey)
    {
    	// Only performanceMetricMap is consulted, so status code 3 returns null here rather than
    	// "UNPROT". Unknown keys also give null, and the 100000 offset is not stripped, so 110004
    	// gives null too.
    	return performanceMetricMap.get(new Integer(metricKey));
    }

    
    /**
     * Return the list of Disk Protection Status Codes.
     * @return
     */
    public static List<PerformanceMetric> getProtectionStatusList()
    {
    	// Returns the shared sorted list, which begins ACTIVE (1), BUSY (9), DEGRADED (4) and so
    	// is not in code order.
    	return protectionStatusList;
    }
    
    
    /**
     * Return the descriptive text given a Disk Protection Status value.
     * @param metricKey
     * @return
     */
    public static String getProtectionStatusText(int metricKey)
    {
    	// Looks only in protectionStatusMap, so any code outside 1 to 13 gives null.
    	return protectionStatusMap.get(new Integer(metricKey));
    }
    

    /**
     * Build a PerformanceMetric holding the descriptive text for a given key.
     *  
     * @param key
     * @return
     */
    public static PerformanceMetric getPerformanceMetric(int key)
    {
    	// Always builds and returns a new PerformanceMetric, never null, and it carries the
    	// offset-stripped key, so an input of 110004 comes back with key 10004.
    	PerformanceMetric metric;
    	/* Keys above 100000 carry an offset of 100000; strip it. */
    	int keyToUse = key;
    	// The test is strictly greater-than, so 100000 itself is kept as is while 100001 becomes
    	// 1. Example: 110004 becomes 10004, whose text is DISK_PERCENT_USED_TEXT, and 100003
    	// becomes 3, whose text is "UNPROT".
    	if (key > 100000)
    		keyToUse = key - 100000;
    	/* If this metric is not found in the list, return the current key value and not a descriptive string. */
    	String desc = "Unknown Key (" + keyToUse + ")";
    	// Status codes are tried before metric keys. The current key sets do not overlap (1 to 13
    	// against 10002 and up), so this order only decides the result if a shared key is added.
    	// Boxing keyToUse to Integer matches the maps' Integer keys by value.
    	if (protectionStatusMap.containsKey(keyToUse))
    		desc = protectionStatusMap.get(keyToUse);
    	else if (performanceMetricMap.containsKey(keyToUse))
    		desc = performanceMetricMap.get(keyToUse);
    	// For an input that matches neither map, such as 42, desc keeps the fallback "Unknown Key
    	// (42)" and the key stays 42.
    	metric = new PerformanceMetric(keyToUse, desc);
    	
    	return metric;
    }
    
    
    /**
     * 	This class sorts the PerformanceMetricList by alphabetizing the 'metricText'
     *  elements of each entry.
     **/
    private static final class PerformanceMetricComparator implements Comparator<PerformanceMetric>
    {
    	/**
         * Implement the compare() method of the Comparator interface
         * @param o1
         * @param o2
         * @return
         */
        @Override
        public int compare(PerformanceMetric o1, PerformanceMetric o2)
        {
        	// Uppercasing both texts makes the order case-insensitive, so a text that starts with
        	// a lower-case letter sorts among its upper-case peers instead of after all of them.
        	String metricText1 = o1.getMetricText().toUpperCase();
			String metricText2 = o2.getMetricText().toUpperCase();
	 
			// String.compareTo compares character codes, so a space and "(" sort before letters.
			// For example, "NOT RDY" comes before "PWR LOSS", and "UNKNOWN (not operational)"
			// comes before "UNKNOWN (not recognizable)". Equal texts return 0, and
			// Collections.sort is stable, so such entries keep their insertion order.
			return metricText1.compareTo(metricText2);
        }
    }
}
