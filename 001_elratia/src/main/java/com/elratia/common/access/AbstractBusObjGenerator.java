/*
 * Builds business objects from JDBC result set rows. A subclass supplies an empty object through
 * constructObject and fills it in numbered passes of getDataFromRS, and validate may then check
 * it. generateObject collects runtime failures from every pass and from validation instead of
 * stopping at the first one, then throws a BadDataException that still carries the partly loaded
 * object. generateObjectArray moves the cursor row by row and calls generateObject for each row.
 * It keeps failed objects in their positions, records their errors by row index, and then throws
 * BadDataArrayException or returns an array typed to the business object class.
 */
package com.elratia.common.access;

import com.elratia.common.core.access.BadDataArrayException;
import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.ErrorTable;
import com.elratia.common.core.access.ExceptionErrorList;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.lang.reflect.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class AbstractBusObjGenerator implements BusinessObjectGenerator
{
	private static final Logger logger = LogManager.getLogger(AbstractBusObjGenerator.class);
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(AbstractBusObjGenerator.class.getName());

	/**
	 * Passes are numbered from 1 to nbrOfPasses; with 0 or a negative value getDataFromRS is never
	 * called, and the object is only constructed and validated.
	 */
	private int nbrOfPasses;
	private String busObjName;

	public AbstractBusObjGenerator(int nbrOfPasses, String busObjName)
	{
		this.nbrOfPasses = nbrOfPasses;
		this.busObjName = busObjName;
	}

	/**
	 * Reads only the current row and never moves the cursor, so rs must already sit on a row. Only
	 * RuntimeExceptions are gathered; an SQLException or ResourceUnavailableException from a pass
	 * escapes at once and the object is lost.
	 */
	public Object generateObject(ResultSet rs) throws BadDataException, java.sql.SQLException, ResourceUnavailableException
	{
		ExceptionErrorList errorList = new ExceptionErrorList();

		if (rs == null)
			throw new NullPointerException("Result set may not be null.");

		Object busObj = constructObject();

		if (busObj == null)
			throw new NullPointerException("Business object may not be null.");

		// A failing pass does not stop the later ones, so all errors end up in one exception; for
		// example, with 3 passes and pass 2 failing, passes 1 and 3 still fill their fields.
		for (int i = 1; i <= nbrOfPasses; i++)
		{
			try
			{
				getDataFromRS(rs, busObj, i);
			}
			catch (RuntimeException ex)
			{
				if (logger.isTraceEnabled())
					logger.trace("Error loading business object.", ex);

				errorList.addException(ex);

				// A wrapped BadDataException carries the bad data details, so record it as well.
				if (ex.getCause() instanceof BadDataException)
				{
					BadDataException bde = (BadDataException) ex.getCause();
					errorList.addException(bde);
				}
			}
		}

		try
		{
			// Validation runs even after failed passes, so its error joins the same list.
			validate(busObj);
		}
		catch (RuntimeException ex)
		{
			if (logger.isTraceEnabled())
				logger.trace("Error validating business object.", ex);

			errorList.addException(ex);
		}

		// The partly filled busObj travels inside the exception so callers such as
		// generateObjectArray can still use it.
		if (errorList.getErrorCount() > 0)
			throw new BadDataException(rbh.getMsg("error_restore", busObjName), busObj, errorList);

		return busObj;
	}

	public Object[] generateObjectArray(final ResultSet rs) throws BadDataArrayException, java.sql.SQLException, ResourceUnavailableException
	{
		ErrorTable errors = new ErrorTable();
		ArrayList<Object> temp = new ArrayList<Object>();
		int index = 0;

		// Each next() positions the row that generateObject then reads.
		while (rs.next())
		{
			try
			{
				temp.add(generateObject(rs));
				index++;
			}
			catch (BadDataException bde)
			{
				// A failed row keeps its slot, and index counts every row, so error indexes match
				// array positions; with 3 rows and the second bad, temp holds all three and the
				// error is stored at index 1.
				temp.add(bde.getLoadedObject());
				errors.addException(index, bde);
				index++;
			}
		}

		if (errors.getBadObjectCount() > 0)
			throw new BadDataArrayException("Errors occurred while loading user authorities.", temp.toArray(), errors);

		// A zero-length array of the class of a fresh constructObject() result makes toArray
		// return that element type, so callers can cast it; the error path instead hands over a
		// plain Object[].
		Object[] array = (Object[]) Array.newInstance(constructObject().getClass(), 0);

		return (temp.toArray(array));
	}

	protected abstract void getDataFromRS(ResultSet rs, Object busObjData, int pass) throws SQLException, ResourceUnavailableException;

	protected abstract Object constructObject();

	/**
	 * The default accepts everything; an override reports invalid data by throwing a
	 * RuntimeException, which generateObject records.
	 */
	protected void validate(Object busObjData)
	{
		// Nothing
	}
}
