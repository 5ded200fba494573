package com.elratia.common.core.network;

import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ValidationHelper;

import java.sql.Timestamp;

/**
 * Each tuple represents the PacketDistribution history of action.
 */
public class PacketDistributionHistory extends AbstractBusinessObject {

  private static final long serialVersionUID = -4501089165878942698L;
  
  public static final int USER_MAX_LENGTH = 10;
  public static final int DESCRIPTION_MAX_LENGTH = 50;
  
  public static final int OCCURRENCE_CODE_CREATED = 2;
  public static final int OCCURRENCE_CODE_INSTALLED = 3;
  public static final int OCCURRENCE_CODE_REVERSED = 5;
  public static final int OCCURRENCE_CODE_DELETED = 7;
  
  private int packetDistributionOID;  // the id of the PacketDistribution mutated.
  private String occurrenceDescription;
  private String occurrenceUser;
  private Timestamp occurrenceDateTime;
  
  public PacketDistributionHistory() {
    super();
  }
  
  /**
   * Public constructor for an PacketDistributionHistory
   * 
   * @param oid                          the oid of this history entry
   * @param packetDistributionOID        the pdOID
   * @param occurrenceDescription        a description of the action that occurred
   * @param occurrenceUser               the user performing the mutation
   * @param occurrenceDateTime           the occurrence date
   */
  public PacketDistributionHistory(int oid,
          int packetDistributionOID,
          String occurrenceDescription,
          String occurrenceUser,
          Timestamp occurrenceDateTime) {
    
    this.setObjectIDInt(oid);
    this.setPacketDistributionOID(packetDistributionOID);
    this.setOccurrenceDescription(occurrenceDescription);
    this.setOccurrenceUser(occurrenceUser);
    // Description must be at most 50 characters and user at most 10. An argument over its limit
    // makes the constructor fail when its setter validates it.
    this.setOccurrenceDateTime(occurrenceDateTime);
  }

  /**
   * Public constructor for an PacketDistributionHistory, stamped with the current time.
   * 
   * @param oid                          the oid of this history entry
   * @param packetDistributionOID        the pdOID
   * @param occurrenceDescription        a description of the action that occurred
   * @param occurrenceUser               the user performing the mutation
   */
  public PacketDistributionHistory(int oid,
          int packetDistributionOID,
          String occurrenceDescription,
          String occurrenceUser) {
    // Same as the full constructor, but occurrenceDateTime is set to the moment of construction.
    this(oid, packetDistributionOID, occurrenceDescription, occurrenceUser, getNowTime());
  }
  
  /**
   * Produces a new Timestamp holding System.currentTimeMillis().
   */
  private static Timestamp getNowTime() {
    Timestamp now = new Timestamp(0L);
    now.setTime(System.currentTimeMillis());
    return now;
  }

  /**
   * Sets the PacketDistribution OID that was mutated.
   * 
   * @param packetDistributionOID         the oid of the mutated object
   */
  public void setPacketDistributionOID(int packetDistributionOID) {
    this.packetDistributionOID = packetDistributionOID;
  }

  /**
   * @return         the PD OID mutated
   */
  public int getPacketDistributionOID() {
    return packetDistributionOID;
  }

  /**
   * Sets the occurrence description
   * 
   * @param occurrenceDescription   occurrence
   */
  public void setOccurrenceDescription(String occurrenceDescription) {
    // The validation runs before the assignment, so an overlong description leaves the previous
    // value in place.
    ValidationHelper.validateLength("Occurrence Description", DESCRIPTION_MAX_LENGTH, occurrenceDescription);
    this.occurrenceDescription = occurrenceDescription;
  }

  /**
   * @return  the description
   */
  public String getOccurrenceDescription() {
    return this.occurrenceDescription;
  }

  /**
   * @param occurrenceUser      the user of this occurrence
   */
  public void setOccurrenceUser(String occurrenceUser) {
    // Limit is USER_MAX_LENGTH (10), checked before the field changes.
    ValidationHelper.validateLength("Occurrence User", USER_MAX_LENGTH, occurrenceUser);
    this.occurrenceUser = occurrenceUser;
  }

  /**
   * @return  the user of this occurrence
   */
  public String getOccurrenceUser() {
    return occurrenceUser;
  }

  /**
   * @param occurrenceDateTime                 the occurrence date
   */
  public void setOccurrenceDateTime(Timestamp occurrenceDateTime) {
    this.occurrenceDateTime = occurrenceDateTime;
  }

  /**
   * @return occurrenceDateTime                the occurrence date
   */
  public Timestamp getOccurrenceDateTime() {
    return occurrenceDateTime;
  }

  @Override
  public int hashCode() {

    // Needs occurrenceDateTime, occurrenceDescription and occurrenceUser to be non-null. If any is
    // null, this throws NullPointerException.
    long timeLongValue = this.occurrenceDateTime.getTime();
    // The high 32 bits are XORed into the low 32 bits, so times that differ only above bit 31
    // still hash apart.
    int timeHash = (int)(timeLongValue ^ (timeLongValue >> 32));

    int hashCode = 7;
    hashCode = 11 * hashCode + this.packetDistributionOID;
    hashCode = 11 * hashCode + this.occurrenceDescription.hashCode();
    hashCode = 11 * hashCode + this.occurrenceUser.hashCode();
    hashCode = 11 * hashCode + timeHash;
    return hashCode;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null || !obj.getClass().equals(this.getClass())) {
      return false;
    }

    PacketDistributionHistory other = (PacketDistributionHistory) obj;

    return Equal.isEqual(this.packetDistributionOID, other.packetDistributionOID)
        && Equal.isEqual(this.occurrenceDescription, other.occurrenceDescription)
        && Equal.isEqual(this.occurrenceUser, other.occurrenceUser)
        && Equal.isEqual(this.occurrenceDateTime, other.occurrenceDateTime);
  }
}
