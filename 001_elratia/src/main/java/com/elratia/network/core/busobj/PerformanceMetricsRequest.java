package com.elratia.network.core.busobj;

import com.elratia.common.core.network.StdMsg;
import com.elratia.common.core.util.Equal;

import java.sql.Timestamp;

public class PerformanceMetricsRequest extends NetworkBusinessObject
{ 
	private static final long 		serialVersionUID 	  			= 5756928741321045831L;
	
	// Field descriptions
	private static final String		FLD_NODE_DATE_TIME   			= "Node Date/Time";
	private static final String		FLD_COLL_SRV_DATE_TIME   		= "Collection Services Date/Time";

	/** No status severity. */
	private static final String		NO_STATUS 						= "00";
    
	
	private int requestOID;
	private int collectionIntervalNumber;
    private Timestamp nodeDateTime;
    private Timestamp collectionServicesDateTime;
    private float numericData;
    private String alphanumericData;
    private int metricsKey;
    private boolean processedByHost;
    private int nodeSystemIID;
    private String ordinalKey;
    
    /* Severity code of the status sent for this metric. */
    private String statusSeverity;
    
    
    /**
	  *	Returns numericData.
	  * @return float
	  */
	 public float getNumericData()
	 {
	 	return numericData;
	 }

	 
    /**
	  *	Returns alphanumericData.
	  * @return String
	  */
	 public String getAlphanumericData()
	 {
	 	return alphanumericData;
	 }

	 
    /**
	  *	Returns metricsKey.
	  * @return int
	  */
	 public int getMetricsKey()
	 {
	 	return metricsKey;
	 }

	 
	 public String getOrdinalKey()
	 {
		 return this.ordinalKey;
	 }
	 
	 
    /**
	  *	Returns nodeDateTime.
	  * @return Timestamp
	  */
	 public Timestamp getNodeDateTime()
	 {
	 	return nodeDateTime;
	 }

	 
    /**
	  *	Returns collectionServicesDateTime.
	  * @return Timestamp
	  */
	 public Timestamp getCollectionServicesDateTime()
	 {
	 	return collectionServicesDateTime;
	 }
	 
	 
	 /**
	  * Returns the Object ID as pertaining to the data store.
	  * @return
	  */
	 public int getRequestOID()
	 {
	 	return this.requestOID;
	 }
	 

	 /**
	  *	Returns nodeSystemIID.
	  * @return
	  */
	 public int getNodeSystemIID()
	 {
	 	return nodeSystemIID;
	 }

	 
	public int getCollectionIntervalNumber()
	{
		return collectionIntervalNumber;
	}


    /**
	  *	Sets the metricsKey.
	  * @param metricsKey The metricsKey to set
	  */
	 public void setMetricsKey(int metricsKey)
	 {
	 	this.metricsKey = metricsKey;
	 }

	 
    /**
	  *	Sets the nodeDateTime.
	  * @param nodeDateTime The nodeDateTime to set
	  */
	 public void setNodeDateTime(Timestamp nodeDateTime)
	 {
	 	// Null is rejected here, so once set, this timestamp is never null. It can still be null
	 	// before this setter is first called.
	 	if (nodeDateTime == null)
			throw new NullPointerException(StdMsg.nullValue(FLD_NODE_DATE_TIME));
	 	
	 	this.nodeDateTime = nodeDateTime;
	 }

	 
    /**
	  *	Sets the collectionServicesDateTime.
	  * @param collectionServicesDateTime The collectionServicesDateTime to set
	  */
	 public void setCollectionServicesDateTime(Timestamp collectionServicesDateTime)
	 {
	 	// Null is rejected here in the same way, with the field name in the message.
	 	if (collectionServicesDateTime == null)
			throw new NullPointerException(StdMsg.nullValue(FLD_COLL_SRV_DATE_TIME));
	 	
	 	this.collectionServicesDateTime = collectionServicesDateTime;
	 }

	 
	 /**
	  * @param collectionIntervalNumber
	  */
	 public void setCollectionIntervalNumber(int collectionIntervalNumber)
	 {
		 this.collectionIntervalNumber = collectionIntervalNumber;
	 }
	 
	 
	 /**
	  * @param ordinalKey
	  */
	 public void setOrdinalKey(String ordinalKey)
	 {
		 this.ordinalKey = ordinalKey;
	 }
	 
	 
    /**
	  *	Sets the numericData.
	  * @param numericData The numericData to set
	  */
	 public void setNumericData(float numericData)
	 {
	 	this.numericData = numericData;
	 }

	 
	 /**
	  *	Sets the alphanumericData.
	  * @param alphanumericData The alphanumericData to set
	  */
	 public void setAlphanumericData(String alphanumericData)
	 {
	 	this.alphanumericData = alphanumericData;
	 }

	 
	 /**
	  * Sets the Object ID as pertaining to the data store.
	  * @param requestOID
	  */
	 public void setRequestOID(int requestOID)
	 {
	 	this.requestOID = requestOID;
	 }
	 

	 /**
	  *	Returns processedByHost.
	  * @return boolean
	  */
	 public boolean isProcessedByHost()
	 {
	 	return processedByHost;
	 }

	 
    /**
	  *	Sets the processedByHost.
	  * @param processedByHost The processedByHost to set
	  */
	public void setProcessedByHost(boolean processedByHost)
	{
		this.processedByHost = processedByHost;
	}


	/**
	  *	Sets nodeSystemIID.
	  * @param nodeSystemIID
	  */
	 public void setNodeSystemIID(int nodeSystemIID)
	 {
	 	this.nodeSystemIID = nodeSystemIID;
	 }
	 
	 
    /**
	 * Returns true/false if an attention status was sent for this metric.
	 * @return
	 */
	public boolean wasAttentionStatusSent()
	{
		// statusSeverity must be set before this and the other status checks are called, because
		// equals is invoked on the field and a null value throws NullPointerException.
		return statusSeverity.equals("10");
	}


	/**
	 * Returns true/false if an warning status was sent for this metric. 
	 * @return
	 */
	public boolean wasWarningStatusSent()
	{
		return statusSeverity.equals("20");
	}

	
	/**
	 * Returns true/false if an informational status was sent for this metric. 
	 * @return
	 */
	public boolean wasInfoStatusSent()
	{
		return statusSeverity.equals("30");
	}


	/**
	 * Returns true/false if an status was sent for this metric. 
	 * @return
	 */
	public boolean wasStatusSent()
	{
		// Any severity other than "00" counts as a sent status, including codes other than 10, 20
		// and 30.
		return !statusSeverity.equals(NO_STATUS);
	}

	
	public String getStatusSeverity()
	{
		return statusSeverity;
	}
	
	
	/**
	 * @param statusSeverity
	 */
	public void setStatusSeverity(String statusSeverity)
	{
		this.statusSeverity = statusSeverity;
	}


	/**
     * Compares two objects of this class.
     * @param o
     * @return
     */
    @Override
    public boolean equals(Object o)
    {
    	// The instanceof test alone already returns false for null. A subclass instance can match
    	// this class.
    	if (o == null || !(o instanceof PerformanceMetricsRequest))
    		return false;

        PerformanceMetricsRequest other = (PerformanceMetricsRequest)o;
        
		// processedByHost, nodeSystemIID and statusSeverity are left out, so two requests
		// differing only in those fields compare equal. super.equals must also hold.
		return super.equals(o) &&
			   Equal.isEqual(requestOID, other.requestOID) &&
			   Equal.isEqual(collectionIntervalNumber, other.collectionIntervalNumber) &&
			   Equal.isEqual(nodeDateTime, other.nodeDateTime) &&
			   Equal.isEqual(collectionServicesDateTime, other.collectionServicesDateTime) &&
			   Equal.isEqual(metricsKey, other.metricsKey) &&
			   Equal.isEqual(ordinalKey, other.ordinalKey) && 
			   Equal.isEqual(numericData, other.numericData) &&
			   Equal.isEqual(alphanumericData, other.alphanumericData);
    }
	
}
