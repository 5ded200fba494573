/*
 * Deserializes objects through a serialization filter, and resolves classes the default lookup
 * cannot find by loading them by name from a GenericJarModule.
 */
package com.elratia.common.tl.module;

import com.elratia.common.core.xml.XMLReflector;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class ModuleObjectInputStream extends ObjectInputStream
{
	private GenericJarModule module;

	public ModuleObjectInputStream(InputStream in, GenericJarModule m)
			throws IOException
	{
		super(in);
		// Set in the constructor, before any object is read, so the filter covers the whole
		// stream.
		setObjectInputFilter(XMLReflector.SERIALIZATION_FILTER);
		module = m;
	}

    protected Class<?> resolveClass(ObjectStreamClass osc)
            throws IOException, ClassNotFoundException
    {
        Class theClass = null;
        try
        {
            theClass = super.resolveClass(osc);
        }
        catch(ClassNotFoundException e)
        {
        }

        // A failed default lookup is swallowed above and leaves theClass null, which sends
        // resolution to the module.
        if (theClass == null)
        {
        	theClass = module.loadClass(osc.getName());
        }
        return theClass;
    }
}
