package com.elratia.common.access;

import com.elratia.common.core.access.BadDataArrayException;
import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.ResourceUnavailableException;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Builds business objects from the rows of a ResultSet.
 */
public interface BusinessObjectGenerator {

	/**
	 * Builds one object from the current row.
	 */
	public Object generateObject(ResultSet rs) throws BadDataException, SQLException, ResourceUnavailableException;

	/**
	 * Builds one object for each of the remaining rows.
	 */
	public Object[] generateObjectArray(ResultSet rs) throws BadDataArrayException, SQLException, ResourceUnavailableException;
}
