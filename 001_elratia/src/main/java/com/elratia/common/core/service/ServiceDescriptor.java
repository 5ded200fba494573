/*
 * Holds the per-service settings a Service reaches through getDescriptor: a name, an auto-startup
 * flag, a use-secure flag and an ASPGroupName. Each is a plain field with a getter and setter, and
 * none are checked.
 */
package com.elratia.common.core.service;

import com.elratia.common.core.busobj.CommonVersionedObject;
import com.elratia.common.core.xml.XMLSerializable;

public abstract class ServiceDescriptor extends CommonVersionedObject implements XMLSerializable {
	private static final long serialVersionUID = -6578756936663358604L;
	private String name;
	private boolean autoStartup;
	private boolean useSecure;
	private String ASPGroupName;

	public boolean getAutoStartup() {
		return autoStartup;
	}

	public boolean getUseSecure() {
		return useSecure;
	}

	public String getASPGroupName() {
		return ASPGroupName;
	}

	public String getName() {
		return name;
	}

	/**
	 * Each concrete descriptor must supply this class name; this class only declares it.
	 */
	public abstract String getStarterClassname();

	public void setAutoStartup(boolean b) {
		autoStartup = b;
	}

	public void setUseSecure(boolean s) {
		useSecure = s;
	}

	public void setASPGroupName(String a) {
		ASPGroupName = a;
	}

	public void setName(String anyName) {
		name = anyName;
	}

}
