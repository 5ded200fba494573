/*
 * Groups the performance readings for one disk unit, identified by diskNumber. Each reading is its
 * own PerformanceMetrics and stays null until its setter is called. getPerformanceMetrics gathers
 * the readings that are set into an array in a fixed order. Two static helpers turn raw float
 * readings into display text, one for the protection status code and one for the compression flag.
 * Neither helper touches instance state.
 */
package com.elratia.network.core.busobj;

import com.elratia.common.core.util.Convert;

import java.util.Vector;

public class DiskUnitMetrics extends NetworkBusinessObject {

   private static final long serialVersionUID = 7803918012320196769L;

   /**
    * Plain identifier for the unit. It is not a PerformanceMetrics, so it never appears in the
    * getPerformanceMetrics output.
    */
   private int diskNumber;
   /**
    * Any metric field below may be null, which means not set, and a null field is skipped when the
    * array is built.
    */
   private PerformanceMetrics unitType;
   private PerformanceMetrics unitSize;
   private PerformanceMetrics percentUsed;
   private PerformanceMetrics ioRequests;
   private PerformanceMetrics avgRequestSize;
   private PerformanceMetrics avgReadReqPerSecond;
   private PerformanceMetrics avgWriteReqPerSecond;
   private PerformanceMetrics avgDataPerRead;
   private PerformanceMetrics avgDataPerWrite;
   private PerformanceMetrics percentBusy;
   private PerformanceMetrics aspNumber;
   private PerformanceMetrics protectionType;
   private PerformanceMetrics protectionStatus;
   private PerformanceMetrics compression;
   private PerformanceMetrics avgResponseTime;

   /**
    * Accepts any int, including zero or negative numbers, with no check.
    */
   public void setDiskNumber(int diskNumber) {
      this.diskNumber = diskNumber;
   }

   public int getDiskNumber() {
      return diskNumber;
   }

   public PerformanceMetrics getUnitType() {
      return unitType;
   }

   public void setUnitType(PerformanceMetrics unitType) {
      this.unitType = unitType;
   }

   public PerformanceMetrics getUnitSize() {
      return unitSize;
   }

   public void setUnitSize(PerformanceMetrics unitSize) {
      this.unitSize = unitSize;
   }

   public PerformanceMetrics getPercentUsed() {
      return percentUsed;
   }

   public void setPercentUsed(PerformanceMetrics percentUsed) {
      this.percentUsed = percentUsed;
   }

   public PerformanceMetrics getIORequests() {
      return ioRequests;
   }

   public void setIORequests(PerformanceMetrics ioRequests) {
      this.ioRequests = ioRequests;
   }

   public PerformanceMetrics getAvgRequestSize() {
      return avgRequestSize;
   }

   public void setAvgRequestSize(PerformanceMetrics avgRequestSize) {
      this.avgRequestSize = avgRequestSize;
   }

   public PerformanceMetrics getAvgReadReqPerSecond() {
      return avgReadReqPerSecond;
   }

   public void setAvgReadReqPerSecond(PerformanceMetrics avgReadReqPerSecond) {
      this.avgReadReqPerSecond = avgReadReqPerSecond;
   }

   public PerformanceMetrics getAvgWriteReqPerSecond() {
      return avgWriteReqPerSecond;
   }

   public void setAvgWriteReqPerSecond(PerformanceMetrics avgWriteReqPerSecond) {
      this.avgWriteReqPerSecond = avgWriteReqPerSecond;
   }

   public PerformanceMetrics getAvgDataPerRead() {
      return avgDataPerRead;
   }

   public void setAvgDataPerRead(PerformanceMetrics avgDataPerRead) {
      this.avgDataPerRead = avgDataPerRead;
   }

   public PerformanceMetrics getAvgDataPerWrite() {
      return avgDataPerWrite;
   }

   public void setAvgDataPerWrite(PerformanceMetrics avgDataPerWrite) {
      this.avgDataPerWrite = avgDataPerWrite;
   }

   public PerformanceMetrics getPercentBusy() {
      return percentBusy;
   }

   public void setPercentBusy(PerformanceMetrics percentBusy) {
      this.percentBusy = percentBusy;
   }

   public PerformanceMetrics getASPNumber() {
      return aspNumber;
   }

   public void setASPNumber(PerformanceMetrics aspNumber) {
      this.aspNumber = aspNumber;
   }

   public PerformanceMetrics getProtectionType() {
      return protectionType;
   }

   public void setProtectionType(PerformanceMetrics protectionType) {
      this.protectionType = protectionType;
   }

   public PerformanceMetrics getProtectionStatus() {
      return protectionStatus;
   }

   /**
    * Maps the exact whole-number codes 1 through 13 to fixed labels, and any other input yields
    * the empty string. For example, 4.0f gives DEGRADED, while 4.5f, 0.0f, -1.0f or 14.0f give the
    * empty string.
    */
   public static String getProtectionStatusDisplayable(float protectionStatus) {
      String statusString = "";

      // This positive guard sends zero and negative codes straight to the empty default before any
      // equality test runs.
      if (protectionStatus > 0.0f) {
         // Matching uses exact float equality, so only the whole number itself selects a label. A
         // nearby value such as 2.0000002f falls through to the empty string.
         if (protectionStatus == 1.0f) {
            statusString = "ACTIVE";
         } else if (protectionStatus == 2.0f) {
            statusString = "FAILED";
         } else if (protectionStatus == 3.0f) {
            statusString = "UNPROT";
         } else if (protectionStatus == 4.0f) {
            statusString = "DEGRADED";
         } else if (protectionStatus == 5.0f) {
            statusString = "HDW FAIL";
         } else if (protectionStatus == 6.0f) {
            statusString = "REBUILD";
         } else if (protectionStatus == 7.0f) {
            statusString = "NOT RDY";
         } else if (protectionStatus == 8.0f) {
            statusString = "WRT PROT";
         } else if (protectionStatus == 9.0f) {
            statusString = "BUSY";
         } else if (protectionStatus == 10.0f) {
            // Codes 10 and 11 both begin with UNKNOWN and differ only in the text in parentheses,
            // so code that compares labels must use the full string.
            statusString = "UNKNOWN (not operational)";
         } else if (protectionStatus == 11.0f) {
            statusString = "UNKNOWN (not recognizable)";
         } else if (protectionStatus == 12.0f) {
            statusString = "PWR LOSS";
         } else if (protectionStatus == 13.0f) {
            statusString = "RW PROT";
         }
      }

      return statusString;
   }

   public void setProtectionStatus(PerformanceMetrics protectionStatus) {
      this.protectionStatus = protectionStatus;
   }

   public PerformanceMetrics getCompression() {
      return compression;
   }

   /**
    * Only 0.0f and 1.0f are recognised, and they are passed to Convert.booleanToYesNo as false and
    * true. Any other value, such as 0.5f or 2.0f, returns the empty string.
    */
   public static String getCompressionDisplayable(float compressionValue) {
      String compressionString = "";

      if (compressionValue == 0.0f) {
         compressionString = Convert.booleanToYesNo(false);
      } else if (compressionValue == 1.0f) {
         compressionString = Convert.booleanToYesNo(true);
      }

      return compressionString;
   }

   public void setCompression(PerformanceMetrics compression) {
      this.compression = compression;
   }

   public PerformanceMetrics getAvgResponseTime() {
      return avgResponseTime;
   }

   public void setAvgResponseTime(PerformanceMetrics avgResponseTime) {
      this.avgResponseTime = avgResponseTime;
   }

   /**
    * Builds a compact array of only the metrics that are set, in declaration order from unitType
    * to avgResponseTime. For example, with only unitSize, percentBusy and avgResponseTime set, the
    * result has length 3 in that order. With none set, the result is a zero-length array, never
    * null.
    */
   public PerformanceMetrics[] getPerformanceMetrics() {
      // A Vector collects the entries because the number of non-null metrics is not known until
      // all fifteen checks have run.
      Vector<PerformanceMetrics> metricsVector = new Vector<PerformanceMetrics>();

      if (unitType != null) {
         metricsVector.addElement(unitType);
      }

      if (unitSize != null) {
         metricsVector.addElement(unitSize);
      }

      if (percentUsed != null) {
         metricsVector.addElement(percentUsed);
      }

      if (ioRequests != null) {
         metricsVector.addElement(ioRequests);
      }

      if (avgRequestSize != null) {
         metricsVector.addElement(avgRequestSize);
      }

      if (avgReadReqPerSecond != null) {
         metricsVector.addElement(avgReadReqPerSecond);
      }

      if (avgWriteReqPerSecond != null) {
         metricsVector.addElement(avgWriteReqPerSecond);
      }

      if (avgDataPerRead != null) {
         metricsVector.addElement(avgDataPerRead);
      }

      if (avgDataPerWrite != null) {
         metricsVector.addElement(avgDataPerWrite);
      }

      if (percentBusy != null) {
         metricsVector.addElement(percentBusy);
      }

      if (aspNumber != null) {
         metricsVector.addElement(aspNumber);
      }

      if (protectionType != null) {
         metricsVector.addElement(protectionType);
      }

      // protectionStatus and compression are added as raw metrics; turning their values into
      // labels is left to the static helpers.
      if (protectionStatus != null) {
         metricsVector.addElement(protectionStatus);
      }

      if (compression != null) {
         metricsVector.addElement(compression);
      }

      if (avgResponseTime != null) {
         metricsVector.addElement(avgResponseTime);
      }

      // The array is sized to the Vector, so copyInto fills every slot and leaves no null gaps for
      // callers to check.
      PerformanceMetrics[] performanceMetricsList = new PerformanceMetrics[metricsVector.size()];
      metricsVector.copyInto(performanceMetricsList);

      return performanceMetricsList;
   }
}
