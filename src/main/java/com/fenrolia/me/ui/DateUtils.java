/*
 * Static helpers that turn epoch times into display strings. These cover relative post labels,
 * full date-and-time text that follows the device 24-hour setting, ordinal dates, and short or
 * long "ago" styles. getPostTimeStamp shares one lazily made formatter and caches labels for posts
 * older than the current week. The "ago" styles count whole calendar steps through getDateDiff and
 * fall back to raw millisecond differences for hours and minutes. A static initializer reads
 * FenroliaApplication._context, so that context must be set before this class is first touched.
 */
package com.fenrolia.me.ui;

import android.annotation.SuppressLint;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.fenrolia.me.FenroliaApplication;
import com.fenrolia.me.R;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint({ "SimpleDateFormat" })
public class DateUtils {

	// Shared by every getPostTimeStamp call, which sets its pattern before each format.
	private static SimpleDateFormat _sdf;
	// Read once when the class loads, so a later change of the device setting is not seen.
	private static boolean is24HourFormat = DateFormat.is24HourFormat(FenroliaApplication._context);
	// Keyed by timestamp alone and used by getPostTimeStamp for labels that do not depend on the
	// current date. Nothing here removes entries.
	private static HashMap<Long,String> _timestampMapping;

	
	private static HashMap<Long,String> getMap(){
		if(_timestampMapping==null){
			_timestampMapping = new HashMap<Long, String>();
		}

		return _timestampMapping;
	}
	
	/**
	 *<p> Transform the timestamp of a post/comment to an easy readable string</p>
	 */
	public static String getPostTimeStamp(long timestamp) {

		// Only labels for posts before the current week are stored, because the other labels
		// depend on today's date.
		if(getMap().containsKey(timestamp)){
			return getMap().get(timestamp);
		}

		String result = "";

		if(_sdf == null){
			_sdf = new SimpleDateFormat("", Locale.US);
		}

		Calendar today = Calendar.getInstance();
		Calendar postDate = Calendar.getInstance();
		postDate.setTimeInMillis(timestamp);
		
		// Yesterday is matched only within the same month and year, so a post on the last day of
		// the previous month, viewed on the 1st, falls through to the week branches.
		if (isYesterday(postDate, today)) {
			_sdf.applyPattern("HH:mm");
			result = FenroliaApplication._context.getString(R.string.yesterday) + ", " + _sdf.format(postDate.getTime());
		} else if (isToday(postDate, today)) {
			_sdf.applyPattern("HH:mm");
			result = FenroliaApplication._context.getString(R.string.today) + ", " + _sdf.format(postDate.getTime());
		} else if (postDate.after(firstDayOfThisWeek(today))) {
			_sdf.applyPattern("HH:mm"); //TODO: need to check 12h/24h format
			result = getDay(postDate.getTime()) + ", " + _sdf.format(postDate.getTime());
		} else if (postDate.before(firstDayOfThisWeek(today))) {
			_sdf.applyPattern("MMMM dd, HH:mm"); //TODO: need to check 12h/24h format
			result = _sdf.format(postDate.getTime());
			getMap().put(timestamp, result);
		}

		return result;
	}
	
	
	/**
	 *<p> Transform a timestamp in seconds to an easy readable string</p>
	 * <p> 'MMM dd, yyyy at HH:mm' or 'MMM dd, yyyy at h:mm a',
	 * 		depending on the 24-hour setting</p> 
	 */
	public static String getFullTimeString(long secondsTimestamp) {
		Calendar cal = Calendar.getInstance();
		// Input is in seconds, e.g. 1500 becomes 1,500,000 ms.
		cal.setTimeInMillis(secondsTimestamp*1000);

		String day = new SimpleDateFormat("MMM dd, yyyy").format(cal.getTime());

		if (is24HourFormat) {
			String hour = new SimpleDateFormat("HH:mm").format(cal.getTime());
			day += " at " + hour;
		} else {
			String hour =  new SimpleDateFormat ("h:mm a").format(cal.getTime());
			day += " at " + hour;
		}

		return day;
	}

	private static boolean isYesterday(Calendar timeStamp, Calendar today) {
		Calendar d = (Calendar)timeStamp.clone();
		// Only calendar fields are compared; the time of day is ignored.
		if (today.get(Calendar.DAY_OF_MONTH) - d.get(Calendar.DAY_OF_MONTH) == 1 &&
				today.get(Calendar.MONTH) == d.get(Calendar.MONTH) && today.get(Calendar.YEAR) == d.get(Calendar.YEAR))
			return true;
		else
			return false;
	}

	private static boolean isToday(Calendar timeStamp, Calendar today) {

		Calendar d = (Calendar)timeStamp.clone();
		if (today.get(Calendar.DAY_OF_MONTH) == d.get(Calendar.DAY_OF_MONTH) &&
				today.get(Calendar.MONTH) == d.get(Calendar.MONTH) && today.get(Calendar.YEAR) == d.get(Calendar.YEAR))
			return true;
		else
			return false;

	}

	private static Calendar firstDayOfThisWeek(Calendar postDate) {

		Calendar cal = (Calendar)postDate.clone();

		// Moves to the locale's first day of the same week, then to midnight, giving the lower
		// bound for the weekday-name branch.
		cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());

		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.clear(Calendar.MINUTE);
		cal.clear(Calendar.SECOND);

		cal.clear(Calendar.MILLISECOND);

		return cal;
	}	

	public static long translateToGreenwichTime(Date date){

		// Adds the default zone's offset at that instant and converts to whole seconds, e.g. at
		// UTC+2 the instant 10:00 UTC yields the seconds of 12:00 UTC.
		return (date.getTime()+TimeZone.getDefault().getOffset(date.getTime()))/1000;
	}

	public static long getFaceBookTime(String string){
		
		char [] chars = string.toCharArray();
		// Expects a separator at index 10 and at least 19 chars. Replacing the separator with a
		// space gives Timestamp.valueOf the "yyyy-mm-dd hh:mm:ss" form it needs; shorter input
		// throws.
		chars[10] = ' ';
		
		Timestamp t = Timestamp.valueOf(new String(chars, 0, 19));

		// The text is parsed as local time and then shifted by the local offset, in seconds.
		long timeStamp = (t.getTime()+TimeZone.getDefault().getOffset(t.getTime()))/1000;
		translateToGreenwichTime(t);
		
		return timeStamp;
	}
	
	public static String getMediumTime(long miliseconds) {
		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.applyPattern("hh:mm");

		return sdf.format(miliseconds);
	}

	public static String getLocalizedTime(long date) {

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date);
		String day = new SimpleDateFormat("HH:mm:ss").format(cal.getTime());

		return day;	
	}

	public static String getLocalizedDateString(long date) {

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date);
		// The quoted %s passes through date formatting, and String.format then fills it with the
		// ordinal suffix, e.g. day 22 gives "nd".
		String day = new SimpleDateFormat("MMMM dd'%s', yyyy", Locale.US).format(cal.getTime());

		return String.format(day, getDayOfMonthSuffix(cal.get(Calendar.DAY_OF_MONTH)));	
	}

	public static String getShortLocalizedDateString(long date) {

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date);
		String day = new SimpleDateFormat("MMMM yyyy", Locale.US).format(cal.getTime());

		return String.format(day, getDayOfMonthSuffix(cal.get(Calendar.DAY_OF_MONTH)));	
	}

	public static String getDayOfMonthSuffix(final int n) {

		// 11 to 13 take "th" even though they end in 1 to 3, e.g. 12 gives "th" but 22 gives "nd".
		if (n >= 11 && n <= 13) {
			return "th";
		}
		switch (n % 10) {
		case 1:  return "st";
		case 2:  return "nd";
		case 3:  return "rd";
		default: return "th";
		}
	}

	public static String getShortTime(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.applyPattern("h:mm a");

		return sdf.format(date.getTime());
	}


	public static String getDay (Date date) {

		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.applyPattern("EEEE");

		return sdf.format(date);
	}


	public static String getHourString(Date date){

		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.applyPattern("h:mm a");

		String str = sdf.format(date);
		// Drops the space before AM/PM, e.g. "3:05 PM" becomes "3:05PM".
		str = str.replace(" ", "");

		return str;
	}

	private static String getStyledTimeAux(long timeStamp, boolean showFullYears) {

		String str = "";

		String format = Settings.System.getString(FenroliaApplication._context.getContentResolver(),
				Settings.System.DATE_FORMAT);		

		if (TextUtils.isEmpty(format)) {
			DateFormat.getMediumDateFormat(FenroliaApplication._context);
		} else {
			new SimpleDateFormat(format);
		}

		Date inputDate = new Date(timeStamp);
		Date newDate = new Date();

		int years = 0, weeks = 0, days = 0, hours = 0, mins = 0;

		// Units are tried from largest down, and each later test requires str to be empty, so only
		// the first non-zero unit is kept.
		if ((years = getDateDiff(newDate, inputDate, Calendar.YEAR)) > 0) {
			str += formatDiff(years, showFullYears, showFullYears ? "year" : "y");
		}

		if ((weeks = getDateDiff(newDate, inputDate, Calendar.WEEK_OF_YEAR)) > 0 && weeks <= 52 && str.equals("")) {
			str += formatDiff(weeks, showFullYears, showFullYears ? "week" : "w");
		}

		if ((days = getDateDiff(newDate, inputDate, Calendar.DAY_OF_MONTH)) > 0
				&& str.equals("")) {
			str += formatDiff(days, showFullYears, showFullYears ? "day" : "d");
		}

		// Hours and minutes use raw elapsed time, not calendar steps. A future time makes diff
		// negative, so these branches then add nothing, even though getDateDiff swaps its inputs.
		long diff = newDate.getTime() - inputDate.getTime();

		if ((hours = (int)(diff/(1000*60*60))) > 0 && str.equals("")) {
			str += formatDiff(hours, showFullYears, showFullYears ? "hour" : "h");
		}

		if ((mins = (int)(diff/(1000*60))) > 0 && str.equals("")) {
			str += formatDiff(mins, showFullYears, showFullYears ? "minute" : "m");
		}

		if (str.equals("")) {

			if (showFullYears) {
				str = "just now";
			} else {
				long seconds = diff/1000;
				// The short style shows seconds only from 30 up, e.g. 45 gives "45s", and "now"
				// below that.
				if (seconds >= 30) {
					str = seconds + "s";
				} else {
					str = "now";
				}
			}
		}

		return str;
	}

	public static String getStyledTimeFull(long timeStamp, boolean showFullYears, boolean isAired) {

		String str =  getStyledTimeAux(timeStamp, showFullYears);

		// In the full style, e.g. 3 years with isAired gives "Aired 3 years ago". "just now" gets
		// neither addition, and the short style never gets either.
		if (showFullYears && isAired && !str.equals("just now")) {
			str = "Aired " + str;
		}

		str += (showFullYears && !"just now".equals(str)) ? " ago" : "";

		return str;
	}

	private static String formatDiff(int x, boolean isNotShort, String unit) {
		String str = "";

		// Zero or negative counts give "". The full style adds a plural "s" except at 1, e.g.
		// (2,true,"day") gives "2 days" and (2,false,"d") gives "2d".
		if (x > 0) {
			if (isNotShort) {
				if (x == 1) {
					str = x + " " + unit;
				} else {
					str = x + " " + unit + "s";
				}
			} else {
				str = x + unit;
			}
		}

		return str;
	}

	public static int getDateDiff(Date d1, Date d2, int field) {
		// Ordering the dates means the count is never negative.
		if (d1.after(d2)) {
			Date tmp;
			tmp = d1;
			d1  = d2;
			d2  = tmp;
		}

		Calendar c1 = Calendar.getInstance();
		c1.setTime(d1);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(d2);

		int i = 1;

		// Adds one field step at a time until the earlier date passes the later one. For dates 10
		// days apart with DAY_OF_MONTH, ten additions stay on or before, the eleventh passes, i
		// reaches 11, and 10 is returned. The loop runs once per step of difference.
		while(true){

			c1.add(field, 1);

			if (c1.after(c2)) {
				break;
			}

			i++;
		}

		return i-1;

	}

}
