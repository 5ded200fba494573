/*
 * Holds one threshold record for a performance metric: a metric key, an optional ordinal key, and
 * three severity levels (attention, warning, informational), each with an enabled flag and a float
 * value. Static maps built once in the class initializer link each metric key to its minimum,
 * maximum, increment and localized unit, and the static getters read them. getValueString turns a
 * value into display text, choosing whole-number, protection-status or one- or two-decimal
 * formatting by metric key, with the decimal count derived from that increment. The metric key
 * must be set before setOrdinalKey, which uses the per-instance set of ordinal metric keys to
 * decide whether an ordinal key is kept. Equality compares metric keys and, for ordinal metrics,
 * ordinal keys, where "-1" matches any ordinal.
 */
package com.elratia.network.core.busobj;

import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A PerformanceMetricsThreshold is a threshold that a PerformanceMetric is checked against.
 */
public class PerformanceMetricsThreshold extends NetworkBusinessObject
{
   private static final long serialVersionUID = 2349085731020200308L;
   
   // Message handling
   private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceMetricsThreshold.class);

   // Formatting string constants
   private static final DecimalFormat ONE_DECIMAL_FORMAT = new DecimalFormat("###,###,###,##0.0", DecimalFormatSymbols.getInstance(Locale.getDefault()));
   /**
    * Same layout with exactly two fraction digits, so 5 prints as 5.00; shared by every instance,
    * like the one-decimal format.
    */
   private static final DecimalFormat TWO_DECIMAL_FORMAT = new DecimalFormat("###,###,###,##0.00", DecimalFormatSymbols.getInstance(Locale.getDefault()));

   // String constants
   public static final String PERCENTAGE_SIGN = rbh.getText("percent");
   /**
    * Ordinal key held by metrics that take none; setOrdinalKey resets to it whenever the current
    * metric key is not in ordinalThresholds.
    */
   public static final String ORDINAL_KEY_NONE = "";
   /**
    * Wildcard ordinal: in equals, a threshold whose ordinal key is "-1" can match any ordinal key
    * of the same metric.
    */
   public static final String ORDINAL_KEY_ANY = "-1";
   public static final String ORDINAL_KEY_ANY_TEXT = rbh.getText("any");

   // Ordinal ranges
   public static final int MIN_DISK_NUMBER = 1;
   public static final int MAX_DISK_NUMBER = 9999;
   public static final int MIN_MEMORY_POOL = 1;
   public static final int MAX_MEMORY_POOL = 999;

   // Floats
   public static final float DISK_PERCENT_SYSTEM_ASP_USED_MIN        = 0.0f;
   public static final float DISK_PERCENT_SYSTEM_ASP_USED_MAX        = 100.0f;
   public static final float DISK_PERCENT_SYSTEM_ASP_USED_INCREMENT  = 1.0f;
   public static final String DISK_PERCENT_SYSTEM_ASP_USED_UNIT      = PERCENTAGE_SIGN;
   
   public static final float DISK_PERCENT_USED_MIN       = 0.0f;
   public static final float DISK_PERCENT_USED_MAX       = 100.0f;
   public static final float DISK_PERCENT_USED_INCREMENT = 1.0f;
   public static final String DISK_PERCENT_USED_UNIT     = PERCENTAGE_SIGN;
   
   public static final float DISK_IO_REQUESTS_MIN       = 0.0f;
   public static final float DISK_IO_REQUESTS_MAX       = 9999.0f;
   public static final float DISK_IO_REQUESTS_INCREMENT = 1.0f;
   public static final String DISK_IO_REQUESTS_UNIT     = rbh.getText("reads_writes_seconds");

   public static final float DISK_AVG_REQUEST_SIZE_MIN       = 0.0f;
   public static final float DISK_AVG_REQUEST_SIZE_MAX       = 9999.0f;
   public static final float DISK_AVG_REQUEST_SIZE_INCREMENT = 1.0f;
   public static final String DISK_AVG_REQUEST_SIZE_UNIT     = rbh.getText("kilobytes");

   public static final float DISK_AVG_READ_REQ_PER_SECOND_MIN       = 0.0f;
   public static final float DISK_AVG_READ_REQ_PER_SECOND_MAX       = 9999.0f;
   public static final float DISK_AVG_READ_REQ_PER_SECOND_INCREMENT = 1.0f;
   public static final String DISK_AVG_READ_REQ_PER_SECOND_UNIT     = rbh.getText("reads_seconds");

   public static final float DISK_AVG_WRITE_REQ_PER_SECOND_MIN       = 0.0f;
   public static final float DISK_AVG_WRITE_REQ_PER_SECOND_MAX       = 9999.0f;
   public static final float DISK_AVG_WRITE_REQ_PER_SECOND_INCREMENT = 1.0f;
   public static final String DISK_AVG_WRITE_REQ_PER_SECOND_UNIT     = rbh.getText("writes_seconds");

   public static final float DISK_AVG_DATA_PER_READ_MIN        = 0.0f;
   public static final float DISK_AVG_DATA_PER_READ_MAX        = 9999.0f;
   public static final float DISK_AVG_DATA_PER_READ_INCREMENT  = 1.0f;
   public static final String DISK_AVG_DATA_PER_READ_UNIT      = rbh.getText("kilobytes");

   public static final float DISK_AVG_DATA_PER_WRITE_MIN        = 0.0f;
   public static final float DISK_AVG_DATA_PER_WRITE_MAX        = 9999.0f;
   public static final float DISK_AVG_DATA_PER_WRITE_INCREMENT  = 1.0f;
   public static final String DISK_AVG_DATA_PER_WRITE_UNIT      = rbh.getText("kilobytes");

   public static final float DISK_PERCENT_BUSY_MIN       = 0.0f;
   public static final float DISK_PERCENT_BUSY_MAX       = 100.0f;
   public static final float DISK_PERCENT_BUSY_INCREMENT = 1.0f;
   public static final String DISK_PERCENT_BUSY_UNIT     = PERCENTAGE_SIGN;

   public static final float DISK_AVG_RESPONSE_TIME_MIN       = 0.0f;
   public static final float DISK_AVG_RESPONSE_TIME_MAX       = 9999999.0f;
   public static final float DISK_AVG_RESPONSE_TIME_INCREMENT = 1.0f;
   public static final String DISK_AVG_RESPONSE_TIME_UNIT     = rbh.getText("milliseconds");

   public static final float SYSTEM_CPU_PERCENT_USED_MIN       = 0.0f;
   public static final float SYSTEM_CPU_PERCENT_USED_MAX       = 9999.0f;
   public static final float SYSTEM_CPU_PERCENT_USED_INCREMENT = 1.0f;
   public static final String SYSTEM_CPU_PERCENT_USED_UNIT     = PERCENTAGE_SIGN;

   public static final float SYSTEM_DB_PERCENT_MIN       = 0.0f;
   public static final float SYSTEM_DB_PERCENT_MAX       = 100.0f;
   public static final float SYSTEM_DB_PERCENT_INCREMENT = 1.0f;
   public static final String SYSTEM_DB_PERCENT_UNIT     = PERCENTAGE_SIGN;

   public static final float SYSTEM_PCT_PERM_ADDRESSES_MIN       = 0.0f;
   public static final float SYSTEM_PCT_PERM_ADDRESSES_MAX       = 100.0f;
   /**
    * A step of 0.01 yields precision 2 in getValueString, because log10(1/0.01) is 2; a value of
    * 12.345 therefore displays as 12.35.
    */
   public static final float SYSTEM_PCT_PERM_ADDRESSES_INCREMENT = 0.01f;
   public static final String SYSTEM_PCT_PERM_ADDRESSES_UNIT     = PERCENTAGE_SIGN;

   public static final float SYSTEM_PCT_TEMP_ADDRESSES_MIN        = 0.0f;
   public static final float SYSTEM_PCT_TEMP_ADDRESSES_MAX        = 100.0f;
   public static final float SYSTEM_PCT_TEMP_ADDRESSES_INCREMENT  = 0.01f;
   public static final String SYSTEM_PCT_TEMP_ADDRESSES_UNIT      = PERCENTAGE_SIGN;
   public static final float SYSTEM_CURRENT_UNPROTECTED_USED_MIN       = 0.0f;
   public static final float SYSTEM_CURRENT_UNPROTECTED_USED_MAX       = 999999.0f;
   public static final float SYSTEM_CURRENT_UNPROTECTED_USED_INCREMENT = 1.0f;
   public static final String SYSTEM_CURRENT_UNPROTECTED_USED_UNIT     = rbh.getText("megabytes");
   public static final float SYSTEM_MAX_UNPROTECTED_USED_MIN       = 0.0f;
   public static final float SYSTEM_MAX_UNPROTECTED_USED_MAX       = 999999.0f;
   public static final float SYSTEM_MAX_UNPROTECTED_USED_INCREMENT = 1.0f;
   public static final String SYSTEM_MAX_UNPROTECTED_USED_UNIT     = rbh.getText("megabytes");

   public static final float SYSTEM_AVG_INTERACTIVE_RESPONSE_MIN        = 0.0f;
   public static final float SYSTEM_AVG_INTERACTIVE_RESPONSE_MAX        = 9999999.0f;
   public static final float SYSTEM_AVG_INTERACTIVE_RESPONSE_INCREMENT  = 0.01f;
   public static final String SYSTEM_AVG_INTERACTIVE_RESPONSE_UNIT      = rbh.getText("seconds");
   public static final float SYSTEM_MAX_INTERACTIVE_RESPONSE_MIN        = 0.0f;
   public static final float SYSTEM_MAX_INTERACTIVE_RESPONSE_MAX        = 9999999.0f;
   public static final float SYSTEM_MAX_INTERACTIVE_RESPONSE_INCREMENT  = 0.01f;
   public static final String SYSTEM_MAX_INTERACTIVE_RESPONSE_UNIT      = rbh.getText("seconds");
   public static final float SYSTEM_JOBS_IN_SYSTEM_MIN        = 0.0f;
   public static final float SYSTEM_JOBS_IN_SYSTEM_MAX        = 9999999.0f;
   public static final float SYSTEM_JOBS_IN_SYSTEM_INCREMENT  = 1.0f;
   public static final String SYSTEM_JOBS_IN_SYSTEM_UNIT      = rbh.getText("jobs");

   public static final float SYSTEM_SEIZE_WAIT_TIME_MIN       = 0.0f;
   public static final float SYSTEM_SEIZE_WAIT_TIME_MAX       = 9999999.0f;
   public static final float SYSTEM_SEIZE_WAIT_TIME_INCREMENT = 1.0f;
   public static final String SYSTEM_SEIZE_WAIT_TIME_UNIT     = rbh.getText("milliseconds");
   public static final float SYSTEM_SEIZE_COUNT_MIN        = 0.0f;
   public static final float SYSTEM_SEIZE_COUNT_MAX        = 9999999.0f;
   public static final float SYSTEM_SEIZE_COUNT_INCREMENT  = 1.0f;
   public static final String SYSTEM_SEIZE_COUNT_UNIT      = rbh.getText("seizes");

   public static final float SYSTEM_SYNC_LOCK_MIN          = 0.0f;
   public static final float SYSTEM_SYNC_LOCK_MAX          = 9999999.0f;
   public static final float SYSTEM_SYNC_LOCK_INCREMENT    = 1.0f;
   public static final String SYSTEM_SYNC_LOCK_UNIT        = rbh.getText("locks");
   public static final float SYSTEM_ASYNC_LOCK_MIN         = 0.0f;
   public static final float SYSTEM_ASYNC_LOCK_MAX         = 9999999.0f;
   public static final float SYSTEM_ASYNC_LOCK_INCREMENT   = 1.0f;
   public static final String SYSTEM_ASYNC_LOCK_UNIT       = rbh.getText("locks");

   public static final float SYSTEM_AVG_SEIZE_WAIT_MIN       = 0.0f;
   public static final float SYSTEM_AVG_SEIZE_WAIT_MAX       = 999999.0f;
   public static final float SYSTEM_AVG_SEIZE_WAIT_INCREMENT = 1.0f;
   public static final String SYSTEM_AVG_SEIZE_WAIT_UNIT     = rbh.getText("milliseconds");
   public static final float SYSTEM_MAX_SEIZE_WAIT_MIN        = 0.0f;
   public static final float SYSTEM_MAX_SEIZE_WAIT_MAX        = 999999.0f;
   public static final float SYSTEM_MAX_SEIZE_WAIT_INCREMENT  = 1.0f;
   public static final String SYSTEM_MAX_SEIZE_WAIT_UNIT      = rbh.getText("milliseconds");

   public static final float MEMORY_DB_FAULTS_MIN         = 0.0f;
   public static final float MEMORY_DB_FAULTS_MAX         = 999999.0f;
   /**
    * A step of 0.1 yields precision 1, because log10(1/0.1) rounds to 1; a value of 3.46 therefore
    * displays as 3.5.
    */
   public static final float MEMORY_DB_FAULTS_INCREMENT   = 0.1f;
   public static final String MEMORY_DB_FAULTS_UNIT       = rbh.getText("faults_seconds");
   public static final float MEMORY_DB_PAGES_MIN          = 0.0f;
   public static final float MEMORY_DB_PAGES_MAX          = 999999.0f;
   public static final float MEMORY_DB_PAGES_INCREMENT    = 0.1f;
   public static final String MEMORY_DB_PAGES_UNIT        = rbh.getText("pages_seconds");
   public static final float MEMORY_NON_DB_FAULTS_MIN         = 0.0f;
   public static final float MEMORY_NON_DB_FAULTS_MAX         = 999999.0f;
   public static final float MEMORY_NON_DB_FAULTS_INCREMENT   = 0.1f;
   public static final String MEMORY_NON_DB_FAULTS_UNIT       = rbh.getText("faults_seconds");
   public static final float MEMORY_NON_DB_PAGES_MIN         = 0.0f;
   public static final float MEMORY_NON_DB_PAGES_MAX         = 999999.0f;
   public static final float MEMORY_NON_DB_PAGES_INCREMENT   = 0.1f;
   public static final String MEMORY_NON_DB_PAGES_UNIT       = rbh.getText("pages_seconds");
   public static final float MEMORY_ACTIVE_TO_WAIT_MIN          = 0.0f;
   public static final float MEMORY_ACTIVE_TO_WAIT_MAX          = 99999.0f;
   public static final float MEMORY_ACTIVE_TO_WAIT_INCREMENT    = 0.1f;
   public static final String MEMORY_ACTIVE_TO_WAIT_UNIT        = rbh.getText("transitions_minutes");
   public static final float MEMORY_WAIT_TO_INELIGIBLE_MIN      = 0.0f;
   public static final float MEMORY_WAIT_TO_INELIGIBLE_MAX      = 99999.0f;
   public static final float MEMORY_WAIT_TO_INELIGIBLE_INCREMENT = 0.1f;
   public static final String MEMORY_WAIT_TO_INELIGIBLE_UNIT = rbh.getText("transitions_minutes");
   public static final float MEMORY_ACTIVE_TO_INELIGIBLE_MIN      = 0.0f;
   public static final float MEMORY_ACTIVE_TO_INELIGIBLE_MAX      = 99999.0f;
   public static final float MEMORY_ACTIVE_TO_INELIGIBLE_INCREMENT = 0.1f;
   public static final String MEMORY_ACTIVE_TO_INELIGIBLE_UNIT = rbh.getText("transitions_minutes");


   // Instance attributes
   private int thresholdOID;
   private int systemIID;
   /**
    * Drives every per-metric behavior: the static map lookups, whether an ordinal key is kept,
    * skipping the ordering checks for 10014, the equality rule and the display format. It defaults
    * to 0, which appears in none of the maps or in the ordinal set.
    */
   private int metricsKey;
   /**
    * Starts as ORDINAL_KEY_NONE, so equals can call ordinalKey.equals on an instance whose
    * setOrdinalKey was never called.
    */
   private String ordinalKey = ORDINAL_KEY_NONE;
   /**
    * Each severity has its own enabled flag and value; setInformationalValue compares only pairs
    * whose flags are both true.
    */
   private boolean attentionEnabled;
   private float attentionValue;
   private boolean warningEnabled;
   private float warningValue;
   private boolean informationalEnabled;
   private float informationalValue;


   /**
    * Per-instance set of metric keys that keep an ordinal key; the constructor fills it and only
    * setOrdinalKey reads it.
    */
   private Set<Integer> ordinalThresholds = new HashSet<Integer>();
   /**
    * Raised only by setOrdinalKey for an ordinal metric, or directly through setHasOrdinalKey;
    * equals consults the flag of the receiving object only.
    */
   private boolean hasOrdinalKey = false;


   // Per-metric minimum, maximum, increment and unit of measure, keyed by metrics key
   private static Map<Integer, Float> performanceMetricMinimumValueMap = new HashMap<Integer, Float>();
   private static Map<Integer, Float> performanceMetricMaxmumValueMap = new HashMap<Integer, Float>();
   private static Map<Integer, Float> performanceMetricIncrementMap = new HashMap<Integer, Float>();
   private static Map<Integer, String> performanceMetricUnitOfMeasureMap = new HashMap<Integer, String>();
   /**
    * Runs once at class load, after the constants above have been initialized in text order, so
    * the unit strings are already resolved. Keys 10013 and 10014 get no entries: getUnitOfMeasure
    * returns null for them, and the three float getters throw NullPointerException when unboxing.
    */
   static
   {
      // Each group of four puts one metric's bound, bound, step and unit under the same key; a key
      // that is added to only some maps makes the float getters throw for the maps that lack it.
      performanceMetricMinimumValueMap.put(10018, DISK_PERCENT_SYSTEM_ASP_USED_MIN);
      performanceMetricMaxmumValueMap.put(10018, DISK_PERCENT_SYSTEM_ASP_USED_MAX);
      performanceMetricIncrementMap.put(10018, DISK_PERCENT_SYSTEM_ASP_USED_INCREMENT);
      performanceMetricUnitOfMeasureMap.put(10018, DISK_PERCENT_SYSTEM_ASP_USED_UNIT);
      
      performanceMetricMinimumValueMap.put(10004, DISK_PERCENT_USED_MIN);
      performanceMetricMaxmumValueMap.put(10004, DISK_PERCENT_USED_MAX);
      performanceMetricIncrementMap.put(10004, DISK_PERCENT_USED_INCREMENT);
      performanceMetricUnitOfMeasureMap.put(10004, DISK_PERCENT_USED_UNIT);

      performanceMetricMinimumValueMap.put(10005, DISK_IO_REQUESTS_MIN);
      performanceMetricMaxmumValueMap.put(10005, DISK_IO_REQUESTS_MAX);
      performanceMetricIncrementMap.put(10005, DISK_IO_REQUESTS_INCREMENT);
      performanceMetricUnitOfMeasureMap.put(10005, DISK_IO_REQUESTS_UNIT);

      performanceMetricMinimumValueMap.put(10006, DISK_AVG_REQUEST_SIZE_MIN);
      performanceMetricMaxmumValueMap.put(10006, DISK_AVG_REQUEST_SIZE_MAX);
      performanceMetricIncrementMap.put(10006, DISK_AVG_REQUEST_SIZE_INCREMENT);
      performanceMetricUnitOfMeasureMap.put(10006, DISK_AVG_REQUEST_SIZE_UNIT);

      performanceMetricMinimumValueMap.put(10007, DISK_AVG_READ_REQ_PER_SECOND_MIN);
      performanceMetricMaxmumValueMap.put(10007, DISK_AVG_READ_REQ_PER_SECOND_MAX);
      performanceMetricIncrementMap.put(10007, DISK_AVG_READ_REQ_PER_SECOND_INCREMENT);
      performanceMetricUnitOfMeasureMap.put(10007, DISK_AVG_READ_REQ_PER_SECOND_UNIT);

      performanceMetricMinimumValueMap.put(10008, DISK_AVG_WRITE_REQ_PER_SECOND_MIN);
      performanceMetricMaxmumValueMap.put(10008, DISK_AVG_WRITE_REQ_PER_SECOND_MAX);
      performanceMetricIncrementMap.put(10008, DISK_AVG_WRITE_REQ_PER_SECOND_INCREMENT);
      performanceMetricUnitOfMeasureMap.put(10008, DISK_AVG_WRITE_REQ_PER_SECOND_UNIT);

      performanceMetricMinimumValueMap.put(10009, DISK_AVG_DATA_PER_READ_MIN);
      performanceMetricMaxmumValueMap.put(10009, DISK_AVG_DATA_PER_READ_MAX);
      performanceMetricIncrementMap.put(10009, DISK_AVG_DATA_PER_READ_INCREMENT);
      performanceMetricUnitOfMeasureMap.put(10009, DISK_AVG_DATA_PER_READ_UNIT);

      performanceMetricMinimumValueMap.put(10010, DISK_AVG_DATA_PER_WRITE_MIN);
      performanceMetricMaxmumValueMap.put(10010, DISK_AVG_DATA_PER_WRITE_MAX);
      performanceMetricIncrementMap.put(10010, DISK_AVG_DATA_PER_WRITE_INCREMENT);
      performanceMetricUnitOfMeasureMap.put(10010, DISK_AVG_DATA_PER_WRITE_UNIT);

      performanceMetricMinimumValueMap.put(10011, DISK_PERCENT_BUSY_MIN);
      performanceMetricMaxmumValueMap.put(10011, DISK_PERCENT_BUSY_MAX);
      performanceMetricIncrementMap.put(10011, DISK_PERCENT_BUSY_INCREMENT);
      performanceMetricUnitOfMeasureMap.put(10011, DISK_PERCENT_BUSY_UNIT);

      performanceMetricMinimumValueMap.put(10016, DISK_AVG_RESPONSE_TIME_MIN);
      performanceMetricMaxmumValueMap.put(10016, DISK_AVG_RESPONSE_TIME_MAX);
      performanceMetricIncrementMap.put(10016, DISK_AVG_RESPONSE_TIME_INCREMENT);
      performanceMetricUnitOfMeasureMap.put(10016, DISK_AVG_RESPONSE_TIME_UNIT);

      performanceMetricMinimumValueMap.put(20001, SYSTEM_CPU_PERCENT_USED_MIN);
      performanceMetricMaxmumValueMap.put(20001, SYSTEM_CPU_PERCENT_USED_MAX);
      performanceMetricIncrementMap.put(20001, SYSTEM_CPU_PERCENT_USED_INCREMENT);
      performanceMetricUnitOfMeasureMap.put(20001, SYSTEM_CPU_PERCENT_USED_UNIT);
      
      performanceMetricMinimumValueMap.put(20002, SYSTEM_DB_PERCENT_MIN);
      performanceMetricMaxmumValueMap.put(20002, SYSTEM_DB_PERCENT_MAX);
      performanceMetricIncrementMap.put(20002, SYSTEM_DB_PERCENT_INCREMENT);
      performanceMetricUnitOfMeasureMap.put(20002, SYSTEM_DB_PERCENT_UNIT);
      
      performanceMetricMinimumValueMap.put(20013, SYSTEM_PCT_PERM_ADDRESSES_MIN);
      performanceMetricMaxmumValueMap.put(20013, SYSTEM_PCT_PERM_ADDRESSES_MAX);
      performanceMetricIncrementMap.put(20013, SYSTEM_PCT_PERM_ADDRESSES_INCREMENT);
      performanceMetricUnitOfMeasureMap.put(20013, SYSTEM_PCT_PERM_ADDRESSES_UNIT);
      
      performanceMetricMinimumValueMap.put(20014, SYSTEM_PCT_TEMP_ADDRESSES_MIN);
      performanceMetricMaxmumValueMap.put(20014, SYSTEM_PCT_TEMP_ADDRESSES_MAX);
      performanceMetricIncrementMap.put(20014, SYSTEM_PCT_TEMP_ADDRESSES_INCREMENT);
      performanceMetricUnitOfMeasureMap.put(20014, SYSTEM_PCT_TEMP_ADDRESSES_UNIT);
      
      performanceMetricMinimumValueMap.put(20015, SYSTEM_CURRENT_UNPROTECTED_USED_MIN);
      performanceMetricMaxmumValueMap.put(20015, SYSTEM_CURRENT_UNPROTECTED_USED_MAX);
      performanceMetricIncrementMap.put(20015, SYSTEM_CURRENT_UNPROTECTED_USED_INCREMENT);
      performanceMetricUnitOfMeasureMap.put(20015, SYSTEM_CURRENT_UNPROTECTED_USED_UNIT);
      
      performanceMetricMinimumValueMap.put(20016, SYSTEM_MAX_UNPROTECTED_USED_MIN);
      performanceMetricMaxmumValueMap.put(20016, SYSTEM_MAX_UNPROTECTED_USED_MAX);
      performanceMetricIncrementMap.put(20016, SYSTEM_MAX_UNPROTECTED_USED_INCREMENT);
      performanceMetricUnitOfMeasureMap.put(20016, SYSTEM_MAX_UNPROTECTED_USED_UNIT);
      
      // 20010 and 20011, like 20013 and 20014, use a 0.01 step and are absent from the
      // whole-number list in getValueString, so they display with two decimals.
      performanceMetricMinimumValueMap.put(20010, SYSTEM_AVG_INTERACTIVE_RESPONSE_MIN);
      performanceMetricMaxmumValueMap.put(20010, SYSTEM_AVG_INTERACTIVE_RESPONSE_MAX);
      performanceMetricIncrementMap.put(20010, SYSTEM_AVG_INTERACTIVE_RESPONSE_INCREMENT);
      performanceMetricUnitOfMeasureMap.put(20010, SYSTEM_AVG_INTERACTIVE_RESPONSE_UNIT);

      performanceMetricMinimumValueMap.put(20011, SYSTEM_MAX_INTERACTIVE_RESPONSE_MIN);
      performanceMetricMaxmumValueMap.put(20011, SYSTEM_MAX_INTERACTIVE_RESPONSE_MAX);
      performanceMetricIncrementMap.put(20011, SYSTEM_MAX_INTERACTIVE_RESPONSE_INCREMENT);
      performanceMetricUnitOfMeasureMap.put(20011, SYSTEM_MAX_INTERACTIVE_RESPONSE_UNIT);
      
      performanceMetricMinimumValueMap.put(20012, SYSTEM_JOBS_IN_SYSTEM_MIN);
      performanceMetricMaxmumValueMap.put(20012, SYSTEM_JOBS_IN_SYSTEM_MAX);
      performanceMetricIncrementMap.put(20012, SYSTEM_JOBS_IN_SYSTEM_INCREMENT);
      performanceMetricUnitOfMeasureMap.put(20012, SYSTEM_JOBS_IN_SYSTEM_UNIT);
      
      performanceMetricMinimumValueMap.put(20005, SYSTEM_SEIZE_WAIT_TIME_MIN);
      performanceMetricMaxmumValueMap.put(20005, SYSTEM_SEIZE_WAIT_TIME_MAX);
      performanceMetricIncrementMap.put(20005, SYSTEM_SEIZE_WAIT_TIME_INCREMENT);
      performanceMetricUnitOfMeasureMap.put(20005, SYSTEM_SEIZE_WAIT_TIME_UNIT);
      
      performanceMetricMinimumValueMap.put(20004, SYSTEM_SEIZE_COUNT_MIN);
      performanceMetricMaxmumValueMap.put(20004, SYSTEM_SEIZE_COUNT_MAX);
      performanceMetricIncrementMap.put(20004, SYSTEM_SEIZE_COUNT_INCREMENT);
      performanceMetricUnitOfMeasureMap.put(20004, SYSTEM_SEIZE_COUNT_UNIT);
      
      performanceMetricMinimumValueMap.put(20006, SYSTEM_SYNC_LOCK_MIN);
      performanceMetricMaxmumValueMap.put(20006, SYSTEM_SYNC_LOCK_MAX);
      performanceMetricIncrementMap.put(20006, SYSTEM_SYNC_LOCK_INCREMENT);
      performanceMetricUnitOfMeasureMap.put(20006, SYSTEM_SYNC_LOCK_UNIT);
      
      performanceMetricMinimumValueMap.put(20007, SYSTEM_ASYNC_LOCK_MIN);
      performanceMetricMaxmumValueMap.put(20007, SYSTEM_ASYNC_LOCK_MAX);
      performanceMetricIncrementMap.put(20007, SYSTEM_ASYNC_LOCK_INCREMENT);
      performanceMetricUnitOfMeasureMap.put(20007, SYSTEM_ASYNC_LOCK_UNIT);
      
      performanceMetricMinimumValueMap.put(20008, SYSTEM_AVG_SEIZE_WAIT_MIN);
      performanceMetricMaxmumValueMap.put(20008, SYSTEM_AVG_SEIZE_WAIT_MAX);
      performanceMetricIncrementMap.put(20008, SYSTEM_AVG_SEIZE_WAIT_INCREMENT);
      performanceMetricUnitOfMeasureMap.put(20008, SYSTEM_AVG_SEIZE_WAIT_UNIT);
      
      performanceMetricMinimumValueMap.put(20009, SYSTEM_MAX_SEIZE_WAIT_MIN);
      performanceMetricMaxmumValueMap.put(20009, SYSTEM_MAX_SEIZE_WAIT_MAX);
      performanceMetricIncrementMap.put(20009, SYSTEM_MAX_SEIZE_WAIT_INCREMENT);
      performanceMetricUnitOfMeasureMap.put(20009, SYSTEM_MAX_SEIZE_WAIT_UNIT);
      
      // Keys 30004 through 30010 all use a 0.1 step, so getValueString shows them with one
      // decimal.
      performanceMetricMinimumValueMap.put(30004, MEMORY_DB_FAULTS_MIN);
      performanceMetricMaxmumValueMap.put(30004, MEMORY_DB_FAULTS_MAX);
      performanceMetricIncrementMap.put(30004, MEMORY_DB_FAULTS_INCREMENT);
      performanceMetricUnitOfMeasureMap.put(30004, MEMORY_DB_FAULTS_UNIT);
      
      performanceMetricMinimumValueMap.put(30005, MEMORY_DB_PAGES_MIN);
      performanceMetricMaxmumValueMap.put(30005, MEMORY_DB_PAGES_MAX);
      performanceMetricIncrementMap.put(30005, MEMORY_DB_PAGES_INCREMENT);
      performanceMetricUnitOfMeasureMap.put(30005, MEMORY_DB_PAGES_UNIT);

      performanceMetricMinimumValueMap.put(30006, MEMORY_NON_DB_FAULTS_MIN);
      performanceMetricMaxmumValueMap.put(30006, MEMORY_NON_DB_FAULTS_MAX);
      performanceMetricIncrementMap.put(30006, MEMORY_NON_DB_FAULTS_INCREMENT);
      performanceMetricUnitOfMeasureMap.put(30006, MEMORY_NON_DB_FAULTS_UNIT);
      
      performanceMetricMinimumValueMap.put(30007, MEMORY_NON_DB_PAGES_MIN);
      performanceMetricMaxmumValueMap.put(30007, MEMORY_NON_DB_PAGES_MAX);
      performanceMetricIncrementMap.put(30007, MEMORY_NON_DB_PAGES_INCREMENT);
      performanceMetricUnitOfMeasureMap.put(30007, MEMORY_NON_DB_PAGES_UNIT);
      
      performanceMetricMinimumValueMap.put(30008, MEMORY_ACTIVE_TO_WAIT_MIN);
      performanceMetricMaxmumValueMap.put(30008, MEMORY_ACTIVE_TO_WAIT_MAX);
      performanceMetricIncrementMap.put(30008, MEMORY_ACTIVE_TO_WAIT_INCREMENT);
      performanceMetricUnitOfMeasureMap.put(30008, MEMORY_ACTIVE_TO_WAIT_UNIT);
      
      performanceMetricMinimumValueMap.put(30009, MEMORY_WAIT_TO_INELIGIBLE_MIN);
      performanceMetricMaxmumValueMap.put(30009, MEMORY_WAIT_TO_INELIGIBLE_MAX);
      performanceMetricIncrementMap.put(30009, MEMORY_WAIT_TO_INELIGIBLE_INCREMENT);
      performanceMetricUnitOfMeasureMap.put(30009, MEMORY_WAIT_TO_INELIGIBLE_UNIT);
      
      performanceMetricMinimumValueMap.put(30010, MEMORY_ACTIVE_TO_INELIGIBLE_MIN);
      performanceMetricMaxmumValueMap.put(30010, MEMORY_ACTIVE_TO_INELIGIBLE_MAX);
      performanceMetricIncrementMap.put(30010, MEMORY_ACTIVE_TO_INELIGIBLE_INCREMENT);
      performanceMetricUnitOfMeasureMap.put(30010, MEMORY_ACTIVE_TO_INELIGIBLE_UNIT);
   }
   
   /**
    * Create a PerformanceMetricsThreshold.
    */
   public PerformanceMetricsThreshold()
   {
      // Metrics whose thresholds carry an ordinal key
      ordinalThresholds.add(10004);
      ordinalThresholds.add(10005);
      ordinalThresholds.add(10006);
      ordinalThresholds.add(10007);
      ordinalThresholds.add(10008);
      ordinalThresholds.add(10009);
      ordinalThresholds.add(10010);
      ordinalThresholds.add(10011);
      // 10013 and 10014 count as ordinal metrics here, even though the static maps hold no bounds
      // for them.
      ordinalThresholds.add(10013);
      ordinalThresholds.add(10014);
      ordinalThresholds.add(10016);
      
      // These are the seven keys in the 30000 range; 10018 and every 20000-range key are absent,
      // so thresholds for those metrics always keep ORDINAL_KEY_NONE.
      ordinalThresholds.add(30010);
      ordinalThresholds.add(30008);
      ordinalThresholds.add(30009);
      ordinalThresholds.add(30004);
      ordinalThresholds.add(30005);
      ordinalThresholds.add(30006);
      ordinalThresholds.add(30007);
   }

   /**
    * @return the thresholdOID
    */
   public int getThresholdOID()
   {
      return thresholdOID;
   }

   /**
    * @return the systemIID
    */
   public int getSystemIID()
   {
      return systemIID;
   }

   /**
    * @param systemIID the systemIID to set
    */
   public void setSystemIID(int systemIID)
   {
      this.systemIID = systemIID;
   }

   /**
    * @return the metricsKey
    */
   public int getMetricsKey()
   {
      return metricsKey;
   }

   /**
    * @param metricsKey the metricsKey to set
    */
   public void setMetricsKey(int metricsKey)
   {
      // Changing the key leaves ordinalKey and hasOrdinalKey untouched; call this before
      // setOrdinalKey, because that method tests whichever key is held when it runs.
      this.metricsKey = metricsKey;
   }

   /**
    * @return the ordinalKey
    */
   public String getOrdinalKey()
   {
      return ordinalKey;
   }

   /**
    * @param ordinalKey the ordinalKey to set
    */
   public void setOrdinalKey(String ordinalKey)
   {
      // Tests the metric key stored now. With the default key 0 or any non-ordinal key, the
      // supplied ordinal is discarded. Example: key 10004 with "3" stores "3" and raises
      // hasOrdinalKey, while key 20001 with "3" stores "" and clears it.
      if (ordinalThresholds.contains(metricsKey))
      {
         // The key is passed to ValidationHelper.checkForNullAndBlank before assignment, so if
         // that call throws, neither the key nor the flag changes.
         ValidationHelper.checkForNullAndBlank("ordinalKey", ordinalKey);
         this.ordinalKey = ordinalKey;
         
         setHasOrdinalKey(true);  // only the metrics that have ordinal thresholds should set this flag
      }
      else
      {
         // Non-ordinal metrics always end with the empty key, whatever was passed, null included,
         // because the argument is not read on this path.
         this.ordinalKey = ORDINAL_KEY_NONE;
         
         setHasOrdinalKey(false);  // only the metrics that have ordinal thresholds should set this flag
      }
   }

   /**
    * @return the attentionEnabled
    */
   public boolean isAttentionEnabled()
   {
      return attentionEnabled;
   }

   /**
    * @return the attentionEnabled
    */
   public boolean getAttentionEnabled()
   {
      // Returns the same field as isAttentionEnabled; each severity flag has both boolean accessor
      // styles.
      return attentionEnabled;
   }

   /**
    * @param attentionEnabled the attentionEnabled to set
    */
   public void setAttentionEnabled(boolean attentionEnabled)
   {
      this.attentionEnabled = attentionEnabled;
   }

   /**
    * @return the attentionValue
    */
   public float getAttentionValue()
   {
      return attentionValue;
   }

   /**
    * @param attentionValue the attentionValue to set
    */
   public void setAttentionValue(float attentionValue)
   {
      // Stored with no range or ordering check; the bounds in the static maps are not applied
      // here, and ordering is tested only in setInformationalValue.
      this.attentionValue = attentionValue;
   }
   
   /**
    * This provides a string to display according to metricsKey, for locale considerations.
    *
    * @return the formatted attention value
    */
   public String getAttentionValueString()
   {
      // Formats according to the current metric key, so the same stored value can print
      // differently after setMetricsKey: 12.3 shows as "12" for 20001 but "12.3" for 30004.
      return getValueString(attentionValue);
   }

   /**
    * @return the warningEnabled
    */
   public boolean isWarningEnabled()
   {
      return warningEnabled;
   }

   /**
    * @return the warningEnabled
    */
   public boolean getWarningEnabled()
   {
      return warningEnabled;
   }

   /**
    * @param warningEnabled the warningEnabled to set
    */
   public void setWarningEnabled(boolean warningEnabled)
   {
      this.warningEnabled = warningEnabled;
   }

   /**
    * @return the warningValue
    */
   public float getWarningValue()
   {
      return warningValue;
   }

   /**
    * @param warningValue the warningValue to set
    */
   public void setWarningValue(float warningValue)
   {
      this.warningValue = warningValue;
   }
   
   /**
    * This provides a string to display according to metricsKey, for locale considerations.
    *
    * @return the formatted warning value
    */
   public String getWarningValueString()
   {
      return getValueString(warningValue);
   }

   /**
    * This provides a string to display according to metricsKey, for locale considerations.
    *
    * @return the formatted informational value
    */
   public String getInformationalValueString()
   {
      return getValueString(informationalValue);
   }

   /**
    * @return the informationalEnabled
    */
   public boolean isInformationalEnabled()
   {
      return informationalEnabled;
   }

   /**
    * @return the informationalEnabled
    */
   public boolean getInformationalEnabled()
   {
      return informationalEnabled;
   }

   /**
    * @param informationalEnabled the informationalEnabled to set
    */
   public void setInformationalEnabled(boolean informationalEnabled)
   {
      this.informationalEnabled = informationalEnabled;
   }

   /**
    * @return the informationalValue
    */
   public float getInformationalValue()
   {
      return informationalValue;
   }

   /**
    * @param informationalValue the informationalValue to set
    */
   public void setInformationalValue(float informationalValue)
   {
      // The protected status metric (10014) is not checked for threshold ordering
      if (10014 != metricsKey)
      {
         // Higher severities must hold strictly larger values. With attention and warning both
         // enabled, attention 90 and warning 95, or both at 90, throws with the attention_warning
         // message. The checks read only stored fields, so the flags and the attention and warning
         // values must be set before this call.
         if(attentionEnabled && warningEnabled && attentionValue <= warningValue)
         {
            throw new IllegalArgumentException(rbh.getText("attention_warning"));
         }
         
         // The same strict rule between attention and the informational value currently stored on
         // this object.
         if (attentionEnabled && informationalEnabled && attentionValue <= informationalValue)
         {
            throw new IllegalArgumentException(rbh.getText("attention_informational"));
         }
   
         // Warning must likewise exceed the stored informational value when both are enabled.
         if (warningEnabled && informationalEnabled && warningValue <= informationalValue)
         {
            throw new IllegalArgumentException(rbh.getText("warning_informational"));
         }
      }
      
      // Reached only when no enabled pair is out of order, or for metric 10014 every time; a throw
      // leaves the previous informational value in place.
      this.informationalValue = informationalValue;
   }

   /**
    * @param hasOrdinalKey the hasOrdinalKey to set
    */
   public void setHasOrdinalKey(boolean hasOrdinalKey)
   {
      // Sets the flag independently of setOrdinalKey, so it can disagree with the metric key;
      // equals trusts whatever value is stored.
      this.hasOrdinalKey = hasOrdinalKey;
   }
   
   /**
    * @return the hasOrdinalKey
    */
   public boolean hasOrdinalKey()
   {
      // Read by equals to decide whether ordinal keys take part in the comparison.
      return hasOrdinalKey;
   }

   /**
    * @see java.lang.Object#equals(java.lang.Object)
    */
   @Override
   public boolean equals(Object o)
   {
      // These are equal if their metrics and ordinal keys match.
      if (o != null && o instanceof PerformanceMetricsThreshold)
      {
         PerformanceMetricsThreshold other = (PerformanceMetricsThreshold) o;
         
         // Metric 10014 is compared by protection status rather than by key alone. Both sides must
         // be 10014; otherwise a 10014 threshold falls through to the ordinal or plain key
         // comparison below.
         if (metricsKey == 10014 && other.metricsKey == 10014)
         {
            // The status is the first nonzero value among attention, warning and informational,
            // checked in that order, and 0 when all three are zero. Example: attention 0, warning
            // 2, informational 3 gives status 2.
            float protectedStatus = 0f;
            if (attentionValue != 0f)
            {
               protectedStatus = attentionValue;
            }
            else if (warningValue != 0f)
            {
               protectedStatus = warningValue;
            }
            else if (informationalValue != 0f)
            {
               protectedStatus = informationalValue;
            }
            
            // The other object's status is derived the same way, so two thresholds match even when
            // the status sits in different severities, for example attention 2 on one side and
            // warning 2 on the other.
            float otherProtectedStatus = 0f;
            if (other.attentionValue != 0f)
            {
               otherProtectedStatus = other.attentionValue;
            }
            else if (other.warningValue != 0f)
            {
               otherProtectedStatus = other.warningValue;
            }
            else if (other.informationalValue != 0f)
            {
               otherProtectedStatus = other.informationalValue;
            }
            
            String otherOrdinalKey = other.getOrdinalKey();
            
            // Equal statuses are required. The thresholds then match if either ordinal key is "-1"
            // or the two keys are equal. Example: status 2 with keys "-1" and "5" is equal, while
            // status 2 with "4" and "5" is not.
            return (protectedStatus == otherProtectedStatus && ORDINAL_KEY_ANY.equals(ordinalKey)) 
                  || (protectedStatus == otherProtectedStatus && ORDINAL_KEY_ANY.equals(otherOrdinalKey)) 
                  || (protectedStatus == otherProtectedStatus && ordinalKey.equals(otherOrdinalKey));
         }
         else if (metricsKey == other.metricsKey && hasOrdinalKey)
         {
            // Ordinal branch: taken when the metric keys match and this object, not necessarily
            // the other, has hasOrdinalKey set. Threshold values and enabled flags play no part.
            String otherOrdinalKey = other.getOrdinalKey();
            // The wildcard works from either side: "-1" against "7" is equal, "7" against "7" is
            // equal, and "6" against "7" is not.
            return ORDINAL_KEY_ANY.equals(ordinalKey) || ORDINAL_KEY_ANY.equals(otherOrdinalKey) || ordinalKey.equals(otherOrdinalKey);
         }
         else
         {
            // Every other case, including non-ordinal metrics and differing keys, rests on the two
            // metric keys alone; two thresholds for 20001 with different values and flags compare
            // the same way as bare keys.
            return Equal.isEqual(metricsKey, other.metricsKey);
         }
      }
      // Null and objects of other types never match.
      return false;
   }


   /**
    * Chooses a format from metricsKey alone: truncated whole numbers, protection-status text, or
    * decimals whose count is derived from the metric's increment.
    */
   private String getValueString(float thresholdValue)
   {
      String thresholdString = "";
      // Metrics displayed as whole numbers
      if (metricsKey == 20015
            || metricsKey == 20016
            || metricsKey == 20001
            || metricsKey == 20002
            || metricsKey == 10018
            || metricsKey == 20012
            || metricsKey == 10004
            || metricsKey == 10005
            || metricsKey == 10006
            || metricsKey == 10007
            || metricsKey == 10008
            || metricsKey == 10009
            || metricsKey == 10010
            || metricsKey == 10011
            || metricsKey == 10016
            || metricsKey == 20005
            || metricsKey == 20004
            || metricsKey == 20006
            || metricsKey == 20007
            || metricsKey == 20008
            || metricsKey == 20009
            ) {
         // Whole-number metrics drop the fraction by casting to int, which truncates instead of
         // rounding, so 85.9 shows as "85". The default-locale NumberFormat adds grouping, so
         // 12345 shows as "12,345" under an English locale.
         thresholdString = NumberFormat.getInstance().format((int) thresholdValue);
      }
      else if (metricsKey == 10014)
      {
         // The value, truncated to int, is passed to
         // PerformanceMetricList.getProtectionStatusText. This branch must come before the decimal
         // branch, because getIncrementFloat has no entry for 10014 and would throw.
         thresholdString = PerformanceMetricList.getProtectionStatusText((int)thresholdValue);
      }
      else
      {
         // Number of decimal places follows from the metric's increment
         int precision = (int) Math.round( Math.log10(1/PerformanceMetricsThreshold.getIncrementFloat(metricsKey)) );
         
         // The precision is round(log10(1/increment)), which gives 2 for 0.01 and 1 for 0.1; the
         // rounding absorbs float error in the division. A key with no increment entry throws
         // NullPointerException there. new BigDecimal(float) widens to double and keeps the exact
         // binary value, so 12.345f is held as 12.3450002670...
         BigDecimal bigDecimal = new BigDecimal(thresholdValue);
         // HALF_UP at that scale rounds the exact value, giving 12.35 at precision 2 and 12.3 at
         // precision 1 for 12.345f.
         BigDecimal roundedBigDecimal = bigDecimal.setScale(precision, BigDecimal.ROUND_HALF_UP);

         // Provide formatting for 1 or 2 digits precision locale considerations, but for anything else just revert to base functionality
         if (precision == 1)
         {
            // Prints the rounded value with exactly one fraction digit and grouping, so 1234.46
            // prints as 1,234.5 under an English locale.
            return ONE_DECIMAL_FORMAT.format(roundedBigDecimal);
         }
         else if (precision == 2)
         {
            return TWO_DECIMAL_FORMAT.format(roundedBigDecimal);
         }
         else
         {
            // Any other precision, such as 0 from a step of 1, skips the rounded BigDecimal and
            // formats the raw float with the default-locale NumberFormat, which shows at most
            // three fraction digits by default.
            return NumberFormat.getInstance().format(thresholdValue);
         }
      }
     // Reached only from the whole-number and protection-status branches; the decimal branch
     // returns directly.
     return thresholdString;
   }
   
 
   /*
    * Static member functions
    */
   public static String getUnitOfMeasure(int metricsKey)
   {
      // Returns null, rather than throwing, for a key with no entry, such as 10014 or the default
      // 0.
      return performanceMetricUnitOfMeasureMap.get(new Integer(metricsKey));
   }
   
   public static float getMinimumValueFloat(int metricsKey)
   {
      // Unboxing the map result throws NullPointerException for any key absent from the static
      // initializer; the boxed key matches entries by value.
      return performanceMetricMinimumValueMap.get(new Integer(metricsKey)).floatValue();
   }
   
   public static float getMaximumValueFloat(int metricsKey)
   {
      // Behaves like the minimum getter for missing keys, throwing on unboxing.
      return performanceMetricMaxmumValueMap.get(new Integer(metricsKey)).floatValue();
   }
   
   public static float getIncrementFloat(int metricsKey)
   {
      // getValueString depends on this for every metric outside its whole-number list except
      // 10014; changing a step here changes how many decimals that metric displays.
      return performanceMetricIncrementMap.get(new Integer(metricsKey)).floatValue();
   }
}
