package com.elratia.common.client.components.timespinner;

public class TimeSpinnerTimeParserHHMMSS
{
	private TimeSpinnerTimeParserHHMMSS() {}
	/**
	 * 	This is a time that we have chopped apart and want a new reference to but, this one incremented/decremented
	 *  <B></B>	
	 *	@param	String stringTime -	This is the actual time as a string, without reparsing it
	 *	@param	int selStart -	This is the selection start from the text component
	 *	@param	int selEnd -	This is the selection end from the text component
	 *	@param	int increment -	This is actually an int because we need to imply some directional rules
	 *	@param	String delim -	Hey, I'm a delimiter!
	 */
	public static TimeSpinnerTimeHHMMSS increment(String stringTime, int selStart, int selEnd, int increment, String delim )
	{
		int firstDelim = stringTime.indexOf( delim );
		int lastDelim = stringTime.lastIndexOf( delim );
		
		String hour = stringTime.substring(0, firstDelim);
		String minute = stringTime.substring(firstDelim + 1, lastDelim);
		String second = stringTime.substring(lastDelim + 1, stringTime.length());
		
		int secStart = lastDelim + 1;
		int secEnd = stringTime.length();
		
		int minStart = firstDelim + 1;
		int minEnd = lastDelim;
		
		int fieldSelected = 0;

		// The selection must lie entirely inside the text after the last delimiter; a selection
		// spanning a delimiter falls through to the hour branch.
		if ( selStart >= secStart && selEnd <= secEnd ) // sec
		{
			// Integer.valueOf throws NumberFormatException if the field holds non-digits or is
			// empty.
			int value = Integer.valueOf( second ).intValue() + increment;
			// Overflow resets seconds to 00 and carries one into the minute, which may in turn
			// wrap to 00 and carry into the hour; e.g. 23:59:59 plus 1 gives 00:00:00.
			if ( value > 59 )
			{
				value += increment;
				second = String.valueOf( value );
				second="00";
				int val = Integer.valueOf( minute );
				if ( val < 59 )
					minute = String.valueOf( val + 1 );
				else
				{
					minute = "00";
					val= Integer.valueOf( hour );
					if ( val < 23 )
						hour = String.valueOf( val + 1 );
					else
						hour = "00";
				}
			}
			else if ( value < 0 )
			{
				second = "59";
				int val = Integer.valueOf( minute );
				if ( val > 0 )
					minute = String.valueOf( val - 1 );
				else
				{
					minute = "59";
					val= Integer.valueOf( hour );
					if ( val > 0 )
						hour = String.valueOf( val - 1 );
					else
						hour = "23";
				}
			}
			else
				second = String.valueOf( value );

			// Keeps the second field two digits wide, e.g. 5 becomes 05.
			if (second.length() == 1)
            {
				second = "0" + second;
            }

			// 3 = second field
			fieldSelected = 3;
		}
		else if ( selStart >= minStart && selEnd <= minEnd ) // min
		{
			int value = Integer.valueOf( minute ).intValue() + increment;
			// Carry affects only the hour here; seconds stay as typed.
			if ( value > 59 )
			{
				value +=increment;
				minute = String.valueOf( value );
				minute="00";
				int val= Integer.valueOf( hour );
				if ( val < 23 )
					hour = String.valueOf( val + 1 );
				else
					hour = "00";
			}
			else if ( value < 0 )
			{
				minute = "59";
				int val= Integer.valueOf( hour );
				if ( val > 0 )
					hour = String.valueOf( val - 1 );
				else
					hour = "23";
			}
			else
				minute = String.valueOf( value );

			if (minute.length() == 1)
            {
				minute = "0" + minute;
            }
			// 2 = minute field
			fieldSelected = 2;
		}
		else // hour   
		{	
			// Hours wrap rather than carry, and no zero padding is applied, so 9 stays 9.
			int value = Integer.valueOf( hour ).intValue() + increment;
			if ( value > 23 )
				hour = "00";
			else if ( value < 0 )
				hour = "23";
			else
				hour = String.valueOf( value );
			
			// 1 = hour field
			fieldSelected = 1;
		}

		// Pads the minute after any branch, since the seconds branch can set it to a single digit
		// such as 7.
		if (minute.length() == 1)
        {
			minute = "0" + minute;
        }
		
		TimeSpinnerTimeHHMMSS time = new TimeSpinnerTimeHHMMSS(delim);
		time.setHour(hour);
		time.setMinute(minute);
		time.setSecond(second);
		time.setSelectedField(fieldSelected);

		return time;
	}
	/**
	 * 	This parses a raw string and fixes it so that it appears to reflect an HHmmss value inside of a TextField
	 *  <B></B>	
	 *	@param	String gimmeDaString -	This is the raw time string, with or without delimiters
	 *	@param	String delim -	This is simply the delimiter from the page. (ie ":")
	 */
	public static TimeSpinnerTimeHHMMSS parse(String gimmeDaString, String delim)
	{
		String	hour = "00";
		String	minute = "0";
		String	second = "00";
		
		// With a single delimiter, indexOf and lastIndexOf return the same position, which selects
		// the minute-and-second branch below.
		int firstDelim = gimmeDaString.indexOf( delim );
		int lastDelim = gimmeDaString.lastIndexOf( delim );
		
			if ( firstDelim < 0 && lastDelim < 0 )
			{   
		  		// Without delimiters, the last two digits are the seconds and the two before them
		  		// the minutes; e.g. 1234 gives 00:12:34.
		  		switch ( gimmeDaString.length() )
		  		{
		  			case 0:	break;
		  			case 1:	{ 	hour="00";	minute="00";								second = "0" + gimmeDaString;					} 				break;
			  		case 2: { 	hour="00";	minute="00";								second = gimmeDaString;							}				break;
			  		case 3:	{	hour="00";	minute = "0" + gimmeDaString.substring(0, 1);	second = gimmeDaString.substring( 1, 3 );	}				break;
			  		case 4: {	hour="00";	minute = gimmeDaString.substring(0, 2);	second = gimmeDaString.substring( 2, 4 );	}				break;
			  		case 5:	{	hour = "0"+gimmeDaString.substring( 0, 1 );	minute = gimmeDaString.substring( 1, 3 );	second = gimmeDaString.substring( 3, 5 );	}	break;
			  		// Six or more characters are read as HHMMSS; extra characters are ignored, and
			  		// fewer than six cannot reach here.
			  		default: 	hour = gimmeDaString.substring( 0, 2 );		minute = gimmeDaString.substring( 2, 4 );	second = gimmeDaString.substring( 4, 6 );
			  	}
			}
			else if ( firstDelim >= 0 && firstDelim != lastDelim )
			{
				hour = gimmeDaString.substring( 0, firstDelim );
				// The text between the delimiters is taken as minutes; only two characters are kept below.
				minute = gimmeDaString.substring( firstDelim+1, lastDelim );
				second = gimmeDaString.substring( lastDelim+1, gimmeDaString.length() );
			}
			else if ( firstDelim >= 0 )
			{
				hour = "0";
				minute= gimmeDaString.substring( 0, firstDelim );
				second = gimmeDaString.substring( firstDelim+1, gimmeDaString.length() );
			}
		
		// An empty hour, such as from a leading delimiter, becomes 0.
		if ( hour.length() == 0 )
			hour = "0";
		
		if ( minute.length() == 0 )
			minute = "00";
		else if ( minute.length() == 1 )
			minute = "0" + minute;
		else if ( minute.length() > 1 )
			minute= minute.substring( 0, 2 );
		
		if ( second.length() == 0 )
			second = "00";
		else if ( second.length() == 1 )
			second = "0" + second;
		else  if ( second.length() > 1 )
			second= second.substring( 0, 2 );
		
		if (minute.length() == 1)
        {
			minute = "0" + minute;
        }
		
		TimeSpinnerTimeHHMMSS time = new TimeSpinnerTimeHHMMSS(delim);
		time.setHour(hour);
		time.setMinute(minute);
		time.setSecond(second);

		return time;
	}
	/**
	 * 	This parses a raw string and fixes it so that it appears to reflect an HHmmss value inside of a TextField.
	 *  It also corrects any silly values that may have been entered.
	 *  <B></B>	
	 *	@param	String badTimeString	-	This is the raw time string, with or without delimiters
	 *	@param	String delim	-	This is simply the delimiter from the page. (ie ":")
	 */
	public static TimeSpinnerTimeHHMMSS parseAndFix(String badTimeString, String delim)
	{
		boolean isValid = false;
		TimeSpinnerTimeHHMMSS time = new TimeSpinnerTimeHHMMSS(delim);
		int strLength = badTimeString.length();
		String hour = "00", minute = "00", second = "00";
		int firstDelim = badTimeString.indexOf( delim );
		int lastDelim = badTimeString.lastIndexOf( delim );
		// The branches differ from parse: a leading delimiter, a trailing delimiter, and any
		// interior delimiter are handled separately.
		if ( firstDelim < 0 ) // no delim
		{   
			switch ( strLength )
	  		{
	  			case 0:	break;
	  			case 1:	{ 	hour = "00";	minute="00";						second = "0" + badTimeString;					}				break;
		  		// Each value above its limit is clamped rather than wrapped: hours to 23, minutes
		  		// and seconds to 59.
		  		case 2: { 	hour = "00";	minute="00";						second = badTimeString;													if ( Integer.valueOf(badTimeString).intValue() > 59 ) second = "59";	}	break;
		  		case 3:	{	hour = "00";	minute = "0" + badTimeString.substring(0, 1);	second = badTimeString.substring( 1, 3 );		if ( Integer.valueOf(second).intValue() > 59 ) second = "59";			}  	break;
		  		case 4: {	hour = "00";	minute = badTimeString.substring(0, 2);	second = badTimeString.substring( 2, 4 );		if ( Integer.valueOf(minute).intValue() > 59 ) minute = "59"; 	if ( Integer.valueOf(second).intValue() > 59) second = "59";		}  	break;
		  		case 5:	{	hour = "0"+badTimeString.substring( 0, 1 );		minute = badTimeString.substring( 1, 3 );		second = badTimeString.substring( 3, 5 ); 	if ( Integer.valueOf(hour).intValue() > 23 ) hour = "23"; if ( Integer.valueOf(minute).intValue() > 59 ) minute = "59"; 	if ( Integer.valueOf(second).intValue() > 59) second = "59"; 	} 	break;
		  		default: 	hour = badTimeString.substring( 0, 2 );			minute = badTimeString.substring( 2, 4 );		second = badTimeString.substring( 4, 6 );	if ( Integer.valueOf(hour).intValue() > 23 ) hour = "23"; if ( Integer.valueOf(minute).intValue() > 59) minute = "59"; if ( Integer.valueOf(second).intValue() > 59) second = "59";	break;
		  	}
		}  
		else if ( firstDelim == 0 ) // bad
		{
			hour = "0";
	  		switch ( strLength )
	  		{
	  			case 1:	{ 	second = "00";																															} break;
		  		case 2: { 	second = "0" + badTimeString.substring( 1, strLength );		if ( Integer.valueOf(second).intValue() > 59) second = "59";	} break;
		  		// The text after the leading delimiter is taken whole as seconds, so it may
		  		// contain another delimiter and fail to parse.
		  		default: 	second = badTimeString.substring( 1, strLength );			if ( Integer.valueOf(second).intValue() > 59) second = "59";
	  		}
		}
		else if ( firstDelim == strLength - 1 ) // min second bad
		{   
			minute = "00";
			switch ( strLength )
			{
	  			case 1:	case 2:	{ 	hour = "00";																															} break;
		  		default: { hour = badTimeString.substring( 0, firstDelim );	if ( Integer.valueOf(hour).intValue() > 23 ) hour = "23"; } break;
	  		}
		}  
		else // nice
		{
			// With exactly one interior delimiter, firstDelim equals lastDelim, so the text before
			// it is taken as minutes and the hour stays 00.
			hour = firstDelim == lastDelim ? "00" : badTimeString.substring( 0, firstDelim );
			minute = badTimeString.substring( firstDelim == lastDelim ? 0 : firstDelim+1, lastDelim);
			second = badTimeString.substring( lastDelim+1, strLength);
			
			int hr=Integer.valueOf( hour ).intValue();
			int min=Integer.valueOf( minute ).intValue();
			int sec=Integer.valueOf( second ).intValue();
			
			// isValid is set only here, so every other branch returns an invalid time even when
			// its values were clamped into range.
			if ( hr <= 23 && min <= 59 && sec <= 59)
				isValid = true;
			else
			{
				if ( hr > 23 )
					hour = "23";
				if ( minute.length() == 1 )
					minute = "0"+minute;
				else
				{
					// Only one of minute or second is clamped per call, and neither is when the
					// minute is one digit.
					if ( min > 59 )
						minute = "59";
					else if ( sec > 59 )
						second = "59";
				}
			}
		}
		
		if (minute.length() == 1)
        {
			minute = "0" + minute;
        }
		time.setHour(hour);
		time.setMinute(minute);
		time.setSecond(second);
		time.setValid(isValid);
		
		return time;
	}
}
