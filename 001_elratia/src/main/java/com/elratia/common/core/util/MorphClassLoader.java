package com.elratia.common.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The MorphClassLoader is a ClassLoader that builds a Class by morphing an instance of an existing class from the class
 * path. The new class will be packaged with the package of the existing class but will have a different name
 */
public class MorphClassLoader extends ClassLoader {
    private static final Logger logger = LogManager.getLogger(MorphClassLoader.class);

    /**
     * Keyed by the reversed slash-separated name; one loader defines each name once, and the cache
     * avoids a second defineClass for the same name.
     */
    private HashMap<String, Class> cacheMap = new HashMap<String, Class>();
    private byte[] targetClass;
    private int classnameIndex;
    private String originalName;
    private String originalPackage;

    /**
     * Create a MorphClassLoader based on the class resource given. The resource should be a class path of the .class
     * file
     * 
     * @param classResource
     * @throws IOException
     */
    public MorphClassLoader(String classResource) throws IOException {
        // Use the loader of this class as the parent
        super(MorphClassLoader.class.getClassLoader());

        // The resource provided might use '.' as a package separator
        classResource = classResource.replace('.', '/');

        String resourcePath = classResource + ".class";
        InputStream in = this.getClass().getClassLoader().getResourceAsStream(resourcePath);

        if (in == null)
            throw new IOException("Unable to find resource " + classResource);

        // Find out the package that this class is in by looking for the index
        // of the last '/'
        originalName = classResource;
        originalPackage = originalName;
        int lastSlash = originalPackage.lastIndexOf("/");
        if (lastSlash > -1) {
            originalPackage = originalPackage.substring(0, lastSlash);
        }
        else {
            originalPackage = "";
        }

        // Read the class details from the InputStream
        byte[] buf = new byte[50000];
        int offset = 0;
        while (true) {
            if (offset == buf.length)
                buf = Arrays.copyOf(buf, buf.length * 2);
            int bytesRead = in.read(buf, offset, buf.length - offset);
            if (bytesRead == -1)
                break;
            offset += bytesRead;
        }

        // Copy out a byte array that precisely fills the class definition
        targetClass = new byte[offset];
        System.arraycopy(buf, 0, targetClass, 0, offset);

        // Find the spot in the class where the name was found. This corresponds directly
        // with the location of the value stored in the first constant array entry.
        // Technically, we should pack and unpack the constant array and update
        // one entry, but dont want to spend the time unless we really need it.
        byte[] searchArray = classResource.getBytes();

        // For each possible start point in the byte array, look for the the same
        // bytes as occupied by our class name
        for (int i = 0; i < targetClass.length; i++) {
            boolean match = true;
            for (int j = 0; j < searchArray.length; j++) {
                if (targetClass[i + j] != searchArray[j]) {
                    match = false;
                    break;
                }
            }
            if (match) {
                classnameIndex = i;
                break;
            }
        }
    }

    /**
     * Constructs a Class from the stored byte[] under the given name, caching the result.
     */
    public synchronized Class buildClass(String cn) {
        String classname;
        // With no package, cn is used as given and is not cleaned.
        if (originalPackage != null && originalPackage.length() > 0)
            classname = originalPackage + "/" + cleanName(cn);
        else
            classname = cn;

        // Save a back-ward name as the cache key
        StringBuffer sb = new StringBuffer(classname);
        String reverseClassname = sb.reverse().toString();

        // First check the cache to see if we have a class already
        Class c = cacheMap.get(reverseClassname);
        if (c != null)
            return c;

        logger.trace("MorphClassLoader building class: " + classname);

        // Size of the new class def is our class def plus the size difference between the names
        int nameDifference = classname.length() - originalName.length();
        byte[] buf = new byte[targetClass.length + nameDifference];

        // Get a byte representation of the new class name
        byte[] nameBuf = classname.getBytes();

        // Build the class definition in three chunks
        // First part is the raw bits from the stored array up to he constant
        // This doesn't contain any class specific information
        System.arraycopy(targetClass, 0, buf, 0, classnameIndex);

        // Change the length field in the data structure to the new class length
        // (the low byte of the UTF8 constant's length)
        buf[classnameIndex - 1] = (byte) classname.length();

        // Then the name. Since it is already a byte[], we can just take it
        System.arraycopy(nameBuf, 0, buf, classnameIndex, nameBuf.length);

        // Last part is the rest of the class again without specific info
        int offset = classnameIndex + originalName.length();
        int remainder = targetClass.length - offset;
        int bufOffset = classnameIndex + classname.length();
        System.arraycopy(targetClass, offset, buf, bufOffset, remainder);

        // The class name should be '.' separated, not '/' separated
        String expectedName = classname.replace('/', '.');

        // Build the class, update the cache and return
        c = defineClass(expectedName, buf, 0, buf.length);
        cacheMap.put(reverseClassname, c);
        return c;
    }

    /*
     * Mungs illegal characters in a string
     */
    private String cleanName(String s_in) {
        String s = s_in;
        // Truncated to 250 characters; characters invalid in a Java identifier become '_', so
        // "1a-b" becomes "_a_b".
        if (s.length() > 250)
            s = s.substring(0, 250);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (i == 0) {
                if (!Character.isJavaIdentifierStart(c))
                    c = '_';
            }
            else {
                if (!Character.isJavaIdentifierPart(c))
                    c = '_';
            }
            sb.append(c);
        }
        return sb.toString();
    }

}
