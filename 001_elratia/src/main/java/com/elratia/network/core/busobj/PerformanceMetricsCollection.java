/*
 * Groups an array of PerformanceMetrics under an integer collection key and the key's text form,
 * which are set and read through plain accessors with no validation.
 */
package com.elratia.network.core.busobj;

public class PerformanceMetricsCollection extends NetworkProxy 
{
    private static final long serialVersionUID = 7803955566620196769L;

    private int collectionKey;
    
    private String collectionKeyText;
    
    /**
     * The array reference is stored and returned as is, not copied, so element changes made by
     * whoever holds it show through here; it stays null until it is set.
     */
    private PerformanceMetrics performanceMetricsList[];

    
	public void setCollectionKey(int collectionKey)
	{
		this.collectionKey = collectionKey;
	}


	public int getCollectionKey()
	{
		return collectionKey;
	}


	public PerformanceMetrics[] getPerformanceMetricsList()
	{
		return performanceMetricsList;
	}


	public void setPerformanceMetricsList(PerformanceMetrics[] performanceMetricsList)
	{
		this.performanceMetricsList = performanceMetricsList;
	}


	public void setCollectionKeyText(String collectionKeyText)
	{
		this.collectionKeyText = collectionKeyText;
	}


	public String getCollectionKeyText()
	{
		return collectionKeyText;
	}

}
