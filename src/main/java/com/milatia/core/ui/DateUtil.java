/*
 * Static helpers that turn Date values into display text, shift dates by minutes or seconds,
 * measure the gap between two dates in several units, and test whether a date falls today or
 * tomorrow. Each Calendar here comes from Calendar.getInstance, so its fields follow the device's
 * default time zone. getTimeFromDate supplies the zero-padded HH:mm part that getLastUpdated and
 * getTweetDate reuse. The methods that take a Context look up localized month and weekday names
 * from the app's string resources. The class has no fields, so calls share no state.
 */
package com.milatia.core.ui;

import android.content.Context;
import android.text.format.DateUtils;

import com.milatia.core.epg.EPGPageIdentifier;
import com.welderia.milatia.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	
	public DateUtil() {
		
    }
	
	/**
	 * Parses local date-time text in the form yyyy-MM-dd'T'HH:mm in the default time zone. On a
	 * ParseException it prints the stack trace and returns null, so callers must check for null.
	 * Text after the minutes is ignored, because parse reads only from the start of the string.
	 */
	public static Date getDateFromString(String dateString) {
        SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.ENGLISH);
        Date date = null;
        try {
            date = SDF.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
	}
	
	/**
	 * Calendar.add carries overflow into hours, days and beyond, so adding 90 minutes to 23:00
	 * gives 00:30 on the next day. A negative count moves the time back.
	 */
	public static Date addMinutes(Date date, int minutesCount) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MINUTE, minutesCount);

        return cal.getTime();
    }
	
	/**
	 * Uses the same carrying rule as addMinutes, in seconds: adding 75 seconds to 10:59:30 gives
	 * 11:00:45.
	 */
	public static Date addSeconds(Date date, int secondsCount) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.SECOND, secondsCount);

        return cal.getTime();
    }
	
	/**
	 * Formats the local time as 24-hour HH:mm with both parts padded to two digits, so 9 hours and
	 * 5 minutes gives 09:05.
	 */
	public static String getTimeFromDate(Date date) {
		String hourString;
		String minuteString;

    	Calendar cal = Calendar.getInstance(); 
    	cal.setTime(date);
    	int minute = cal.get(Calendar.MINUTE);
    	// HOUR_OF_DAY keeps the 0 to 23 range, so afternoon times are not folded into 12-hour
    	// values.
    	int hour = cal.get(Calendar.HOUR_OF_DAY);
    	
    	if (minute < 10) {
    		minuteString = "0" + minute;
    	} else {
    		minuteString = minute + "";
    	}
    	
    	if (hour < 10) {
    		hourString = "0" + hour;
    	} else {
    		hourString = hour + "";
    	}
    	
    	return  hourString+ ":" + minuteString;
	}
	
	/**
	 * Returns day/month/year with no zero padding, so the seventh day of the third month gives
	 * 7/3/ followed by the year.
	 */
	public static String getDayFromDate(Date date) {
		
		Calendar cal = Calendar.getInstance(); 
		cal.setTime(date);
	    
		String dateString;
	    int day =cal.get(Calendar.DAY_OF_MONTH);
	    // Calendar.MONTH counts from 0 for January, hence the +1 to print months as 1 to 12.
	    int month =cal.get(Calendar.MONTH)+1;
	    int year = cal.get(Calendar.YEAR);
	    
	    dateString = day + "/" + month + "/" + year;
	    
	    return dateString;
	    
	    
	}
	
	/**
	 * Divides the millisecond gap by 3,600,000 and truncates toward zero. A 90-minute gap of
	 * 5,400,000 ms gives 1, and the same gap with start after end gives -1.
	 */
	public static int getDifferenceInHours(Date start, Date end) {
        long differenceMillis = end.getTime() - start.getTime();
        double differenceHours = ((double) differenceMillis) / 1000 / 3600;
        return (int) differenceHours;
    }
	
	/**
	 * Counts elapsed 24-hour spans, not calendar-day changes. A 36-hour gap of 129,600 seconds
	 * gives 1, while 23:00 to 01:00 the next day gives 0.
	 */
	public static int getDifferenceInDays(Date start, Date end) {
        // The long division truncates to whole seconds, so 1,999 ms becomes 1 second.
        long differenceSeconds = Math.round((end.getTime() - start.getTime()) / 1000);
        long s = differenceSeconds;
        int days = (int) (s / 86400);
       
        return days;
        
    }

    /**
     * Rounds the minute gap up, so any partial minute counts as a full one. 61 seconds gives 2,
     * exactly 60 seconds gives 1, and a gap of -90 seconds gives -1, because ceil moves toward
     * positive infinity.
     */
    public static int getDifferenceInMinutes(Date start, Date end) {
        double differenceMillis = end.getTime() - start.getTime();
        double differenceMinutes = differenceMillis / 1000 / 60;
        return (int) Math.ceil(differenceMinutes);
    }

    /**
     * Returns end minus start in milliseconds; the result is negative when end precedes start.
     */
    public static long getDifferenceInMiliSeconds(Date start, Date end) {
        double differenceMillis = end.getTime() - start.getTime();
        return (long) Math.ceil(differenceMillis);
    }

	/**
	 * Builds 19:00 on the current local day. Seconds and milliseconds keep their values from the
	 * moment of the call.
	 */
	public static Date primeTime() {

		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR, 7);
		// Calendar resolves the hour from the most recently set field, so this 19 decides the
		// result over the earlier HOUR value of 7.
		cal.set(Calendar.HOUR_OF_DAY, 19);
		cal.set(Calendar.MINUTE, 0);

		return cal.getTime();
	}	
	
	/**
	 * Formats as year/month/day HH:mm, with unpadded date parts and the padded time from
	 * getTimeFromDate. A stamp on day 7 of month 3 at 09:05 reads as the year followed by /3/7
	 * 09:05.
	 */
	public static String getLastUpdated(Date date) {

		String dateString;
		Calendar cal = Calendar.getInstance(); 
	    cal.setTime(date);
	    int day = cal.get(Calendar.DAY_OF_MONTH);
	    int month = cal.get(Calendar.MONTH) + 1;
	    int year = cal.get(Calendar.YEAR);
	    
	    String time = getTimeFromDate(date);
	    dateString = year + "/" + month + "/" + day + " " + time;
		
	    return dateString;
		
	}
	
	/**
	 * Takes the current moment, sets the whole hour parsed from the identifier's start or end
	 * text, zeroes minutes and seconds, then shifts by getDayAfter days. Milliseconds stay from
	 * now. The Date setters work in local time and normalize, so hour text 20 with getDayAfter 1
	 * gives tomorrow at 20:00:00. Hour text that is not an integer makes parseInt throw
	 * NumberFormatException.
	 */
	public static Date generateEPGPageIdentifierDate(EPGPageIdentifier pageIdentifier, boolean isStartTime) {

        Date date = new Date();
        if (isStartTime) {
            date.setHours(Integer.parseInt(pageIdentifier.getStartTime()));
        }
        else {
            date.setHours(Integer.parseInt(pageIdentifier.getEndTime()));
        }
        date.setMinutes(0);
        date.setSeconds(0);
        // Date normalizes an out-of-range day, so going past the last day of a month rolls into
        // the next month.
        date.setDate(date.getDate() + pageIdentifier.getDayAfter());

        return date;
    }
	
/**
 * True when year, month and day of month all match now in the default time zone, whatever the time
 * of day.
 */
public static boolean isToday(Date date) {
        
     
        Date now = new Date();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        int nowYear = calendar.get(Calendar.YEAR);
        int nowMonth = calendar.get(Calendar.MONTH);
        int nowDate = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.setTime(date);
        int yearToCompare = calendar.get(Calendar.YEAR);
        int monthToCompare = calendar.get(Calendar.MONTH);
        int dateToCompare = calendar.get(Calendar.DAY_OF_MONTH);
        
        boolean isToday = false;
        if (nowYear == yearToCompare) {
            if (nowMonth == monthToCompare) {
                if (nowDate == dateToCompare) {
                    isToday = true;
                }
            }
        }
        
        
        return isToday;
    }


    /**
     * Compares the date against now plus one day, in the same way as isToday.
     */
    public static boolean isTomorrow(Date date) {
        boolean isTomorrow = false;
      
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);

        // Calendar.add carries across month and year ends, so on the last day of a year the target
        // becomes the first day of the next year.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        int nowYear = calendar.get(Calendar.YEAR);
        int nowMonth = calendar.get(Calendar.MONTH);
        int nowDate = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.setTime(date);
        int yearToCompare = calendar.get(Calendar.YEAR);
        int monthToCompare = calendar.get(Calendar.MONTH);
        int dateToCompare = calendar.get(Calendar.DAY_OF_MONTH);

         
        if (nowYear == yearToCompare) {
            if (nowMonth == monthToCompare) {
                if (nowDate == dateToCompare) {
                    isTomorrow = true;
                }
            }
        }

        return isTomorrow;
    }
	
    // Name of the day two days after today
    public static String getThirdDay(Context context) {

		// Picks the name by today's weekday and wraps at the end of the week, so Friday gives
		// Sunday and Saturday gives Monday.
		String day = null;
		Calendar  calendar = Calendar.getInstance();
		
		int dayIntValue = calendar.get(Calendar.DAY_OF_WEEK);
		switch (dayIntValue) {
		case Calendar.SUNDAY:
			day = context.getResources().getString(R.string.tuesday);
			break;
		case Calendar.MONDAY:
			day = context.getResources().getString(R.string.wednesday);
			break;
		case Calendar.TUESDAY:
			day = context.getResources().getString(R.string.thursday);
			break;
		case Calendar.WEDNESDAY:
			day = context.getResources().getString(R.string.friday);
			break;
		case Calendar.THURSDAY:
			day = context.getResources().getString(R.string.saturday);
			break;
		case Calendar.FRIDAY:
			day = context.getResources().getString(R.string.sunday);
			break;
		case Calendar.SATURDAY:
			day = context.getResources().getString(R.string.monday);
			break;

		}

		return day;
	}

    /**
     * Shows only HH:mm when the date is on the current local day, and otherwise the day-and-month
     * text from getTweetMonth.
     */
    public static String getTweetDate(Date date, Context context) {

        String dateString = "";
        
        Date now = new Date();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date);

        if (calendar.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH)
                && calendar.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH)) {

            dateString += getTimeFromDate(date);

        } else {

            dateString += getTweetMonth(date, context);
        }

        return dateString;
    }
    
    /**
     * Returns the unpadded day of month, a space, and the localized full month name, for example 7
     * followed by the March string.
     */
    public static String getTweetMonth(Date date, Context context) {

        String monthString = "";
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date);

        int day = calendar2.get(Calendar.DAY_OF_MONTH);
        int month = calendar2.get(Calendar.MONTH);

        monthString += day + " ";
        switch (month) {

            case Calendar.JANUARY:
                monthString += context.getResources().getString(R.string.january);
                break;
            case Calendar.FEBRUARY:
            	monthString += context.getResources().getString(R.string.february);
            	break;
            case Calendar.MARCH:
            	monthString +=  context.getResources().getString(R.string.march);
            	break;
            case Calendar.APRIL:
            	monthString +=  context.getResources().getString(R.string.april);
            	break;
            case Calendar.MAY:
            	monthString += context.getResources().getString(R.string.may);
            	break;
            case Calendar.JUNE:
            	monthString +=  context.getResources().getString(R.string.june);
            	break;
            case Calendar.JULY:
            	monthString += context.getResources().getString(R.string.july);
            	break;
            case Calendar.AUGUST:
            	monthString +=  context.getResources().getString(R.string.august);
            	break;
            case Calendar.SEPTEMBER:
            	monthString +=  context.getResources().getString(R.string.september);
            	break;
            case Calendar.OCTOBER:
            	monthString += context.getResources().getString(R.string.october);
            	break;
            case Calendar.NOVEMBER:
            	monthString +=  context.getResources().getString(R.string.november);
            	break;
            case Calendar.DECEMBER:
            	monthString += context.getResources().getString(R.string.december);
            	break;
           
        }
        return monthString;
    }
    
    /**
     * Builds the month name, a space, the day of month, a comma and the weekday name, for example
     * the March string, 7, then a comma and the Friday string.
     */
    public static String getDateForDetails(Date date, Context context) {
        String dateString = "";

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        
        String monthString = null;

        int month = calendar.get(Calendar.MONTH);

       
        switch (month) {

            case Calendar.JANUARY:
                monthString = context.getResources().getString(R.string.january);
                break;
            case Calendar.FEBRUARY:
            	monthString = context.getResources().getString(R.string.february);
            	break;
            case Calendar.MARCH:
            	monthString =  context.getResources().getString(R.string.march);
            	break;
            case Calendar.APRIL:
            	monthString =  context.getResources().getString(R.string.april);
            	break;
            case Calendar.MAY:
            	monthString = context.getResources().getString(R.string.may);
            	break;
            case Calendar.JUNE:
            	monthString =  context.getResources().getString(R.string.june);
            	break;
            case Calendar.JULY:
            	monthString = context.getResources().getString(R.string.july);
            	break;
            case Calendar.AUGUST:
            	monthString =  context.getResources().getString(R.string.august);
            	break;
            case Calendar.SEPTEMBER:
            	monthString =  context.getResources().getString(R.string.september);
            	break;
            case Calendar.OCTOBER:
            	monthString = context.getResources().getString(R.string.october);
            	break;
            case Calendar.NOVEMBER:
            	monthString =  context.getResources().getString(R.string.november);
            	break;
            case Calendar.DECEMBER:
            	monthString = context.getResources().getString(R.string.december);
            	break;
        }
        
        dateString = monthString + " " + calendar.get(Calendar.DAY_OF_MONTH);
        
        int day = calendar.get(Calendar.DAY_OF_WEEK);

        
        switch (day) {

            case Calendar.MONDAY:
                dateString += ", " + context.getResources().getString(R.string.monday);
                break;
            case Calendar.TUESDAY:
            	dateString += ", " + context.getResources().getString(R.string.tuesday);
            	break;
            case Calendar.WEDNESDAY:
            	dateString += ", " + context.getResources().getString(R.string.wednesday);
            	break;
            case Calendar.THURSDAY:
            	dateString += ", " + context.getResources().getString(R.string.thursday);
            	break;
            case Calendar.FRIDAY:
            	dateString += ", " + context.getResources().getString(R.string.friday);
            	break;
            case Calendar.SATURDAY:
            	dateString += ", " + context.getResources().getString(R.string.saturday);
            	break;
            case Calendar.SUNDAY:
            	dateString += ", " + context.getResources().getString(R.string.sunday);
            	break;
           
        }
               
        return dateString;

    }
    
    /**
     * Labels the gap between the date and now, taken as an absolute value so future dates read
     * like past ones. Under one minute gives the now string. Under one hour gives whole minutes
     * plus a suffix (150,000 ms gives 2). Under 60 hours gives whole hours plus a suffix (59.5
     * hours gives 59). Anything longer gives the day of month and a short month name.
     */
    public static String getTimePassed(Date date, Context context) {
    	
        String result;

        Date now = new Date();

        Calendar now_date = Calendar.getInstance();
        now_date.setTime(now);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date);

        long difference = Math.abs(now_date.getTimeInMillis() - calendar2.getTimeInMillis());

        if (difference < DateUtils.MINUTE_IN_MILLIS) {
            result = context.getResources().getString(R.string.twitter_now);

        } else if (difference >= DateUtils.MINUTE_IN_MILLIS && difference < DateUtils.HOUR_IN_MILLIS) {

            result = difference / DateUtils.MINUTE_IN_MILLIS + context.getResources().getString(R.string.twitter_minute);

        } else if (difference >= DateUtils.HOUR_IN_MILLIS
                && difference < 60 * DateUtils.HOUR_IN_MILLIS) {

            // The upper bound is 60 hours, not one day, so a gap of two days still shows as 48
            // with the hour suffix.
            result = difference / DateUtils.HOUR_IN_MILLIS + context.getResources().getString(R.string.twitter_hour);

        } else {

            result = "";

            // Past 60 hours the label takes the day and month from the date's own Calendar instead
            // of from the gap.
            int day = calendar2.get(Calendar.DAY_OF_MONTH);
            int month = calendar2.get(Calendar.MONTH);

            result += day + " ";
            switch (month) {

                case Calendar.JANUARY:
                    result += context.getResources().getString(R.string.twitter_jan);
                    break;
                case Calendar.FEBRUARY:
                    result += context.getResources().getString(R.string.twitter_feb);
                    break;
                case Calendar.MARCH:
                    result += context.getResources().getString(R.string.twitter_march);
                    break;
                case Calendar.APRIL:
                    result += context.getResources().getString(R.string.twitter_april);
                    break;
                case Calendar.MAY:
                    result += context.getResources().getString(R.string.twitter_may);
                    break;
                case Calendar.JUNE:
                    result += context.getResources().getString(R.string.twitter_june);
                    break;
                case Calendar.JULY:
                    result += context.getResources().getString(R.string.twitter_july);
                    break;
                case Calendar.AUGUST:
                    result += context.getResources().getString(R.string.twitter_august);
                    break;
                case Calendar.SEPTEMBER:
                    result += context.getResources().getString(R.string.twitter_september);
                    break;
                case Calendar.OCTOBER:
                    result += context.getResources().getString(R.string.twitter_october);
                    break;
                case Calendar.NOVEMBER:
                    result += context.getResources().getString(R.string.twitter_november);
                    break;
                case Calendar.DECEMBER:
                    result += context.getResources().getString(R.string.twitter_december);
                    break;

            }

        }

        return result;
    }

}
