/*
 * Models a named, identifiable versioned object with an optional alias, a description, an optional
 * key and an identifier. Display, keys and this class's own sorting go through the alias, which
 * falls back to the name, and the key falls back to the alias. Static helpers sort proxy arrays
 * and map class names to packet element types in a registry shared by all classes, filled through
 * setPacketElementInfo. Each instance also keeps a list of method names, returned by doNotInvoke,
 * which starts with the two product identifier getters and can be extended by subclasses.
 */
package com.elratia.common.core.busobj;

import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.TargetVersionInfo;
import com.elratia.common.core.util.ValidationHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Proxy extends CommonVersionedObject implements Identifiable, Cloneable
{
	private static final Logger logger = LogManager.getLogger(Proxy.class);

	/**
	 * These are the only two sort-field numbers that getComparator accepts; any other field number
	 * is rejected there.
	 */
	public static final int SORT_NAME = 10101;
	public static final int SORT_DESCRIPTION = 20202;
	private static final long serialVersionUID = 110022003300440055L;

	/**
	 * Static and keyed by the exact runtime class name, so a subclass does not inherit an entry
	 * registered for its parent.
	 */
	private static HashMap<String, PacketElementInfo> packetElementInfoMap = new HashMap<>();

	private String name = "";
	private String aliasName = "";
	private String description = "";
	private Object key = null;
	private BasicIdentifier myId;

	/**
	 * Transient; a deserialized Proxy gets it from its no-argument constructor, which the
	 * Externalizable read of VersionedObject runs first.
	 */
	private transient ArrayList<String> badMethodList = new ArrayList<>();

	/**
	 * Every instance starts with the two product-identifier getters on its do-not-invoke list;
	 * subclasses can add more with addDoNotInvoke.
	 */
	public Proxy()
	{
		addDoNotInvoke("getProductIID");
		addDoNotInvoke("getProductIIDInt");
	}

	protected void addDoNotInvoke(String methodName)
	{
		badMethodList.add(methodName);
	}

	@Override
	public BasicIdentifier getIdentifier()
	{
		return myId;
	}

	@Override
	public void setIdentifier(BasicIdentifier id)
	{
		myId = id;
	}

	/**
	 * Returns a comparator for Proxy's based on the identified field (uses Case Sensitive compare)
	 *
	 * @param sortField SortField - The Proxy's field to sort by
	 * @return a comparator for the given sort field
	 *
	 * @throws IllegalArgumentException if the specified field is not a valid sort field
	 */
	public Comparator<Proxy> getComparator(SortField sortField)
	{
		return getComparator(sortField, true);
	}

	/**
	 * Returns a comparator for Proxy's based on the identified field
	 *
	 * @param sortField SortField - The Proxy's field to sort by
	 * @param caseSensitive boolean - If true use case-sensitive compare, if false use case-insensitive compare
	 * @return a comparator for the given sort field
	 *
	 * @throws IllegalArgumentException if the specified field is not a valid sort field
	 */
	public Comparator<Proxy> getComparator(SortField sortField, boolean caseSensitive)
	{
		ValidationHelper.checkForNull("SortField", sortField);
		int fieldNumber = sortField.getField();

		// Only SORT_NAME and SORT_DESCRIPTION pass. For example, a field number of 30303 throws
		// IllegalArgumentException here rather than later in compare.
		if (fieldNumber != SORT_NAME && fieldNumber != SORT_DESCRIPTION)
			throw new IllegalArgumentException("The sort field index " + fieldNumber + " is not valid in class " + getClass().getName());

		// This is the nested comparator below, not the top-level ProxyComparator class, so name
		// sorting uses the alias name.
		return new ProxyComparator(sortField, caseSensitive);
	}

	public String getDescription()
	{
		return description;
	}

	public String getName()
	{
		return name;
	}

	public String getAliasName()
	{
		// An alias that is null or empty means none was given, so the name stands in; getKey and
		// the nested comparator both rely on this.
		if (aliasName == null || aliasName.isEmpty())
		{
			return name;
		}
		return aliasName;
	}

	public ProductIID getProductIID()
	{
		if (myId != null)
		{
			if (myId instanceof ProductIID)
			{
				return (ProductIID) myId;
			}
		}
		return null;
	}

	public final String[] doNotInvoke()
	{
		String[] array = new String[badMethodList.size()];
		badMethodList.toArray(array);
		return array;
	}

	public int getProductIIDInt()
	{
		if (myId != null)
		{
			if (myId instanceof ProductIID)
			{
				return ((ProductIID) myId).getID();
			}
		}
		// Returns 0 when the identifier is absent or is not a ProductIID, so 0 also means no
		// product identifier.
		return 0;
	}

	public Object getKey()
	{
		// The fallbacks run key, then alias, then name: a Proxy with no key, an empty alias and
		// name "A" returns "A".
		if (key == null)
			return getAliasName();
		return key;
	}

	public void setName(String name)
	{
		ValidationHelper.checkForNull("Name", name);
		this.name = name;
	}

	public void setAliasName(String aliasName)
	{
		ValidationHelper.checkForNull("Alias Name", aliasName);
		this.aliasName = aliasName;
		// An empty alias is replaced by the current name only if the name is already non-empty. If
		// the alias is set first and the name later, the alias stays empty and getAliasName still
		// falls back to the name.
		if (this.aliasName.isEmpty() && !name.isEmpty())
		{
			this.aliasName = name;
		}
	}

	public void setDescription(String description)
	{
		ValidationHelper.checkForNull("Description", description);
		this.description = description;
	}

	public void setProductIIDInt(int piid)
	{
		// Replaces any existing identifier with a new ProductIID, so getProductIID afterwards
		// returns that object.
		setIdentifier(new ProductIID(piid));
	}

	public void setKey(Object key)
	{
		this.key = key;
	}

	@Override
	public boolean equals(Object o)
	{
		// Equality uses alias, description, identifier and key, not name; hashCode uses the
		// same fields.
		if (o != null && o instanceof Proxy)
		{
			Proxy p = (Proxy) o;

			return (Equal.isEqual(p.aliasName, aliasName)) && (Equal.isEqual(p.description, description))
					&& (Equal.isEqual(p.myId, myId)) && (Equal.isEqual(p.key, key));
		}
		else
			return false;
	}

	@Override
	public int hashCode()
	{
		// Arrays are hashed by content, as Equal.isEqual compares them.
		return Arrays.deepHashCode(new Object[] { aliasName, description, myId, key });
	}

	public static void sort(Proxy[] array, SortField sort_in)
	{
		SortField sort = sort_in;

		// A null sort field means ascending by alias name, and sorting here is always
		// case-sensitive.
		if (sort == null)
			sort = new GenericSortField(SORT_NAME, SortField.SORT_ASCENDING);

		Comparator<Proxy> comparator = new ProxyComparator(sort, true);

		Arrays.sort(array, comparator);
	}

    protected static void setPacketElementInfo(Class clazz, String type, String description)
    {
    	packetElementInfoMap.put(clazz.getName(),
    							 new PacketElementInfo(type, description));

		if (logger.isTraceEnabled())
		{
			logger.trace(">>> Proxy now knows that a " + clazz.getName() + " is a [" + type + "]");
		}
    }

    public static String getPacketElementType(Object object)
    {
    		String name = object.getClass().getName();

    		if (logger.isTraceEnabled())
    		{
    			logger.trace(">>> Proxy getting element type of a " + name + "...");
    		}

    		PacketElementInfo info = packetElementInfoMap.get(name);
    		if (info != null)
    		{
    			if (logger.isTraceEnabled())
    			{
    				logger.trace(">>> Proxy recognized that a " + name + " is a [" + info.type + "]");
    			}

    			return info.type;
    		}
    		else
    		{
    			if (logger.isTraceEnabled())
    			{
    				logger.trace(">>> Proxy didn't recognize a " + name);
    			}
    			// Classes that were never registered, including subclasses of a registered class,
    			// get this fixed text.
    			return "Unknown Object Type";
    		}
    }

    public static String getPacketElementDescription(Object object)
    {
    		// Takes the alias name, not the description stored in the registry; a non-Proxy
    		// argument throws ClassCastException from this cast.
    		Proxy proxy = (Proxy)object;

    		return proxy.getAliasName();
    }

	@Override
	protected void adjustForReading(TargetVersionInfo theirVersionInfo, VersionedObject.ObjectFieldMap map) throws IOException
	{
	}

	@Override
	protected void adjustForWriting(TargetVersionInfo theirVersionInfo, VersionedObject.ObjectFieldMap map) throws IOException
	{
	}

	@Override
	public String toString()
	{
		return "common.core.busobj.Proxy [key=" + getKey() + ", name=" + getAliasName() + ", desc=" + getDescription()
				+ ", obj=" + super.toString() + "]";
	}

	@Override
	protected Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException ex)
		{
			throw new RuntimeException("Unable to clone this instance.");
		}
	}

	/**
	 * Compares by alias name or by description, upper-casing both first when case-insensitive, and
	 * treats null as empty.
	 */
	private static class ProxyComparator implements Comparator<Proxy>
	{
		SortField sort;
		boolean caseSensitive;

		ProxyComparator(SortField sort, boolean caseSensitive)
		{
			this.sort = sort;
			this.caseSensitive = caseSensitive;
		}

		@Override
		public int compare(Proxy p1, Proxy p2)
		{
			String s1 = null;
			String s2 = null;

			if (sort.getField() == SORT_NAME)
			{
				s1 = upperCaseIfNeeded(p1.getAliasName());
				s2 = upperCaseIfNeeded(p2.getAliasName());
			}
			else if (sort.getField() == SORT_DESCRIPTION)
			{
				s1 = upperCaseIfNeeded(p1.getDescription());
				s2 = upperCaseIfNeeded(p2.getDescription());
			}

			// Null strings become empty, so they sort first when ascending. A field that is
			// neither sort constant leaves both strings empty, so every pair compares equal.
			if (s1 == null)
				s1 = "";

			if (s2 == null)
				s2 = "";

			// Descending swaps the operands. For example, case-insensitive "abc" against "ABD"
			// compares "ABC" with "ABD", which is negative ascending and positive descending.
			if (sort.isAscending())
				return s1.compareTo(s2);
			else
				return s2.compareTo(s1);
		}

		private String upperCaseIfNeeded(String object)
		{
			if (object == null)
				return object;
			if (!caseSensitive)
				return object.toUpperCase();
			return object;
		}

		@Override
		public boolean equals(Object o)
		{
			return false;
		}
	}

	private static class PacketElementInfo
	{
		String type;
		String description;

		PacketElementInfo(String type, String description)
		{
			this.type = type;
			this.description = description;
		}
	}
}
