/*
 * Month cell that computes the month, year, month text and days in month with the GMT variants of
 * DateFormatter and DateUtil. It keeps the stored date, arrows and showYear handling of
 * CalendarMonthCell.
 */
package com.elratia.common.client.components.date.common;

import java.util.Date;

public class CalendarMonthCellGMT extends CalendarMonthCell
{
	public CalendarMonthCellGMT(Date date)
	{
		super(date);
	}
	
	public CalendarMonthCellGMT(Date date, boolean hasArrows)
	{
		super(date, hasArrows);
	}
	
	public int getMonth()
	{
		return DateFormatter.getMonthGMT(getDate());
	}

	public int getYear()
	{
		return DateFormatter.getYearGMT(getDate());
	}

	public String getMonthText()
	{
		if (showYear)
			return DateFormatter.getFullMonthYearTextGMT(getDate());
		else
			return DateFormatter.getFullMonthTextGMT(getDate());
			
	}
	
	public int getNumberOfDaysInMonth()
	{
		return DateUtil.getNumberOfDaysInMonthGMT(getDate());		
	}	
}
