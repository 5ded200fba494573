/*
 * Holds a module's product name, library name, specific version, suffix and a map of free-form
 * parameters, on top of a versioned base object that is marked XML-serializable. Parameters arrive
 * as key/value pairs and can be read back one at a time or copied out as a fresh array of pairs.
 * Equality compares only the product name, the library name and whatever the base class compares.
 */
package com.elratia.common.tl.module;

import com.elratia.common.core.busobj.CommonVersionedObject;
import com.elratia.common.core.util.Equal;
import com.elratia.common.core.xml.ObjectPair;
import com.elratia.common.core.xml.XMLSerializable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ModuleDescriptor extends CommonVersionedObject implements XMLSerializable {

	private static final long oldSerialVersionUID = -1878527012117545163L;
	private static final long serialVersionUID    = -1878527012117545163L;
	private static final long newSerialVersionUID = -1878527012117545164L;

    private String productName;
    private String specificVersion;
    private String libraryName;
    /**
     * Keys are unique, so adding a pair whose key is already present replaces the earlier value.
     */
    protected HashMap<Object, Object> parameterMap = new HashMap<Object, Object>();
    private String suffix;

    public void addParameter(ObjectPair pair) {
    	parameterMap.put(pair.getKey(), pair.getValue());
    }

	public String getLibraryName()
	{
		return libraryName;
	}

	public String getProductName()
	{
		return productName;
	}

	public Object getParameterValue(Object key)
	{
		return parameterMap.get(key);
	}

    public ObjectPair[] getParameters()
    {
		// The array is sized from the map and filled in the map's iteration order, which HashMap
		// does not fix, so callers should not rely on the order of the returned pairs.
		ObjectPair array[] = new ObjectPair[parameterMap.size()];
		Set set = parameterMap.entrySet();
		Iterator it = set.iterator();
		int i = 0;
		while(it.hasNext()) {
			Map.Entry me = (Map.Entry)it.next();
			array[i] = new ObjectPair(me.getKey(), me.getValue());
			i++;
		}
		return array;
    }

	public String getSpecificVersion()
	{
		return specificVersion;
	}

    public String getSuffix() {
        return suffix;
    }

    public void setLibraryName(String name)
	{
		libraryName = name;
	}

	public void setProductName(String name)
	{
		productName = name;
	}

    public void setParameter(ObjectPair pair) {
        addParameter(pair);
    }

	public void setSpecificVersion(String version)
	{
		specificVersion = version;
	}

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String[] doNotInvoke() {
        return null;
    }

    public boolean equals(Object o) {
        if (o == null)
            return false;
        // The class must match exactly, so a subclass instance never equals a plain
        // ModuleDescriptor. The suffix, specific version and parameters are not part of the
        // comparison.
        if (!o.getClass().equals(this.getClass()))
            return false;

        ModuleDescriptor md = (ModuleDescriptor)o;
        return (Equal.isEqual(productName, md.productName) &&
                Equal.isEqual(libraryName, md.libraryName) &&
                super.equals(o));
    }
}
