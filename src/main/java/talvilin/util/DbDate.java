/*
 * Converts dates between string patterns and reads the system clock, all through static helpers
 * that funnel into two workers. Every string-to-string conversion builds fresh SimpleDateFormat
 * objects and calls the three-argument getFormattedDate. That method parses with one format and
 * hands the resulting Date to the two-argument getFormattedDate for output. The current-time
 * helpers take their Date from getCurrentDate() and format it the same way. Blank, null or
 * unparseable input yields "" rather than an exception, so callers must treat "" as "no date".
 */
package talvilin.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Utility class for dealing with dates. Provides date formatting functions and
 * retrievals.
 * 
 */
public class DbDate {

	/**
	 * Builds an unpadded h:m:s string from the 12-hour HOUR field, so 15:05:07 comes out as
	 * "3:5:7" with no AM/PM marker.
	 */
	static public String getTime() {
        Calendar c = java.util.Calendar.getInstance();
        int hr = c.get(Calendar.HOUR);
        int mn = c.get(Calendar.MINUTE);
        int sc = c.get(Calendar.SECOND);
        return hr +":"+ mn +":"+sc;
    }
    
	/**
	 * Returns the current date in DB2 timestamp format.
	 * 
	 * @return current date in DB2 date format.
	 */
	static public String getDate() {
		
		// HH is the 24-hour field, so 15:05:07 on 2 Feb 2002 formats as "2002-02-02 15:05:07".
		SimpleDateFormat timeStampFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		return getCurrentDate(timeStampFormat);

	}

	

	/**
	 * Returns the current date in yyyy/MM/dd format.
	 * 
	 * @return current date in yyyy/MM/dd format.
	 */
	static public String getDate1() {
		
		SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy/MM/dd");
		
		return getCurrentDate(timeStampFormat);

	}
	
	

	/**
	 * Returns a date in standard format.
	 * 
	 * @param dateString
	 *            String in db2 timestamp format to be converted
	 * @return Date in standard format. <br>
	 *         Returns "" if date is null.
	 */
	static public String getDate(String dateString) {
		// Example: "2002-02-02 15:05:07" becomes "02/02/2002"; a string not in the input pattern
		// logs a parse message and yields "".
		SimpleDateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat toFormat = new SimpleDateFormat(
							"MM/dd/yyyy");
		return getFormattedDate(dateString, fromFormat, toFormat);
	}
	
	
	/**
	 * Converts a date from one format to another.
	 * 
	 * @param dateString
	 *            String in the <code>in</code> format to be converted
	 * @param in
	 *            format of dateString.
	 * @param out
	 *            format to convert to.
	 * @return Date in the <code>out</code> format. <br>
	 *         Returns "" if date is null or on any error.
	 */
	static public String getFormattedDate(String dateString,String in, String out ) {
		String finalstrings="";
		try{
		// The blank check runs before the patterns are compiled, so null or whitespace input
		// returns "" without looking at in or out.
		if (dateString == null || dateString.trim().equals("")) {
			return finalstrings;
		}
		SimpleDateFormat fromFormat = new SimpleDateFormat(in);
		SimpleDateFormat toFormat = new SimpleDateFormat(out);
		return getFormattedDate(dateString, fromFormat, toFormat);
	
		}catch(Exception e){
			// Besides parse failures, an invalid pattern string makes the SimpleDateFormat
			// constructor throw, which lands here and also returns "".
			return finalstrings;
		}
	}
	
	
	

	/**
	 * Converts a date in MM/dd/yyyy format to DB2 timestamp format.
	 * 
	 * @param dateString
	 *            String in MM/dd/yyyy format to be converted
	 * @return Date in DB2 timestamp format. <br>
	 *         Returns "" if date is null.
	 */
	static public String getFormattedDB2Date(String dateString) {
		// The input has no time part, so the output time is always midnight: "02/02/2002" becomes
		// "2002-02-02 00:00:00".
		SimpleDateFormat fromFormat = new SimpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat toFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
		return getFormattedDate(dateString, fromFormat, toFormat);
	}
	/**
	 * Returns a date in the specified format.
	 * 
	 * @param dateString
	 *            date in the short db2 timestamp format
	 *            ("yyyy-MM-dd HH:mm:ss") to be converted.
	 * @param toFormatString
	 *            format to convert to.
	 * @return Date in the format specified.
	 *  <br>
	 *         Returns "" if date is null.
	 * 
	 */
	static public String getFormattedDate(
			String dateString, String toFormatString) {

		String SHORT_TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";
		
		SimpleDateFormat fromFormat = new SimpleDateFormat(SHORT_TIMESTAMP_FORMAT);
		// The output pattern comes from the caller and is compiled on every call; an invalid
		// pattern throws IllegalArgumentException out of this method, unlike the
		// String,String,String overload.
		SimpleDateFormat toFormat = new SimpleDateFormat(toFormatString);
		
		return getFormattedDate(dateString, fromFormat, toFormat);

	}

	/**
	 * Returns a date in standard format.
	 * 
	 * @param dateString
	 *            String in db2 timestamp format to be converted
	 * @return Date in standard format. <br>
	 *         Returns "" if date is null.
	 */
	static public String getShortDateString(String dateString) {
		SimpleDateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat toFormat = new SimpleDateFormat("MM/dd/yyyy");
		return getFormattedDate(dateString, fromFormat, toFormat);
	}

	/**
	 * Returns a date in Long format.
	 * 
	 * @param dateString
	 *            String in db2 timestamp format to be converted
	 * @return Date in long format. <br>
	 *         Returns "" if date is null.
	 */
	static public String getLongDateString(String dateString) {
		SimpleDateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// MMMMM prints the full month name in the default locale, e.g. "02 February, 2002
		// 15:05:07".
		SimpleDateFormat toFormat = new SimpleDateFormat("dd MMMMM, yyyy HH:mm:ss");
		return getFormattedDate(dateString, fromFormat, toFormat);
	}


	/**
	 * Returns the current date in DB2 timestamp format.
	 * 
	 * @return current date in DB2 date format.
	 */
	static public String getCurrentDB2Date() {
		String SHORT_TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";
		return getCurrentDate(SHORT_TIMESTAMP_FORMAT);
	}

	/**
	 * Returns the current date in the specified format.
	 * 
	 * @param dateFormatString
	 *            String in the date format to convert to.
	 * @return current date in the specified format.<br>
	 *         Returns "" if date is null.
	 */
	static public String getCurrentDate(String dateFormatString) {
		
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				dateFormatString);
		return getFormattedDate(getCurrentDate(), dateFormat);
	}

	/**
	 * Returns the current date in the specified format.
	 * 
	 * @param dateFormat
	 *            DateFormat to use for the current date.
	 * @return current date in the specified format.<br>
	 *         Returns "" if date is null.
	 */
	static public String getCurrentDate(DateFormat dateFormat) {

		return getFormattedDate(getCurrentDate(), dateFormat);

	}

	/**
	 * Returns a date in the specified format.
	 * 
	 * @param dateString
	 *            String date to convert.
	 * @param fromDateFormat
	 *            DateFormat of the format of the date to convert.
	 * @param toDateFormat
	 *            DateFormat to convert to.
	 * @return Date in the specified format.
	 * <br>
	 *         Returns "" if format doesn't handle dateString or if dateString is null.
	 */
	static public String getFormattedDate(
			String dateString, DateFormat fromDateFormat,
			DateFormat toDateFormat) {
		
		// Stays "" unless parsing succeeds, so every failure path returns the same empty result.
		String formattedDate = ""; //return empty if due to exception
	
		
		
		// Whitespace-only input counts as blank and skips parsing entirely.
		if (dateString != null && (! dateString.trim().equals(""))) {
		try {
			
		// SimpleDateFormat is lenient by default, and parse(String) reads only from the start of
		// the text. As a result, "2002-13-01 00:00:00" rolls over to January 2003, and any
		// trailing text after a match is ignored.
		Date d = fromDateFormat.parse(dateString);
		formattedDate = getFormattedDate(d, toDateFormat);
		
			}catch (ParseException pe)
				{
					// Only ParseException is caught here; the failure is written to standard
					// output together with the offending string.
					System.out.println("DbDate:Parsing Exception"+dateString+" "+pe.getMessage());
				}
		
		return formattedDate;
		}else
			return formattedDate;

	}

	/**
	 * Returns the current date.
	 * 
	 * @return current Date.
	 */
	static public Date getCurrentDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.getTimeZone();
		// Calendar.getInstance() uses the default time zone and locale, and getTime() gives the
		// current instant.
		return calendar.getTime();
	}

	/**
	 * Returns a date in the specified format.
	 * 
	 * @param date
	 *            date to convert.
	 * @param dateFormat
	 *            DateFormat to convert to.
	 * @return Date in the specified format.
	 * <br>Returns "" if date is null.
	 */
	static public String getFormattedDate(Date date, DateFormat dateFormat) {
		String formattedDate = "";

		// A null Date short-circuits to "" before the format is used.
		if (date == null) {
			return formattedDate;
		}
		
		formattedDate = dateFormat.format(date);

		return formattedDate;
	}

	/**
	 * 
	 *  Test method. 
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		DbDate db = new DbDate();
		System.out.println("Get Date "+DbDate.getDate());
		System.out.println("Get Date "+DbDate.getDate1());
		// getDate1 produces slashes, which the dash-based pattern cannot parse, so this prints the
		// parse message and an empty result.
		System.out.println("getDate"+DbDate.getDate(getDate1()));//dateString="yyyy/MM/dd" 
		System.out.println("getDate"+db.getDate(db.getDate()));//dateString="yyyy-MM-dd HH:mm:ss" 
		// Both null and a single space print "" without any parse attempt.
		System.out.println("getDate"+db.getDate(null));
		System.out.println("getDate"+db.getDate(" "));
		System.out.println("getDate"+db.getLongDateString(db.getDate()));
		System.out.println("getFormattedDB2Date"+db.getFormattedDB2Date("02/02/2002"));//dateString="MM/dd/yyyy"
		System.out.println("getFormattedDB2Date"+db.getCurrentDB2Date());//Current date
		
		
		
	}

}
