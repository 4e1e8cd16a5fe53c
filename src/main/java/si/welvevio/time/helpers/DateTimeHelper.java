/*
 * Converts Joda-Time local dates and times to and from fixed patterns: slash-separated dates and
 * HH:mm for storage, dot-separated day-first dates for display. It also names weekdays and months
 * through localized string resources. tryParseStringToTsTime turns loosely typed signed hour and
 * minute input into a normalized sign-hours-colon-minutes string. Parsing methods throw Joda's
 * IllegalArgumentException on text that does not fit their pattern.
 */
package si.welvevio.time.helpers;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.YearMonth;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import si.welvevio.time.R;

public class DateTimeHelper {

	/**
	 * Joda formatters are immutable and thread-safe, so one shared static instance per pattern is
	 * enough.
	 */
	private static final DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("yyyy/MM/dd");
	private static final DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("HH:mm");
	private static final DateTimeFormatter yearMonthFormatter = DateTimeFormat.forPattern("yyyy/MM");
	private static final DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("yyyy/MM/dd HH:mm");
	private static final DateTimeFormatter displayDateFormatter = DateTimeFormat.forPattern("dd.MM.yyyy");
	private static final DateTimeFormatter displayDateTimeFormatter = DateTimeFormat.forPattern("dd.MM.yyyy - HH:mm");
	
	public static String toDateString(LocalDate date) {
		return date.toString(dateFormatter);
	}
	
	public static String toDisplayDateString(LocalDate date) {
		return date.toString(displayDateFormatter);
	}
	
	public static String toDisplayDateTimeString(LocalDateTime dateTime) {
		return dateTime.toString(displayDateTimeFormatter);
	}

	public static String toTimeString(LocalTime time) {
		return time.toString(timeFormatter);
	}
	
	public static String toYearMonthString(YearMonth yearMonth) {
		return yearMonth.toString(yearMonthFormatter);
	}
	
	public static String toDateTimeString(LocalDateTime dateTime) {
		return dateTime.toString(dateTimeFormatter);
	}

	/**
	 * The text must match yyyy/MM/dd exactly; a dash-separated date throws
	 * IllegalArgumentException.
	 */
	public static LocalDate fromDateString(String date) {
		return LocalDate.parse(date, dateFormatter);
	}
	
	public static LocalTime fromTimeString(String time) {
		return LocalTime.parse(time, timeFormatter);
	}
	
	public static YearMonth fromYearMonthString(String yearMonth) {
		return YearMonth.parse(yearMonth, yearMonthFormatter);
	}
	
	public static LocalDateTime fromDateTimeString(String dateTime) {
		return LocalDateTime.parse(dateTime, dateTimeFormatter);
	}
	
	/**
	 * "Today" comes from new LocalDate(), which uses the default time zone.
	 */
	public static boolean isToday(LocalDate date) {
		return areDatesSame(date, new LocalDate());		
	}

	public static boolean areDatesSame(LocalDate dt1, LocalDate dt2) {
		return (dt1.getDayOfMonth() == dt2.getDayOfMonth() && dt1.getMonthOfYear() == dt2.getMonthOfYear() && dt1.getYear() == dt2.getYear());
	}

	/**
	 * Today's date shows the localized "today" string instead of its weekday name.
	 */
	public static String getDisplayDay(LocalDate dateValue) {		
		if (isToday(dateValue))
		    return ResourcesHelper.getLocalizedString(R.string.date_today);
		
		int dayOfWeek = dateValue.getDayOfWeek();
		return localizeDayOfWeek(dayOfWeek);
	}
	
	/**
	 * Numbers follow Joda's ISO day of week, 1 for Monday through 7 for Sunday; any other value
	 * gives an empty string.
	 */
	public static String localizeDayOfWeek(int dayOfWeek) {
		switch (dayOfWeek) {				
		    case 1:
		    	return ResourcesHelper.getLocalizedString(R.string.date_monday);
		    case 2:
		    	return ResourcesHelper.getLocalizedString(R.string.date_tuesday);
		    case 3:
		    	return ResourcesHelper.getLocalizedString(R.string.date_wednesday);
		    case 4:
		    	return ResourcesHelper.getLocalizedString(R.string.date_thursday);
		   	case 5:
		   		return ResourcesHelper.getLocalizedString(R.string.date_friday);
		    case 6:
		    	return ResourcesHelper.getLocalizedString(R.string.date_saturday);
		    case 7:
		    	return ResourcesHelper.getLocalizedString(R.string.date_sunday);
		    default:
		    	return "";
		}
	}

	/**
	 * Months are numbered 1 to 12; any other value gives an empty string.
	 */
	public static String getDisplayMonth(int monthNumber) {		
		switch (monthNumber) {				
		    case 1:
		    	return ResourcesHelper.getLocalizedString(R.string.month_january);
		    case 2:
		    	return ResourcesHelper.getLocalizedString(R.string.month_february);
		    case 3:
		    	return ResourcesHelper.getLocalizedString(R.string.month_march);
		    case 4:
		    	return ResourcesHelper.getLocalizedString(R.string.month_april);
		    case 5:
		    	return ResourcesHelper.getLocalizedString(R.string.month_may);
		    case 6:
		    	return ResourcesHelper.getLocalizedString(R.string.month_june);
		    case 7:
		    	return ResourcesHelper.getLocalizedString(R.string.month_july);
		    case 8:
		    	return ResourcesHelper.getLocalizedString(R.string.month_august);
		    case 9:
		    	return ResourcesHelper.getLocalizedString(R.string.month_september);
		    case 10:
		    	return ResourcesHelper.getLocalizedString(R.string.month_october);
		    case 11:
		    	return ResourcesHelper.getLocalizedString(R.string.month_november);
		    case 12:
		    	return ResourcesHelper.getLocalizedString(R.string.month_december);
		    default:
		    	return "";
		}
	}
	
	/**
	 * Example: 135 minutes gives 2 hours. Any value below 60, including negatives, gives 0.
	 */
	public static int calculateHoursToAdd(int minutes) {
		if (minutes >= 60) {
			return minutes / 60; 
		}
		else
			return 0;					
	}
	
	/**
	 * Example: 135 gives 15. Values below 60, including negatives, are returned unchanged.
	 */
	public static int calculateMinutes(int minutes) {
		if (minutes >= 60) {
			return minutes % 60; 
		}
		else
			return minutes;
	}
	
	//Modified by reference
	// Rewrites the builder to a signed hours:minutes value such as +1:30 or -0:45
	public static boolean tryParseStringToTsTime(StringBuilder result) {
		
		String value = result.toString();
		
		// At most one sign is allowed, and it must be the first character. So "-130" passes, while
		// "+-1" and "1-2" return false.
		int signCount = StringUtils.countMatches(value, "-") + StringUtils.countMatches(value, "+");
		if (signCount != 0 && (signCount > 1 
				|| (value.indexOf("+") != 0 && value.indexOf("-") != 0))) {
			return false;
		}

		boolean minuses = value.contains("-");
                
        try
        {
            String symbol = "+";
            if (minuses)
                symbol = "-";
            
            // The character class also matches commas, so "1,30" becomes "130" and is read as 1
            // hour 30 minutes.
            value = value.replaceAll("[+,-]", "");
            
            int valLength = value.length();
            
            int delimiterIndex = 0;
            boolean colon = value.contains(":");
          
            int hours = 0;
            int minutes = 0;
            
            // One or two digits without a colon mean whole hours: "8" gives "+8:0". An empty
            // remainder, such as a lone "-", makes parseInt throw, and the method returns false.
            if (valLength <= 2	&& !colon) // "-xx"
            {
            	hours = Integer.parseInt(value);
            }
            else if (valLength >= 3	&& !colon) // "xxx" "xxxx"
            {
                // The last two digits are minutes and the rest are hours, with overflow carried.
                // For example, "-130" gives "-1:30", and "190" gives 1 hour plus 90 minutes, which
                // is "+2:30".
                delimiterIndex = valLength - 2; //handle "xxxy" string -> add 'yy' minutes and optional 'x' or 'xx' hours
                minutes = Integer.parseInt(value.substring(delimiterIndex, valLength));
                hours += Integer.parseInt(value.substring(0, delimiterIndex));
                hours += calculateHoursToAdd(minutes);
                minutes = calculateMinutes(minutes);                    
            }
            else if (colon)
            {
            	// Example: "1:75" gives "+2:15". ":30" fails on the empty hour part, and "1:"
            	// fails because split drops the trailing empty part and leaves no minutes element.
            	String [] valParts = value.split(":");
                if (valParts.length > 2)
                    throw new Exception();
                minutes = Integer.parseInt(valParts[1]);
                hours = Integer.parseInt(valParts[0]);
                hours += DateTimeHelper.calculateHoursToAdd(minutes);
                minutes = DateTimeHelper.calculateMinutes(minutes);
            }
            
            // Minutes are not zero-padded, so "105" gives "+1:5". The builder is rewritten only
            // here, so on any failure it keeps its original text.
            result.replace(0, result.length(), String.format("%s%s%s%s", symbol, hours, ":", minutes));
		} catch (Exception e) {
			return false;
		} 
		
		return true;
	}
}
