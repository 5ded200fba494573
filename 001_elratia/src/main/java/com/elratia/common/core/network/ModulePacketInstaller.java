/*
 * Rebuilds an object from a byte array for packet installers: the bytes are read through an object
 * stream that applies the shared serialization filter and resolves classes by the default lookup
 * first, then through the concrete installer's class loader.
 */
package com.elratia.common.core.network;

import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.xml.XMLReflector;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public abstract class ModulePacketInstaller extends AbstractManager implements PacketInstaller {

    protected Object deserialize(byte[] b) throws IOException, ClassNotFoundException {

        ByteArrayInputStream byteIn = new ByteArrayInputStream(b);

        ObjectInputStream objectIn = new MyObjectInputStream(byteIn);
        // Must be set before readObject so the filter checks every class in the stream.
        objectIn.setObjectInputFilter(XMLReflector.SERIALIZATION_FILTER);

        Object obj = objectIn.readObject();

        return obj;
    }


    class MyObjectInputStream extends ObjectInputStream {

        public MyObjectInputStream(InputStream in) throws IOException {

            super(in);
        }


        /**
         * Called once per class descriptor while the stream is read.
         */
        protected Class<?> resolveClass(ObjectStreamClass osc) throws IOException, ClassNotFoundException {

            Class theClass = null;

            try {

                theClass = super.resolveClass(osc);
                return theClass;

            }
            catch (ClassNotFoundException e) {

                // Fall back to the class loader of the concrete installer.
                ClassLoader myCL = ModulePacketInstaller.this.getClass().getClassLoader();

                // If this loader also lacks the class, loadClass throws ClassNotFoundException to
                // the caller.
                return myCL.loadClass(osc.getName());

            }

        }
    }
}
