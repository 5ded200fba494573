/*
 * Carries two float figures, a cumulative daily average and a cumulative daily maximum, through
 * plain setters and getters; both hold 0.0 until they are set.
 */
package com.elratia.network.core.busobj;

public class PerformanceMetricsBenchmark extends NetworkProxy 
{
    private static final long serialVersionUID = 8808955566688196769L;
    
	public static final float NO_DATA = -1.0F;
    
    
	/**
	 * The value is not checked against NO_DATA or any range when it is set, so any float,
	 * including a negative one, is stored as given.
	 */
	private float cumulativeDailyAverage;
	private float cumulativeDailyMaximum;
	
	
	public void setCumulativeDailyAverage(float cumulativeDailyAverage)
	{
		this.cumulativeDailyAverage = cumulativeDailyAverage;
	}


	public float getCumulativeDailyAverage()
	{
		return cumulativeDailyAverage;
	}


	public void setCumulativeDailyMaximum(float cumulativeDailyMaximum)
	{
		this.cumulativeDailyMaximum = cumulativeDailyMaximum;
	}


	public float getCumulativeDailyMaximum()
	{
		return cumulativeDailyMaximum;
	}
}
