/*
 * Holds the settings a library finder starts with: the title, the configASP and configLib flags,
 * the initial ASP group with its include-system-ASP flag, and the initial library filter. The two
 * setters for initial values normalize their input and fall back to defaults on blank input.
 */
package com.elratia.common.client.os400;

import com.elratia.common.core.util.ResourceBundleHandler;

public class LibraryFinderControl
{
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler("com.elratia.common.client.os400.LibraryFinderControl");
	private static String TITLE = rbh.getText("Title");

	/**
	 * These are the only values starting with "*" that setInitialASPGroup accepts.
	 */
	public static final String ASP_GROUP_CURRENT = "*";
	public static final String ASP_GROUP_SYSBAS = "*SYSBAS";
	public static final String ASP_GROUP_ALLAVL = "*ALLAVL";
	
	private String title = TITLE;
	private boolean configASP = true;
	private boolean configLib = true;
	private String  initialASPGroup = ASP_GROUP_CURRENT;
	private boolean initialIncludeSYSBAS = true;
	private String  initialLibFilter = "*ALL";
	
	public LibraryFinderControl()
	{
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public String getTitle()
	{
		return this.title;
	}
	
	public void setConfigASP(boolean configASP)
	{
		this.configASP = configASP;
	}
	
	public boolean getConfigASP()
	{
		return this.configASP;
	}
	
	public void setConfigLib(boolean configLib)
	{
		this.configLib = configLib;
	}
	
	public boolean getConfigLib()
	{
		return this.configLib;
	}
	
	public void setInitialASPGroup(String aspGroup, boolean includeSYSBASE)
	{
		// Null or blank input resets to the current group with system ASP included, and
		// includeSYSBASE is ignored.
		if(aspGroup == null || aspGroup.trim().length() == 0)
		{
			this.initialASPGroup = ASP_GROUP_CURRENT;
			this.initialIncludeSYSBAS = true;
		}
		else
		{
			String wrkASPGroup = aspGroup.trim().toUpperCase();
			// Input is trimmed, upper-cased and cut to 10 characters, so " iasp1 " becomes IASP1.
			if(wrkASPGroup.length() > 10)
				wrkASPGroup = wrkASPGroup.substring(0,10);
			
			// A special value must match one of the three constants, and it always includes system
			// ASP. For example, *sysbas is stored as *SYSBAS, while *FOO throws with a localized
			// message.
			if(wrkASPGroup.startsWith("*"))
			{
				if(wrkASPGroup.equals(ASP_GROUP_CURRENT) ||
				   wrkASPGroup.equals(ASP_GROUP_SYSBAS) ||
				   wrkASPGroup.equals(ASP_GROUP_ALLAVL))
				{
					this.initialASPGroup = wrkASPGroup;
					this.initialIncludeSYSBAS = true;
				}
				else
				{
					String msg = rbh.getMsg("InvalidASPGroup", wrkASPGroup);
					throw new RuntimeException(msg);
				}
			}
			else
			{
				// A named group keeps the includeSYSBASE flag passed by the caller.
				this.initialASPGroup = wrkASPGroup;
				this.initialIncludeSYSBAS = includeSYSBASE;
			}
		}
	}
	
	public boolean isInitialIncludeSYSBAS()
	{
		return this.initialIncludeSYSBAS;
	}
	
	public String getInitialASPGroup()
	{
		return this.initialASPGroup;
	}

	public void setInitialLibFilter(String filter)
	{
		// Null or blank input means *ALL. Case is kept. When the trimmed length exceeds 10, the
		// first 10 characters of the untrimmed input are stored; otherwise the trimmed text is
		// stored.
		if(filter == null || filter.trim().length() == 0)
		{
			this.initialLibFilter = "*ALL";
		}
		else
		{
			if(filter.trim().length() > 10)
				this.initialLibFilter = filter.substring(0, 10);
			else
				this.initialLibFilter = filter.trim();
		}
	}
	
	public String getInitialLibFilter()
	{
		return this.initialLibFilter;
	}
}
