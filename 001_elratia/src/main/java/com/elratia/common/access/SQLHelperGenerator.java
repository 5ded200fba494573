/*
 * Turns result rows into instances of a given class by creating an empty instance reflectively and
 * letting SQLManagerHelper fill it.
 */
package com.elratia.common.access;

import com.elratia.common.core.access.BadDataArrayException;
import com.elratia.common.core.access.BadDataException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Builds business objects of one class from result set rows through the mappings of a
 * SQLManagerHelper.
 */
public class SQLHelperGenerator implements BusinessObjectGenerator {

	private final Class<?> busobjClass;

	private final SQLManagerHelper helper;

	/** Caches the mapping lookups of SQLManagerHelper.loadObject between rows. */
	private final HashMap<String, Object> hints = new HashMap<String, Object>();

	public SQLHelperGenerator(Class<?> busobjClass, SQLManagerHelper helper) {
		if (busobjClass == null || helper == null) {
			throw new NullPointerException("The class and the helper may not be null.");
		}
		this.busobjClass = busobjClass;
		this.helper = helper;
	}

	private Object newInstance() throws SQLException {
		try {
			// The class needs a declared no-argument constructor that is accessible from here;
			// otherwise reflection fails.
			return busobjClass.getDeclaredConstructor().newInstance();
		}
		catch (Exception ex) {
			// Every reflective failure is reported as a SQLException, so callers handle it like a
			// database error.
			throw new SQLException("Unable to create a new instance of " + busobjClass.getName(), ex);
		}
	}

	@Override
	public Object generateObject(ResultSet rs) throws BadDataException, SQLException {
		// Each call gets a fresh instance, while hints is shared across calls, so mapping lookups
		// made for one row are reused for the next.
		return helper.loadObject(newInstance(), rs, hints);
	}

	@Override
	public Object[] generateObjectArray(ResultSet rs) throws BadDataArrayException, SQLException {
		// Hands loadArray a single fresh instance; building the rest of the array is left to the
		// helper.
		return helper.loadArray(newInstance(), rs);
	}
}
