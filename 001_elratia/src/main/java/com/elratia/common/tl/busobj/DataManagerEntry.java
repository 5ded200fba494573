/*
 * Describes one data manager: its name, the runtime class that implements it, the interface used
 * to talk to it, and its manager and interface versions. It is filled either through the name,
 * class and interface setters or by reading a live manager in readManagerInfo; the two versions
 * are set only by that path.
 */
package com.elratia.common.tl.busobj;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.busobj.CommonVersionedObject;
import com.elratia.common.core.util.RelMod;

public class DataManagerEntry extends CommonVersionedObject {
	private static final long serialVersionUID = -5201599764471878131L;

	protected String name;
	protected String className;
	protected String interfaceName;
	private RelMod managerVersion;
	private RelMod interfaceVersion;

	public DataManagerEntry() {
	}

	public DataManagerEntry(IAbstractManager mgr) {
		readManagerInfo(mgr);
	}

	public DataManagerEntry(String name, String className, String interfaceName) {
		setName(name);
		setClassName(className);
		setInterfaceName(interfaceName);
	}

	public String getName() {
		return name;
	}

	public String getClassName() {
		return className;
	}

	public String getInterfaceName() {
		return interfaceName;
	}
	
	public RelMod getInterfaceVersion() {
		return interfaceVersion;
	}
	
	public RelMod getManagerVersion() {
		return managerVersion;
	}

	public void setName(String value) {
		this.name = value;
	}

	public void setClassName(String value) {
		this.className = value;
	}

	public void setInterfaceName(String value) {
		this.interfaceName = value;
	}
	
	protected void readManagerInfo(IAbstractManager mgr) {
		if (mgr == null) {
			throw new NullPointerException("The manager passed in is null.");
		}

		this.setName(mgr.getName());
		// The runtime class of the object is recorded, not the type the caller declared.
		this.setClassName(mgr.getClass().getName());

		Class clazz = mgr.getClass();
		// getInterfaces lists only interfaces declared directly on the concrete class, and the
		// loop keeps the last one not ending in IAbstractManager; for a class implementing
		// IAbstractManager and IFoo, interfaceName becomes IFoo, and it is left unchanged if no
		// other interface is found.
		Class[] interfaceArray = clazz.getInterfaces();
		for (int i = 0; i < interfaceArray.length; i++) {
			String someName = interfaceArray[i].getName();
			if (!someName.endsWith("IAbstractManager")) {
				this.interfaceName = someName;
			}
		}
		
		managerVersion = mgr.getManagerVersion();
		interfaceVersion = mgr.getInterfaceVersion();
	}

	@Override
	public String toString() {
		return name + "= " + interfaceName + "[ " + className + "]";
	}
}
