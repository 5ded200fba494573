package com.elratia.common.core.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.Base64;

/**
 * This class contains a set of static utility methods that provide a unified, reflective, recursive
 * way of serializing arbitrary XMLSerializable objects to XML Document objects.
 */
public abstract class XMLReflector
{

    private static final Logger logger = LogManager.getLogger(XMLReflector.class);

    /**
     * The classes that serialized data read from documents, packets and peers may hold: the JDK's, the
     * product's and its modules', jt400's, and those of the database drivers, whose exceptions travel as
     * causes. Any other class is rejected.
     */
    public static final ObjectInputFilter SERIALIZATION_FILTER = ObjectInputFilter.Config.createFilter(
            "java.**;javax.**;com.elratia.**;com.ibm.as400.**;org.postgresql.**;org.apache.commons.dbcp.*;!*");

    /**
     * Creates a "deep" copy of the object passed in by first serializing the object to a Document
     * and then deserializing the Document.
     * 
     * @param bean to be copied
     * @return a deeply-copied object
     */
    public static Object copy(XMLSerializable bean)
    {
        if (bean == null)
        {
            throw new NullPointerException("Cannot copy a null object.");
        }

        try
        {
            Document doc = writeObject(bean);
            return readObject(doc, bean.getClass().getClassLoader());
        }
        catch (Exception ex)
        {
            throw new RuntimeException("Unable to clone/copy " + bean.getClass().getName() + ": " + bean, ex);
        }
    }

    /**
     * Compare the XML representation of two objects to determine if they are identical or not.
     * 
     * @param obj1 the first XMLSerializable object
     * @param obj2 the second XMLSerializable object
     * @return true if both objects, when serialized to XML, produce identical representations
     */
    public static boolean isIdentical(XMLSerializable obj1, XMLSerializable obj2)
    {
        if (obj1 == null)
        {
            if (obj2 == null)
            {
                return true;
            }

            return false;
        }

        if (obj2 == null)
        {
            return false;
        }

        try
        {
            Document doc1 = writeObject(obj1);
            Document doc2 = writeObject(obj2);

            String s1 = XMLUtil.documentToString(doc1);
            String s2 = XMLUtil.documentToString(doc2);
            return s1.equals(s2);

        }
        catch (Exception e)
        {
            // Likely a serialization error on one or both of the objects; assume a mismatch
            return false;
        }
    }

    /**
     * Find a suitable method used to add an object to a collection.
     * 
     * @param theClass the Class to examine for methods
     * @param name the methods with this name or a variation thereof will be considered
     * @return a viable java.lang.reflect.Method object for adding an object to a collection
     */
    public static final Method findAddMethod(Class theClass, String name, Class paramClass)
    {
        if (name == null)
        {
            throw new NullPointerException("The method name passed in is null.");
        }

        if (theClass == null)
        {
            throw new NullPointerException("The Object Class passed in is null.");
        }

        if (paramClass == null)
        {
            throw new NullPointerException("The Param Class passed in is null.");
        }

        Method method = null;

        Class[] param = { paramClass };
        method = findMethod(theClass, "add" + name, param);
        if (method != null)
        {
            return method;
        }

        // Try removing an 's',etc.
        if (name.endsWith("s"))
        {
            String newName = "add" + name.substring(0, name.length() - 1);
            method = findMethod(theClass, newName, param);
            if (method != null)
            {
                return method;
            }
        }

        if (name.endsWith("es"))
        {
            String newName = "add" + name.substring(0, name.length() - 2);
            method = findMethod(theClass, newName, param);
            if (method != null)
            {
                return method;
            }
        }

        if (name.endsWith("ies"))
        {
            String newName = "add" + name.substring(0, name.length() - 3) + "y";
            method = findMethod(theClass, newName, param);
            if (method != null)
            {
                return method;
            }
        }

        // No method found!
        return null;
    }

    /**
     * Locate a given method by name in a given Class, even if the arguments are mixed primitive and
     * object types.
     * 
     * @param theClass the Class object to be explored
     * @param name the name of the method desired
     * @param args the method parameter array
     * @return a java.lang.reflect.Method object; returns null if a matching method wasn't found.
     */
    public static final Method findMethod(Class theClass, String name, Class[] args)
    {
        Method method = null;

        // Look for a method that has exactly the same method signature
        try
        {
            method = theClass.getMethod(name, args);
        }
        catch (Exception e)
        {
        }

        if (method == null)
        {
            // Look for a method that has the same NAME and the same number of arguments;
            // all the arguments must accept the actual arguments in the call.
            Method[] methodArray = theClass.getMethods();

            for (int i = 0; (i < methodArray.length && method == null); i++)
            {
                String aName = methodArray[i].getName();
                if (aName.equals(name))
                {
                    Class[] someArgs = methodArray[i].getParameterTypes();
                    if (someArgs.length == args.length)
                    {
                        boolean looksGood = true;
                        for (int j = 0; j < someArgs.length; j++)
                        {
                            if (!someArgs[j].isAssignableFrom(args[j]))
                            {
                                looksGood = false;
                                break;
                            }
                        }

                        if (looksGood)
                        {
                            method = methodArray[i];
                        }
                    }
                }
            }
        }

        if (method == null)
        {
            boolean retry = false;
            args = args.clone();
            // See if we can fool the Java Reflection API into using primitive types.
            for (int i = 0; i < args.length; i++)
            {
                if (args[i].equals(Boolean.class))
                {
                    args[i] = boolean.class;
                    retry = true;
                }

                if (args[i].equals(Byte.class))
                {
                    args[i] = byte.class;
                    retry = true;
                }

                if (args[i].equals(Character.class))
                {
                    args[i] = char.class;
                    retry = true;
                }

                if (args[i].equals(Double.class))
                {
                    args[i] = double.class;
                    retry = true;
                }

                if (args[i].equals(Float.class))
                {
                    args[i] = float.class;
                    retry = true;
                }

                if (args[i].equals(Integer.class))
                {
                    args[i] = int.class;
                    retry = true;
                }

                if (args[i].equals(Long.class))
                {
                    args[i] = long.class;
                    retry = true;
                }

                if (args[i].equals(Short.class))
                {
                    args[i] = short.class;
                    retry = true;
                }
            }

            if (retry)
            {
                try
                {
                    method = theClass.getMethod(name, args);
                }
                catch (Exception e)
                {
                }
            }
        }

        return method;
    }

    /**
     * Create and return a JAXP DOM object that contains a "settings" tree describing the Object's
     * binary data.
     * 
     * @param bean the XMLSerializable object
     * @return a document that contains the "settings" information describing the object. The
     *         "settings" tag contains a single "object" element; the object may contain nested
     *         "object" elements as appropriate to describe the bean.
     */
    public static Document writeObject(XMLSerializable bean) throws DOMException
    {
        return writeObject(bean, null);
    }

    /**
     * Writes out an object to XML and keeps a list of any problems that occur due while writing
     * object out.
     * 
     * @param bean the object to write out
     * @param errorList a list to contain Exceptions
     * @return a document that contains the "settings" information describing the object
     * @throws DOMException
     */
    public static Document writeObject(XMLSerializable bean, List<Throwable> errorList) throws DOMException
    {
        if (bean == null)
        {
            throw new NullPointerException("The bean passed in is null.");
        }

        DocumentBuilderFactory builder = DocumentBuilderFactory.newInstance();

        Document doc = null;
        try
        {
            doc = builder.newDocumentBuilder().newDocument();
        }
        catch (ParserConfigurationException ex)
        {
            throw new NullPointerException("The DocumentBuilder failed to return a new Document. " + ex.getClass().getName() + ": "
                    + ex.getMessage());
        }

        if (doc == null)
        {
            throw new NullPointerException("The DocumentBuilder returned a null Document. ");
        }

        Comment comment = doc.createComment(" Created at " + new Date() + " ");
        doc.appendChild(comment);

        Element rootElement = doc.createElement("settings");
        doc.appendChild(rootElement);

        Element objectElement = doc.createElement("object");
        objectElement.setAttribute("class", bean.getClass().getName());
        fillProperties(objectElement, bean, errorList);
        rootElement.appendChild(objectElement);

        return doc;
    }

    private static void fillPrimitiveArray(Object array, List<Object> list)
    {
        Class<?> arrayClass = array.getClass();
        if (!arrayClass.isArray())
        {
            throw new IllegalArgumentException("The class " + arrayClass.getName() + " is not an array.");
        }

        Class clazz = arrayClass.getComponentType();

        if (clazz.equals(boolean.class))
        {
            boolean[] values = (boolean[]) array;
            for (int i = 0; i < values.length; i++)
            {
                values[i] = ((Boolean) list.get(i)).booleanValue();
            }
        }
        else if (clazz.equals(byte.class))
        {
            byte[] values = (byte[]) array;
            for (int i = 0; i < values.length; i++)
            {
                values[i] = ((Byte) list.get(i)).byteValue();
            }
        }
        else if (clazz.equals(short.class))
        {
            short[] values = (short[]) array;
            for (int i = 0; i < values.length; i++)
            {
                values[i] = ((Short) list.get(i)).shortValue();
            }
        }
        else if (clazz.equals(char.class))
        {
            char[] values = (char[]) array;
            for (int i = 0; i < values.length; i++)
            {
                values[i] = ((Character) list.get(i)).charValue();
            }
        }
        else if (clazz.equals(int.class))
        {
            int[] values = (int[]) array;
            for (int i = 0; i < values.length; i++)
            {
                values[i] = ((Integer) list.get(i)).intValue();
            }
        }
        else if (clazz.equals(long.class))
        {
            long[] values = (long[]) array;
            for (int i = 0; i < values.length; i++)
            {
                values[i] = ((Long) list.get(i)).longValue();
            }
        }
        else if (clazz.equals(float.class))
        {
            float[] values = (float[]) array;
            for (int i = 0; i < values.length; i++)
            {
                values[i] = ((Float) list.get(i)).floatValue();
            }
        }
        else if (clazz.equals(double.class))
        {
            double[] values = (double[]) array;
            for (int i = 0; i < values.length; i++)
            {
                values[i] = ((Double) list.get(i)).doubleValue();
            }
        }
    }

    /**
     * Recursively fill the object based on the bean properties of the object.
     * 
     * @param propertyElement the element to contain the property information
     * @param bean the object to describe
     */
    private static void fillProperties(Element propertyElement, XMLSerializable bean, List<Throwable> errorList) throws DOMException
    {
        if (propertyElement == null)
        {
            throw new NullPointerException("The node passed in was null.");
        }

        if (bean == null)
        {
            throw new NullPointerException("The bean passed in was null.");
        }

        Document doc = propertyElement.getOwnerDocument();
        if (doc == null)
        {
            throw new NullPointerException("The Node that was passed in does not have a Document that owns the node.");
        }

        // Pick up the getter for each property
        Method[] methodArray = bean.getClass().getMethods();
        String[] badMethods = bean.doNotInvoke();
        List<String> badMethodList = null;

        if (badMethods != null)
        {
            badMethodList = Arrays.asList(badMethods);
        }

        for (int i = 0; i < methodArray.length; i++)
        {
            Method method = methodArray[i];

            // Don't reflect through static or non-public methods
            if (Modifier.isStatic(method.getModifiers()) || !Modifier.isPublic(method.getModifiers()))
            {
                continue;
            }

            String methodName = method.getName();

            if (badMethodList != null && badMethodList.contains(methodName))
            {
                continue;
            }

            Class[] paramArray = method.getParameterTypes();

            String propertyName = null;
            Object objectValue = null;

            if (methodName.startsWith("get") && methodName.length() > 3 && paramArray.length == 0)
            {
                // A get method exists on this object.

                // Avoid looking at any java class variables
                if (methodName.equals("getClass"))
                {
                    continue;
                }

                // Check the next character -- if it is an uppercase letter,
                // the setter/getter is derived from the property name.
                if (methodName.charAt(3) >= 'A' && methodName.charAt(3) <= 'Z')
                {
                    propertyName = methodName.substring(3);
                    try
                    {
                        objectValue = method.invoke(bean, (Object[]) null);
                    }
                    catch (InvocationTargetException ex)
                    {
                        logger.debug("", ex);
                        propertyName = null;
                        if (errorList != null)
                        {
                            errorList.add(ex.getCause());
                        }
                    }
                    catch (IllegalAccessException ex)
                    {
                        logger.debug("", ex);
                        propertyName = null;
                        if (errorList != null)
                        {
                            errorList.add(ex);
                        }
                    }
                }
            }

            if (propertyName != null && objectValue != null)
            {
                // A property is supposed to contain a value.
                Class<?> objectClass = objectValue.getClass();
                Element subElement = doc.createElement("property");
                subElement.setAttribute("name", propertyName);
                subElement.setAttribute("class", objectClass.getName());

                if (objectClass.isArray())
                {
                    // The object is an array...
                    Class entryClass = objectClass.getComponentType();
                    subElement.setAttribute("class", entryClass.getName());
                    subElement.setAttribute("type", "array");

                    // Handle each non-null element of this array
                    int length = Array.getLength(objectValue);
                    for (int j = 0; j < length; j++)
                    {
                        Object arrayIndex = Array.get(objectValue, j);
                        if (arrayIndex != null)
                        {
                            Element objectElement = serializeObjectToElement(doc, arrayIndex, errorList);

                            subElement.appendChild(objectElement);
                        }
                    }
                }
                else
                {

                    if (objectClass.isPrimitive() || objectClass.getName().startsWith("java.lang."))
                    {
                        // This is an intrinsic Java-supported "primitive" object
                        subElement.setAttribute("value", objectValue.toString());
                    }
                    else
                    {
                        Element objectElement = serializeObjectToElement(doc, objectValue, errorList);
                        subElement.appendChild(objectElement);

                    }
                }

                // Append the current subElement to the parent node.
                propertyElement.appendChild(subElement);
            }
        }
    }

    private static Element serializeObjectToElement(Document doc, Object objectValue, List<Throwable> errorList)
    {
        Class<?> objectClass = objectValue.getClass();

        Element objectElement = null;

        if (objectClass.isPrimitive() || objectClass.getName().startsWith("java.lang."))
        {
            objectElement = doc.createElement("object");
            objectElement.setAttribute("class", objectClass.getName());
            objectElement.setAttribute("value", objectValue.toString());
        }
        else
        {

            // This is not a primitive or standard Java object
            if (objectValue instanceof XMLSerializable)
            {
                objectElement = doc.createElement("object");
                objectElement.setAttribute("class", objectClass.getName());
                // Serialize this Object as XML properties
                fillProperties(objectElement, (XMLSerializable) objectValue, errorList);
            }
            else if (objectValue instanceof Serializable)
            {
                String szString = null;
                try
                {
                    szString = serializeSpecial((Serializable) objectValue);
                }
                catch (IOException ex)
                {
                    throw new RuntimeException("The object " + objectValue.getClass().getName() + " couldn't be serialized. ", ex);
                }
                objectElement = doc.createElement("sz-object");
                objectElement.setAttribute("class", objectClass.getName());
                objectElement.setAttribute("data", szString);
            }
            else
            {
                throw new RuntimeException("The object " + objectClass.getName()
                        + " does not implement XMLSerializable nor Serializable and cannot be saved.");
            }
        }

        return objectElement;
    }

    /**
     * Reads a Document that describes a Java object, creating the object from scratch.
     * 
     * @param doc the document that describes the object.
     * @return a Java Object completely described by the Document.
     */
    public static Object readObject(Document doc) throws Exception
    {
        return readObject(doc, null);
    }

    public static Object readObject(Document doc, ClassLoader cl) throws Exception
    {
        return fillObject(doc, null, cl);
    }

    /**
     * Reads a Document that describes a Java object, filling the object based on the reflection
     * information in the document, creating the components as necessary.
     * 
     * @param doc the document that describes the object.
     * @return a Java Object completely described by the Document.
     * @exception Exception if fillObject can't recreate the original object
     */
    private static Object fillObject(Document doc, Object obj, ClassLoader cl) throws Exception
    {
        if (doc == null)
        {
            throw new NullPointerException("The doc passed in was null.");
        }

        Element rootElement = doc.getDocumentElement();

        if (rootElement == null)
        {
            return null;
        }

        String tag = rootElement.getNodeName();

        if (!"settings".equals(tag))
        {
            throw new RuntimeException("The first tag in the Document was " + tag + "; expected 'settings'");
        }

        Node aNode;
        for (aNode = rootElement.getFirstChild(); (aNode != null && !(aNode instanceof Element)); aNode = aNode.getNextSibling())
        {
            ;
        }

        if (aNode == null)
        {
            throw new RuntimeException("Unable to find a \"properties\" tag within the settings.");
        }

        tag = aNode.getNodeName();

        if (!"object".equals(tag))
        {
            throw new RuntimeException("The second tag in the Document was " + tag + "; expected 'object'");
        }

        Object workObj = obj;
        if (workObj == null)
        {
            workObj = createObject((Element) aNode, cl);
        }
        else
        {
            restoreProperties(workObj, (Element) aNode, cl);
        }

        return workObj;
    }

    /**
     * Creates a Java object based on describing Element
     * 
     * @param element the element containing the object description; must be an "object" or "sz-object" tag
     * @return a Java object based on the tag
     */
    protected static Object createObject(Element element, ClassLoader cl) throws Exception
    {
        if (element == null)
        {
            throw new NullPointerException("The Element passed in was null.");
        }

        String nodeName = element.getNodeName();

        if (nodeName.equals("object"))
        {
            return createRegularObject(element, cl);
        }
        else if (nodeName.equals("sz-object"))
        {
            return createSpecialObject(element);
        }
        else
        {
            throw new IllegalArgumentException("The element tag " + nodeName + " is not recognized.");
        }
    }

    private static Object createRegularObject(Element element, ClassLoader cl) throws Exception
    {
        if (element == null)
        {
            throw new NullPointerException("The Element passed in was null.");
        }

        if (!element.getNodeName().equals("object"))
        {
            throw new IllegalArgumentException("The element must be an 'object' tag. The element passed in was a '"
                    + element.getNodeName() + "' tag.");
        }

        String classname = element.getAttribute("class");

        if (classname == null)
        {
            throw new NullPointerException("The tag " + element.getNodeName()
                    + " did not specify the 'class' of the object to be restored.");
        }

        String value = null;

        if (element.hasAttribute("value"))
        {
            value = element.getAttribute("value");
        }

        Object obj = null;

        if (value == null)
        {
            Class objectClass = null;

            objectClass = loadClass(classname, cl);

            obj = objectClass.newInstance();

            restoreProperties(obj, element, cl);
        }
        else
        {
            obj = createSingleObject(classname, value, cl);
        }

        return obj;
    }

    private static Object createSpecialObject(Element element) throws Exception
    {
        if (element == null)
        {
            throw new NullPointerException("The Element passed in was null.");
        }

        if (!element.getNodeName().equals("sz-object"))
        {
            throw new IllegalArgumentException("The element must be a 'sz-object' tag. The element passed in was a '"
                    + element.getNodeName() + "' tag.");
        }

        String value = null;

        if (element.hasAttribute("data"))
        {
            value = element.getAttribute("data");
        }

        if (value != null && value.length() != 0)
        {
            byte[] buf = Base64.getMimeDecoder().decode(value);

            ByteArrayInputStream bin = new ByteArrayInputStream(buf);
            ObjectInputStream oin = new ObjectInputStream(bin);
            oin.setObjectInputFilter(SERIALIZATION_FILTER);

            try
            {
                return oin.readObject();
            }
            finally
            {
                oin.close();
                bin.close();
            }
        }

        throw new NullPointerException("The 'data' field for a 'sz-object' tag is missing or empty.");
    }

    /**
     * Restores bean properties based on the describing element.
     * 
     * @param obj the object to update
     * @param element a "object" element that describes bean properties
     */
    protected static void restoreProperties(Object obj, Element element, ClassLoader cl) throws Exception
    {
        if (obj == null)
        {
            throw new NullPointerException("The Object passed in was null.");
        }

        if (element == null)
        {
            throw new NullPointerException("The Element passed in was null.");
        }

        if (!element.getNodeName().equals("object"))
        {
            throw new IllegalArgumentException("The element must be an 'object' tag. The element passed in was a '"
                    + element.getNodeName() + "' tag.");
        }

        NodeList nodeList = element.getChildNodes();

        for (int i = 0; i < nodeList.getLength(); i++)
        {

            Node aNode = nodeList.item(i);

            if (!(aNode instanceof Element))
            {
                continue;
            }

            Element propertyElement = (Element) aNode;

            // Process a "property" contained within this tag
            if ("property".equals(propertyElement.getNodeName()))
            {
                Object propertyObject = null;

                // Acquire the name of this property
                String name = propertyElement.getAttribute("name");
                if (name == null || name.length() == 0)
                {
                    throw new NullPointerException("Encountered a 'property' tag that failed to include a 'name' attribute.");
                }

                // Acquire the class of this property
                String classname = propertyElement.getAttribute("class");
                if (classname == null || classname.length() == 0)
                {
                    throw new NullPointerException("Encountered a 'property' tag that failed to include a 'class' attribute.");
                }

                // See if this property tag has a "value" field
                String value = null;

                if (propertyElement.hasAttribute("value"))
                {
                    value = propertyElement.getAttribute("value");
                }

                // Check for a "type" field -- some types (like array) have special handling
                String type = null;
                if (propertyElement.hasAttribute("type"))
                {
                    type = propertyElement.getAttribute("type");
                }

                if (type == null)
                {
                    // Family of "simple" properties

                    // If the property has a value associated with it,
                    // derive the associated object via reflection from that value
                    // (through a constructor taking the String, for example).
                    if (value != null)
                    {
                        // Object has value associated with it
                        propertyObject = createSingleObject(classname, value, cl);
                    }
                    else
                    {
                        // The property object is defined by an element.
                        // Examine the current property element; its first child element is
                        // the actual property object.
                        Node childNode;
                        for (childNode = propertyElement.getFirstChild(); (childNode != null && !(childNode instanceof Element)); childNode = childNode
                                .getNextSibling())
                        {
                            ;
                        }
                        Element child = (Element) childNode;
                        if (child != null)
                        {
                            propertyObject = createObject(child, cl);
                        }
                    }

                    if (propertyObject != null)
                    {
                        // Update the object with the specified property
                        Class paramClass = loadClass(classname, cl);

                        Method method = findMethod(obj.getClass(), "set" + name, new Class[] { paramClass });
                        if (method == null)
                        {
                            throw new RuntimeException("The class " + obj.getClass().getName() + " does not contain a method set" + name + "("
                                    + propertyObject.getClass().getName() + ")");
                        }

                        // Call the property setter on our object, passing our property object
                        method.invoke(obj, propertyObject);
                    }

                }
                else if (type.equals("array"))
                {
                    Class paramClass = loadClass(classname, cl);

                    Method method = findMethod(obj.getClass(), "set" + name, new Class[] { makeArrayClass(paramClass) });
                    boolean useAdder = false;
                    if (method == null)
                    {
                        method = findAddMethod(obj.getClass(), name, paramClass);
                        if (method != null)
                        {
                            useAdder = true;
                        }
                    }

                    if (method == null)
                    {
                        throw new RuntimeException("The class " + obj.getClass().getName() + " does not contain a method to set/add " + name
                                + " for objects " + classname);
                    }

                    ArrayList<Object> list = new ArrayList<Object>();

                    // Acquire each "object" element within this array property
                    NodeList objectNodeList = propertyElement.getChildNodes();
                    int length = objectNodeList.getLength();

                    for (int j = 0; j < length; j++)
                    {
                        Node childNode = objectNodeList.item(j);

                        if (!(childNode instanceof Element))
                        {
                            continue;
                        }

                        Element objectElement = (Element) childNode;

                        if ("object".equals(objectElement.getNodeName())
                                || "sz-object".equals(objectElement.getNodeName()))
                        {

                            Object paramObject = createObject(objectElement, cl);

                            if (paramObject != null)
                            {
                                if (useAdder)
                                {
                                    method.invoke(obj, paramObject);
                                }
                                else
                                {
                                    list.add(paramObject);
                                }
                            }
                        }
                    }

                    if (!useAdder && list.size() > 0)
                    {
                        Object theArray = Array.newInstance(paramClass, list.size());

                        try
                        {
                            Object[] objectArray = (Object[]) theArray;
                            list.toArray(objectArray);
                            // replace the list with an actual array
                            theArray = objectArray;
                        }
                        catch (ClassCastException ex)
                        {
                            // Must be a primitive array
                            fillPrimitiveArray(theArray, list);
                        }

                        method.invoke(obj, theArray);
                    }
                }
                else
                {
                    // Hmmm... We have encountered a type we don't know how to handle
                    throw new RuntimeException("A 'property' element has a 'type' attribute set to " + type
                            + ". This type is not recognized.");
                }
            }
        }
    }

    /**
     * Create and return an object based on a class name and value.
     * 
     * @param theClass the Class of the object to be created
     * @param value the textual value of the object
     * @exception Exception if the object can't be created
     */
    protected static Object createSingleObject(Class theClass, String value) throws Exception
    {
        Class localClass = theClass;

        if (localClass == null)
        {
            throw new NullPointerException("The Class passed in is null.");
        }

        Object obj = null;
        if (localClass.equals(boolean.class))
        {
            localClass = Boolean.class;
        }

        if (localClass.equals(byte.class))
        {
            localClass = Byte.class;
        }

        if (localClass.equals(char.class))
        {
            localClass = Character.class;
        }

        if (localClass.equals(double.class))
        {
            localClass = Double.class;
        }

        if (localClass.equals(float.class))
        {
            localClass = Float.class;
        }

        if (localClass.equals(int.class))
        {
            localClass = Integer.class;
        }

        if (localClass.equals(long.class))
        {
            localClass = Long.class;
        }

        if (localClass.equals(short.class))
        {
            localClass = Short.class;
        }

        if (value == null || value.length() == 0)
        {
            // null value associated with this class.
            obj = localClass.newInstance();
        }
        else
        {
            // The object we have here has a string value associated with it.
            // If we can find a constructor that takes a string, use it.
            Constructor constructor = null;
            try
            {
                if (localClass.equals(Character.class))
                {
                    constructor = localClass.getDeclaredConstructor(new Class[] { char.class });
                    obj = constructor.newInstance(new Object[] { new Character(value.charAt(0)) });
                }
                else
                {
                    constructor = localClass.getDeclaredConstructor(new Class[] { String.class });
                    obj = constructor.newInstance(new Object[] { value });
                }
            }
            catch (NoSuchMethodException ex)
            {
                String message = "Can't reconstruct object " + localClass.getName() + " with value " + value
                        + " because the class doesn't have a constructor that takes a single String argument.";
                logger.debug(message, ex);
                throw new RuntimeException(message);
            }
        }

        return obj;
    }

    protected static Object createSingleObject(String classname, String value, ClassLoader cl) throws Exception
    {
        if (classname == null)
        {
            throw new NullPointerException("The classname passed in is null.");
        }

        Class theClass = loadClass(classname, cl);

        return createSingleObject(theClass, value);
    }

    protected static Class loadClass(String classname, ClassLoader cl) throws ClassNotFoundException
    {
        if (classname.equals("boolean"))
        {
            return boolean.class;
        }

        if (classname.equals("byte"))
        {
            return byte.class;
        }

        if (classname.equals("char"))
        {
            return char.class;
        }

        if (classname.equals("double"))
        {
            return double.class;
        }

        if (classname.equals("float"))
        {
            return float.class;
        }

        if (classname.equals("int"))
        {
            return int.class;
        }

        if (classname.equals("long"))
        {
            return long.class;
        }

        if (classname.equals("short"))
        {
            return short.class;
        }

        if (cl != null)
        {
            try
            {
                return cl.loadClass(classname);
            }
            catch (Throwable t)
            {

                // Ignored, wil try using standard impl
            }
        }

        return Class.forName(classname);
    }

    /**
     * Serialize the specified Serializable to a base64 String.
     * 
     * @param o a Serializable
     * @return the String for the encoded object.
     */
    private static String serializeSpecial(Serializable o) throws IOException
    {
        // Write the object as a Serializable, encode into base64.
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bout);

        oos.writeObject(o);
        oos.close();
        String base64 = Base64.getEncoder().encodeToString(bout.toByteArray());

        base64 = base64.replaceAll("[\r\n]", "");

        return base64;
    }

    /**
     * Return an array class of the matching primitive type. If we give the Java Reflection API an
     * "Integer" array as the parameter, it won't find the "int" array method. Let's help it out.
     */
    private static Class makeArrayClass(Class clazz)
    {
        if (clazz.equals(boolean.class))
        {
            return boolean[].class;
        }

        if (clazz.equals(byte.class))
        {
            return byte[].class;
        }

        if (clazz.equals(short.class))
        {
            return short[].class;
        }

        if (clazz.equals(char.class))
        {
            return char[].class;
        }

        if (clazz.equals(int.class))
        {
            return int[].class;
        }

        if (clazz.equals(long.class))
        {
            return long[].class;
        }

        if (clazz.equals(float.class))
        {
            return float[].class;
        }

        if (clazz.equals(double.class))
        {
            return double[].class;
        }

        // Hmm - no primitive
        Object[] array = (Object[]) Array.newInstance(clazz, 0);

        return array.getClass();
    }
}
