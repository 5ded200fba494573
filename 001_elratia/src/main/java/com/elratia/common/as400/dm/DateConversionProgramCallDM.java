/*
 * Converts date strings between the system format and year-month-day order, and between
 * year-month-day and the month-first and day-first orders. Each method takes and returns a String
 * and may throw ResourceUnavailableException, so callers must handle the system being unavailable.
 */
package com.elratia.common.as400.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;

/**
 * Contract of the DateConversionProgramCallDM manager; the jt400-backed implementation is registered by the loaders.
 */
public interface DateConversionProgramCallDM extends IAbstractManager {
	public String getYMDFromSystemFormat(String date) throws ResourceUnavailableException;

	public String getSystemFormatFromYMD(String date) throws ResourceUnavailableException;

	public String getMDYFormatFromYMDFormat(String date) throws ResourceUnavailableException;

	public String getYMDFormatFromMDYFormat(String date) throws ResourceUnavailableException;

	public String getDMYFormatFromYMDFormat(String date) throws ResourceUnavailableException;

	public String getYMDFormatFromDMYFormat(String date) throws ResourceUnavailableException;
}
