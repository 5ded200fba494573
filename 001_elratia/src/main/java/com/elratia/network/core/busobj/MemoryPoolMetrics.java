/*
 * Groups the performance readings for one memory pool, keyed by memoryPoolID. Each reading is its
 * own PerformanceMetrics and stays null until it is set. getPerformanceMetrics returns the
 * readings that are set as an array in a fixed order. The pool ID itself is never part of that
 * array.
 */
package com.elratia.network.core.busobj;

import java.util.Vector;

public class MemoryPoolMetrics extends NetworkBusinessObject {

   private static final long serialVersionUID = 8803202012920196769L;

   /**
    * Plain int key with no validation, so any value, including zero or a negative number, is
    * stored.
    */
   private int memoryPoolID;
   /**
    * Any PerformanceMetrics field may be null, meaning not supplied, and a null field is left out
    * of the array built by getPerformanceMetrics.
    */
   private PerformanceMetrics size;
   private PerformanceMetrics reservedSize;
   private PerformanceMetrics maxActive;
   private PerformanceMetrics dbFaults;
   private PerformanceMetrics dbPages;
   private PerformanceMetrics nonDBFaults;
   private PerformanceMetrics nonDBPages;
   private PerformanceMetrics activeToWait;
   private PerformanceMetrics waitToIneligible;
   private PerformanceMetrics activeToIneligible;
   /**
    * Pool name, subsystem, library and paging option are also held as PerformanceMetrics, so they
    * appear in the same array as the other readings.
    */
   private PerformanceMetrics poolName;
   private PerformanceMetrics subsystem;
   private PerformanceMetrics library;
   private PerformanceMetrics pagingOption;

   /**
    * Setting the ID has no effect on which metrics getPerformanceMetrics reports.
    */
   public void setMemoryPoolID(int memoryPoolID) {
      this.memoryPoolID = memoryPoolID;
   }

   public int getMemoryPoolID() {
      return memoryPoolID;
   }

   public PerformanceMetrics getSize() {
      return size;
   }

   public void setSize(PerformanceMetrics size) {
      this.size = size;
   }

   public PerformanceMetrics getReservedSize() {
      return reservedSize;
   }

   public void setReservedSize(PerformanceMetrics reservedSize) {
      this.reservedSize = reservedSize;
   }

   public PerformanceMetrics getMaxActive() {
      return maxActive;
   }

   public void setMaxActive(PerformanceMetrics maxActive) {
      this.maxActive = maxActive;
   }

   public PerformanceMetrics getDBFaults() {
      return dbFaults;
   }

   public void setDBFaults(PerformanceMetrics dbFaults) {
      this.dbFaults = dbFaults;
   }

   public PerformanceMetrics getDBPages() {
      return dbPages;
   }

   public void setDBPages(PerformanceMetrics dbPages) {
      this.dbPages = dbPages;
   }

   public PerformanceMetrics getNonDBFaults() {
      return nonDBFaults;
   }

   public void setNonDBFaults(PerformanceMetrics nonDBFaults) {
      this.nonDBFaults = nonDBFaults;
   }

   public PerformanceMetrics getNonDBPages() {
      return nonDBPages;
   }

   public void setNonDBPages(PerformanceMetrics nonDBPages) {
      this.nonDBPages = nonDBPages;
   }

   public PerformanceMetrics getActiveToWait() {
      return activeToWait;
   }

   public void setActiveToWait(PerformanceMetrics activeToWait) {
      this.activeToWait = activeToWait;
   }

   public PerformanceMetrics getWaitToIneligible() {
      return waitToIneligible;
   }

   public void setWaitToIneligible(PerformanceMetrics waitToIneligible) {
      this.waitToIneligible = waitToIneligible;
   }

   public PerformanceMetrics getActiveToIneligible() {
      return activeToIneligible;
   }

   public void setActiveToIneligible(PerformanceMetrics activeToIneligible) {
      this.activeToIneligible = activeToIneligible;
   }

   public PerformanceMetrics getPoolName() {
      return poolName;
   }

   public void setPoolName(PerformanceMetrics poolName) {
      this.poolName = poolName;
   }

   public PerformanceMetrics getSubsystem() {
      return subsystem;
   }

   public void setSubsystem(PerformanceMetrics subsystem) {
      this.subsystem = subsystem;
   }

   /**
    * The subsystem library accessors read and write the field named library, so searching for
    * getLibrary will not find them.
    */
   public PerformanceMetrics getSubsystemLibrary() {
      return library;
   }

   public void setSubsystemLibrary(PerformanceMetrics library) {
      this.library = library;
   }

   public PerformanceMetrics getPagingOption() {
      return pagingOption;
   }

   public void setPagingOption(PerformanceMetrics pagingOption) {
      this.pagingOption = pagingOption;
   }

   /**
    * Collects the non-null metrics in declaration order from size to pagingOption. For example,
    * with only size, dbFaults and pagingOption set, the result is [size, dbFaults, pagingOption].
    * With none set, the result is an empty array, never null.
    */
   public PerformanceMetrics[] getPerformanceMetrics() {
      // A Vector is used because the number of set metrics, anywhere from 0 to 14, is known only
      // after every check has run.
      Vector<PerformanceMetrics> metricsVector = new Vector<PerformanceMetrics>();

      if (size != null) {
         metricsVector.addElement(size);
      }

      if (reservedSize != null) {
         metricsVector.addElement(reservedSize);
      }

      if (maxActive != null) {
         metricsVector.addElement(maxActive);
      }

      if (dbFaults != null) {
         metricsVector.addElement(dbFaults);
      }

      if (dbPages != null) {
         metricsVector.addElement(dbPages);
      }

      if (nonDBFaults != null) {
         metricsVector.addElement(nonDBFaults);
      }

      if (nonDBPages != null) {
         metricsVector.addElement(nonDBPages);
      }

      if (activeToWait != null) {
         metricsVector.addElement(activeToWait);
      }

      if (waitToIneligible != null) {
         metricsVector.addElement(waitToIneligible);
      }

      if (activeToIneligible != null) {
         metricsVector.addElement(activeToIneligible);
      }

      if (poolName != null) {
         metricsVector.addElement(poolName);
      }

      if (subsystem != null) {
         metricsVector.addElement(subsystem);
      }

      // The library field, set through setSubsystemLibrary, comes between subsystem and
      // pagingOption in the output order.
      if (library != null) {
         metricsVector.addElement(library);
      }

      if (pagingOption != null) {
         metricsVector.addElement(pagingOption);
      }

      // The array is sized to the Vector, so copyInto fills every slot and leaves no null entries.
      PerformanceMetrics[] performanceMetricsList = new PerformanceMetrics[metricsVector.size()];
      metricsVector.copyInto(performanceMetricsList);

      return performanceMetricsList;
   }
}
