/*
 * Abstract tree node holding one folder's summary figures: CPU and ASP percentages and response
 * time as floats, database and non-database fault severities as strings, and the time of the last
 * update.
 */
package com.elratia.network.gui.performancecenter;

import java.util.Date;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Subclasses must supply getName. The setters do no checks, so any float value and null severities
 * or dates are stored as given.
 */
public abstract class PerformanceCenterFolderTreeNode extends DefaultMutableTreeNode
{
	private float cpuPercentage;
	private float aspPercentage;
	private float responseTime;
	private String dbFaultsSeverity;
	private String nonDBFaultsSeverity;
	private Date lastUpdated;

	public abstract String getName();

	public void setCpuPercentage(float cpuPercentage)
	{
		this.cpuPercentage = cpuPercentage;
	}

	public float getCpuPercentage()
	{
		return cpuPercentage;
	}

	public void setAspPercentage(float aspPercentage)
	{
		this.aspPercentage = aspPercentage;
	}

	public float getAspPercentage()
	{
		return aspPercentage;
	}

	public void setResponseTime(float responseTime)
	{
		this.responseTime = responseTime;
	}

	public float getResponseTime()
	{
		return responseTime;
	}

	public void setDBFaultsSeverity(String dbFaultsSeverity)
	{
		this.dbFaultsSeverity = dbFaultsSeverity;
	}

	public String getDBFaultsSeverity()
	{
		return dbFaultsSeverity;
	}

	public void setNonDBFaultsSeverity(String nonDBFaultsSeverity)
	{
		this.nonDBFaultsSeverity = nonDBFaultsSeverity;
	}

	public String getNonDBFaultsSeverity()
	{
		return nonDBFaultsSeverity;
	}

	public void setLastUpdated(Date lastUpdated)
	{
		this.lastUpdated = lastUpdated;
	}

	public Date getLastUpdated()
	{
		return lastUpdated;
	}
}
