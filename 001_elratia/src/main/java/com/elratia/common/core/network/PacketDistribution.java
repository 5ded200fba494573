/*
 * Models one distribution of a packet to a target host and destination, with an install time, an
 * install-now flag, a legacy flag and a status drawn from five fixed codes. Display text for each
 * status is read from the class's resource bundle once, when the class is initialised, and
 * getStatusString or getStatusAsString map a code to that text. setStatus accepts only codes that
 * isValidStatus recognises. setInstallNow also stamps installDateTime with the current time when
 * it is turned on. equals and hashCode use the numeric, timestamp and flag fields but not the four
 * name and description strings.
 */
package com.elratia.common.core.network;

import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.NowTimestamp;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.sql.Timestamp;

public class PacketDistribution extends AbstractBusinessObject {

  private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PacketDistribution.class);

  private static final long serialVersionUID = -1834423413840123356L;

  public static final int TARGET_HOST_LOCAL = -11;
  public static final int PRODUCT_MASTER = -13;

  public static final int STATUS_NOT_PROCESSED = 2;
  public static final int STATUS_IN_PROCESS = 3;
  public static final int STATUS_PROCESSED = 5;
  public static final int STATUS_FAILED = 7;
  public static final int STATUS_REVERSED = 11;

  /**
   * Each label is read once at class initialisation, so later bundle or locale changes are not
   * reflected. The unknown label is the bundle text with an exclamation mark in front.
   */
  public static final String STATUS_NOT_PROCESSED_STRING = rbh.getText("not_processed");
  public static final String STATUS_IN_PROCESS_STRING = rbh.getText("in_process");
  public static final String STATUS_PROCESSED_STRING = rbh.getText("completed");
  public static final String STATUS_FAILED_STRING = rbh.getText("failed");
  public static final String STATUS_REVERSED_STRING = rbh.getText("reversed");
  public static final String STATUS_UNKNOWN_STRING = "!" + rbh.getText("unknown");

  public static final int SORT_DATE_TIME = 401;
  public static final int SORT_STATUS = 402;
  public static final int SORT_PACKET_NAME = 403;
  public static final int SORT_PRODUCT = 404;
  public static final int SORT_DESTINATION = 405;

  public static final int PRODUCT_NAME_MAX_LENGTH = 50;
  public static final int PACKET_NAME_MAX_LENGTH = 50;
  public static final int PACKET_DESCRIPTION_MAX_LENGTH = 50;

  /**
   * Position i here holds the label for VALID_STATUS_VALUES[i]. The codes are not contiguous, so a
   * status cannot index this array directly. For example, code 5 sits at index 2 of
   * VALID_STATUS_VALUES, so its label is STATUS_STRINGS[2], the completed text.
   */
  public static String[] STATUS_STRINGS = { STATUS_NOT_PROCESSED_STRING,
      STATUS_IN_PROCESS_STRING, STATUS_PROCESSED_STRING, STATUS_FAILED_STRING, STATUS_REVERSED_STRING };

  public static int[] VALID_STATUS_VALUES = { STATUS_NOT_PROCESSED, STATUS_IN_PROCESS,
      STATUS_PROCESSED, STATUS_FAILED, STATUS_REVERSED };
  public static Integer[] VALID_STATUS_INTEGERS = { new Integer(STATUS_NOT_PROCESSED),
      new Integer(STATUS_IN_PROCESS), new Integer(STATUS_PROCESSED), new Integer(STATUS_FAILED),
      new Integer(STATUS_REVERSED) };

  /**
   * Returns the shared static array itself, so any element a caller changes is seen by every later
   * caller.
   */
  public static int[] getAllStatusValues() {
    return VALID_STATUS_VALUES;
  }

  private int packetOID;
  private int targetHostSIID;
  private int destinationPIID;
  private Timestamp installDateTime;
  private boolean installNow;
  /**
   * Holds 0 until setStatus is called, and 0 is not a valid code, so a fresh object reports
   * STATUS_UNKNOWN_STRING from getStatusString.
   */
  private int status;
  private boolean legacy;

  private String packetName;
  private String packetDescription;
  private String productName;
  private String destinationName;


  public int getPacketOID() {
    return packetOID;
  }

  public void setPacketOID(int packetOID) {
    this.packetOID = packetOID;
  }

  public int getTargetHostSIID() {
    return targetHostSIID;
  }

  public void setTargetHostSIID(int targetHostSIID) {
    this.targetHostSIID = targetHostSIID;
  }

  public int getDestinationPIID() {
    return destinationPIID;
  }

  public void setDestinationPIID(int destinationPIID) {
    this.destinationPIID = destinationPIID;
  }

  public Timestamp getInstallDateTime() {
    return installDateTime;
  }

  public void setInstallDateTime(Timestamp installDateTime) {
    this.installDateTime = installDateTime;
  }

  public int getStatus() {
    return status;
  }

  public void setLegacy(boolean legacy) {
    this.legacy = legacy;
  }

  public boolean getLegacy() {
    return this.legacy;
  }

  public boolean isLegacy() {
    return this.getLegacy();
  }

  public String getPacketName() {
    return packetName;
  }

  public String getPacketDescription() {
    return packetDescription;
  }

  public String getDestinationName() {
    return destinationName;
  }

  public String getProductName() {
    return productName;
  }

  public boolean getInstallNow() {
    return installNow;
  }

  public boolean isInstallNow() {
    return installNow;
  }

  public String getStatusString() {
    switch (status) {

      case STATUS_NOT_PROCESSED :
        return STATUS_NOT_PROCESSED_STRING;
      case STATUS_IN_PROCESS :
        return STATUS_IN_PROCESS_STRING;
      case STATUS_PROCESSED :
        return STATUS_PROCESSED_STRING;
      case STATUS_FAILED :
        return STATUS_FAILED_STRING;
      case STATUS_REVERSED :
        return STATUS_REVERSED_STRING;
      default :
        return STATUS_UNKNOWN_STRING;

    }
  }

  /**
   * Any code outside the five constants, for example 4, raises IllegalArgumentException and leaves
   * the current status unchanged.
   */
  public void setStatus(int status) {
    if (!isValidStatus(status)) {
      throw new IllegalArgumentException("Invalid packet distribution status value.");
    }

    this.status = status;
  }


  public void setPacketName(String packetName) {
    this.packetName = packetName;
  }

  public void setPacketDescription(String packetDescription) {
    this.packetDescription = packetDescription;
  }

  public void setDestinationName(String destinationName) {
    this.destinationName = destinationName;
  }

  public void setProductName(String productName) {
    this.productName = productName;
  }


  /**
   * Turning the flag on overwrites installDateTime with the current time, while turning it off
   * keeps whatever timestamp is already set. A later setInstallDateTime call replaces the stamp,
   * so an explicit time must be set after this method.
   */
  public void setInstallNow(boolean installNow) {
    this.installNow = installNow;

    if (installNow) {
      this.installDateTime = new NowTimestamp();
    }

  }


  /**
   * Starts from 7 and multiplies by 13 before each field is added, using the fields that equals
   * compares here, so equal objects get equal hashes. The timestamp's millisecond value is folded
   * by XORing its high 32 bits into the low ones, and a null timestamp adds 0.
   */
  @Override
  public int hashCode() {
    int hash = 7;
    hash = 13 * hash + this.packetOID;
    hash = 13 * hash + this.targetHostSIID;
    hash = 13 * hash + this.destinationPIID;
    hash =
        13 * hash
            + (this.installDateTime == null ? 0
                : (int) (this.installDateTime.getTime() ^ (this.installDateTime.getTime() >>> 32)));
    hash = 13 * hash + (this.installNow ? 1 : 0);
    hash = 13 * hash + this.status;
    hash = 13 * hash + (this.legacy ? 1 : 0);
    return hash;
  }

  @Override
  public boolean equals(Object o) {
    // Because getClass is compared, a subclass instance never equals a PacketDistribution, even
    // with identical fields.
    if (o == null || !getClass().equals(o.getClass())) {
      return false;
    }

    PacketDistribution other = (PacketDistribution) o;

    return super.equals(o) && Equal.isEqual(this.packetOID, other.packetOID)
        && Equal.isEqual(this.targetHostSIID, other.targetHostSIID)
        && Equal.isEqual(this.destinationPIID, other.destinationPIID)
        && Equal.isEqual(this.installDateTime, other.installDateTime)
        && Equal.isEqual(this.installNow, other.installNow)
        && Equal.isEqual(this.status, other.status) && Equal.isEqual(this.legacy, other.legacy);
  }

  /**
   * Checks the five status constants one by one; any other value, including 0 and negatives, gives
   * false.
   */
  public static boolean isValidStatus(int status) {
    if (status == STATUS_IN_PROCESS) {
      return true;
    }
    if (status == STATUS_NOT_PROCESSED) {
      return true;
    }
    if (status == STATUS_PROCESSED) {
      return true;
    }
    if (status == STATUS_FAILED) {
      return true;
    }
    if (status == STATUS_REVERSED) {
      return true;
    }

    return false;
  }


  /**
   * Static counterpart of getStatusString for a code not held in an object, with the same unknown
   * fallback.
   */
  public static String getStatusAsString(int status) {
    switch (status) {

      case STATUS_NOT_PROCESSED :
        return STATUS_NOT_PROCESSED_STRING;
      case STATUS_IN_PROCESS :
        return STATUS_IN_PROCESS_STRING;
      case STATUS_PROCESSED :
        return STATUS_PROCESSED_STRING;
      case STATUS_FAILED :
        return STATUS_FAILED_STRING;
      case STATUS_REVERSED :
        return STATUS_REVERSED_STRING;
      default :
        return STATUS_UNKNOWN_STRING;

    }
  }


}
