/*
 * Reflectively serializes an object's instance fields through a native library that is loaded when
 * the class is first used. findFieldMap caches, per class loader and class, every non-static,
 * non-transient field up the superclass chain by name. writeObject and readObject use a stream of
 * records, each a UTF field name, a type-tag byte and the value, ended by an empty name.
 * copyFieldsToMap, copyStreamToMap, copyMapToObject and writeMapToStream move the same data
 * through a name-keyed map. In that map, a companion PRIMITIVE_KEY entry marks values that came
 * from primitive fields, so they are written back with primitive tags.
 */
package com.elratia.common.core.util;

import com.elratia.common.core.busobj.VersionedObject;

import java.io.File;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Only static members and a private constructor. The static initializer loads the native library.
 * If every name fails, the first use of the class rethrows that UnsatisfiedLinkError, and later
 * uses fail with NoClassDefFoundError.
 */
public class NativeSz
{
    // Logger
    private static final Logger logger = LogManager.getLogger(NativeSz.class);

    // Name of native library.
    public static final String LIBRARY_NAME;
    /**
     * Prefix for flag keys in a field map. The entry PRIMITIVE_KEY + name, with a null value,
     * marks that name as coming from a primitive field. Java field names cannot contain a dot or a
     * space, so a flag key never equals a real field name. writeMapToStream skips every key that
     * starts with this prefix.
     */
    public static final String PRIMITIVE_KEY = ". .";

    /**
     * Maps ClassLoader to (Class to (field name to Field)). Keying by loader keeps same-named
     * classes from different loaders apart, and HashMap accepts the null bootstrap loader as a
     * key. Access is guarded by synchronizing on this map itself.
     */
    private static HashMap classloaderCache;
    
    /**
     * Type tags that follow each field name in the stream. Tag 0 means the value was written with
     * writeObject. Tags 1 to 8 mean a raw primitive of that type follows.
     */
    public final static byte OBJECT_FIELD = 0x00;
    public final static byte BOOLEAN_FIELD = 0x01;
    /**
     * The negative WRAPPED tags are never written by the writers here. readObject switches to one
     * of them when an object record holds a box for a locally primitive field, so the box is
     * handled on the primitive case path.
     */
    public final static byte WRAPPED_BOOLEAN_FIELD = -1;

    public final static byte BYTE_FIELD = 0x02;
    public final static byte WRAPPED_BYTE_FIELD = -2;

    public final static byte SHORT_FIELD = 0x03;
    public final static byte WRAPPED_SHORT_FIELD = -3;

    public final static byte CHARACTER_FIELD = 0x04;
    public final static byte WRAPPED_CHARACTER_FIELD = -4;

    public final static byte INTEGER_FIELD = 0x05;
    public final static byte WRAPPED_INTEGER_FIELD = -5;

    public final static byte LONG_FIELD = 0x06;
    public final static byte WRAPPED_LONG_FIELD = -6;

    public final static byte FLOAT_FIELD = 0x07;
    public final static byte WRAPPED_FLOAT_FIELD = -7;

    public final static byte DOUBLE_FIELD = 0x08;
    public final static byte WRAPPED_DOUBLE_FIELD = -8;

    // Static initializer.
    static {
        // Base library name. System.loadLibrary turns it into the platform file name, for example
        // libnativeSz.so on Linux.
        String name = "nativeSz";

        // On OpenVMS the base name is all lowercase.
        if ("OpenVMS".equals(System.getProperty("os.name")))
        {
            System.out.println("Using OpenVMS.");

            name = "nativesz";
        }
        // LIBRARY_NAME is a blank final, so it must be assigned here before loadNativeLibraryImpl
        // builds names from it.
        LIBRARY_NAME = name;

        // The cache is created before the load attempt. Static initializers run in textual order,
        // and the logger declared above is already set when the loader logs; moving that
        // declaration below this block would leave it null.
        classloaderCache = new HashMap();

        // Load the native code.
        loadNativeLibraryImpl();
    }

    // Constructor.
    private NativeSz() {
        // Private so no instantiation.
    }

    // Internal method to try to actually load the library.  Throws an
    // UnsatisfiedLinkError if it can't be loaded.
    private static void loadNativeLibraryImpl() throws UnsatisfiedLinkError {
        // Names are tried in order. For example, with sun.arch.data.model "64" and
        // java.specification.version "11", the order is nativeSz, nativeSz64_j11, nativeSz64,
        // nativeSz_j11. If a property is missing or empty, the variants that use it are left out,
        // but the plain name is always tried.
        ArrayList<String> nameList = new ArrayList<String>();

        nameList.add(LIBRARY_NAME);
        String javaVersion = System.getProperty("java.specification.version");
        String bitDepth = System.getProperty("sun.arch.data.model");

        if (bitDepth != null  &&  bitDepth.length() > 0) {
            if (javaVersion != null  &&  javaVersion.length() > 0) {
                nameList.add(LIBRARY_NAME + bitDepth + "_j" + javaVersion);
            }
            nameList.add(LIBRARY_NAME + bitDepth);
        }

        if (javaVersion != null  &&  javaVersion.length() > 0) {
            nameList.add(LIBRARY_NAME + "_j" + javaVersion);
        }

        UnsatisfiedLinkError theErr = null;

        // The first name that loads ends the method, so later variants are never tried.
        for (String name : nameList) {
            try {
                System.loadLibrary(name);
                return;
            } catch (UnsatisfiedLinkError err) {
                // Every failure is recorded, including ones followed by a successful load, so
                // NativeSzInfo can hold errors even when the library loaded.
                NativeSzInfo.addFailure(err);
                // A message containing "already loaded in another classloader" makes the method
                // return as if it had loaded, with no error thrown.
                String theirMessage = err.getMessage();

                // This name could not load.  But was it already loaded in another classloader,
                // which is GOOD?
                if (theirMessage.indexOf("already loaded in another classloader") > 0) {
                    // Yup.  That's fine.  Done.
                    return;
                }

                if (logger.isTraceEnabled()) {
                    logger.trace("Unable to load native library " + name, err);
                }
                // Only the last failure is kept for the report. The earlier ones are available
                // through NativeSzInfo.
                theErr = err;
            }
        }

        // The list always holds at least one name, and each pass either returns or sets theErr. So
        // theErr is never null by the time the loop ends.
        if (theErr != null) {
            // Nope.  Unable to load.
            printAndThrow(theErr);
        }
    }

    // Internal method to print an error to the log and system err, then rethrow it.
    private static void printAndThrow(UnsatisfiedLinkError err) throws UnsatisfiedLinkError {
        // The message lists the base name and the system properties that decide which variant
        // names are tried, plus the search path, to help find why none loaded.
        File f = new File(".");

        String message = "Unable to load library: " + LIBRARY_NAME +
            "\nCurrent working dir: " + f.getAbsolutePath() +
            "\njava.library.path: " + System.getProperty("java.library.path") +
            "\nos.arch: " + System.getProperty("os.arch") +
            "\nos.name: " + System.getProperty("os.name") +
            "\nos.version: " + System.getProperty("os.version") +
            "\nsun.arch.data.model: " + System.getProperty("sun.arch.data.model") +
            "\njava.specification.version: " + System.getProperty("java.specification.version");
        
        logger.fatal(message, err);

        System.err.println(message);

        // The same error object is rethrown, so it propagates out of the static initializer
        // unchanged.
        throw err;
    }

    /**
     * Returns the class map for a loader, creating and caching an empty one on first request. The
     * lock covers only the lookup and insert. Callers synchronize on the returned map before
     * reading or changing it.
     */
    private static Map findClassMap(ClassLoader cl) {
        Map classMap = null;

        synchronized (classloaderCache) {
            classMap = (Map) classloaderCache.get(cl);
            if (classMap == null) {
                classMap = new HashMap();
                classloaderCache.put(cl, classMap);
            }
        }

        return classMap;
    }

    /**
     * Returns the name-to-Field map for clazz, building it on first use. It walks from clazz up to
     * Object and takes declared fields, skipping static and transient ones. A field name declared
     * at two levels of the hierarchy fails the whole class with NotSerializableException. If clazz
     * is Object, the map is empty.
     */
    private static Map findFieldMap(Class clazz) throws IOException {
        Map classMap = findClassMap(clazz.getClassLoader());
        Map fieldMap = null;

        // Holding the lock while building keeps other threads from building the same map at once.
        // The map is put into the cache only after it is filled.
        synchronized (classMap) {
            fieldMap = (Map) classMap.get(clazz);

            if (fieldMap == null) {

                fieldMap = new HashMap();
                // The map is cached only once it is filled. If a duplicate name throws below,
                // nothing is cached, and later calls throw again.

                for (Class currentClazz = clazz; currentClazz != Object.class; currentClazz = currentClazz.getSuperclass()) {

                    // getDeclaredFields includes private fields. No setAccessible call is made
                    // here; values are read and written only through the native accessors.
                    Field[] fields = currentClazz.getDeclaredFields();

                    for (int j = 0; j < fields.length; j++) {
                        Field field = fields[j];

                        int modifiers = field.getModifiers();
                        if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) {
                            continue;
                        }

                        // see if we already have a field by this name
                        if (fieldMap.get(field.getName()) != null) {
                            Field dupField = (Field) fieldMap.get(field.getName());
                            String oldClass = dupField.getDeclaringClass().getName();
                            String newClass = field.getDeclaringClass().getName();
                            // For example, if B extends A and both declare id, the walk sees B's
                            // field first, so the message reads "defined both in B and A". The map
                            // is not cached, so every later call for B throws the same way.
                            throw new NotSerializableException("The field '" + field.getName() + "' is defined both in " + oldClass + " and " + newClass);
                        }
                        fieldMap.put(field.getName(), field);
                    }
                }
                classMap.put(clazz, fieldMap);
            }
        }

        return fieldMap;
    }

    private static Field[] findFieldsForClass(Class clazz) throws IOException {
        // Get a map of the fields to their names, so we can later quickly determine
        // if an inherited class contains a field name used in a super class.
        Map fieldMap = findFieldMap(clazz);

        // Now that we know the full field list, build an array.
        Collection collection = fieldMap.values();
        // The array follows HashMap iteration order, not declaration order. Readers match fields
        // by name, so stream order does not matter.
        Field[] array = new Field[collection.size()];
        collection.toArray(array);
        return array;
    }

    /**
     * Reads records in the writeObject format into a map without needing a target object.
     * Primitive-tagged values are boxed, and object values are taken as read. This method adds no
     * PRIMITIVE_KEY entries itself. A negative or unknown tag throws IOException, possibly after
     * earlier fields were already put into the map.
     */
    public static void copyStreamToMap(ObjectInput in, VersionedObject.ObjectFieldMap map) throws IOException, ClassNotFoundException {
        ValidationHelper.checkForNull("Object Input", in);
        ValidationHelper.checkForNull("Object Field Map", map);

        while (true) {
            // Read a field name.  If the field name is zero-length, we're done.
            String fieldName = in.readUTF();

            // No field can have an empty name, so the empty string is an unambiguous terminator.
            if (fieldName.length() == 0) {
                break;
            }

            // Find out what the field type is.
            byte fieldType = in.readByte();

            // Special processing, let readObject handle it.
            Object value = null;
            // Each case reads exactly the bytes its tag's writer produced, which keeps the stream
            // aligned for the next record.
            switch (fieldType) {
                case OBJECT_FIELD:
                    value = in.readObject();
                    break;
                case BOOLEAN_FIELD:
                    value = new Boolean(in.readBoolean());
                    break;
                case BYTE_FIELD:
                    value = new Byte(in.readByte());
                    break;
                case SHORT_FIELD:
                    value = new Short(in.readShort());
                    break;
                case CHARACTER_FIELD:
                    value = new Character(in.readChar());
                    break;
                case INTEGER_FIELD:
                    value = new Integer(in.readInt());
                    break;
                case LONG_FIELD:
                    value = new Long(in.readLong());
                    break;
                case FLOAT_FIELD:
                    value = new Float(in.readFloat());
                    break;
                case DOUBLE_FIELD:
                    value = new Double(in.readDouble());
                    break;
                default:
                    // Unknown field type...
                    throw new IOException("Unknown field type: " + fieldType);
            }

            // If a name appears twice in the stream, the later value replaces the earlier one.
            map.put(fieldName, value);
        }
    }

    /**
     * Snapshots every serializable field of obj into the map, boxing primitive values. For
     * example, an int field count holding 5 produces "count" to Integer 5 plus the flag entry
     * PRIMITIVE_KEY + "count" to null. An Integer-typed field holding 5 produces only "count", so
     * the two cases can be told apart later.
     */
    public static void copyFieldsToMap(Object obj, VersionedObject.ObjectFieldMap map) throws IOException {
        ValidationHelper.checkForNull("Object", obj);
        ValidationHelper.checkForNull("Object Field Map", map);

        Field[] array = findFieldsForClass(obj.getClass());

        for (int i = 0; i < array.length; i++) {
            Field field = array[i];
            Class clazz = field.getType();
            String fieldName = field.getName();
            Object value = null;
            boolean wasPrimitive = false;

            if (clazz.equals(Boolean.TYPE)) {
                value = new Boolean(getBooleanField(field, obj));
                wasPrimitive = true;
            } else if (clazz.equals(Byte.TYPE)) {
                value = new Byte(getByteField(field, obj));
                wasPrimitive = true;
            } else if (clazz.equals(Short.TYPE)) {
                value = new Short(getShortField(field, obj));
                wasPrimitive = true;
            } else if (clazz.equals(Character.TYPE)) {
                value = new Character(getCharField(field, obj));
                wasPrimitive = true;
            } else if (clazz.equals(Integer.TYPE)) {
                value = new Integer(getIntField(field, obj));
                wasPrimitive = true;
            } else if (clazz.equals(Long.TYPE)) {
                value = new Long(getLongField(field, obj));
                wasPrimitive = true;
            } else if (clazz.equals(Float.TYPE)) {
                value = new Float(getFloatField(field, obj));
                wasPrimitive = true;
            } else if (clazz.equals(Double.TYPE)) {
                value = new Double(getDoubleField(field, obj));
                wasPrimitive = true;
            } else {
                // Reference fields, including boxed wrapper types, are stored as they are, and may
                // be null.
                value = getObjectField(field, obj);
            }

            map.put(fieldName, value);

    // If this was a primitive, then there are always two entries.
    // The first is the actual data and the second the fact that
    // this field is a primitive.  Done because Integer, Double,
    // etc. objects use the primitive types, but they can also be
    // put into objects (via setObjectField).

            if (wasPrimitive) {
                map.put(PRIMITIVE_KEY + fieldName, null);
            }
        }
    }

    /**
     * Applies map entries to target by name. Entries with no matching local field are ignored, and
     * flag keys always fall into that case. For a primitive field, a null value sets zero or
     * false. A non-null value must be exactly the matching box: an Integer for a long field throws
     * ClassCastException.
     */
    public static void copyMapToObject(Map map, Object target) throws IOException {
        ValidationHelper.checkForNull("Field Map", map);
        ValidationHelper.checkForNull("Target", target);

        Map fieldMap = findFieldMap(target.getClass());

        Iterator iterator = map.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();

            String fieldName = (String) entry.getKey();
            Object value = entry.getValue();

            // A field may exist in the map but not in the target class, for example after a field
            // was removed from the class.
            Field field = (Field) fieldMap.get(fieldName);

            if (field == null) {
                // Field doesn't exist in target class.
                continue;
            }

            Class clazz = field.getType();

            if (clazz.equals(Boolean.TYPE)) {
                // A missing or null value leaves the default false rather than failing.
                boolean v = false;

                if (value != null) {
                    v = ((Boolean) value).booleanValue();
                }

                setBooleanField(field, target, v);
            } else if (clazz.equals(Byte.TYPE)) {
                // The remaining primitive branches follow the same pattern as boolean: they
                // default to zero when the value is null and otherwise unbox with a cast that
                // requires that exact wrapper type.
                byte v = 0;

                if (value != null) {
                    v = ((Byte) value).byteValue();
                }

                setByteField(field, target, v);
            } else if (clazz.equals(Short.TYPE)) {
                short v = 0;

                if (value != null) {
                    v = ((Short) value).shortValue();
                }

                setShortField(field, target, v);
            } else if (clazz.equals(Character.TYPE)) {
                char v = 0;

                if (value != null) {
                    v = ((Character) value).charValue();
                }

                setCharField(field, target, v);
            } else if (clazz.equals(Integer.TYPE)) {
                int v = 0;

                if (value != null) {
                    v = ((Integer) value).intValue();
                }

                setIntField(field, target, v);
            } else if (clazz.equals(Long.TYPE)) {
                long v = 0;

                if (value != null) {
                    v = ((Long) value).longValue();
                }

                setLongField(field, target, v);
            } else if (clazz.equals(Float.TYPE)) {
                float v = 0;

                if (value != null) {
                    v = ((Float) value).floatValue();
                }

                setFloatField(field, target, v);
            } else if (clazz.equals(Double.TYPE)) {
                double v = 0;

                if (value != null) {
                    v = ((Double) value).doubleValue();
                }

                setDoubleField(field, target, v);
            } else {
                // An object of some sort.
                setObjectField(field, target, value);
            }
        }
    }

    /**
     * Reads records written by writeObject or writeMapToStream and sets matching fields on obj.
     * Each record's value is always consumed, even when obj has no field of that name, so the
     * stream stays aligned. A primitive record whose type differs from the local field's type
     * throws IOException, and any fields set before that keep their new values.
     */
    public static void readObject(ObjectInput in, Object obj) throws IOException, ClassNotFoundException {
        if (in == null) {
            throw new NullPointerException("ObjectInput is null.");
        }
        if (obj == null) {
            throw new NullPointerException("Object is null.");
        }

        Map fieldMap = findFieldMap(obj.getClass());

        while (true) {
            // Read a field name.  If the field name is zero-length, we're done.
            String fieldName = in.readUTF();
            if (fieldName.length() == 0) {
                break;
            }

            // field is null for names the stream has but the local class lacks. clazz stays null
            // in that case and is used only when field is non-null.
            Field field = (Field) fieldMap.get(fieldName);
            Class clazz = null;
            if (field != null) {
                clazz = field.getType();
            }

            // Find out what the field type is.
            byte fieldType = in.readByte();

            // Special processing, let readObject handle it.
            Object value = null;
            if (fieldType == OBJECT_FIELD) {
                // The object value is read first, because the retagging below depends on its
                // runtime type.
                value = in.readObject();

                // Only a boxed value for a field that is primitive locally is moved; a boxed
                // value for a local object field stays on the object path.
                if (clazz != null && clazz.isPrimitive() && value instanceof java.lang.Boolean) {
                    // For example, writeMapToStream writes an unflagged Integer 5 for "count" as
                    // tag 0. If local count is an int, the tag becomes WRAPPED_INTEGER_FIELD and
                    // the int case uses the box without reading more bytes. If local count is a
                    // long, the same retagging leads to "stream is int, local class is long".
                    fieldType = WRAPPED_BOOLEAN_FIELD;
                }
                if (clazz != null && clazz.isPrimitive() && value instanceof java.lang.Byte) {
                    fieldType = WRAPPED_BYTE_FIELD;
                }
                if (clazz != null && clazz.isPrimitive() && value instanceof java.lang.Short) {
                    fieldType = WRAPPED_SHORT_FIELD;
                }
                if (clazz != null && clazz.isPrimitive() && value instanceof java.lang.Character) {
                    fieldType = WRAPPED_CHARACTER_FIELD;
                }
                if (clazz != null && clazz.isPrimitive() && value instanceof java.lang.Integer) {
                    fieldType = WRAPPED_INTEGER_FIELD;
                }
                if (clazz != null && clazz.isPrimitive() && value instanceof java.lang.Long) {
                    fieldType = WRAPPED_LONG_FIELD;
                }
                if (clazz != null && clazz.isPrimitive() && value instanceof java.lang.Float) {
                    fieldType = WRAPPED_FLOAT_FIELD;
                }
                if (clazz != null && clazz.isPrimitive() && value instanceof java.lang.Double) {
                    fieldType = WRAPPED_DOUBLE_FIELD;
                }
            }

            // Each type pairs its WRAPPED and plain tags. A positive tag reads the raw value from
            // the stream now, while a negative tag unboxes the object that was already read.
            switch (fieldType) {
                case OBJECT_FIELD:
                    if (field != null) {
                        setObjectField(field, obj, value);
                    }
                    break;
                case WRAPPED_BOOLEAN_FIELD:
                case BOOLEAN_FIELD:
                    boolean z;
                    // The read happens before the field check, so the value's bytes are consumed
                    // even for unknown fields.
                    if (fieldType == BOOLEAN_FIELD) {
                        z = in.readBoolean();
                    } else {
                        z = ((Boolean) value).booleanValue();
                    }
                    if (field != null) {
                        if (clazz.equals(Boolean.TYPE)) {
                            setBooleanField(field, obj, z);
                        } else {
                            // clazz is non-null here because field is non-null, so getName cannot
                            // fail.
                            throw new IOException("Field " + fieldName + " in the stream is boolean, local class is " + clazz.getName());
                        }
                    }
                    break;
                case WRAPPED_BYTE_FIELD:
                case BYTE_FIELD:
                    byte b;
                    if (fieldType == BYTE_FIELD) {
                        b = in.readByte();
                    } else {
                        b = ((Byte) value).byteValue();
                    }
                    if (field != null) {
                        if (clazz.equals(Byte.TYPE)) {
                            setByteField(field, obj, b);
                        } else {
                            throw new IOException("Field " + fieldName + " in the stream is byte, local class is " + clazz.getName());
                        }
                    }
                    break;
                case WRAPPED_SHORT_FIELD:
                case SHORT_FIELD:
                    short s;
                    if (fieldType == SHORT_FIELD) {
                        s = in.readShort();
                    } else {
                        s = ((Short) value).shortValue();
                    }
                    if (field != null) {
                        if (clazz.equals(Short.TYPE)) {
                            setShortField(field, obj, s);
                        } else {
                            throw new IOException("Field " + fieldName + " in the stream is short, local class is " + clazz.getName());
                        }
                    }
                    break;
                case WRAPPED_CHARACTER_FIELD:
                case CHARACTER_FIELD:
                    char c;
                    if (fieldType == CHARACTER_FIELD) {
                        c = in.readChar();
                    } else {
                        c = ((Character) value).charValue();
                    }
                    if (field != null) {
                        if (clazz.equals(Character.TYPE)) {
                            setCharField(field, obj, c);
                        } else {
                            throw new IOException("Field " + fieldName + " in the stream is char, local class is " + clazz.getName());
                        }
                    }
                    break;
                case WRAPPED_INTEGER_FIELD:
                case INTEGER_FIELD:
                    int i;
                    if (fieldType == INTEGER_FIELD) {
                        i = in.readInt();
                    } else {
                        i = ((Integer) value).intValue();
                    }
                    if (field != null) {
                        if (clazz.equals(Integer.TYPE)) {
                            setIntField(field, obj, i);
                        } else {
                            throw new IOException("Field " + fieldName + " in the stream is int, local class is " + clazz.getName());
                        }
                    }
                    break;
                case WRAPPED_LONG_FIELD:
                case LONG_FIELD:
                    long l;
                    if (fieldType == LONG_FIELD) {
                        l = in.readLong();
                    } else {
                        l = ((Long) value).longValue();
                    }
                    if (field != null) {
                        if (clazz.equals(Long.TYPE)) {
                            setLongField(field, obj, l);
                        } else {
                            throw new IOException("Field " + fieldName + " in the stream is long, local class is " + clazz.getName());
                        }
                    }
                    break;
                case WRAPPED_FLOAT_FIELD:
                case FLOAT_FIELD:
                    float f;
                    if (fieldType == FLOAT_FIELD) {
                        f = in.readFloat();
                    } else {
                        f = ((Float) value).floatValue();
                    }
                    if (field != null) {
                        if (clazz.equals(Float.TYPE)) {
                            setFloatField(field, obj, f);
                        } else {
                            throw new IOException("Field " + fieldName + " in the stream is float, local class is " + clazz.getName());
                        }
                    }
                    break;
                case WRAPPED_DOUBLE_FIELD:
                case DOUBLE_FIELD:
                    double d;
                    if (fieldType == DOUBLE_FIELD) {
                        d = in.readDouble();
                    } else {
                        d = ((Double) value).doubleValue();
                    }
                    if (field != null) {
                        if (clazz.equals(Double.TYPE)) {
                            setDoubleField(field, obj, d);
                        } else {
                            throw new IOException("Field " + fieldName + " in the stream is double, local class is " + clazz.getName());
                        }
                    }
                    break;
                // Both unknown and negative tags from the stream end here, because the retagging
                // above applies only to tag 0.
                default:
                    // Unknown field type...
                    throw new IOException("Unknown field type: " + fieldType);
            }
        }
    }

    /**
     * Writes map entries in the same record format that readObject and copyStreamToMap read.
     * Values flagged by checkForPrimitiveFlag get primitive tags. Everything else, including
     * unflagged boxes and nulls, is written as an object record. Order follows the map's iteration
     * order.
     */
    public static void writeMapToStream(ObjectOutput out, Map map) throws IOException {
        if (out == null) {
            throw new NullPointerException("ObjectOutput is null.");
        }
        if (map == null) {
            throw new NullPointerException("Map is null.");
        }

        Iterator iterator = map.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();

            String fieldName = (String) entry.getKey();

            // Nasty exception for the type flags.
            if (fieldName.startsWith(PRIMITIVE_KEY)) {
                continue;
            }

            out.writeUTF(fieldName);

            // Does the map contain the identification for a given as primitive?
            boolean usePrimitive = checkForPrimitiveFlag(map, fieldName);

            Object value = entry.getValue();

            // checkForPrimitiveFlag returns true only for a non-null value of one of the eight box
            // types, so exactly one branch below matches and a tag is always written.
            if (usePrimitive) {
    // It was a primitive field.
                if (value instanceof Boolean) {
                    out.writeByte(BOOLEAN_FIELD);
                    out.writeBoolean(((Boolean) value).booleanValue());
                } else if (value instanceof Byte) {
                    out.writeByte(BYTE_FIELD);
                    out.writeByte(((Byte) value).byteValue());
                } else if (value instanceof Short) {
                    out.writeByte(SHORT_FIELD);
                    out.writeShort(((Short) value).shortValue());
                } else if (value instanceof Character) {
                    out.writeByte(CHARACTER_FIELD);
                    out.writeChar(((Character) value).charValue());
                } else if (value instanceof Integer) {
                    out.writeByte(INTEGER_FIELD);
                    out.writeInt(((Integer) value).intValue());
                } else if (value instanceof Long) {
                    out.writeByte(LONG_FIELD);
                    out.writeLong(((Long) value).longValue());
                } else if (value instanceof Float) {
                    out.writeByte(FLOAT_FIELD);
                    out.writeFloat(((Float) value).floatValue());
                } else if (value instanceof Double) {
                    out.writeByte(DOUBLE_FIELD);
                    out.writeDouble(((Double) value).doubleValue());
                }
            } else {
    // Either not from a primitive, or not a primitive type at all.
                out.writeByte(OBJECT_FIELD);
                // A null value is written as a null reference, which readObject reads back as
                // null.
                out.writeObject(value);
            }
        }

    // Write an empty, field name to signify the end of field list.
        out.writeUTF("");
    }

    /**
     * Returns true only when the name's value is a non-null box of one of the eight primitive
     * wrapper types and the map also holds PRIMITIVE_KEY + fieldName. For example, "count" to
     * Integer 5 with its flag gives true, and "name" to a String with a flag gives false.
     */
    private static boolean checkForPrimitiveFlag(Map map, String fieldName) {
        Object value = map.get(fieldName);

        if (value == null) {
    // Data from a primitive is NEVER null...
            return false;
        }

        if (!(value instanceof Boolean || value instanceof Byte
            || value instanceof Short || value instanceof Character
            || value instanceof Integer || value instanceof Long
            || value instanceof Float || value instanceof Double)) {
            return false;
        }

        // Uses containsKey, because flag entries hold null values and get would not tell them
        // apart from a missing key.
        return map.containsKey(PRIMITIVE_KEY + fieldName);
    }

    /**
     * Writes every field from findFieldsForClass, then the empty-name terminator. Primitive fields
     * get their tag and raw value. All other fields, boxes included, are written as OBJECT_FIELD
     * through out.writeObject, which also writes any objects they reference. The output can be
     * read back by readObject into an object of the same class, or by copyStreamToMap.
     */
    public static void writeObject(ObjectOutput out, Object obj) throws IOException {
        if (out == null) {
            throw new NullPointerException("ObjectOutput is null.");
        }
        if (obj == null) {
            throw new NullPointerException("Object is null.");
        }

        Field[] array = findFieldsForClass(obj.getClass());

        for (int i = 0; i < array.length; i++) {
            Field field = array[i];
            Class clazz = field.getType();

            // Write out the field name.
            out.writeUTF(field.getName());

            if (clazz.equals(Boolean.TYPE)) {
                out.writeByte(BOOLEAN_FIELD);
                out.writeBoolean(getBooleanField(field, obj));
            } else if (clazz.equals(Byte.TYPE)) {
                out.writeByte(BYTE_FIELD);
                out.writeByte(getByteField(field, obj));
            } else if (clazz.equals(Short.TYPE)) {
                out.writeByte(SHORT_FIELD);
                out.writeShort(getShortField(field, obj));
            } else if (clazz.equals(Character.TYPE)) {
                out.writeByte(CHARACTER_FIELD);
                out.writeChar(getCharField(field, obj));
            } else if (clazz.equals(Integer.TYPE)) {
                out.writeByte(INTEGER_FIELD);
                out.writeInt(getIntField(field, obj));
            } else if (clazz.equals(Long.TYPE)) {
                out.writeByte(LONG_FIELD);
                out.writeLong(getLongField(field, obj));
            } else if (clazz.equals(Float.TYPE)) {
                out.writeByte(FLOAT_FIELD);
                out.writeFloat(getFloatField(field, obj));
            } else if (clazz.equals(Double.TYPE)) {
                out.writeByte(DOUBLE_FIELD);
                out.writeDouble(getDoubleField(field, obj));
            } else {
                // Special processing, let writeObject use ObjectOutput.
                Object val = getObjectField(field, obj);
                out.writeByte(OBJECT_FIELD);
                out.writeObject(val);
            }

        }

        // Write an empty, field name to signify the end of field list.
        out.writeUTF("");
    }

    /**
     * The native accessors read and write a field on obj given its Field. They are implemented in
     * the library loaded by the static initializer. The Java code above always pairs each one with
     * a Field of the matching primitive type, and uses the Object pair for reference fields.
     */
    public static native boolean getBooleanField(Field field, Object obj);

    public static native byte getByteField(Field field, Object obj);

    public static native short getShortField(Field field, Object obj);

    public static native char getCharField(Field field, Object obj);

    public static native int getIntField(Field field, Object obj);

    public static native long getLongField(Field field, Object obj);

    public static native float getFloatField(Field field, Object obj);

    public static native double getDoubleField(Field field, Object obj);

    public static native Object getObjectField(Field field, Object obj);

    /**
     * The setters are the counterparts used by copyMapToObject and readObject. They write values
     * back into fields that findFieldMap may have found as private.
     */
    public static native void setBooleanField(Field field, Object obj, boolean value);

    public static native void setByteField(Field field, Object obj, byte value);

    public static native void setShortField(Field field, Object obj, short value);

    public static native void setCharField(Field field, Object obj, char value);

    public static native void setIntField(Field field, Object obj, int value);

    public static native void setLongField(Field field, Object obj, long value);

    public static native void setFloatField(Field field, Object obj, float value);

    public static native void setDoubleField(Field field, Object obj, double value);

    /**
     * Receives any reference value, including null; no type check is made on the Java side before
     * the call.
     */
    public static native void setObjectField(Field field, Object obj, Object value);

    // Returns the current version of the native code library.  This can be used to
    // verify that the native code was loaded.
    public static native int getNativeVersion();

    /**
     * Returns this machine's hardware identifier as text, read from the system.
     */
    public static native String getStreamVersion();
}
