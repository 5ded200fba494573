package com.elratia.common.core.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * This class is a container for storing a mapped pair of objects, a Key and a Value.  It can be used
 * to store multiple pairs in a Hashtable.
 */
public class ObjectPair implements Serializable, XMLSerializable {
   /**
   * The key
   */
   private Object key;

   /**
   * The value
   */
   private Object value;

   /**
   * Default constructor
   */
   public ObjectPair() {
   }

   /**
   * This constructor initializes the internal objects with the Key and Value
   * provided.
   *
   * @param key the object to use as the Key
   * @param value the object to use as the Value
   */
   public ObjectPair(final Object key, final Object value) {
      // Going through the setters validates both objects, so the constructor throws on null or an
      // unsupported type.
      setKey(key);
      setValue(value);
   }

   /**
   * Return a list of names of methods that can not be invoked during serialization.  
   * The list should represent the method name only (e.g. <b>getClass</b>).
   *
   * @return methods that can not be invoked during serialization
   */
   @Override
   public String[] doNotInvoke() {
      String[] out = {"getClass"};
      return out;
   }

   /**
   * This method returns the internal object, the key.
   *
   * @return the internal Key object
   */
   public Object getKey() {
      return key;
   }

   /**
   * This method returns the internal object, the value.
   *
   * @return the internal Value object
   */
   public Object getValue() {
      return value;
   }

   /**
   * This method returns normally if the Object is of a class type that ObjectPair
   * can handle.  Otherwise an IllegalArgumentException is thrown.
   *
   * @param o object to test
   */
   protected void isValidObjectType(Object o) {
      // Null is rejected for both key and value, so a pair never holds null.
      if (o == null)
         throw new java.lang.NullPointerException("The object passed in is null.");

      Class clazz = o.getClass();

      // Exact class match: subclasses of these types are not accepted, while any XMLSerializable
      // implementation is.
      if (clazz.equals(Boolean.class)) return;
      if (clazz.equals(Byte.class)) return;
      if (clazz.equals(Character.class)) return;
      if (clazz.equals(Double.class)) return;
      if (clazz.equals(Float.class)) return;
      if (clazz.equals(Integer.class)) return;
      if (clazz.equals(Long.class)) return;
      if (clazz.equals(Short.class)) return;
      if (clazz.equals(String.class)) return;
      if (o instanceof XMLSerializable) return;

      throw new IllegalArgumentException("The object " + clazz.getName() + " cannot be stored in this ObjectPair.");
   }

   /**
   * This method sets the internal object, the key.
   *
   * @param o the key
   */
   public void setKey(Object o) {
      isValidObjectType(o);
      this.key = o;
   }

   /**
   * This method sets the internal object, the value.
   *
   * @param o the value
   */
   public void setValue(Object o) {
      isValidObjectType(o);
      this.value = o;

   }

   /**
    * This method converts the map into an array of ObjectPairs.
    * 
    * @param data a map of data that can be serialized
    * 
    * @return an array containing ObjectPairs
    */
   public static ObjectPair[] toArray(Map data) {
      ArrayList<ObjectPair> data_list = new ArrayList<>();
      Iterator iter = data.entrySet().iterator();

      while (iter.hasNext()) {
         Map.Entry entry = (Map.Entry) iter.next();
         ObjectPair item = new ObjectPair(entry.getKey(), entry.getValue());
         data_list.add(item);
      }

      ObjectPair[] data_out = new ObjectPair[data_list.size()];
      data_list.toArray(data_out);
      return data_out;
   }

}
