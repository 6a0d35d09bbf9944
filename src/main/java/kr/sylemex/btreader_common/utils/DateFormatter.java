/*
 * Formats a time in milliseconds or a Calendar with a SimpleDateFormat pattern in the default
 * locale; the Calendar overload delegates.
 */
package kr.sylemex.btreader_common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateFormatter {

	public static String format(Calendar cal, String pattern){
		return DateFormatter.format(cal.getTimeInMillis(), pattern);
	}
	
	public static String format(long milliseconds, String pattern){
		Logging.d("pattern="+pattern);
		// A new SimpleDateFormat is made on each call, so no formatter is shared between threads.
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
		return dateFormat.format(milliseconds);
	}
}
