// Stand-in for the engine's filenet.vw.base.DateHelper: dates as UTC strings and back.
package filenet.vw.base;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Writes dates with the second pattern in UTC; parsing tries each pattern in order, non-leniently,
 * and throws if none fits.
 */
public class DateHelper
{
	private static final String[] PATTERNS = { "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyyMMdd'T'HH:mm:ss.SSS'Z'", "yyyyMMdd'T'HH:mm:ss'Z'", "yyyy-MM-dd" };

	private static SimpleDateFormat format(String pattern)
	{
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		f.setLenient(false);
		return f;
	}

	public static String convertDateToUTCString(Date date)
	{
		return date == null ? null : format(PATTERNS[1]).format(date);
	}

	public static Date convertUTCStringToDate(String text) throws ParseException
	{
		for (String pattern : PATTERNS)
		{
			try
			{
				return format(pattern).parse(text);
			}
			catch (ParseException e)
			{
				// try the next form
			}
		}
		throw new ParseException("Unparseable date: " + text, 0);
	}
}
