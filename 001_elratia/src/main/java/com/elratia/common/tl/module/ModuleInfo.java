/*
 * Records what a module jar's manifest declares: its name, jar file, version, build date and time,
 * the class to instantiate at startup, and a set of class-name endings that must not be treated as
 * processors. Values are plain fields set through setters or the three-argument constructor. The
 * only logic is the suffix test in isNotAProcessor.
 */
package com.elratia.common.tl.module;

import com.elratia.common.core.busobj.CommonVersionedObject;

import java.io.File;
import java.util.HashSet;

public class ModuleInfo extends CommonVersionedObject
{
	private static final long serialVersionUID = -8419657975794735646L;

	private String moduleName;
	private File   file;
	private String version;
	private String buildDate;
	private String buildTime;
	private String initClassname;
	/**
	 * Because this is a set, the same entry added twice is kept only once.
	 */
	private HashSet<String> notAProcessorSet = new HashSet<String>();

	public ModuleInfo() { }

	public ModuleInfo(String moduleName, File jarFile, String buildVersion)
	{
		setModuleName(moduleName);
		setFile(jarFile);
		setVersion(buildVersion);
	}

	public String getBuildDate()
	{
		return buildDate;
	}

	public String getBuildTime()
	{
		return buildTime;
	}

	public String getInitClassname()
	{
		return initClassname;
	}

	public String getModuleName()
	{
		return moduleName;
	}

	public File getFile()
	{
		return file;
	}

	public String getVersion()
	{
		return version;
	}

	public void setBuildDate(String when)
	{
		buildDate = when;
	}

	public void setBuildTime(String when)
	{
		buildTime = when;
	}

	public void setInitClassname(String name)
	{
		initClassname = name;
	}

	public void setModuleName(String name)
	{
		moduleName = name;
	}

	public void setFile(File jarFile)
	{
		file = jarFile;
	}

	public void setVersion(String buildVersion)
	{
		version = buildVersion;
	}

	public void addNonProcessor(String classname)
	{
		notAProcessorSet.add(classname);
	}

	/**
	 * Returns true if the class name ends with one of the registered
	 * non-processor entries.
	 */
	public boolean isNotAProcessor(String classname)
	{
		// Each entry is checked with endsWith. An entry "FooProc" therefore excludes both
		// "a.b.FooProc" and "a.b.BarFooProc", and an empty set always returns false.
		for(String classstub : notAProcessorSet)
		{
			if(classname.endsWith(classstub))
			{
				return true;
			}
		}

		return false;
	}
}
